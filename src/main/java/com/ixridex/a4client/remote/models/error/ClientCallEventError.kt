/*
 * An empty class with no fields, no supertype and no behavior.
 */
package com.ixridex.a4client.remote.models.error

class ClientCallEventError
