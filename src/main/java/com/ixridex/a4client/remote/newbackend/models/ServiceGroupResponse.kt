package com.ixridex.a4client.remote.newbackend.models

/**
 * The home screen's service groups, in order.
 */
class ServiceGroupResponse : ArrayList<ServiceGroup>()
