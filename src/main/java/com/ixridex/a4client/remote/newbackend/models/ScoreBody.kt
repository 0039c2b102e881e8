/*
 * Gson model of a score: a contract, a description, a list of item strings, an integer rate and a
 * voter field.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ScoreBody(
    @Expose
    @SerializedName("contract")
    val contract: String,
    @Expose
    @SerializedName("description")
    val description: String,
    @Expose
    @SerializedName("items")
    val items: List<String>,
    @Expose
    @SerializedName("rate")
    val rate: Int
) {

    /**
     * This is declared in the class body, not the constructor, so equals, copy and toString ignore
     * it, and every constructed instance carries "customer".
     */
    @Expose
    @SerializedName("voter")
    val voter: String = "customer"

}
