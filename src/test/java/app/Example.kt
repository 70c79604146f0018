/*
 * Runs a spring on a view's translationX frame by frame, then reads a batch of events from a
 * freshly filled event store and prints both.
 */
package app

import android.os.Looper
import android.view.View
import app.events.EventTask
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import persistence.EventStore
import persistence.EventStoreConfig
import persistence.StoredEvent
import runtime.EventRequest
import springs.SpringAnimation
import transport.EventPriority

/** Shows the project at work: `mvn -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val view = View(context)
        val animation = SpringAnimation(view, View.TRANSLATION_X, 100f)
        animation.start()
        // Each runOneTask call runs one posted frame, and the loop ends once the animation stops
        // running.
        while (animation.running) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            println("translationX = ${view.translationX}")
        }

        val store = EventStore(context, EventStoreConfig(2))
        val db = store.database()
        // Priorities are stored as ordinals, so event 1 is HIGH, event 2 DEFAULT and event 3 LOW.
        // Their created times of 10 to 12 set their order.
        db.execSQL("INSERT INTO events VALUES (1, 'mail', 2, 10, X'01', 0), (2, 'mail', 0, 11, X'02', 0), (3, 'mail', 1, 12, X'03', 0)")
        db.execSQL("INSERT INTO event_metadata VALUES (2, 'locale', 'en')")
        // Code 0 with a HIGH request returns at most the configured batch of 2 stored events, each
        // carrying its metadata.
        @Suppress("UNCHECKED_CAST")
        val events = EventTask(0, store, EventRequest("mail", EventPriority.HIGH)).apply(db) as List<StoredEvent>
        for (event in events) {
            println("event ${event.id} created ${event.created}: ${event.payload.bytes.toList()} ${event.payload.metadata}")
        }
        store.close()
    }
}
