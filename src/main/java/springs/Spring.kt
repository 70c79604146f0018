package springs

/**
 * A damped spring of unit mass pulling toward [finalPosition]. A value settles once it is within
 * [valueThreshold] of the final position and slower than [velocityThreshold] per second, both
 * derived from the smallest change that shows, [minVisibleChange].
 */
class Spring(
    var finalPosition: Double,
    val stiffness: Double = 1500.0,
    val dampingRatio: Double = 0.5,
    minVisibleChange: Double = 1.0
) {
    class Step(val value: Float, val velocity: Float)

    /**
     * With the default minVisibleChange of 1.0, a value settles within 0.75 of the target and
     * under 46.875 per second.
     */
    val valueThreshold = minVisibleChange * 0.75
    val velocityThreshold = valueThreshold * 62.5

    /** The value and velocity [elapsedMs] after being at [value] with [velocity] per second. */
    fun update(value: Double, velocity: Double, elapsedMs: Long): Step {
        // Seconds, because velocity is per second.
        val t = elapsedMs / 1000.0
        val x0 = value - finalPosition
        // Mass is 1, so the natural frequency is sqrt(stiffness). For 1500 that is about 38.73,
        // and decay is about 19.36 at ratio 0.5.
        val natural = Math.sqrt(stiffness)
        val decay = dampingRatio * natural
        val x: Double
        val v: Double
        if (dampingRatio < 1) {
            val omega = natural * Math.sqrt(1 - dampingRatio * dampingRatio)
            // Chosen so the velocity at t = 0 equals the given velocity.
            val b = (decay * x0 + velocity) / omega
            val cos = Math.cos(omega * t)
            val sin = Math.sin(omega * t)
            val e = Math.exp(-decay * t)
            x = e * (x0 * cos + b * sin)
            v = e * (omega * (b * cos - x0 * sin) - decay * (x0 * cos + b * sin))
        } else if (dampingRatio == 1.0) {
            // From x'(0) = b - natural * x0 = velocity.
            val b = velocity + natural * x0
            val e = Math.exp(-natural * t)
            x = (x0 + b * t) * e
            v = (b - natural * (x0 + b * t)) * e
        } else {
            val root = natural * Math.sqrt(dampingRatio * dampingRatio - 1)
            val r1 = -decay + root
            val r2 = -decay - root
            // c1 + c2 = x0 and r1 * c1 + r2 * c2 = velocity fit both starting conditions.
            val c1 = (velocity - r2 * x0) / (r1 - r2)
            val c2 = x0 - c1
            val e1 = c1 * Math.exp(r1 * t)
            val e2 = c2 * Math.exp(r2 * t)
            x = e1 + e2
            v = r1 * e1 + r2 * e2
        }
        // Turns the offset back into an absolute position.
        return Step((x + finalPosition).toFloat(), v.toFloat())
    }
}
