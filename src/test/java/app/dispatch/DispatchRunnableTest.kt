/*
 * Checks what DispatchRunnable does for each code. Each test builds a target of the type a code
 * expects, dispatches once or twice and asserts the effect. Host classes report through run
 * counters or static last fields, and a mismatched target must throw ClassCastException.
 */
package app.dispatch

import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import androidx.activity.*
import androidx.lifecycle.*
import calls.RequestCall
import com.facebook.imagepipeline.backends.okhttp3.`OkHttpNetworkFetcher$fetchWithRequest$1`
import com.facebook.react.fabric.mounting.SurfaceMountingManager
import com.facebook.react.modules.core.ReactChoreographer
import com.facebook.react.modules.debug.DevSettingsModule
import com.facebook.react.modules.devloading.DevLoadingModule
import com.facebook.react.uimanager.ViewManagerRegistry
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.installations.FirebaseInstallations
import com.reactnativecommunity.netinfo.NetworkCallbackConnectivityReceiver
import com.swmansion.gesturehandler.core.*
import com.swmansion.gesturehandler.react.*
import com.swmansion.rnscreens.*
import io.invertase.firebase.common.ReactNativeFirebaseEventEmitter
import layouts.MeasuredLayoutView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import queues.TaskQueue
import requests.RequestHandler
import views.ViewRemover

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds and runs the dispatcher at once, so every effect is visible on return.
     */
    private fun run(target: Any, code: Int) = DispatchRunnable(target, code).run()

    @Test
    fun dropdownHostBecomesActive() {
        val host = DropdownHost(context)
        run(host, 0)
        assertTrue(host.isActivated)
    }

    @Test
    fun dropdownIconAndStateFollowThePopup() {
        // The field sits in an activity window and has a one-item adapter, so showDropDown can
        // really open the popup.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = AutoCompleteTextView(activity)
        field.setAdapter(ArrayAdapter(activity, android.R.layout.simple_list_item_1, arrayOf("a")))
        activity.setContentView(field)
        val menu = ExposedDropdownMenu(field)
        field.showDropDown()
        // After each dispatch, popupShowing and the end icon must both match the field's popup
        // state.
        run(menu, 1)
        assertTrue(menu.popupShowing && menu.endIcon.isChecked)
        field.dismissDropDown()
        run(menu, 1)
        assertFalse(menu.popupShowing || menu.endIcon.isChecked)
    }

    @Test
    fun textInputLayoutAsksItsInnerViewForLayout() {
        val layout = TextInputLayout(context)
        // Measuring and laying out first clears any pending layout request, so the second
        // assertion sees only the request that code 2 makes.
        layout.measure(0, 0)
        layout.layout(0, 0, 10, 10)
        assertFalse(layout.q.isLayoutRequested)
        run(layout, 2)
        assertTrue(layout.q.isLayoutRequested)
    }

    @Test
    fun measuredLayoutIsMeasuredAtItsWidthWithExactOrUnboundedHeight() {
        val layout = MeasuredLayoutView(context)
        layout.addView(View(context), FrameLayout.LayoutParams(20, 30))
        // Bounds of 0, 5, 100, 205 give a width of 100 and a height of 200. Code 4 must remeasure
        // at exactly these sizes and keep top and bottom.
        layout.layout(0, 5, 100, 205)
        run(layout, 4)
        assertEquals(listOf(100, 200, 5, 205), listOf(layout.measuredWidth, layout.measuredHeight, layout.top, layout.bottom))
        layout.unboundedHeight = true
        run(layout, 4)
        // With unboundedHeight set, the measured height follows the 30-pixel child while bottom
        // stays at 205.
        assertEquals(listOf(100, 30, 205), listOf(layout.measuredWidth, layout.measuredHeight, layout.bottom))
    }

    @Test
    fun deferredTaskIsExecuted() {
        var runs = 0
        run(layouts.DeferredTask { runs++ }, 5)
        assertEquals(1, runs)
    }

    @Test
    fun viewRemoverTakesTheViewOutOfItsParentOnly() {
        val parent = FrameLayout(context)
        val view = View(context)
        parent.addView(view)
        run(ViewRemover(view), 7)
        assertNull(view.parent)
        assertEquals(0, parent.childCount)
        // A second removal finds no parent and must not throw.
        run(ViewRemover(view), 7)
    }

    @Test
    fun requestRunsThroughTheHandlersQueueOneAtATime() {
        val pending = ArrayList<Runnable>()
        var requests = 0
        // The executor only collects tasks, so the test decides when each queued request runs.
        val handler = RequestHandler(TaskQueue { pending.add(it) }) { requests++ }
        run(handler, 8)
        run(handler, 8)
        // The first dispatch found the queue idle and went straight to the executor; the second
        // waits behind it.
        assertEquals(1, pending.size)
        // Running the first task calls next() in its finally block, which hands the waiting
        // request to the executor. That second task then finds the queue empty.
        pending.removeAt(0).run()
        assertEquals(1, requests)
        pending.removeAt(0).run()
        assertEquals(listOf(2, 0), listOf(requests, pending.size))
    }

    @Test
    fun pendingRunnableRunsOnceAndIsCleared() {
        var runs = 0
        val target = k_2().apply { n = Runnable { runs++ } }
        run(target, 10)
        // The second dispatch must not run the runnable again.
        run(target, 10)
        assertEquals(1, runs)
        assertNull(target.n)
    }

    @Test
    fun processLifecyclePausesAndStopsOnlyWhenNoActivityIsLeft() {
        val resumed = H_2().apply { n = 1 }
        // With n set nothing is sent; with only m set a pause goes out and p stays false; with
        // neither set, both pause and stop go out and o and p turn true.
        run(resumed, 13)
        assertTrue(resumed.r.events.isEmpty())
        val started = H_2().apply { m = 1 }
        run(started, 13)
        assertEquals(listOf(m_2.ON_PAUSE), started.r.events)
        assertFalse(started.p)
        val none = H_2()
        run(none, 13)
        assertEquals(listOf(m_2.ON_PAUSE, m_2.ON_STOP), none.r.events)
        assertTrue(none.o && none.p)
    }

    @Test
    fun otherCodesHandTheirTargetToTheHostHandler() {
        val targets = listOf(
            3 to ReactNativeFirebaseEventEmitter(), 6 to DevLoadingModule(), 11 to o_2(),
            15 to SurfaceMountingManager(), 16 to ReactChoreographer(), 17 to DevSettingsModule(),
            19 to FirebaseInstallations(), 20 to NetworkCallbackConnectivityReceiver(),
            21 to FlingGestureHandler(), 22 to HoverGestureHandler(), 23 to LongPressGestureHandler(),
            24 to PanGestureHandler(), 25 to TapGestureHandler(), 26 to RNGestureHandlerModule(),
            27 to RNGestureHandlerRootHelper(), 28 to ScreenContainer(), 29 to ScreenFragmentWrapper(),
            -1 to ScreenFragmentWrapper()
        )
        // Each host class counts its calls. Code -1 takes the same target type as code 29, and
        // each code must count exactly one call.
        for ((code, target) in targets) {
            run(target, code)
            assertEquals("code $code", 1, target.javaClass.getMethod("getRuns").invoke(target))
        }
        val call = RequestCall()
        run(call, 14)
        assertSame(call, `OkHttpNetworkFetcher$fetchWithRequest$1`.last)
        val managers = ArrayList<Any>()
        run(managers, 18)
        assertSame(managers, ViewManagerRegistry.last)
        // Dispatch casts without checking, so a wrong target for code 3, or a RequestCall under
        // code 99, throws ClassCastException.
        assertThrows(ClassCastException::class.java) { run(ScreenContainer(), 3) }
        assertThrows(ClassCastException::class.java) { run(call, 99) }
    }
}
