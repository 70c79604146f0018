package persistence

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import metrics.FailureReason
import runtime.EventRequest

/** A function run against the event store's database. */
interface StoreFunction<T, U> {
    fun apply(database: T): U
}

/**
 * The most events one batch may hold; 3 gives at most three.
 */
class EventStoreConfig(val batchSize: Int)

/** An event's bytes and the metadata added to them. */
class EventPayload(val bytes: ByteArray, val metadata: Map<String, String> = emptyMap()) {
    /**
     * Copies the metadata into a new map, so adding through the builder leaves this payload's map
     * unchanged. The bytes are shared, not copied.
     */
    fun toBuilder() = Builder(bytes, metadata.toMutableMap())

    class Builder(private val bytes: ByteArray, private val metadata: MutableMap<String, String>) {
        fun add(name: String, value: String) = apply { metadata[name] = value }

        fun build() = EventPayload(bytes, metadata)
    }
}

class StoredEvent(val id: Long, val created: Long, val payload: EventPayload)

data class EventMetadata(val name: String, val value: String)

/** The SQLite store of events waiting to be sent, their metadata and the failure counts. */
class EventStore(context: Context, val config: EventStoreConfig) :
    SQLiteOpenHelper(context, "events.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // priority holds the EventPriority ordinal, so reordering that enum changes what stored
        // rows mean.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, transport_name TEXT NOT NULL, priority INTEGER NOT NULL, created INTEGER NOT NULL, payload BLOB NOT NULL, num_attempts INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)")
        // The unique pair is the conflict target of recordFailure's upsert, giving one row per
        // transport and reason.
        db.execSQL("CREATE TABLE failures (transport_name TEXT, reason TEXT NOT NULL, count INTEGER NOT NULL, UNIQUE (transport_name, reason))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * The first call creates events.db and runs onCreate.
     */
    fun database(): SQLiteDatabase = writableDatabase

    /** The oldest events of the request's transport and priority, at most [limit]. */
    fun selectEvents(db: SQLiteDatabase, request: EventRequest, limit: Int): MutableList<StoredEvent> {
        val events = ArrayList<StoredEvent>()
        // Ties on created fall back to _id, so the order is stable.
        db.query(
            "events", arrayOf("_id", "created", "payload"), "transport_name = ? AND priority = ?",
            arrayOf(request.transport, request.priority.ordinal.toString()), null, null, "created, _id", limit.toString()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // Payloads come back without metadata.
                events.add(StoredEvent(cursor.getLong(0), cursor.getLong(1), EventPayload(cursor.getBlob(2))))
            }
        }
        return events
    }

    /** Adds [count] to the events of [transport] dropped for [reason]. */
    fun recordFailure(count: Long, reason: FailureReason, transport: String?) {
        // excluded.count is the count being inserted, so adding 2 to an existing 2 leaves 4.
        database().execSQL(
            "INSERT INTO failures (transport_name, reason, count) VALUES (?, ?, ?) ON CONFLICT (transport_name, reason) DO UPDATE SET count = count + excluded.count",
            arrayOf<Any?>(transport, reason.name, count)
        )
    }

    companion object {
        /** The ids as an SQL list, e.g. `(4,7)`. */
        fun joinIds(ids: Iterable<Long>) = ids.joinToString(",", "(", ")")
    }
}
