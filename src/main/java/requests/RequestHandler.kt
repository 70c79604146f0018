package requests

import queues.TaskQueue

/** Carries out [request] through [queue]. */
class RequestHandler(val queue: TaskQueue, val request: Runnable)
