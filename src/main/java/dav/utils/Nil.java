/*
 * A single shared, empty CharSequence that stands for null: its length is 0, toString is empty and
 * the hash is 0. equals holds only for null, and clone and subSequence return null.
 */
package dav.utils;

public final class Nil implements CharSequence {

    public static final Nil nil = new Nil();
    private final static Object NIL = null;

    private Nil () {}
    public Object getValue() { return NIL; }

    @Override
    public int hashCode() { return 0; }

    @Override
    public boolean equals(Object obj) { return obj == NIL; }

    @Override
    protected Object clone() { return NIL; }

    @Override
    public int length() { return 0; }

    @Override
    public char charAt(int index) { return (char)0; }

    @Override
    public CharSequence subSequence(int start, int end) { return (CharSequence) NIL; }

    @Override
    public String toString() { return ""; }

}
