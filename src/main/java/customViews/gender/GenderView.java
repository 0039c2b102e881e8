/*
 * Offers a three-way gender choice (male, female, none) as tappable rows and keeps the chosen
 * value as an int constant. Rows are restyled so the chosen one is tinted green, shows its check
 * mark and has its label set with setFont(true). Tapping a row calls setGender, which notifies the
 * change listener and animates the restyle. The delete row hands this instance to the remove
 * listener so a parent can drop it. The view starts at GENDER_NO_GENDER without notifying anyone,
 * and both listeners are cleared on detach.
 */
package customViews.gender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixridex.a4f3client.R;

import com.ixridex.a4client.ui.common.widget.textviews.MyTextView;

import com.ixridex.a4client.utils.Helper;

public class GenderView extends FrameLayout {

    /**
     * Values returned by getGender and passed to setGender and OnGenderChangedListener; only these
     * three are styled.
     */
    public static final int GENDER_MALE = 0, GENDER_FEMALE = 1, GENDER_NO_GENDER = 2;
    /**
     * Icons of the three options; the chosen one gets a greenTint SRC_IN colour filter, and the
     * others have theirs cleared.
     */
    private ImageView male, female, noGender;
    private LinearLayout delete;
    /**
     * Check marks, visible only on the chosen option.
     */
    private ImageView checkOnMale, checkOnFeMale, checkOnNoGender;
    /**
     * Holds one of the three constants; setDefaultGender starts it at GENDER_NO_GENDER.
     */
    private int gender;
    private OnGenderViewRemoveListener removeListener;
    /**
     * Labels; the chosen one gets greenTint text and setFont(true), the others textColorBlack and
     * setFont(false).
     */
    private MyTextView tv_male, tv_female, tv_no_gender;
    private OnGenderChangedListener onGenderChangedListener;

    public GenderView(@NonNull Context context) {
        this(context, null);
    }

    public GenderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        @SuppressLint("InflateParams")
        View view = inflate(getContext(), R.layout.root_gender, null);
        male = view.findViewById(R.id.iv_male);
        female = view.findViewById(R.id.iv_female);
        noGender = view.findViewById(R.id.iv_no_gender);

        checkOnMale = view.findViewById(R.id.iv_check_on_male);
        checkOnFeMale = view.findViewById(R.id.iv_check_on_female);
        checkOnNoGender = view.findViewById(R.id.iv_check_on_no_gender);

        delete = view.findViewById(R.id.ll_delete);
        tv_male = view.findViewById(R.id.tv_male);
        tv_female = view.findViewById(R.id.tv_female);
        tv_no_gender = view.findViewById(R.id.tv_no_gender);

        LinearLayout ll_female = view.findViewById(R.id.ll_female);
        LinearLayout ll_male = view.findViewById(R.id.ll_male);
        LinearLayout ll_no_gender = view.findViewById(R.id.ll_no_gender);
        // Passes this instance so a parent holding several GenderViews can tell which one to
        // remove.
        delete.setOnClickListener(v -> {
            if (removeListener != null)
                removeListener.onGenderViewRemoved(this);
        });

        ll_no_gender.setOnClickListener(v -> setGender(GENDER_NO_GENDER));
        ll_female.setOnClickListener(v -> setGender(GENDER_FEMALE));
        ll_male.setOnClickListener(v -> setGender(GENDER_MALE));

        // Runs before any listener can be set and without a transition, so the initial state is
        // applied silently.
        setDefaultGender();

        // Sets this view's own params for a LinearLayout parent: full width, a fixed 82 dp height
        // and a 10 dp bottom margin, each converted with Helper.convertDpToPixel.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, Helper.convertDpToPixel(10));
        params.height = Helper.convertDpToPixel(82);
        setLayoutParams(params);
        addView(view);
    }

    /**
     * Mirrors the GENDER_NO_GENDER branch of setGender but skips both the listener and the
     * transition.
     */
    private void setDefaultGender() {
        gender = GENDER_NO_GENDER;
        male.clearColorFilter();
        tv_male.setFont(false);
        tv_male.setTextColor(getContext().getResources().getColor(R.color.textColorBlack));
        checkOnMale.setVisibility(View.GONE);

        female.clearColorFilter();
        tv_female.setFont(false);
        tv_female.setTextColor(getContext().getResources().getColor(R.color.textColorBlack));
        checkOnFeMale.setVisibility(View.GONE);

        noGender.setColorFilter(ContextCompat.getColor(getContext(), R.color.greenTint), android.graphics.PorterDuff.Mode.SRC_IN);
        tv_no_gender.setFont(true);
        tv_no_gender.setTextColor(getContext().getResources().getColor(R.color.greenTint));
        checkOnNoGender.setVisibility(View.VISIBLE);
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int newGender) {
        // The listener fires before the field changes, and also when newGender equals the current
        // value; for example, tapping the already selected female row reports (1, 1).
        if (onGenderChangedListener != null) {
            onGenderChangedListener.onGenderChanged(gender, newGender);
        }
        gender = newGender;
        // The 100 ms AutoTransition animates the layout changes made below, such as check marks
        // appearing and vanishing.
        Transition transition = new AutoTransition();
        transition.setDuration(100);
        TransitionManager.beginDelayedTransition(this, transition);
        // A value outside the three constants is stored in gender but leaves every row's styling
        // as it was.
        switch (newGender) {
            case GENDER_MALE:
                male.setColorFilter(ContextCompat.getColor(getContext(), R.color.greenTint), android.graphics.PorterDuff.Mode.SRC_IN);
                tv_male.setFont(true);
                tv_male.setTextColor(getContext().getResources().getColor(R.color.greenTint));
                checkOnMale.setVisibility(View.VISIBLE);

                female.clearColorFilter();
                tv_female.setFont(false);
                tv_female.setTextColor(getContext().getResources().getColor(R.color.textColorBlack));
                checkOnFeMale.setVisibility(View.GONE);

                noGender.clearColorFilter();
                tv_no_gender.setFont(false);
                tv_no_gender.setTextColor(getContext().getResources().getColor(R.color.textColorBlack));
                checkOnNoGender.setVisibility(View.GONE);
                break;
            case GENDER_FEMALE:
                male.clearColorFilter();
                tv_male.setFont(false);
                tv_male.setTextColor(getContext().getResources().getColor(R.color.textColorBlack));
                checkOnMale.setVisibility(View.GONE);

                female.setColorFilter(ContextCompat.getColor(getContext(), R.color.greenTint), android.graphics.PorterDuff.Mode.SRC_IN);
                tv_female.setFont(true);
                tv_female.setTextColor(getContext().getResources().getColor(R.color.greenTint));
                checkOnFeMale.setVisibility(View.VISIBLE);

                noGender.clearColorFilter();
                tv_no_gender.setFont(false);
                tv_no_gender.setTextColor(getContext().getResources().getColor(R.color.textColorBlack));
                checkOnNoGender.setVisibility(View.GONE);
                break;
            case GENDER_NO_GENDER:
                male.clearColorFilter();
                tv_male.setFont(false);
                tv_male.setTextColor(getContext().getResources().getColor(R.color.textColorBlack));
                checkOnMale.setVisibility(View.GONE);

                female.clearColorFilter();
                tv_female.setFont(false);
                tv_female.setTextColor(getContext().getResources().getColor(R.color.textColorBlack));
                checkOnFeMale.setVisibility(View.GONE);

                noGender.setColorFilter(ContextCompat.getColor(getContext(), R.color.greenTint), android.graphics.PorterDuff.Mode.SRC_IN);
                tv_no_gender.setFont(true);
                tv_no_gender.setTextColor(getContext().getResources().getColor(R.color.greenTint));
                checkOnNoGender.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setRemoveListener(OnGenderViewRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void hideDeleteButton() {
        // INVISIBLE keeps the delete row's space in the layout, so nothing around it shifts.
        delete.setVisibility(View.INVISIBLE);
        invalidate();
        requestLayout();
    }

    public void setOnGenderChangedListener(OnGenderChangedListener onGenderChangedListener) {
        this.onGenderChangedListener = onGenderChangedListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are dropped on detach, so a view that is attached again must have them set
        // again before it reports anything.
        removeListener = null;
        onGenderChangedListener = null;
        super.onDetachedFromWindow();
    }

    public interface OnGenderViewRemoveListener {
        void onGenderViewRemoved(GenderView genderView);
    }

    public interface OnGenderChangedListener {
        void onGenderChanged(int oldGender, int newGender);
    }
}
