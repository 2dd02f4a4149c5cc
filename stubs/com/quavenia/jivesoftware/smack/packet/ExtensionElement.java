// Stand-in for the chat SDK's XMPP library: an XML extension of a stanza.
package com.quavenia.jivesoftware.smack.packet;

public interface ExtensionElement {
	String getElementName();

	CharSequence toXML();

	String getNamespace();
}
