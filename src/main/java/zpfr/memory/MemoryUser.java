package zpfr.memory;

public interface MemoryUser {
	/**
	 * @param freeFraction Amount of memory to free.
	 */
	public void freeMemory(float freeFraction);
}
