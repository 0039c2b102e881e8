/*
 * Models one customer order as Gson fills it from the server and derives display values from its
 * raw fields. The status string drives the Persian label, the drawable for the status dot and the
 * isDone and isCancelled checks, all compared without regard to case. The first category supplies
 * title and subtitle, the first achar supplies the unrated check, and voucher and discount
 * together decide hasDiscount. Getters read the fields on each call, so they follow later changes
 * to status or the lists.
 */
package com.ixridex.a4client.remote.models.response.myOrders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.R
import com.ixridex.a4client.enums.OrderStatus
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.equalsIgnoreCase
import com.ixridex.a4client.models.Karfarma
import com.ixridex.a4client.models.Score
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.models.response.services.SubCategory

class MyOrder {

  @Expose
  @SerializedName("achar_income")
  var acharIncome = 0f

  @Expose
  @SerializedName("address")
  var address: Address? = null

  @Expose
  @SerializedName("datetime_create")
  var datetimeCreate: String? = null

  @Expose
  @SerializedName("deductibles")
  var deductibles = 0

  @Expose
  @SerializedName("desire_date")
  var desireDate: String? = null

  @Expose
  @SerializedName("discount")
  var discount = 0

  @Expose
  @SerializedName("end_date_time")
  var endDateTime: String? = null

  @Expose
  @SerializedName("female")
  var female = 0

  @Expose
  @SerializedName("id")
  var id: Int = 0

  @Expose
  @SerializedName("is_agreement_needed")
  var isAgreementNeeded: Boolean? = null

  @Expose
  @SerializedName("force")
  var isForce: Boolean = false

  @Expose
  @SerializedName("karfarma")
  var karfarma: Karfarma? = null

  @Expose
  @SerializedName("male")
  var male: Int = 0

  @Expose
  @SerializedName("no_gender")
  var noGender: Int = 0

  @Expose
  @SerializedName("permission_to_close")
  var permissionToClose: Boolean = false

  @Expose
  @SerializedName("permission_to_close_new")
  var permissionToCloseNew: Boolean = false

  @Expose
  @SerializedName("price")
  var price: Int = 0

  @Expose
  @SerializedName("score")
  var score: Score? = null

  /**
   * Gson must fill these three lateinit fields; if the JSON lacks the key, reading the property
   * throws UninitializedPropertyAccessException.
   */
  @Expose
  @SerializedName("start_date_time")
  lateinit var startDateTime: String

  @Expose
  @SerializedName("start_time_persian")
  lateinit var startTimePersian: String

  @Expose
  @SerializedName("tracking_code")
  lateinit var trackingCode: String

  @Expose
  @SerializedName("voucher")
  var voucher: Voucher? = null

  @Expose
  @SerializedName("uuid")
  var uuid: String = ""

  /**
   * Defaults to true, so a reply without this key allows declining the allocation.
   */
  @Expose
  @SerializedName("allowed_to_decline_allocation")
  var allowedToDeclineAllocation: Boolean = true

  @Expose
  @SerializedName("service_uuid")
  var serviceUUID: String = ""

  @Expose
  @SerializedName("summary")
  val summaries: MutableList<Summary> = mutableListOf()

  @Expose
  @SerializedName("status")
  var status: String = ""

  @Expose
  @SerializedName("payment_method")
  var paymentMethod: String = ""

  @Expose
  @SerializedName("description")
  var description: String = ""

  @Expose
  @SerializedName("achar")
  var achars: MutableList<Achar> = mutableListOf()

  @Expose
  @SerializedName("obsolete_achars")
  val obsoleteAchars: MutableList<Achar> = mutableListOf()

  @Expose
  @SerializedName("category")
  var subCategories: MutableList<SubCategory> = mutableListOf()

  @Expose
  @SerializedName("quote")
  var quotes: MutableList<Quote> = mutableListOf()

  @Expose
  @SerializedName("address_type")
  val addressType: String = ""

  /**
   * The first matching branch wins. A status outside the eight listed, including an empty one,
   * gives an empty label, so late_cancellation_by_achar shows no text even though statusColor
   * colors it red.
   */
  val toPersianStatus: String
    get() = when {
      equalsIgnoreCase(status, OrderStatus.in_progress.toString()) -> "در حال انجام کار"
      equalsIgnoreCase(status, OrderStatus.achar_received.toString()) -> "تخصیص داده شده"
      equalsIgnoreCase(status, OrderStatus.done.toString()) -> "انجام شده"
      equalsIgnoreCase(status, OrderStatus.registered.toString()) -> "ثبت شده"
      equalsIgnoreCase(status, OrderStatus.cancel.toString()) -> "لغو شده"
      equalsIgnoreCase(status, OrderStatus.achar_pending.toString()) -> "در انتظار آچار"
      equalsIgnoreCase(status, OrderStatus.admin_approved_pending.toString()) -> "در انتظار تأیید"
      equalsIgnoreCase(status, OrderStatus.not_found.toString()) -> "آچار پیدا نشد"
      else -> ""
    }

  /**
   * Three statuses pick the red dot and admin_approved_pending picks the orange one; every other
   * value, even an empty or unknown status, falls through to green.
   */
  val statusColor: Int
    get() =
      when {
        (equalsIgnoreCase(status, OrderStatus.cancel.toString()) || equalsIgnoreCase(status, OrderStatus.not_found.toString())
                || equalsIgnoreCase(status, OrderStatus.late_cancellation_by_achar.toString())) ->
          R.drawable.circle_status_red
        equalsIgnoreCase(status, OrderStatus.admin_approved_pending.toString()) -> R.drawable.circle_status_orange
        else -> R.drawable.circle_status_green
      }

  val title: String
    get() {
      // Only the first subcategory is used, through its base category's title; an empty list gives
      // an empty string rather than throwing.
      if (subCategories.isNotEmpty()) {
        return subCategories[0].baseCategory.title
      }
      return ""
    }

  val subTitle: String
    get() {
      if (subCategories.isNotEmpty()) {
        return subCategories[0].title
      }
      return ""
    }

  fun isDone(): Boolean = status.eqIc(OrderStatus.done.toString())

  fun isCancelled(): Boolean = status.eqIc(OrderStatus.cancel.toString())

  /**
   * Looks only at the first achar: a done order whose first achar is not rated returns true,
   * unrated achars later in the list are ignored, and an empty list returns false.
   */
  fun hasDoneUnratedAchar(): Boolean = achars.isNotEmpty() && !achars[0].isRated && isDone()

  /**
   * True if any one of three checks holds: a non-blank voucher code, a positive discount, or a
   * positive voucher percentage. With no voucher both voucher checks fail, so a discount of 0
   * gives false and a discount of 5 gives true.
   */
  fun hasDiscount(): Boolean = voucher?.code?.isNotBlank() == true ||
      discount > 0 ||
      (voucher?.discountPercentage ?: 0f) > 0f
}
