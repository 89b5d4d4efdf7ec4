/*
 * Parses XML text from a CharStream into XmlElement trees, either all at once (parseDocument,
 * static_parseElement) or step by step. In the step-by-step form, startDocument or startElement
 * read only the root start tag, and the caller then pulls content with nextChild or
 * nextChildElement. Every character passes through read and unread, which keep the line count used
 * in error messages. A single CharBuffer is shared by the name, value, comment, CDATA and
 * processing-instruction readers, so nextChild saves pending text before calling any reader that
 * clears it. With the decompress option, xmlc processing instructions switch on a compressed form
 * where _id stands for a predefined name and $id for a predefined attribute value.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.data.StringList;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.core.CharFunction;

public class XmlParser
{
	private static final String EXPECTED_ROOT = "Expected root element.";

	/**
	 * Scratch buffer shared by nextChild, readQName, readValue, readComment, readCData, readXmlPI
	 * and readXHash; each of them clears or appends to it, so its contents are valid only until
	 * the next reader call.
	 */
	private CharBuffer buffer = new CharBuffer();
	/**
	 * Compression dictionaries, filled in order by xmlc-define; entry n is referenced as _n
	 * (names) or $n (texts), with n written in xmlcBase digits.
	 */
	private XmlNameList definedNames = XmlNameList.empty;
	private StringList definedTexts = StringList.empty;
	/**
	 * Set by the startElement and static_parseElement entry points, and makes any xml declaration
	 * an error.
	 */
	private boolean elementOnly = false;
	private boolean enableDuplicateCheck = true;
	private boolean hasRoot = false;
	/**
	 * 1-based line of the current read position; read increments it on a newline and unread
	 * decrements it, so pushback keeps it accurate.
	 */
	private int line = 1;
	/**
	 * When false, text that sits beside child elements is dropped; only text in elements with no
	 * child elements is kept.
	 */
	private boolean mixed = true;
	private XmlParser_Options myOptions_;
	private CharStream stream = CharStream.empty;
	/**
	 * Radix of compression identifiers: 0 means compression is off, otherwise 10 to 36 once an
	 * xmlc instruction has been seen.
	 */
	private int xmlcBase = 0;
	/**
	 * True only while definitions are being read, so a value starting with $ is stored literally
	 * instead of being looked up.
	 */
	private boolean xmlcDefine = false;
	private String declaration_;
	private XmlElement rootElement_;

	private XmlParser()
	{
	}

	/**
	 * Reads one name definition such as _2="p:item" after its leading underscore. Ids must appear
	 * in order from 0, so a gap or a repeat throws. definedNames starts as the static empty
	 * placeholder and is replaced with the parser's own list before the first add.
	 */
	private void addDefinedName()
	{
		int index = readCompressionID();
		XmlNameList list = this.definedNames;
		int length = list.length();
		if (index != length)
			throw this.getException("Expected definition of _" + length + ", found _" + index + ".");
		this.expectNext('=', false);
		this.expectNext('"', false);
		XmlName name = NullableObject.getValue(this.readQName("name definition", true, false));
		this.expectNext('"', false);
		if (length == 0)
		{
			list = new XmlNameList();
			this.definedNames = list;
		}
		list.add(name);
	}

	/**
	 * Works like addDefinedName, but for $n="text" definitions, storing the value in definedTexts.
	 */
	private void addDefinedText()
	{
		int index = readCompressionID();
		StringList list = this.definedTexts;
		int length = list.length();
		if (index != length)
			throw this.getException("Expected definition of $" + length + ", found $" + index + ".");
		this.expectNext('=', false);
		String value = this.readValue();
		if (length == 0)
		{
			list = new StringList();
			this.definedTexts = list;
		}
		list.add(value);
	}

	/**
	 * Consumes the next character and throws unless it equals ch; with skipws, characters up to
	 * code 32 are skipped first. The mismatching character is pushed back before the throw.
	 */
	private void expectNext(char ch, boolean skipws)
	{
		while (true)
		{
			char c = this.read();
			if (c <= 32 && skipws)
			{
				//; skip whitespace
			}
			else if (c == ch)
				return;
			else
			{
				this.unread(c);
				throw this.getException("Found '" + c + "' while expecting '" + ch + "'.");
			}
		}
	}

	public final String getDeclaration() { return this.declaration_; }

	/**
	 * Prefixes the message with the stream's file name (or xml when there is none) and the current
	 * line, for example xml:3 Expected xml element.
	 */
	private XmlException getException(String message)
	{
		String source = StringDefault.ifNull(this.stream.getFileName(), "xml");
		return XmlException.withMessage(source + ":" + this.line + " " + message);
	}

	private final XmlParser_Options getMyOptions() { return CheckProperty.isDefined(this, "myOptions", this.myOptions_); }

	public final XmlElement getRootElement() { return CheckProperty.isDefined(this, "rootElement", this.rootElement_); }

	/**
	 * Returns the next comment or child element inside owner, or null at owner's end tag or when
	 * owner was self-closing. Text and CDATA collect in the buffer and are attached to owner with
	 * addText instead of being returned. Processing instructions are added to owner's child list,
	 * and the loop continues. With skipws true each child's whole subtree is parsed; with false
	 * only the child's start tag is read, and its content is left for later calls.
	 */
	public XmlNode nextChild(XmlElement owner, boolean skipws)
	{
		if (owner.isEmpty())
			return null;
		CharBuffer buf = this.buffer;
		while (true)
		{
			char c = this.read();
			if (c == '<')
			{
				if (this.readMatch('?', false))
				{
					// readXmlPI clears the shared buffer, so any pending text is saved first.
					if (buf.getLength() != 0)
					{
						String text = buf.toString();
						owner.addText(text);
						buf.clear();
					}
					XmlProcessingInstruction pi = this.readXmlPI();
					// readXmlPI used the buffer for the instruction content, so it is cleared
					// before more text collects.
					buf.clear();
					// null marks an xmlc or xmlc-define instruction, which readXmlPI has already
					// applied.
					if (pi == null)
						continue;
					if (StringOperator.equal(pi.getTarget(), "xml"))
					{
						// An xml declaration is allowed only once, only before the root element,
						// and only when a whole document is being parsed.
						if (this.elementOnly)
							throw this.getException("Unexpected xml declaration (parsing element only).");
						if (this.getDeclaration() != null)
							throw this.getException("Unexpected xml declaration (already seen one of these).");
						if (this.hasRoot)
							throw this.getException("Unexpected xml declaration (already seen root element).");
						String declaration = pi.toString();
						this.setDeclaration(declaration);
					}
					else
					{
						owner.getChildNodes().add(pi);
					}
				}
				else if (this.readMatch('!', false))
				{
					// <!- must be followed by a second '-' to open a comment; the comment's text
					// is returned as a node.
					if (this.readMatch('-', false))
					{
						this.expectNext('-', false);
						if (buf.getLength() != 0)
						{
							String text = buf.toString();
							owner.addText(text);
							buf.clear();
						}
						String commentText = this.readComment();
						XmlComment comment = XmlComment.withText(commentText);
						buf.clear();
						return comment;
					}
					else if (this.readMatch('[', false))
					{
						// After <![ only CDATA[ is accepted; readCData appends the section's
						// content to the pending text without decoding escapes.
						this.expectNext('C', false);
						this.expectNext('D', false);
						this.expectNext('A', false);
						this.expectNext('T', false);
						this.expectNext('A', false);
						this.expectNext('[', false);
						this.readCData();
					}
					else
						throw this.getException("Expected CDATA section or XML comment.");
				}
				else if (this.readMatch('/', true))
				{
					// Text before the end tag is kept in mixed mode, or when owner has no child
					// elements, so a leaf's text survives even when mixed is false.
					if (buf.getLength() != 0 && (this.mixed || owner.hasElements() == false))
					{
						String text = buf.toString();
						owner.addText(text);
					}
					XmlName qname = this.readQName("element", true, false);
					String fullname = NullableObject.getValue(qname).getFullName();
					this.expectNext('>', true);
					// The full prefixed name must match the start tag exactly.
					if (StringOperator.notEqual(fullname, owner.getName()))
						throw this.getException("End tag </" + fullname + "> does not match start tag <" + owner.getName() + ">.");
					buf.clear();
					return null;
				}
				else
				{
					if (buf.getLength() != 0)
					{
						// Outside mixed mode, text that comes before a child element is discarded.
						if (this.mixed)
						{
							String text = buf.toString();
							owner.addText(text);
						}
						buf.clear();
					}
					// The '<' is pushed back because nextElement reads it itself.
					this.unread('<');
					owner.setElements(true);
					XmlElement child = (skipws ? this.parseElement() : this.nextElement());
					buf.clear();
					return child;
				}
			}
			else if (c == '&')
			{
				// readXChar expects to see the '&' again. For a supplementary character it adds
				// the high surrogate to this same buffer and returns the low one.
				this.unread(c);
				char cx = this.readXChar();
				buf.add(cx);
			}
			else
				buf.add(c);
		}
	}

	/**
	 * Passes over comments returned by nextChild until it finds an element or reaches the end of
	 * owner; text and instructions stay attached to owner as nextChild left them.
	 */
	public XmlElement nextChildElement(XmlElement owner, boolean skipws)
	{
		do
		{
			XmlNode child = this.nextChild(owner, skipws);
			if (child == null)
				return null;
			else if (child instanceof XmlElement)
				return (XmlElement)child;
		} while (true);
	}

	/**
	 * Reads a start tag, skipping whitespace before '<', and returns the element with its
	 * attributes but no content. A self-closing tag marks the element empty, so later child reads
	 * stop at once. Duplicate attributes are detected by prefixed full name, and only when
	 * enableDuplicateCheck is set. The recorded line number is taken after the tag name has been
	 * read.
	 */
	public XmlElement nextElement()
	{
		while (true)
		{
			char c = this.read();
			if (c <= 32)
			{
				//; skip whitespace
			}
			else if (c == '<')
			{
				XmlName qname = this.readQName("element", true, false);
				XmlName tagName = NullableObject.getValue(qname);
				int line = this.line;
				XmlElement result = XmlElement.withQName(tagName);
				result.setSourceFile(this.stream.getFileName());
				result.setLineNumber(line);
				// Starts as the static empty set and is replaced on the first attribute, so the
				// shared empty set is never added to.
				StringSet names = StringSet.empty;
				while (true)
				{
					// Returns null at '/', '>' or another terminator, which ends the attribute
					// list.
					XmlName attName = this.readQName("attribute", false, true);
					if (attName == null)
					{
						//; no more attributes
						break;
					}
					XmlName ls = NullableObject.getValue(attName);
					this.expectNext('=', true);
					String value = this.readValue();
					if (this.enableDuplicateCheck)
					{
						if (names.isEmpty())
							names = new StringSet();
						else if (names.has(ls.getFullName()))
							throw this.getException("Duplicate attribute " + ls + ".");
						names.add(ls.getFullName());
					}
					result.addAttributeWithQName(ls, value);
				}
				if (this.readMatch('/', true))
				{
					this.expectNext('>', false);
					result.setEmpty(true);
				}
				else
					this.expectNext('>', true);
				// readQName and readValue leave name and value text in the shared buffer.
				this.buffer.clear();
				return result;
			}
			else
				throw this.getException("Expected xml element.");
		}
	}

	public static XmlDocument parseDocument(CharStream stream)
	{
		return XmlParser.parseDocument(stream, false, new XmlParser_Options());
	}

	public static XmlDocument parseDocument(CharStream stream, boolean mixed)
	{
		return XmlParser.parseDocument(stream, mixed, new XmlParser_Options());
	}

	/**
	 * Reads the whole document. A leading BOM is dropped, comments and instructions before the
	 * root are read against a throwaway phantom owner, and the first element becomes the root,
	 * whose subtree is then read fully. An xml declaration seen before the root is kept on the
	 * result, which is marked decompressed when an xmlc instruction set a base.
	 */
	public static XmlDocument parseDocument(CharStream stream, boolean mixed, XmlParser_Options options)
	{
		// withUndo provides the pushback that unread relies on.
		CharStream undo = stream.withUndo();
		XmlParser.skipBOM(undo);
		XmlParser parser = XmlParser.createParser(options, undo, mixed, options.getNoDuplicateCheck() == false);
		XmlElement phantomRoot = new XmlElement();
		XmlElement root = parser.nextChildElement(phantomRoot, false);
		if (root == null)
			throw parser.getException(XmlParser.EXPECTED_ROOT);
		parser.setRootElement(root);
		// Set once the root is found, so a later xml declaration is rejected.
		parser.hasRoot = true;
		parser.readChildren(root);
		return XmlParser.createDocument(parser.xmlcBase != 0, root, parser.getDeclaration(), undo.getFileName());
	}

	/**
	 * Reads a start tag and then all of its content, recursing through nextChild for nested
	 * elements.
	 */
	public XmlElement parseElement()
	{
		XmlElement result = this.nextElement();
		this.readChildren(result);
		return result;
	}

	/**
	 * End of input is an error wherever it occurs, and each newline advances the line count.
	 */
	private char read()
	{
		int result = this.stream.readChar();
		if (result == -1)
			throw this.getException("Unexpected end of xml.");
		else if (result == '\n')
			++this.line;
		return (char)result;
	}

	/**
	 * Appends CDATA content to the shared buffer up to the closing ]]>. When ]] is not followed by
	 * '>', the second bracket is pushed back so it can still begin the terminator; for example
	 * ]]]> leaves a single ].
	 */
	private void readCData()
	{
		CharBuffer buf = this.buffer;
		do
		{
			char c = this.read();
			if (c == ']' && this.readMatch(']', false))
			{
				if (this.readMatch('>', false))
					return;
				else
					this.unread(']');
			}
			buf.add(c);
		} while (true);
	}

	/**
	 * Reads children with their full subtrees and adds each returned node to e until e's end tag;
	 * returns at once for a self-closing element.
	 */
	public void readChildren(XmlElement e)
	{
		if (e.isEmpty())
			return;
		do
		{
			XmlNode result = this.nextChild(e, true);
			if (result == null)
				break;
			e.addChild(NullableObject.getValue(result));
		} while (true);
	}

	/**
	 * Collects text up to -->. A -- not followed by '>' is handled like the ]] case in readCData:
	 * the first dash is kept and the second is pushed back.
	 */
	private String readComment()
	{
		CharBuffer buf = this.buffer;
		buf.clear();
		do
		{
			char c = this.read();
			if (c == '-' && this.readMatch('-', false))
			{
				if (this.readMatch('>', false))
					return buf.toString();
				else
					this.unread('-');
			}
			buf.add(c);
		} while (true);
	}

	/**
	 * Reads an identifier in xmlcBase. Digits count as 0-9 and letters of either case as 10-35,
	 * and the first other character is pushed back. In base 36, 1a gives 36*1+10 = 46; with no
	 * digits the result is 0.
	 */
	private int readCompressionID()
	{
		int i = 0;
		int n = this.xmlcBase;
		do
		{
			char c = this.read();
			int digit;
			if (CharFunction.isDigit(c))
				digit = (char)(c - '0');
			else if (c >= 'A' && c <= 'Z')
				digit = (char)(10 + c - 'A');
			else if (c >= 'a' && c <= 'z')
				digit = (char)(10 + c - 'a');
			else
			{
				this.unread(c);
				return i;
			}
			i = n * i + digit;
		} while (true);
	}

	/**
	 * Consumes the next character only if it equals ch, optionally skipping whitespace first. On a
	 * mismatch the character is pushed back and false is returned, but any skipped whitespace
	 * stays consumed.
	 */
	private boolean readMatch(char ch, boolean skipws)
	{
		do
		{
			char c = this.read();
			if (c <= 32 && skipws)
			{
				//; skip whitespace
			}
			else if (c == ch)
				return true;
			else
			{
				this.unread(c);
				return false;
			}
		} while (true);
	}

	/**
	 * Reads a name, or, with compression on, a _id reference resolved from definedNames.
	 * Characters from 'A' up and digits build the name. Whitespace, =, /, >, ? and quotes end it
	 * and are pushed back; other characters such as '-' or '.' are kept. A name containing a colon
	 * is split at the last colon, so a:b gives prefix a and local name b. If no characters were
	 * read, required chooses between an error and null.
	 */
	private XmlName readQName(String text, boolean required, boolean skipws)
	{
		if (this.xmlcBase != 0)
		{
			char lc = this.read();
			// Only plain spaces are skipped before a compressed reference.
			while (lc == ' ' && skipws)
			{
				lc = this.read();
			}
			if (lc == '_')
			{
				int index = this.readCompressionID();
				XmlNameList defs = this.definedNames;
				if (index >= 0 && index < defs.length())
				{
					return defs.get(index);
				}
				else
					throw this.getException("Undefined compression identifier _" + index + ".");
			}
			else
				this.unread(lc);
		}
		int colon = -1;
		CharBuffer buf = this.buffer;
		buf.clear();
		do
		{
			char lc = this.read();
			if (lc >= 'A')
				buf.add(lc);
			else if (lc >= '0' && lc <= '9')
				buf.add(lc);
			else if (lc <= 32 && skipws && buf.getLength() == 0)
			{
				//; skip whitespace
			}
			else if (lc <= 32 || lc == '=' || lc == '/' || lc == '>' || lc == '?' || lc == '"' || lc == '\'')
			{
				this.unread(lc);
				if (buf.getLength() == 0)
				{
					if (required)
						throw this.getException("Expected " + text + " name.");
					return null;
				}
				else
				{
					String name = buf.toString();
					if (colon == -1)
					{
						XmlName result = new XmlName();
						result.setParts(null, name, name);
						return result;
					}
					else
					{
						XmlName result2 = new XmlName();
						String prefix = buf.getRange(0, colon);
						String localName = buf.getRange(colon + 1, buf.getLength());
						result2.setParts(prefix, localName, name);
						return result2;
					}
				}
			}
			else
			{
				if (lc == ':')
					colon = buf.getLength();
				buf.add(lc);
			}
		} while (true);
	}

	/**
	 * Skips whitespace to an opening single or double quote and reads up to the same quote,
	 * decoding entity references, so the other kind of quote may appear literally inside. With
	 * compression on and outside definitions, a value starting with $id must close right after the
	 * id, and the stored text is returned.
	 */
	private String readValue()
	{
		char quote = (char)0;
		do
		{
			char ch = this.read();
			if (ch == '"' || ch == '\'')
			{
				quote = ch;
				break;
			}
			else if (ch <= 32)
			{
				//; skip whitespace
			}
			else
				throw this.getException("Expected single quote or double quote to begin attribute value, found '" + ch + "'.");
		} while (true);
		if (this.xmlcBase != 0)
		{
			char ch2 = this.read();
			if (ch2 == '$' && this.xmlcDefine == false)
			{
				int index = this.readCompressionID();
				StringList values = this.definedTexts;
				if (index >= 0 && index < values.length())
				{
					this.expectNext(quote, false);
					return values.get(index);
				}
				else
					throw this.getException("Undefined compression identifier $" + index + ".");
			}
			else
				this.unread(ch2);
		}
		CharBuffer buf = this.buffer;
		buf.clear();
		do
		{
			char ch2 = this.read();
			if (ch2 == quote)
				break;
			else if (ch2 == '&')
			{
				this.unread(ch2);
				ch2 = this.readXChar();
				buf.add(ch2);
			}
			else
				buf.add(ch2);
		} while (true);
		return buf.toString();
	}

	/**
	 * Decodes one character. A plain character is returned as read; after '&', only amp, apos, lt,
	 * gt, quot and numeric references are accepted. The letter after &a decides between amp and
	 * apos.
	 */
	private char readXChar()
	{
		char c = this.read();
		char result = c;
		if (c == '&')
		{
			c = this.read();
			if (c == 'a')
			{
				if (this.readMatch('m', false))
				{
					this.expectNext('p', false);
					this.expectNext(';', false);
					result = '&';
				}
				else
				{
					this.expectNext('p', false);
					this.expectNext('o', false);
					this.expectNext('s', false);
					this.expectNext(';', false);
					result = '\'';
				}
			}
			else if (c == 'l')
			{
				this.expectNext('t', false);
				this.expectNext(';', false);
				result = '<';
			}
			else if (c == 'g')
			{
				this.expectNext('t', false);
				this.expectNext(';', false);
				result = '>';
			}
			else if (c == 'q')
			{
				this.expectNext('u', false);
				this.expectNext('o', false);
				this.expectNext('t', false);
				this.expectNext(';', false);
				result = '"';
			}
			else if (c == '#')
				result = this.readXHash();
			else
				throw this.getException("Invalid xml character escape.");
		}
		return result;
	}

	/**
	 * Reads the digits of &#...; as decimal or, after x, as hexadecimal; for example &#x41; gives
	 * 65. The loop throws once the value exceeds 0x10FFFF, the highest Unicode code point.
	 */
	private char readXHash()
	{
		int value = 0;
		boolean hex = this.readMatch('x', false);
		do
		{
			char c = this.read();
			int digit;
			if (c >= '0' && c <= '9')
				digit = (char)(c - '0');
			else if (c >= 'a' && c <= 'f' && hex)
				digit = (char)(10 + c - 'a');
			else if (c >= 'A' && c <= 'F' && hex)
				digit = (char)(10 + c - 'A');
			else if (c == ';')
			{
				// For example, &#x1F600; gives 0xF600 after the subtraction, so hs = 0xD83D and ls
				// = 0xDE00.
				if (value >= 0x10000)
				{
					// supplementary character: the high surrogate goes straight into the buffer
					value -= 0x10000;
					int hs = 0xD800 + value / 0x400;
					int ls = 0xDC00 + value % 0x400;
					this.buffer.add((char)hs);
					return (char)ls;
				}
				return (char)value;
			}
			else
				throw this.getException("Unexpected character '" + c + "' in xml character entity.");
			value = (hex ? 16 : 10) * value + digit;
		} while (value <= 0x10FFFF);
		throw this.getException("Illegal value in xml character entity.");
	}

	/**
	 * Reads a processing instruction after <?. With the decompress option, xmlc switches on
	 * compression with base 36 or a base attribute from 10 to 36. xmlc-define, taken only once
	 * compression is on, reads _n and $n definitions until another character and then requires ?>.
	 * Both of these return null. Any other target gives a node whose content is the text up to ?>,
	 * without leading whitespace.
	 */
	private XmlProcessingInstruction readXmlPI()
	{
		XmlName name = this.readQName("target", true, false);
		String target = NullableObject.getValue(name).getLocalName();
		if (this.getMyOptions().getDecompress())
			if (StringOperator.equal(target, "xmlc"))
			{
				this.xmlcBase = 36;
				XmlName base = this.readQName("base", false, true);
				if (base != null)
				{
					this.expectNext('=', false);
					String value = this.readValue();
					// If parseInt yields null, the default base of 36 stays.
					Integer i = SchemaFormat.parseInt(value);
					if (i != null)
					{
						int nbase = NullableInt.getValue(i);
						if (nbase < 10 || nbase > 36)
							throw this.getException("Invalid xmlc base=\"" + nbase + "\" (expected 10 to 36).");
						this.xmlcBase = nbase;
					}
				}
				return null;
			}
			else if (StringOperator.equal(target, "xmlc-define"))
				if (this.xmlcBase != 0)
				{
					this.xmlcDefine = true;
					do
					{
						char c = this.read();
						if (c == '_')
							this.addDefinedName();
						else if (c == '$')
							this.addDefinedText();
						else if (c <= 32)
						{
							//; skip whitespace
						}
						else
						{
							this.unread(c);
							break;
						}
					} while (true);
					this.expectNext('?', false);
					this.expectNext('>', false);
					this.xmlcDefine = false;
					return null;
				}
		XmlProcessingInstruction result = XmlParser.createProcessingInstruction(target);
		CharBuffer buf = this.buffer;
		buf.clear();
		do
		{
			char c = this.read();
			if (c <= 32 && buf.getLength() == 0)
			{
				//; skip leading whitespace
				continue;
			}
			else if (c == '?')
			{
				// A '?' not followed by '>' is kept as content, and the lookahead character is
				// pushed back.
				char next = this.read();
				if (next == '>')
					break;
				else
					this.unread(next);
			}
			buf.add(c);
		} while (true);
		String content = buf.toString();
		result.setContent(content);
		return result;
	}

	public final void setDeclaration(String value) { this.declaration_ = value; }

	private final void setMyOptions(XmlParser_Options value) { this.myOptions_ = value; }

	public final void setRootElement(XmlElement value) { this.rootElement_ = value; }

	/**
	 * Drops a leading U+FEFF byte order mark; any other first character is pushed back.
	 */
	private static void skipBOM(CharStream s)
	{
		int first = s.readChar();
		if (first != -1 && first != 0xFEFF)
			s.undoRead((char)first);
	}

	public static XmlParser startDocument(CharStream stream)
	{
		return XmlParser.startDocument(stream, false, new XmlParser_Options());
	}

	public static XmlParser startDocument(CharStream stream, boolean mixed)
	{
		return XmlParser.startDocument(stream, mixed, new XmlParser_Options());
	}

	/**
	 * Reads only the root start tag, leaving the parser positioned so the caller can pull the
	 * root's content with nextChild or nextChildElement on getRootElement().
	 */
	public static XmlParser startDocument(CharStream stream, boolean mixed, XmlParser_Options options)
	{
		CharStream undo = stream.withUndo();
		XmlParser.skipBOM(undo);
		XmlParser parser = XmlParser.createParser(options, undo, mixed, options.getNoDuplicateCheck() == false);
		XmlElement phantomRoot = new XmlElement();
		XmlElement root = parser.nextChildElement(phantomRoot, false);
		if (root == null)
			throw parser.getException(XmlParser.EXPECTED_ROOT);
		parser.setRootElement(root);
		parser.hasRoot = true;
		return parser;
	}

	public static XmlParser startElement(CharStream stream)
	{
		return XmlParser.startElement(stream, false, new XmlParser_Options());
	}

	public static XmlParser startElement(CharStream stream, boolean mixed)
	{
		return XmlParser.startElement(stream, mixed, new XmlParser_Options());
	}

	/**
	 * Like startDocument, but for a lone element: elementOnly makes an xml declaration an error.
	 */
	public static XmlParser startElement(CharStream stream, boolean mixed, XmlParser_Options options)
	{
		CharStream undo = stream.withUndo();
		XmlParser.skipBOM(undo);
		XmlParser parser = XmlParser.createElementParser(true, options, undo, mixed, options.getNoDuplicateCheck() == false);
		XmlElement phantomRoot = new XmlElement();
		XmlElement root = parser.nextChildElement(phantomRoot, false);
		if (root == null)
			throw parser.getException(XmlParser.EXPECTED_ROOT);
		parser.setRootElement(root);
		parser.hasRoot = true;
		return parser;
	}

	public static XmlElement static_parseElement(CharStream stream)
	{
		return XmlParser.static_parseElement(stream, false, new XmlParser_Options());
	}

	public static XmlElement static_parseElement(CharStream stream, boolean mixed)
	{
		return XmlParser.static_parseElement(stream, mixed, new XmlParser_Options());
	}

	/**
	 * Parses one element with its whole subtree, rejects any xml declaration, and returns the
	 * element instead of a document.
	 */
	public static XmlElement static_parseElement(CharStream stream, boolean mixed, XmlParser_Options options)
	{
		CharStream undo = stream.withUndo();
		XmlParser.skipBOM(undo);
		XmlParser parser = XmlParser.createElementParser(true, options, undo, mixed, options.getNoDuplicateCheck() == false);
		XmlElement phantomRoot = new XmlElement();
		XmlElement root = parser.nextChildElement(phantomRoot, false);
		if (root == null)
			throw parser.getException(XmlParser.EXPECTED_ROOT);
		parser.setRootElement(root);
		parser.hasRoot = true;
		parser.readChildren(root);
		return root;
	}

	/**
	 * Pushback counterpart of read; undoes the line increment when a newline is returned to the
	 * stream.
	 */
	private void unread(char ch)
	{
		this.stream.undoRead(ch);
		if (ch == '\n')
			--this.line;
	}

	private static XmlParser createParser(XmlParser_Options options, CharStream stream, boolean mixed, boolean duplicateCheck)
	{
		XmlParser result = new XmlParser();
		result.setMyOptions(options);
		result.stream = stream;
		result.mixed = mixed;
		result.enableDuplicateCheck = duplicateCheck;
		return result;
	}

	private static XmlDocument createDocument(boolean wasDecompressed, XmlElement root, String declaration, String sourceFile)
	{
		XmlDocument result = new XmlDocument();
		result.setWasDecompressed(wasDecompressed);
		result.setRootElement(root);
		result.setDeclaration(declaration);
		result.setSourceFile(sourceFile);
		return result;
	}

	private static XmlProcessingInstruction createProcessingInstruction(String target)
	{
		XmlProcessingInstruction result = new XmlProcessingInstruction();
		result.setTarget(target);
		return result;
	}

	/**
	 * Same as createParser, except that it also sets elementOnly.
	 */
	private static XmlParser createElementParser(boolean elementOnly, XmlParser_Options options, CharStream stream, boolean mixed, boolean duplicateCheck)
	{
		XmlParser result = new XmlParser();
		result.elementOnly = elementOnly;
		result.setMyOptions(options);
		result.stream = stream;
		result.mixed = mixed;
		result.enableDuplicateCheck = duplicateCheck;
		return result;
	}
}
