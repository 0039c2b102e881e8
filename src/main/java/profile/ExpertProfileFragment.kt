/*
 * Fills the profile page from the host activity's view model once the view exists. It takes the
 * quote's pro, or else the service agent, toggles the host's no-response view, and binds the pro's
 * picture, name, bio and two buttons. The gallery button opens the gallery activity with the slug,
 * a single Portfolios tab and the pro as JSON.
 */
package profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.newbackend.expertprofile.ExpertProfileActivity
import com.ixridex.a4client.ui.newbackend.expertprofile.ExpertProfileGalleryActivity
import com.ixridex.a4f3client.R
import json.JsonUtils

/**
 * The pro's profile inside ExpertProfileActivity: picture, name and bio of the pro the activity
 * was opened with. With a quote, choosing it reports the quote back. A pro the screen was not
 * given shows the no-response view.
 */
class ExpertProfileFragment : BaseFragment<ExpertProfileActivity>(R.layout.fragment_expert_profile) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = hostActivity.viewModel
        // A quote's pro wins over serviceAgent; when both are missing, achar is null.
        val achar = viewModel.quote?.achar ?: viewModel.serviceAgent
        // The no-response view is looked up in the host activity's layout, not in this fragment's
        // view.
        hostActivity.findViewById<ConstraintLayout>(R.id.noResponse).showGone(achar == null)
        // The slug is set before the early return, so it shows even when no pro is known.
        view.findViewById<TextView>(R.id.tvExpertId).text = viewModel.slug
        achar ?: return
        view.findViewById<SanaCircleImageView>(R.id.ivExpert).loadImage(achar.profileImage)
        // The name shown is whatever the pro's toString returns.
        view.findViewById<TextView>(R.id.tvExpertName).text = achar.toString()
        view.findViewById<TextView>(R.id.tvExpertBio).text = achar.bio
        view.findViewById<View>(R.id.btnChooseQuote).apply {
            showGone(viewModel.quote != null)
            click { hostActivity.onQuoteResult(viewModel.quote) }
        }
        view.findViewById<View>(R.id.btnGallery).apply {
            // A null lookup or null portfolios count as empty, which hides the button.
            showGone(!achar.lookup?.portfolios.isNullOrEmpty())
            click {
                // RatingRequest parses AcharKEY back into an Achar and fills its grid only for a
                // page named Portfolios, so these extras must match those names.
                startActivity(Intent(context, ExpertProfileGalleryActivity::class.java)
                    .putExtra("AcharProfileKey", viewModel.slug)
                    .putExtra("expertProfileGalleryTabs", JsonUtils.toJson(listOf("Portfolios")))
                    .putExtra("AcharKEY", JsonUtils.toJson(achar)))
            }
        }
    }
}
