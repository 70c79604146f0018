package calls

/** A network call, only passed on. */
class RequestCall
