/*
 * Shows the user's favourite achars as item views added to the ll_achars container, driven by two
 * observable results from FavouriteAcharsViewModel. getMyAchars empties the container and asks the
 * view model to reload. The favoriteAchars observer then inflates one item per achar, and each
 * item's view id is the achar number. The remove button opens a bottom sheet with that id, and its
 * callback calls delete. The deleteFavoriteAchars observer then removes the matching view with an
 * animation. An EventBus subscription, registered in onViewCreated and dropped in onDestroyView,
 * lets RefreshFavouriteAcharList events trigger the same reload.
 */
package com.ixridex.a4client.ui.profile

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.ixridex.a4client.R
import com.ixridex.a4client.events.RefreshFavouriteAcharList
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.models.response.achar.BaseAndSub
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.BottomSheetPresenter
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.common.widget.rating.SanaRatingBar
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.FavouriteAcharsViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import kotlinx.android.synthetic.main.fragment_my_favourite_achars.view.*
import kotlinx.android.synthetic.main.item_favorite_achar.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavouriteAcharsFragment : BaseFragment<HomeActivity>(R.layout.fragment_my_favourite_achars),
    RemoveFavouriteProExpandedBottomSheet.Callback, SanaProgressToolbar.Callback {

    private val bottomSheetPresenter = BottomSheetPresenter()

    val viewModel: FavouriteAcharsViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Paired with unregister in onDestroyView, so onEvent, which calls requireView, only runs
        // while a view exists.
        EventBus.getDefault().register(this)
        requireView().toolbar?.apply {
            setCallback(this@FavouriteAcharsFragment)
        }

        // Pull-to-refresh reuses getMyAchars, which also clears the current items before the new
        // result arrives.
        requireView().swipe?.setOnRefreshListener { getMyAchars() }

        // Stays hidden until a successful load reports an empty list, or the last item is removed.
        requireView().no_favorite_achars?.gone()

        observers()
    }

    private fun observers() {
        viewModel.favoriteAchars.observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        // Items are appended, not replaced, so this relies on getMyAchars having
                        // emptied ll_achars before each request.
                        requireView().no_favorite_achars?.showGone(it.data!!.isEmpty())
                        for (achar in it.data!!) {
                            val view = createAcharItemView(achar)
                            // The view id was set to achar.achar, so the sheet receives the achar
                            // id, which comes back through onRemoveFavoriteAcharRequested.
                            view.remove.click {
                                bottomSheetPresenter
                                    .show(
                                        childFragmentManager,
                                        RemoveFavouriteProExpandedBottomSheet.newInstance(view.id)
                                    )
                            }

                            requireView().ll_achars?.addView(view)
                        }
                    }
                    Status.ERROR ->
                        FeedbackUtil.snackbar(
                            activity as Activity,
                            getString(R.string.error_connecting),
                            isError = true
                        )
                    else -> {}
                }
                // The spinner stays on only while loading; SUCCESS, ERROR and any other status
                // turn it off.
                requireView().swipe?.isRefreshing = it.status == Status.LOADING
            }
        })

        viewModel.deleteFavoriteAchars.observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        // Treats vo as the achar id that was passed to delete, which is also the
                        // id of the item view to remove.
                        removeFavoriteAcharItemFromLayout(it.vo as Int)
                        FeedbackUtil.snackbar(activity as Activity, it.data!!.detail)
                    }
                    Status.ERROR ->
                        it.error.let {
                            if (it != null) FeedbackUtil.snackbar(
                                activity as Activity,
                                it.detail,
                                isError = true
                            ) else FeedbackUtil.snackbar(
                                activity as Activity,
                                getString(R.string.error_connecting),
                                isError = true
                            )
                        }
                    else -> {}
                }
                // Full-screen progress blocks the screen for the duration of the delete request.
                hostActivity.showFullProgress(it.status == Status.LOADING)
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load runs here; later reloads come from swipe-to-refresh or the refresh event.
        getMyAchars()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshFavouriteAcharList) {
        getMyAchars()
    }

    private fun getMyAchars() {
        viewModel.getFavouriteAchars()
        // Clears the old items before results arrive; invalidate and requestLayout make the
        // emptied container redraw at once.
        requireView().ll_achars?.removeAllViews()
        requireView().ll_achars?.invalidate()
        requireView().ll_achars?.requestLayout()

        requireView().no_favorite_achars?.gone()
    }

    private fun createAcharItemView(achar: Achar) =
        View.inflate(
            context,
            R.layout.item_favorite_achar,
            null
        ).apply {
            // removeFavoriteAcharItemFromLayout later finds this item by the same id.
            id = achar.achar
            findViewById<TextView>(com.ixridex.a4f3client.R.id.name).text = String.format(
                "%s %s",
                achar.firstName,
                achar.lastName
            )
            val txtRating = findViewById<TextView>(R.id.text_rating)
            val txtBase = findViewById<TextView>(R.id.job)
            txtBase.text = getAcharProficiency(achar).toString()
            val ratingBar = findViewById<SanaRatingBar>(com.ixridex.a4f3client.R.id.ratingbar)
            // A rating shows only with a score whose rate is nonzero. For example, rate 4.5 and
            // weight 12.7 give "(4.5) از 12 رأی ", because toInt truncates the weight.
            if (achar.score != null && achar.score!!.rate != 0.0f) {
                ratingBar.rating = achar.score!!.rate
                txtRating.text = String.format(
                    "(%s) از %s رأی ",
                    achar.score!!.rate,
                    achar.score!!.weight.toInt()
                )
            } else {
                // With no score or a zero rate, both the bar and its text are hidden instead of
                // showing zero.
                ratingBar.hide()
                txtRating.hide()
            }
            findViewById<SanaCircleImageView>(com.ixridex.a4f3client.R.id.imageView1).loadImage(
                achar.profileImage
            )
        }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onRemoveFavoriteAcharRequested(acharId: Int) {
        // The id passed here returns as vo in the deleteFavoriteAchars result, and the item is
        // removed only after SUCCESS.
        viewModel.delete(acharId, 0)
    }


    private fun removeFavoriteAcharItemFromLayout(acharId: Int) {
        // Must be called before removeView so the removal, and the shifting of the remaining
        // items, are animated.
        TransitionManager.beginDelayedTransition(
            requireView().ll_achars,
            AutoTransition().apply {
                duration =
                    resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
                addListener(object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {}
                    override fun onTransitionEnd(transition: Transition) {
                        // Checked only after the animation ends, so the empty message appears once
                        // the last item has faded out.
                        if (requireView().ll_achars?.childCount == 0)
                            requireView().no_favorite_achars?.show()
                    }

                    override fun onTransitionCancel(transition: Transition) {}
                    override fun onTransitionPause(transition: Transition) {}
                    override fun onTransitionResume(transition: Transition) {}
                })
            })
        requireView().ll_achars?.removeView(requireView().ll_achars?.findViewById<View>(acharId))
    }

    private fun onBackPressed(): Boolean {
        hostActivity.onBackPressed()
        // The returned false is ignored by onBackButtonPressed.
        return false
    }

    override fun onBackButtonPressed() {
        onBackPressed()
    }

    override fun onCloseButtonPressed() {
    }

    companion object {
        fun newInstance(): Fragment {
            return FavouriteAcharsFragment()
        }

        // Joins categories as "base (sub) - base (sub)"
        private fun getAcharProficiency(achar: Achar): StringBuilder {
            val builder = StringBuilder()
            // For example, categories A with sub "x" and B with a null sub give "A (x) - B".
            for (i in achar.category.indices) {
                val cat = achar.category[i]
                builder.append(cat.baseCategory)
                // A null or empty subCategory adds no parentheses.
                if (cat.subCategory != null && cat.subCategory!!.isNotEmpty()) {
                    builder.append(" (")
                    builder.append(cat.subCategory)
                    builder.append(")")
                }
                // The separator goes only between entries, and an empty category list yields an
                // empty string.
                if (i < achar.category.size - 1)
                    builder.append(" - ")
            }
            return builder
        }
    }
}
