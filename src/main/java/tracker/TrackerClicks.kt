/*
 * Sixteen View.OnClickListener classes in icon/label pairs: six for the three steps of
 * OrderStatusTrackerView and ten for the five steps of QuoteOrderStatusTrackerView. Each keeps
 * only its tracker and reads tracker.listener at click time, so a listener set after construction
 * is used and a null one turns the tap into a no-op. The value sent to onStatusSelected is the
 * enum constant's name string, so renaming an OrderStatus constant changes what every listener
 * receives.
 */
package tracker

import android.view.View
import com.ixridex.a4client.enums.OrderStatus
import com.ixridex.a4client.ui.common.OrderStatusTrackerView
import com.ixridex.a4client.ui.common.QuoteOrderStatusTrackerView

// Taps on the steps of the order status trackers (icon or label): each reports its step's
// order status to the tracker's listener.

class OrderCreatedIconClick(private val tracker: OrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.registered.name)
    }
}

/**
 * Sends the same value as the icon listener above, so the step's icon and label act alike; each
 * later pair follows this pattern.
 */
class OrderCreatedTextClick(private val tracker: OrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.registered.name)
    }
}

class OrderExpertIconClick(private val tracker: OrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The order tracker's expert step sends achar_received, the same value as the quote
        // tracker's select step, so the string alone doesn't tell which tracker's step was tapped.
        tracker.listener?.onStatusSelected(OrderStatus.achar_received.name)
    }
}

class OrderExpertTextClick(private val tracker: OrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.achar_received.name)
    }
}

class OrderFinishIconClick(private val tracker: OrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // done is sent by the finish pair of both trackers.
        tracker.listener?.onStatusSelected(OrderStatus.done.name)
    }
}

class OrderFinishTextClick(private val tracker: OrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.done.name)
    }
}

class QuoteCreatedIconClick(private val tracker: QuoteOrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The quote tracker opens with registered too, matching the order tracker's created step.
        tracker.listener?.onStatusSelected(OrderStatus.registered.name)
    }
}

class QuoteCreatedTextClick(private val tracker: QuoteOrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.registered.name)
    }
}

class QuotePendingIconClick(private val tracker: QuoteOrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // achar_pending is sent only here and by the label twin below; the order tracker has no
        // such step.
        tracker.listener?.onStatusSelected(OrderStatus.achar_pending.name)
    }
}

class QuotePendingTextClick(private val tracker: QuoteOrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.achar_pending.name)
    }
}

class QuoteSelectIconClick(private val tracker: QuoteOrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.achar_received.name)
    }
}

class QuoteSelectTextClick(private val tracker: QuoteOrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.achar_received.name)
    }
}

class QuoteDoingIconClick(private val tracker: QuoteOrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // in_progress likewise belongs only to the quote tracker's doing pair.
        tracker.listener?.onStatusSelected(OrderStatus.in_progress.name)
    }
}

class QuoteDoingTextClick(private val tracker: QuoteOrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.in_progress.name)
    }
}

class QuoteFinishIconClick(private val tracker: QuoteOrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.done.name)
    }
}

class QuoteFinishTextClick(private val tracker: QuoteOrderStatusTrackerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        tracker.listener?.onStatusSelected(OrderStatus.done.name)
    }
}
