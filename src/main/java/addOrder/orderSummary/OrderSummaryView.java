/*
 * UI calls the presenter makes during order submission: loading state, network and failure
 * messages, scrolling and the success dialog.
 */
package addOrder.orderSummary;

import models.AddOrderModel;

public interface OrderSummaryView {
    void showLoading();

    void hideLoading();

    void showNetworkError();

    void scrollToBottom();

    void showAddOrderSuccessDialog(AddOrderModel model);

    void showAddOrderFailure(String msg);

    void showAddOrderFailure(int msg);
}
