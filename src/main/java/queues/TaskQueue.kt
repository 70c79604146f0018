package queues

import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs its tasks one at a time, in the order given, on [executor]. */
class TaskQueue(private val executor: Executor) {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    fun enqueue(task: Runnable) {
        // The finally moves on even when a task throws, so one failure does not stall the queue.
        tasks.add(Runnable {
            try {
                task.run()
            } finally {
                next()
            }
        })
        // Only an idle queue starts work; otherwise the running task's finally starts this one.
        if (active == null) {
            next()
        }
    }

    @Synchronized
    private fun next() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
