/*
 * Shows one checkbox for each subcategory of an order passed as JSON in the fragment arguments,
 * and keeps each subcategory's selected flag in step with its checkbox. The next button is enabled
 * only while at least one subcategory is selected, both at start and after each change. When
 * pressed, it hands the updated order to the host AddOrderActivity. Orders with an end time go to
 * the hours-and-gender step, and all others go to the date, time and description step.
 */
package addOrder.fragments;

import addOrder.activitiy.AddOrderActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.ixridex.a4f3client.R;

import customViews.MyContainerForMyCheckBox;
import customViews.checkboxes.MyCheckbox;

import java.util.List;

import models.Order;
import models.SubCategory;

public class SingleSelectSubsFragment extends Fragment implements MyCheckbox.OnCheckedChangedListener, MyCheckbox.OnReselectListener {

    private Context context;
    private View nextBtn;
    private Order order;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_singleselect_subs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        context = getContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("addOrder")) {
                order = new Gson().fromJson(bundle.getString("addOrder"), Order.class);
            }
        }

        // The order must be read before bindViews and createCheckBoxesForSubCats, because both
        // read it.
        bindViews(view);
        createCheckBoxesForSubCats(view);
        setCallbacks();
    }

    private void setCallbacks() {
        nextBtn.setOnClickListener(view -> {
            AddOrderActivity activity = (AddOrderActivity) getActivity();
            if (activity != null) {
                // hasEndTime picks the next step; the same order object, with its selections
                // applied, is passed along.
                if (order.hasEndTime()) {
                    activity.gotoA4HoursAndGenderFragment(order, false);
                } else {
                    activity.gotoDateTimeAndDescriptionFragment(order, false);
                }
            }
        });
    }

    private void bindViews(@NonNull View view) {
        nextBtn = view.findViewById(R.id.next_btn);
        nextBtn.setEnabled(order.hasSelectedSubCat());
    }

    private void createCheckBoxesForSubCats(@NonNull View view) {
        MyContainerForMyCheckBox container = view.findViewById(R.id.container);
        MyCheckbox checkedView;
        for (SubCategory subCategory : order.getSubCategories()) {
            checkedView = createCheckView(subCategory);
            container.addView(checkedView);
        }
    }

    private MyCheckbox createCheckView(SubCategory subCategory) {
        MyCheckbox cv = new MyCheckbox(context);
        cv.setTitle(subCategory.getTitle());
        cv.setTagUnique(subCategory.getTagUnique());
        cv.setHint(subCategory.getDescription());
        cv.setSelectedImage(subCategory.getImageSelected());
        cv.setUnSelectedImage(subCategory.getImageUnselected());
        cv.setChecked(subCategory.isSelected());
        // Whether a checked box can be cleared by tapping it again follows the base category's
        // multi-select setting.
        cv.setCanClearCheck(order.getBaseCat().isMultiSelect());
        cv.setOnCheckedChanged(this);
        cv.setOnReselectListener(this);
        return cv;
    }

    @Override
    public void onCheckedChanged(MyCheckbox myCheckedView, boolean isChecked) {
        List<SubCategory> subCategories = order.getSubCategories();
        int i = 0;
        for (SubCategory subCategory : subCategories) {
            // Matches by tagUnique and counts all selected entries in one pass. With three
            // subcategories where one is selected and a second gets checked, the count is 2 and
            // next stays enabled; unchecking the only selected one gives 0 and disables it.
            if (subCategory.getTagUnique().equals(myCheckedView.getTagUnique())) {
                subCategory.setSelected(isChecked);
            }
            if (subCategory.isSelected()) {
                i++;
            }
        }
        nextBtn.setEnabled(i > 0);
    }

    @Override
    public void onReselect() {

    }
}
