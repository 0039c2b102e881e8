/*
 * Contract between the presenter and the layer that submits an order, with a listener for network,
 * scroll, success and failure outcomes.
 */
package addOrder.orderSummary;

import android.content.Context;
import android.widget.ScrollView;

import models.AddOrderModel;
import models.Order;

interface OrderSummaryInteractor {
    interface OnAddOrderFinishListener {
        void onNetworkError();

        void onScrollNeeded();

        void onAddOrderSuccess(AddOrderModel model);

        void onAddOrderFailure(String msg);

        void onAddOrderFailure(int msg);
    }

    void addOrder(Context context, Order order, ScrollView scroll,
                  OnAddOrderFinishListener callback);
}
