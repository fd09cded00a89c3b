/*
 * Stand-in for Amazon EC2, used for running and testing Cloud Studio here: builds the XML of one
 * answer, either an <ActionResponse> in the namespace of API version 2009-04-04 or EC2's error form.
 */
package com.talleno.studio.stubs.ec2;

import java.util.ArrayDeque;
import java.util.Deque;

final class Xml {

    static final String NAMESPACE = "http://ec2.amazonaws.com/doc/2009-04-04/";

    private final StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

    private final Deque<String> open = new ArrayDeque<>();

    /** Starts <ActionResponse xmlns=...> with its requestId. */
    static Xml response(String action, String requestId) {
        Xml xml = new Xml();
        String root = action + "Response";
        xml.text.append('<').append(root).append(" xmlns=\"").append(NAMESPACE).append("\">");
        xml.open.push(root);
        return xml.add("requestId", requestId);
    }

    /** The whole error document, as EC2 sends it (no namespace). */
    static String error(String code, String message, String requestId) {
        return "<?xml version=\"1.0\"?><Response><Errors><Error><Code>" + escape(code) + "</Code><Message>"
                + escape(message) + "</Message></Error></Errors><RequestID>" + escape(requestId)
                + "</RequestID></Response>";
    }

    Xml open(String name) {
        text.append('<').append(name).append('>');
        open.push(name);
        return this;
    }

    Xml close() {
        text.append("</").append(open.pop()).append('>');
        return this;
    }

    /** Adds <name>value</name>; a null or empty value gives <name/>. */
    Xml add(String name, Object value) {
        String content = value == null ? "" : value.toString();
        if (content.isEmpty())
            text.append('<').append(name).append("/>");
        else
            text.append('<').append(name).append('>').append(escape(content)).append("</").append(name).append('>');
        return this;
    }

    /** Closes every element still open and returns the document. */
    String finish() {
        while (!open.isEmpty())
            close();
        return text.toString();
    }

    static String escape(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
            case '&' -> out.append("&amp;");
            case '<' -> out.append("&lt;");
            case '>' -> out.append("&gt;");
            case '"' -> out.append("&quot;");
            default -> out.append(c);
            }
        }
        return out.toString();
    }
}
