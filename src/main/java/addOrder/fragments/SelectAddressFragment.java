/*
 * Lets the user pick an address for an order that arrives as JSON in the fragment arguments, then
 * asks the server for a price before moving on. onViewCreated restores the order and its earlier
 * chosen address, binds views, gives the adapter an empty list and fetches addresses, and the
 * fetch callback refills that same list. A tap on an item, a new address returned from
 * NewAddressActivity, or an address already on the order sets selectedAddress and enables the next
 * button. The next button writes the address into the order and runs the price enquiry, which
 * either opens an urgent-task dialog or moves the host AddOrderActivity to the summary step.
 */
package addOrder.fragments;

import adapters.AddressAdapter;

import addNewAddress.NewAddressActivity;

import addOrder.activitiy.AddOrderActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixridex.a4f3client.R;
import com.ixridex.a4f3client.RecyclerItemClickListener;
import com.wang.avi.AVLoadingIndicatorView;

import customViews.buttons.MyButtonWithProgress;

import dialogs.UrgentTaskDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import models.Address;
import models.Order;

import requests.AddressReq;
import requests.PriceEnquiryReq;

import utils.Helper;

public class SelectAddressFragment extends Fragment {

    /**
     * Set to null in onDestroyView; the network callbacks check it and skip view updates once the
     * view is gone.
     */
    private Context context;
    /**
     * The list instance given to the adapter in showAddresses; later fetches clear and refill it
     * instead of replacing it.
     */
    private List<Address> addresses;
    private MyButtonWithProgress nextBtn;
    private View emptyMessage;
    private SwipeRefreshLayout swipe;
    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    private AVLoadingIndicatorView avl;
    private FrameLayout noInternet, noResponse;
    private Order order;
    /**
     * Address that the next button writes into the order; it starts from the order's existing
     * address, so a user coming back keeps the earlier choice.
     */
    private Address selectedAddress;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_address, container, false);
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
        // Requires the addOrder argument: if the bundle lacks it, order stays null and this call
        // throws.
        selectedAddress = order.getAddress();
        // bindViews must run before showAddresses and setCallbacks, because both use the views it
        // finds.
        bindViews(view);
        showAddresses();
        setCallbacks();
    }

    private void showAddresses() {
        addresses = new ArrayList<>();
        adapter = new AddressAdapter(context, addresses, order.getUniqueTag());
        recyclerView.setAdapter(adapter);
        getAddresses();
    }

    private void setCallbacks() {
        //item click
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, (view, position) -> {
            // Taps are ignored while the price request runs or the address list loads, since
            // priceEnquiry and showLoading clear the clickable flag.
            if (!nextBtn.isLoading() && recyclerView.isClickable()) {
                // Position 0 is not treated as an address, so a tap at position 3 selects list
                // index 2 and a tap at position 0 does nothing.
                if (position > 0 && position < adapter.getItemCount()) {
                    position--;
                    List<Address> list = adapter.getAddresses();
                    // Clears every flag first so that only one address is marked selected.
                    for (Address p : list) {
                        p.setSelected(false);
                    }
                    selectedAddress = list.get(position);
                    selectedAddress.setSelected(true);
                    nextBtn.setEnabled(true);
                    adapter.notifyDataSetChanged();
                }
            }
        }));

        //refresh
        swipe.setOnRefreshListener(this::getAddresses);

        //next btn clicked
        nextBtn.setOnClickListener(view -> {
            order.setAddress(selectedAddress);
            priceEnquiry();
        });

        //add first default address view
        emptyMessage.findViewById(R.id.first_address_btn).setOnClickListener(view -> navigateToAddNewAddressActivity());

        //no internet and no response alerts
        noInternet.setOnClickListener(v -> {
            // A tap on the banner retries the fetch only when a network is available; otherwise it
            // shows the connection alert again.
            if (!Helper.isNetworkAvailable(context)) {
                Helper.showMessageAlert(getActivity(), getString(R.string.title_error_connecting_net), getString(R.string.msg_besure_of_connecting_to_net));
            } else {
                getAddresses();
            }
        });

        // Uses the same retry rule as the no-internet banner.
        noResponse.setOnClickListener(v -> {
            if (!Helper.isNetworkAvailable(context)) {
                Helper.showMessageAlert(getActivity(), getString(R.string.title_error_connecting_net), getString(R.string.msg_besure_of_connecting_to_net));
            } else {
                getAddresses();
            }
        });
    }

    private void showNoInternet(boolean show) {
        noInternet.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showNoResponse(boolean show) {
        noResponse.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void bindViews(@NonNull View view) {
        emptyMessage = view.findViewById(R.id.no_address);
        nextBtn = view.findViewById(R.id.next_btn);
        nextBtn.setEnabled(false);
        swipe = view.findViewById(R.id.swipe);
        recyclerView = view.findViewById(R.id.recycler);
        avl = view.findViewById(R.id.loading);
        emptyMessage.setVisibility(View.GONE);
        noInternet = view.findViewById(R.id.noInternet);
        noResponse = view.findViewById(R.id.noResponse);
        noInternet.setVisibility(View.GONE);
        noResponse.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
    }

    private void showLoading() {
        // Clearing the clickable flag blocks item selection in the touch listener until
        // hideLoading restores it.
        recyclerView.setClickable(false);
        avl.setVisibility(View.VISIBLE);
        avl.show();
    }

    private void hideLoading() {
        recyclerView.setClickable(true);
        avl.setVisibility(View.GONE);
        avl.hide();
    }

    //region webservices
    private void priceEnquiry() {
        if (!Helper.isNetworkAvailable(context)) {
            Helper.showMessageAlert(context, getString(R.string.title_error_connecting_net), getString(R.string.msg_besure_of_connecting_to_net));
        } else {
            // Blocks item taps so the selection cannot change while the price for the current
            // address is pending.
            recyclerView.setClickable(false);
            nextBtn.showLoading();
            PriceEnquiryReq.PriceInquire(context, Helper.createJsonBodyForPriceInquiry(order), (result, model) -> {
                // Skips all view work if the view was destroyed before the reply arrived.
                if (context != null) {
                    recyclerView.setClickable(true);
                    nextBtn.hideLoading();
                    if (result) {
                        order.setPriceModel(model);
                        // A non-empty urgent-task value on the price model opens the dialog
                        // instead of the summary step.
                        if (model.getUrgentTask() != null && !model.getUrgentTask().isEmpty()) {
                            UrgentTaskDialog dialog = new UrgentTaskDialog(context, order);
                            dialog.show();
                        } else {
                            AddOrderActivity activity = (AddOrderActivity) getActivity();
                            if (activity != null) {
                                activity.gotoOrderSummaryFragment(order, false);
                            }
                        }
                    } else {
                        if (model != null) {
                            // Puts each start-time error on its own line, then adds the detail
                            // text. For errors "a" and "b" with no detail, "a\nb\n" trims to
                            // "a\nb", and an empty result falls back to the generic no-response
                            // text.
                            StringBuilder msg = new StringBuilder();
                            if (model.getStartTimeErrors() != null && model.getStartTimeErrors().size() > 0) {
                                for (int i = 0; i < model.getStartTimeErrors().size(); i++) {
                                    msg.append(model.getStartTimeErrors().get(i)).append("\n");
                                }
                            }

                            if (model.getDetail() != null) {
                                msg.append(model.getDetail());
                            }
                            StringBuilder msg1 = new StringBuilder(msg.toString().trim());
                            if (msg1.length() > 0) {
                                Helper.showErrorMessageAlert(context, msg1.toString());
                            } else {
                                Helper.showErrorMessageAlert(context, getString(R.string.no_response_from_server));
                            }
                        } else {
                            Helper.showErrorMessageAlert(context, getString(R.string.no_response_from_server));
                        }
                    }
                }
            });
        }
    }

    private void getAddresses() {
        // Both banners are hidden first so that only the outcome of this attempt shows.
        showNoResponse(false);
        showNoInternet(false);
        //region checking internet
        if (!Helper.isNetworkAvailable(context)) {
            // Without a network, the swipe spinner and loading view are stopped, because this path
            // also runs from pull-to-refresh and from the banner retries.
            swipe.setRefreshing(false);
            hideLoading();
            showNoInternet(true);
            return;
        }
        //endregion

        emptyMessage.setVisibility(View.GONE);
        showLoading();
        AddressReq.Get(context, (result, adrs) -> {
            if (context != null) {
                hideLoading();
                try {
                    swipe.setRefreshing(false);
                    if (result) {
                        // An empty reply shows the add-first-address prompt and leaves the current
                        // list as it is.
                        if (adrs.length() == 0) {
                            emptyMessage.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The anonymous TypeToken subclass keeps the generic type, so Gson can
                        // build a List of Address.
                        Type type = new TypeToken<List<Address>>() {
                        }.getType();
                        List<Address> addresses = new Gson().fromJson(adrs.toString(), type);
                        createAddressAdapter(addresses);
                    } else {
                        showNoResponse(true);
                    }
                } catch (Exception e) {
                    // Parsing or view errors are logged and dropped, and the list stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    private void createAddressAdapter(List<Address> adrs) {
        // Refills the list the adapter already holds rather than creating a new adapter.
        addresses.clear();
        addresses.addAll(adrs);
        // An address chosen earlier is highlighted again after each reload and keeps the next
        // button enabled.
        if (selectedAddress != null) {
            adapter.highLight(selectedAddress);
            nextBtn.setEnabled(true);
        }
        adapter.notifyDataSetChanged();
    }
//endregion

    @Override
    public void onDestroyView() {
        // Setting the context to null is the signal the async callbacks check before they touch
        // views.
        context = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used in navigateToAddNewAddressActivity; only a successful result
        // that carries an address JSON extra is handled.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            Address newAddress = new Gson().fromJson(data.getStringExtra("address"), Address.class);
            if (newAddress != null) {
                addNewAddressAndSelectIt(newAddress);
                emptyMessage.setVisibility(View.GONE);
            }
        }
    }

    public void addNewAddressAndSelectIt(Address newAddress) {
        // Adds the new address to the adapter's list, deselects the others and makes it the
        // current choice, so the next button can proceed at once.
        List<Address> list = adapter.getAddresses();
        for (Address p : list) {
            p.setSelected(false);
        }
        list.add(newAddress);
        selectedAddress = newAddress;
        adapter.highLight(selectedAddress);
        nextBtn.setEnabled(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Public entry that opens the new-address screen from outside the fragment's own empty-state
     * button.
     */
    public void onAddButtonClicked() {
        navigateToAddNewAddressActivity();
    }

    private void navigateToAddNewAddressActivity() {
        AddOrderActivity activity = (AddOrderActivity) getActivity();
        // Starts the screen only while attached to an activity; the result comes back to
        // onActivityResult with request code 17.
        if (activity != null) {
            Intent intent = new Intent(context, NewAddressActivity.class);
            startActivityForResult(intent, 17);
        }
    }
}
