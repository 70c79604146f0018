/*
 * Adapts one object to several callback interfaces (view-hierarchy blocks, cancellation, database
 * functions, critical sections, disk-cache writers, consent, paid-ad and native-ad listeners).
 * Each override casts `target` and `payload` to the types that callback expects and forwards to
 * them, so a task built for one callback throws `ClassCastException` if it is used as another. The
 * constructor's `type` picks the branch in `apply` and in `execute()`. The two database methods
 * keep the event store in line: `apply` either truncates failed events or reads a batch with its
 * metadata, and `execute()` deletes processed events or records invalid-payload counts.
 */
package app.events

import android.database.sqlite.SQLiteDatabase

import androidx.fragment.app.j

import com.facebook.cache.common.WriterCallback
import com.facebook.imagepipeline.cache.BufferedDiskCache
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd
import com.swmansion.reanimated.ReanimatedModule

import io.invertase.googlemobileads.B_2
import io.invertase.googlemobileads.o_2
import io.invertase.googlemobileads.ReactNativeGoogleMobileAdsConsentModule
import io.invertase.googlemobileads.ReactNativeGoogleMobileAdsFullScreenAdModule

import ads.NativeAdListener
import cancellation.CancelListener
import consent.ConsentCallback
import metrics.FailureReason
import persistence.EventMetadata
import persistence.EventStore
import persistence.StoreFunction
import persistence.StoredEvent
import runtime.EventRequest
import scheduling.EventQueue
import synchronization.CriticalSection
import transport.EventPriority

import java.io.OutputStream
import java.util.HashMap
import java.util.HashSet

/** Callback shared by several listeners; [type] selects the task run by [apply] and [execute]. */
class EventTask(@JvmField val type: Int, @JvmField val target: Any?, @JvmField val payload: Any?) :
  CancelListener, CriticalSection<Any?>, StoreFunction<Any?, Any?>, WriterCallback, UIBlock, ConsentCallback, OnPaidEventListener, NativeAd.OnNativeAdLoadedListener {

  override fun execute(manager: NativeViewHierarchyManager) {
      target as ReanimatedModule
      payload as ArrayList<*>
      ReanimatedModule.a(target, payload, manager)
  }

  /**
   * The target is cancelled before the payload runs.
   */
  override fun onCancel() {
    target as CancelHandler
    payload as j
    target.cancel()
    payload.run()
  }

  /** Runs against the event store's database. */
  override fun apply(database: Any?): Any? {
    // Any type other than `TASK_TRUNCATE` falls to batch selection.
    when (type) {
      // Run the given statement, record events that reached the retry limit as dropped, then delete them.
      TASK_TRUNCATE -> {
        target as EventStore
        database as SQLiteDatabase
        // The payload must hold one SQL statement, because `compileStatement` compiles a single
        // statement.
        database.compileStatement(payload as String).execute()
        // Counts are grouped per transport, so each transport gets one failure record with its
        // total; for example, three rows for transport "x" with 16 or more attempts give
        // `recordFailure(3, MAX_RETRIES_REACHED, "x")`.
        database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null).use { cursor ->
          while (cursor.moveToNext()) {
            val count = cursor.getInt(0)
            val transport = cursor.getString(1)
            target.recordFailure(
              count.toLong(),
              FailureReason.MAX_RETRIES_REACHED,
              transport
            )
          }
        }
        // The delete runs after the count and uses the same threshold, so every removed event has
        // already been recorded as dropped.
        database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute()
        return null
      }
      // Select up to a batch of events, first of the requested priority, then of the other priorities.
      else -> {
        target as EventStore
        database as SQLiteDatabase
        // The first pass may fill the whole batch with the requested priority.
        val events = target.selectEvents(
          database,
          payload as EventRequest,
          target.config.batchSize
        )

        // Try to populate more events based on the priority for other events.
        for (priority in EventPriority.values()) {
          if (priority == payload.priority)
            continue
          // With a batch size of 100 and 70 events already selected, the next priority is asked
          // for 30; once nothing remains the loop stops. Priorities are visited in `EventPriority`
          // declaration order.
          val remaining = target.config.batchSize - events.size
          if (remaining <= 0) {
            break
          }
          events.addAll(target.selectEvents(
            database, payload.forPriority(priority), remaining))
        }

        // Add in all metadata instances for each event selected above.
        val eventMetadata: MutableMap<Long, MutableSet<EventMetadata>?> = HashMap()
        // Builds a clause such as "event_id IN (4,7,9)" from the selected ids, with commas only
        // between entries.
        val where = StringBuilder()
        where.append("event_id IN (")
        for (i in events.indices) {
          where.append(events[i].id)
          if (i < events.size - 1) {
            where.append(',')
          }
        }
        where.append(')')
        database.query(
          "event_metadata", arrayOf(
            "event_id",
            "name", //key
            "value" //key value pair
          ),
          where.toString(),
          null,
          null,
          null,
          null
        ).use { cursor ->
          while (cursor.moveToNext()) {
            val eventId: Long = cursor.getLong(0)
            var metadata = eventMetadata[eventId]
            // A set is created the first time an event id appears, and later rows for that id are
            // added to it.
            if (metadata == null) {
              metadata = HashSet()
              eventMetadata[eventId] = metadata
            }
            metadata.add(EventMetadata(cursor.getString(1), cursor.getString(2)))
          }
        }

        // Populate metadata in event payloads before returning.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
          val event = iterator.next()
          if (eventMetadata.containsKey(event.id)) {
            // The stored payload is rebuilt with each metadata name and value appended.
            val builder = event.payload.toBuilder()
            val id = event.id
            eventMetadata[id]?.forEach { metadata ->
              builder.add(metadata.name, metadata.value)
            }
            // `set` replaces the element in place, so the order, id and creation time are kept.
            iterator.set(StoredEvent(id, event.created, builder.build()))

          }
        }

        return events
      }
    }
  }

  /** Runs inside the critical section of the event queue. */
  override fun execute(): Any? {
    // Any type other than `TASK_DELETE_PROCESSED_EVENTS` records metrics.
    when (type) {
      TASK_DELETE_PROCESSED_EVENTS -> {
        target as EventQueue
        val store = target.store
        val processedEvents = payload as Iterable<Long>
        // An empty id collection issues no statement.
        if (processedEvents.iterator().hasNext()) {
          val sql = "DELETE FROM events WHERE _id in " + EventStore.joinIds(processedEvents)
          store.database().compileStatement(sql).execute()
        }
        return null
      }
      // Record the counted events of each key as dropped for an invalid payload.
      else -> {
        target as EventQueue
        // Each key is a transport name and its value a count; a null count throws at `!!`.
        for ((key, value) in payload as HashMap<String?,Int?>) {
          target.metricsCounter.recordFailure(value!!.toLong(), FailureReason.INVALID_PAYLOD, key)
        }
        return null
      }
    }
  }

  override fun onConsentInfoUpdateSuccess() {
    ReactNativeGoogleMobileAdsConsentModule.g(target as ReactNativeGoogleMobileAdsConsentModule, payload as Promise?)
  }

  override fun onPaidEvent(adValue: AdValue) {
    target as ReactNativeGoogleMobileAdsFullScreenAdModule
    payload as o_2
    val map = Arguments.createMap()
    // Converts micros to currency units; 1,500,000 micros gives 1.5.
    map.putDouble("value", (adValue.valueMicros * 0.000001))
    // The integer precision type is sent as a double.
    map.putDouble("precision", adValue.precisionType.toDouble())
    map.putString("currency", adValue.currencyCode)
    // Emits a "paid" ad event with the value, precision and currency map as its data.
    target.sendAdEvent("paid", payload.a, payload.b, null, map)
  }

  override fun write(outputStream: OutputStream) {
    target as EncodedImage
    payload as BufferedDiskCache
    BufferedDiskCache.a(target,payload,outputStream)
  }

  override fun onNativeAdLoaded(nativeAd: NativeAd) {
    target as B_2
    payload as NativeAdListener?

    target.b = nativeAd
    // Video lifecycle callbacks are attached only when the ad has media content with a video
    // controller.
    nativeAd.mediaContent?.videoController?.setVideoLifecycleCallbacks(target.d)
    // Throws if no listener was supplied.
    payload!!.onNativeAdLoaded(nativeAd)
  }

  companion object {
    // Message task identifiers.
    private const val TASK_DELETE_PROCESSED_EVENTS = 1
    /**
     * Only types 1 and 3 are named; every other value takes the `else` branches.
     */
    private const val TASK_TRUNCATE = 3
  }
}
