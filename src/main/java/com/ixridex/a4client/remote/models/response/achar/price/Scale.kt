package com.ixridex.a4client.remote.models.response.achar.price

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The unit a price is given in, e.g. per hour or per metre.
 */
class Scale(
  @field:Expose
  @SerializedName("id")
  var id: Int = 0,

  @field:Expose
  @SerializedName("title")
  var title: String? = null
)
