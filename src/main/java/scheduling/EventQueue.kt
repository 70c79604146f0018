package scheduling

import persistence.EventStore

/** The queue of events to send: its [store] and the store of its failure counts. */
class EventQueue(val store: EventStore, val metricsCounter: EventStore)
