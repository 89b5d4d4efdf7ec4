/*
 * Tests parse XML into documents and elements and read names, attributes and text from them. They
 * check the exact pretty-printed form and that printing it again gives the same text. They also
 * check namespace resolution, removing comments, text around a processing instruction, compression
 * and decompression, and the XmlException raised on malformed input.
 */
package com.sap.xscript.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xscript.data.CharStream;
import org.junit.jupiter.api.Test;

/**
 * XML text parses to a document, prints pretty, and the pretty text parses back to the same tree.
 */
class XmlParsePrettyTest {

	/**
	 * The sample has a declaration, a prefixed and a default namespace, a comment, an escaped
	 * ampersand, an empty element and a nested element.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<a:root xmlns:a=\"urn:a\" xmlns=\"urn:d\"><!-- note --><item id=\"1\" a:kind=\"x &amp; y\">text</item>"
			+ "<item id=\"2\"/><other><deep>d</deep></other></a:root>";

	@Test
	void parseThenPrettyParsesBackToTheSameTree() {
		XmlDocument document = XmlDocument.parse(XML);
		XmlElement root = document.getRootElement();
		assertEquals("a:root", root.getName());
		// The elements are matched by the name as written, so both unprefixed item elements count.
		assertEquals(2, root.elementsNamed("item").length());
		// The attribute is looked up by its prefixed name, and &amp; is decoded to &.
		assertEquals("x & y", root.getElement("item").getAttribute("a:kind"));
		assertEquals("d", root.getRequiredElement("other").getRequiredElement("deep").getText());

		// The expected output indents by four spaces, puts the comment on its own line, keeps
		// elements that hold only text on one line and ends with a newline.
		String pretty = XmlPretty.printDocument(document);
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<a:root xmlns:a=\"urn:a\" xmlns=\"urn:d\">\n"
				+ "    <!-- note -->\n"
				+ "    <item id=\"1\" a:kind=\"x &amp; y\">text</item>\n"
				+ "    <item id=\"2\"/>\n"
				+ "    <other>\n"
				+ "        <deep>d</deep>\n"
				+ "    </other>\n"
				+ "</a:root>\n", pretty);
		// Printing is stable: parsing the pretty text and printing it again gives the same text.
		assertEquals(pretty, XmlPretty.printDocument(XmlDocument.parse(pretty)));
	}

	@Test
	void namespacesResolveAndAnUnboundPrefixFails() {
		XmlDocument document = XmlDocument.parse(XML);
		// getNamespaceURI needs resolveNamespaces first. The default xmlns then applies to the
		// unprefixed item.
		document.resolveNamespaces();
		XmlElement root = document.getRootElement();
		assertEquals("urn:a", root.getNamespaceURI());
		assertEquals("urn:d", root.getElement("item").getNamespaceURI());

		XmlElement unbound = XmlElement.parse("<r><p:x/></r>");
		// Parsing accepts the unbound prefix, and the error comes only from resolveNamespaces.
		XmlException error = assertThrows(XmlException.class, unbound::resolveNamespaces);
		assertTrue(error.getMessage().contains("prefix 'p' is not bound"), error.getMessage());
	}

	@Test
	void dropCommentsRemovesCommentsAtEveryDepth() {
		XmlElement element = XmlElement.parse("<r><!--c--><s a=\"1\"><!--d--><t>x</t></s></r>");
		assertEquals("<r><s a=\"1\"><t>x</t></s></r>", element.dropComments().toString());
		// The check on element shows that the root's own comments are gone from the original
		// element too.
		assertEquals(0, element.getComments().length());
	}

	@Test
	void textAroundProcessingInstructionIsKept() {
		// The text on both sides of the processing instruction is joined with nothing added.
		assertEquals("helloworld", XmlElement.parse("<a>hello<?pi x?>world</a>").getText());
	}

	@Test
	void compressedDocumentParsesBackDecompressed() {
		XmlDocument document = XmlDocument.parse(XML);
		// The plain text is taken first because compress changes the document in place.
		String plain = document.getRootElement().toString();
		XmlCompression.compress(document);
		String compressed = document.toString();
		// The compressed form starts with an xmlc instruction and no longer has plain item start
		// tags.
		assertTrue(compressed.contains("<?xmlc base=\"36\"?>"), compressed);
		assertFalse(compressed.contains("<item "), compressed);

		// Read back as CsdlParser reads the proxy compiler's compressed metadata copy.
		XmlParser_Options options = new XmlParser_Options();
		options.setDecompress(true);
		// With decompress set, the parser expands the document and reports that it did so.
		XmlDocument back = XmlParser.parseDocument(CharStream.fromString(compressed), false, options);
		assertTrue(back.getWasDecompressed());
		assertEquals(plain, back.getRootElement().toString());
	}

	@Test
	void malformedXmlThrowsXmlException() {
		// The message names the start tag that the end tag failed to match.
		XmlException mismatch = assertThrows(XmlException.class, () -> XmlDocument.parse("<a><b></a>"));
		assertTrue(mismatch.getMessage().contains("does not match start tag <b>"), mismatch.getMessage());
		// An element with no end tag also fails.
		assertThrows(XmlException.class, () -> XmlDocument.parse("<a>"));
	}
}
