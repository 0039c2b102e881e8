/*
 * Lets the user pick one saved address from a list loaded from the network, then returns it
 * through OnAddressSelectedListener. Each onStart, a swipe refresh, or a tap on a retry panel runs
 * getAddresses. That method shows the no-internet, no-response or empty-list view, or fills the
 * adapter's list from the JSON array. Taps on list rows move the single selection and enable the
 * next button. The add-address buttons start NewAddressActivity through the parent fragment and
 * close the dialog. setListener must be called before the next button can report a choice.
 */
package addOrder.dialogs;

import adapters.AddressAdapter;

import addNewAddress.NewAddressActivity;

import addOrder.fragments.MovingAddressesFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixridex.a4f3client.R;
import com.ixridex.a4f3client.RecyclerItemClickListener;
import com.wang.avi.AVLoadingIndicatorView;

import customViews.buttons.MyButtonWithProgress;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import models.Address;

import requests.AddressReq;

import utils.Helper;

public class SelectAddressDialog extends Dialog {

    private SwipeRefreshLayout swipe;
    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    private List<Address> addresses;
    private View emptyMessage;
    private MyButtonWithProgress nextBtn;
    private AVLoadingIndicatorView avl;
    /**
     * Starts as the address passed in and is replaced on each row tap. When it is non-null after a
     * load, the adapter highlights it and the next button is enabled.
     */
    private Address selectedAddress;
    private OnAddressSelectedListener listener;
    private FrameLayout noInternet;
    private FrameLayout noResponse;
    private Context context;
    private MovingAddressesFragment parent;

    public SelectAddressDialog(@NonNull Context context, Address selectedAddress, MovingAddressesFragment parent) {
        super(context, R.style.FullScreenDialog_BottomToUp);

        this.selectedAddress = selectedAddress;
        this.context = context;
        this.parent = parent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_address);
        init();
    }

    private void init() {
        bindViews();
        createLayoutManager();
        createAdapter();
        setCallbacks();
    }

    private void showLoading() {
        recyclerView.setClickable(false);
        avl.setVisibility(View.VISIBLE);
        avl.show();
    }

    private void hideLoading() {
        recyclerView.setClickable(true);
        avl.setVisibility(View.GONE);
        avl.hide();
    }

    /**
     * Loading runs on every start, not only on the first creation, so each showing fetches a fresh
     * list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getAddresses();
    }

    private void setCallbacks() {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, (view, position) -> {
            // Row 0 is never selectable, and every other row maps to list index position - 1. For
            // example, a tap on row 3 selects the third address. Taps are ignored while the next
            // button is loading or while loading has made the list unclickable.
            if (!nextBtn.isLoading() && recyclerView.isClickable() && position > 0 && position < adapter.getItemCount()) {
                int pos = position - 1;
                List<Address> list = adapter.getAddresses();
                // Every flag is cleared first, so at most one address is marked selected after the
                // tap.
                for (Address address : list) {
                    address.setSelected(false);
                }
                selectedAddress = list.get(pos);
                selectedAddress.setSelected(true);
                nextBtn.setEnabled(true);
                adapter.notifyDataSetChanged();
            }
        }));

        swipe.setOnRefreshListener(this::getAddresses);

        // With no listener set, the click does nothing and the dialog stays open. The button is
        // enabled only after a selection, so selectedAddress is normally set here.
        nextBtn.setOnClickListener(view -> {

                if (listener != null) {
                    listener.onAddressSelected(selectedAddress);
                    dismiss();
                }
        });

        emptyMessage.findViewById(R.id.first_address_btn).setOnClickListener(view -> navigateToAddNewAddressActivity());

        // Tapping either retry panel re-checks connectivity. It shows an alert while offline and
        // reloads otherwise.
        noInternet.setOnClickListener(v -> {
            if (!Helper.isNetworkAvailable(context))
                Helper.showMessageAlert(context, context.getString(R.string.title_error_connecting_net), context.getString(R.string.msg_besure_of_connecting_to_net));

            else
                getAddresses();

        });
        noResponse.setOnClickListener(v -> {
            if (!Helper.isNetworkAvailable(context))
                Helper.showMessageAlert(context, context.getString(R.string.title_error_connecting_net), context.getString(R.string.msg_besure_of_connecting_to_net));
            else
                getAddresses();
        });

        findViewById(R.id.add_address_btn).setOnClickListener(view -> navigateToAddNewAddressActivity());

        findViewById(R.id.close_btn).setOnClickListener(view -> dismiss());
    }

    private void createAdapter() {
        // This list object is created once, and createAdapter(List) later refills it in place
        // rather than replacing it.
        addresses = new ArrayList<>();
        adapter = new AddressAdapter(context, addresses, null);
        recyclerView.setAdapter(adapter);
    }

    private void createLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
    }

    private void bindViews() {
        emptyMessage = findViewById(R.id.no_address);
        nextBtn = findViewById(R.id.next_btn);
        // Disabled until a row is tapped or a loaded list finds an existing selection.
        nextBtn.setEnabled(false);
        swipe = findViewById(R.id.swipe);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        avl = findViewById(R.id.loading);
        emptyMessage.setVisibility(View.GONE);
        noInternet = findViewById(R.id.noInternet);
        noResponse = findViewById(R.id.noResponse);
        noInternet.setVisibility(View.GONE);
        noResponse.setVisibility(View.GONE);
    }

    private void showNoInternet(boolean show) {
        noInternet.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showNoResponse(boolean show) {
        noResponse.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The new-address result comes back to the parent fragment with request code 17. Without a
     * parent, nothing happens and the dialog stays open.
     */
    private void navigateToAddNewAddressActivity() {
        if (parent != null) {
            Intent intent = new Intent(context, NewAddressActivity.class);
            parent.startActivityForResult(intent, 17);
            dismiss();
        }
    }

    /**
     * Both error panels are hidden first, so only the outcome of this attempt is shown. When
     * offline, the refresh spinner and loader are stopped and the no-internet panel appears
     * without any request being made.
     */
    private void getAddresses() {
        showNoResponse(false);
        showNoInternet(false);
        if (!Helper.isNetworkAvailable(context)) {
            swipe.setRefreshing(false);

            hideLoading();

            showNoInternet(true);

        } else {
            emptyMessage.setVisibility(View.GONE);
            showLoading();
            AddressReq.Get(context, (result, adrs) -> {
                // The loader is hidden before the try, so it disappears even if parsing throws.
                if (context != null) {
                    hideLoading();
                    try {
                        swipe.setRefreshing(false);

                        if (result) {
                            // An empty array only shows the empty message; the list keeps whatever
                            // it held before.
                            if (adrs.length() == 0) {

                                emptyMessage.setVisibility(View.VISIBLE);
                            } else {

                                // The anonymous TypeToken subclass keeps the generic List<Address>
                                // type, so Gson can build Address objects rather than generic
                                // maps.
                                Type type = new TypeToken<List<Address>>() {
                                }.getType();
                                List<Address> addresses = new Gson().fromJson(adrs.toString(), type);
                                createAdapter(addresses);
                            }
                        } else {
                            showNoResponse(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Replaces the contents of the shared list, re-highlights the current selection if there is
     * one, and then redraws the whole adapter.
     */
    private void createAdapter(List<Address> adrs) {
        addresses.clear();
        addresses.addAll(adrs);

        if (selectedAddress != null) {
            adapter.highLight(selectedAddress);
            nextBtn.setEnabled(true);
        }

        adapter.notifyDataSetChanged();
    }

    public void setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(Address address);
    }
}
