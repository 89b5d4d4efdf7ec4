/*
 * Compresses an XML document in place by giving short aliases to element names, attribute names
 * and attribute values that repeat. visitCounting walks the tree first: it tallies names and
 * attribute values into two counter maps and, depending on Options, removes comments and mixed
 * text as it goes. run then sorts each tally by frequency and assigns aliases. It records them in
 * two processing instructions, "xmlc" and "xmlc-define", then calls visitRenaming to rewrite the
 * tree from the alias maps. The counting pass must finish before the maps are built, and renaming
 * must come after.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.MutableInt;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringSet;

public class XmlCompression {
    /**
     * Settings read only during the counting pass; both start false, so by default every comment
     * and every text node is kept.
     */
    public static class Options {
        private boolean dropComments_ = false;
        private boolean dropMixed_ = false;
        
        public final boolean getDropComments() {
            return dropComments_;
        }
        public final boolean getDropMixed() {
            return dropMixed_;
        }
        public final void setDropComments(boolean value) {
            dropComments_ = value;
        }
        public final void setDropMixed(boolean value) {
            dropMixed_ = value;
        }
    }
    
    private Options myOptions_;
    private XmlDocument document_;
    /**
     * Totals per element or attribute name, filled by visitCounting and read once by run to decide
     * which names get an alias.
     */
    private XmlMutableIntMap nameCounterMap = new XmlMutableIntMap();
    /**
     * Totals per attribute value; text nodes are never counted, so only attribute values can be
     * aliased.
     */
    private XmlMutableIntMap textCounterMap = new XmlMutableIntMap();
    /**
     * Maps an original name to its alias; its size at the moment of insertion supplies the next
     * alias number.
     */
    private StringMap nameMap = new StringMap();
    private StringMap textMap = new StringMap();
    
    /**
     * Orders by descending count, then by key, so the most frequent entries get the shortest
     * aliases; counts a=3, b=5, c=3 sort as b, a, c.
     */
    private int compareEntries(final XmlMutableIntMap.Entry a, final XmlMutableIntMap.Entry b) {
            int c = b.getValue().getValue() - a.getValue().getValue();
            return c != 0 ? c : StringFunction.compareTo(a.getKey(), b.getKey());
        }

    public static void compress(XmlDocument document) {
        XmlCompression.compress(document, new XmlCompression.Options());
    }

    /**
     * Each call builds a fresh instance, so counters and alias maps from one document never carry
     * over to another.
     */
    public static void compress(XmlDocument document, XmlCompression.Options options) {
        XmlCompression compression = XmlCompression.create(options, document);
        compression.run(document);
    }

    private final XmlDocument getDocument() {
        return CheckProperty.isDefined(this, "document", document_);
    }

    /**
     * Builds a message of the form "file:line message", using "xml" when the document has no
     * source file, e.g. "xml:12 Duplicate attribute id.".
     */
    private XmlException getException(XmlElement element, String message) {
        String file = StringDefault.ifNull(this.getDocument().getSourceFile(), "xml");
        return XmlException.withMessage(CharBuffer.join3(CharBuffer.join3(file, ":", IntFunction.toString(element.getLineNumber())), " ", message));
    }

    private final XmlCompression.Options getMyOptions() {
        return CheckProperty.isDefined(this, "myOptions", myOptions_);
    }

    /**
     * Returns the stored counter for the name, creating and storing one on first sight so that
     * repeated add calls accumulate on the same object; textCounter does the same for attribute
     * values.
     */
    private MutableInt nameCounter(String name) {
        XmlMutableIntMap map = nameCounterMap;
        MutableInt counter = map.get(name);
        if (counter != null) {
            return counter;
        }
        MutableInt newCounter = new MutableInt();
        map.set(name, newCounter);
        return newCounter;
    }

    private void run(XmlDocument document) {
        XmlElement root = document.getRootElement();
        visitCounting(root);
        // A document with no instructions still points at the shared empty list, so a private list
        // is installed before adding; otherwise the shared default would be changed.
        if (document.getProcessingInstructions() == XmlProcessingInstructionList.empty) {
            document.setProcessingInstructions(new XmlProcessingInstructionList());
        }
        // Declares that alias numbers are written in base 36, the radix used when the aliases are
        // generated below.
        XmlProcessingInstruction xmlcPI = XmlCompression.createProcessingInstruction("base=\"36\"", "xmlc");
        document.getProcessingInstructions().add(xmlcPI);
        CharBuffer defineContent = new CharBuffer();
        XmlMutableIntMap.EntryList ncEntries = List_sort_XmlMutableIntMap_EntryList.call(nameCounterMap.entries(), (a, b) -> compareEntries(a, b));
        StringMap nameMap = this.nameMap;
        int entry_count = ncEntries.length();
        int entry_index = 0;
        for (; entry_index < entry_count; entry_index++) {
            {
                XmlMutableIntMap.Entry entry = ncEntries.get(entry_index);
                String name = entry.getKey();
                int count = entry.getValue().getValue();
                // Repeated names get an alias, and so does every name starting with "_" or
                // containing ":". Because aliases also start with "_", every "_" name left in the
                // output is a generated alias. Numbers come from the map size, so the 1st alias is
                // "_0", the 11th "_a" and the 37th "_10".
                if (count > 1 || StringFunction.startsWith(name, "_") || StringFunction.includes(name, ":")) {
                    String newName = CharBuffer.join2("_", IntFunction.toString(nameMap.size(), 36));
                    nameMap.set(name, newName);
                    // Each definition starts with a space; the trim below removes only the one in
                    // front of the first definition.
                    defineContent.append(CharBuffer.join5(" ", newName, "=\"", name, "\""));
                }
            }
        }
        XmlMutableIntMap.EntryList tcEntries = List_sort_XmlMutableIntMap_EntryList.call(textCounterMap.entries(), (a, b) -> compareEntries(a, b));
        StringMap textMap = this.textMap;
        int entry_count_0 = tcEntries.length();
        int entry_index_0 = 0;
        for (; entry_index_0 < entry_count_0; entry_index_0++) {
            {
                XmlMutableIntMap.Entry entry = tcEntries.get(entry_index_0);
                String text = entry.getKey();
                int count = entry.getValue().getValue();
                // Values containing "?>" are never aliased, because that text would end the
                // xmlc-define instruction it is written into. Values starting with "$" are always
                // mapped, so they cannot be mistaken for a "$" alias. Definitions are xml-escaped
                // before they are stored.
                if ((count > 1 || StringFunction.startsWith(text, "$")) && !StringFunction.includes(text, "?>")) {
                    String newText = CharBuffer.join2("$", IntFunction.toString(textMap.size(), 36));
                    textMap.set(text, newText);
                    defineContent.append(CharBuffer.join5(" ", newText, "=\"", StringFunction.xmlEscape(text), "\""));
                }
            }
        }
        // Added after xmlc, so the base declaration comes before the definitions; if nothing
        // qualified, the content is empty.
        XmlProcessingInstruction xmlcDefinePI = XmlCompression.createProcessingInstruction(StringFunction.trim(defineContent.toString()), "xmlc-define");
        document.getProcessingInstructions().add(xmlcDefinePI);
        // Runs last because it needs both maps complete; it walks elements only, so text and
        // comment nodes keep their content.
        this.visitRenaming(root);
    }

    private final void setDocument(XmlDocument value) {
        document_ = value;
    }

    private final void setMyOptions(XmlCompression.Options value) {
        myOptions_ = value;
    }

    private MutableInt textCounter(String text) {
        XmlMutableIntMap map = textCounterMap;
        MutableInt counter = map.get(text);
        if (counter != null) {
            return counter;
        }
        MutableInt newCounter = new MutableInt();
        map.set(text, newCounter);
        return newCounter;
    }

    private void visitCounting(XmlElement element) {
        // An element with child nodes weighs 2 and an empty one weighs 1, so a name that occurs
        // once on an element with content still reaches 2 and gets an alias.
        int tagOccurs = element.getChildNodes().length() != 0 ? 2 : 1;
        this.nameCounter(element.getName()).add(tagOccurs);
        XmlAttributeList attribute_list = element.getAttributes();
        int attribute_count = attribute_list.length();
        int attribute_index = 0;
        for (; attribute_index < attribute_count; attribute_index++) {
            {
                XmlAttribute attribute = attribute_list.get(attribute_index);
                this.nameCounter(attribute.getName()).add(1);
                this.textCounter(attribute.getValue()).add(1);
            }
        }
        // The child list is rebuilt and stored back, so the options remove nodes from the document
        // itself, not just from the counts.
        XmlNodeList newChildNodes = new XmlNodeList();
        boolean hasChildElements = element.getElements().length() > 0;
        XmlNodeList child_list = element.getChildNodes();
        int child_count = child_list.length();
        int child_index = 0;
        for (; child_index < child_count; child_index++) {
            {
                XmlNode child = child_list.get(child_index);
                // Keeps a child unless it is a comment and dropComments is set, or it is text and
                // dropMixed is set in an element that also has child elements. Text in an element
                // without child elements always survives.
                if ((!(child instanceof XmlComment) || !this.getMyOptions().getDropComments()) && (!(child instanceof XmlText) || !this.getMyOptions().getDropMixed() || !hasChildElements)) {
                    if (child instanceof XmlElement) {
                        XmlElement childElement = (XmlElement )child;
                        this.visitCounting(childElement);
                    }
                    newChildNodes.add(child);
                }
            }
        }
        element.setChildNodes(newChildNodes);
    }

    private void visitRenaming(XmlElement element) {
        String name = element.getName();
        String renamed = this.nameMap.get(name);
        if (renamed != null) {
            element.setName(renamed);
        }
        StringSet seenAttributes = new StringSet();
        XmlAttributeList attribute_list = element.getAttributes();
        int attribute_count = attribute_list.length();
        int attribute_index = 0;
        for (; attribute_index < attribute_count; attribute_index++) {
            {
                XmlAttribute attribute = attribute_list.get(attribute_index);
                name = attribute.getName();
                // The first attribute skips the lookup because the set is still empty; from the
                // second one on, a repeated original name throws before anything is renamed.
                if (seenAttributes.isEmpty()) {
                    seenAttributes = new StringSet();
                } else if (seenAttributes.has(attribute.getName())) {
                    throw this.getException(element, CharBuffer.join3("Duplicate attribute ", attribute.getName(), "."));
                }
                seenAttributes.add(attribute.getName());
                // Looks up the original name captured above, not the attribute's current name, so
                // both maps are keyed by the source text.
                renamed = this.nameMap.get(name);
                if (renamed != null) {
                    attribute.setName(renamed);
                }
                String text = attribute.getValue();
                renamed = this.textMap.get(text);
                if (renamed != null) {
                    attribute.setValue(renamed);
                }
            }
        }
        XmlElementList child_list = element.getElements();
        int child_count = child_list.length();
        int child_index = 0;
        for (; child_index < child_count; child_index++) {
            {
                XmlElement child = child_list.get(child_index);
                this.visitRenaming(child);
            }
        }
    }

    private static XmlCompression create(XmlCompression.Options options, XmlDocument document) {
        XmlCompression x = new XmlCompression();
        x.setMyOptions(options);
        x.setDocument(document);
        return x;
    }

    private static XmlProcessingInstruction createProcessingInstruction(String content, String target) {
        XmlProcessingInstruction x = new XmlProcessingInstruction();
        x.setContent(content);
        x.setTarget(target);
        return x;
    }
}
