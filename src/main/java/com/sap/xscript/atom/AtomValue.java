/*
 * Converts OData data values to and from Atom XML. The formatting side starts from entryDocument,
 * feedDocument, formatDocument, formatCall or formatLink and builds XmlElement trees. fromValue
 * dispatches on the data type code to fromEntity, fromComplex and the list writers, which call
 * back into fromValue for nested values. The parsing side mirrors this: getValue dispatches to
 * toEntityValue, getComplex, getEntityList and the other list readers, which recurse through
 * getValue for each child. A DataContext is threaded through every call. Its version code picks
 * the V3 or V4 namespaces and type names, its bind options decide which properties are written,
 * and its stack of expected entity sets is pushed and popped while nested entries are read.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.BinaryValue;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.ByteValue;
import com.sap.xscript.data.ChangedLink;
import com.sap.xscript.data.ChangedLinkList;
import com.sap.xscript.data.CharValue;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValue;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.CustomPath;
import com.sap.xscript.data.CustomPathList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataEquality;
import com.sap.xscript.data.DataMethodCall;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DataValueList;
import com.sap.xscript.data.DataValueMap;
import com.sap.xscript.data.DayTimeDuration;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.ErrorResponse;
import com.sap.xscript.data.ErrorResponseList;
import com.sap.xscript.data.FloatValue;
import com.sap.xscript.data.GlobalDateTime;
import com.sap.xscript.data.GuidValue;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.IntegerValue;
import com.sap.xscript.data.LocalDate;
import com.sap.xscript.data.LocalDateTime;
import com.sap.xscript.data.LocalTime;
import com.sap.xscript.data.LongValue;
import com.sap.xscript.data.ObjectMap;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StreamLink;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.UnsignedByte;
import com.sap.xscript.data.UnsignedShort;
import com.sap.xscript.data.QueryFormatter;
import com.sap.xscript.data.QueryParser;
import com.sap.xscript.data.YearMonthDuration;
import com.sap.xscript.http.HttpAddress;
import com.sap.xscript.xml.XmlAttributeList;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlNode;
import com.sap.xscript.xml.XmlNodeList;

/**
 * Holds only static helpers and constants; it is declared abstract and is used only through its
 * static methods.
 */
@SuppressWarnings({"unused", "Convert2Diamond","UnnecessaryLocalVariable", "RedundantCast", "WeakerAccess", "SameParameterValue"})
public abstract class AtomValue {

    // The bare name is what toEntityValue and getEntityList read from incoming elements; the
    // prefixed form is what formatDocument and formatLink write.
    static final String CONTEXT = "context";
    static final String M_CONTEXT = "m:context";

    // Local names of the Atom elements that hold a single entity and a collection of entities;
    // fromEntityList and expandChildren wrap each entity in ENTRY, and the readers look entries up
    // by the same names.
    static final String ENTRY = "entry";
    static final String DELETED_ENTRY = "deleted-entry";
    static final String FEED = "feed";

    static final String AUTHOR = "author";
    static final String COUNT = "count";
    static final String CONTENT = "content";
    static final String ETAG = "etag";
    static final String ID = "id";
    static final String PROPERTIES = "properties";
    static final String SUMMARY = "summary";
    static final String TITLE = "title";
    static final String UPDATED = "updated";

    // addCountAndLinks writes the prefixed count element, while getEntityList reads it back by the
    // bare COUNT name.
    static final String M_COUNT = "m:count";
    static final String M_TYPE = "m:type";

    // Attribute names for link targets and media sources. HREF appears on every link element, and
    // SRC on the content element of media entities.
    static final String HREF    = "href";
    static final String SRC     = "src";

    // rel values that fromEntity writes and toEntityValue compares rel attributes against. DELTA
    // is used only for version codes below 400, and NS_DELTA replaces it from 400 upwards.
    static final String EDIT       = "edit";
    static final String EDIT_MEDIA = "edit-media";
    static final String SELF     = "self";
    static final String NEXT     = "next";
    static final String DELTA    = "delta";

    // The prefixed M_ forms are used when writing; the reader looks inline content up by the bare
    // INLINE name.
    static final String M_ETAG  = "m:etag";
    static final String M_INLINE = "m:inline";
    static final String INLINE  = "inline";
    static final String LINK    = "link";
    static final String DELETED_LINK  = "deleted-link";
    static final String NAME    = "name";
    // Each collection item is written as m:element, while getComplexList and getValueList select
    // items by the bare name "element".
    static final String M_ELEMENT = "m:element";
    // setNull writes this attribute, and isNull checks an attribute named "null" for the value
    // "true".
    static final String M_NULL    = "m:null";
    static final String REF       = "ref";
    static final String REL       = "rel";
    static final String SCHEME    = "scheme";
    static final String REASON    = "reason";
    static final String SOURCE    = "source";
    static final String TARGET    = "target";
    static final String RELATIONSHIP = "relationship";

    static final String TERM      = "term";
    static final String TYPE      = "type";

    // Content-type values set on navigation links: ATOM_FEED for an inline collection, ATOM_ENTRY
    // for a single entity or a link to one list item.
    static final String ATOM_ENTRY = "application/atom+xml;type=entry";
    static final String ATOM_FEED = "application/atom+xml;type=feed";

    // Version-specific namespace strings. The RELATED and EDIT_MEDIA forms end in a slash, so a
    // property name can be appended to build a rel value, and a prefix match on rel recovers that
    // name when reading.
    static final String V4_SCHEME         = "http://docs.oasis-open.org/odata/ns/scheme";
    static final String V4_RELATED        = "http://docs.oasis-open.org/odata/ns/related/";
    static final String V3_SCHEME         = "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme";
    static final String V3_RELATED        = "http://schemas.microsoft.com/ado/2007/08/dataservices/related/";
    static final String V3_EDIT_MEDIA     = "http://schemas.microsoft.com/ado/2007/08/dataservices/edit-media/";
    static final String V4_EDIT_MEDIA     = "http://docs.oasis-open.org/odata/ns/edit-media/";
    static final String V4_MEDIARESOURCE  = "http://docs.oasis-open.org/odata/ns/mediaresource/";
    static final String NS_DELTA          = "http://docs.oasis-open.org/odata/ns/delta";

    // Used as the href of an expanded navigation link when the parent entity has no key or no
    // entity set, so that no canonical URL can be built for it.
    static final String NO_KEY_HREF       = "https://tools.ietf.org/html/rfc4287#section-4.2.7.1";

    // Chooses the concrete complex type for an element from its type attribute. With metadata, the
    // name is looked up in the context. Without metadata, findActualComplex is given the formal
    // type and the name, and the formal type is returned when that finds nothing. For example,
    // type="#NS.Address" is reduced to "NS.Address" before the lookup. When the attribute is
    // absent, the formal type is returned unchanged.
    private static ComplexType actualComplexType(
        final XmlElement element,
        final ComplexType formalType,
        final DataContext context
    ) {
        /*For complex values use the type name in the type attribute*/
        String name = actualTypeName(element, TYPE);
        if (name != null) {
            if (context.hasMetadata()) {  // if we have metadata then verify that this complex type exists
                return context.getComplexType(name);
            } else {  // no metadata: resolve if possible
                ComplexType concrete = DataContext.findActualComplex(formalType, name);
                return concrete != null ? NullableObject.getValue(concrete) : formalType;
            }
        } else {
            return formalType;
        }
    }

    // Same resolution as actualComplexType, but the type name comes from the term attribute of an
    // Atom category element.
    private static EntityType actualEntityType(
        final XmlElement category,
        final EntityType formalType,
        final DataContext context
    ) {
        /*For entities use the type name in the category term*/
        String name = actualTypeName(category, TERM);
        if (name != null) {
            if (context.hasMetadata()) {  // if we have metadata then verify that this entity type exists
                return context.getEntityType(name);
            } else {  // no metadata: resolve if possible
                EntityType concrete = DataContext.findActualEntity(formalType, name);
                return concrete != null ? NullableObject.getValue(concrete) : formalType;
            }
        } else {
            return formalType;
        }
    }

    // Reads an attribute and drops everything up to and including the first '#'. For example,
    // "#NS.Customer" becomes "NS.Customer", while "NS.Customer" is returned as is. It returns null
    // when the attribute is missing, and callers treat that as "keep the formal type".
    private static String actualTypeName(
        final XmlElement element,
        final String attName
    ) {
        String name = element.getAttribute(attName);
        if (name != null) {
            /* can get scheme prefix in the category term */
            int hashPos = StringFunction.indexOf(name, "#");
            if (hashPos != -1) {
                name = StringFunction.substring(name, hashPos + 1);
            }
            return name;
        } else {
            return null;
        }
    }

    // Appends optional feed metadata in a fixed order: the m:count element, then the rel="self"
    // link, then the rel="next" link. A null argument skips its element, so an empty list with no
    // links gets nothing from this method.
    private static void addCountAndLinks(XmlElement feed, Long count, String readLink, String nextLink) {
        if (count != null) {
            long countValue = NullableLong.getValue(count);
            XmlElement elt = XmlElement.withName(M_COUNT)
                .addText(LongFunction.toString(countValue));
            feed.addElement(elt);
        }

        if (readLink != null) {
            XmlElement elt = XmlElement.withName(LINK)
                .addAttribute(REL, SELF)
                .addAttribute(HREF, readLink);
            feed.addElement(elt);
        }

        if (nextLink != null) {
            XmlElement elt = XmlElement.withName(LINK)
                .addAttribute(REL, NEXT)
                .addAttribute(HREF, nextLink);
            feed.addElement(elt);
        }
    }

    // Entry point for writing the navigation values of a new or created entity. It passes
    // insertDeep=true, so only new or locally created targets are inlined and the rest are written
    // as plain links.
    private static void deepInsert(XmlElement entry, Property pi, DataValue dv, DataContext context, EntityValue parent) {
        expandChildren(entry, pi, dv, context, parent, true);
    }

    // The root element already carries the Atom, d, m and g namespace declarations from
    // rootElement. fromEntity then fills in the id, properties, links and category.
    public static XmlDocument entryDocument(EntityValue entity, DataContext context) {
        XmlElement root = rootElement(ENTRY, context);
        XmlDocument doc = newDocument(root);
        fromEntity(doc.getRootElement(), entity, context);
        return doc;
    }

    // Builds an ErrorResponse from an OData error element. Missing code or message elements give
    // an empty string, while a missing lang attribute or target element leaves the field null.
    // Each detail element is read by this same method, so nested details at any depth are handled.
    // An innererror element is kept only as its string form, not parsed.
    public static ErrorResponse errorResponse(XmlElement element, DataContext context) {
        ErrorResponse response = new ErrorResponse();

        XmlElement codeElement = element.getElement("code");
        XmlElement messageElement = element.getElement("message");
        XmlElement targetElement = element.getElement("target");
        XmlElement detailsElement = element.getElement("details");

        response.setCode(codeElement == null ? "" : NullableObject.getValue(codeElement).getText());
        response.setMessage(messageElement == null ? "" : NullableObject.getValue(messageElement).getText());
        response.setLanguage(messageElement == null ? null : NullableObject.getValue(messageElement).getAttribute("lang"));
        response.setTarget(targetElement == null ? null : NullableObject.getValue(targetElement).getText());
        if (detailsElement != null) {
            response.setDetails(new ErrorResponseList());

            XmlElementList detailElement_list = detailsElement.elementsNamed("detail");
            int detailElement_count = detailElement_list.length();
            for (int detailElement_index = 0; detailElement_index < detailElement_count; detailElement_index++) {
                XmlElement detailElement = detailElement_list.get(detailElement_index);
                response.getDetails().add(errorResponse(detailElement, context));
            }
        }

        XmlElement innererror = element.getElement("innererror");
        if (innererror != null) {
            response.setInnerDetails(ObjectFunction.toString(innererror));
        }

        return response;
    }

    private static void expandChildren(XmlElement entry, Property pi, DataValue dv, DataContext context, EntityValue parent) {
        expandChildren(entry, pi, dv, context, parent, false);
    }

    // Writes one navigation property of an entity as Atom links. With insertDeep false, every
    // target entity is inlined. With insertDeep true, only targets that are new, or both local and
    // created, are inlined, and the rest become links to their id or canonical URL. For a
    // collection, all inlined items share one feed link, and each other item gets a link of its
    // own.
    private static void expandChildren(XmlElement entry, Property pi, DataValue dv, DataContext context, EntityValue parent, boolean insertDeep) {
        boolean expandOnly = !insertDeep;
        Ignore.valueOf_any(parent);

        int version = context.getVersionCode();

        // A null navigation value writes nothing at all, not even an empty link.
        if (dv != null) {
            if (pi.getType().isList()) {
                EntityValueList evList = Any_as_data_EntityValueList.cast(dv);

                // A first scan decides whether any item will be inlined, so the feed link with its
                // m:inline feed is only added when it holds at least one entry. The test binds as
                // isNew OR (isLocal AND isCreated) OR expandOnly.
                boolean anyInline = false;
                int evCount = evList.length();
                for (int i0 = 0; i0 < evCount; i0++) {
                    EntityValue ev = evList.get(i0);
                    if (ev.isNew() || ev.isLocal() && ev.isCreated() || expandOnly) {
                        anyInline = true;
                        break;
                    }
                }

                if (anyInline) {
                    // The feed link's href is the parent's canonical URL, a slash and the
                    // percent-encoded property name. For example, if the canonical URL is
                    // "Customers(1)" and the property is "Orders", the href is
                    // "Customers(1)/Orders".
                    String tmpHref = !parent.hasKey()||parent.getEntitySet()==null?
                        NO_KEY_HREF:
                        CharBuffer.join3(
                            QueryFormatter.formatCanonicalURL(parent, context),
                            "/", StringFunction.percentEncode(pi.getName())
                        );

                    // The rel value is the related namespace plus the percent-encoded property
                    // name. The title is the name of the collection's item type, not of the
                    // collection type.
                    XmlElement tmpFeedLink = XmlElement.withName(LINK)
                        .addAttribute(
                        /*name*/REL,
                        /*value*/CharBuffer.join2(
                                (version >= 400 ? V4_RELATED : V3_RELATED),
                                StringFunction.percentEncode(pi.getName())
                            )
                        )
                        .addAttribute(TYPE,  ATOM_FEED)
                        .addAttribute(/*name*/TITLE, /*value*/pi.getType().getItemType().getName())
                        .addAttribute(HREF,  tmpHref);

                    XmlElement inlineElement = XmlElement.withName(M_INLINE);
                    XmlElement tmpFeed = XmlElement.withName(FEED);
                    int itemCount = evList.length();
                    for (int i1 = 0; i1 < itemCount; i1++) {
                        EntityValue tmpEv = evList.get(i1);
                        if (tmpEv.isNew() || tmpEv.isLocal() && tmpEv.isCreated() || expandOnly) {
                            XmlElement tmpEntry = XmlElement.withName(ENTRY);
                            // fromEntity is recursive here, so an inlined child writes its own id,
                            // properties and any deep inserts of its own navigation values.
                            Object saveQuery = hideQuery(context);
                            fromEntity(tmpEntry, tmpEv, context);
                            restoreQuery(context, saveQuery);
                            tmpFeed.addElement(tmpEntry);
                        }
                    }
                    inlineElement.addElement(tmpFeed);
                    tmpFeedLink.addElement(inlineElement);
                    entry.addElement(tmpFeedLink);
                }
                {
                    // Second pass over the same list. Its condition is the exact negation of the
                    // inline test, so each item is written once, either inline or as a link. When
                    // expandOnly is true, this pass adds nothing.
                    int itemCount = evList.length();
                    for (int i1 = 0; i1 < itemCount; i1++) {
                        EntityValue tmpEv = evList.get(i1);
                        if (!tmpEv.isNew() && (!tmpEv.isLocal() || !tmpEv.isCreated()) && !expandOnly) {
                            // When the entity id is null, the link falls back to the canonical URL
                            // formatted from the entity's key.
                            String tmpHref = tmpEv.getEntityID() != null // prefer entity ids over URLs constructed from keys
                                ? NullableString.getValue(tmpEv.getEntityID())
                                : QueryFormatter.formatCanonicalURL(tmpEv, context);

                            XmlElement tmpFeedLink = XmlElement.withName(LINK)
                                .addAttribute(
                                /*name*/REL,
                                /*value*/CharBuffer.join2(
                                (version >= 400 ? V4_RELATED : V3_RELATED),
                                        StringFunction.percentEncode(pi.getName())
                                    )
                                )
                                .addAttribute(HREF,  tmpHref)
                                .addAttribute(TYPE,  ATOM_ENTRY)
                                .addAttribute(TITLE, pi.getType().getItemType().getName());

                            entry.addElement(tmpFeedLink);
                        }
                    }
                }
            }

            else {
                // Single-valued navigation always produces exactly one link. Unlike the collection
                // branch, the target is inlined only when it is new or when expanding, not when it
                // is merely local and created.
                EntityValue ev = Any_as_data_EntityValue.cast(dv);
                XmlElement tmpFeedLink = XmlElement.withName(LINK)
                    .addAttribute(
                    /*name*/REL,
                    /*value*/CharBuffer.join2(
                            (version >= 400 ? V4_RELATED : V3_RELATED),
                            StringFunction.percentEncode(pi.getName())
                        )
                    );

                if (!ev.isNew() && !expandOnly) {
                    String tmpHref = ev.getEntityID() != null // prefer the entity id over a URL constructed from keys
                        ? NullableString.getValue(ev.getEntityID())
                        : QueryFormatter.formatCanonicalURL(ev, context);
                    tmpFeedLink.addAttribute(HREF,  tmpHref);
                } else {
                    // The href is built as for the collection feed link: the parent's canonical
                    // URL plus "/" plus the encoded property name, or NO_KEY_HREF when that URL
                    // cannot be built.
                    final String tmpHref = !parent.hasKey()||parent.getEntitySet()==null?
                        NO_KEY_HREF:
                        CharBuffer.join3(
                            QueryFormatter.formatCanonicalURL(parent, context),
                            "/", StringFunction.percentEncode(pi.getName())
                        );
                    tmpFeedLink.addAttribute(HREF,  tmpHref);

                    XmlElement e = XmlElement.withName(M_INLINE);
                    XmlElement tmpEntry = XmlElement.withName(ENTRY);
                    Object saveQuery = hideQuery(context);
                    fromEntity(tmpEntry, ev, context);
                    restoreQuery(context, saveQuery);
                    e.addElement(tmpEntry);
                    tmpFeedLink.addElement(e);
                }

                // Type and title are added after the branch so that both the plain and the inline
                // forms carry them. Here the title is the navigation property's type name.
                tmpFeedLink.addAttribute(TYPE, ATOM_ENTRY)
                    .addAttribute(TITLE, pi.getType().getName());

                entry.addElement(tmpFeedLink);
            }
        }
    }

    // rootElement(FEED) already adds id, title, updated and author derived from the context's
    // expected entity set. fromEntityList then appends the count, links and one entry per list
    // item.
    public static XmlDocument feedDocument(EntityValueList list, DataContext context) {
        XmlElement root = rootElement(FEED, context);
        XmlDocument doc = newDocument(root);
        fromEntityList(doc.getRootElement(), list, context);
        return doc;
    }

    // Writes a method call's parameters as one child per parameter, named after it and filled by
    // fromValue, so a null argument gets m:null. The namespace declarations on the root are the V4
    // ones whatever the context version.
    public static XmlDocument formatCall(DataMethodCall call, DataContext context) {
        XmlElement root = XmlElement.withName("parameters")
            .addAttribute("xmlns:d","http://docs.oasis-open.org/odata/ns/data")
            .addAttribute("xmlns:m","http://docs.oasis-open.org/odata/ns/metadata")
        ;

        XmlElement child;

        ParameterList param_list = call.getParameters();
        int param_count = param_list.length();
        for (int param_index = 0; param_index < param_count; param_index++) {
            Parameter param =  param_list.get(param_index);
            child = XmlElement.withName(param.getName());
            fromValue(child, param.getValue(), context);
            root.addElement(child);
        }

        return newDocument(root);
    }

    // Only entity collections and single entities can be written as an Atom document; every other
    // value type throws. The m:context attribute is added only when the context has a defined
    // expected entity set and the version code is 400 or higher.
    public static XmlDocument formatDocument(DataValue value, DataContext context) {
        int version = context.getVersionCode();

        if (value instanceof EntityValueList) {
            EntityValueList entityList = (EntityValueList)value;
            XmlDocument document = feedDocument(entityList, context);
            XmlElement feed = document.getRootElement();

            EntitySet entitySet = context.topExpected().getEntitySet();
            if (entitySet != EntitySet.undefined && version >= 400) {
                String contextURL = CharBuffer.join2("$metadata#", StringFunction.percentEncode(entitySet.getName()));
                feed.addAttribute(M_CONTEXT, contextURL);
            }
            return document;
        } else if (value instanceof EntityValue) {
            EntityValue entityValue = (EntityValue)value;
            XmlDocument entryDoc = entryDocument(entityValue, context);
            XmlElement entry = entryDoc.getRootElement();

            EntitySet entitySet = context.topExpected().getEntitySet();
            if (entitySet != EntitySet.undefined && version >= 400) {
                String contextURL = CharBuffer.join3("$metadata#", StringFunction.percentEncode(entitySet.getName()), "/$entity");
                entry.addAttribute(M_CONTEXT, contextURL);
            }
            return entryDoc;
        }
        throw AtomException.withMessage(CharBuffer.join2(CharBuffer.join2(
            "Not Implemented: cannot format value of type '", ObjectFunction.toString(value.getDataType())),
            "' as ATOM."
        ));
    }

    // Writes an entity reference document. The entity id is used when present, otherwise the
    // canonical URL built from its key. From version code 400, the value is the text of an m:ref
    // element with a fixed context URL; below that, it is the text of a d:uri element.
    public static XmlDocument formatLink(EntityValue entity, DataContext context) {
        String id = entity.getEntityID();
        if (id == null) {
            id = QueryFormatter.formatCanonicalURL(entity, context);
        }
        String idValue = NullableString.getValue(id);

        XmlElement elt = null;
        if (context.getVersionCode() >= 400) {
            String contextURL = "http://host/service/$metadata#$ref";
            elt = XmlElement.withName("m:ref")
                .addAttribute("xmlns:m","http://docs.oasis-open.org/odata/ns/metadata")
                .addAttribute(M_CONTEXT, contextURL)
                .addText(idValue);
        } else {
            elt = XmlElement.withName("d:uri")
                .addAttribute("xmlns:d","http://schemas.microsoft.com/ado/2007/08/dataservices")
                .addText(idValue);
        }

        return newDocument(NullableObject.getValue(elt));
    }

    // Writes a complex value's properties as d: children of entry. A null value marks the element
    // with m:null instead. The m:type is the qualified type name, prefixed with "#" from version
    // code 400. Only properties that have a value are written. Properties of open types that are
    // not declared in the type are appended afterwards, without any change filtering.
    public static void fromComplex(XmlElement entry, ComplexValue complex, DataContext context) {
        if (complex == null) {
            setNull(entry);
        }
        else {
            ComplexValue old = complex.getOldComplex();
            ComplexType resolvedType = complex.getComplexType();

            int options = context.getBindOptions();
            int version = context.getVersionCode();

            entry.addAttribute(M_TYPE, CharBuffer.join2(
                version >= 400 ? "#" : "",
                resolvedType.getQualifiedName())
            );

            PropertyList pi_list = resolvedType.getStructuralProperties();
            int pi_count = pi_list.length();
            for (int pi_index = 0; pi_index < pi_count; pi_index++) {
                Property pi = pi_list.get(pi_index);

                if (complex.hasDataValue(pi))  {
                    DataValue dv = complex.getDataValue(pi);
                    // prepareToFormat is called for every set value, including ones that option 2
                    // later leaves out.
                    context.prepareToFormat(dv);

                    boolean mustInclude = true;
                    // option 2: key and changes
                    if ((options & 2) != 0  &&  old != null) {
                        mustInclude = false;
                        DataValue o = old.getOptionalValue(pi);
                        if (!DataEquality.singleton.equal(dv, o)) {
                            mustInclude = true;
                            context.prepareToPatch(dv, o);
                        }
                    }

                    if (mustInclude) {
                        XmlElement child;
                        child = XmlElement.withName(CharBuffer.join2("d:", pi.getName()));
                        fromValue(child, dv, context);
                        if (dv == null && pi.getType().getCode() != 1) {
                            // null values of non-string properties carry their type
                            child.addAttribute(M_TYPE, odataName(pi.getType(), context));
                        }
                        entry.addElement(child);
                    }
                }
            }

            if(resolvedType.isOpenType()) {
                DataValueMap dynamic = complex.getDynamicProperties();

                DataValueMap.EntryList name_value_list = dynamic.entries();
                int name_value_count = name_value_list.length();
                for (int name_value_index = 0; name_value_index < name_value_count; name_value_index++) {
                    DataValueMap.Entry name_value = name_value_list.get(name_value_index);
                    String name = name_value.getKey();
                    DataValue value = name_value.getValue();
                    XmlElement tmpProp = XmlElement.withName(CharBuffer.join2(
                        "d:",
                        name)
                    );
                    fromValue(tmpProp, value, context);
                    entry.addElement(tmpProp);
                }
            }
        }
    }

    // Writes a complex collection. Count and links come first, then an m:type such as
    // "#Collection(NS.Address)" (version code 400 and up) or "Collection(NS.Address)", then one
    // m:element per item. A null item gives an m:element marked m:null through fromComplex.
    public static void fromComplexList(XmlElement feed, ComplexValueList list, DataContext context) {
        addCountAndLinks(feed, list.getTotalCount(), list.getReadLink(), list.getNextLink());
        DataType itemType = list.getDataType().getItemType();
        int version = context.getVersionCode();
        ComplexType complexItem = Any_as_data_ComplexType.cast(itemType);

        feed.addAttribute(M_TYPE, CharBuffer.join4(
            version >= 400 ? "#" : "", "Collection(", complexItem.getQualifiedName(), ")")
        );

        int n = list.length();
        for (int i = 0; i < n; i++) {
            ComplexValue item = list.getNullable(i);
            XmlElement child = XmlElement.withName(M_ELEMENT);
            fromComplex(child, item, context);
            feed.addElement(child);
        }
    }

    // Writes an entity as an Atom entry. Children are appended in this order: id, elements
    // produced by custom paths, title, author and updated, deep-inserted navigation links,
    // category, edit and self links, the edit-media link, then content and properties. For media
    // types, the properties sit beside an empty content element that carries src. Otherwise they
    // are nested inside content. A null entity only gets m:null.
    public static void fromEntity(XmlElement entry, EntityValue entity, DataContext context) {
        if (entity == null) {
            setNull(entry);
        }
        else {
            int version = context.getVersionCode();
            int options = context.getBindOptions();

            EntityType resolvedType = entity.getEntityType();
            CustomPathList customPaths = resolvedType.getCustomPaths();

            // atom:id
            XmlElement child = XmlElement.withName("id");
            // An absolute entity id is written verbatim, and a relative one is joined to the
            // service root. A keyed entity without an id gets "odata:entry:" plus its canonical
            // URL, and anything else gets "odata:new".
            String entityId = entity.getEntityID();

            if (entityId != null) {
                if (HttpAddress.isAbsolute(entityId) ) {
                    child.addText(entityId);
                } else {
                    child.addText(CharBuffer.join2(context.getServiceRoot(), entityId));
                }
            }
            else if (entity.hasKey()) {
                child.addText(CharBuffer.join2("odata:entry:", QueryFormatter.formatCanonicalURL(entity, context)));
            } else {
                child.addText("odata:new");
            }
            entry.addElement(child);

            // atom:content
            XmlElement content = XmlElement.withName(CONTENT)
                .addAttribute(TYPE, resolvedType.isMedia() && entity.getMediaStream().getMediaType() != null ? NullableString.getValue(entity.getMediaStream().getMediaType()) : "application/xml");
            // The content element created just above takes its type from the media stream for
            // media entities that have one, and "application/xml" otherwise. Properties are
            // collected in m:properties and placed at the end of the method.
            XmlElement props = XmlElement.withName("m:properties");

            EntityValue old = entity.getOldEntity();
            // The newer EntityValue has no copy-on-write mode; the old snapshot is always kept.
            boolean copyOnWrite = false;
            XmlElement tmpProp;

            PropertyList properties = resolvedType.getPropertyList();

            int pi_count = properties.length();
            for (int pi_index = 0; pi_index < pi_count; pi_index++) {
                Property pi = properties.get(pi_index);

                // Navigation properties and properties never set on this entity are skipped in
                // this pass; navigation is handled later by deepInsert.
                if (!pi.isStructural() || !entity.hasDataValue(pi)) {
                    continue;
                }

                DataValue dv = entity.getDataValue(pi);
                // A null value is written only for a nullable property; for a non-nullable
                // property it is left out rather than sent as m:null.
                if (dv == null && !pi.isNullable()) {
                    continue;
                }
                context.prepareToFormat(dv);

                // Bit 1 is tested first, so it wins when both bits are set. Under either bit, key
                // properties are always written.
                boolean mustInclude = true;
                // option 1: key only, option 2: key and changes
                if ((options & 1) != 0) {
                    if (!pi.isKey()) {
                        mustInclude = false;
                    }
                } else if ((options & 2) != 0) {
                    if(copyOnWrite) {
                        if (!pi.isKey()) {
                            mustInclude = false;
                        }
                    } else {
                        // Bit 2 needs the old snapshot. The check runs before the key test, so
                        // even an entity whose written properties are all keys throws when it has
                        // no old values.
                        if (old == null) {
                            throw AtomException.withMessage("Option KEY_AND_CHANGES requires entity with old values.");
                        }
                        if (!pi.isKey()) {
                            mustInclude = false;
                            DataValue o = old.getOptionalValue(pi);
                            if (!DataEquality.singleton.equal(dv, o)) {
                                mustInclude = true;
                                context.prepareToPatch(dv, o);
                            }
                        }
                    }
                }
                if (!mustInclude) {
                    continue;
                }

                // A property with a custom path is also written into an Atom element. A
                // LocalDateTime is converted with toGlobal(0) first. Because dv is reassigned, the
                // converted value is also what goes into d: when the property stays in content.
                CustomPath customPath = pi.getCustomPath();
                if (customPath != null) {
                    /* spec. says no time zone */
                    DataValue localValue = dv;
                    if (localValue instanceof LocalDateTime) {
                        LocalDateTime localDateTime = (LocalDateTime)localValue;
                        dv = localDateTime.toGlobal(0);
                    }
                    String atomChild = customPath.getAtomChild();
                    XmlElement cpValue = null;
                    if (atomChild != null) {
                        // find or create the element
                        XmlElement who = entry.getElement(customPath.getAtomElement());
                        // The element named by the custom path is looked up in the entry first, so
                        // several custom paths that target the same Atom element can add their
                        // children to it.
                        if (who == null) {
                            who = XmlElement.withName(customPath.getAtomElement());
                        }

                        XmlElement who_value = NullableObject.getValue(who);
                        child = XmlElement.withName(atomChild);
                        fromValue(child, dv, context);
                        who_value.addElement(child);
                        entry.addElement(who_value);
                        cpValue = child;
                    }
                    else {
                        XmlElement e = XmlElement.withName(customPath.getAtomElement());
                        fromValue(e, dv, context);
                        entry.addElement(e);
                        cpValue = e;
                    }
                    XmlElement cpValueElement = NullableObject.getValue(cpValue);
                    // fromValue may have added m:type or m:null to the custom-path element; those
                    // attributes are removed here.
                    if (cpValueElement.getAttributes().length() != 0) {
                        cpValueElement.setAttributes(new XmlAttributeList()); // attributes are not allowed
                    }
                    // When the custom path does not keep the value in content, the d: property is
                    // skipped, and the Atom element is its only copy.
                    if (!customPath.getKeepInContent()) {
                        continue;
                    }
                }

                tmpProp = XmlElement.withName(CharBuffer.join2("d:", pi.getName()));
                fromValue(tmpProp, dv, context);
                if (dv == null && pi.getType().getCode() != 1) {
                    // null values of non-string properties carry their type
                    tmpProp.addAttribute(M_TYPE, odataName(pi.getType(), context));
                }
                props.addElement(tmpProp);
            }

            if(resolvedType.isOpenType()) {
                DataValueMap dynamic = entity.getDynamicProperties();

                DataValueMap.EntryList name_value_list = dynamic.entries();
                int name_value_count = name_value_list.length();
                for (int name_value_index = 0; name_value_index < name_value_count; name_value_index++) {
                    DataValueMap.Entry name_value = name_value_list.get(name_value_index);
                    String name = name_value.getKey();
                    DataValue value = name_value.getValue();
                    XmlElement tmpProp1 = XmlElement.withName(CharBuffer.join2(
                        "d:",
                        name)
                    );
                    fromValue(tmpProp1, value, context);
                    props.addElement(tmpProp1);
                }
            }

            // Title, author and updated are added when the type has no custom paths, or when no
            // custom path has already produced that element. The default title is the entity
            // type's local name.
            if (customPaths == null || entry.getElement(TITLE) == null) {
                entry.addElement(XmlElement.withName(TITLE)
                    .addAttribute(TYPE, "text")
                    .addText(resolvedType.getLocalName())
                );
            }

            // only add author if not already used
            if (customPaths == null || entry.getElement(AUTHOR) == null) {
                // The default author is an element with an empty name child.
                entry.addElement(XmlElement.withName(AUTHOR)
                    .addElement(XmlElement.withName(NAME))
                );
            }

            // only add updated if not already used
            if (customPaths == null || entry.getElement(UPDATED) == null) {
                // The timestamp is the current time at formatting, so two calls on the same entity
                // produce different updated values.
                entry.addElement(XmlElement.withName(UPDATED)
                    .addText(GlobalDateTime.now().toString())
                );
            }

            int navCount = properties.length();
            for (int navIndex = 0; navIndex < navCount; navIndex++) {
                Property navPi = properties.get(navIndex);
                // Navigation values are written only for entities that are new or created. For
                // other entities, navigation properties produce no links here, even when they have
                // values.
                if (navPi.isNavigation() && entity.hasDataValue(navPi) && (entity.isNew() || entity.isCreated())) {
                    DataValue navDv = entity.getDataValue(navPi);
                    if (navDv != null) {
                        deepInsert(entry, navPi, navDv, context, entity);
                    }
                }
            }

            // The category ties the entry to its type: from version code 400 the term is "#" plus
            // the qualified name under the V4 scheme, otherwise the bare qualified name under the
            // V3 scheme. actualEntityType reads it back with the '#' stripped.
            if (version >= 400) {
                XmlElement e = XmlElement.withName("category")
                    .addAttribute(SCHEME, V4_SCHEME)
                    .addAttribute(TERM,   CharBuffer.join2("#", resolvedType.getQualifiedName()));
                entry.addElement(e);
            }
            else {
                XmlElement e = XmlElement.withName("category")
                    .addAttribute(SCHEME, V3_SCHEME)
                    .addAttribute(TERM,   resolvedType.getQualifiedName());
                entry.addElement(e);
            }


            // atom:link
            String editLink = entity.getEditLink(); // link with rel="edit"
            // Edit and self links are copied from the entity only when it carries them; nothing is
            // derived here.
            if (editLink != null) {
                XmlElement e = XmlElement.withName(LINK)
                    .addAttribute(REL, EDIT)
                    .addAttribute(HREF,   editLink);
                entry.addElement(e);
            }

            String readLink = entity.getReadLink(); // link with rel="self"
            if (readLink != null) {
                XmlElement e = XmlElement.withName(LINK)
                    .addAttribute(REL, SELF)
                    .addAttribute(HREF,   readLink);
                entry.addElement(e);
            }

            // For media entities, the edit-media link carries the stream's entity tag as m:etag
            // when one is set.
            if (resolvedType.isMedia()) { // link with rel="edit-media"
                String editMedia = entity.getMediaStream().getEditLink();
                if (editMedia != null) {
                    XmlElement e = XmlElement.withName(LINK)
                        .addAttribute(REL, EDIT_MEDIA)
                        .addAttribute(HREF,   editMedia);
                    String mediaTag = entity.getMediaStream().getEntityTag();
                    if (mediaTag != null) {
                        e.addAttribute(M_ETAG, mediaTag);
                    }
                    entry.addElement(e);
                }

                // The content src falls back in order: the stream's read link, then its edit link,
                // then the canonical URL plus "/$value". For example, a canonical URL of
                // "Photos(5)" gives "Photos(5)/$value".
                String readMedia = entity.getMediaStream().getReadLink();
                if (readMedia == null) {
                    readMedia = editMedia;
                }
                if (readMedia == null) {
                    readMedia = CharBuffer.join2(QueryFormatter.formatCanonicalURL(entity, context), "/$value");
                }

                content.addAttribute(SRC, NullableString.getValue(readMedia));

                entry.addElement(content);
                entry.addElement(props);
            }
            else {
                entry.addElement(content);
                content.addElement(props);
            }
        }
    }

    // Writes a feed body: count, self and next links, then the delta link (rel NS_DELTA from
    // version code 400, "delta" below), then one entry per item. A null item produces an entry
    // marked m:null through fromEntity.
    public static void fromEntityList(XmlElement feed, EntityValueList list, DataContext context) {
        int version = context.getVersionCode();

        addCountAndLinks(feed, list.getTotalCount(), list.getReadLink(), list.getNextLink());
        String deltaLink = list.getDeltaLink();

        if (deltaLink != null) {
            XmlElement elt = XmlElement.withName(LINK)
                .addAttribute(REL, version >= 400 ? NS_DELTA : DELTA)
                .addAttribute(HREF, deltaLink);
            feed.addElement(elt);
        }

        int n = list.length();
        for (int i = 0; i < n; i++) {
            EntityValue entity = list.getNullable(i);
            XmlElement entry = XmlElement.withName(ENTRY);
            fromEntity(entry, entity, context);
            feed.addElement(entry);
        }
    }

    // Writes one value into the given element, choosing the form by the value's own type code. A
    // null value gets m:null. Binary and other primitives get m:type plus text. Geospatial values
    // get m:type plus GeoAtom markup. Strings and path types get text only. Entities, complex
    // values and lists are delegated to their writers. Any code not listed, including the plain
    // geography and geometry codes that getValue accepts, throws.
    public static void fromValue(XmlElement schemaElement, DataValue value, DataContext context) {
        if (value == null) {
            setNull(schemaElement);
            return;
        }

        int tc;
        DataType dt = value.getDataType();
        tc = dt.getCode();

        switch (tc) {
            case DataType.BINARY: {
                schemaElement.addAttribute(M_TYPE, odataName(dt, context));
                // Base64 is written without URL-safe characters; the last argument is true from
                // version code 400.
                schemaElement.addText(Base64Binary.formatPadSafe(
                    BinaryValue.unwrap(value), /*url:*/false, context.getVersionCode() >= 400)
                );
                return;
            }

            // primitive types other than string are sent with m:type
            case DataType.BOOLEAN:
            // These types are written with their toString form as text, and odataName supplies the
            // m:type.
            case DataType.CHAR:
            case DataType.BYTE:
            case DataType.SHORT:
            case DataType.INT:
            case DataType.LONG:
            case DataType.INTEGER:
            case DataType.DECIMAL:
            case DataType.FLOAT:
            case DataType.DOUBLE:
            case DataType.UNSIGNED_BYTE:
            case DataType.UNSIGNED_SHORT:
            case DataType.ENUM_VALUE:
            case DataType.GUID_VALUE:
            case DataType.LOCAL_DATE:
            case DataType.LOCAL_TIME:
            case DataType.LOCAL_DATE_TIME:
            case DataType.GLOBAL_DATE_TIME:
            case DataType.DAY_TIME_DURATION:
            case DataType.YEAR_MONTH_DURATION:
            {
                schemaElement.addAttribute(M_TYPE, odataName(dt, context));
                schemaElement.addText(value.toString());
                return;
            }

            // geospatial types
            case DataType.GEOGRAPHY_POINT:
            case DataType.GEOGRAPHY_MULTI_POINT:
            case DataType.GEOGRAPHY_LINE_STRING:
            case DataType.GEOGRAPHY_MULTI_LINE_STRING:
            case DataType.GEOGRAPHY_POLYGON:
            case DataType.GEOGRAPHY_MULTI_POLYGON:
            case DataType.GEOGRAPHY_COLLECTION:
            case DataType.GEOMETRY_POINT:
            case DataType.GEOMETRY_MULTI_POINT:
            case DataType.GEOMETRY_LINE_STRING:
            case DataType.GEOMETRY_MULTI_LINE_STRING:
            case DataType.GEOMETRY_POLYGON:
            case DataType.GEOMETRY_MULTI_POLYGON:
            case DataType.GEOMETRY_COLLECTION:
            {
                schemaElement.addAttribute(M_TYPE, odataName(dt, context));
                GeoAtom.format(schemaElement, value);
                return;
            }

            // Strings carry no m:type, so a reader without a declared type falls back to
            // resolveOpenType's default for a missing type attribute.
            case DataType.STRING: {
                schemaElement.addText(value.toString());
                return;
            }

            case DataType.PATH:
            case DataType.PATH_EXPRESSION:
            case DataType.ANNOTATION_PATH:
            case DataType.STRUCTURAL_PATH:
            case DataType.NAVIGATION_PATH:
            case DataType.DYNAMIC_PATH:
            {
                schemaElement.addText(value.toString());
                return;
            }

            case DataType.ENTITY_VALUE: {
                EntityValue entityValue = Any_as_data_EntityValue.cast(value);
                fromEntity(schemaElement, entityValue, context);
                return;
            }

            case DataType.COMPLEX_VALUE: {
                ComplexValue complexValue = Any_as_data_ComplexValue.cast(value);
                fromComplex(schemaElement, complexValue, context);
                return;
            }

            case DataType.DATA_VALUE_LIST: {
                DataValueList listValue = Any_as_data_DataValueList.cast(value);
                fromValueList(schemaElement, listValue, context);
                return;
            }

            case DataType.ENTITY_VALUE_LIST: {
                EntityValueList listValue = Any_as_data_EntityValueList.cast(value);
                fromEntityList(schemaElement, listValue, context);
                return;
            }

            case DataType.COMPLEX_VALUE_LIST: {
                ComplexValueList listValue = Any_as_data_ComplexValueList.cast(value);
                fromComplexList(schemaElement, listValue, context);
                return;
            }
        }
        throw AtomException.withMessage(CharBuffer.join2("unexpected type code: ", IntFunction.toString(tc)));
    }

    // Writes a primitive collection with an m:type such as "Collection(Int32)" (version code 400
    // and up) or "Collection(Edm.Int32)" (below), since odataName gives the item name with or
    // without the "Edm." prefix. Each item becomes an m:element, and a null item gets m:null.
    public static void fromValueList(XmlElement feed, DataValueList list, DataContext context) {

        addCountAndLinks(feed, list.getTotalCount(), list.getReadLink(), list.getNextLink());

        DataType itemType = list.getDataType().getItemType();
        feed.addAttribute(
            M_TYPE, CharBuffer.join3("Collection(", odataName(itemType, context), ")")
        );

        int n = list.length();
        for (int i = 0; i < n; i++) {
            DataValue item = list.getNullable(i);
            XmlElement child = XmlElement.withName(M_ELEMENT);
            fromValue(child, item, context);
            feed.addElement(child);
        }
    }

    // Reads a complex value. A missing or null-flagged element gives null. Each child is matched
    // by local name against the resolved type's properties and parsed with that property's type.
    // On an open type, unknown names are parsed with the type from their own type attribute and
    // stored as dynamic properties. On a closed type, unknown names are ignored.
    public static ComplexValue getComplex(XmlElement element, ComplexType type, DataContext context) {
        if (element == null || isNull(element)) {
            return null;
        }

        ComplexType resolvedType = actualComplexType(element, type, context);
        ComplexValue complex = ComplexValue.ofType(resolvedType);

        XmlElement childElement;

        XmlElementList childElement_list = element.getElements();
        int childElement_count = childElement_list.length();
        for (int childElement_index = 0; childElement_index < childElement_count; childElement_index++) {
            childElement = childElement_list.get(childElement_index);
            String name = childElement.getLocalName();
            Property pi = resolvedType.getPropertyMap().get(name);

            if (pi != null) {
                DataValue value = getValue(childElement, pi.getType(), context);
                complex.setDataValue(pi, value);
            } else if (resolvedType.isOpenType()) {
                String typeName = childElement.getAttribute(TYPE);
                DataType openType = resolveOpenType(typeName, context);
                DataValue openValue = getValue(childElement, openType, context);

                DataValueMap dynamic = complex.getDynamicProperties();
                dynamic.set(name, openValue);
            }
        }

        return complex;
    }

    // The type check comes first, so a non-complex-list type throws even when the feed is absent.
    // A missing or null feed gives an empty list of the requested type. The child node count only
    // sizes the list's initial capacity, since whitespace nodes are counted too.
    public static ComplexValueList getComplexList(XmlElement feed, DataType type, DataContext context) {
        if (type.isComplexList()) {
            // OK
        } else {
            throw AtomException.withMessage(CharBuffer.join2("expected complex list type (parameter), found ", ObjectFunction.toString(type)));
        }

        if (feed == null || isNull(feed)) {
            return new ComplexValueList(0).withType(type);
        }

        ComplexValueList list = new ComplexValueList(feed.getChildNodes().length()).withType(type);
        DataType itemType = type.getItemType();

        XmlElement e;
        // Namespace prefixes are ignored, so both m:element and a differently prefixed element are
        // accepted.
        XmlElementList e_list = feed.elementsNamed("element"); // MUST use naked name: ignore namespace
        int e_count = e_list.length();
        for (int e_index = 0; e_index < e_count; e_index++) {
            e = e_list.get(e_index);
            list.addNullable(getComplex(e, Any_as_data_ComplexType.cast(itemType), context));
        }
        return list;
    }

    // Parses an Atom entry into an EntityValue. Required children are id, content and properties;
    // each missing one throws. It applies declared and dynamic properties, then custom-path values
    // from Atom elements, then links for edit, media, stream and navigation, and finally default
    // stream links. takeSnapshot is called last so the snapshot includes everything set above. A
    // null entry gives null.
    public static EntityValue toEntityValue(final XmlElement entry, final EntityType param_type, DataContext context) {
        if (entry == null) {
            return null;
        }

        EntityType type = param_type;

        int version = context.getVersionCode();
        EntitySet entitySet = context.topExpected().getEntitySet();

        // Only when no entity set is expected is the entry's context attribute used. If the
        // context can infer a set from it, both the set and the entity type are taken from that
        // set, replacing the type that was passed in.
        if (entitySet == EntitySet.undefined) {
            final String contextURL = entry.getAttribute(CONTEXT);
            if(context.inferEntitySet(contextURL)) {
                entitySet = context.topExpected().getEntitySet();
                type = entitySet.getEntityType();
            }
        }

        String REL_RELATED   = version >= 400 ? V4_RELATED : V3_RELATED;
        String REL_SCHEME   = version >= 400 ? V4_SCHEME : V3_SCHEME;
        String REL_EDIT_MEDIA = version >= 400 ? V4_EDIT_MEDIA : V3_EDIT_MEDIA;

        ObjectMap streamLinks = null;

        // Determine the actual entity type from the category identifier.
        XmlElement category = null;
        // Children are scanned once to find the category and content elements. When either appears
        // more than once, the last one wins.
        XmlElement content = null;

        XmlNodeList childNode_list = entry.getChildNodes();
        int childNode_count = childNode_list.length();
        for (int childNode_index = 0; childNode_index < childNode_count; childNode_index++) {
            XmlNode childNode = childNode_list.get(childNode_index);
            if (!(childNode instanceof XmlElement)) {  // ignore whitespace
                continue;
            }
            XmlElement elementNode = (XmlElement) childNode;

            // A category counts only when its scheme matches the version's scheme, so a category
            // from the other version's scheme leaves the formal type in place.
            if (StringOperator.equal(elementNode.getLocalName(), "category") && NullableString.hasValue(elementNode.getAttribute(SCHEME), REL_SCHEME)) {
                category = elementNode;
            }
            else if (StringOperator.equal(elementNode.getLocalName(), CONTENT)) {
                content = elementNode; // save for later
            }
        }

        XmlElement id = entry.getElement("id");
        if (id == null) {
            throw AtomException.withMessage("atom entry missing id element");
        }
        final XmlElement idElement = NullableObject.getValue(id);

        type = category != null ? actualEntityType(NullableObject.getValue(category), type, context) : type;

        if (content == null) {
            throw AtomException.withMessage("atom entry missing content element");
        }

        final XmlElement contentElement = NullableObject.getValue(content);
        // Media entities keep m:properties beside content, matching what fromEntity writes, so the
        // lookup parent depends on the resolved type.
        final XmlElement propertiesInElement = type.isMedia() ? entry : contentElement;

        XmlElement properties = propertiesInElement.getElement(PROPERTIES);
        if (properties == null) {
            throw AtomException.withMessage(CharBuffer.join2(propertiesInElement.getLocalName(), " element missing properties element"));
        }

        final XmlElement propertiesElement = NullableObject.getValue(properties);

        // The id text goes through maybeRelative, and the etag is read from the entry's own etag
        // attribute.
        EntityValue entity = EntityValue.ofType(type).inSet(entitySet);
        entity.setEntityID(context.maybeRelative(idElement.getText()));
        entity.setEntityTag(entry.getAttribute(ETAG));

        if (type.isMedia()) {
            entity.getMediaStream().setMediaType(contentElement.getAttribute(TYPE)); // for media content 'type' is optional
            entity.getMediaStream().setReadLink(contentElement.getAttribute(SRC));
        }
        // System flags are reset after id, tag and media fields are set and before any property
        // values are applied.
        entity.setSystemFlags(0);

        XmlElement property;

        XmlElementList childElement_list = propertiesElement.getElements();
        int childElement_count = childElement_list.length();
        for (int childElement_index = 0; childElement_index < childElement_count; childElement_index++) {
            property = childElement_list.get(childElement_index);

            String name = property.getLocalName();
            Property pi = type.getPropertyMap().get(name);
            // Declared properties are parsed with their declared types. On open types, unknown
            // ones use their type attribute, as in getComplex, and other unknown names are
            // dropped.
            if (pi != null) {
                DataType childType = pi.getType();
                DataValue value = getValue(property, childType, context);
                entity.setDataValue(pi, value);
            } else if (type.isOpenType()) {
                String typeName = property.getAttribute(TYPE);
                DataType openType = resolveOpenType(typeName, context);
                DataValue openValue = getValue(property, openType, context);

                DataValueMap dynamic = entity.getDynamicProperties();
                dynamic.set(name, openValue);
            }
        }

        // handle custom fields that are not kept in the content element
        CustomPathList customPaths = type.getCustomPaths();
        // Custom-path values not kept in content are read from the Atom element, or from its named
        // child when atomChild is set. They are applied after the m:properties pass, so they
        // overwrite any value read there.
        if (customPaths != null) {
            int customPath_count = customPaths.length();
            for (int customPath_index = 0; customPath_index < customPath_count; customPath_index++) {
                CustomPath customPath = customPaths.get(customPath_index);
                if (customPath.getKeepInContent()) {
                    continue;
                }
                XmlElement e = entry.getElement(customPath.getAtomElement());
                if (e != null) {
                    String atomChild = customPath.getAtomChild();
                    if (atomChild != null) {
                        e = NullableObject.getValue(e).getElement(atomChild);
                    }
                }
                if (e != null) {
                    Property pi = customPath.getMyProperty();
                    DataType childType = pi.getType();
                    DataValue value = getValue(e, childType, context);

                    entity.setDataValue(pi, value);
                }
            }
        }

        // content links
        XmlElementList links = entry.elementsNamed(LINK);
        // Links without a rel attribute are skipped. Generic rels are compared exactly, while
        // stream and navigation rels are matched by prefix.
        final int link_count = links.length();
        for (int link_index = 0; link_index < link_count; link_index++) {
            XmlElement link = links.get(link_index);
            String rel = link.getAttribute(REL);
            if (rel == null) {
                continue;
            }

            // generic links
            if(StringOperator.equal(rel, EDIT)) {
                // Edit, edit-media and self hrefs pass through maybeRelative before they are
                // stored.
                entity.setEditLink(context.maybeRelative(link.getAttribute(HREF)));

            } else if(StringOperator.equal(rel, EDIT_MEDIA)) {
                entity.getMediaStream().setEntityTag(link.getAttribute(ETAG));
                entity.getMediaStream().setEditLink(context.maybeRelative(link.getAttribute(HREF)));

            } else if(StringOperator.equal(rel, SELF)) {
                entity.setReadLink(context.maybeRelative(link.getAttribute(HREF)));

            // stream properties
            } else if(StringFunction.startsWith(rel, REL_EDIT_MEDIA)) {
                // The stream property name is the rel text after the edit-media prefix, without
                // percent-decoding. The StreamLink is kept in a name-keyed map so the final loop
                // can attach it.
                String streamName = StringFunction.substring(rel, REL_EDIT_MEDIA.length());
                Property streamProp = type.getProperty(streamName);

                String mediaETag = link.getAttribute(ETAG);
                StreamLink streamLink = entity.getStreamLink(streamProp);
                streamLink.setEntityTag(mediaETag);

                if (streamLinks == null) {
                    streamLinks = new ObjectMap();
                }
                NullableObject.getValue(streamLinks).set(streamName, streamLink);

            // relations
            } else if(StringFunction.startsWith(rel, REL_RELATED)) {
                // The navigation property name is percent-decoded from the rel suffix, reversing
                // the encoding used by expandChildren.
                String npName = StringFunction.percentDecode(StringFunction.substring(rel, REL_RELATED.length()));
                Property navPi = type.getProperty(npName);
                // A navigation link is processed only when an entity set is expected and that set
                // has a path binding for the property. Otherwise the link is ignored.
                EntitySet childES = (entitySet==EntitySet.undefined)? null : entitySet.getPathBindings().get(navPi.getName());
                if(childES != null) {
                    // The child entity set is pushed for the whole link, so inline entries parsed
                    // recursively resolve against it. popExpected below keeps the stack balanced
                    // for the caller.
                    context.pushExpected(childES);

                    XmlElement inlineElement = link.getElement(INLINE);

                    if(inlineElement != null) {
                        String uri = link.getAttribute(HREF);

                        // An inline collection becomes an EntityValueList of the property's type
                        // whose read link is the link's href, which may be null here. Each inline
                        // entry is parsed recursively with the item type.
                        if (navPi.getType().isList()) {
                            DataType itemType = navPi.getType().getItemType();
                            EntityValueList childList = new EntityValueList().withType(navPi.getType());
                            childList.setReadLink(uri);

                            XmlElement inlineFeed = inlineElement.getElement(FEED);
                            if (inlineFeed != null) {
                                XmlElementList feedEntries = inlineFeed.elementsNamed(ENTRY);
                                int inlineEntry_count = feedEntries.length();
                                for (int inlineEntry_index = 0; inlineEntry_index < inlineEntry_count; inlineEntry_index++) {
                                    XmlElement inlineEntry = feedEntries.get(inlineEntry_index);
                                    EntityValue child = toEntityValue(inlineEntry, Any_as_data_EntityType.cast(itemType), context);
                                    childList.addNullable(child);
                                }
                            }
                            navPi.setEntityList(entity, childList);
                        } else {
                            // An inline link with no entry sets an explicit null only for nullable
                            // properties. For a non-nullable property, the value is left unset.
                            XmlElement inlineEntryElement = inlineElement.getElement(ENTRY);
                            if (inlineEntryElement != null) {
                                EntityValue inlineChild = NullableObject.getValue(toEntityValue(inlineEntryElement, navPi.getEntityType(), context));
                                inlineChild.setReadLink(uri);
                                navPi.setEntity(entity, inlineChild);
                            } else if (navPi.isNullable()) {
                                navPi.setNullableEntity(entity, null);
                            }
                        }

                    } else { // external deferred relation -- BUT at least we need URI!
                        // A link with no inline content must have an href, and it becomes a
                        // reference. For a collection, it is an unloaded list carrying the href as
                        // read link. For a single value, it is the entity parsed from the
                        // canonical URL, or a keyless reference in the child set when the URL
                        // cannot be parsed.
                        String uri = getRequiredAttribute(link, HREF);
                        if (navPi.getType().isList()) {
                            EntityValueList deferredList = new EntityValueList().withType(navPi.getType());
                            deferredList.setReference(true);
                            deferredList.setReadLink(uri);
                            navPi.setEntityList(entity, deferredList);
                        } else {
                            EntityValue canon = QueryParser.parseCanonicalURL(uri, context);
                            if (canon != null) {
                                canon.setReference(true);
                                canon.setReadLink(uri);
                                navPi.setEntity(entity, canon);
                            } else {
                                EntityValue proxyChild = EntityValue.ofType(navPi.getEntityType()).inSet(childES);
                                proxyChild.setReference(true);
                                proxyChild.setReadLink(uri);
                                navPi.setEntity(entity, proxyChild);
                            }
                        }
                    }
                    context.popExpected();
                }
            }
        }

        // Every stream property receives a StreamLink, and an empty one is used when no matching
        // edit-media link was found.
        PropertyList streamProps = type.getStreamProperties();
        int streamCount = streamProps.length();
        for (int streamIndex = 0; streamIndex < streamCount; streamIndex++) {
            Property streamPi = streamProps.get(streamIndex);
            StreamLink streamLink = streamLinks==null? null : Any_asNullable_data_StreamLink.cast(NullableObject.getValue(streamLinks).get(streamPi.getName()));
            if (streamLink == null) {
                streamLink = new StreamLink();
            }
            entity.setDataValue(streamPi, streamLink);
        }

        entity.takeSnapshot();
        return entity;
    }

    // Reads a feed of entities and delta items into an EntityValueList. A non-entity-list type
    // throws even for a null feed, and a null feed gives an empty list. Each child element is
    // classified by AtomDeltaStream.parseItem. Links set the delta, next or read link, changed
    // links are collected, and entities are appended.
    public static EntityValueList getEntityList(XmlElement feed, DataType type, DataContext context) {
        if (type.isEntityList()) {
            // OK
        } else {
            throw AtomException.withMessage(CharBuffer.join2("expected entity list type (parameter), found ", ObjectFunction.toString(type)));
        }

        if (feed == null) {
            return new EntityValueList(0).withType(type);
        }

        int version = context.getVersionCode();
        EntityValueList list = new EntityValueList().withType(type);

        XmlElement nextFeed = feed;
        while (nextFeed != null) {

            XmlElement e;
            XmlElement thisFeed = NullableObject.getValue(nextFeed);
            // From version code 400, the feed's context attribute can reveal the entity set, and
            // the list's item type is then replaced by that set's entity type.
            if (version >= 400) {

                String contextURL = thisFeed.getAttribute(CONTEXT);
                if (context.inferEntitySet(contextURL)) {
                    EntitySet top = context.topExpected().getEntitySet();
                    list.withItemType(top.getEntityType());
                }
            }
            // nextFeed is cleared before the items are read. The next link is recorded on the
            // list, not followed.
            nextFeed = null;

            XmlElementList xmlElement_list = thisFeed.getElements();
            int xmlElement_count = xmlElement_list.length();
            for (int xmlElement_index = 0; xmlElement_index < xmlElement_count; xmlElement_index++) {
                e = xmlElement_list.get(xmlElement_index);

                // A null result from parseItem means the element is not an item, such as title or
                // id, so it is skipped.
                Object deltaItem = AtomDeltaStream.parseItem(e, context);
                if (deltaItem == null) {
                    continue;
                }

                if (deltaItem instanceof AtomLink) {
                    AtomLink atomLink = (AtomLink) deltaItem;
                    switch (atomLink.getType()) {
                        case 1: { // delta link
                            list.setDeltaLink(atomLink.getUrl());
                            break;
                        }

                        case 2: { // next link
                            // The next link stays on the list so the caller can page on (the
                            // newer DataContext fetches no documents itself).
                            list.setNextLink(atomLink.getUrl());
                            break;
                        }

                        case 3: { // self link
                            list.setReadLink(atomLink.getUrl());
                            break;
                        }
                        // Only link types 1 to 3 are expected; any other type throws, as does any
                        // item class not handled below.
                        default: throw new UndefinedException();
                    }
                } else if (deltaItem instanceof ChangedLink) {
                    ChangedLink changedLink = (ChangedLink) deltaItem;
                    if (list.getChangedLinks() == null) {
                        list.setChangedLinks(new ChangedLinkList());
                    }
                    list.getChangedLinks().add(changedLink);
                } else if (deltaItem instanceof EntityValue) {
                    EntityValue entityItem = (EntityValue) deltaItem;
                    list.add(entityItem);
                } else {
                    throw new UndefinedException();
                }
            }

            // The total count comes from a count child whose text is parsed as a long.
            e = thisFeed.getElement(COUNT);
            if (e != null) {
                list.setTotalCount(SchemaFormat.toLong((e).getText()));
            }
        }

        return list;
    }

    static String getOptionalAttribute(final XmlElement element, final String name) {
        // A missing attribute gives null.
        return element.getAttribute(name);
    }

    // Returns the attribute or throws an AtomException naming both the attribute and the element,
    // so callers never see null.
    static String getRequiredAttribute(
        final XmlElement element,
        final String name
    ) {
        String value = element.getAttribute(name);
        if (value != null) {
            return value;
        } else {
            throw AtomException.withMessage(CharBuffer.join5(
                    "Missing required attribute '", name, "' in element '", element.getName(), "'"));
        }

    }

    // Parses an element according to the expected type, not its m:type. A missing or null-flagged
    // element gives null for every type. Binary text is trimmed before Base64 decoding, while
    // other primitive text goes to the parsers as is. Structured types are delegated to their
    // readers. An unlisted code throws with the code and type name.
    public static DataValue getValue(XmlElement element, DataType type, DataContext context) {
        if (element == null || isNull(element)) {
            return null;
        }

        int tc;
        tc = type.getCode();

        switch (tc) {
            case DataType.BINARY: return BinaryValue.of(Base64Binary.parse(StringFunction.trim(element.getText())));
            case DataType.BOOLEAN: return BooleanValue.of(SchemaFormat.parseBoolean(element.getText()));
            case DataType.BYTE: return ByteValue.of(SchemaFormat.parseByte(element.getText()));
            case DataType.UNSIGNED_BYTE: return UnsignedByte.of(SchemaFormat.parseUnsignedByte(element.getText()));
            case DataType.CHAR: return CharValue.of(StringFunction.toChar(element.getText()));
            case DataType.SHORT: return ShortValue.of(SchemaFormat.parseShort(element.getText()));
            case DataType.UNSIGNED_SHORT: return UnsignedShort.of(SchemaFormat.parseUnsignedShort(element.getText()));
            case DataType.INT: return IntValue.of(SchemaFormat.parseInt(element.getText()));
            case DataType.LONG: return LongValue.of(SchemaFormat.parseLong(element.getText()));
            case DataType.INTEGER: return IntegerValue.of(SchemaFormat.parseInteger(element.getText()));
            case DataType.DECIMAL: return DecimalValue.of(SchemaFormat.parseDecimal(element.getText()));
            case DataType.FLOAT: return FloatValue.of(SchemaFormat.parseFloat(element.getText()));
            case DataType.DOUBLE: return DoubleValue.of(SchemaFormat.parseDouble(element.getText()));
            case DataType.LOCAL_DATE: return LocalDate.parse(element.getText());
            case DataType.LOCAL_TIME: return LocalTime.parse(element.getText());
            case DataType.GLOBAL_DATE_TIME: return GlobalDateTime.parse(element.getText());
            // Local date-times go through parseLocalDT, so text that carries an offset is still
            // accepted.
            case DataType.LOCAL_DATE_TIME: return parseLocalDT(element.getText());
            case DataType.YEAR_MONTH_DURATION: return YearMonthDuration.parse(element.getText());
            case DataType.DAY_TIME_DURATION: return DayTimeDuration.parse(element.getText());
            case DataType.GUID_VALUE: return GuidValue.parse(element.getText());
            case DataType.STRING: return StringValue.of(element.getText());
            // An enum value is looked up as a member of the expected enum type by its text.
            case DataType.ENUM_VALUE: return Any_as_data_EnumType.cast(type).getMember(element.getText());

            // geospatial types
            case DataType.GEOGRAPHY_VALUE:
            case DataType.GEOGRAPHY_POINT:
            case DataType.GEOGRAPHY_MULTI_POINT:
            case DataType.GEOGRAPHY_LINE_STRING:
            case DataType.GEOGRAPHY_MULTI_LINE_STRING:
            case DataType.GEOGRAPHY_POLYGON:
            case DataType.GEOGRAPHY_MULTI_POLYGON:
            case DataType.GEOGRAPHY_COLLECTION:
            case DataType.GEOMETRY_VALUE:
            case DataType.GEOMETRY_POINT:
            case DataType.GEOMETRY_MULTI_POINT:
            case DataType.GEOMETRY_LINE_STRING:
            case DataType.GEOMETRY_MULTI_LINE_STRING:
            case DataType.GEOMETRY_POLYGON:
            case DataType.GEOMETRY_MULTI_POLYGON:
            case DataType.GEOMETRY_COLLECTION:
            {
                return GeoAtom.parse(element, type);
            }

            case DataType.COMPLEX_VALUE: return getComplex(element, Any_as_data_ComplexType.cast(type), context);
            case DataType.ENTITY_VALUE: return toEntityValue(element, Any_as_data_EntityType.cast(type), context);
            case DataType.COMPLEX_VALUE_LIST: return getComplexList(element, type, context);
            case DataType.ENTITY_VALUE_LIST: return getEntityList(element, type, context);
            case DataType.DATA_VALUE_LIST: return getValueList(element, type, context);
        }
        throw AtomException.withMessage(CharBuffer.join3(CharBuffer.join2(
            "unexpected type: code = ", IntFunction.toString(type.getCode())), ", name = ", type.getName())
        );
    }

    // Reads a primitive or mixed collection. A missing or null feed gives an empty list of the
    // given type. Items are taken from children named "element" regardless of prefix, and each is
    // parsed with the item type. Unlike getComplexList, the type is not checked first.
    public static DataValueList getValueList(XmlElement feed, DataType type, DataContext context) {
        if (feed == null || isNull(feed)) {
            return new DataValueList(0).withType(type);
        }

        DataValueList list = new DataValueList(feed.getChildNodes().length()).withType(type);
        DataType itemType = type.getItemType();

        XmlElement e;
        XmlElementList e_list = feed.elementsNamed("element"); // MUST use naked name: ignore namespace
        int e_count = e_list.length();
        for (int e_index = 0; e_index < e_count; e_index++) {
            e = e_list.get(e_index);
            list.addNullable(getValue(e, itemType, context));
        }
        return list;
    }

    private static Object hideQuery(DataContext context) {
        Ignore.valueOf_any(context);
        return null;
    }

    // Only the exact value "true" marks null; a missing attribute or any other value means not
    // null.
    private static boolean isNull(XmlElement element) {
        if (element == null) {
            return true;
        }
        else {
            return NullableString.hasValue(element.getAttribute("null"), "true");
        }
    }

    // Gives the Edm name used in m:type. Lists wrap their item's name in Collection(...), adding
    // "Edm." when the item name has no dot. Other types map their codes to Edm names, and unmapped
    // codes keep their own name. For version codes below 400, "Edm." is always prefixed. For
    // example, LONG gives "Int64" or "Edm.Int64", and a V4 list of INT gives
    // "Collection(Edm.Int32)".
    private static String odataName(final DataType type, final DataContext context) {
        if (type.isList()) {
            String nameForItem = odataName(type.getItemType(), context);
            if (!StringFunction.includes(nameForItem, ".")) {
                nameForItem = CharBuffer.join2("Edm.", nameForItem);
            }
            return CharBuffer.join3("Collection(", nameForItem, ")");
        } else {
            int version = context.getVersionCode();
            String name = type.getName();

            switch (type.getCode()) {
                case DataType.STRING: name = "String"; break;
                case DataType.BOOLEAN: name = "Boolean"; break;
                case DataType.BINARY: name = "Binary"; break;
                case DataType.CHAR: name = "String"; break;
                case DataType.BYTE: name = "SByte"; break;
                case DataType.UNSIGNED_BYTE: name = "Byte"; break;
                case DataType.SHORT: name = "Int16"; break;
                case DataType.INT: name = "Int32"; break;
                case DataType.LONG: name = "Int64"; break;
                case DataType.INTEGER: name = "Decimal"; break;
                case DataType.DECIMAL: name = "Decimal"; break;
                case DataType.FLOAT: name = "Single"; break;
                case DataType.DOUBLE: name = "Double"; break;
                case DataType.LOCAL_TIME: name = "TimeOfDay"; break;
                case DataType.LOCAL_DATE: name = "Date"; break;
                case DataType.LOCAL_DATE_TIME: name = "DateTime"; break;
                case DataType.GLOBAL_DATE_TIME: name = "DateTimeOffset"; break;
                // Day-time durations are named "Duration" from version code 400 and "Time" below.
                case DataType.DAY_TIME_DURATION: name = version >= 400 ? "Duration" : "Time"; break;
                case DataType.GUID_VALUE: name = "Guid"; break;
            }

            if (version < 400) {
                return CharBuffer.join2("Edm.", name);
            } else {
                return name;
            }
        }
    }

    // Only guards a null root before handing off to getValue, which does the same check again
    // along with the null-flag check.
    public static DataValue parseDocument(final XmlElement element, final DataType type, final DataContext context) {
        if (element == null) {
            return null;
        }
        return getValue(element, type, context);
    }

    // Parses one entity reference. Below version code 400, the URI is the trimmed element text;
    // from 400, it is the required id attribute. The result is a reference entity in the expected
    // set whose read link is that URI, and which gets a key only when the URI parses as a
    // canonical URL.
    public static EntityValue parseLink(final XmlElement element, final EntityType type, final DataContext context) {
        int version = context.getVersionCode();
        EntitySet entitySet = context.topExpected().getEntitySet();

        String uri = (version < 400)
            ? StringFunction.trim(element.getText()) // V3
            : getRequiredAttribute(element, ID);     // V4

        EntityValue entity = EntityValue.ofType(type).inSet(entitySet);
        entity.setReference(true);
        entity.setReadLink(uri);

        EntityValue canon = QueryParser.parseCanonicalURL(uri, context);
        if (canon != null) {
            entity.withKey(canon.getEntityKey());
        }
        return entity;
    }

    // Parses each child element as a reference through parseLink, so one child without the
    // required id attribute (version code 400 and up) makes the whole call throw.
    public static EntityValueList parseLinks(final XmlElement element, final EntityType type, final DataContext context) {
        EntityValueList list = new EntityValueList().withItemType(type);
        XmlElementList child_list = element.getElements();
        int child_count = child_list.length();
        for (int child_index = 0; child_index < child_count; child_index++) {
            XmlElement child = child_list.get(child_index);
            EntityValue ev = parseLink(child, type, context);
            list.add(ev);
        }
        return list;
    }

    // Text with an offset is parsed as a GlobalDateTime, normalized and converted to local. An
    // offset means a trailing "Z" or a '+' or '-' at index 10 or later. Starting at 10 skips the
    // date's own hyphens at indexes 4 and 7, so for "yyyy-mm-ddThh:mm:ss+hh:mm" the '+' at index
    // 19 selects the offset path.
    private static LocalDateTime parseLocalDT(String s) {
        if (StringFunction.endsWith(s, "Z") || StringFunction.indexOf(s, "+", 10) != -1 || StringFunction.indexOf(s, "-", 10) != -1) {
            return GlobalDateTime.parse(s).normalize().toLocal();
        } else {
            return LocalDateTime.parse(s);
        }
    }

    // Turns a type attribute from a dynamic property into a DataType. A missing attribute gives
    // DataType.forCode(1). "Collection(X)" recurses on X and wraps the result in a list; slice(11,
    // -1) drops the 11-character prefix and the closing parenthesis. A leading '#' is stripped and
    // the rest resolved. Dotted or Edm names go straight to the context, and a bare name gets
    // "Edm." first. For example, "Collection(Int32)" resolves "Edm.Int32". An unresolved name
    // throws.
    private static DataType resolveOpenType(String type, DataContext context) {
        if (type == null) {
            return DataType.forCode(1);
        }

        DataType dt = null;
        if (StringFunction.startsWith(type, "Collection(") && StringFunction.endsWith(type, ")")) {
            String item = StringFunction.slice(type, 11, -1);
            return DataType.listOf(resolveOpenType(item, context));
        } else if (StringFunction.startsWith(type, "#")) {
            String suffix = StringFunction.substring(type, 1);
            dt = resolveOpenType(suffix, context);
        } else if (StringFunction.startsWith(type, "Edm.")) {
            dt = context.resolveAnyType(type);
        } else if (StringFunction.includes(type, ".")) {
            dt = context.resolveAnyType(type);
        } else {
            dt = context.resolveAnyType(CharBuffer.join2("Edm.", type));
        }

        if (dt == null) {
            throw AtomException.withMessage(CharBuffer.join2("Unknown data type: ", type));
        }

        return dt;
    }

    private static void restoreQuery(DataContext context, Object query) {
        Ignore.valueOf_any(context);
        Ignore.valueOf_any(query);
    }

    // Creates a root element with the Atom default namespace, version-specific d and m prefixes
    // and the g prefix for GML. A feed root also gets an id of "odata:feed:" plus the encoded
    // expected entity set name, a text title with that name, the current time as updated and an
    // empty author.
    private static XmlElement rootElement(String name, DataContext context) {
        int version = context.getVersionCode();

        XmlElement root = XmlElement.withName(name)
            .addAttribute("xmlns", "http://www.w3.org/2005/Atom");

        if (version < 400) {
            root.addAttribute("xmlns:d",
                "http://schemas.microsoft.com/ado/2007/08/dataservices");
            root.addAttribute("xmlns:m",
                "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
        } else {
            root.addAttribute("xmlns:d",
                "http://docs.oasis-open.org/odata/ns/data");
            root.addAttribute("xmlns:m",
                "http://docs.oasis-open.org/odata/ns/metadata");
        }

        root.addAttribute("xmlns:g",
            "http://www.opengis.net/gml");

        if (StringOperator.equal(name, FEED)) {
            EntitySet entitySet = context.topExpected().getEntitySet();
            String atomId = CharBuffer.join2("odata:feed:", StringFunction.percentEncode(entitySet.getName()));
            root.addElement(XmlElement.withName(ID).addText(atomId));
            root.addElement(XmlElement.withName(TITLE).addAttribute(TYPE, "text").addText(entitySet.getName()));
            root.addElement(XmlElement.withName(UPDATED).addText(GlobalDateTime.now().toString()));
            root.addElement(XmlElement.withName(AUTHOR).addElement(XmlElement.withName(NAME)));
        }

        return root;
    }

    // Adds m:null="true" only when no "null" attribute is already present, so marking an element
    // twice does not duplicate the attribute.
    private static void setNull(XmlElement element) {
        if(element.getAttribute("null") == null) {
            element.addAttribute(M_NULL, "true");
        }
    }

    // Wraps an already built root element in a new XmlDocument; every public formatter returns its
    // tree through this method.
    private static XmlDocument newDocument(XmlElement root) {
        XmlDocument x = new XmlDocument();
        x.setRootElement(root);
        return x;
    }
}
