package cyberen

// A float value that can be moved to a target value at a defined time in the near or far future,
// passing through all the intermediate values between the current and the target value over the
// given transition time.
abstract class TimeInterpolatedVariable {

    //interpolation thread will be dedicated to perform the interior interpolation of the internal value between the sequential transitions
    private var thread: Thread? = null

    //the current value at which the operation is taking place...
    private var value: Float = 0f

    //all the transitions are defined through this list in one place...
    private val transitions = ArrayList<Transition>()

    //called whenever the current value changes; implemented by the extending class
    abstract fun onValueChange(value: Float)

    //set the current value and notify if it changed
    fun setValue(value: Float) {
        if (this.value == value) return
        this.value = value
        onValueChange(value)
    }

    /**
     * so for the created transition 3 values are needed
     * the start time (the time that determines until when the target value won't be achieved so at that point the value will start changing between the given and target value.)
     * the end time, or the time at which the target value will be attained fully.
     * the target value that will be achieved.
     */
    fun setValueTransition(targetValue: Float, targetDelayInMs: Long, transitionTimeInMs: Long) {
        val currentTime = System.currentTimeMillis()
        val endTime = currentTime + targetDelayInMs
        val startTime = endTime - transitionTimeInMs
        val transition = Transition(startTime, endTime, targetValue)

        //make this section thread safe
        synchronized(this) {
            //add the new transition
            insertTransition(transition)

            //If there is no interpolation thread currently dedicated to the internal variable's interpolation, start a new one...
            if (thread == null) startNewTread()
        }
    }

    private fun insertTransition(newTransition: Transition) {
        //keep the transitions that end before the new one starts, then append the new one
        val oldTransitions = ArrayList<Transition>()
        transitions.listIterator().apply {
            while (hasNext()) {
                val currentTransition = next()

                //the first old transition that has not ended before the new
                // transition starts is dropped together with all the
                // transitions after it, so no need to keep scanning
                if (newTransition.startTime <= currentTransition.endTime) {
                    break;
                } else {
                    oldTransitions.add(currentTransition);
                }
            }
        }
        oldTransitions.add(newTransition)
        transitions.apply {
            clear()
            addAll(oldTransitions)
        }
    }

    private fun startNewTread() {
        thread = InterpolationThread()
        thread?.start()
    }

    inner class InterpolationThread : Thread() {
        override fun run() {
            //until there are no more transitions left, work in parallel...
            while (thread != null) {

                //make the following section thread safe
                synchronized(this@TimeInterpolatedVariable) {
                    //interpolate the value at the current moment in time...
                    val currentTime = System.currentTimeMillis()

                    //pick up the current value of the variable and start then interpolating it...
                    var value = value

                    transitions.listIterator().apply {
                        while (hasNext()) {
                            //set the current interpolating transition...
                            val transition = next()

                            if (currentTime >= transition.endTime) {
                                //update the new value and continue to the next transition
                                //so this transition is considered complete so remove it from the list
                                value = transition.targetValue
                                remove()
                            } else if (currentTime >= transition.startTime) {
                                //find the alpha and interpolate till it's fully done
                                val alpha =
                                    (currentTime - transition.startTime).toFloat() / (transition.endTime - transition.startTime).toFloat()
                                //interpolate from the value at the transition's start to its final value
                                if (transition.startValue.isNaN()) transition.startValue = value
                                value = transition.startValue + (transition.targetValue - transition.startValue) * alpha
                                break
                            } else break
                        }
                    }

                    //update the new value
                    setValue(value)

                    //once all transitions have been completed this thread is no longer needed,
                    //so set it to null so it stops after the sleep
                    if (transitions.isEmpty()) thread = null
                }

                //pause briefly between updates
                sleep(15)
            }
        }
    }

    companion object {
        val TAG = TimeInterpolatedVariable::class.java.toString()
    }
}
