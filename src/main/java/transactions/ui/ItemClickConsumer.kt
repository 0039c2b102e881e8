/*
 * RxJava consumer that passes each ItemClick to the adapter's onItemClick listener.
 */
package transactions.ui

import io.reactivex.functions.Consumer
import transactions.action.ItemClick

class ItemClickConsumer(private val adapter: TransactionAdapter) : Consumer<ItemClick> {
    override fun accept(t: ItemClick) {
        adapter.onItemClick(t)
    }
}
