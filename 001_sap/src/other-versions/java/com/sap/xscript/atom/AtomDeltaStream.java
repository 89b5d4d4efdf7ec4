/*
 * Reads an Atom delta feed from a character stream and hands out its changes one at a time.
 * fromStream checks that the root element is "feed", passes the root "context" URL to the data
 * context and wraps the parser. Each next() call takes the next child of the root and passes it to
 * parseItem, which returns an EntityValue, a ChangedLink, an AtomLink or null. Link results update
 * the stream's delta, next and read links and are not returned as items. Null results are skipped,
 * and any other result becomes the current delta item.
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
import com.sap.xscript.data.DeltaStream;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.UrlConventions;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlParser;

public class AtomDeltaStream extends DeltaStream {
	/**
	 * Instances are built only through fromStream, which calls create.
	 */
	private AtomDeltaStream() {
	}

	@Override
	public void abort() {
		// Aborting does the same as closing; no part of the feed that is still unread is looked
		// at.
		close();
	}

	@Override
	public void close() {
		// The isClosed check makes repeated calls harmless, so the CharStream is closed only once
		// and the current item is cleared before the base class is closed.
		if (isClosed())
			return;
		getCharStream().close();
		setDeltaItem(null);
		setClosed(true);
		super.close();
	}

	public static AtomDeltaStream fromStream(CharStream stream,
			DataContext context) {
		XmlParser atom = XmlParser.startDocument(stream, false);
		XmlElement root = atom.getRootElement();

		if (StringOperator.notEqual(root.getLocalName(), "feed"))
			throw AtomException.withMessage("expected \"feed\" element");

		String url = root.getAttribute("context");
		// parseItem takes its default entity set from context.topExpected(), so the context has to
		// be prepared here before any item is parsed. The boolean result of inferEntitySet is
		// dropped.
		Ignore.valueOf_boolean(context.inferEntitySet(url));

		return create(true, context, stream, atom);
	}

	private XmlParser getAtomStream() {
		return (XmlParser) CheckProperty.isDefined(this,
				"AtomDeltaStream.atomStream", atomStream_);
	}

	private CharStream getCharStream() {
		return (CharStream) CheckProperty.isDefined(this,
				"AtomDeltaStream.charStream", charStream_);
	}

	private DataContext getDataContext() {
		return (DataContext) CheckProperty.isDefined(this,
				"AtomDeltaStream.dataContext", dataContext_);
	}

	@Override
	public boolean next() {

		if (isClosed())
			return false;
		// endElement latches once the root has no more children, so later calls return false
		// without going back to the parser.
		if (endElement)
			return false;

		XmlParser atom = getAtomStream();
		while (true) {
			XmlElement root = atom.getRootElement();
			XmlElement child = atom.nextChildElement(root, true);
			if (child == null) {
				endElement = true;
				setDeltaItem(null);
				return false;
			}

			// A null result comes from an unrecognised element or from a link element without a
			// "source" attribute, and the loop moves on to the next child.
			Object deltaItem = parseItem(child, getDataContext());
			if (deltaItem == null)
				continue;
			// Link elements only set stream-level properties; the loop keeps reading until it
			// finds a real item or reaches the end.
			if (deltaItem instanceof AtomLink) {
				AtomLink link = (AtomLink) deltaItem;
				int type = link.getType();
				switch (type) {
				case 1: { // delta link
					setDeltaLink(link.getUrl());
					break;
				}
				case 2: { // next link
					setNextLink(link.getUrl());
					break;
				}
				case 3: { // self (read) link
					setReadLink(link.getUrl());
					break;
				}
				// parseItem only ever creates links with codes 1, 2 or 3, so this branch is
				// reached only if a new code is added without a matching case.
				default: {
					throw new UndefinedException();
				}
				}
				continue;
			}
			// The item stays current until the next call to next() or until close.
			setDeltaItem(deltaItem);
			return true;
		}
	}

	/**
	 * The entity set on top of the context's expected stack is the default for entries. "entry"
	 * and "deleted-entry" elements become EntityValues, and "link" and "deleted-link" elements
	 * become AtomLinks or ChangedLinks. Any other element returns null.
	 */
	static Object parseItem(XmlElement item, DataContext context) {
		EntitySet entitySet = context.topExpected();
		EntityType entityType = entitySet.getEntityType();

		boolean isEntry = StringOperator.equal(item.getLocalName(), "entry");
		boolean deletedEntry = (!isEntry && StringOperator.equal(
				item.getLocalName(), "deleted-entry"));

		if (isEntry || deletedEntry) {
			EntitySet alternateES = null;
			String contextURL = item.getAttribute("context");
			// A context URL ending in "/$entity" names a different entity set. For example,
			// "$metadata#Customers/$entity" loses its 8-character suffix to become
			// "$metadata#Customers", and the text after '#' gives "Customers".
			if (contextURL != null) {
				String decodedURL = StringFunction.percentDecode(contextURL);
				if (StringFunction.endsWith(decodedURL, "/$entity")) {
					String contextES = StringFunction.substring(decodedURL, 0,
							decodedURL.length() - 8);
					int hashPos = StringFunction.indexOf(contextES, "#");
					if (hashPos != -1) {
						contextES = StringFunction.substring(contextES,
								hashPos + 1);
					}
					alternateES = context.getEntitySet(contextES);
				}
			}
			// A deleted entry has only a "ref" attribute. That value is added as an "id" child,
			// and an empty content/properties pair is added, so AtomValue.getEntity can read it
			// the same way as a normal entry.
			if (deletedEntry) {
				// Transform into a regular entry for parsing; fake up
				// non-existing values
				String id = item.getRequiredAttribute("ref");
				item.addElement(XmlElement.withName("id").addText(id));
				item.addElement(XmlElement.withName("content").addElement(
						XmlElement.withName("properties")));
			}
			EntityValue entity = null;
			if (alternateES != null) {
				// The alternate set is pushed only for this one call and popped straight after, so
				// the stack is back to the feed's set for the next item.
				context.pushExpected(alternateES);
				entity = AtomValue.getEntity(item, alternateES.getEntityType(),
						context);
				context.popExpected();
			} else
				entity = AtomValue.getEntity(item, entityType, context);
			EntityValue entityValue = (EntityValue) NullableObject
					.getValue(entity);
			// A deleted entry whose reason is "changed" is flagged as both deleted and updated;
			// any other reason, or no reason, leaves it flagged as deleted only.
			if (deletedEntry) {
				entityValue.setDeleted(true);
				String reason = item.getAttribute("reason");
				if (NullableString.hasValue(reason, "changed"))
					entityValue.setUpdated(true);
			}

			// If the content gave no key, the entity id URL is parsed against the entity's own
			// set. The key is copied only when that parse returns an entity.
			if (!entityValue.hasKey()) {
				// Try to parse the key from the id URL
				String entityId = entityValue.getEntityId();
				EntitySet canonSet = entityValue.getEntitySet();
				if (entityId != null && canonSet != null) {
					context.pushExpected(canonSet);
					EntityValue evKeyOnly = UrlConventions.parseCanonical(
							entityId, context);
					context.popExpected();
					if (evKeyOnly != null)
						entityValue.copyKey(evKeyOnly);
				}
			}

			return entityValue;
		} else {
			// Handle delta link elements
			boolean isLink = StringOperator.equal(item.getLocalName(), "link");
			boolean deletedLink = (!isLink && StringOperator.equal(
					item.getLocalName(), "deleted-link"));
			if (isLink || deletedLink) {
				String rel = item.getAttribute("rel");
				// rel "delta", or its full namespace form, gives code 1, "next" gives 2 and "self"
				// gives 3. In each case the required href is made relative to the context.
				if (NullableString.hasValue(rel, "delta")
						|| NullableString.hasValue(rel,
								"http://docs.oasis-open.org/odata/ns/delta")) {
					String url = AtomValue.getRequiredAttribute(item, "href");
					return createLink(1, NullableString
							.getValue(context.makeRelative(url)));
				} else {
					if (NullableString.hasValue(rel, "next")) {
						String nextUrl = AtomValue.getRequiredAttribute(item,
								"href");
						return createLink(2, NullableString
								.getValue(context.makeRelative(nextUrl)));
					} else if (NullableString.hasValue(rel, "self")) {
						String selfUrl = AtomValue.getRequiredAttribute(item,
								"href");
						return createLink(3, NullableString
								.getValue(context.makeRelative(selfUrl)));
					} else {
						// Link source to target in given relationship
						String sourceAttribute = item
								.getAttribute("source");
						// A link element with no "source" attribute yields null, and next() skips
						// it.
						if (sourceAttribute == null)
							return null;
						String sourceId = NullableString.getValue(sourceAttribute);

						ChangedLink changedLink = new ChangedLink();
						// The deleted flag starts from the element name; the "/$deleted-link"
						// context suffix below can also set it.
						changedLink.setDeleted(deletedLink);

						// What kind of link are we tracking?
						String contextUrl = item.getAttribute("context");
						String contextSetName = "";
						// Without a context attribute, the source set is the one on top of the
						// expected stack.
						if (contextUrl == null)
							contextSetName = context.topExpected().getName();
						else
							contextSetName = StringFunction
									.percentDecode(contextUrl);

						// "/$link" is 6 characters and "/$deleted-link" is 14; the second, like a
						// "deleted-link" element, marks the link deleted.
						if (StringFunction.endsWith(contextSetName,
								"/$link")) {
							contextSetName = StringFunction.substring(
									contextSetName, 0, contextSetName
											.length()
											- 6);
						} else if (StringFunction.endsWith(contextSetName,
								"/$deleted-link")) {
							contextSetName = StringFunction.substring(
									contextSetName, 0, contextSetName
											.length()
											- 14);
							changedLink.setDeleted(true);
						}

						// Only the part after '#' names the set. For example,
						// "$metadata#Orders/$link" becomes "$metadata#Orders" once the suffix is
						// cut off, and then "Orders".
						int hashPos = StringFunction.indexOf(contextSetName,
								"#");
						if (hashPos != -1)
							contextSetName = StringFunction.substring(
									contextSetName, hashPos + 1);
						EntitySet sourceES = context.getEntitySet(contextSetName);					
						EntityType sourceET = sourceES.getEntityType();
						
						// Identify source entity and relationship
						String propName = AtomValue.getRequiredAttribute(item,
								"relationship");
						String targetID = AtomValue.getRequiredAttribute(item,
								"target");

						context.pushExpected(sourceES);
						// If the source id cannot be parsed as a canonical URL, a bare entity of
						// the source type in the source set stands for the source instead.
						EntityValue sourceEV = UrlConventions.parseCanonical(sourceId, context);
						context.popExpected();
						if (sourceEV == null)
							sourceEV = EntityValue.ofType(sourceET).inSet(sourceES);
						EntityValue sourceEntity = (EntityValue) NullableObject.getValue(sourceEV);
						// Both ends of the link are marked as not new, because they refer to
						// entities that already exist.
						sourceEntity.setNew(false);
						
						final PropertyInfo sourcePI = sourceET
								.getProperty(propName);

						// A link that is not deleted counts as created for a collection-valued
						// navigation property and as updated for a single-valued one.
						if (!changedLink.isDeleted()) {
							if (sourcePI.getType().isEntityList())
								changedLink.setCreated(true);
							else
								changedLink.setUpdated(true);
						}
						
						// The target set comes from the source set's path bindings for the
						// relationship name. If there is no binding, an AtomException is thrown
						// that names the relationship and the context URL.
						EntitySet targetES = sourceES.getPathBindings().get(propName);
						if(targetES == null)
							throw AtomException.withMessage(CharBuffer.append4("Cannot determine target entity set for relationship '", propName, "' with Context URL: ", contextUrl));
						
						targetES = (EntitySet)NullableObject.getValue(targetES);
						EntityType targetET = targetES.getEntityType();
					
						context.pushExpected(targetES);
						EntityValue targetEV = UrlConventions.parseCanonical(targetID, context);
						context.popExpected();
						if(targetEV == null)
							targetEV = EntityValue.ofType(targetET).inSet(targetES);

						EntityValue targetEntity = (EntityValue)NullableObject.getValue(targetEV);					
						targetEntity.setNew(false);
						
						// Each entity gets the raw id string from the element as its entity id.
						sourceEntity.setEntityId(sourceId);
						targetEntity.setEntityId(targetID);
						
						changedLink.setSource(sourceEntity);
						changedLink.setSourceProperty(sourcePI);
						changedLink.setTarget(targetEntity);
						return changedLink;
					}
				}
			} else
				return null;
		}
	}

	private void setAtomStream(XmlParser value) {
		atomStream_ = value;
	}

	private void setCharStream(CharStream value) {
		charStream_ = value;
	}

	private void setDataContext(DataContext value) {
		dataContext_ = value;
	}

	/**
	 * fromStream always passes true for first.
	 */
	private static AtomDeltaStream create(boolean first,
			DataContext context, CharStream stream, XmlParser atom) {
		AtomDeltaStream x = new AtomDeltaStream();
		x.firstItem = first;
		x.setDataContext(context);
		x.setCharStream(stream);
		x.setAtomStream(atom);
		return x;
	}

	/**
	 * The type codes here are the ones next() switches on: 1 is the delta link, 2 the next link
	 * and 3 the self (read) link.
	 */
	private static AtomLink createLink(int type, String url) {
		AtomLink x = new AtomLink();
		x.setType(type);
		x.setUrl(url);
		return x;
	}

	private DataContext dataContext_;
	private CharStream charStream_;
	private XmlParser atomStream_;
	/**
	 * Once this is set it is never reset, which is why next() keeps returning false after the end
	 * of the feed.
	 */
	private boolean endElement = false;
	private boolean firstItem = false;
}
