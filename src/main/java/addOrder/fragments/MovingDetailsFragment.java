/*
 * Edits floor and elevator details for both ends of a move. Two wheels share one list of floor
 * values, and two switches hold the elevator flags. All four values are restored from the order's
 * Extra and written back only when next is pressed, which then sends the order to the car and
 * achar step.
 */
package addOrder.fragments;

import addOrder.activitiy.AddOrderActivity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.ixridex.a4f3client.R;

import customViews.buttons.MyButtonWithProgress;
import customViews.horizontal_wheel.MyWheelView;
import customViews.myswitch.MySwitch;

import java.util.ArrayList;
import java.util.List;

import models.Extra;
import models.Order;

public class MovingDetailsFragment extends Fragment {

  private MyWheelView wheelView1, wheelView2;
  private MySwitch sw1, sw2;
  private Order order;
  private MyButtonWithProgress nextBtn;

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_moving_details, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      if (bundle.containsKey("addOrder")) {
        order = new Gson().fromJson(bundle.getString("addOrder"), Order.class);
      }
    }

    // The wheels must be filled by setWheelAdapter before showData scrolls them to the stored
    // values.
    binViews(view);
    setWheelAdapter();
    showData();
    setCallbacks(view);
  }

  private void setWheelAdapter() {
    List<String> data = new ArrayList<>();

    // Seventeen string entries from "-2" through "14"; the same list backs both wheels.
    for (int i = -2; i <= 14; i++) {
      data.add(i + "");
    }

    wheelView1.setData(data);
    wheelView2.setData(data);
  }

  private void setCallbacks(@NonNull View view) {
    // Tapping anywhere in the row toggles its switch, not only the switch itself.
    view.findViewById(R.id.rl1).setOnClickListener(v -> sw1.toggle());
    view.findViewById(R.id.rl2).setOnClickListener(v -> sw2.toggle());
    nextBtn.setOnClickListener(v -> {
      AddOrderActivity activity = (AddOrderActivity) getActivity();
      if (activity != null) {
        Extra extra = order.getExtra();
        // Floors are stored as the selected strings; wheel1 and sw1 are the source side, wheel2
        // and sw2 the destination side.
        extra.setSource_floor(wheelView1.getSelectedItemValue());
        extra.setDestination_floor(wheelView2.getSelectedItemValue());
        extra.setSource_elevator(sw1.isChecked());
        extra.setDestination_elevator(sw2.isChecked());
        activity.gotoMovingCarAndAcharsFragment(order, false);
      }
    });
  }

  private void showData() {
    Extra extra = order.getExtra();
    sw1.setChecked(extra.isSource_elevator());
    sw2.setChecked(extra.isDestination_elevator());

    // Wheels are positioned by value, so a stored floor "3" selects the entry "3" in the -2..14
    // list.
    wheelView1.scrollToPositionByValue(extra.getSource_floor());
    wheelView2.scrollToPositionByValue(extra.getDestination_floor());
  }

  private void binViews(@NonNull View view) {
    wheelView1 = (MyWheelView) view.findViewById(R.id.wheel1);
    wheelView2 = (MyWheelView) view.findViewById(R.id.wheel2);
    sw1 = (MySwitch) view.findViewById(R.id.sw1);
    sw2 = (MySwitch) view.findViewById(R.id.sw2);
    nextBtn = (MyButtonWithProgress) view.findViewById(R.id.next_btn);
  }
}
