package event

/**
 * Tells the orders tab to show its second page (past orders).
 */
class SecondTabEvent
