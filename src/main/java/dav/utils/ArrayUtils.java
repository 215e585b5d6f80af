/*
 * Static helpers that join arrays, lists, maps and stacks into comma-separated text, find the
 * first list element a caller-supplied checker accepts, find an element's index in an array, and
 * test arrays for emptiness.
 */
package dav.utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ArrayUtils {
    @SafeVarargs
    public static <T> String toString(Class<T> clazz, T... array) {
        // Joins in order, so ("a", "b", "c") gives "a, b, c"; a null or empty array gives "".
        if (array == null || array.length == 0) return "";
        String list = String.valueOf(array[0]);
        for (int i = 1; i < array.length; i++) {
            list += ", " + array[i];
        }
        return list;
    }

    public static String toString(Map map) {
        if (map == null || map.isEmpty()) return "";
        // Keys and values are walked in step, relying on keySet and values iterating in the same
        // order; {a=1, b=2} gives "a 1, b 2".
        Iterator<?> keys = map.keySet().iterator();
        Iterator<?> values = map.values().iterator();
        String list = keys.next() + " " + values.next();
        while (keys.hasNext()) {
            list += ", " + keys.next() + " " + values.next();
        }
        return list;
    }

    public static <T> String toString(Class<T> clazz, List<T> list) {
        return toString(clazz, list.toArray((T[]) new Object[list.size()]));
    }

    /**
     * Returns the first element the checker accepts, or null when the list is null or nothing
     * matches.
     */
    public static <T, Q> T queryList(List<T> list, Q query, PropChecker<T, Q> checker) {
        if (list != null)
            for (T t : list) {
                if (checker.check(t, query)) return t;
            }
        return null;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public interface PropChecker<T, Q> {
        boolean check(T t, Q query);
    }

    @SafeVarargs
    public static <T> int indexOf(T t, T ...array){
        if(isEmpty(array)) return -1;
        // Compares with t.equals, so t must be non-null, while null elements in the array are
        // allowed.
        for(int i = 0; i < array.length; i++)
            if(t.equals(array[i]))
                return i;
        return -1;
    }

    public static String toString(Stack<?> stack) {
        if (stack == null || stack.empty()) return "";
        // Index 0 is the bottom of the stack, so items are listed from bottom to top.
        String s = String.valueOf(stack.get(0));
        for (int i = 1; i < stack.size(); i++) {
            s += ", "+stack.get(i);
        }
        return s;
    }
}
