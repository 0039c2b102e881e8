/*
 * Sets up a text field that refuses whitespace and Arabic-script input, with the same padding and
 * 12 sp black text, and an optional length cap read from the maxChars attribute.
 */
package customViews.edittexts;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ixridex.a4f3client.R;

import com.ixridex.a4client.utils.Helper;

public class MyLimitedEditText extends AppCompatEditText {
    public MyLimitedEditText(Context context) {
        this(context, null);
    }

    public MyLimitedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLimitedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setClickable(true);
        int px = Helper.convertDpToPixel(20);
        setPadding(px, px / 2, px, px / 2);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(getResources().getColor(R.color.textColorBlack));
        // Rejects input containing Arabic-script characters, Persian digits or whitespace
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int c = source.charAt(i);
                if ((c >= 1536 && c <= 1760) || (c >= 1776 && c <= 1785))
                    return "";
                char b = source.charAt(i);
                if (Character.isWhitespace(b)) {
                    return "";
                }
            }
            return null;
        };

        // -1 means no length limit.
        int maxLength = -1;
        // With attrs null, as from the one-argument constructor, no maxChars is found and the
        // default -1 remains.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyLimitedEditText, 0, 0);
        maxLength = ta.getInt(R.styleable.MyLimitedEditText_maxChars, maxLength);
        ta.recycle();

        if (maxLength != -1) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            // The cap is enforced with a LengthFilter; for example, maxChars 10 keeps at most 10
            // characters. Because setFilters replaces earlier filters, android:maxLength in XML
            // does not apply.
            setFilters(new InputFilter[]{filter, lengthFilter});
        } else setFilters(new InputFilter[]{filter});
    }
}
