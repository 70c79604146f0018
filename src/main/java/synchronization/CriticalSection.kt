package synchronization

/** Work run while holding the event queue's lock. */
interface CriticalSection<T> {
    /**
     * Its result goes back to the caller holding the lock.
     */
    fun execute(): T
}
