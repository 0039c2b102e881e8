/*
 * Shows one MyCheckbox for each subcategory of the order, added to a custom container in list
 * order. The shared onCheckedChanged callback keeps each SubCategory's selected flag in step with
 * its checkbox. Next is enabled whenever at least one subcategory is selected. It sends the order
 * to the step opened by gotoA4HoursAndGenderFragment when the order has an end time, and otherwise
 * to the date-time and description step.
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

public class MultiSelectSubsFragment extends Fragment
    implements MyCheckbox.OnCheckedChangedListener, MyCheckbox.OnReselectListener {

  private MyContainerForMyCheckBox container;
  private View nextBtn;
  private Context context;
  private Order order;

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_multiselect_subs, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    context = getContext();

    Bundle bundle = getArguments();
    if (bundle != null) {
      if (bundle.containsKey("addOrder")) {
        order = new Gson().fromJson(bundle.getString("addOrder"), Order.class);
      }
    }
    // bindViews reads the order to set the initial state of next, so the order must be decoded
    // first; the checkboxes are built before the click callback is attached.
    bindViews(view);
    createCheckBoxesForSubCats();
    setCallbacks();
  }

  private void setCallbacks() {
    nextBtn.setOnClickListener(v -> {

      AddOrderActivity activity = (AddOrderActivity) getActivity();
      if (activity != null) {

        if (order.hasEndTime()) {
          activity.gotoA4HoursAndGenderFragment(order, false);
        } else {
          activity.gotoDateTimeAndDescriptionFragment(order, false);
        }
      }
    });
  }

  private void createCheckBoxesForSubCats() {
    for (SubCategory subCategory : order.getSubCategories()) {
      MyCheckbox checkedView = createCheckView(subCategory);
      container.addView(checkedView);
    }
  }

  private void bindViews(@NonNull View view) {
    nextBtn = view.findViewById(R.id.next_btn);
    // The initial state comes from the order, so a selection restored from the arguments makes
    // next usable at once.
    nextBtn.setEnabled(order.hasSelectedSubCat());
    container = (MyContainerForMyCheckBox) view.findViewById(R.id.container);
  }

  private MyCheckbox createCheckView(SubCategory subCategory) {
    MyCheckbox cv = new MyCheckbox(context);
    cv.setTitle(subCategory.getTitle());
    // onCheckedChanged uses this unique tag to find the box's SubCategory again.
    cv.setTagUnique(subCategory.getTagUnique());
    cv.setHint(subCategory.getDescription());
    cv.setSelectedImage(subCategory.getImageSelected());
    cv.setUnSelectedImage(subCategory.getImageUnselected());
    cv.setChecked(subCategory.isSelected());
    cv.setCanClearCheck(order.getBaseCat().isMultiSelect());
    cv.setOnCheckedChanged(this);
    cv.setOnReselectListener(this);
    return cv;
  }

  /**
   * Walks all subcategories once, updating each one whose tag matches the changed box and counting
   * those selected after the update. Example: A selected and B toggled off gives a count of 1, so
   * next stays enabled; toggling A off as well gives 0 and disables it.
   */
  @Override public void onCheckedChanged(MyCheckbox myCheckedView, boolean isChecked) {

    List<SubCategory> subCategories = order.getSubCategories();
    int i = 0;
    for (SubCategory subCategory : subCategories) {
      if (subCategory.getTagUnique().equals(myCheckedView.getTagUnique())) {

        subCategory.setSelected(isChecked);
      }
      if (subCategory.isSelected()) {
        i++;
      }
    }

    nextBtn.setEnabled(i > 0);
  }

  @Override public void onReselect() {
  }

  @Override public void onDestroyView() {
    // Drops the context held since onViewCreated once the view is destroyed.
    context = null;
    super.onDestroyView();
  }
}
