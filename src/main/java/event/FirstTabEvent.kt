package event

/**
 * Tells the orders tab to show its first page (current orders).
 */
class FirstTabEvent
