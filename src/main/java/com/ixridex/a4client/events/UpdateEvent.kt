/*
 * Carries a read-only, non-null Update value fixed at construction.
 */
package com.ixridex.a4client.events

import com.ixridex.a4client.remote.models.response.Update

class UpdateEvent(val update: Update)
