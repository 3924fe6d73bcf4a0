/*
 * Abstract cache of values keyed by SHA1 strings, with optional priority and time given at
 * insertion. Tagging, starting and stopping garbage collection, and freeing by percentage do
 * nothing here, while lookup, storage, removal, freeing by megabytes and content logging are left
 * to subclasses.
 */
package zpfr.filter;

import zpfr.memory.MemoryUser;

public abstract class Cache  implements MemoryUser {
	public abstract Value get(String sha1);
	public abstract void set(String sha1, Object v);
	public abstract void set(String sha1, Object v, double priority);
	public abstract void set(String sha1, Object v, double priority, long time);
	public void addTag(String sha1, String tag, String value){
	};
	public abstract void remove(String sha1);
	public abstract void clear();
	public void startGarbageCollection() {};
	public void stopGarbageCollection() {};

	public abstract void freeMemory(long mb);
	@Override
	public void freeMemory(float percent) {

	}

	public abstract void debugLogContent();
}
