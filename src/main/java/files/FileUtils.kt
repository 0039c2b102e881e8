package files

/**
 * Handed to PlayServicesErrorHandler.handle; it carries no state of its own.
 */
class FileUtils
