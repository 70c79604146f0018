package views

import android.view.View

/** Takes [view] out of its parent when run. */
class ViewRemover(val view: View)
