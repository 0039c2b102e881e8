/*
 * Eleven snake_case states; valueOf needs exact names, and ordinals follow declaration order.
 */
package com.ixridex.a4client.enums

enum class OrderStatus {

    achar_received,
    done,
    registered,
    cancel,
    achar_pending,
    admin_approved_pending,
    not_found,
    client_not_selected_achar,
    late_cancellation_by_achar,
    in_progress,
    rebroadcast;
}
