/*
 * Collects the source and destination of a move. The Order is decoded from its "addOrder" JSON
 * argument. The source is an Address picked through SelectAddressDialog or returned from another
 * activity, and it is stored as the order's address. The destination is a string typed in
 * DestinationAddressDialog and stored as the address in order.getExtra(). showData and each update
 * recompute the same rule for the next button, which is enabled only when a source exists and the
 * destination is non-null and non-empty; next hands the order to the moving-details step.
 */
package addOrder.fragments;

import addOrder.activitiy.AddOrderActivity;
import addOrder.dialogs.DestinationAddressDialog;
import addOrder.dialogs.SelectAddressDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.ixridex.a4f3client.R;

import customViews.checkboxes.MyCheckbox2;

import models.Address;
import models.Order;

public class MovingAddressesFragment extends Fragment
    implements DestinationAddressDialog.OnDestinationListener, SelectAddressDialog.OnAddressSelectedListener {

  private MyCheckbox2 destination;
  private Context context;
  private Order order;
  private MyCheckbox2 source;
  private View nextBtn;

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_moving_addresses, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    context = getContext();

    Bundle bundle = getArguments();
    if (bundle != null) {
      if (bundle.containsKey("addOrder")) {
        order = new Gson().fromJson(bundle.getString("addOrder"), Order.class);
      }
    }
    bindViews(view);
    showData();
    setCallbacks(view);
  }

  private void setCallbacks(@NonNull View view) {
    view.findViewById(R.id.source).setOnClickListener(v -> {
      // This fragment is given as the listener both in the constructor and again through
      // setListener.
      SelectAddressDialog dialog = new SelectAddressDialog(context, order.getAddress(), this);
      dialog.setListener(this);
      dialog.show();
    });
    view.findViewById(R.id.destination).setOnClickListener(v -> {
      // Opens with the destination currently stored in the order's extra.
      DestinationAddressDialog dialog = new DestinationAddressDialog(context, order.getExtra().getAddress(), this);
      dialog.show();
    });
    nextBtn.setOnClickListener(v -> {
      AddOrderActivity activity = (AddOrderActivity) getActivity();
      if (activity != null) {
        activity.gotoMovingDetailsFragment(order, false);
      }
    });
  }

  private void showData() {

    if (order.getAddress() != null) {
      source.setText(order.getAddress().toString());
    }
    // The destination is written even when null or empty, whereas the source text is set only when
    // an address exists.
    destination.setText(order.getExtra().getAddress());
    // Same enable rule as in both callbacks. Example: a source set with destination "" leaves next
    // disabled.
    nextBtn.setEnabled(
        order.getAddress() != null && order.getExtra().getAddress() != null && !order.getExtra().getAddress().isEmpty());
  }

  private void bindViews(@NonNull View view) {
    source = (MyCheckbox2) view.findViewById(R.id.source);
    destination = (MyCheckbox2) view.findViewById(R.id.destination);
    nextBtn = view.findViewById(R.id.next_btn);
  }

  @Override public void onChangedDestination(String destination) {
    this.destination.setText(destination);
    order.getExtra().setAddress(destination);
    nextBtn.setEnabled(
        order.getAddress() != null && order.getExtra().getAddress() != null && !order.getExtra().getAddress().isEmpty());
  }

  @Override public void onAddressSelected(Address address) {
    order.setAddress(address);
    source.setText(address.toString());
    nextBtn.setEnabled(
        order.getAddress() != null && order.getExtra().getAddress() != null && !order.getExtra().getAddress().isEmpty());
  }

  /**
   * Handles an address returned under request code 17 with RESULT_OK. The "address" extra is
   * decoded with Gson and routed through onAddressSelected, so the source text and next button
   * update exactly as for a dialog pick. A null decode result is ignored.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
      Address newAddress = new Gson().fromJson(data.getStringExtra("address"), Address.class);
      if (newAddress != null) {
        onAddressSelected(newAddress);
      }
    }
  }
}
