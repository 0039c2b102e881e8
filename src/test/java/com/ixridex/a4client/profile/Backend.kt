/*
 * Makes a user's HTTP requests to a StandInServer with a Bearer token, from server.login() unless
 * one is passed in. call appends its path to server.url as given, so paths here carry no leading
 * slash. doneOrder chains calls to leave a finished, unrated order, and notRated reads the
 * server's list of unrated orders.
 */
package com.ixridex.a4client.profile

import com.ixridex.a4client.StandInServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A user's requests to the stand-in server over plain HTTP, as another device of the same user would make them. */
class Backend(private val server: StandInServer, val token: String = server.login()) {

    /**
     * Doesn't check the status: for 400 or more it returns the error body, so a caller parsing
     * JSON gets the server's error.
     */
    fun call(method: String, path: String, json: String? = null): String {
        val c = URL(server.url + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer $token")
        if (json != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(json.toByteArray()) }
        }
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    /** Orders a washer repair, takes the first quote and finishes the task: a done order, not rated. Answers its id and uuid. */
    fun doneOrder(): Pair<Int, String> {
        val address = JSONObject(call("POST", "v2/locations/addresses/", """{"address": "ونک، کوچه یک", "region": 11, "lat": 35.75, "lng": 51.41}""")).getInt("id")
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() + 86_400_000))
        val answers = JSONArray().put(JSONObject().put("id", 2101).put("values", JSONArray().put("21011")))
            .put(JSONObject().put("id", 2102).put("values", JSONArray().put(date)))
            .put(JSONObject().put("id", 2103).put("values", JSONArray().put(address.toString())))
        val id = JSONObject(call("POST", "v2/orders/customer/demands/", JSONObject().put("category", JSONArray().put(202)).put("answers", answers).toString())).getInt("order_id")
        val order = JSONObject(call("GET", "v2/orders/customer/demands/$id/"))
        call("PUT", "v2/orders/quotes/${order.getJSONArray("quote").getJSONObject(0).getInt("id")}/select/", "{}")
        call("POST", "v2/orders/customer/demands/$id/finish/", "{}")
        return id to order.getString("uuid")
    }

    /**
     * Returns the raw body, whatever the status.
     */
    fun notRated(): String = call("GET", "api/orders/notrate/")
}
