/*
 * A clickable checkbox row whose title, hint and optional image come from XML attributes. The
 * checked state is held in a field and shown only through the check icon, and setChecked notifies
 * the single listener on every call. setText links text and state, so a non-empty text checks the
 * box and a null or empty one unchecks it.
 */
package customViews.checkboxes;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixridex.a4f3client.R;

public class MyCheckbox2 extends FrameLayout {
    private final TextView tv;
    private final ImageView check, img;
    private OnCheckedChangedListener onCheckedChanged;
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public MyCheckbox2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
        View view = inflate(context, R.layout.root_my_checkbox2, null);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyCheckbox2, 0, 0);
        // A resource id of -1 means no image was given.
        String title = ta.getString(R.styleable.MyCheckbox2_checkTitle);
        String hint = ta.getString(R.styleable.MyCheckbox2_checkHint);
        int imgRes = ta.getResourceId(R.styleable.MyCheckbox2_checkImage, -1);
        ta.recycle();

        check = (ImageView) view.findViewById(R.id.check);
        img = (ImageView) view.findViewById(R.id.img);
        tv = (TextView) view.findViewById(R.id.tv);
        tv.setText(title);
        // The hint shows only while the text is empty, as with any TextView.
        tv.setHint(hint);
        if (imgRes != -1)
            img.setImageResource(imgRes);

        addView(view);
    }

    /**
     * The listener is called even when the new value equals the old one.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        if (checked) {
            check.setImageResource(R.drawable.ic_check_on);
        } else {
            check.setImageResource(R.drawable.ic_check_off);
        }
        if (onCheckedChanged != null)
            onCheckedChanged.onCheckedChanged(this, checked);
    }

    public void setOnCheckedChanged(OnCheckedChangedListener onCheckedChanged) {
        this.onCheckedChanged = onCheckedChanged;
    }


    /**
     * Example: setText("Visa") checks the box and calls the listener with true; a later
     * setText("") unchecks it and calls the listener with false.
     */
    public void setText(String text) {
        tv.setText(text);
        if (text != null && !text.isEmpty())
            setChecked(true);
        else
            setChecked(false);
    }


    public interface OnCheckedChangedListener {
        void onCheckedChanged(MyCheckbox2 checkbox, boolean isChecked);
    }
}
