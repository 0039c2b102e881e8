/*
 * Wraps a mutable SubCategory reference; instances compare by identity, not content.
 */
package com.ixridex.a4client.events

import com.ixridex.a4client.remote.models.response.services.SubCategory

class AddOrderEvent(var subCat: SubCategory)
