package chareh

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.remote.models.response.Chareh
import com.ixridex.a4client.ui.club.CharehDetailsActivity
import com.ixridex.a4f3client.R
import model.CharehDetail

/** Puts a freshly loaded points board (top ranks, then the user's neighbours) in the details list. */
class ResponseHandler(private val activity: CharehDetailsActivity) : Observer<Chareh> {
    override fun onChanged(response: Chareh) {
        val details = activity.details ?: return
        details.clear()
        (response.topRanks.sortedBy { it.rank } + response.nearbyRanks)
            .distinctBy { it.rank }
            .mapTo(details) { CharehDetail(it) }
        activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
    }
}
