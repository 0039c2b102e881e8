/*
 * Stateless marker; instances differ only by identity, so match by type.
 */
package com.ixridex.a4client.events

class GoToNextPageEvent
