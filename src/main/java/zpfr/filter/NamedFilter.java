/*
 * Each instance holds either a ready filter or a generator; getFilter returns the filter, building
 * it from the generator on the first call and caching it.
 */
package zpfr.filter;

import zenderex.Generator;

// A filter offered under a name (e.g. a mask shape), made on first use; requiresPro marks the ones for paid users
public class NamedFilter {

    public final String name;
    public final boolean requiresPro;
    private Filter filter;
    private final Generator<Filter> generator;

    public NamedFilter(String name, Filter filter) {
        this(name, filter, false);
    }

    public NamedFilter(String name, Filter filter, boolean requiresPro) {
        this.name = name;
        this.filter = filter;
        this.generator = null;
        this.requiresPro = requiresPro;
    }

    public NamedFilter(String name, Generator<Filter> generator) {
        this(name, generator, false);
    }

    public NamedFilter(String name, Generator<Filter> generator, boolean requiresPro) {
        this.name = name;
        this.generator = generator;
        this.requiresPro = requiresPro;
    }

    /**
     * The method is synchronized, so concurrent first calls run the generator once; a null result
     * is not cached, so the generator runs again on the next call.
     */
    public synchronized Filter getFilter() {
        if (filter == null && generator != null) {
            filter = generator.eval();
        }
        return filter;
    }

    @Override
    public String toString() {
        return name;
    }
}
