/*
 * User profile response built on BaseResponse. It carries the id, marital flag, names, contact
 * fields, introducer and introduction codes, referral reward counts, referral message texts and a
 * score object. Every mapped field except score has a non-null default, so keys missing from the
 * payload leave 0, false or empty strings rather than null.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.models.Score
import com.ixridex.a4client.remote.BaseResponse

class UserInfo : BaseResponse(){
    @SerializedName("id")
    @Expose
    var id: Int = 0
    @SerializedName("married")
    @Expose
    var isMarried: Boolean = false

    var password: String? = null

    /**
     * The three referral reward counts default to 0 when their keys are absent.
     */
    @SerializedName("referral_reward_install")
    @Expose
    var referralRewardInstall: Int = 0

    @SerializedName("referral_reward_max")
    @Expose
    var referralRewardMax: Int =0

    @SerializedName("referral_reward_order")
    @Expose
    var referralRewardOrder: Int = 0
    /**
     * Unlike the other fields, score stays null when it is absent, so callers must check it.
     */
    @SerializedName("score")
    @Expose
    var score: Score? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String = ""

    @SerializedName("first_name")
    @Expose
    var firstName: String = ""

    @SerializedName("mobile")
    @Expose
    var mobile: String = ""

    @SerializedName("phone_number")
    @Expose
    var phoneNumber: String = ""

    @SerializedName("gender")
    @Expose
    var gender: String = ""

    @SerializedName("email")
    @Expose
    var email: String = ""

    @SerializedName("msg")
    @Expose
    var msg : String =""

    @SerializedName("who_introduce")
    @Expose
    var whoIntroduce: String = ""

    @SerializedName("introduction_code")
    @Expose
    var introductionCode: String = ""





    @SerializedName("text_message_app_intro")
    @Expose
    var textMessageAppIntro: String = ""


    @SerializedName("referral_text_sms_template")
    @Expose
    var referralTextSmsTemplate: String = ""

    @SerializedName("referral_text_message_3")
    @Expose
    var referralTextMessage3: String = ""


    @SerializedName("main_referral_title")
    @Expose
    var mainReferralTitle: String = ""

    @SerializedName("link")
    @Expose
    var link: String = ""


    /**
     * Joins the first and last names with a space. An empty first name yields a leading space, for
     * example " Y".
     */
    override fun toString(): String {
        return "$firstName $lastName"
    }


}
