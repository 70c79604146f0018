package app.events

/** What a cancel listener cancels; supplied by the caller. */
fun interface CancelHandler {
    /**
     * Called on cancel, before the work it wraps goes on to run.
     */
    fun cancel()
}
