/*
 * Shows a summary of an order passed in as JSON under the "addOrder" argument, lets the user apply
 * or cancel a voucher, and submits the order. On view creation the order is parsed, the views are
 * bound and filled from the order's details, price model, date and address, and the presenter is
 * created. Applying or cancelling a voucher stores it on the order and runs a price enquiry. The
 * result replaces the order's price model, redraws the finance rows and is handed back to the
 * hosting AddOrderActivity. Confirming passes the order to the presenter, which reports back
 * through the OrderSummaryView methods.
 */
package addOrder.orderSummary;

import activities.MainActivity;

import addOrder.activitiy.AddOrderActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.ixridex.a4f3client.R;

import customViews.buttons.MyButtonWithProgress;

import dialogs.OrderRegistrationCompletedDialog;

import enums.AddressType;
import enums.BaseCatTags;

import java.util.Locale;

import models.AddOrderModel;
import models.Order;
import models.PriceModel;
import models.Voucher;

import org.greenrobot.eventbus.EventBus;

import requests.PriceEnquiryReq;

import utils.Helper;

/**
 * Serves as the presenter's view and as the dismiss listener of the registration-completed dialog.
 * The order and voucher fields are the shared state that the display methods and callbacks read
 * and write.
 */
public class OrderSummaryFragment extends Fragment implements OrderSummaryView, View.OnClickListener, OrderRegistrationCompletedDialog.OnDismissListener {

    private Context context;
    private MyButtonWithProgress btn_Voucher;
    private EditText et_voucher;
    private MyButtonWithProgress buttonConfirm;
    private TextView type;
    private TextView subcats;
    private TextView dateTime;
    private TextView acharNo;
    private TextView address;
    private RelativeLayout rl_sabet;
    private RelativeLayout rl_hamrah;
    private TextView coordinatorMobile;
    private TextView coordinatorPhone;
    private TextView description;
    private TextView hazineh;
    private RelativeLayout rl_achars;
    private RelativeLayout rl_case;
    private TextView takhfif_percent;
    private TextView safghf;
    private TextView takhfifNote;
    private RelativeLayout rl_car;
    private TextView car;
    private RelativeLayout rl_source_elev;
    private TextView source_elev;
    private RelativeLayout rl_destination_elev;
    private TextView destination_elev;
    private RelativeLayout rl_source_floor;
    private TextView source_floor;
    private RelativeLayout rl_destination_floor;
    private TextView destination_floor;
    private RelativeLayout rl_destination_address;
    private TextView destinationAddress;
    private TextView mablaghePardakhti;
    private RelativeLayout rl_ghabele_pardakht;
    private RelativeLayout rl_hazineh;
    private LinearLayout ll_takhfif;
    /**
     * Parsed in onViewCreated and then changed by voucher and price results. The same instance is
     * passed to the activity and to the presenter.
     */
    private Order order;
    private OrderSummaryPresenter presenter;
    /**
     * A non-null value means a voucher counts as applied. updateVoucherStatus turns that into a
     * locked text field and the cancel label on btn_Voucher.
     */
    private Voucher voucher;
    private TextView dearUser;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        // Set to null in onDestroyView, so asynchronous callbacks check it to tell whether the
        // view still exists.
        context = getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("addOrder")) {
                order = new Gson().fromJson(bundle.getString("addOrder"), Order.class);
            }
        }
        // Read before init so that bindViews can prefill the voucher field with the saved code.
        voucher = order.getVoucher();

        init(v);
        // The presenter is only used from onClick, so creating it after the listeners are set is
        // enough.
        presenter = new OrderSummaryPresenterImpl(this);
    }

    private void init(View v) {
        // bindViews must run first because every later step uses the bound fields. showFinanceData
        // may replace the voucher that bindViews used to prefill the field.
        bindViews(v);
        showDetails(v);
        showFinanceData();
        showDateTimeData();
        showAddressData();
        setCallbacks();
    }

    private void setCallbacks() {
        // Works as a toggle. When the button shows the label set by updateVoucherStatus for a held
        // voucher, the voucher is dropped; otherwise a voucher is built from the typed code. In
        // both cases the order gets the new value and the price is enquired again.
        btn_Voucher.setOnClickListener((view) -> {
            Helper.hideKeyboard(view);
            if (btn_Voucher.getText().equals("لغو")) {
                voucher = null;
            } else {
                // Empty input only shows a toast and returns, leaving the order and the price
                // unchanged.
                if (et_voucher.getText().length() == 0) {
                    Helper.showToast(context, "کد تخفیف وارد نشده است");
                    return;
                } else {
                    voucher = new Voucher();
                    voucher.setCode(et_voucher.getText().toString());
                }
            }
            //save to order
            order.setVoucher(voucher);
            priceEnquiry();
        });
        et_voucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is enabled only while the field has text. Clearing the field in
                // updateVoucherStatus also disables it through this watcher.
                btn_Voucher.setEnabled(charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        buttonConfirm.setOnClickListener(this);
    }

    private void bindViews(View v) {
        btn_Voucher = v.findViewById(R.id.btn_voucher);
        et_voucher = v.findViewById(R.id.et_voucher);
        type = v.findViewById(R.id.type);
        subcats = v.findViewById(R.id.cases);
        dateTime = v.findViewById(R.id.time);
        acharNo = v.findViewById(R.id.achar_no);
        address = v.findViewById(R.id.address);
        rl_sabet = v.findViewById(R.id.rl_sabet);
        rl_hamrah = v.findViewById(R.id.rl_hamrah);
        coordinatorMobile = v.findViewById(R.id.mobileHamahangi);
        coordinatorPhone = v.findViewById(R.id.sabetHamahangi);
        description = v.findViewById(R.id.description);
        hazineh = v.findViewById(R.id.hazineh);
        rl_achars = v.findViewById(R.id.rl_achars);
        rl_case = v.findViewById(R.id.rl_case);
        takhfif_percent = v.findViewById(R.id.takhfif_percent);
        safghf = v.findViewById(R.id.safghf);
        takhfifNote = v.findViewById(R.id.textViewTakhfifNote);
        rl_car = v.findViewById(R.id.rl_car);
        car = v.findViewById(R.id.car);
        rl_source_elev = v.findViewById(R.id.rl_source_elev);
        source_elev = v.findViewById(R.id.source_elev);
        rl_destination_elev = v.findViewById(R.id.rl_destination_elev);
        destination_elev = v.findViewById(R.id.destination_elev);
        rl_source_floor = v.findViewById(R.id.rl_source_floor);
        source_floor = v.findViewById(R.id.source_floor);
        rl_destination_floor = v.findViewById(R.id.rl_destination_floor);
        destination_floor = v.findViewById(R.id.destination_floor);
        rl_destination_address = v.findViewById(R.id.rl_destination_address);
        destinationAddress = v.findViewById(R.id.destinationAddress);
        mablaghePardakhti = v.findViewById(R.id.mablaghePardakhti);
        rl_ghabele_pardakht = v.findViewById(R.id.rl_ghabele_pardakht);
        rl_hazineh = v.findViewById(R.id.rl_hazineh);
        ll_takhfif = v.findViewById(R.id.ll_takhfif);
        dearUser = v.findViewById(R.id.text_dear_user);
        buttonConfirm = v.findViewById(R.id.confirm_btn);

        // These rows start hidden; showFinanceData reveals the ones that apply to the current
        // price model.
        rl_ghabele_pardakht.setVisibility(View.GONE);
        rl_hazineh.setVisibility(View.GONE);
        ll_takhfif.setVisibility(View.GONE);
        dearUser.setVisibility(View.GONE);
        if (voucher != null) {
            et_voucher.setText(voucher.getCode());
        } else {
            et_voucher.setText("");
        }
    }

    /**
     * Fills the rows that depend on the order's unique tag. Moving orders show car, elevator,
     * floor, destination and worker rows. Other tags hide those rows, and only some of them keep
     * the achar row.
     */
    private void showDetails(View view) {
        type.setText(order.getTitle());
        subcats.setText(order.subCatsToString());
        description.setText(order.getDescription());
        // A null or empty description is replaced by a fixed placeholder text.
        if (order.getDescription() == null || order.getDescription().isEmpty()) {
            description.setText("ندارد");
        }
        // The case row is hidden when the subcategory text is null or empty.
        if (order.subCatsToString() == null || order.subCatsToString().isEmpty()) {
            rl_case.setVisibility(View.GONE);
        }
        if (order.getUniqueTag().equals(BaseCatTags.moving.toString())) {
            TextView t4 = view.findViewById(R.id.t4);
            t4.setText("تعداد کارگر جابجایی:");
            String car = order.getExtra().getCar();
            // An empty car string means no car was chosen and is shown as a fixed text.
            this.car.setText(car.equals("") ? "ماشین نمی‌خواهم" : car);
            source_elev.setText(order.getExtra().isSource_elevator() ? "مجاز است" : "مجاز نیست");
            destination_elev.setText(order.getExtra().isDestination_elevator() ? "مجاز است" : "مجاز نیست");
            source_floor.setText(String.valueOf(order.getExtra().getSource_floor()));
            destination_floor.setText(String.valueOf(order.getExtra().getDestination_floor()));
            destinationAddress.setText(order.getExtra().getAddress());
            // With no car, the raw achar number is shown. With a car, a null, empty or "0" value
            // shows a fixed text, and any other value is formatted with a suffix, so "2" becomes
            // "2" followed by that suffix.
            if(car.equals(""))
                acharNo.setText(order.getExtra().getAchar_number());
            else {
                String achar_number = order.getExtra().getAchar_number();
                if(achar_number == null || achar_number.isEmpty() || achar_number.equals("0")){
                    acharNo.setText("کارگر جابجایی نمی‌خواهم");
                } else {
                    acharNo.setText(String.format(Locale.US, "%s (غیر از راننده)", order.getExtra().getAchar_number()));
                }
            }
        } else {
            rl_car.setVisibility(View.GONE);
            rl_source_elev.setVisibility(View.GONE);
            rl_destination_elev.setVisibility(View.GONE);
            rl_source_floor.setVisibility(View.GONE);
            rl_destination_floor.setVisibility(View.GONE);
            rl_destination_address.setVisibility(View.GONE);
            // Outside moving, the achar row stays only for cleaning and catering, or for tags
            // containing moving or nursing. Every other tag hides it.
            if (!order.getUniqueTag().equals(BaseCatTags.cleaning.toString()) &&
                !order.getUniqueTag().equals(BaseCatTags.catering.toString()) &&
                !order.getUniqueTag().contains(BaseCatTags.moving.toString()) &&
                !order.getUniqueTag().contains(BaseCatTags.nursing.toString())) {
                rl_achars.setVisibility(View.GONE);
            } else {
                // For nursing the row label changes and the value comes from the gender flags.
                // Male is checked first, so when both flags are 1 the male text wins; when neither
                // is 1 a third text is shown.
                if (order.getUniqueTag().equals(BaseCatTags.nursing.toString())) {
                    TextView t4 = view.findViewById(R.id.t4);
                    t4.setText("جنسیت آچار:");
                    if (order.getMale() == 1) {
                        acharNo.setText("آقا");
                    } else if (order.getFemale() == 1) {
                        acharNo.setText("خانم");
                    } else {
                        acharNo.setText("فرقی نمی‌کند");
                    }
                } else {
                    // The remaining kept tags list their achars with acharsToString.
                    acharNo.setText(order.acharsToString());
                }
            }
        }
    }

    /**
     * Redraws the price and discount rows from the order's price model and derives the voucher
     * state from it. It then syncs the voucher button and field.
     */
    private void showFinanceData() {
        PriceModel priceModel = order.getPriceModel();
        // A missing price model or a zero base price counts as an unknown price. That case shows
        // the dearUser note instead of the payable amount.
        if (priceModel != null && priceModel.getBasePrice().intValue() != 0) {
            rl_ghabele_pardakht.setVisibility(View.VISIBLE);
            //show payment amount
            this.mablaghePardakhti.setText(
                    String.format(Locale.US, "%s تومان ", Helper.thousandSeparator(priceModel.getPrice().intValue()))
            );
            // A discount in the model is treated as an applied voucher, which is rebuilt from the
            // field's current text. With no discount, the voucher is cleared.
            if (priceModel.getDiscount() != null) {
                rl_hazineh.setVisibility(View.VISIBLE);
                hazineh.setText(
                        String.format(Locale.US, "%s تومان", Helper.thousandSeparator(priceModel.getAcharPrice().intValue()))
                );
                ll_takhfif.setVisibility(View.VISIBLE);
                // The placeholder string takes the thousand-separated maximum discount and the
                // discount value, in that order.
                takhfifNote.setText(String.format(Locale.US, getString(R.string.voucher_placeHolder),
                        Helper.thousandSeparator(priceModel.getMax_discount().intValue()), priceModel.getDiscount()));
                safghf.setText(Helper.thousandSeparator(priceModel.getMax_discount().intValue()));
                takhfif_percent.setText(String.valueOf(priceModel.getDiscount()));
                voucher = new Voucher();
                voucher.setCode(et_voucher.getText().toString());
            } else {
                voucher = null;
                ll_takhfif.setVisibility(View.GONE);
            }
        } else {
            dearUser.setVisibility(View.VISIBLE);
            //price is unknown
            if (priceModel != null && priceModel.getPercent() != null) {
                ll_takhfif.setVisibility(View.VISIBLE);
                takhfifNote.setText(String.format(Locale.US, getString(R.string.voucher_placeHolder),
                        Helper.thousandSeparator(priceModel.getMax_discount().intValue()), priceModel.getPercent()));
                safghf.setText(Helper.thousandSeparator(priceModel.getMax_discount().intValue()));
                takhfif_percent.setText(String.valueOf(priceModel.getPercent()));
                voucher = new Voucher();
                voucher.setCode(et_voucher.getText().toString());
            } else {
                ll_takhfif.setVisibility(View.GONE);
                voucher = null;
            }
        }
        updateVoucherStatus();
    }

    private void showAddressData() {
        // The constant is compared first, so a null address type falls into the region branch. If
        // the needed object is null, the rows keep their layout defaults.
        if (AddressType.submit.toString().equals(order.getAddressType())) {
            if (order.getAddress() != null) {
                address.setText(order.getAddress().getAddress());
                coordinatorMobile.setText(order.getAddress().getCoordinateMobile());
                coordinatorPhone.setText(order.getAddress().getCoordinatePhoneNumber());
            }
        } else {
            if (order.getRegion() != null) {
                address.setText(order.getRegion().getName());
                // A region-only order has no coordinator numbers, so both phone rows are hidden.
                rl_hamrah.setVisibility(View.GONE);
                rl_sabet.setVisibility(View.GONE);
            }
        }
    }

    private void showDateTimeData() {
        dateTime.setText(order.dateTimeWithDurationToString());
    }

    /**
     * A held voucher locks the field and gives the button its cancel label. Without one, the field
     * is unlocked and cleared. Either way the summary then scrolls to the bottom.
     */
    private void updateVoucherStatus() {
        if (voucher != null) {
            btn_Voucher.setText("لغو");
            et_voucher.setEnabled(false);
        } else {
            btn_Voucher.setText("ثبت");
            et_voucher.setEnabled(true);
            et_voucher.setText("");
        }
        scrollToBottom();
    }

    private void priceEnquiry() {
        if (!Helper.isNetworkAvailable(context)) {
            Helper.showMessageAlert(context, getString(R.string.title_error_connecting_net), getString(R.string.msg_besure_of_connecting_to_net));
        } else {
            // While the request runs, the voucher button shows progress and confirm is disabled,
            // so the order cannot be submitted mid-enquiry.
            btn_Voucher.showLoading();
            buttonConfirm.setEnabled(false);
            PriceEnquiryReq.PriceInquire(context,
                    Helper.createJsonBodyForPriceInquiry(order),
                    (result, model) -> {
                        // A null context means onDestroyView already ran, and the result is
                        // ignored.
                        if (context != null) {
                            btn_Voucher.hideLoading();
                            buttonConfirm.setEnabled(true);

                            if (result) {
                                // On success, the new price model replaces the old one before
                                // showFinanceData redraws from it.
                                order.setPriceModel(model);
                                //send Adjust event
                                trackAdjustEvents();
                                showFinanceData();
                            } else {
                                // On failure the voucher is removed from both the field state and
                                // the order, and the discount rows are hidden.
                                showPriceEnquiryErrors(model);
                                voucher = null;
                                order.setVoucher(null);
                                ll_takhfif.setVisibility(View.GONE);
                                updateVoucherStatus();
                            }
                            // The order is handed back on both outcomes, so the activity holds the
                            // same voucher and price state. The cast assumes the host is an
                            // AddOrderActivity.
                            AddOrderActivity activity = (AddOrderActivity) getActivity();
                            if (activity != null) {
                                activity.setOrder(order);
                            }
                        }
                    });
        }
    }

    /**
     * Shows error messages when user has entered invalid voucher code or when get price service
     * fails.
     */
    private void showPriceEnquiryErrors(PriceModel model) {
        if (model != null) {
            // Start-time errors are joined, each followed by a newline, and the detail is
            // appended. Trimming drops the trailing newline, so errors ["a","b"] with no detail
            // give "a\nb". An empty result falls back to the generic no-response message.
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

    private void trackAdjustEvents() {
        // Sends one of two Adjust events depending on whether the order has an end time.
        if (order.hasEndTime()) {
            AdjustEvent event = new AdjustEvent("f2kmlb");
            Adjust.trackEvent(event);
        } else {
            AdjustEvent event = new AdjustEvent("19iyle");
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onClick(View view) {
        // Checks run in order: network first, then text typed but never applied (the field has
        // text while the order has no voucher), and only then submission. The scroll view is
        // passed so the interactor can tell whether the user has reached the bottom.
        if (!Helper.isNetworkAvailable(context)) {
            Helper.showMessageAlert(context, getString(R.string.title_error_connecting_net), getString(R.string.msg_besure_of_connecting_to_net));
        } else if (!TextUtils.isEmpty(et_voucher.getText()) && order.getVoucher() == null) {
            Helper.showErrorMessageAlert(context, "لطفا با کلیک روی دکمه ثبت، کد تخفیف خود را ثبت نمایید.");
        } else {
            presenter.addOrder(context, order, (ScrollView) getView().findViewById(R.id.scroll));
        }
    }

    @Override
    public void showLoading() {
        buttonConfirm.showLoading();
        // The voucher button is disabled during submission so the price cannot change while the
        // order is being sent.
        btn_Voucher.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        buttonConfirm.hideLoading();
        btn_Voucher.setEnabled(true);
    }

    @Override
    public void showNetworkError() {
        Helper.showMessageAlert(context, getString(R.string.title_error_connecting_net), getString(R.string.msg_besure_of_connecting_to_net));
    }

    @Override
    public void scrollToBottom() {
        // getView is null once the view is destroyed, and then nothing is scrolled.
        if (getView() != null) {
            ((ScrollView) getView().findViewById(R.id.scroll)).fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    @Override
    public void showAddOrderSuccessDialog(AddOrderModel model) {
        if (context != null) {
            // The dialog cannot be cancelled, so leaving it goes through onGoToAddOrderPage or
            // onGoToMyOrders.
            OrderRegistrationCompletedDialog dialog = new OrderRegistrationCompletedDialog(context, order);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Bundle bundle = new Bundle();
            // The tracking code returned by the server is stored on the order.
            order.setTracking_code(model.getTracking_code());
            bundle.putString("addOrder", new Gson().toJson(order));
            dialog.setListener(this);
            dialog.show();
        }
    }

    @Override
    public void showAddOrderFailure(String msg) {
        Helper.showErrorMessageAlert(context, msg);
    }

    @Override
    public void showAddOrderFailure(int msg) {
        Helper.showErrorMessageAlert(context, getString(msg));
    }

    /**
     * Closes the order activity and asks the main screen to open the order registration page.
     */
    @Override
    public void onGoToAddOrderPage() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        // A sticky EventBus post is kept and delivered to subscribers that register later, so the
        // main screen still receives it after this activity finishes.
        EventBus.getDefault().postSticky(new MainActivity.MessageEvent(R.id.navigation_order_registration));
    }

    /**
     * Closes the order activity and asks the main screen to open the my orders page.
     */
    @Override
    public void onGoToMyOrders() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        EventBus.getDefault().postSticky(new MainActivity.MessageEvent(R.id.navigation_my_orders));
    }

    @Override
    public void onDestroyView() {
        // Detaching the presenter drops late submission results. Setting context to null makes a
        // pending price callback do nothing.
        presenter.onDestroy();
        context = null;
        super.onDestroyView();
    }
}
