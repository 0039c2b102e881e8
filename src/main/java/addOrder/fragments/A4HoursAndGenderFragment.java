/*
 * Step of the order flow where the user sets a duration on a horizontal wheel and builds a list of
 * workers, each a GenderView. The Order arrives as JSON under the "addOrder" argument and is kept
 * in step as views are added, removed or changed. Its three counters (no_gender, male, female)
 * match gender codes 2, 0 and 1. The next button writes the wheel's duration into the order and
 * hands it to AddOrderActivity for the date, time and description step.
 */
package addOrder.fragments;

import addOrder.activitiy.AddOrderActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.transition.AutoTransition;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixridex.a4f3client.R;

import customViews.buttons.MyButtonWithProgress;
import customViews.gender.GenderView;
import customViews.horizontal_wheel.MyWheelView;

import enums.BaseCatTags;

import java.util.ArrayList;
import java.util.List;

import models.Order;

public class A4HoursAndGenderFragment extends Fragment {


    private Context context;
    /**
     * The wheel shows every whole number from 3 to 12 inclusive, ten entries. A duration maps to
     * wheel position duration - 3.
     */
    private static final int DURATION_FROM = 3;
    private static final int DURATION_TO = 12;

    //widgets
    private View buttonAdd;
    private MyButtonWithProgress nextBtn;
    private TextView tv_add_a4;
    private NestedScrollView scrollView;
    private LinearLayout ll_genders;
    private MyWheelView wheelView;

    private Order order;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_a4s_hour_gender, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        context = getContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without an "addOrder" argument the order stays null, yet bindViews and later steps
            // read it, so the argument is required.
            if (bundle.containsKey("addOrder"))
                order = new Gson().fromJson(bundle.getString("addOrder"), Order.class);
        }

        bindViews(rootView);

        initHorizontalWheel();

        intGenderViews();

        setCallbacks();

    }

    private void setCallbacks() {

        // A new view is counted in no_gender, the bucket for code 2, before it is added to the
        // container.
        buttonAdd.setOnClickListener(view -> {
            GenderView genderView = new GenderView(context);
            genderView.setRemoveListener(this::removeGenderView);
            genderView.setOnGenderChangedListener(this::changeGender);
            order.setNo_gender(order.getNo_gender() + 1);
            addGenderViewToContainer(genderView);
        });

        nextBtn.setOnClickListener(view -> {
            AddOrderActivity activity = (AddOrderActivity) getActivity();
            if (activity != null) {
                order.setDuration(getDuration());
                activity.gotoDateTimeAndDescriptionFragment(order, false);
            }

        });
    }

    private void bindViews(@NonNull View rootView) {
        buttonAdd = rootView.findViewById(R.id.addbtn);
        nextBtn = rootView.findViewById(R.id.next_btn);
        tv_add_a4 = rootView.findViewById(R.id.tv_add_a4);
        scrollView = rootView.findViewById(R.id.scroll);
        ll_genders = rootView.findViewById(R.id.ll_genders);
        wheelView = rootView.findViewById(R.id.wheel);
        // When the base category haveGender, the add button is hidden for good. Otherwise its
        // label and visibility come from updateButtonText.
        if (order.getBaseCat().haveGender())
            buttonAdd.setVisibility(View.GONE);
        else {
            updateButtonText();
        }
    }

    private int getDuration() {
        // The labels are the strings "3" to "12", so parsing gives the selected number of hours.
        return Integer.parseInt(wheelView.getSelectedItemValue());
    }

    private void initHorizontalWheel() {
        wheelView.setData(getData());
        // For example, a saved duration of 5 scrolls to position 2, whose label is "5".
        wheelView.scrollToPosition(getPositionFromDuration(order.getDuration()));
    }

    private List<String> getData() {
        List<String> data = new ArrayList<>();
        for (int i = DURATION_FROM; i <= DURATION_TO; i++) {
            data.add(String.valueOf(i));
        }
        return data;
    }

    /**
     * One is taken from the counter matching the removed view's code. Codes other than 0, 1 and 2
     * change no counter, but the view is still removed.
     */
    private void removeGenderView(GenderView gv) {
        if (gv.getGender() == 2)
            order.setNo_gender(order.getNo_gender() - 1);
        else if (gv.getGender() == 0)
            order.setMale(order.getMale() - 1);
        else if (gv.getGender() == 1)
            order.setFemale(order.getFemale() - 1);
        removeGenderViewFromContainer(gv);
    }

    /**
     * Moves one unit between counters. For example, oldGender 0 and newGender 1 lower male by one
     * and raise female by one, so the total stays the same.
     */
    private void changeGender(int oldGender, int newGender) {
        if (oldGender == 2)
            order.setNo_gender(order.getNo_gender() - 1);
        else if (oldGender == 0)
            order.setMale(order.getMale() - 1);
        else if (oldGender == 1)
            order.setFemale(order.getFemale() - 1);

        if (newGender == 2)
            order.setNo_gender(order.getNo_gender() + 1);
        else if (newGender == 0)
            order.setMale(order.getMale() + 1);
        else if (newGender == 1)
            order.setFemale(order.getFemale() + 1);
    }

    /**
     * Rebuilds the views from the saved counts in the order no_gender, male, female. Only the
     * first view overall has its delete button hidden. For example, with no_gender 0, male 2 and
     * female 1, the first male view keeps no delete button.
     */
    private void intGenderViews() {
        for (int i = 0; i < order.getNo_gender(); i++) {
            GenderView gv = new GenderView(context);
            gv.setGender(2);
            // The lambda ignores its argument and removes the captured gv.
            gv.setRemoveListener(genderView -> removeGenderView(gv));
            gv.setOnGenderChangedListener((oldGender, newGender) -> changeGender(oldGender, newGender));
            if (i == 0)
                gv.hideDeleteButton();
            addGenderViewToContainer(gv);

        }
        for (int i = 0; i < order.getMale(); i++) {
            GenderView gv = new GenderView(context);
            gv.setGender(0);
            gv.setRemoveListener(genderView -> removeGenderView(gv));
            gv.setOnGenderChangedListener((oldGender, newGender) -> changeGender(oldGender, newGender));
            if (i == 0 && order.getNo_gender() == 0)
                gv.hideDeleteButton();
            addGenderViewToContainer(gv);
        }
        for (int i = 0; i < order.getFemale(); i++) {
            GenderView gv = new GenderView(context);
            gv.setGender(1);
            gv.setRemoveListener(genderView -> removeGenderView(gv));
            gv.setOnGenderChangedListener((oldGender, newGender) -> changeGender(oldGender, newGender));
            if (i == 0 && order.getNo_gender() + order.getMale() == 0)
                gv.hideDeleteButton();
            addGenderViewToContainer(gv);
        }
    }

    private int getPositionFromDuration(int duration) {
        return duration - DURATION_FROM;
    }


    /**
     * Each insert is animated over 100 ms, and the scroll view jumps to the bottom when the
     * transition ends so the new entry is visible.
     */
    private void addGenderViewToContainer(GenderView genderView) {
        Transition transition = new AutoTransition();

        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(@NonNull Transition transition) {
            }

            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            }

            @Override
            public void onTransitionCancel(@NonNull Transition transition) {
            }

            @Override
            public void onTransitionPause(@NonNull Transition transition) {
            }

            @Override
            public void onTransitionResume(@NonNull Transition transition) {
            }
        });
        transition.setDuration(100);

        TransitionManager.beginDelayedTransition(ll_genders, transition);
        // New views go in at index childCount - 1, so the container's last child always stays
        // last. When that child is the only one, the new view becomes the first entry and cannot
        // be deleted.
        if (ll_genders.getChildCount() == 1)
            genderView.hideDeleteButton();
        ll_genders.addView(genderView, ll_genders.getChildCount() - 1);
        updateButtonText();
    }

    private void removeGenderViewFromContainer(GenderView genderView) {
        Transition transition = new AutoTransition();
        transition.setDuration(100);
        TransitionManager.beginDelayedTransition(ll_genders, transition);
        ll_genders.removeView(genderView);
        updateButtonText();
    }

    @SuppressLint("SetTextI18n")
    private void updateButtonText() {
        // For the nursing tag, the label and add-button visibility are left unchanged.
        if (!order.getUniqueTag().equals(BaseCatTags.nursing.toString())) {
            int a4sNumber = order.getA4sNumber();
            // The label changes only when the count is 1 or 2.
            if (a4sNumber == 1) {
                tv_add_a4.setText("افـزودن آچار دوم");
            } else if (a4sNumber == 2)
                tv_add_a4.setText("افـزودن آچار سوم");
            // Hidden once a4sNumber exceeds 2, so adding is offered only up to three. Always
            // hidden when the base category haveGender.
            buttonAdd.setVisibility(a4sNumber > 2 || order.getBaseCat().haveGender() ? View.GONE : View.VISIBLE);
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
