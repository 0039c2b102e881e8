package model

/**
 * The logged-in user's session that the app keeps once it is known (SanaApp.repository); the rating
 * screen uses it instead of asking for the profile again.
 */
class SanaSession
