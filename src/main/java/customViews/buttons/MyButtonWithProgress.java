/*
 * A clickable frame layout that acts as a button and can swap its label for a loading animation.
 * The constructor inflates a child layout, reads the text, background, text size and "next" arrow
 * flag from XML attributes, and starts in the non-loading state. showLoading and hideLoading
 * switch the label, indicator and arrow together and disable or re-enable the button. isLoading
 * derives its answer only from the indicator's visibility.
 */
package customViews.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixridex.a4f3client.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MyButtonWithProgress extends FrameLayout {
    private final TextView textView;
    private final AVLoadingIndicatorView avi;
    private final ImageView iv_next;
    private final View view;
    /**
     * Whether the arrow icon shows while not loading; hideLoading reads it to restore the arrow.
     */
    private boolean showNext;

    public MyButtonWithProgress(Context context) {
        this(context, null);
    }

    public MyButtonWithProgress(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyButtonWithProgress(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        view = inflate(context, R.layout.root_button_with_progress, null);
        setClickable(true);
        setFocusable(true);

        textView = (TextView) view.findViewById(R.id.button);
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
        iv_next = (ImageView) view.findViewById(R.id.iv_next);
        // This runs before the attributes are read, so showNext is still false here and the
        // arrow's visibility is set just below from the attribute.
        hideLoading();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyButtonWithProgress, 0, 0);
        Drawable selector;

        showNext = ta.getBoolean(R.styleable.MyButtonWithProgress_buttonShowNext, false);
        iv_next.setVisibility(showNext ? VISIBLE : GONE);

        String buttonText = ta.getString(R.styleable.MyButtonWithProgress_buttonText);
        if (buttonText != null && !buttonText.isEmpty()) {
            textView.setText(buttonText);
        }

        selector = ta.getDrawable(R.styleable.MyButtonWithProgress_buttonBackground);
        if (selector != null) {
            // setBackground exists from API 16 on; older versions need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                view.findViewById(R.id.root).setBackground(selector);
            else
                view.findViewById(R.id.root).setBackgroundDrawable(selector);
        }

        // -1 marks an unset size. Example: 16sp at a scaled density of 2.0 gives 32 pixels,
        // applied as COMPLEX_UNIT_PX so it is not scaled a second time.
        int textSize = ta.getDimensionPixelSize(R.styleable.MyButtonWithProgress_buttonTextSize, -1);
        if (textSize != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        ta.recycle();
        addView(view);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Guards calls made before the constructor assigns view.
        if (view != null) {
            // The background selector sits on the inner root view, so the enabled state has to be
            // forwarded for its disabled look to show.
            View root = view.findViewById(R.id.root);
            root.setEnabled(enabled);
        }
    }

    public boolean isLoading() {
        return avi.getVisibility() == VISIBLE ? true : false;
    }

    public void showLoading() {
        iv_next.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the label's space while the indicator is showing.
        textView.setVisibility(INVISIBLE);
        avi.setVisibility(VISIBLE);
        avi.show();
        // Once disabled, the button does not respond to taps until hideLoading enables it again.
        setEnabled(false);
    }

    public void hideLoading() {
        textView.setVisibility(VISIBLE);
        avi.setVisibility(GONE);
        avi.hide();
        setEnabled(true);
        if (showNext)
            iv_next.setVisibility(VISIBLE);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
