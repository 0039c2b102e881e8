/*
 * Sets up a text field for address entry with fixed padding, the regular typeface, 12 sp black
 * text, and an input filter limited to the character classes listed below.
 */
package customViews.edittexts;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ixridex.a4f3client.R;

import com.ixridex.a4client.utils.Helper;

public class MyAddressEditText extends AppCompatEditText {
    public MyAddressEditText(Context context) {
        this(context, null);
    }

    public MyAddressEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyAddressEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setClickable(true);
        int px = Helper.convertDpToPixel(20);
        // 20 dp of horizontal padding and half that vertically.
        setPadding(px, px / 2, px, px / 2);
        setTypeface(Helper.getTypefaceRegular(context));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(getResources().getColor(R.color.textColorBlack));
        // Rejects input containing anything other than Arabic-script characters, Persian digits,
        // English digits, whitespace, dashes, underscores, parentheses and dots
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int c = source.charAt(i);
                boolean isDash = c == '-';
                // Code point 1600 is accepted together with the underscore.
                boolean isUnderscore = c == '_' || c == 1600;
                boolean isspace = Character.isWhitespace(c);
                boolean isPorDot = c == '(' || c == ')' || c == '.';
                boolean isEnDigit = c >= '0' && c <= '9';
                // b is true when the character is none of the allowed punctuation or whitespace;
                // it can still pass as an ASCII digit or by falling in the two ranges below.
                boolean b = !isDash && !isUnderscore && !isspace && !isPorDot;
                if (b && !isEnDigit) {
                    if (!((c >= 1536 && c <= 1760) || (c >= 1776 && c <= 1785))) {
                        // An empty result drops the whole inserted chunk, not just the bad
                        // character: pasting "12-A" inserts nothing because 'A' matches no class.
                        return "";
                    }
                }
                char t = source.charAt(i);
                if (Character.isWhitespace(t)) {
                }
            }
            return null;
        };
        // setFilters replaces every earlier filter on the view, including a limit set with
        // android:maxLength in XML.
        setFilters(new InputFilter[]{filter});
    }
}
