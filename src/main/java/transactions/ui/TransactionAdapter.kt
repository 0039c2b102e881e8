/*
 * Adapter over a mutable list of TransactionUiModel rows: a() returns the list size, d() inflates
 * item_transaction into a TransactionViewHolder, and c() resets a row and subscribes it to an Rx
 * stream.
 */
package transactions.ui

import a3.A_2
import a3.W_2
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import listener.ItemClickListener
import transactions.model.TransactionUiModel
import z8.b_2

class TransactionAdapter(context: Context, val onItemClick: ItemClickListener) :
    A_2<W_2>() {
    val items = mutableListOf<TransactionUiModel>()
    override fun a(): Int {
        return items.size
    }

    override fun c(holder: W_2, position: Int) {
        (holder as TransactionViewHolder).disposable?.dispose()
        val item = items[position]
        val view = holder.a
        // On every bind the four text fields are cleared and the icon is reset to ic_cup.
        view.findViewById<TextView>(R.id.tv_amount).text = ""
        view.findViewById<TextView>(R.id.tv_type).text = ""
        view.findViewById<TextView>(R.id.tv_date).text = ""
        view.findViewById<TextView>(R.id.tv_description).text = ""
        view.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.ic_cup)
        // Emits only after 200 ms pass with no newer event, timed on the Android main thread, then
        // maps each emission to a new UiModel.
        val observableItem = b_2(view)
            .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .map(UiModelMapper())

        // The subscription is kept on the holder so the next call to c() can dispose it, and
        // errors go to ErrorConsumer.
        holder.disposable = observableItem.subscribe(ItemClickConsumer(this), ErrorConsumer())

    }

    override fun d(parent: ViewGroup): W_2 {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_transaction, parent, false)
        val holder = TransactionViewHolder(view)
        // A new holder starts with no subscription, which the safe call in c() allows for.
        holder.disposable = null
        return holder
    }
}
