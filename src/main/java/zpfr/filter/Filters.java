/*
 * Static helpers for trees of Filter nodes, where each node holds child filters under argument
 * names and Constant leaves hold values. They walk argument chains and paths, copy trees with some
 * arguments or constants swapped, estimate a tree's size and test whether it can be previewed. The
 * variant-parameter methods compare two trees of the same shape and return ArgPaths to the
 * constants that differ, flat or grouped by parent path. interpolate and interpolateGeometricAware
 * use those paths to build a copy of the first tree with each differing number blended by weight.
 * The last two methods sample a function of (x, y) around the unit circle into flat tables.
 */
package zpfr.filter;

import android.graphics.Color;

import zenderex.Pair;
import zenderex.TypedFunction2;
import zenderex.TypedPredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import unnamed.StringDecoder2;

public class Filters
{
    public static final String TAG = Filters.class.toString();

    /**
     * Follows the argument under one fixed decoded name n times, returning the filter reached;
     * with n of zero or less the given filter comes back unchanged, and null comes back as soon as
     * a step has no argument.
     */
    public static Filter getNthSource(Filter filter, int n)
    {
        while(n > 0)
        {
            filter = filter.getArg(StringDecoder2.decode(""));

            if(filter == null) return null;

            n--;
        }

        return filter;
    }

    /**
     * Walks the same fixed argument chain until it reaches a filter whose class is exactly cl (a
     * subclass does not match), or returns null when the chain ends; the starting filter must not
     * be null.
     */
    public static Filter getSourceOfClass(Filter filter, Class cl)
    {
        while(filter.getClass() != cl)
        {
            filter = filter.getArg(StringDecoder2.decode(""));

            if(filter == null) return null;
        }

        return filter;
    }

    /**
     * Copies the filter, then sets every argument named in argNames on the copy, taking it from
     * mapping when present and from the original otherwise; mapping keys that are not argument
     * names are ignored.
     */
    public static Filter copyAndChangeArgs(Filter filter, HashMap<String, Filter> mapping)
    {
        Filter copy = filter.copy();

        for(String name : filter.argNames)
        {
            if(mapping.containsKey(name))
            {
                copy.setArg(name, mapping.get(name));
            }
            else
            {
                copy.setArg(name, filter.getArg(name));
            }
        }

        return copy;
    }

    public static Filter copyIdFree(Filter filter)
    {
        // removeIds rewires the filter it is given in place, so it is handed the result of copy()
        // rather than the caller's filter.
        return removeIds(filter.copy());
    }

    /**
     * Skips through any chain of Identity nodes to the first non-Identity filter, then does the
     * same for each of its arguments recursively, so a tree A -> Identity -> Identity -> B comes
     * back as A -> B.
     */
    public static Filter removeIds(Filter f)
    {
        while(f instanceof Identity) f = f.getArg(StringDecoder2.decode(""));
        // A chain that ends in null, or a null argument, stays null, which also ends the recursion
        // for that branch.
        if(f == null) return null;

        for(String name : f.argNames)
        {
            f.setArg(name, removeIds(f.getArg(name)));
        }

        return f;
    }

    /**
     * Like copyAndChangeArgs, but each value in args is wrapped in a new Constant before being set
     * on the copy.
     */
    public static Filter copyAndChangeConstantArgs(Filter filter, HashMap<String, Object> args)
    {
        Filter copy = filter.copy();

        for(String argName : filter.argNames)
        {
            if(args.containsKey(argName))
            {
                copy.setArg(argName, new Constant(args.get(argName)));
            }
            else
            {
                copy.setArg(argName, filter.getArg(argName));
            }
        }

        return copy;
    }

    /**
     * Works on the given filter itself, not a copy: matching arguments are replaced with new
     * Constants and all others are left as they are.
     */
    public static void changeConstantArgs(Filter filter, HashMap<String, Object> args)
    {
        for(String argName : filter.argNames)
        {
            if(args.containsKey(argName))
            {
                filter.setArg(argName, new Constant(args.get(argName)));
            }
        }
    }

    /**
     * Estimates the size of a tree: each node counts 200, a Constant adds its value's size, and
     * children are added recursively; a Constant holding the String "abc" with no arguments gives
     * 200 + (3 * 4 + 16) = 228.
     */
    public static int getFilterSize(Filter filter)
    {
        int size = 200;

        if(filter instanceof Constant && ((Constant) filter).getValue() != null && ((Constant) filter).getValue().getValue() != null)
            size += getValueSize(((Constant) filter).getValue().getValue());

        for(String argName : filter.argNames)
            size += getFilterSize(filter.getArg(argName));

        return size;
    }

    /**
     * Null counts 0, a Boolean or Number 16, a String four per character plus 16, a Collection 30
     * plus the size of each element, and anything else 16.
     */
    public static int getValueSize(Object object)
    {
        if(object == null) return 0;
        else if(object instanceof Boolean || object instanceof Number) return 16;
        else if(object instanceof String) return ((String) object).length() * 4 + 16;
        else if(object instanceof Collection)
        {
            int count = 30;
            // Nested collections recurse, so a list of two Integers counts 30 + 16 + 16 = 62.
            for(Object element : ((Collection) object)) count += getValueSize(element);

            return count;
        }
        else if(object instanceof Map)
        {
            Map map = (Map) object;

            for(Object key : map.keySet())
            {
                int size = getValueSize(key) + getValueSize(map.get(key));
            }
        }

        return 16;
    }

    // can get value, or can be evaluated
    public static boolean isPreviewable(Filter filter, final Cache cache)
    {
        // A cached entry for this node's hash makes the whole subtree previewable without looking
        // at its children; otherwise the node itself and every argument, recursively, must be
        // previewable.
        if(cache.get(filter.getSHA1()) != null) return true;
        if(!filter.isPreviewable()) return false;

        for(Filter f : filter.args.values())
            if(!isPreviewable(f, cache))
                return false;

        return true;
    }

    /**
     * Builds a copy of source in which each Variable node is replaced with base, so a filter
     * written against a variable input can be attached to a concrete source.
     */
    public static Filter apply(Filter source, Filter base)
    {
        Filter app = source.copy();

        app.replaceAll(new TypedPredicate<Filter>()
        {
            @Override
            public boolean eval(Filter filter)
            {
                return filter instanceof Variable;
            }
        }, base);

        return app;
    }

    /**
     * Returns paths to every argument where two trees differ, or null when either root is null or
     * the roots differ in class.
     */
    public static ArrayList<ArgPath> getVariantParameters(Filter parent1, Filter parent2)
    {
        if(parent1 == null || parent2 == null || parent1.getClass() != parent2.getClass()) return null;

        ArrayList<ArgPath> difs = new ArrayList<>();
        // Uses the union of both nodes' argument names so an argument present on only one side is
        // still compared; as a HashSet, the order of the resulting paths is not fixed.
        HashSet<String> argNames = new HashSet<>(parent1.argNames);
        argNames.addAll(parent2.argNames);

        for(String argName : argNames)
        {
            Filter arg1 = parent1.getArg(argName);
            Filter arg2 = parent2.getArg(argName);

            // Two Constants are compared by hash; equal hashes add nothing. Example:
            // blur(radius=2, src=img) against blur(radius=3, src=img) yields the single path
            // [radius].
            if(arg1 instanceof Constant && arg2 instanceof Constant)
            {
                if(!arg1.getSHA1().equals(arg2.getSHA1()))
                {
                    ArgPath path = new ArgPath();
                    path.prepend(argName);
                    difs.add(path);
                }
            }
            else
            {
                // Any other pair recurses; a null result (class mismatch, or an argument missing
                // on one side) records the whole argument as one difference instead of looking
                // deeper.
                ArrayList<ArgPath> retrieved = getVariantParameters(arg1, arg2);

                if(retrieved == null)
                {
                    ArgPath path = new ArgPath();
                    path.prepend(argName);
                    difs.add(path);
                }
                else
                {
                    // Paths from the recursion are extended with this level's name, so they stay
                    // rooted at parent1.
                    for(ArgPath path : retrieved) path.prepend(argName);

                    difs.addAll(retrieved);
                }
            }
        }

        return difs;
    }

    /**
     * Same comparison as getVariantParameters, but the differing paths are grouped by the path of
     * the node that directly holds them; this node's own differences go under the empty ArgPath.
     */
    public static HashMap<ArgPath, ArrayList<ArgPath>> getVariantParametersPerParent(Filter parent1, Filter parent2)
    {
        if(parent1 == null || parent2 == null || parent1.getClass() != parent2.getClass()) return null;

        HashMap<ArgPath, ArrayList<ArgPath>> difs = new HashMap<>();
        HashSet<String> argNames = new HashSet<>(parent1.argNames);
        argNames.addAll(parent2.argNames);

        ArrayList<ArgPath> localDifs = new ArrayList<>();

        for(String argName : argNames)
        {
            Filter arg1 = parent1.getArg(argName);
            Filter arg2 = parent2.getArg(argName);

            if(arg1 instanceof Constant && arg2 instanceof Constant)
            {
                if(!arg1.getSHA1().equals(arg2.getSHA1()))
                {
                    ArgPath path = new ArgPath();
                    path.prepend(argName);
                    localDifs.add(path);
                }
            }
            else
            {
                HashMap<ArgPath, ArrayList<ArgPath>> retrieved = getVariantParametersPerParent(arg1, arg2);

                if(retrieved == null)
                {
                    ArgPath path = new ArgPath();
                    path.prepend(argName);
                    localDifs.add(path);
                }
                else
                {
                    // ArgPath hashes its content, so each key is extended with argName before it
                    // is put into difs; changing it after insertion would leave it in the wrong
                    // hash bucket.
                    for(Map.Entry<ArgPath, ArrayList<ArgPath>> entry : retrieved.entrySet())
                    {
                        // prefix the parent path
                        entry.getKey().prepend(argName);

                        // prefix the differences
                        for(ArgPath path : entry.getValue()) path.prepend(argName);

                        difs.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        // The empty-path entry is only added when this node has differences of its own, so a node
        // with none adds no key.
        if(!localDifs.isEmpty()) difs.put(new ArgPath(), localDifs);

        return difs;
    }

    /**
     * With coerceTypeEquality false this behaves like the two-argument version; with it true, a
     * class mismatch returns one entry mapping the empty path to an empty list, so the caller
     * records that argument's path as a parent with no differing constants instead of marking the
     * whole argument as a difference.
     */
    public static HashMap<ArgPath, ArrayList<ArgPath>> getVariantParametersPerParent(Filter parent1, Filter parent2, boolean coerceTypeEquality)
    {
        if(parent1 == null || parent2 == null) return null;

        if(!(parent1.getClass() == parent2.getClass()))
        {
            if(coerceTypeEquality)
            {
                ArgPath p = new ArgPath();
                ArrayList<ArgPath> ps = new ArrayList<>();

                HashMap<ArgPath, ArrayList<ArgPath>> hm = new HashMap<>();
                hm.put(p, ps);

                return hm;
            }
            else
            {
                return null;
            }
        }

        HashMap<ArgPath, ArrayList<ArgPath>> difs = new HashMap<>();
        HashSet<String> argNames = new HashSet<>(parent1.argNames);
        argNames.addAll(parent2.argNames);

        ArrayList<ArgPath> localDifs = new ArrayList<>();

        for(String argName : argNames)
        {
            Filter arg1 = parent1.getArg(argName);
            Filter arg2 = parent2.getArg(argName);

            if(arg1 instanceof Constant && arg2 instanceof Constant)
            {
                if(!arg1.getSHA1().equals(arg2.getSHA1()))
                {
                    ArgPath path = new ArgPath();
                    path.prepend(argName);
                    localDifs.add(path);
                }
            }
            else
            {
                HashMap<ArgPath, ArrayList<ArgPath>> retrieved = getVariantParametersPerParent(arg1, arg2, coerceTypeEquality);

                if(retrieved == null)
                {
                    ArgPath path = new ArgPath();
                    path.prepend(argName);
                    localDifs.add(path);
                }
                else
                {
                    for(Map.Entry<ArgPath, ArrayList<ArgPath>> entry : retrieved.entrySet())
                    {
                        // prefix the parent path
                        entry.getKey().prepend(argName);

                        // prefix the differences
                        for(ArgPath path : entry.getValue()) path.prepend(argName);

                        difs.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        if(!localDifs.isEmpty()) difs.put(new ArgPath(), localDifs);

        return difs;
    }

    /**
     * Follows the names from the root downward and returns null as soon as a step is missing;
     * parent must not be null.
     */
    public static Filter getArg(Filter parent, ArrayList<String> path)
    {
        for(String argName : path)
        {
            parent = parent.getArg(argName);

            if(parent == null) return null;
        }

        return parent;
    }

    /**
     * ArgPath.get(0) is the outermost name, so this walks from parent1's root toward the leaf just
     * like the list version.
     */
    public static Filter getArg(Filter parent, ArgPath path)
    {
        for(int i = 0; i < path.size(); i++)
        {
            parent = parent.getArg(path.get(i));

            if(parent == null) return null;
        }

        return parent;
    }

    /**
     * Descends through all names but the last and sets the last one on the node reached; a missing
     * step leaves the tree unchanged, and an empty path throws when reading the last name.
     */
    public static void changeArg(Filter parent, ArrayList<String> path, Filter newVal)
    {
        for(int i = 0; i < path.size() - 1; i++)
        {
            parent = parent.getArg(path.get(i));

            if(parent == null) return;
        }

        parent.setArg(path.get(path.size() - 1), newVal);
    }

    /**
     * Same as the list version but indexed through ArgPath.get, which counts from the outermost
     * name.
     */
    public static void changeArg(Filter parent, ArgPath path, Filter newVal)
    {
        for(int i = 0; i < path.size() - 1; i++)
        {
            parent = parent.getArg(path.get(i));

            if(parent == null) return;
        }

        parent.setArg(path.get(path.size() - 1), newVal);
    }

    /**
     * Returns a copy of a in which every constant that differs from b is set to the linear blend a
     * * (1 - weight) + b * weight; both trees must match in shape and every differing argument
     * must be a numeric Constant, or a RuntimeException is thrown.
     */
    public static Filter interpolate(Filter a, Filter b, float weight)
    {
        ArrayList<ArgPath> paths = Filters.getVariantParameters(a, b);

        // Null means the roots themselves could not be compared, for example different classes.
        if(paths == null) throw new RuntimeException(StringDecoder2.decode(""));

        Filter interp = a.copy();

        // interpolate constants
        for(ArgPath path : paths)
        {
            Filter arg1 = Filters.getArg(a, path);
            Filter arg2 = Filters.getArg(b, path);

            // A path from getVariantParameters can also mark a whole mismatched subtree; such
            // arguments are not Constants and are rejected by the checks below.
            if(arg1 == null || arg2 == null) throw new RuntimeException(StringDecoder2.decode("") + path);

            if(!Filters.isNumericalConstant(arg1))
            {
                throw new RuntimeException(StringDecoder2.decode("") + path + StringDecoder2.decode("") + arg1.out());
            }
            if(!Filters.isNumericalConstant(arg2))
            {
                throw new RuntimeException(StringDecoder2.decode("") + path + StringDecoder2.decode("") + arg2.out());
            }

            float val1 = Filters.asFloat(arg1);
            float val2 = Filters.asFloat(arg2);

            // Example: radius 2 and 4 at weight 0.25 give 2 * 0.75 + 4 * 0.25 = 2.5, which
            // Math.round turns into 3.
            float interpVal = val1 * (1 - weight) + val2 * (weight);
            Object interp2;

            // The result stays an Integer only when both sides are Integers; one Float side makes
            // it a Float.
            if(isIntegerConstant(arg1) && isIntegerConstant(arg2))
            {
                interp2 = Integer.valueOf(Math.round(interpVal));
            }
            else
            {
                interp2 = new Float(interpVal);
            }

            Filters.changeArg(interp, path, new Constant(interp2));
        }

        return interp;
    }

    /**
     * Calls the four-argument version with coerceTypeEquality false, so a class mismatch anywhere
     * throws or is recorded as a difference.
     */
    public static Filter interpolateGeometricAware(Filter a, Filter b, float weight)
    {
        return interpolateGeometricAware(a, b, weight, false);
    }

    /**
     * Blends like interpolate, but groups differences by parent so colours are blended per
     * channel, geometric values by ratio, and values linked to a geometric sibling follow that
     * sibling's curve.
     */
    public static Filter interpolateGeometricAware(Filter a, Filter b, float weight, boolean coerceTypeEquality)
    {
        HashMap<ArgPath, ArrayList<ArgPath>> paths = getVariantParametersPerParent(a, b, coerceTypeEquality);

        // Null only comes when a or b is null, or their root classes differ with coercion off.
        if(paths == null) throw new RuntimeException(StringDecoder2.decode(""));

        Filter interp = a.copy();

        // interpolate constants
        for(ArgPath parentPath : paths.keySet())
        {
            ArrayList<ArgPath> subPaths = paths.get(parentPath);

            // put geometric paths first, followed by the rest
            ArrayList<ArgPath> rearranged1 = new ArrayList<>();
            // subPaths is reordered in place, so the list held by the paths map changes as well;
            // rearranged1 keeps only this parent's geometric paths for the partner search below.
            ArrayList<ArgPath> rearranged2 = new ArrayList<>();

            for(ArgPath path : subPaths)
            {
                if(isGeometric(path)) rearranged1.add(path);
                else rearranged2.add(path);
            }

            subPaths.clear();
            subPaths.addAll(rearranged1);
            subPaths.addAll(rearranged2);

            // Linking between arguments is asked of a's node at the parent path.
            Filter interpParent1 = Filters.getArg(a, parentPath);
            Filter interpParent2 = Filters.getArg(b, parentPath);

            for(ArgPath path : subPaths)
            {
                Filter arg1 = Filters.getArg(a, path);
                Filter arg2 = Filters.getArg(b, path);

                if(arg1 == null || arg2 == null) throw new RuntimeException(StringDecoder2.decode("") + path);

                // With coercion on, each path is only checked for presence on both sides, and the
                // copied value from a stays.
                if(coerceTypeEquality) continue;

                if(!Filters.isNumericalConstant(arg1))
                {
                    throw new RuntimeException(StringDecoder2.decode("") + path + StringDecoder2.decode("") + arg1.out());
                }
                if(!Filters.isNumericalConstant(arg2))
                {
                    throw new RuntimeException(StringDecoder2.decode("") + path + StringDecoder2.decode("") + arg2.out());
                }

                float interpVal;
                Integer colorVal = null;
                float val1 = Filters.asFloat(arg1);
                float val2 = Filters.asFloat(arg2);

                // Colour blending goes channel by channel on the packed ARGB ints. Example: black
                // 0xFF000000 and white 0xFFFFFFFF at weight 0.5 give 127.5 per colour channel,
                // rounded to 128, so 0xFF808080.
                if(isColor(path))
                {
                    // the colours' own ints: a float keeps only 24 bits of them
                    int c1 = ((Number) ((Constant) arg1).getValue().getValue()).intValue();
                    int c2 = ((Number) ((Constant) arg2).getValue().getValue()).intValue();

                    int r = Math.round(Color.red(c1) * (1 - weight) + Color.red(c2) * (weight));
                    int g = Math.round(Color.green(c1) * (1 - weight) + Color.green(c2) * (weight));
                    int b2 = Math.round(Color.blue(c1) * (1 - weight) + Color.blue(c2) * (weight));
                    int a2 = Math.round(Color.alpha(c1) * (1 - weight) + Color.alpha(c2) * (weight));

                    // colorVal keeps the exact packed int, which is what gets stored when both
                    // constants are Integers.
                    colorVal = Color.argb(a2, r, g, b2);
                    interpVal = colorVal;
                }
                else if(isGeometric(path) && val1 != 0 && val2 != 0)
                {
                    // Geometric blend keeps equal ratios per step: 2 and 8 at weight 0.5 give 2 *
                    // sqrt(4) = 4, where a linear blend would give 5. Zero on either side skips
                    // this branch.
                    interpVal = (float) (val1 * Math.pow(val2 / val1, weight));
                }
                else
                {
                    // For a non-geometric value, looks among the geometric differences of the same
                    // parent for one the parent links to this argument by name.
                    ArgPath partnerPath = null;
                    String path2 = path.getArgName();

                    for(ArgPath p2 : rearranged1)
                    {
                        String pp2 = p2.getArgName();

                        if(interpParent1.isGeometricallyLinked(pp2, path2))
                        {
                            partnerPath = p2;
                            break;
                        }
                    }

                    if(partnerPath != null)
                    {
                        Filter arg3 = Filters.getArg(a, partnerPath);
                        Filter arg4 = Filters.getArg(b, partnerPath);

                        if(arg3 == null || arg4 == null) throw new RuntimeException(StringDecoder2.decode("") + partnerPath);
                        if(!Filters.isNumericalConstant(arg3))
                        {
                            throw new RuntimeException(StringDecoder2.decode("") + partnerPath + StringDecoder2.decode("") + arg3.out());
                        }
                        if(!Filters.isNumericalConstant(arg4))
                        {
                            throw new RuntimeException(StringDecoder2.decode("") + partnerPath + StringDecoder2.decode("") + arg4.out());
                        }

                        float val3 = Filters.asFloat(arg3);
                        float val4 = Filters.asFloat(arg4);

                        // With no usable ratio (a zero, or no change in the partner) the value
                        // falls back to a linear blend.
                        if(val3 == 0 || val4 == 0 || val3 == val4)
                        {
                            interpVal = (val1 * (1 - weight) + val2 * (weight));
                        }
                        else
                        {
                            // reshape the weight to follow the geometric change of the linked partner
                            float f = val4 / val3;
                            // w2 simplifies to (f^weight - 1) / (f - 1): the share of its linear
                            // range the partner has covered. Example: partner 1 to 4 at weight 0.5
                            // reaches 2, one third of the way, so w2 is 1/3 and this value also
                            // moves one third of the way.
                            float k = (float) Math.log(f) / (f - 1);
                            float w2 = (float) (-k / (float) Math.log(f) + k / (float) Math.log(f) * Math.pow(f, weight));
                            interpVal = val1 * (1 - w2) + val2 * (w2);
                        }
                    }
                    else
                    {
                        interpVal = (val1 * (1 - weight) + val2 * (weight));
                    }
                }

                Object interp2;

                // Packed colours keep colorVal; other integer pairs are rounded, and anything with
                // a Float side is stored as a Float.
                if(isIntegerConstant(arg1) && isIntegerConstant(arg2))
                {
                    interp2 = colorVal != null ? colorVal : Integer.valueOf(Math.round(interpVal));
                }
                else
                {
                    interp2 = new Float(interpVal);
                }

                Filters.changeArg(interp, path, new Constant(interp2));
            }
        }

        return interp;
    }

    /**
     * Case-insensitive match of the name against decoded fragments, either contained in it or
     * equal to it.
     */
    public static boolean isGeometric(String name)
    {
        return name.toLowerCase().contains(StringDecoder2.decode(""))
                || name.toLowerCase().contains(StringDecoder2.decode(""))
                || name.toLowerCase().equals(StringDecoder2.decode(""))
                || name.toLowerCase().equals(StringDecoder2.decode(""));
    }

    /**
     * Case-insensitive test for one decoded fragment inside the name.
     */
    public static boolean isColor(String name)
    {
        return name.toLowerCase().contains(StringDecoder2.decode(""));
    }

    /**
     * Only the last name in the list, the leaf argument, decides; an empty list is never
     * geometric.
     */
    public static boolean isGeometric(ArrayList<String> path)
    {
        return !path.isEmpty() && isGeometric(path.get(path.size() - 1));
    }

    /**
     * get(size - 1) on an ArgPath is the leaf name, the same one getArgName returns.
     */
    public static boolean isGeometric(ArgPath path)
    {
        return path.size() != 0 && isGeometric(path.get(path.size() - 1));
    }

    public static boolean isColor(ArgPath path)
    {
        return path.size() != 0 && isColor(path.get(path.size() - 1));
    }

    /**
     * Requires Constant's value wrapper to be non-null; any Number type counts, Integer and Float
     * alike.
     */
    public static boolean isNumericalConstant(Filter filter)
    {
        return filter instanceof Constant && ((Constant) filter).getValue().getValue() instanceof Number;
    }

    public static boolean isIntegerConstant(Filter filter)
    {
        return filter instanceof Constant && ((Constant) filter).getValue().getValue() instanceof Integer;
    }

    /**
     * Only valid for a numeric Constant; other filters fail the cast.
     */
    public static float asFloat(Filter filter)
    {
        return ((Number) ((Constant) filter).getValue().getValue()).floatValue();
    }

    /**
     * Path from a root filter down to an argument, built leaf first: prepend appends to the inner
     * list and get(pos) reads from its end. Example: prepend("radius") then prepend("src") stores
     * [radius, src], so get(0) is src, get(1) is radius and getArgName() is radius.
     */
    public static class ArgPath
    {
        /**
         * Stored leaf first; equals and hashCode read this list, so a path used as a map key must
         * not change after insertion.
         */
        public ArrayList<String> path = new ArrayList<>();

        public void prepend(String arg)
        {
            path.add(arg);
        }

        public int size()
        {
            return path.size();
        }

        public String getArgName()
        {
            return get(path.size() - 1);
        }

        public String get(int pos)
        {
            return path.get(path.size() - 1 - pos);
        }

        @Override
        public String toString()
        {
            StringBuffer buff = new StringBuffer();

            // Names are appended outermost first, the same order getArg walks.
            for(int i = 0; i < size(); i++)
            {
                buff.append((i != 0 ? "" : "") + get(i));
            }

            return buff.toString();
        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;

            ArgPath argPath = (ArgPath) o;

            return path != null ? path.equals(argPath.path) : argPath.path == null;
        }

        @Override
        public int hashCode()
        {
            return path != null ? path.hashCode() : 0;
        }
    }

    /**
     * Samples evaluator1 on the unit circle as four arcs centred on +x, -x, +y and -y, each
     * spanning 45 degrees to either side in 2 * numDivisions + 1 steps, stored in that order;
     * numDivisions * 8 + 4 is that total. numDivisions should be at least 1, since zero makes each
     * step 0 / 0f.
     */
    public static float[] generateAngularLookupTable(int numDivisions, TypedFunction2<Float, Float, Float> evaluator1)
    {
        ////////////////////////////////////////////////////////////////////
        // generate the lookup tables

        // four arcs of 2 * numDivisions + 1 samples each
        float[] lookup = new float[numDivisions * 8 + 4];
        // The four arcs share this running index, so the right arc fills 0 to 2n, the left arc 2n
        // + 1 to 4n + 1, and so on.
        int i = 0;

        // right arc: x = sqrt(1 - y^2), y from -1/sqrt(2) to 1/sqrt(2)
        for(int d0 = -numDivisions; d0 <= numDivisions; d0++)
        {
            // frac runs evenly from -sqrt(2)/2 to sqrt(2)/2; with numDivisions 2 it takes -0.707,
            // -0.354, 0, 0.354, 0.707. Each 45-degree corner point is sampled by two arcs.
            double frac = Math.sqrt(2) / 2 * d0 / (float) numDivisions;
            double x = Math.sqrt(1 - frac * frac);
            double y = frac;

            lookup[i++] = evaluator1.eval((float) x, (float) y);
        }

        // left arc: x = -sqrt(1 - y^2), y from -1/sqrt(2) to 1/sqrt(2)
        for(int d0 = -numDivisions; d0 <= numDivisions; d0++)
        {
            double frac = Math.sqrt(2) / 2 * d0 / (float) numDivisions;
            double x = -Math.sqrt(1 - frac * frac);
            double y = frac;

            lookup[i++] = evaluator1.eval((float) x, (float) y);
        }

        // top arc: y = sqrt(1 - x^2), x from -1/sqrt(2) to 1/sqrt(2)
        for(int d0 = -numDivisions; d0 <= numDivisions; d0++)
        {
            double frac = Math.sqrt(2) / 2 * d0 / (float) numDivisions;
            double y = Math.sqrt(1 - frac * frac);
            double x = frac;

            lookup[i++] = evaluator1.eval((float) x, (float) y);
        }

        // bottom arc: y = -sqrt(1 - x^2), x from -1/sqrt(2) to 1/sqrt(2)
        for(int d0 = -numDivisions; d0 <= numDivisions; d0++)
        {
            double frac = Math.sqrt(2) / 2 * d0 / (float) numDivisions;
            double y = -Math.sqrt(1 - frac * frac);
            double x = frac;

            lookup[i++] = evaluator1.eval((float) x, (float) y);
        }

        return lookup;
    }

    /**
     * Same sample points and layout as generateAngularLookupTable, but the evaluator returns two
     * values per point, written to two tables at the same index.
     */
    public static Pair<float[], float[]> generateAngularLookupTables(int numDivisions, TypedFunction2<Float, Float, Pair<Float, Float>> evaluator1)
    {
        ////////////////////////////////////////////////////////////////////
        // generate the lookup tables

        // four arcs of 2 * numDivisions + 1 samples each
        float[] lookup1 = new float[numDivisions * 8 + 4];
        float[] lookup2 = new float[numDivisions * 8 + 4];

        int i = 0;

        // right arc: x = sqrt(1 - y^2), y from -1/sqrt(2) to 1/sqrt(2)
        for(int d0 = -numDivisions; d0 <= numDivisions; d0++)
        {
            double frac = Math.sqrt(2) / 2 * d0 / (float) numDivisions;
            double x = Math.sqrt(1 - frac * frac);
            double y = frac;

            Pair<Float, Float> pair = evaluator1.eval((float) x, (float) y);

            lookup1[i] = pair.left;
            lookup2[i] = pair.right;

            i++;
        }

        // left arc: x = -sqrt(1 - y^2), y from -1/sqrt(2) to 1/sqrt(2)
        for(int d0 = -numDivisions; d0 <= numDivisions; d0++)
        {
            double frac = Math.sqrt(2) / 2 * d0 / (float) numDivisions;
            double x = -Math.sqrt(1 - frac * frac);
            double y = frac;

            Pair<Float, Float> pair = evaluator1.eval((float) x, (float) y);

            lookup1[i] = pair.left;
            lookup2[i] = pair.right;

            i++;
        }

        // top arc: y = sqrt(1 - x^2), x from -1/sqrt(2) to 1/sqrt(2)
        for(int d0 = -numDivisions; d0 <= numDivisions; d0++)
        {
            double frac = Math.sqrt(2) / 2 * d0 / (float) numDivisions;
            double y = Math.sqrt(1 - frac * frac);
            double x = frac;

            Pair<Float, Float> pair = evaluator1.eval((float) x, (float) y);

            lookup1[i] = pair.left;
            lookup2[i] = pair.right;

            i++;
        }

        // bottom arc: y = -sqrt(1 - x^2), x from -1/sqrt(2) to 1/sqrt(2)
        for(int d0 = -numDivisions; d0 <= numDivisions; d0++)
        {
            double frac = Math.sqrt(2) / 2 * d0 / (float) numDivisions;
            double y = -Math.sqrt(1 - frac * frac);
            double x = frac;

            Pair<Float, Float> pair = evaluator1.eval((float) x, (float) y);

            lookup1[i] = pair.left;
            lookup2[i] = pair.right;

            i++;
        }

        return new Pair(lookup1, lookup2);
    }
}
