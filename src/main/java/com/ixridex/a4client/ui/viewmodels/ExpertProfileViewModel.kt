package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.ui.newbackend.expertprofile.ExpertProfileType

/**
 * What ExpertProfileActivity was opened with; kept across configuration changes for its fragment.
 */
class ExpertProfileViewModel : ViewModel() {
    var slug: String? = null
    var quote: Quote? = null
    var serviceAgent: Achar? = null
    var profileType: ExpertProfileType? = null
    var enForce: Boolean = true
    var isPublic: Boolean = true
    var url: String? = null
}
