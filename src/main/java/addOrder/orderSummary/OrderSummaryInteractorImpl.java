/*
 * Submits an order after two checks. No network reports a network error, and a scroll view that
 * can still scroll down reports that scrolling is needed, so the request is only sent once the
 * user has reached the bottom. Otherwise the order is turned into a JSON body and posted. On
 * success, one of two Adjust events is sent depending on whether the order has an end time, and
 * then the model is passed on. Failures pass on the message, either as a string or as a resource
 * id.
 */
package addOrder.orderSummary;

import android.content.Context;
import android.widget.ScrollView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import models.AddOrderModel;
import models.Order;

import org.json.JSONObject;

import requests.AddOrderReq;

import utils.Helper;

public class OrderSummaryInteractorImpl implements OrderSummaryInteractor {

    @Override
    public void addOrder(Context context, Order order, ScrollView scroll, OnAddOrderFinishListener finishListener) {
        if (!Helper.isNetworkAvailable(context)) {
            finishListener.onNetworkError();
        } else if (scroll.canScrollVertically(1)) {
            finishListener.onScrollNeeded();
        } else {
            JSONObject body = Helper.createJsonBodyForAddOrder(order);
            AddOrderReq.POST(context, body, new AddOrderReq.Callback() {
                @Override
                public void onSuccess(AddOrderModel model) {
                    //send adjust data
                    if (order.hasEndTime()) {
                        AdjustEvent event = new AdjustEvent("yycugs");
                        Adjust.trackEvent(event);
                    } else {
                        AdjustEvent event = new AdjustEvent("8rnux4");
                        Adjust.trackEvent(event);
                    }
                    finishListener.onAddOrderSuccess(model);
                }

                @Override
                public void onFailure(String error) {
                    finishListener.onAddOrderFailure(error);
                }

                @Override
                public void onFailure(int error) {
                    finishListener.onAddOrderFailure(error);
                }
            });
        }
    }
}
