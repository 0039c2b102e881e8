/*
 * Gson models for a questionnaire response: a questionnaire holds questions, each with selectable
 * options and their images, plus an optional notice with text boxes, user comments and recommended
 * subcategories. Each field's @SerializedName gives its JSON key. Options resolve their image
 * through getImage, which chooses between two JSON images. Fields with no annotations are
 * client-side state, filled after parsing.
 */
package com.ixridex.a4client.remote.models.response.questionnaire

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.response.services.SubCategory

/**
 * questions and minHoursBeforeOrderAllowed have no defaults, so every direct construction must
 * pass them.
 */
data class Questionnaire(
    @SerializedName("id")
    @Expose
    var id: Int = 0,

    @SerializedName("title")
    @Expose
    var title: String = "",

    @SerializedName("notice")
    @Expose
    var notice: Notice? = null,

    @SerializedName("description")
    @Expose
    var description: String = "",

    @SerializedName("questions")
    @Expose
    var questions: MutableList<Question>,

    @SerializedName("tag_unique")
    @Expose
    var tagUnique: String = "",

    @SerializedName("min_hours_before_order_allowed")
    @Expose
    var minHoursBeforeOrderAllowed: Int,
) {
    var answerIfOnlyOneOption: OrderRequest.Answer? = null

    /**
     * A plain class with an implicit no-arg constructor, so Gson can build it and the initializers
     * below keep their values for keys the JSON lacks.
     */
    class Question {

        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("is_auth_required")
        @Expose
        var isAuthRequired = false

        @SerializedName("mandatory")
        @Expose
        var isMandatory = false

        /**
         * Stays null unless the JSON gives a parent.
         */
        @SerializedName("parent")
        @Expose
        var parent: Int? = null

        @SerializedName("type")
        @Expose
        var type: String = ""

        @SerializedName("type_tags")
        @Expose
        var typeTags: List<String> = mutableListOf()

        @SerializedName("title")
        @Expose
        val title: String = ""

        @SerializedName("short_title")
        @Expose
        var shortTitle: String = ""

        @SerializedName("event_slug")
        @Expose
        var eventSlug: String = ""


        @SerializedName("options")
        @Expose
        var options: MutableList<Option> = mutableListOf()

        @SerializedName("description")
        @Expose
        var description: String = ""

        /**
         * A val, yet Gson still writes the backing field by reflection.
         */
        @SerializedName("parent_requirements")
        @Expose
        val parentRequirements: List<Int> = mutableListOf()

        /**
         * Typed as Any, so Gson yields its generic types here, such as strings, doubles and maps,
         * and readers must check the runtime type.
         */
        @SerializedName("answers")
        @Expose
        var answers: List<Any> = mutableListOf()

        /**
         * Stays -1 when the JSON has no page_number.
         */
        @SerializedName("page_number")
        @Expose
        var pageNumber: Int = -1

        /**
         * These defaults are kept only when the JSON omits the key.
         */
        @SerializedName("min_version")
        @Expose
        var minVersion: String = "0.0.0"

        @SerializedName("max_version")
        @Expose
        var maxVersion: String = "9.9.9"


        class Option {
            @SerializedName("id")
            @Expose
            var id = 0

            /**
             * Private, so callers reach it only through getImage and setImage.
             */
            @SerializedName("image_new")
            @Expose
            private var newImage: Image? = null

            @SerializedName("image")
            @Expose
            var imageOld: Image? = null
                /**
                 * Only Gson writes it, by reflection.
                 */
                private set

            @SerializedName("is_default")
            @Expose
            var isDefault = false

            /**
             * Maps the JSON key "title".
             */
            @SerializedName("title")
            @Expose
            var value: String? = null

            // The legacy image wins when it has a full URL; otherwise the new one, if it has one.
            fun getImage(): Image? {
                // A non-null thumbnail does not count. If imageOld.full is null and newImage.full
                // is "x", newImage is returned. If both full values are null, the result is null.
                return when {
                    imageOld?.full != null -> {
                        imageOld
                    }
                    newImage?.full != null -> {
                        newImage
                    }
                    else -> {
                        null
                    }
                }
            }

            /**
             * Only newImage changes, so while imageOld has a full URL, getImage keeps returning
             * imageOld.
             */
            fun setImage(image: Image?) {
                newImage = image
            }

            class Image {
                @SerializedName("full")
                @Expose
                var full: String? = null

                @SerializedName("thumbnail")
                @Expose
                var thumbnail: String? = null
                    /**
                     * Only Gson writes it.
                     */
                    private set
            }
        }
    }

    /**
     * Every field has a default, so a Notice can be built with no arguments.
     */
    data class Notice(
        @SerializedName("title")
        @Expose
        var title: String = "",

        @SerializedName("content")
        @Expose
        var content: String = "",

        @SerializedName("relevant_comments")
        @Expose
        var relevantComments: List<RelevantComment> = mutableListOf(),

        @SerializedName("notice_textboxes")
        @Expose
        var noticeTextBoxes: List<NoticeTextBox> = mutableListOf(),

        @SerializedName("recommend_service_cats")
        @Expose
        var subCategories: List<SubCategory> = mutableListOf(),

        @SerializedName("recommend_service_title")
        @Expose
        var recommendServiceTitle: String = "",

        @SerializedName("banner")
        @Expose
        var banner: String? = "",

        @SerializedName("event_slug")
        @Expose
        var eventSlug: String = "",
    ) {
        data class NoticeTextBox(
            @SerializedName("title")
            @Expose
            var title: String = "",

            @SerializedName("content")
            @Expose
            var content: String = "",
        )

        data class RelevantComment(
            @SerializedName("user")
            @Expose
            var user: String = "",

            @SerializedName("content")
            @Expose
            var content: String = "",

            @SerializedName("region")
            @Expose
            var region: String = "",

            @SerializedName("city")
            @Expose
            var city: String = "",

            @SerializedName("score")
            @Expose
            var score: Float = 0f,
        ) {
            fun cityRegionToString(): String {
                // City "A" and region "B" give "A,B", with no space.
                if (city.isNotBlank() && region.isNotBlank()) return "$city,$region"
                // If only one is non-blank, that one is returned. If both are blank, region is
                // returned as it is.
                return if (city.isNotBlank()) city else region
            }
        }
    }

    /**
     * The schedule of a date-time question as the date pickers show it: each slot has a server
     * value (time), a clock time "HH:mm" and a label.
     */
    class Schedule {
        /**
         * The three strings are the slot's JSON data.
         */
        class TimeSlot(
            @SerializedName("time")
            @Expose
            var time: String = "",

            @SerializedName("clock")
            @Expose
            var clock: String = "",

            @SerializedName("label")
            @Expose
            var label: String = ""
        ) {
            /**
             * These flags start false and are not annotated, so the pickers set them after
             * parsing.
             */
            var isSelected = false
            var isPast = false
            var isHidden = false
        }
    }
}
