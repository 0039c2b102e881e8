/*
 * Collects the order's date, time and description. It decodes the Order passed as JSON in the
 * arguments and shows its current values. A date-time dialog and a description dialog write their
 * results straight back into that same Order through callbacks. The next button stays disabled
 * until a year is set, either restored from the order or picked in the dialog. Pressing next
 * requires a description when certain selected subcategories demand one, then routes by category:
 * moving orders go through a server price enquiry, and other orders go to the summary or address
 * step of the hosting AddOrderActivity.
 */
package addOrder.fragments;

import addOrder.activitiy.AddOrderActivity;
import addOrder.dialogs.ExtraDescriptionDialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.ixridex.a4f3client.R;

import customViews.buttons.MyButtonWithProgress;
import customViews.checkboxes.MyCheckbox2;

import dialogs.DateTimeDialogFragment;
import dialogs.UrgentTaskDialog;

import enums.AddressType;
import enums.BaseCatTags;

import java.util.List;

import models.Order;
import models.SubCategory;

import requests.PriceEnquiryReq;

import utils.Helper;

public class DateTimeAndDescriptionFragment extends Fragment
    implements DateTimeDialogFragment.OnDateTimeSelectedListener, ExtraDescriptionDialog.OnExtraDescriptionListener {
  private TextView tv_description;
  private MyButtonWithProgress nextBtn;
  /**
   * Held from onViewCreated until onDestroyView clears it; the price-enquiry callback checks it
   * for null to skip UI work once the view is gone.
   */
  private Context context;
  /**
   * Working copy of the order; both dialogs and the next button read and mutate this one instance
   * and forward it to the next step.
   */
  private Order order;
  private MyCheckbox2 cb_date_time;

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_datetime_description, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    context = getContext();

    // The order travels between steps as Gson JSON under "addOrder", so each fragment works on its
    // own deserialized copy.
    Bundle bundle = getArguments();
    if (bundle != null) {
      if (bundle.containsKey("addOrder")) {
        order = new Gson().fromJson(bundle.getString("addOrder"), Order.class);
      }
    }
    // Views must be bound before showData fills them and before setCallbacks attaches listeners to
    // nextBtn.
    bindViews(view);
    showData();
    setCallbacks(view);
  }

  private void setCallbacks(@NonNull View view) {
    view.findViewById(R.id.ll_description).setOnClickListener(v -> {
      ExtraDescriptionDialog descriptionDialog =
          new ExtraDescriptionDialog(context, order.getDescription(), this);
      descriptionDialog.show();
    });
    view.findViewById(R.id.dateTime).setOnClickListener(v -> {
      // A null year means no date was chosen yet, and the dialog then receives -1 for every field;
      // otherwise it opens with the stored date and time.
      if (order.getYear() != null) {

        DateTimeDialogFragment dialogFragment =
            DateTimeDialogFragment.newInstance(order.getYear(), order.getMonth(), order.getDay(),
                order.getHour(), order.getMinute());
        dialogFragment.show(getChildFragmentManager(), "dateTimeDialog");
      } else {

        DateTimeDialogFragment dialogFragment = DateTimeDialogFragment.newInstance(-1, -1, -1, -1, -1);
        dialogFragment.show(getChildFragmentManager(), "dateTimeDialog");
      }
    });

    nextBtn.setOnClickListener(v -> {


      List<SubCategory> subCategories = order.getSubCategories();
      boolean forceDescription = false;
      // One selected subcategory flagged as forcing a description is enough; forced but unselected
      // ones are ignored. Example: A forced but unselected and B selected but not forced gives
      // false.
      for (SubCategory subCategory : subCategories) {
        if (subCategory.isDescIsForced() && subCategory.isSelected()) {
          forceDescription = true;
          break;
        }
      }

      // TextUtils.isEmpty counts both null and "" as missing, so either one blocks navigation with
      // an alert.
      if (forceDescription && TextUtils.isEmpty(order.getDescription())) {
        Helper.showMessageAlert(context, "", "برای خدمات انتخاب شده توضیحات الزامی است.");
      } else {

        AddOrderActivity activity = (AddOrderActivity) getActivity();
        // getActivity is null once the fragment is detached, and the click then does nothing.
        if (activity != null) {
          // Moving orders need a quoted price first; for others, the address type "introduction"
          // skips address selection and goes straight to the summary.
          if (order.getUniqueTag().equals(BaseCatTags.moving.toString())) {
            priceEnquiry();
          } else if (AddressType.introduction.toString().equals(order.getAddressType())) {
            activity.gotoOrderSummaryFragment(order, false);
          } else {
            activity.gotoSelectAddressFragment(order, false);
          }
        }
      }
    });
  }

  private void priceEnquiry() {
    // Connectivity is checked first, so no loading state is started while offline.
    if (!Helper.isNetworkAvailable(context)) {
      Helper.showMessageAlert(context, getString(R.string.title_error_connecting_net),
          getString(R.string.msg_besure_of_connecting_to_net));
    } else {
      nextBtn.showLoading();
      PriceEnquiryReq.PriceInquire(context, Helper.createJsonBodyForPriceInquiry(order), (result, model) -> {
        // context is nulled in onDestroyView, so a response arriving after the view is gone skips
        // all UI work, including hiding the loader.
        if (context != null) {
          nextBtn.hideLoading();

          if (result) {
            // The quoted price is stored before branching, so both the summary step and the
            // urgent-task dialog see it.
            order.setPriceModel(model);
            // A null or empty urgent-task list lets the order proceed; any entries open
            // UrgentTaskDialog instead of navigating.
            if (model.getUrgentTask() == null || model.getUrgentTask().isEmpty()) {

              AddOrderActivity activity = (AddOrderActivity) getActivity();
              if (activity != null) {
                activity.gotoOrderSummaryFragment(order, false);
              }
              // One of two analytics events is sent, chosen by whether the order has an end time.
              if (order.hasEndTime()){
                AdjustEvent event = new AdjustEvent("f2kmlb");
                Adjust.trackEvent(event);
              }else {
                AdjustEvent event = new AdjustEvent("19iyle");
                Adjust.trackEvent(event);
              }
            } else {

              UrgentTaskDialog dialog = new UrgentTaskDialog(context, order);
              dialog.show();
            }
          } else {

            // The error text puts each start-time error on its own line and then appends the
            // detail; trimming drops a trailing newline. Example: errors [a, b] with detail d give
            // "a\nb\nd", and errors [a] with no detail give "a". If nothing remains, the generic
            // no-response message is shown.
            if (model != null) {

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

  private void showData() {
    // The year marks whether a date-time was set; without it the checkbox keeps its layout text
    // and next stays disabled from bindViews.
    if (order.getYear() != null) {
      cb_date_time.setText(order.dateTimeToString());
      nextBtn.setEnabled(true);
    }
    tv_description.setText(order.getDescription());
  }

  private void bindViews(@NonNull View view) {
    cb_date_time = (MyCheckbox2) view.findViewById(R.id.dateTime);
    tv_description = (TextView) view.findViewById(R.id.tv_description);
    nextBtn = (MyButtonWithProgress) view.findViewById(R.id.next_btn);
    // Disabled by default; showData or onDateTimeSelected enables it once a date exists.
    nextBtn.setEnabled(false);
  }

  /**
   * Stores all five fields on the order, so reopening the dialog starts from this choice, and
   * unlocks next.
   */
  @Override public void onDateTimeSelected(int year, int month, int day, int hour, int minute) {
    order.setYear(year);
    order.setMonth(month);
    order.setDay(day);
    order.setHour(hour);
    order.setMinute(minute);
    cb_date_time.setText(order.dateTimeToString());
    nextBtn.setEnabled(true);
  }

  /**
   * The description saved here is what the forced-description check reads when next is pressed.
   */
  @Override public void onChangedExtraDescription(String text) {
    order.setDescription(text);
    tv_description.setText(text);
  }

  @Override public void onDestroyView() {
    context = null;
    super.onDestroyView();
  }
}
