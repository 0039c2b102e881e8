/*
 * Carries a mutable, non-null City reference supplied at construction time.
 */
package com.ixridex.a4client.events

import com.ixridex.a4client.remote.models.response.City

class SetCityEvent(var city: City)
