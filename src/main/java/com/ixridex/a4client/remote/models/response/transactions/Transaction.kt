/*
 * Gson model for one credit-history entry, with getters that shape it for display. The amount
 * getter drops the sign, so direction comes only from isBedehkar, which getTitle turns into a
 * coloured label. balanceUptoNow is reformatted on every read, and getDesireDate rebuilds the
 * timestamp text.
 */
package com.ixridex.a4client.remote.models.response.transactions

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.sep

class Transaction {
    @Expose
    @SerializedName("id")
    var transID: Int = 0

    @Expose
    @SerializedName("detail")
    var detail: String? = null

    @Expose
    @SerializedName("variation_id")
    var variationID: String? = null

    @Expose
    @SerializedName("is_bedehkar")
    var isBedehkar: Boolean? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    @Expose
    @SerializedName("transaction_datetime")
    var transDateTime: String? = null

    @Expose
    @SerializedName("reason_condition")
    var reason: String? = null

    @Expose
    @SerializedName("date_create")
    private var dateCreate: String? = null

    @Expose
    @SerializedName("user")
    private var user: Int? = null

    @Expose
    @SerializedName("amount")
    var amount: Int = 0
        get() = try {
            // Magnitude only: a stored -5000 reads as 5000. Math.abs(Int.MIN_VALUE) stays
            // negative, because that magnitude does not fit in an Int.
            Math.abs(field)
        } catch (ex: Exception) {
            field
        }

    @Expose
    @SerializedName("payment_method")
    var paymentMethod: String? = null

    @Expose
    @SerializedName("balance_upto_now")
    var balanceUptoNow: String? = null

        get() {
            if(field.isNullOrEmpty())
                return ""
            return try {
                // The text must parse as a whole Int. "1500" goes through sep() and "0" comes back
                // as plain "0". Text such as "12.5" makes toInt throw, and the catch turns that
                // into "".
                val value = field?.toInt();
                if (value == 0) value.toString()
                else value!!.sep()
            } catch (ex: Exception) {
                ""
            }
        }

    @Expose
    @SerializedName("comment")
    var comment: String? = null

    // Date part with slashes, followed by the first five characters of the time part
    fun getDesireDate(): String {

        if (transDateTime.isNullOrEmpty())
            return ""

        // The value is split on single spaces. Text with no space has no index 1, and a time part
        // shorter than five characters makes substring throw; neither case is caught here.
        val dateAndTime = transDateTime?.split(" ".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        val date = dateAndTime!![0]
        val time = dateAndTime[1]

        return date.replace("-", "/") + " ساعت " + time.substring(0, 5)
    }

    fun getTitle(context: Context): SpannableStringBuilder {
        val stringToAppend = SpannableStringBuilder()
        // A flag that is null or missing in the JSON throws here because of !!. True and false
        // pick one of two fixed labels.
        if(isBedehkar!!) {
            stringToAppend.append("کاهش اعتبار")
        }else {
            stringToAppend.append("افزایش اعتبار")
        }
        // The span covers the whole label: red for true, the green colour resource for false.
        if(isBedehkar!!){
            stringToAppend.setSpan(
                ForegroundColorSpan(Color.RED),
                0,
                stringToAppend.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        }else{
            stringToAppend.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.green)),
                0,
                stringToAppend.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }


        return stringToAppend
    }
}
