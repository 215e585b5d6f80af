/*
 * Builds XML text through chained calls on an XmlSerializer that writes into a StringWriter.
 * startTag pushes each tag name onto openTags, and endTag pops the last one and closes it, so
 * callers never repeat names when closing. endDocument closes whatever is still open and then ends
 * the document. readAttribute is a separate static lookup of one attribute on the first tag with a
 * given name.
 */
package dav.utils.xml;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DavXmlWriter {
    /**
     * Names of the open tags, innermost last.
     */
    private ArrayList<String> openTags = new ArrayList<>();
    private XmlSerializer serializer;
    private StringWriter writer;

    public static String readAttribute(@NonNull String tagName, @NonNull String attribute, @NonNull String xml) throws Exception {

        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        // Unlike DavXmlParser.parserFromString, this does not request namespace awareness, so tag
        // and attribute names are matched as written, prefix included.
        XmlPullParser parser = xmlPullParserFactory.newPullParser();
        parser.setInput(new StringReader(xml));

        // Advance to the first start tag with the requested name
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT
                && !(parser.getEventType() == XmlPullParser.START_TAG && tagName.equals(parser.getName())))
            parser.next();

        return parser.getAttributeValue(null, attribute);
    }

    public DavXmlWriter() {
        serializer = android.util.Xml.newSerializer();
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        writer = new StringWriter();

        try {
            serializer.setOutput(writer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public DavXmlWriter startDocument() {
        try {
            serializer.startDocument("UTF-8", true);
        } catch (IOException e) {}

        return this;
    }

    public DavXmlWriter startTag(@NonNull String tagName, XmlAttribute... attrs) {
        try {
            serializer.startTag("", tagName);

            // The serializer takes a namespace URI, not a prefix, so a prefix is written as part of
            // the name: "android:id".
            for (XmlAttribute a : attrs)
                serializer.attribute("", TextUtils.isEmpty(a.getPrefix()) ? a.getAttribute() : a.getPrefix() + ":" + a.getAttribute(), a.getValue());

            // The name is pushed only after the tag and its attributes are written, and endTag
            // closes names in reverse order of opening.
            openTags.add(tagName);
        } catch (IOException e) {}

        return this;
    }

    /**
     * With no tag open, this does nothing; startTag("a").startTag("b").endTag() leaves only a
     * open.
     */
    public DavXmlWriter endTag() {
        if (openTags.size() > 0) {
            String tagName = openTags.get(openTags.size() - 1);

            try {
                serializer.endTag("", tagName);
            } catch (IOException e) {}

            openTags.remove(openTags.size() - 1);
        }

        return this;
    }

    /**
     * Popping until the stack is empty makes up for missing endTag calls before the document ends.
     */
    public DavXmlWriter endDocument() {
        while(!openTags.isEmpty())
            endTag();

        try {
            serializer.endDocument();
        } catch (IOException e) {}

        return this;
    }

    @Override
    public String toString() {
        return writer != null ? writer.toString() : null;
    }

    /**
     * Returns the very writer the serializer fills, which may buffer, so the text is complete only
     * after endDocument flushes it.
     */
    public StringWriter create() {
        return writer;
    }

    /**
     * An empty or null prefix makes startTag write the bare attribute name.
     */
    public static class XmlAttribute {
        private String prefix, attribute, value;

        public XmlAttribute(String attribute, String value) {
            this("", attribute, value);
        }

        public XmlAttribute(String prefix, String attribute, String value) {
            this.prefix = prefix;
            this.attribute = attribute;
            this.value = value;
        }

        public String getAttribute() {
            return attribute;
        }

        public XmlAttribute setAttribute(String attribute) {
            this.attribute = attribute;
            return this;
        }

        public String getValue() {
            return value;
        }

        public XmlAttribute setValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * The prefix is left out, so new XmlAttribute("android", "id", "x") prints id="x";
         * DavXmlParser.XmlTag.toString uses this form.
         */
        @Override
        public String toString() {
            return attribute + "=\"" + value + "\"";
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(@NonNull String prefix) {
            this.prefix = prefix;
        }
    }
}
