/*
 * Opens AcharProfileActivity for the given achar with an intent built by its newIntent; the
 * fragment must be attached, since its context is forced non-null.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.ui.newbackend.acharprofile.AcharProfileActivity

class ShowProfileClicked(private val fragment: AcharReceivedOrInProgressFragment) :
    Function1<Achar, Unit> {
    override fun invoke(achar: Achar) {
        fragment.startActivity(
            AcharProfileActivity.newIntent(
                fragment.context!!,
                achar = achar
            )
        )
    }
}
