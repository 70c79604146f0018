package metrics

/** Why events were dropped. */
enum class FailureReason { MAX_RETRIES_REACHED, INVALID_PAYLOD }
