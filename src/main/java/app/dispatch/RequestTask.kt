package app.dispatch

import requests.RequestHandler

/** Carries out [handler]'s request when run; [code] tells which task it is. */
class RequestTask(
    val handler: RequestHandler,
    val code: Int
) : Runnable {

    override fun run() {
        // Runs the request on the calling thread, not through the handler's queue.
        handler.request.run()
    }
}
