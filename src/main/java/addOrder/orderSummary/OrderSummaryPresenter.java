/*
 * Entry points the summary view calls: submit an order, and detach on destroy.
 */
package addOrder.orderSummary;

import android.content.Context;
import android.widget.ScrollView;

import models.Order;

public interface OrderSummaryPresenter {
    void addOrder(Context context, Order order, ScrollView scroll);

    void onDestroy();
}
