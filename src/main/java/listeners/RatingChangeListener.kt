package listeners

import android.widget.RatingBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ixridex.a4client.ui.newbackend.rating.RatingActivity

/**
 * The rating screen's stars: each page lists its questions for the chosen score (nothing selected
 * again), and a score lowers the sheet so the questions and the comment show.
 */
class RatingChangeListener(@Suppress("UNUSED_PARAMETER") kind: Int, private val activity: RatingActivity) :
    RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        val score = rating.toInt()
        for (page in activity.pages) page.setScores(activity.questions, score)
        if (score > 0) activity.sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }
}
