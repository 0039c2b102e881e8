package dates

import com.ixridex.a4client.remote.models.response.allowedDates.AllowedDate

/** A day the date pickers offer: the app's AllowedDate. */
typealias DateEntry = AllowedDate
