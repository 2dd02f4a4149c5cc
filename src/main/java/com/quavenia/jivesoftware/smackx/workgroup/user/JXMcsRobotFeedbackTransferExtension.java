/*
 * An XMPP extension element that carries one feedback string in a value attribute, with an empty
 * body and the element name and namespace given by its constants.
 */
package com.quavenia.jivesoftware.smackx.workgroup.user;

import com.quavenia.jivesoftware.smack.packet.ExtensionElement;
import com.quavenia.jivesoftware.smack.util.XmlStringBuilder;

public class JXMcsRobotFeedbackTransferExtension implements ExtensionElement {
    public static final String NAMESPACE = "urn:xmpp:robotFeedbackTsAgent";
    public static final String ELEMENT = "robotFeedbackTsAgent";
    public static final String VALUE = "value";
    private String feedback;

    public JXMcsRobotFeedbackTransferExtension(String feedbackTransfer){
        this.feedback = feedbackTransfer;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public CharSequence toXML() {
        // The builder is given this extension, so it opens the element from getElementName and the
        // namespace; the attribute is then added, the tag is closed with '>' and the matching end
        // element is written.
        XmlStringBuilder buf = new XmlStringBuilder(this);
        buf.attribute(VALUE, feedback);
        buf.rightAngleBracket();
        buf.closeElement(this);
        return buf;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
}
