package event

/**
 * Asks the home screen to open tab [tabKey]; [key] picks a page inside that tab (orders: 0 current,
 * 1 past; profile: its section) and [value] goes along to the profile.
 */
class TabSelectEvent(val tabKey: Int, val key: Int? = null, val value: String? = null)
