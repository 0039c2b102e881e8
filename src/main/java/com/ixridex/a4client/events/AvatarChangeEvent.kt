/*
 * Carries an avatar URL that may be null, so receivers must check.
 */
package com.ixridex.a4client.events

class AvatarChangeEvent(var avatarUrl: String?)
