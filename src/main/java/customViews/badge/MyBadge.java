/*
 * A frame layout that inflates a badge layout and takes its initial text from the badgeText XML
 * attribute; callers can replace that text later through setText.
 */
package customViews.badge;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixridex.a4f3client.R;

public class MyBadge extends FrameLayout {
    private final TextView tv;

    public MyBadge(@NonNull Context context) {
        this(context, null);
    }

    public MyBadge(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyBadge(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated without a parent and added as this frame's child at the end of
        // the constructor.
        View view = View.inflate(context, R.layout.root_badge, null);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyBadge, 0, 0);
        tv = (TextView) view.findViewById(R.id.tv);

        // When badgeText is unset this is null and the badge starts with empty text.
        tv.setText(ta.getString(R.styleable.MyBadge_badgeText));

        // The typed array goes back to the pool once read and must not be used after this call.
        ta.recycle();
        addView(view);
    }

    public void setText(String text) {
        tv.setText(text);
    }
}
