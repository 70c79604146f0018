/*
 * Callback interface called when a consent info update succeeds.
 */
package consent

interface ConsentCallback {
    fun onConsentInfoUpdateSuccess()
}
