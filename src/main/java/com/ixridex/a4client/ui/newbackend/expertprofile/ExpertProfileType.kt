package com.ixridex.a4client.ui.newbackend.expertprofile

/**
 * Why the pro's profile is open: AddOrder when it opens from a link or a message, to order from
 * that pro.
 */
enum class ExpertProfileType {
    AddOrder
}
