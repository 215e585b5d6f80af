/*
 * Exercises ReflectUtils and InternalMethodImpl on small classes. It covers reading and writing
 * fields whatever their access, calling private methods with or without explicit parameter types,
 * and creating objects with a chosen constructor or with none. It also covers cloning and copying
 * fields, dispatching on a type through PrimitiveTypeCases, finding nested classes, and binding an
 * interface's methods to an object or a class.
 */
package dav.utils;

import static dav.utils.ReflectUtils.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;

public class ReflectUtilsTest {
    /**
     * P mixes public, package-private and private members, two constructors and an inner class, so
     * every lookup under test has something to find.
     */
    static class P {
        public int pub;
        int a = 1;
        String s = "x";
        private int p = 2;
        int[] arr = {1, 2};
        P() {}
        P(Integer a) { this.a = a; }
        private int twice(Integer x) { return 2 * x; }
        String hi() { return "hi" + a; }
        class In { P outer() { return P.this; } }
    }

    static class Q {
        int v;
        Q(int v) { this.v = v; }
    }

    /**
     * L's methods are expected to run P's methods of the same name. ClassReference names the P
     * fields to copy out.
     */
    interface L extends InternalMethodImpl.InternalInstanceLink<P> {
        int twice(Integer x);
        String hi();
        class ClassReference { public int a, p; public String s; }
    }

    @Test
    public void fieldsAndMethods() throws Exception {
        ReflectUtils r = new ReflectUtils(new P());
        assertEquals(2, (int) r.get(Integer.class, "p"));
        // set returns the same ReflectUtils, so get can be chained onto it.
        assertEquals(5, r.set("p", 5).get("p"));
        assertTrue(r.setField("s", "y"));
        assertEquals("y", r.get(String.class, "s"));
        // Unknown fields give false from setField and null from get, not an exception.
        assertFalse(r.setField("none", 1));
        assertNull(r.get("none"));
        // setArray writes element 1 of arr, turning {1, 2} into {1, 9}.
        r.setArray("arr", 1, 9);
        assertArrayEquals(new int[]{1, 9}, r.get(int[].class, "arr"));
        // getFields lists only public fields, so pub is the only entry.
        assertEquals(List.of("pub"), r.getFields());
        assertEquals(6, r.invokeMethod("twice", 3));
        assertEquals("hi1", r.invokeMethod(String.class, "hi"));
        // With explicit parameter types, the lookup does not depend on the runtime classes of the
        // arguments.
        assertEquals(8, r.invokeMethod("twice", new Class<?>[]{Integer.class}, 4));
        // getMethod throws for an unknown name, unlike field access, which returns null or false.
        assertThrows(NoSuchMethodException.class, () -> r.getMethod("none"));
    }

    @Test
    public void instantiation() {
        // A null base object plus a class lets instantiate build one: no arguments selects P(),
        // and 7 selects P(Integer).
        ReflectUtils r = new ReflectUtils(null, P.class);
        assertEquals(1, ((P) r.instantiate().baseObj).a);
        assertEquals(7, ((P) r.instantiate(7).baseObj).a);
        // unsafe creates a P without running its constructor or field initializers, so a is 0, not
        // 1.
        assertEquals(0, unsafe(P.class).a);
        // Q has no no-argument constructor, so clone must copy it without calling one; cloning
        // null gives null.
        Q q = new Q(4), c = ReflectUtils.clone(q);
        assertNotSame(q, c);
        assertEquals(4, c.v);
        assertNull(ReflectUtils.clone(null));
        P to = new P(), from = new P(9);
        from.p = 7;
        // Declared fields are copied, private p included; a null source is expected to do nothing
        // rather than throw.
        migrateFields(from, to);
        assertEquals(9, to.a);
        assertEquals(7, to.p);
        migrateFields(null, to);
    }

    @Test
    public void switchReturnTypeCases() {
        PrimitiveTypeCases<Object> c = new PrimitiveTypeCases<Object>() {
            public boolean isBoolean(Object t) { return true; }
            public int isInt(Object t) { return 1; }
            public String isString(Object t) { return "s"; }
            public double isDouble(Object t) { return 2; }
            public long isLong(Object t) { return 3; }
            public float isFloat(Object t) { return 4; }
            public short isShort(Object t) { return 5; }
            public byte isByte(Object t) { return 6; }
            public char isChar(Object t) { return 'c'; }
            public void isVoid(Object t) {}
            public Object isClass(Object t, Class<?> k) throws Exception {
                if (k == Thread.class) throw new Exception();
                return k;
            }
            public Object errorOccurred(Object t, Exception e) { return "err"; }
        };
        Class<?>[] types = {String.class, boolean.class, int.class, double.class, long.class, float.class,
                short.class, byte.class, char.class, void.class, List.class, Thread.class};
        // Each type reaches its own callback. void gives null, another class goes to isClass, and
        // an exception from isClass, thrown here for Thread, is replaced by errorOccurred's
        // result.
        Object[] want = {"s", true, 1, 2.0, 3L, 4f, (short) 5, (byte) 6, 'c', null, List.class, "err"};
        for (int i = 0; i < types.length; i++)
            assertEquals(want[i], switchReturnType(null, types[i], c));
        // The two-argument form dispatches on the value's runtime class, Integer, which goes to
        // isClass and not to isInt.
        assertEquals(Integer.class, switchReturnType(5, c));
    }

    @Test
    public void nestedClasses() {
        P p = new P();
        assertEquals(P.In.class, getNestedClass(P.class, "In"));
        assertNull(getNestedClass(P.class, "None"));
        // The inner instance is bound to the base object, so outer() returns p itself.
        assertSame(p, ((P.In) new ReflectUtils(p).getInnerClassInstance("In")).outer());
        assertNull(new ReflectUtils(p).getInnerClassInstance("None"));
    }

    @Test
    public void linkInterface() throws Exception {
        P p = new P(3);
        L l = InternalMethodImpl.linkInterface(L.class, p);
        assertEquals(8, l.twice(4));
        assertEquals("hi3", l.hi());
        assertSame(p, l.getOriginalInstance());
        assertEquals(P.class, l.getOriginalClass());
        // Copies a, s and the private p from the linked P into a new ClassReference.
        L.ClassReference ref = l.getClassReference(L.ClassReference.class);
        assertEquals(3, ref.a);
        assertEquals("x", ref.s);
        assertEquals(2, ref.p);
        // Linking to the class instead of an object is expected to work on a default P, so a is 1
        // and hi gives "hi1".
        assertEquals("hi1", InternalMethodImpl.linkInterface(L.class, P.class).hi());
    }

    @Test
    public void methodNamesAndInvokeIfImplemented() throws Exception {
        Method m = String.class.getMethod("indexOf", String.class, int.class);
        // toString uses simple type names, while getMethodId uses the declaring class and fully
        // qualified parameter types.
        assertEquals("int indexOf(String, int)", ReflectUtils.toString(m));
        assertEquals("java.lang.String.indexOf(java.lang.String,int)", getMethodId(m));
        P p = new P();
        assertTrue(invokeIfImplemented(p, "twice", 1));
        // A String where Integer is needed, or an unknown name, makes invokeIfImplemented return
        // false.
        assertFalse(invokeIfImplemented(p, "twice", "1"));
        assertFalse(invokeIfImplemented(p, "none"));
    }
}
