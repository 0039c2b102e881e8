/*
 * Lets the user choose one of four MyCarView tiles, one of which is noCar, and a value on a wheel
 * stored as the achar number, then writes both into the order's Extra. The tiles act as a
 * single-choice group because onClick selects only the tapped one. The next button's state is
 * recomputed when the screen loads, on each tile click and on each wheel change. Pressing next
 * forwards the order to the date-time and description step.
 */
package addOrder.fragments;

import addOrder.activitiy.AddOrderActivity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.gtomato.android.ui.widget.CarouselView;
import com.ixridex.a4f3client.R;

import customViews.buttons.MyButtonWithProgress;
import customViews.car.MyCarView;
import customViews.horizontal_wheel.MyWheelView;

import java.util.ArrayList;
import java.util.List;

import models.Extra;
import models.Order;

public class MovingCarAndAcharsFragment extends Fragment implements View.OnClickListener {
  private MyCarView vanet, nissan, kamiunet, noCar;
  private MyWheelView wheelView;
  private Order order;
  /**
   * Holds the tiles in the fixed order vanet, nissan, kamiunet, noCar; showData, onClick and the
   * next button all iterate it.
   */
  List<MyCarView> carViews;
  private MyButtonWithProgress nextBtn;

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_moving_cars_achars, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    Bundle bundle = getArguments();
    if (bundle != null) {
      if (bundle.containsKey("addOrder")) {
        order = new Gson().fromJson(bundle.getString("addOrder"), Order.class);
      }
    }
    bindViews(view);
    // Must run after bindViews and before showData, which loops over carViews.
    addCarViewsToList();
    showData();
    setCallbacks();
  }

  private void setCallbacks() {
    vanet.setOnClickListener(this);
    nissan.setOnClickListener(this);
    kamiunet.setOnClickListener(this);
    noCar.setOnClickListener(this);
    wheelView.getCarouselView().setOnItemSelectedListener(new CarouselView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(CarouselView carouselView, int position, int adapterPosition, RecyclerView.Adapter adapter) {
        // Disable next when no car and no worker is chosen, or when nothing is selected at all
        if ((position == 0 && noCar.isSelected()) ||
            !noCar.isSelected() && !nissan.isSelected() && !kamiunet.isSelected() && !vanet.isSelected()) {

          nextBtn.setEnabled(false);
        } else {
          nextBtn.setEnabled(true);
        }
      }

      @Override
      public void onItemDeselected(CarouselView carouselView, int position, int adapterPosition, RecyclerView.Adapter adapter) {

      }
    });
    nextBtn.setOnClickListener(v -> {
      AddOrderActivity activity = (AddOrderActivity) getActivity();
      if (activity != null) {
        Extra extra = order.getExtra();
        extra.setAchar_number(wheelView.getSelectedItemValue());
        // The selected tile decides the car: a tile without a view tag stores its car name, and a
        // tagged tile stores "". If no tile is selected, the stored car is left unchanged.
        for (MyCarView carView : carViews) {
          if (carView.isSelected()) {
            if (carView.getTag() == null) {

              extra.setCar(carView.getCarName());
            } else {
              extra.setCar("");
            }
          }
        }
        activity.gotoDateTimeAndDescriptionFragment(order, false);
      }
    });
  }

  private void addCarViewsToList() {
    carViews = new ArrayList<>(4);
    carViews.add(vanet);
    carViews.add(nissan);
    carViews.add(kamiunet);
    carViews.add(noCar);
  }

  private void bindViews(@NonNull View view) {
    vanet = (MyCarView) view.findViewById(R.id.vanet);
    nissan = (MyCarView) view.findViewById(R.id.nissan);
    kamiunet = (MyCarView) view.findViewById(R.id.kamiunet);
    noCar = (MyCarView) view.findViewById(R.id.nocar);
    wheelView = (MyWheelView) view.findViewById(R.id.wheel);
    nextBtn = (MyButtonWithProgress) view.findViewById(R.id.next_btn);
  }

  private void showData() {
    // A tile is selected only when its name equals the stored car, so a null car selects none.
    String car = order.getExtra().getCar();
    for (MyCarView carView : carViews) {
      carView.setSelected(carView.getCarName().equals(car));
    }
    // An empty car string, as written on next for a tagged tile, re-selects noCar when returning
    // to this step.
    if (car != null && car.isEmpty()) {

      noCar.setSelected(true);
    }

    wheelView.scrollToPositionByValue(order.getExtra().getAchar_number());

    // Counts unselected tiles; next is enabled only when at least one tile is selected. Example: 4
    // unselected out of 4 leaves it disabled. The wheel value is not checked at this point.
    int i = 0;
    for (MyCarView carView : carViews) {
      if (!carView.isSelected()) {
        i++;
      }
    }
    nextBtn.setEnabled(i != carViews.size());
  }

  /**
   * Only the tapped tile stays selected. Next is disabled when noCar is chosen and the wheel reads
   * "0", and enabled in every other case.
   */
  @Override public void onClick(View view) {
    for (MyCarView carView : carViews) {
      carView.setSelected(carView == view);
    }
    if (wheelView.getSelectedItemValue().equals("0") && noCar.isSelected()) {
      nextBtn.setEnabled(false);
    } else {
      nextBtn.setEnabled(true);
    }
  }
}
