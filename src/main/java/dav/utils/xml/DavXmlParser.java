/*
 * Reads XML text into a tree of XmlTag nodes and, separately, re-emits XML with one tag per line.
 * The constructor walks the pull-parser events once, keeping a cursor on the innermost open tag.
 * Each start tag becomes a child of the cursor and then the new cursor, and each end tag moves the
 * cursor up to its parent. format copies only start and end tags with their attributes through an
 * XmlSerializer. Both string entry points build their parser with parserFromString, so names are
 * local names and namespaces are URIs.
 */
package dav.utils.xml;

import dav.utils.ArrayUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DavXmlParser {
    /**
     * Root of the parsed tree, or null if the input held no start tag.
     */
    private XmlTag content;

    public DavXmlParser(String xml) throws Exception {
        this(parserFromString(xml));
    }

    /**
     * Events before the parser's current one are never seen, so it must sit before the root tag;
     * it is then read through to END_DOCUMENT.
     */
    public DavXmlParser(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        int start = 0;

        XmlTag content = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    content = null;
                    break;

                case XmlPullParser.START_TAG:
                    // The start tag's line becomes the tag's id; the pull parser reports -1 when
                    // it cannot tell the line.
                    start = parser.getLineNumber();
                    XmlTag tag = new XmlTag(name, start);

                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        tag.addArg(parser.getAttributeNamespace(i),
                                parser.getAttributeType(i),
                                parser.getAttributePrefix(i),
                                parser.getAttributeName(i),
                                parser.getAttributeValue(i));
                    }

                    // The first start tag becomes the root, and later ones hang under the cursor,
                    // so nesting follows document order.
                    if (content == null)
                        content = tag;
                    else {
                        content.addChild(tag);
                        content = tag;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // At the root's end tag getParent returns the root itself, so the cursor never
                    // becomes null and ends as the root; for <a><b/></a> the cursor goes a, b, a,
                    // a.
                    content = content.getParent();
                    break;

                default:
                    break;
            }
            eventType = parser.next();
        }

        this.content = content;
    }

    public static String format(String xml) throws Exception {
        return format(parserFromString(xml));
    }

    /**
     * Text, comments and other events fall to the default case and are dropped, so only element
     * structure survives.
     */
    private static String format(XmlPullParser parser) throws Exception {
        XmlSerializer serializer = android.util.Xml.newSerializer();
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        // Only the serializer writes here: it buffers its own output, so raw text written beside it
        // would land out of order, before the XML declaration.
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        // Attributes in these three namespace URIs come out under these prefixes.
        serializer.setPrefix("android", "http://schemas.android.com/apk/res/android");
        serializer.setPrefix("app", "http://schemas.android.com/apk/res-auto");
        serializer.setPrefix("tools", "http://schemas.android.com/tools");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    serializer.startDocument("UTF-8", true);
                    break;

                case XmlPullParser.START_TAG:
                    serializer.startTag(parser.getNamespace(), parser.getName());

                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        serializer.attribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    break;

                case XmlPullParser.END_TAG:
                    serializer.endTag(parser.getNamespace(), parser.getName());
                    break;

                default:
                    break;
            }
            eventType = parser.next();
        }
        serializer.endDocument();

        // A newline is put after every >, then the one after the declaration's ?> is removed; for
        // example, <a><b/></a> becomes <a>\n<b/>\n</a>\n.
        return writer.toString().replace(">", ">\n").replace("?>\n", "?>");
    }

    /**
     * Namespace awareness makes names come back without their prefix and makes the namespace
     * getters return URIs; the parser is returned at START_DOCUMENT.
     */
    public static XmlPullParser parserFromString(String xml) throws XmlPullParserException {
        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        xmlPullParserFactory.setNamespaceAware(true);
        XmlPullParser parser = xmlPullParserFactory.newPullParser();
        parser.setInput(new StringReader(xml));

        return parser;
    }

    public XmlTag getContent() {
        return content;
    }

    /**
     * This is a non-static inner class, so each node belongs to the DavXmlParser that built it,
     * and only that parser adds attributes and children.
     */
    public class XmlTag{
        private final ArrayList<Arg> arguments = new ArrayList<Arg>();
        private final ArrayList<XmlTag> children = new ArrayList<XmlTag>();
        public final String name;
        /**
         * Holds the start tag's line number, not a unique key: two tags on one line share it.
         */
        public final int id;

        private XmlTag parent;

        private XmlTag (String name, int id) {
            this.name = name;
            this.id = id;
        }

        public int getLineNumber() {
            return id;
        }

        private void addArg(String nameSpace, String type, String prefix, String name, String value) {
            arguments.add(new Arg(nameSpace, type, prefix, name, value));
        }

        /**
         * Keeps document order, prefix, local name and value; namespace and type are dropped.
         */
        public DavXmlWriter.XmlAttribute[] getAttrs() {
            DavXmlWriter.XmlAttribute[] attrs = new DavXmlWriter.XmlAttribute[arguments.size()];

            for (int i = 0; i < attrs.length; ++i) {
                Arg arg = arguments.get(i);
                attrs[i] = new DavXmlWriter.XmlAttribute(arg.prefix, arg.name, arg.value);
            }

            return attrs;
        }

        /**
         * Only the local name is matched, so with android:id and app:id both present,
         * getValue("id") returns whichever came first; it returns null when none matches.
         */
        public Arg getValue(String key) {
            for (Arg arg : arguments)
                if (arg.name.equals(key))
                    return arg;

            return null;
        }

        private void addChild(XmlTag tag) {
            tag.parent = this;
            children.add(tag);
        }

        /**
         * A walk up the tree must stop when this returns the node itself, because it never returns
         * null.
         */
        public XmlTag getParent() {
            return parent != null ? parent : this;
        }

        /**
         * This is the live list, so a caller's changes alter the tree.
         */
        public ArrayList<XmlTag> getChildren() {
            return children;
        }

        public XmlTag getChild(String tag)
        {
            return getChild(tag, 0);
        }

        /**
         * n counts matches from zero in document order; with children a, b, a, getChild("a", 1)
         * returns the third child, while a negative n or too few matches gives null.
         */
        public XmlTag getChild(String tag, int n) {

            for (XmlTag xtag : children)
                if (xtag.name.equals(tag))
                    if (n == 0)
                        return xtag;
                    else
                        n--; //Continue to search matches

            return null;
        }

        @Override
        public String toString() {
            // Recurses through children and leaves out attribute prefixes; a tag a with x=1 and
            // one child b prints <a x="1">\n<b/>\n</a>.
            DavXmlWriter.XmlAttribute[] attrs = getAttrs();

            String txt = "<" + name;

            if (!ArrayUtils.isEmpty(attrs))
                for (DavXmlWriter.XmlAttribute a : attrs)
                    txt += " " + a.toString();


            if (children.isEmpty())
                txt = txt + "/>"; //Closing the tag
            else {
                txt = txt + ">\n"; //Closing the opening tag
                for (XmlTag t : children) {
                    txt += t + "\n";
                }
                txt = txt + "</" + name + ">";
            }

            return txt;
        }

        public class Arg {
            public String nameSpace, type, prefix, name, value;

            private Arg (String nameSpace, String type, String prefix, String name, String value) {
                this.nameSpace = nameSpace;
                this.type = type;
                this.prefix = prefix;
                this.name = name;
                this.value = value;
            }
        }
    }
}
