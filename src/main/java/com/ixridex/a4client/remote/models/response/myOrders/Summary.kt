/*
 * Gson model of one question entry, with its type and a list of answers that each hold a single
 * string value.
 */
package com.ixridex.a4client.remote.models.response.myOrders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Summary {
    /**
     * The private setter means only the class itself or Gson's reflective field writes can change
     * id.
     */
    @SerializedName("id") @Expose var id:Int = 0
        private set
    @SerializedName("question") @Expose var question:String = ""
    @SerializedName("answers") @Expose var answers:List<Answer> = ArrayList()
    @SerializedName("type") @Expose var type:String = ""
    class Answer{
        @SerializedName("value") @Expose var value:String = ""
    }
}
