/*
 * Connects the summary view to the interactor. addOrder shows loading and starts submission with
 * this presenter as the listener, and each outcome hides loading before calling the matching view
 * method. Once onDestroy clears the view, every call and callback does nothing, so results that
 * arrive after the fragment's view is gone are dropped.
 */
package addOrder.orderSummary;

import android.content.Context;
import android.widget.ScrollView;

import models.AddOrderModel;
import models.Order;

public class OrderSummaryPresenterImpl implements OrderSummaryPresenter, OrderSummaryInteractor.OnAddOrderFinishListener {

    private OrderSummaryView view;
    private final OrderSummaryInteractor interactor;

    public OrderSummaryPresenterImpl(OrderSummaryView view) {
        this.view = view;
        interactor = new OrderSummaryInteractorImpl();
    }

    @Override
    public void addOrder(Context context, Order order, ScrollView scroll) {
        // A detached presenter neither shows loading nor submits.
        if (view != null){
            view.showLoading();
            interactor.addOrder(context, order, scroll,this);
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public void onNetworkError() {
        if (view != null){
            view.hideLoading();
            view.showNetworkError();
        }
    }

    @Override
    public void onScrollNeeded() {
        if (view != null){
            view.hideLoading();
            view.scrollToBottom();
        }
    }

    @Override
    public void onAddOrderSuccess(AddOrderModel model) {
        if (view != null){
            view.hideLoading();
            view.showAddOrderSuccessDialog(model);
        }
    }

    @Override
    public void onAddOrderFailure(String msg) {
        if (view != null){
            view.hideLoading();
            view.showAddOrderFailure(msg);
        }
    }

    @Override
    public void onAddOrderFailure(int msg) {
        if (view != null){
            view.hideLoading();
            view.showAddOrderFailure(msg);
        }
    }
}
