/*
 * Holds one price entry read by Gson: a title, an integer amount, a Scale and a description, with
 * defaults applied for keys missing from the JSON.
 */
package com.ixridex.a4client.remote.models.response.achar.price

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Price (
  @field:Expose
  @SerializedName("title")
  var title: String? = null,

  @field:Expose
  @SerializedName("amount")
  var amount: Int = 0,

  @field:Expose
  @SerializedName("scale")
  var scale: Scale? = null,

  @field:Expose
  @SerializedName("description")
  var description: String? = null
)
