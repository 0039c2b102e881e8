package la

/**
 * The application-wide component SanaApp keeps.
 */
interface AppComponent
