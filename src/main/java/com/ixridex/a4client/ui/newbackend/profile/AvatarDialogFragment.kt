/*
 * A bottom sheet that loads the asset list through its own AvatarsViewModel and shows the avatars
 * in a four-column grid. Each observed resource updates the progress view, and only a SUCCESS
 * replaces the adapter. Tapping an avatar sends its url to a Callback found through CallbackUtil
 * and closes the sheet.
 */
package com.ixridex.a4client.ui.newbackend.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.newbackend.models.Assets
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.viewmodels.AvatarsViewModel
import com.ixridex.a4client.utils.CallbackUtil
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The avatars the server offers (its assets), in a grid; the picked one goes to the Callback.
 */
class AvatarDialogFragment : BottomSheetDialogFragment() {

    /**
     * Made with viewModel() rather than sharedViewModel(), so this view model is scoped to this
     * sheet alone.
     */
    private val viewModel: AvatarsViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_avatars, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<GridRecyclerView>(R.id.avatarsRecyclerView)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 4)
        viewModel.assetsLiveData.observe(viewLifecycleOwner) { resource ->
            resource ?: return@observe
            // On each update, the progress view follows whether the status is LOADING.
            view.findViewById<View>(R.id.progressView).showGone(resource.status == Status.LOADING)
            if (resource.status == Status.SUCCESS) {
                // Missing data or a missing avatar list gives an empty grid. An ERROR leaves
                // whatever adapter was set before.
                recyclerView.adapter = AvatarsAdapter(resource.data?.value?.avatars ?: emptyList())
            }
        }
        // This is called on every view creation, so each time the sheet opens it asks for the
        // assets again.
        viewModel.getAssets()
    }

    /**
     * The callback is looked up on each tap rather than stored. When it is null the pick is
     * dropped, but the sheet still closes.
     */
    private fun callback(): Callback? = CallbackUtil.getCallback(this, Callback::class.java)

    /**
     * The adapter is inner so that its click handler can reach callback() and dismiss() of the
     * enclosing sheet.
     */
    inner class AvatarsAdapter(private val avatars: List<Assets.Value.Avatar>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_avatar, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val avatar = avatars[position]
            (holder.itemView as SanaCircleImageView).loadImage(avatar.url)
            holder.itemView.setOnClickListener {
                callback()?.onAvatarSelected(avatar.url)
                dismiss()
            }
        }

        override fun getItemCount(): Int = avatars.size
    }

    interface Callback {
        fun onAvatarSelected(url: String)
    }
}
