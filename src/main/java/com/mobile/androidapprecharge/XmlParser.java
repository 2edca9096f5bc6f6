/*
 * Parses an XML string into a DOM Document and reads the text of a named child element from it.
 */
package com.mobile.androidapprecharge;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlParser {

	public Document parse(String xml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		// normalize merges adjacent text nodes, so getTextContent sees each value as one piece.
		doc.getDocumentElement().normalize();
		return doc;
	}

	public String getElementValue(Element element, String tag) {
		// Only direct children are searched and the first match wins; a missing tag gives ""
		// rather than null.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tag)) {
				return child.getTextContent();
			}
		}
		return "";
	}
}
