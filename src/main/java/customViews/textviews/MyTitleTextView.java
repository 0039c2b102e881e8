/*
 * A TextView that is focusable in touch mode and uses Helper's regular typeface at 16sp. It sets
 * 10dp of padding on the left and right, plus half that on top and bottom unless has_padding_top
 * is set to false (it defaults to true).
 */
package customViews.textviews;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ixridex.a4f3client.R;

import com.ixridex.a4client.utils.Helper;

public class MyTitleTextView extends AppCompatTextView {
    public MyTitleTextView(Context context) {
        this(context,null);
    }

    public MyTitleTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setFocusableInTouchMode(true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyTitleTextView, 0, 0);
        boolean top = ta.getBoolean(R.styleable.MyTitleTextView_has_padding_top, true);
        ta.recycle();

        // The vertical padding is margin/2 in integer pixels. For example, 10dp at density 3 is 30
        // px, so top and bottom get 15 px each.
        int margin = Helper.convertDpToPixel(10);

        if(top) {
            setPadding(margin, margin/2, margin, margin/2);
        }else{
            setPadding(margin,0,margin,0);
        }

        setTypeface(Helper.getTypefaceRegular(context));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }
}
