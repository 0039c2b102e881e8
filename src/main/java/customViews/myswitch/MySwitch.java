/*
 * Draws an on/off switch as a background image with a circle image that slides horizontally inside
 * a root view. The state starts from the first styled attribute, defaulting to off. Once the first
 * layout gives real widths, the circle is placed at the left edge for off or the right edge for
 * on. A click or toggle animates the circle to the opposite edge, and only when the animation ends
 * does it flip the state, swap the images and notify the listener. setChecked instead jumps at
 * once without notifying.
 */
package customViews.myswitch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixridex.a4f3client.R;

public class MySwitch extends FrameLayout {

    private ImageView iv_back;
    private ImageView iv_circle;
    private View root;
    private boolean isOn;
    private OnCheckedChangedListener listener;

    public MySwitch(@NonNull Context context) {
        this(context, null);
    }

    public MySwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        View view = inflate(context, R.layout.root_switch, null);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MySwitch, 0, 0);
        // Index 0 is the first attribute in the MySwitch styleable, and the value is false when it
        // is unset.
        isOn = ta.getBoolean(0, false);
        ta.recycle();

        iv_back = view.findViewById(R.id.iv_back);
        iv_circle = view.findViewById(R.id.iv_circle);
        root = view.findViewById(R.id.root);
        root.setOnClickListener(v -> startChangeChecked());

        invalidateViews();

        // Widths are zero before layout, so the circle is positioned in a one-shot layout callback
        // that removes itself on its first run.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (isOn){
                    iv_circle.setX(root.getWidth()-iv_circle.getWidth());
                } else {
                    iv_circle.setX(0);
                }
            }
        });

        addView(view);
    }

    public void toggle(){
        startChangeChecked();
    }

    int to = 0;
    private ObjectAnimator animator;
    private void startChangeChecked() {
        // Clicks during a running animation are ignored, so a second animation never starts from a
        // mid-slide position.
        if (animator != null && animator.isStarted()) return;
        if (!isOn){
            // The target is the right edge: for example, a root 100 px wide and a circle 40 px
            // wide give x = 60.
            to = root.getWidth()-iv_circle.getWidth();
        } else {
            to = 0;
        }
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_circle, "x",
                iv_circle.getX(), to);
        animator = animator1;
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The state flips here rather than at the start, so isChecked reports the old
                // value during the slide, and a cancelled animation never flips it.
                isOn = !isOn;
                invalidateViews();
                if (listener != null) listener.onCheckedChanged(isOn);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator1.start();
    }

    private void invalidateViews() {
        if (isOn) {
            iv_back.setImageResource(R.drawable.ic_switch_bg_on);
            iv_circle.setImageResource(R.drawable.ic_switch_on);
        } else {
            iv_back.setImageResource(R.drawable.ic_switch_off_bg);
            iv_circle.setImageResource(R.drawable.ic_switch_off);
        }
    }

    public void setListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return isOn;
    }

    /**
     * Moves the circle instantly and does not call the listener.
     */
    public void setChecked(boolean isOn) {
        this.isOn = isOn;
        invalidateViews();
        if (isOn){
            iv_circle.setX(root.getWidth()-iv_circle.getWidth());
        } else {
            iv_circle.setX(0);
        }
    }

    public interface OnCheckedChangedListener{
        void onCheckedChanged(boolean isChecked);
    }
}
