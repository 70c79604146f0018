package app.dispatch

import android.content.Context
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.FrameLayout

/** The view that hosts a dropdown. */
class DropdownHost(context: Context) : FrameLayout(context) {
    fun setActive(active: Boolean) {
        // Sets the activated state that state_activated drawable selectors match.
        isActivated = active
    }
}

/** A dropdown shown under [autoCompleteView], with an end icon checked while it is open. */
class ExposedDropdownMenu(val autoCompleteView: AutoCompleteTextView) {
    val endIcon = CheckBox(autoCompleteView.context)
    /**
     * Kept in step with the popup; false again once it is dismissed.
     */
    var popupShowing = false

    fun setIconChecked(checked: Boolean) {
        endIcon.isChecked = checked
    }
}
