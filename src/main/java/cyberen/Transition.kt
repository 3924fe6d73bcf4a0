package cyberen

import unnamed.StringDecoder2

/**
 * A data class representing an instantaneous/future transition of the TimeInterpolatedVariables current value off the
 * set target value with the defined time parameters...
 * it goes from the current value to the defined target value continuously between the start and end times.
 */
internal data class Transition(val startTime: Long, val endTime: Long, val targetValue: Float) {
    //the value at the first tick of the transition, which it interpolates from
    var startValue = Float.NaN

    override fun toString(): String {
        return StringDecoder2.decode("") + startTime + StringDecoder2.decode("") + endTime +
                StringDecoder2.decode("") + targetValue + ""
    }
}
