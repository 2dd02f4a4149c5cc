// Stand-in for the chat SDK's XMPP library: builds an element's XML text.
package com.quavenia.jivesoftware.smack.util;

import com.quavenia.jivesoftware.smack.packet.ExtensionElement;

public class XmlStringBuilder implements CharSequence {
	private final StringBuilder sb = new StringBuilder();

	/** 写出 "<element xmlns='namespace'" */
	public XmlStringBuilder(ExtensionElement element) {
		sb.append('<').append(element.getElementName());
		attribute("xmlns", element.getNamespace());
	}

	public XmlStringBuilder attribute(String name, String value) {
		sb.append(' ').append(name).append("='").append(escape(value)).append('\'');
		return this;
	}

	public XmlStringBuilder rightAngleBracket() {
		sb.append('>');
		return this;
	}

	public XmlStringBuilder closeElement(ExtensionElement element) {
		sb.append("</").append(element.getElementName()).append('>');
		return this;
	}

	private static String escape(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public int length() {
		return sb.length();
	}

	@Override
	public char charAt(int index) {
		return sb.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return sb.subSequence(start, end);
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
