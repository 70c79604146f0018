package tracing

/**
 * take(127) leaves shorter names as they are.
 */
object TraceNames {
    /** [name] cut to the 127 characters that android.os.Trace accepts. */
    fun sectionName(name: String): String = name.take(127)
}
