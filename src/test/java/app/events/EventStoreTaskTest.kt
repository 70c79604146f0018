/*
 * Exercises EventTask's database codes against a real EventStore, covering retry-limit truncation,
 * batch selection, deletion by id and failure counting.
 */
package app.events

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.EventStore
import persistence.EventStoreConfig
import persistence.StoredEvent
import runtime.EventRequest
import scheduling.EventQueue
import transport.EventPriority
import transport.EventPriority.*

@RunWith(RobolectricTestRunner::class)
class EventStoreTaskTest {
    private val store = EventStore(RuntimeEnvironment.getApplication(), EventStoreConfig(3))
    private val db = store.database()
    // The store also serves as its own failure counter, so counts land in the failures table that
    // the test reads.
    private val queue = EventQueue(store, store)

    @After
    fun close() = store.close()

    /** Event [id] of [transport]; the higher the id, the older the event. */
    private fun insert(id: Long, transport: String, priority: EventPriority, attempts: Int = 0) = db.execSQL(
        "INSERT INTO events (_id, transport_name, priority, created, payload, num_attempts) VALUES (?, ?, ?, ?, ?, ?)",
        arrayOf<Any>(id, transport, priority.ordinal, 100 - id, byteArrayOf(id.toByte()), attempts)
    )

    // Turns each row into its columns joined by spaces, for example "a MAX_RETRIES_REACHED 2".
    private fun rows(sql: String) = db.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(" ") { c.getString(it) } else null }.toList()
    }

    private fun failures() = rows("SELECT transport_name, reason, count FROM failures ORDER BY transport_name")

    @Test
    fun truncateRecordsEventsAtTheRetryLimitPerTransportThenDeletesThem() {
        insert(1, "a", DEFAULT, 15)
        insert(2, "a", DEFAULT, 16)
        insert(3, "b", HIGH, 20)
        insert(4, "a", LOW)
        // The update runs first, so event 1 reaches 16 attempts like event 2. Transport a then
        // counts two, b's single event counts one, and only event 4 survives.
        EventTask(3, store, "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id = 1").apply(db)
        assertEquals(listOf("a MAX_RETRIES_REACHED 2", "b MAX_RETRIES_REACHED 1"), failures())
        assertEquals(listOf("4"), rows("SELECT _id FROM events"))
    }

    @Test
    fun batchTakesTheRequestedPriorityFirstAndCarriesMetadata() {
        insert(1, "a", HIGH)
        insert(2, "a", HIGH)
        insert(3, "a", DEFAULT)
        insert(4, "a", DEFAULT)
        insert(5, "a", LOW)
        insert(6, "b", HIGH)
        db.execSQL("INSERT INTO event_metadata VALUES (2, 'k', 'v'), (2, 'n', 'm'), (5, 'x', 'y')")
        @Suppress("UNCHECKED_CAST")
        val events = EventTask(0, store, EventRequest("a", HIGH)).apply(db) as List<StoredEvent>
        // The two HIGH events come oldest first: 2 (created 98), then 1 (created 99). The oldest
        // DEFAULT event, 4, fills the batch of 3, while LOW event 5 and transport b stay out.
        assertEquals(listOf(2L, 1L, 4L), events.map { it.id })
        assertEquals(mapOf("k" to "v", "n" to "m"), events[0].payload.metadata)
        // Event 5's metadata is absent because event 5 is not in the batch.
        assertEquals(listOf(emptyMap<String, String>(), emptyMap()), events.drop(1).map { it.payload.metadata })
        assertEquals(listOf(2.toByte(), 98L), listOf(events[0].payload.bytes[0], events[0].created))
    }

    @Test
    fun processedEventsAreDeletedByIdAndAnEmptySetDeletesNothing() {
        for (id in 1L..3L) insert(id, "a", DEFAULT)
        // Ids 1 and 3 are deleted, and the empty list must leave event 2 untouched.
        EventTask(1, queue, listOf(1L, 3L)).execute()
        EventTask(1, queue, emptyList<Long>()).execute()
        assertEquals(listOf("2"), rows("SELECT _id FROM events"))
    }

    @Test
    fun invalidPayloadCountsAddUpPerKey() {
        val counts = hashMapOf<String?, Int?>("a" to 2, "b" to 1)
        EventTask(2, queue, counts).execute()
        // recordFailure's upsert adds each run's counts, giving 2+2=4 for a and 1+1=2 for b.
        EventTask(2, queue, counts).execute()
        assertEquals(listOf("a INVALID_PAYLOD 4", "b INVALID_PAYLOD 2"), failures())
    }
}
