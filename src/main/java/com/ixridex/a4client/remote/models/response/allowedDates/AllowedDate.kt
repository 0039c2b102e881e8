/*
 * Holds one selectable date from the server and splits its dash-separated text into numeric year,
 * month and day. It also carries picker flags that Gson skips because they are transient.
 */
package com.ixridex.a4client.remote.models.response.allowedDates

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllowedDate {
  @Expose
  @SerializedName("date")
  var date: String? = null

  @Expose
  @SerializedName("weekday")
  var weekday: String? = null

  val year: Int get() = date?.split("-")?.dropLastWhile { it.isEmpty() }?.get(0)?.toInt() ?: -1

  /**
   * Month is the second dash-separated part minus one, so it is zero-based: a middle part of 05
   * gives 4. A null date gives -1 here, as in year and day, while a part that is not a number
   * makes toInt throw.
   */
  val month: Int get() = date?.split("-")?.dropLastWhile { it.isEmpty() }?.get(1)?.toInt()?.minus(1) ?: -1

  val day: Int get() = date?.split("-")?.dropLastWhile { it.isEmpty() }?.get(2)?.toInt() ?: -1

  // Picker state of the date (not sent or read by the server).
  @Transient var isSelected = false
  @Transient var isPast = false
  @Transient var isHidden = false
}
