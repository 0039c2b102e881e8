package event

/**
 * An event for the home screen itself.
 */
class HomeEvent
