/*
 * Reads an Atom XML delta feed one child element at a time. Each element becomes an entity value
 * (including deleted entries) or a changed relationship link. Delta, next and self links are
 * recorded on the stream instead of being returned. fromStream checks that the root is a feed,
 * lets the context infer its entity set from the feed's context attribute, and builds the stream.
 * Callers then loop on next until it returns false, and then close it. parseItem relies on the
 * context's expected-item stack, pushing a more specific entity set around each nested parse and
 * popping it right after.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.ChangedLink;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataMetric;
import com.sap.xscript.data.DeltaStream;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.ExpectedItem;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.QueryParser;
import com.sap.xscript.data.StructureType;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlParser;

/**
 * Lives for one feed: the parser, its character stream and the data context are set once by
 * newInstance and read through checked getters.
 */
public class AtomDeltaStream extends DeltaStream {

    /*** Private **************************************************************/

    private DataContext dataContext_;
    private CharStream charStream_;
    private XmlParser atomStream_;

    /**
     * Set once the feed has no more child elements, so later calls to next return false without
     * touching the parser again.
     */
    private boolean endElement = false;


    /**
     * Private so that instances are only built through fromStream via newInstance, which fills all
     * three fields.
     */
    private AtomDeltaStream() {
    }


    @Override
    public void abort() {
        // Aborting has the same effect as closing.
        this.close();
    }

    @Override
    public void close() {
        // A second close returns here, so the character stream is not closed again and super.close
        // does not run twice.
        if (this.isClosed()) {
            return;
        }

        this.getCharStream().close();

        // Clears the current item so the last entity or link does not remain visible after
        // closing.
        setDeltaItem(null);
        setClosed(true);
        super.close();
    }


    /*** Constructor/factory method *******************************************/

    public static AtomDeltaStream fromStream(CharStream stream, DataContext context) {
        // Parsing starts at once, so the root element is available for the check below.
        XmlParser atom = XmlParser.startDocument(stream, false);

        XmlElement root = atom.getRootElement();
        // Any root other than feed, for example a single entry document, is rejected with
        // AtomException before a stream is created.
        if (StringOperator.notEqual(root.getLocalName(), "feed")) {
            throw AtomException.withMessage(
                CharBuffer.join3(
                    "Expected \"feed\" element, found \"",
                    root.getLocalName(),
                    "\"."));
        }

        // Read the Context URL, if available.
        String url = root.getAttribute("context");

        // Set the context URL on the context.
        Ignore.valueOf_boolean(context.inferEntitySet(url));

        // The boolean from inferEntitySet is discarded, so the stream is returned whether or not
        // the context URL named a known set.
        return newInstance(stream, context, atom);
    }


    /*** Public & private implementation ***/

    private final XmlParser getAtomStream() { return CheckProperty.isDefined(this, "atomStream", atomStream_); }
    private final CharStream getCharStream() { return CheckProperty.isDefined(this, "charStream", charStream_); }
    private final DataContext getDataContext() { return CheckProperty.isDefined(this, "dataContext", dataContext_); }

    @Override
    public boolean next() {
        // A closed stream yields no more items.
        if (this.isClosed()) {
            return false;
        }

        if (this.endElement) {
            // The feed has already ended.
            return false;
        }

        XmlParser atom = this.getAtomStream();

        // Loops past elements that are not items: parseItem returning null skips the element, and
        // feed-level links are stored on the stream. Each true return therefore carries one entity
        // or changed link.
        while (true) {
            XmlElement root = atom.getRootElement();
            XmlElement xmlElement = atom.nextChildElement(root, true);
            // A null child means the feed's children are exhausted.
            if (xmlElement == null) {
                // Marks the end and clears the current item, so the item from the previous true
                // return does not linger.
                this.endElement = true;
                this.setDeltaItem(null);
                return false;
            }

            Object deltaItem = parseItem(xmlElement, this.getDataContext());
            if (deltaItem == null) {
                continue;
            }

            if (deltaItem instanceof AtomLink) {
                AtomLink atomLink = (AtomLink) deltaItem;
                // Each link type goes to its own property, and a later link of the same type
                // overwrites the earlier one. Any other type value throws UndefinedException,
                // though newLink is only called with the three constants.
                switch (atomLink.getType()) {
                    case AtomLink.DELTA_LINK:
                        this.setDeltaLink(atomLink.getUrl());
                        break;
                    case AtomLink.NEXT_LINK:
                        this.setNextLink(atomLink.getUrl());
                        break;
                    case AtomLink.READ_LINK:
                        this.setReadLink(atomLink.getUrl());
                        break;
                    default:
                        throw new UndefinedException();
                }
                continue;
            }

            this.setDeltaItem(deltaItem);
            return true;
        }
    }


    /**
     * Overload with no fallback entity type.
     */
    static Object parseItem(XmlElement item, DataContext context) {
        return parseItem(item, context, null);
    }

    /**
     * Returns an EntityValue for entry and deleted-entry, an AtomLink for delta, next and self
     * links, and a ChangedLink for other link or deleted-link elements with a source attribute.
     * Anything else gives null. The entity type starts as the expected set's type. It is replaced
     * by the expected derived type when that is an entity type, then by defaultEntityType only
     * when it is still EntityType.undefined.
     */
    static Object parseItem(XmlElement item, DataContext context,
        EntityType defaultEntityType) {

        ExpectedItem expectedItem = context.topExpected();
        EntitySet entitySet = expectedItem.getEntitySet();

        EntityType entityType = entitySet.getEntityType();

        // Let's see what the expected item has as derived type.
        StructureType derivedType = expectedItem.getDerivedType();
        if (derivedType instanceof EntityType) {
            EntityType derivedEntityType = (EntityType) derivedType;
            entityType = derivedEntityType;
        }

        // If it is undefined, use the default if given.
        if (entityType == EntityType.undefined && defaultEntityType != null) {
            entityType = defaultEntityType;
        }

        boolean isEntry = StringOperator.equal(item.getLocalName(), "entry");
        // Only checked when the name is not entry, so the two flags are never both true.
        boolean isDeletedItem = !isEntry && StringOperator.equal(item.getLocalName(), "deleted-entry");
        if (isEntry || isDeletedItem) {
            // If available, determine the entity set of the selection to
            // perform type-cast if needed.
            EntitySet alternateEntitySet = null;
            String contextURL = item.getAttribute("context");
            if (contextURL != null) {
                // Extract the entity set from the Context URL.
                String decodedURL = StringFunction.percentDecode(contextURL);
                // Only entity context URLs are used for the type cast. Example:
                // "#Customers('A1')/$entity" loses its 8-character "/$entity" suffix, then
                // everything up to the hash, then the key from the first parenthesis, leaving
                // "Customers" to look up.
                if (StringFunction.endsWith(decodedURL, "/$entity")) {
                    String contextES = StringFunction.substring(decodedURL, 0, decodedURL.length() - 8);
                    int hashPos = StringFunction.indexOf(contextES, "#");
                    if (hashPos != -1) {
                        contextES = StringFunction.substring(contextES, hashPos + 1);
                    }
                    contextES = StringFunction.beforeFirst(contextES, "(");
                    alternateEntitySet = context.getEntitySet(contextES);
                }
            }

            if (isDeletedItem) {
                // A deleted entry carries only a ref attribute, so an id child and an empty
                // content/properties block are added to the element, letting toEntityValue read it
                // like an ordinary entry.
                String id = item.getRequiredAttribute("ref");
                item.addElement(
                    XmlElement.withName("id").addText(id));
                item.addElement(
                    XmlElement.withName("content")
                        .addElement(
                            XmlElement.withName("properties")));
            }

            EntityValue entity = null;
            if (alternateEntitySet != null) {
                // The alternate set replaces entityType for this item and is pushed only for the
                // nested parse, then popped so the caller's expected stack is as before.
                context.pushExpected(alternateEntitySet);
                entity = AtomValue.toEntityValue(item, alternateEntitySet.getEntityType(), context);
                context.popExpected();
            } else {
                entity = AtomValue.toEntityValue(item, entityType, context);
            }

            EntityValue entityValue = NullableObject.getValue(entity);
            if (isDeletedItem) {
                // Deleted entries are flagged deleted; a reason of "changed" also flags them
                // updated, while any other or missing reason leaves updated unset.
                entityValue.setDeleted(true);
                String reason = item.getAttribute("reason");
                if (NullableString.hasValue(reason, "changed")) {
                    entityValue.setUpdated(true);
                }
            }

            // When the payload carried no key, the key is parsed from the entity ID as a canonical
            // URL against the entity's own set. If that gives no key, the value is returned
            // keyless.
            if (!entityValue.hasKey()) {
                String entityId = entityValue.getEntityID();
                EntitySet canonSet = entityValue.getEntitySet();

                // Try to derive the key from the entity ID.
                if (entityId != null && canonSet != EntitySet.undefined) {
                    context.pushExpected(canonSet);
                    EntityValue evKeyOnly = QueryParser.parseCanonicalURL(entityId, context);
                    context.popExpected();
                    if (evKeyOnly != null && evKeyOnly.hasKey()) {
                        entityValue.copyKey(evKeyOnly);
                    }
                }
            }

            return entityValue;
        }

        // If this is a link, we need to look whether it is a relationship
        // change or a Delta Feed or Next Link (continuation link).
        boolean isLink = StringOperator.equal(item.getLocalName(), "link");
        boolean isDeletedLink = !isLink && StringOperator.equal(item.getLocalName(), "deleted-link");
        if (isLink || isDeletedLink) {
            String rel = item.getAttribute("rel");

            // Both the short "delta" relation and its namespaced URI form mark the delta link.
            // Every link URL passes through the context's maybeRelative before being stored.
            if (NullableString.hasValue(rel, "delta") ||
                NullableString.hasValue(rel, "http://docs.oasis-open.org/odata/ns/delta")) {
                String url = AtomValue.getRequiredAttribute(item, "href");
                return newLink(AtomLink.DELTA_LINK, NullableString.getValue(context.maybeRelative(url)));
            }

            if (NullableString.hasValue(rel, "next")) {
                String url = AtomValue.getRequiredAttribute(item, "href");
                // Each next link seen adds one to the followed-next-link metric of the expected
                // entity set.
                DataMetric nextCount = context.topExpected().getEntitySet().getMetrics().getOnlineFollowedNextCount();
                nextCount.add(1L);
                return newLink(AtomLink.NEXT_LINK, NullableString.getValue(context.maybeRelative(url)));
            }
            if (NullableString.hasValue(rel, "self")) {
                String url = AtomValue.getRequiredAttribute(item, "href");
                return newLink(AtomLink.READ_LINK, NullableString.getValue(context.maybeRelative(url)));
            }

            // Now try to read the relationship.
            String sourceID = item.getAttribute("source");
            // A link with no source attribute, and none of the relations handled above, is not a
            // relationship change and is skipped by next.
            if (sourceID == null) {
                return null;
            }
            String sourceIdValue = NullableString.getValue(sourceID);

            ChangedLink changedLink = new ChangedLink();

            // Lets read the various attributes for the link change.
            String contextURL = item.getAttribute("context");
            String contextSetName = "";
            // Without a context URL the source set is the expected set's name, and the suffix,
            // hash and key steps below leave it unchanged.
            if (contextURL == null) {
                contextSetName = context.topExpected().getEntitySet().getName();
            } else {
                contextSetName = StringFunction.percentDecode(contextURL);
            }
            // Strips "/$link" (6 characters) or "/$deleted-link" (14 characters). The deleted flag
            // comes from this suffix or from the "deleted-link" element name.
            changedLink.setDeleted(isDeletedLink);
            // Example: "#Orders('7')/$deleted-link" drops 14 characters and sets deleted, giving
            // "#Orders('7')", then "Orders('7')", then "Orders".
            if (StringFunction.endsWith(contextSetName, "/$link")) {
                contextSetName = StringFunction.substring(contextSetName, 0, contextSetName.length() - 6);
            } else if (StringFunction.endsWith(contextSetName, "/$deleted-link")) {
                contextSetName = StringFunction.substring(contextSetName, 0, contextSetName.length() - 14);
                changedLink.setDeleted(true);
            }
            int hashPos = StringFunction.indexOf(contextSetName, "#");
            if (hashPos != -1) {
                contextSetName = StringFunction.substring(contextSetName, hashPos + 1);
            }
            contextSetName = StringFunction.beforeFirst(contextSetName, "(");

            EntitySet sourceEntitySet = context.getEntitySet(contextSetName);
            EntityType sourceEntityType = sourceEntitySet.getEntityType();

            // The relationship attribute names a property of the source type and is also the key
            // for the path-bindings lookup of the target set.
            String propName = AtomValue.getRequiredAttribute(item, "relationship");
            String targetID = item.getAttribute("target");

            // Now create an instance of the entity of the source.
            // 1. Parse the source ID.
            context.pushExpected(sourceEntitySet);
            // The source ID is parsed with the source set on top of the expected stack. If it
            // cannot be parsed, a keyless entity of the source type in that set is used instead.
            EntityValue sourceEV = QueryParser.parseCanonicalURL(sourceIdValue, context);
            context.popExpected();

            // 2. If that isn't available ...
            if (sourceEV == null) {
                sourceEV = EntityValue.ofType(sourceEntityType).inSet(sourceEntitySet);
            }
            EntityValue sourceEntity = NullableObject.getValue(sourceEV);
            sourceEntity.setNew(false);

            Property sourcePI = sourceEntityType.getProperty(propName);

            // For a link that is not deleted, a collection-valued property marks the change as
            // created and a single-valued one as updated. Deleted links set neither flag.
            if (!changedLink.isDeleted()) {
                if (sourcePI.getType().isEntityList()) {
                    changedLink.setCreated(true);
                } else {
                    changedLink.setUpdated(true);
                }
            }

            // Resolve the target entity set through the path bindings of
            // the source entity set.
            EntitySet targetEntitySet = sourceEntitySet.getPathBindings().get(propName);
            // A relationship with no path binding on the source set cannot be resolved, so parsing
            // fails with the property name and context URL in the message.
            if (targetEntitySet == null) {
                throw AtomException.withMessage(
                    CharBuffer.join4(
                        "Cannot determine target entity set for relationship '",
                        propName,
                        "' with Context URL: ",
                        contextURL));
            }
            targetEntitySet = NullableObject.getValue(targetEntitySet);

            EntityType targetEntityType = targetEntitySet.getEntityType();

            context.pushExpected(targetEntitySet);
            // A missing target attribute skips parsing and falls back to an entity of the target
            // type in the target set, as for the source.
            EntityValue targetEV = (targetID == null)
                ? null
                : QueryParser.parseCanonicalURL(NullableString.getValue(targetID), context);
            context.popExpected();

            // 2. If that isn't available ...
            if (targetEV == null) {
                targetEV = EntityValue.ofType(targetEntityType).inSet(targetEntitySet);
            }
            EntityValue targetEntity = NullableObject.getValue(targetEV);
            targetEntity.setNew(false);

            // 3. Wire-up the relationship.
            sourceEntity.setEntityID(sourceIdValue);
            // The raw source and target IDs are stored as entity IDs even when key parsing failed;
            // the target ID is passed on even when null.
            targetEntity.setEntityID(targetID);

            changedLink.setSource(sourceEntity);
            changedLink.setSourceProperty(sourcePI);
            changedLink.setTarget(targetEntity);
            return changedLink;
        }
        // Elements of any other name yield null and are skipped by next.
        return null;
    }


    /*** Private implementation ***/

    private final void setAtomStream(XmlParser value) { this.atomStream_ = value; }
    private final void setCharStream(CharStream value) { this.charStream_ = value; }
    private final void setDataContext(DataContext value) { this.dataContext_ = value; }


    /*** Constructors **********/

    private static AtomDeltaStream newInstance(CharStream stream,
        DataContext context, XmlParser atom) {

        // All three fields are set before the instance is returned, so the checked getters find
        // them defined.
        AtomDeltaStream result = new AtomDeltaStream();
        result.setCharStream(stream);
        result.setDataContext(context);
        result.setAtomStream(atom);
        return result;
    }

    /**
     * Builds the value that next dispatches on by type; the URL is stored as given.
     */
    private static AtomLink newLink(int type, String url) {
        AtomLink result = new AtomLink();
        result.setType(type);
        result.setUrl(url);
        return result;
    }

}
