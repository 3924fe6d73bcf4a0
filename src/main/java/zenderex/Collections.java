/*
 * Static helpers that convert between arrays, primitive arrays and collections, plus search, copy,
 * compare and selection utilities. The generic array builders create a new ArrayList or HashSet
 * and fill it through addAll, which treats a null array as empty. quickSelect finds the k-th
 * smallest float by calling partition on a shrinking window, reordering the caller's array in
 * place. The class holds no state.
 */
package zenderex;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Collections {
	
	/**
	 * A null array adds nothing; null elements are added as they are.
	 */
	public static <T> void addAll(Collection<T> collection, T[] array) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length; i++) {
			collection.add(array[i]);
		}
	}
	
	/* use varargs for array if necessary */
	public static <T> ArrayList<T> makeArrayList(T...values) {
		ArrayList<T> result = new ArrayList<T>();
		addAll(result, values);
		return result;
	}
	
	/* yes, makeArrayList(array) works just as well */
	public static <T> ArrayList<T> arrayList(T[] array) {
		ArrayList<T> result = new ArrayList<T>();
		addAll(result, array);
		return result;
	}
	
    /**
     * Copies into a new list, so later adds or removes on either list do not affect the other; the
     * elements themselves are shared.
     */
    public static <T> ArrayList<T> arrayList(ArrayList<T> list) {
        ArrayList<T> result = new ArrayList<T>();
        result.addAll(list);
        return result;
    }

    /**
     * Boxes each primitive one at a time, keeping order; the same pattern repeats for char, int,
     * float and double.
     */
    public static ArrayList<Byte> arrayList(byte[] list) {
        ArrayList<Byte> result = new ArrayList<Byte>();
        for (int i = 0; i < list.length; i++) {
            result.add(list[i]);
        }
        return result;
	}

    public static ArrayList<Character> arrayList(char[] list) {
        ArrayList<Character> result = new ArrayList<Character>();
        for (int i = 0; i < list.length; i++) {
            result.add(list[i]);
        }
        return result;
	}

    public static ArrayList<Integer> arrayList(int[] list) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < list.length; i++) {
            result.add(list[i]);
        }
        return result;
	}

    public static ArrayList<Float> arrayList(float[] list) {
        ArrayList<Float> result = new ArrayList<Float>();
        for (int i = 0; i < list.length; i++) {
            result.add(list[i]);
        }
        return result;
	}

    public static ArrayList<Double> arrayList(double[] list) {
        ArrayList<Double> result = new ArrayList<Double>();
        for (int i = 0; i < list.length; i++) {
            result.add(list[i]);
        }
        return result;
	}

    /**
     * Unboxes by index, so a null element throws NullPointerException. A List argument picks this
     * overload over the Collection one, as the more specific type.
     */
    public static int[] intArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Iterator-based version for collections without indexes. It fills the result in iteration
     * order, so for a HashSet that order is not defined.
     */
    public static int[] intArray(Collection<Integer> list) {
        int[] result = new int[list.size()];
        Iterator<Integer> iterator = list.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            result[i] = iterator.next();
            i++;
        }
        return result;
    }

    public static float[] floatArray(List<Float> list) {
        float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static float[] floatArray(Collection<Float> list) {
        float[] result = new float[list.size()];
        Iterator<Float> iterator = list.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            result[i] = iterator.next();
            i++;
        }
        return result;
    }

    /* shallow copy of the array */
	public static <T> T[] copyArray(T[] array) {
		if (array == null) {
			return null;
		}
		T[] copy = array.clone(); // clone keeps the runtime array type
		return copy;
	}
	
	/* might remove duplicates, same behavior as addAll */
	public static <T> HashSet<T> set(T[] array) {
        HashSet<T> result = new HashSet<T>();
        addAll(result, array);
        return result;
	}

    /**
     * Null-aware lookup: a null value matches a null element; otherwise value.equals(elem)
     * decides. A null array contains nothing.
     */
    public static <T> boolean contains(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T elem : array) {
            if (value == null) {
                if (elem == null) {
                    return true;
                }
            } else if (value.equals(elem)) { // handle equals
                return true;
            }
        }
        return false;
    }

    /* returns all indices of the maximum value, several if there are multiple maxima */
    public static <T extends Comparable<T>> Collection<Integer> argmax(List<T> values) {
        // Tracks the best value so far and the indices tied with it; a greater value clears the
        // list. Example: [2,5,5,1] gives [1,2], and an empty list gives an empty collection.
        Collection<Integer> indices = new LinkedList<Integer>();
        T maxValue = null;
        int remainingIndex = 0;
        for (T value : values) {
            if (maxValue == null) {
                // Adds 0 for the first element, which matches remainingIndex because it is still 0
                // at that point.
                indices.add(0);
                maxValue = value;
            } else {
                int comparison = maxValue.compareTo(value);
                if (comparison < 0) { // new max found
                    indices.clear();
                    indices.add(remainingIndex);
                    maxValue = value;
                } else if (comparison == 0) { // extra max found
                    indices.add(remainingIndex);
                }
                // else old max still valid
            }
            remainingIndex++;
        }
        return indices;
    }


	// Quickselect partition step
	public static int partition(float[] list, int left, int right, int pivotIndex) {
		 // Lomuto partition over list[left..right]: the pivot is parked at right, smaller elements
		 // are swapped to the front, and the pivot is placed after them. Returns the pivot's final
		 // index; everything to its left is smaller, and nothing to its right is smaller.
		 float pivotValue = list[pivotIndex];
		 list[pivotIndex] = list[right]; // Move pivot to end
		 list[right] = pivotValue;
		 int storeIndex = left;
		 for (int i = left; i < right; i++) {
			 if (list[i] < pivotValue) {
				 float tmp = list[i];
				 list[i] = list[storeIndex]; // swap list[i] and list[storeIndex]
				 list[storeIndex] = tmp;
				 storeIndex++;
			 }
		 }
		 float tmp = list[right];
		 list[right] = list[storeIndex]; // Move pivot to its final place
		 list[storeIndex] = tmp;
		 return storeIndex;
	}

    // modifies its input
	public static float quickSelect(float[] list, int k) {
		 // Returns the element that would sit at index k if the array were sorted ascending; k
		 // must be within 0..length-1. Example: {3,1,2} with k=1 first puts pivot 3 at index 2 and
		 // narrows to right=1, then puts pivot 2 at index 1 and returns 2.
		 int left = 0;
		 int right = list.length - 1;
		 while (true) {
			 // the leftmost element is used as pivot
			 int pivotIndex = left;
			 pivotIndex = partition(list, left, right, pivotIndex);
			 // Each round the pivot lands in its sorted place, so the search continues only on the
			 // side that contains k.
			 if (k == pivotIndex) {
				 return list[k];
			 } else if (k < pivotIndex) {
				 right = pivotIndex - 1;
			 } else {
				 left = pivotIndex + 1;
			 }
		 }
	}


    /* compares the elements by reference */
    public static <T> boolean equalArray(T[] a, T[] b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }


    /**
     * Two passes: the first sums the lengths to size the result, and the second copies bytes in
     * list order. An empty list gives an empty array.
     */
    public static byte[] concatBytes(List<byte[]> list) {
        int size = 0;
        for (byte[] array : list) {
            size += array.length;
        }
        byte[] result = new byte[size];
        int n = 0;
        for (byte[] array : list) {
            for (byte b : array) {
                result[n] = b;
                n++;
            }
        }
        return result;
    }


    /*  Probably bugged! should not be used!  */
    public static <T> T[] removeNullsProbablyBugged(T[] array) {
        int nulls = 0;
        for (T value : array) {
            if (value == null) {
                nulls++;
            }
        }
        if (nulls == 0) {
            return array;
        } else {
            T[] result = (T[]) Array.newInstance(array.getClass(), array.length - nulls);
            int i = 0;
            for (T value : array) {
                if (value != null) {
                    result[i] = value;
                    i++;
                }
            }
            return result;
        }
    }

    /* removes all null values */
    public static <T> T[] removeNulls(T[] array) {
        int nulls = 0;
        for (T value : array) {
            if (value == null) {
                nulls++;
            }
        }
        if (nulls == 0) {
            return array;
        } else {
            // Uses the component type, so the new array has the same element type as the input.
            // With no nulls, the input array itself is returned rather than a copy.
            T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length - nulls);
            int i = 0;
            for (T value : array) {
                if (value != null) {
                    result[i] = value;
                    i++;
                }
            }
            return result;
        }
    }


    /**
     * Prints array identities and contents to show that copyArray yields a separate array: after
     * array[1] = 20 only the original changes, and after copy[2] = 30 only the copy changes.
     */
    public static void main(String[] args) {
        Integer[] array = new Integer[]{ 1, 2, 3 };
        Integer[] copy = copyArray(array);
        System.err.println("" + array);
        System.err.println("" + copy);
        array[1] = 20;
        System.err.println("" + array + " " + makeArrayList(array));
        System.err.println("" + copy + " " + makeArrayList(copy));
        copy[2] = 30;
        System.err.println("" + array + " " + makeArrayList(array));
        System.err.println("" + copy + " " + makeArrayList(copy));
    }


    /* deletes elements until list.size() == keep */
    public static void keep(ArrayList<?> list, int keep) {
        // Removes from the end, so no remove shifts elements and the indices still to visit stay
        // valid. If keep is at least the size, nothing is removed.
        for (int i = list.size() - 1; i >= keep; i--) {
            list.remove(i);
        }
    }
}
