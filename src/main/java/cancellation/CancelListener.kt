/*
 * Callback interface whose single method is called on a cancel.
 */
package cancellation

interface CancelListener {
    fun onCancel()
}
