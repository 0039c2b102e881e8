/*
 * Gson request body for a price inquiry. Each constructor value is written under the snake_case
 * key in its SerializedName. When the Gson instance excludes fields without Expose, only these
 * annotated fields are sent.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * category defaults to an empty list, so it goes out as an empty JSON array when not given.
 * endDateTime is the only nullable value, and Gson's default settings omit null fields, so a null
 * end time drops that key. The male, female and noGender counts are sent as plain integers.
 */
class PriceInquireBody(@Expose
                       @SerializedName("category")
                       val category: List<Int> = arrayListOf(),
                       @Expose
                       @SerializedName("start_date_time")
                       var startDateTime: String,
                       @Expose
                       @SerializedName("end_date_time")
                       var endDateTime: String?,
                       @Expose
                       @SerializedName("order_id")
                       var orderId: String,
                       @Expose
                       @SerializedName("price")
                       var price: String,
                       @Expose
                       @SerializedName("deductibles")
                       var deductibles: Int,
                       @Expose
                       @SerializedName("tracking_code")
                       var trackingCode: String,
                       @Expose
                       @SerializedName("male")
                       var male: Int,
                       @Expose
                       @SerializedName("female")
                       var female: Int,
                       @Expose
                       @SerializedName("no_gender")
                       var noGender: Int)
