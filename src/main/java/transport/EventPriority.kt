package transport

/**
 * Stored by ordinal, so new values go at the end to keep stored rows meaningful.
 */
enum class EventPriority { DEFAULT, LOW, HIGH }
