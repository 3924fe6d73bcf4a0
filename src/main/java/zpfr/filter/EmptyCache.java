/*
 * A cache that stores nothing: each set, remove, freeMemory, clear and debugLogContent call
 * returns without effect, and get always returns null. Every lookup through it is therefore a
 * miss.
 */
package zpfr.filter;

public class EmptyCache extends Cache {

    @Override
    public void set(String signature, Object value) {

    }

    @Override
    public void set(String signature, Object value, double computationTime) {

    }

    @Override
    public void set(String signature, Object value, double computationTime, long size) {

    }

    @Override
    public Value get(String signature) {
        return null;
    }

    @Override
    public void remove(String signature) {

    }

    @Override
    public synchronized void freeMemory(long size) {

    }

    @Override
    public synchronized void clear() {

    }

    @Override
    public void debugLogContent() {

    }

}
