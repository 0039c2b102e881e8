/*
 * Carries no data; its type alone is its content.
 */
package com.ixridex.a4client.remote.models.response

class ClientCallEvent
