/*
 * Shows a list of pros that arrives as JSON through the launching Intent, with a floating filter
 * button that opens a filter dialog in a bottom sheet. newIntent serializes the ProList under the
 * prosKey extra. onCreate decodes it into the view model before the recycler is built, so the
 * adapter gets the list. When the list is scrolled away from the top, the filter button shrinks to
 * its icon, and it gets its label back at the top. Every toolbar and Callback handler here simply
 * finishes the activity.
 */
package com.ixridex.a4client.ui.addorder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.ixridex.a4client.R
import com.ixridex.a4client.adapters.ProsAdapter
import com.ixridex.a4client.adapters.decorations.ProsRecyclerItemDivider
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.gson.GsonMarshaller
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.newbackend.models.ProList
import com.ixridex.a4client.ui.BottomSheetPresenter
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.viewmodels.ProListViewModel
import kotlinx.android.synthetic.main.activity_pros.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ProsActivity : BaseActivity(), SanaProgressToolbar.Callback {

    /**
     * Created on first access, which is extractData during onCreate.
     */
    val viewModel: ProListViewModel by lazy { getViewModel<ProListViewModel>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pros)
        extractData()
        toolbar()
        listeners()
        recycler()
        showFilterButton()
    }

    private fun extractData() {
        // This key must match the one newIntent writes.
        val json = intent.getStringExtra("prosKey")
        val prosList = GsonUnmarshaller.unmarshal(ProList::class.java, json)
        viewModel.proList = prosList
    }

    private fun showFilterButton() {
        // Starts invisible and at zero scale so the animation below grows it into view.
        btnFilter.scaleX = 0f
        btnFilter.scaleY = 0f
        btnFilter.alpha = 0f

        btnFilter.show()
        // The overshoot interpolator scales the button slightly past full size before it settles,
        // and the animation starts one second after it is scheduled.
        btnFilter.animate().setInterpolator(OvershootInterpolator())
            .scaleX(1f).scaleY(1f).alpha(1f).setStartDelay(1000).start()

        // Waits until the button is measured, then detaches itself
        btnFilter.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing a listener from an observer that is no longer alive throws, so the
                // method returns early in that case.
                if (!btnFilter.viewTreeObserver.isAlive) return
                // Keeps listening through layout passes in which the button has no size yet.
                if (btnFilter.measuredWidth <= 0 || btnFilter.measuredHeight <= 0) return
                btnFilter.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun listeners() {
        btnFilter.click {
           BottomSheetPresenter().show(supportFragmentManager, ProsFilterDialogFragment())
        }
    }

    private fun recycler() {
        recyclerView.adapter = ProsAdapter(viewModel.proList) {

        }
        recyclerView.addItemDecoration(ProsRecyclerItemDivider(this))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(-1) is true once the list has scrolled down from its top
                // edge.
                if (recyclerView.canScrollVertically(-1)) {
                    // iconPadding serves as the expanded flag: a positive value means the label is
                    // still shown, so the collapse transition runs only once for each change.
                    if (btnFilter.iconPadding > 0) {
                        val transition = AutoTransition()
                        // Excludes the list so that the transition doesn't animate its rows.
                        transition.excludeTarget(recyclerView, true)
                        transition.setDuration(300)
                        TransitionManager.beginDelayedTransition(root, transition)
                        btnFilter.text = ""
                        btnFilter.iconPadding = 0
                    }
                } else {
                    if (btnFilter.iconPadding == 0) {
                        val transition = AutoTransition()
                        transition.excludeTarget(recyclerView, true)
                        transition.setDuration(300)
                        TransitionManager.beginDelayedTransition(root, transition)
                        btnFilter.text = "فیلتر"
                        // dp(10) converts 10 dp to pixels, and that positive value marks the
                        // button as expanded for the check above.
                        btnFilter.iconPadding = dp(10)
                    }
                }
            }
        })
    }

    private fun toolbar() {
        toolbar.setCallback(object : SanaProgressToolbar.Callback {
            override fun onBackButtonPressed() {
                finish()
            }

            override fun onCloseButtonPressed() {
                finish()
            }
        })
    }

    /**
     * Behaves the same as the toolbar's own callback: both close the screen.
     */
    override fun onBackButtonPressed() {
        finish()
    }

    override fun onCloseButtonPressed() {
        finish()
    }

    companion object {
        fun newIntent(context: Context, pros: ProList): Intent {
            val intent = Intent(context, ProsActivity::class.java)
            // The list travels as a JSON String extra, and extractData decodes it with the same
            // key.
            intent.putExtra("prosKey", GsonMarshaller.marshal(pros))
            return intent
        }
    }
}
