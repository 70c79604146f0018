package runtime

import transport.EventPriority

/** A request for the events of [transport] at [priority]. */
data class EventRequest(val transport: String, val priority: EventPriority) {
    /**
     * Same transport, another priority; this request is unchanged.
     */
    fun forPriority(priority: EventPriority) = copy(priority = priority)
}
