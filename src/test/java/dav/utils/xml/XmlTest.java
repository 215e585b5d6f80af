/*
 * These tests check that DavXmlParser builds a tree of XmlTag nodes from a string, with
 * attributes, ordered children, parent links, 1-based line numbers and a toString that reproduces
 * the input. The output of DavXmlParser.format is parsed again to see what survives formatting.
 * The DavXmlWriter builder's indented output and its static readAttribute lookup are checked as
 * well.
 */
package dav.utils.xml;

import static org.junit.Assert.*;

import dav.utils.xml.DavXmlParser.XmlTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlTest {
    /**
     * This declares the android prefix, so android:id attributes resolve to the namespace URI.
     */
    private static final String NS = " xmlns:android=\"http://schemas.android.com/apk/res/android\"";

    @Test
    public void parseTree() throws Exception {
        String xml = "<a x=\"1\">\n<b y=\"2\"/>\n<b y=\"3\"/>\n<c/>\n</a>";
        XmlTag a = new DavXmlParser(xml).getContent();
        assertEquals("a", a.name);
        assertEquals("1", a.getValue("x").value);
        assertNull(a.getValue("y"));
        assertEquals(3, a.getChildren().size());
        // The index counts only children with the given name, from zero: 1 is the second b, and 2
        // is past the end, so it gives null.
        XmlTag b1 = a.getChild("b", 1);
        assertEquals("3", b1.getValue("y").value);
        assertSame(a, b1.getParent());
        assertNull(a.getChild("b", 2));
        assertEquals("c", a.getChild("c").name);
        assertEquals(1, a.getLineNumber());
        assertEquals(2, a.getChild("b").getLineNumber());
        assertEquals(3, b1.getLineNumber());
        assertEquals(4, a.getChild("c").getLineNumber());
        assertEquals(xml, a.toString());
    }

    @Test
    public void format() throws Exception {
        // The comment and the text "t" leave no child tags on b once the output is parsed again.
        String out = DavXmlParser.format("<a" + NS + "><!-- x --><b android:id=\"1\" c=\"2\">t</b></a>");
        assertTrue(out.startsWith("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"));
        XmlTag a = new DavXmlParser(out).getContent();
        assertEquals("a", a.name);
        XmlTag b = a.getChild("b");
        // The attribute carries the resolved namespace URI, not the android prefix.
        assertEquals("http://schemas.android.com/apk/res/android", b.getValue("id").nameSpace);
        assertEquals("1 2", b.getValue("id").value + " " + b.getValue("c").value);
        assertTrue(b.getChildren().isEmpty());
    }

    @Test
    public void writer() throws Exception {
        // endTag closes only b; endDocument closes the still-open d, c and a in turn, so childless
        // tags come out as "<b />" with two spaces of indent per level.
        String xml = new DavXmlWriter().startDocument().startTag("a", new DavXmlWriter.XmlAttribute("x", "1"))
                .startTag("b").endTag().startTag("c").startTag("d").endDocument().toString();
        assertEquals("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n<a x=\"1\">\n  <b />\n  <c>\n    <d />\n  </c>\n</a>",
                xml.replace("\r", ""));
        assertEquals("2", DavXmlWriter.readAttribute("b", "y", "<a><b y='2'/></a>"));
        // Only the first tag with the given name is read: the first b has no y, so the answer is
        // null even though the second b has one.
        assertNull(DavXmlWriter.readAttribute("b", "y", "<a><b/><b y='2'/></a>"));
        assertNull(DavXmlWriter.readAttribute("c", "y", "<a><b y='2'/></a>"));
        assertEquals("@+id/x", DavXmlWriter.readAttribute("b", "android:id", "<a" + NS + "><b android:id='@+id/x'/></a>"));
        // The three-argument XmlAttribute takes prefix, name and value, and the written output can
        // be read back with the prefixed name.
        assertEquals("@+id/x", DavXmlWriter.readAttribute("a", "android:id", new DavXmlWriter()
                .startTag("a", new DavXmlWriter.XmlAttribute("android", "id", "@+id/x")).endDocument().toString()));
    }
}
