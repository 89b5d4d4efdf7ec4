/*
 * Represents a mutable XML element tree: each element holds a full name, local name and prefix, an
 * optional namespace URI, attribute and child-node lists that are created on first use, and a
 * source file and line used in error messages. Builder methods add attributes, comments, text and
 * child elements and return the element so calls can be chained. Lookup methods scan only direct
 * children and match by local or full name. appendTo serialises the tree recursively, either
 * compact (indent -1) or pretty-printed at four spaces per level. resolveNamespaces fills in
 * namespace URIs, which withName leaves unset, by walking the tree top-down with one shared prefix
 * map.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.StringFunction;

public class XmlElement extends XmlNode {
    /**
     * These flags change only through the package-private setEmpty and setElements; this class
     * reads them only in their getters.
     */
    private boolean isEmpty_ = false;
    private boolean hasElements_ = false;
    /**
     * Both lists stay null until getAttributes or getChildNodes first asks for them. Read-only
     * methods test the fields directly, so inspecting or printing an element never allocates them.
     */
    private XmlAttributeList _attributes;
    private XmlNodeList _childNodes;
    private String localName_ = "";
    private String name_ = "";
    /**
     * Stays null until resolveNamespaces or setNamespaceURI sets it; withName and withQName leave
     * it unset.
     */
    private String namespaceURI_;
    /**
     * Null means the name has no prefix; hasPrefix and resolve both rely on this.
     */
    private String prefix_;
    private String sourceFile_;
    /**
     * Zero means no known source position, and then error messages carry no location prefix.
     */
    private int lineNumber_ = 0;

    /**
     * Always appends, even when an attribute with the same name already exists; setAttribute
     * updates instead.
     */
    public XmlElement addAttribute(String name, String value) {
        getAttributes().add(XmlAttribute.withName(name).andValue(value));
        return this;
    }

    public XmlElement addAttributeWithQName(XmlName name, String value) {
        getAttributes().add(XmlAttribute.withQName(name).andValue(value));
        return this;
    }

    /**
     * Every add method ends here, and the child list is created on first use.
     */
    public XmlElement addChild(XmlNode child) {
        getChildNodes().add(child);
        return this;
    }

    public XmlElement addComment(String text) {
        {
            String comment;
            if (StringFunction.indexOf(text, "\n") == -1 && !StringFunction.startsWith(text, " ") && !StringFunction.endsWith(text, " ")) {
                comment = " " + text + " ";
            } else {
                comment = text;
            }
            return addChild(XmlComment.withText(comment));
        }
    }

    public XmlElement addElement(XmlElement child) {
        return addChild(child);
    }

    public XmlElement addElements(XmlElementList elements) {
        int element_count = elements.length();
        for (int element_index = 0; element_index < element_count; element_index++) {
            XmlElement element = elements.get(element_index);
            // addChild returns this element, so the value is discarded through Ignore.
            Ignore.valueOf_any(addChild(element));
        }
        return this;
    }

    static void addIndent(CharBuffer buffer, int indent) {
        // A negative indent writes nothing, which is how compact output at -1 suppresses all
        // indentation.
        for (int i = 0; i < indent; i++) {
            buffer.add(' ');
        }
    }

    public XmlElement addText(String text) {
        // Empty text creates no node, so an element given only addText("") still serialises as
        // self-closing.
        if (text.length() != 0) {
            addChild(XmlText.withText(text));
        }
        return this;
    }

    public void appendTo(CharBuffer buffer) {
        // With indent -1 the value passes unchanged to every descendant, so the output has no
        // newlines or indentation at all.
        appendTo(buffer, -1);
    }

    public void appendTo(CharBuffer buffer, int indent) {
        addIndent(buffer, indent);
        int childIndent;
        // Children sit four spaces deeper than their parent. Indent 0 gives children 4 and
        // grandchildren 8, while -1 stays -1 all the way down.
        if (indent < 0) {
            childIndent = -1;
        } else {
            childIndent = indent + 4;
        }
        buffer.add('<');
        buffer.append(getName());
        {
            // Attributes print in list order, with the names written raw and the values escaped by
            // writeText, which also turns " into &quot; inside the quoted value.
            XmlAttributeList attrs = _attributes;
            if (attrs != null) {
                int a_count = attrs.length();
                for (int a_index = 0; a_index < a_count; a_index++) {
                    XmlAttribute a = attrs.get(a_index);
                    buffer.add(' ');
                    buffer.append(a.getName());
                    buffer.append("=\"");
                    writeText(buffer, a.getValue());
                    buffer.append("\"");
                }
            }
        }
        {
            XmlNodeList nodes = _childNodes;
            if (nodes != null && nodes.length() > 0) {
                buffer.add('>');
                {
                    // Counts text children (type 3, cast to XmlText) to detect the
                    // single-text-child case below.
                    int numberOfTextNodes = 0;
                    {
                        int child_count = nodes.length();
                        for (int child_index = 0; child_index < child_count; child_index++) {
                            XmlNode child = nodes.get(child_index);
                            switch (child.getType()) {
                                case 3:
                                    numberOfTextNodes++;
                                    break;
                            }
                        }
                    }
                    // When the only child is one text node, the content goes directly after the
                    // opening tag with no newline, for example <a>hi</a>. getText here returns
                    // exactly that node's text.
                    if (numberOfTextNodes == 1 && nodes.length() == 1) {
                        {
                            String text = getText();
                            XmlText textNode = Any_as_xml_XmlText.cast(nodes.single());
                            // Pretty text starts on a new line, is shifted right by indent+4
                            // through XmlPrettyText.shiftRight, and is followed by the element's
                            // own indent before the closing tag. This path does not call
                            // writeText, so text containing <, > or & is wrapped in CDATA.
                            if (textNode.isPretty() && indent >= 0) {
                                {
                                    boolean cdata = StringFunction.indexOfChar(text, '<') != -1 || StringFunction.indexOfChar(text, '>') != -1 || StringFunction.indexOfChar(text, '&') != -1;
                                    if (cdata) {
                                        buffer.append("<![CDATA[");
                                    }
                                    buffer.add('\n');
                                    buffer.append(XmlPrettyText.shiftRight(text, indent + 4));
                                    addIndent(buffer, indent);
                                    if (cdata) {
                                        buffer.append("]]>");
                                    }
                                }
                            } else {
                                writeText(buffer, text);
                            }
                            buffer.append("</");
                            buffer.append(getName());
                            buffer.append(">");
                            if (indent >= 0) {
                                buffer.add('\n');
                            }
                            return;
                        }
                    }
                }
                // For several children or non-text content, the opening tag ends its line and each
                // child is written on its own line at childIndent.
                if (indent >= 0) {
                    buffer.add('\n');
                }
                {
                    int childNodeCount = nodes.length();
                    for (int childNodeIndex = 0; childNodeIndex < childNodeCount; childNodeIndex++) {
                        XmlNode childNode = nodes.get(childNodeIndex);
                        switch (childNode.getType()) {
                            case 1:
                                {
                                    XmlComment comment = Any_as_xml_XmlComment.cast(childNode);
                                    addIndent(buffer, childIndent);
                                    buffer.append("<!--");
                                    buffer.append(comment.getText());
                                    buffer.append("-->");
                                    if (childIndent >= 0) {
                                        buffer.add('\n');
                                    }
                                }
                                break;
                            case 2:
                                {
                                    XmlElement element = Any_as_xml_XmlElement.cast(childNode);
                                    element.appendTo(buffer, childIndent);
                                }
                                break;
                            case 3:
                                {
                                    String childText = Any_as_xml_XmlText.cast(childNode).getText();
                                    // In pretty mode, whitespace-only text is dropped because the
                                    // printer supplies its own line breaks and indentation. In
                                    // compact mode it is kept verbatim.
                                    boolean skipText = childIndent >= 0 && StringOperator.equal(StringFunction.trim(childText), "");
                                    if (!skipText) {
                                        addIndent(buffer, childIndent);
                                        writeText(buffer, childText);
                                        if (childIndent >= 0) {
                                            buffer.add('\n');
                                        }
                                    }
                                }
                                break;
                            default:
                                // Any other node type aborts serialisation with
                                // UndefinedException; whatever was already appended stays in the
                                // buffer.
                                throw new UndefinedException();
                        }
                    }
                }
                if (indent >= 0) {
                    // Indents the closing tag to the opening tag's column; in compact mode it
                    // follows the last child directly.
                    addIndent(buffer, indent);
                }
                buffer.append("</");
                buffer.append(getName());
                buffer.add('>');
            } else {
                // A missing or empty child list yields a self-closing tag such as <a x="1"/>.
                buffer.append("/>");
            }
        }
        // In pretty mode every element ends its line, so the next sibling or the parent's closing
        // tag starts on a fresh line.
        if (indent >= 0) {
            buffer.add('\n');
        }
    }

    /**
     * Removes comment nodes from this element and all descendant elements, in place, and returns
     * this element.
     */
    public XmlElement dropComments() {
        // A fresh list, sized to the old one, is built and swapped in, so a list obtained earlier
        // from getChildNodes still holds the comments.
        XmlNodeList nodes = _childNodes;
        if (nodes != null) {
            XmlNodeList newNodes = new XmlNodeList(nodes.length());
            int node_count = nodes.length();
            for (int node_index = 0; node_index < node_count; node_index++) {
                XmlNode node = nodes.get(node_index);
                switch (node.getType()) {
                    case 1:
                        break;
                    case 2:
                        // Child elements are cleaned recursively and then kept.
                        Ignore.valueOf_any(Any_as_xml_XmlElement.cast(node).dropComments());
                        newNodes.add(node);
                        break;
                    default:
                        newNodes.add(node);
                        break;
                }
            }
            _childNodes = newNodes;
        }
        return this;
    }

    /**
     * Checks direct children only, matching either local or full name. "item" matches both <item>
     * and <ns:item>, while "ns:item" matches only the prefixed one. The result is an empty list
     * when nothing matches.
     */
    public XmlElementList elementsNamed(String name) {
        XmlElementList result = new XmlElementList();
        {
            XmlNodeList nodes = _childNodes;
            if (nodes != null) {
                int node_count = nodes.length();
                for (int node_index = 0; node_index < node_count; node_index++) {
                    XmlNode node = nodes.get(node_index);
                    switch (node.getType()) {
                        case 2:
                            {
                                XmlElement element = Any_as_xml_XmlElement.cast(node);
                                if (StringOperator.equal(element.getLocalName(), name) || StringOperator.equal(element.getName(), name)) {
                                    result.add(element);
                                }
                            }
                            break;
                    }
                }
            }
        }
        return result;
    }

    private String errorSourceInfoPrefix() {
        int line = getLineNumber();
        if (line != 0) {
            String file = StringDefault.ifNull(getSourceFile(), "<xml>");
            return file + ":" + line + " ";
        }
        return "";
    }

    /**
     * Returns the value of the first attribute whose local or full name equals name. It returns
     * null both when no attribute list exists and when nothing matches.
     */
    public String getAttribute(String name) {
        {
            XmlAttributeList attrs = _attributes;
            if (attrs != null) {
                int a_count = attrs.length();
                for (int a_index = 0; a_index < a_count; a_index++) {
                    XmlAttribute a = attrs.get(a_index);
                    if (StringOperator.equal(a.getLocalName(), name) || StringOperator.equal(a.getName(), name)) {
                        return a.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Creates and stores the list on first call, so later calls and additions all use the same
     * list.
     */
    public XmlAttributeList getAttributes() {
        XmlAttributeList attrs = _attributes;
        if (attrs == null) {
            XmlAttributeList newAttrs = new XmlAttributeList();
            _attributes = newAttrs;
            return newAttrs;
        }
        return attrs;
    }

    public XmlNodeList getChildNodes() {
        XmlNodeList nodes = _childNodes;
        if (nodes == null) {
            XmlNodeList newNodes = new XmlNodeList();
            _childNodes = newNodes;
            return newNodes;
        }
        return nodes;
    }

    /**
     * Collects direct comment children (type 1) only; comments inside nested elements are not
     * included.
     */
    public XmlCommentList getComments() {
        XmlCommentList result = new XmlCommentList();
        {
            XmlNodeList nodes = _childNodes;
            if (nodes != null) {
                int node_count = nodes.length();
                for (int node_index = 0; node_index < node_count; node_index++) {
                    XmlNode node = nodes.get(node_index);
                    switch (node.getType()) {
                        case 1:
                            {
                                XmlComment comment = Any_as_xml_XmlComment.cast(node);
                                result.add(comment);
                            }
                            break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first direct child element matching by local or full name, as elementsNamed
     * does, or null when there is none.
     */
    public XmlElement getElement(String name) {
        XmlNodeList nodes = _childNodes;
        if (nodes != null) {
            int node_count = nodes.length();
            for (int node_index = 0; node_index < node_count; node_index++) {
                XmlNode node = nodes.get(node_index);
                switch (node.getType()) {
                    case 2:
                        {
                            XmlElement element = Any_as_xml_XmlElement.cast(node);
                            if (StringOperator.equal(element.getLocalName(), name) || StringOperator.equal(element.getName(), name)) {
                                return element;
                            }
                        }
                        break;
                }
            }
        }
        return null;
    }

    public XmlElementList getElements() {
        XmlElementList result = new XmlElementList();
        {
            XmlNodeList nodes = _childNodes;
            if (nodes != null) {
                int node_count = nodes.length();
                for (int node_index = 0; node_index < node_count; node_index++) {
                    XmlNode node = nodes.get(node_index);
                    switch (node.getType()) {
                        case 2:
                            {
                                XmlElement element = Any_as_xml_XmlElement.cast(node);
                                result.add(element);
                            }
                            break;
                    }
                }
            }
        }
        return result;
    }

    public final int getLineNumber() {
        return lineNumber_;
    }

    public final String getLocalName() {
        return localName_;
    }

    public final String getName() {
        return name_;
    }

    public final String getNamespaceURI() {
        return namespaceURI_;
    }

    public final String getPrefix() {
        return prefix_;
    }

    /**
     * Turns a null result into an XmlException, for example "<xml>:12 Missing required attribute
     * 'id' in element 'item'.". The located form appears only when a line number is set.
     */
    public String getRequiredAttribute(String name) {
        {
            String value = getAttribute(name);
            if (value != null) {
                return value;
            }
            throw XmlException.withMessage(errorSourceInfoPrefix() + "Missing required attribute '" + name + "' in element '" + getName() + "'.");
        }
    }

    /**
     * Same as getElement but throws an XmlException, located like getRequiredAttribute's, when no
     * child matches.
     */
    public XmlElement getRequiredElement(String name) {
        {
            XmlElement element = getElement(name);
            if (element != null) {
                return element;
            }
            throw XmlException.withMessage(errorSourceInfoPrefix() + "Missing required element '" + name + "' in element '" + getName() + "'.");
        }
    }

    public final String getSourceFile() {
        return sourceFile_;
    }

    /**
     * Concatenates the direct text children in order; text inside nested elements is skipped.
     * Returns "" when there are none.
     */
    public String getText() {
        CharBuffer result = new CharBuffer();
        {
            XmlNodeList nodes = _childNodes;
            if (nodes != null) {
                int node_count = nodes.length();
                for (int node_index = 0; node_index < node_count; node_index++) {
                    XmlNode node = nodes.get(node_index);
                    switch (node.getType()) {
                        case 3:
                            {
                                XmlText xmlText = Any_as_xml_XmlText.cast(node);
                                result.append(xmlText.getText());
                            }
                            break;
                    }
                }
            }
        }
        return result.toString();
    }

    @Override
    public int getType() {
        // The type code that the switches in this class cast to XmlElement and recurse into.
        return 2;
    }

    public boolean hasAttribute(String name) {
        // A null value means the attribute matches whatever its value is.
        return hasAttribute(name, null);
    }

    public boolean hasAttribute(String name, String value) {
        {
            XmlAttributeList attrs = _attributes;
            if (attrs != null) {
                int a_count = attrs.length();
                for (int a_index = 0; a_index < a_count; a_index++) {
                    XmlAttribute a = attrs.get(a_index);
                    // The name matches on local or full name. A non-null value must also satisfy
                    // NullableString.hasValue against the attribute's value.
                    if ((StringOperator.equal(a.getLocalName(), name) || StringOperator.equal(a.getName(), name)) && (value == null || NullableString.hasValue(value, a.getValue()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    final boolean hasElements() {
        return hasElements_;
    }

    public boolean hasPrefix() {
        return getPrefix() != null;
    }

    final boolean isEmpty() {
        return isEmpty_;
    }

    public static XmlElement parse(String xml) {
        CharStream stream = CharStream.fromString(xml);
        // Passes false as the mixed flag to XmlParser; parseMixed passes true by default.
        return XmlParser.static_parseElement(stream, false);
    }

    public static XmlElement parseMixed(String xml) {
        return parseMixed(xml, true);
    }

    public static XmlElement parseMixed(String xml, boolean mixed) {
        CharStream stream = CharStream.fromString(xml);
        return XmlParser.static_parseElement(stream, mixed);
    }

    public void removeAttribute(String name) {
        {
            XmlAttributeList attrs = _attributes;
            if (attrs != null) {
                int n = attrs.length();
                // After removeAt(i), i and n are decremented so the attribute that moved into slot
                // i is checked next. Every matching attribute is removed, not just the first.
                for (int i = 0; i < n; i++) {
                    XmlAttribute a = attrs.get(i);
                    if (StringOperator.equal(a.getLocalName(), name) || StringOperator.equal(a.getName(), name)) {
                        attrs.removeAt(i);
                        i--;
                        n--;
                    }
                }
            }
        }
    }

    private void resolve(StringMap map, String xmlns) {
        // currentXmlns starts as the inherited default namespace and restoreMap as null;
        // restoreMap is created only if this element declares a prefix.
        String currentXmlns = xmlns;
        StringMap restoreMap = null;
        {
            XmlAttributeList attributes = _attributes;
            if (attributes != null) {
                {
                    // The first pass registers all declarations on this tag before any name is
                    // resolved. Attributes and the element itself can therefore use a prefix
                    // declared on the same tag, whatever the attribute order.
                    int att_count = attributes.length();
                    for (int att_index = 0; att_index < att_count; att_index++) {
                        XmlAttribute att = attributes.get(att_index);
                        {
                            String name = att.getName();
                            if (StringFunction.startsWith(name, "xmlns")) {
                                {
                                    String uri = att.getValue();
                                    {
                                        int n = name.length();
                                        if (n == 5) {
                                            // A bare xmlns changes only currentXmlns, which this
                                            // element and its descendants see; the shared map is
                                            // not touched.
                                            currentXmlns = uri;
                                        } else {
                                            // n > 6 requires at least one character after
                                            // "xmlns:"; for example xmlns:a has n 7 and binds
                                            // prefix a. A name like "xmlnsx" is not treated as a
                                            // declaration in either pass.
                                            if (n > 6 && name.charAt(5) == ':') {
                                                String prefix = StringFunction.substring(name, 6);
                                                if (restoreMap == null) {
                                                    restoreMap = new StringMap();
                                                }
                                                StringMap restore = restoreMap;
                                                String old = map.get(prefix);
                                                // Saves the previous binding, with empty meaning
                                                // unbound, before overwriting it in the shared map.
                                                restore.set(prefix, StringDefault.emptyIfNull(old));
                                                map.set(prefix, uri);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                {
                    int attrCount = attributes.length();
                    for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) {
                        XmlAttribute attr = attributes.get(attrIndex);
                        {
                            String attrName = attr.getName();
                            if (StringFunction.startsWith(attrName, "xmlns")) {
                                {
                                    int attrNameLength = attrName.length();
                                    // Namespace declarations themselves get no namespace URI.
                                    if (attrNameLength == 5 || (attrNameLength > 6 && attrName.charAt(5) == ':')) {
                                        attr.setNamespaceURI(null);
                                        continue;
                                    }
                                }
                            }
                            {
                                String attrPrefix = attr.getPrefix();
                                // A prefixed attribute needs a bound prefix, or resolution stops
                                // with an XmlException. Unprefixed attributes get null and do not
                                // inherit the default namespace.
                                if (attrPrefix != null) {
                                    {
                                        String attrUri = map.get(attrPrefix);
                                        if (attrUri == null) {
                                            throw XmlException.withMessage(errorSourceInfoPrefix() + "Qualified attribute '" + attr.getName() + "' is invalid because the namespace prefix '" + attrPrefix + "' is not bound.");
                                        }
                                        attr.setNamespaceURI(attrUri);
                                    }
                                } else {
                                    attr.setNamespaceURI(null);
                                }
                            }
                        }
                    }
                }
            }
        }
        {
            String elementPrefix = getPrefix();
            // A prefixed element takes its URI from the map, and an unbound prefix throws. An
            // unprefixed element takes the current default, which may be null.
            if (elementPrefix != null) {
                {
                    String elementUri = map.get(elementPrefix);
                    if (elementUri == null) {
                        throw XmlException.withMessage(errorSourceInfoPrefix() + "Qualified element '" + getName() + "' is invalid because the namespace prefix '" + elementPrefix + "' is not bound.");
                    }
                    setNamespaceURI(elementUri);
                }
            } else {
                setNamespaceURI(currentXmlns);
            }
        }
        {
            XmlNodeList childNodes = _childNodes;
            if (childNodes != null) {
                int node_count = childNodes.length();
                for (int node_index = 0; node_index < node_count; node_index++) {
                    XmlNode node = childNodes.get(node_index);
                    if (node instanceof XmlElement) {
                        XmlElement element = (XmlElement) node;
                        // Children see this element's bindings and default namespace, because the
                        // map is restored only after all of them return.
                        element.resolve(map, currentXmlns);
                    }
                }
            }
        }
        if (restoreMap != null) {
            // Undo the prefix bindings declared on this element; an empty value marks a prefix that was unbound before.
            {
                StringMap.EntryList restoreEntries = restoreMap.entries();
                {
                    int restoreCount = restoreEntries.length();
                    for (int restoreIndex = 0; restoreIndex < restoreCount; restoreIndex++) {
                        StringMap.Entry restoreEntry = restoreEntries.get(restoreIndex);
                        {
                            String restorePrefix = restoreEntry.getKey();
                            String restoreUri = restoreEntry.getValue();
                            if (restoreUri.length() == 0) {
                                Ignore.valueOf_boolean(map.remove(restorePrefix));
                            } else {
                                map.set(restorePrefix, restoreUri);
                            }
                        }
                    }
                }
            }
        }
    }

    public void resolveNamespaces() {
        // Starts with only the xml prefix bound and no default namespace. The whole tree is
        // updated in place, and an unbound prefix throws after earlier elements have already been
        // given their URIs.
        StringMap map = new StringMap();
        map.set("xml", "http://www.w3.org/XML/1998/namespace");
        resolve(map, null);
    }

    public XmlElement setAttribute(String name, String value) {
        {
            XmlAttributeList a_list = getAttributes();
            int a_count = a_list.length();
            for (int a_index = 0; a_index < a_count; a_index++) {
                XmlAttribute a = a_list.get(a_index);
                // Matches on the full name only, unlike getAttribute. setAttribute("id", ...) on
                // an element whose only attribute is "x:id" appends a new "id" rather than
                // updating it.
                if (StringOperator.equal(a.getName(), name)) {
                    a.setValue(value);
                    return this;
                }
            }
        }
        addAttribute(name, value);
        return this;
    }

    public XmlElement setAttributeWithQName(XmlName name, String value) {
        {
            XmlAttributeList a_list = getAttributes();
            int a_count = a_list.length();
            for (int a_index = 0; a_index < a_count; a_index++) {
                XmlAttribute a = a_list.get(a_index);
                // Compares against the qualified name's full form, such as "p:id", and updates the
                // first match or appends.
                if (StringOperator.equal(a.getName(), name.getFullName())) {
                    a.setValue(value);
                    return this;
                }
            }
        }
        addAttributeWithQName(name, value);
        return this;
    }

    public void setAttributes(XmlAttributeList value) {
        // Stores the list by reference. A null list reads as no attributes, and getAttributes then
        // creates a new one.
        _attributes = value;
    }

    public void setChildNodes(XmlNodeList value) {
        // Stores the list by reference. Null reads as no children and serialises as a self-closing
        // tag.
        _childNodes = value;
    }

    final void setElements(boolean value) {
        hasElements_ = value;
    }

    final void setEmpty(boolean value) {
        isEmpty_ = value;
    }

    public final void setLineNumber(int value) {
        lineNumber_ = value;
    }

    public final void setLocalName(String value) {
        localName_ = value;
    }

    public final void setName(String value) {
        name_ = value;
    }

    public final void setNamespaceURI(String value) {
        namespaceURI_ = value;
    }

    public final void setPrefix(String value) {
        prefix_ = value;
    }

    public final void setSourceFile(String value) {
        sourceFile_ = value;
    }

    @Override
    public String toString() {
        CharBuffer buffer = new CharBuffer();
        // Uses the compact form, so the string has no newlines added by the printer.
        appendTo(buffer);
        return buffer.toString();
    }

    public static XmlElement withName(String name) {
        // XmlName.parse splits the name into prefix and local parts; the namespace URI is filled
        // in only by resolveNamespaces.
        return withQName(XmlName.parse(name));
    }

    public static XmlElement withQName(XmlName name) {
        return create(name.getLocalName(), name.getPrefix(), name.getFullName());
    }

    private void writeText(CharBuffer buffer, String chars) {
        // Escapes markup characters; for example "a<b & c" becomes "a&lt;b &amp; c". Apostrophes
        // are left as they are.
        int n = chars.length();
        for (int i = 0; i < n; i++) {
            char c = chars.charAt(i);
            // Every character that needs escaping or replacing is below 63, so this one test lets
            // most text skip the other checks.
            if (c < (char)(63)) {
                if (c < (char)(32)) {
                    // Tab, CR and LF are kept; other control characters below 32 become U+FFFD.
                    buffer.add(c == '\t' || c == '\r' || c == '\n' ? c : (char)(0xFFFD));
                } else if (c == '<') {
                    buffer.append("&lt;");
                } else if (c == '>') {
                    buffer.append("&gt;");
                } else if (c == '&') {
                    buffer.append("&amp;");
                } else if (c == '"') {
                    buffer.append("&quot;");
                } else {
                    buffer.add(c);
                }
            } else {
                // Only 0xFFFE and 0xFFFF exceed 0xFFFD and are replaced; all other characters,
                // surrogates included, pass through unchanged.
                buffer.add(c <= (char)(0xFFFD) ? c : (char)(0xFFFD));
            }
        }
    }

    private static XmlElement create(String localName, String prefix, String name) {
        // Sets the three name parts directly; the namespace URI and line number keep their
        // defaults.
        XmlElement x = new XmlElement();
        x.setLocalName(localName);
        x.setPrefix(prefix);
        x.setName(name);
        return x;
    }
}
