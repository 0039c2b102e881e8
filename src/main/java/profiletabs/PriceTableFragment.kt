package profiletabs

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.newbackend.acharprofile.AcharProfileActivity
import com.ixridex.a4f3client.R

/**
 * The pro's services tab: each service the pro does (category and sub-category) and, when the
 * profile was opened from a quote, that quote's price.
 */
class PriceTableFragment : BaseFragment<AcharProfileActivity>(R.layout.fragment_achar_price_table) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.priceList)
        for (category in hostActivity.achar.category) {
            val item = layoutInflater.inflate(R.layout.item_achar_faq, list, false)
            item.findViewById<TextView>(R.id.tvQuestion).text = category.baseCategory
            item.findViewById<TextView>(R.id.tvAnswer).text = category.subCategory
            list.addView(item)
        }
        view.findViewById<TextView>(R.id.tvQuotePrice).text =
            hostActivity.quote?.let { getString(R.string.achar_quote_price, it.price.sep()) }
    }
}
