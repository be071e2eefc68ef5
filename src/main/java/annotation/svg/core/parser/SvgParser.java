/*
 * Builds an SvgElement tree from SVG text with a pull parser, keeping a stack of open elements so
 * each new tag is added to its enclosing element. The outermost svg tag fills the returned root,
 * and null text yields an empty root.
 */
package annotation.svg.core.parser;

import android.util.Xml;

import annotation.svg.core.SvgElement;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads the SVG text of an annotation into its elements.
 */
public class SvgParser {

    /** The root element (svg) of the text, its drawing elements as its children. */
    public SvgElement parse(String svg) throws XmlPullParserException, IOException {
        SvgElement root = new SvgElement("svg");
        if (svg == null) return root;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(svg));
        Deque<SvgElement> open = new ArrayDeque<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Only an svg tag with nothing open reuses the root. A nested svg, or a top-level
                // tag of another name, becomes a child of the root instead.
                SvgElement element = open.isEmpty() && "svg".equals(parser.getName()) ? root : new SvgElement(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                // The top of the stack is the current parent, or the root when nothing is open.
                if (element != root) (open.isEmpty() ? root : open.peek()).getElements().add(element);
                open.push(element);
            } else if (event == XmlPullParser.END_TAG) {
                // Each end tag pops the element its start tag pushed, keeping the stack top equal
                // to the enclosing element. Text content is ignored.
                open.pop();
            }
        }
        return root;
    }
}
