package layouts

import android.content.Context
import android.widget.FrameLayout

/** A layout measured again after changes; [unboundedHeight] lets its height follow its content. */
class MeasuredLayoutView(context: Context) : FrameLayout(context) {
    /**
     * When true, height is measured unbounded, so a 30-pixel child gives height 30.
     */
    var unboundedHeight = false
}

/** A task the caller defers to a later frame. */
fun interface DeferredTask {
    fun execute()
}
