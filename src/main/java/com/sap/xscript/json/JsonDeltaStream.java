/*
 * Reads an OData delta or collection response from a character stream one item at a time, turning
 * each JSON object into an entity value or a changed link. fromStream consumes the envelope up to
 * the opening of the results array: a "d" object holding "results" for version codes up to 300,
 * and a "value" field otherwise. Each call to next then reads one array element, and close
 * consumes the closing bracket, any trailing annotations and the closing braces before it closes
 * the character stream. metaCheck is shared by both ends of the envelope to record delta, next and
 * read links. When the query expects a single item there is no envelope, and next returns just
 * that one object.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.ChangedLink;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataQuery;
import com.sap.xscript.data.DeltaStream;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.ExpectedItem;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.QueryParser;
import com.sap.xscript.data.StructureType;

public class JsonDeltaStream extends DeltaStream {

	private DataContext dataContext_;
	private CharStream charStream_;
	private JsonElementStream jsonStream_;
	/**
	 * Set to true by create, so the first call to next reads without a leading comma; in
	 * single-item mode it also marks that the one item has not yet been delivered.
	 */
	private boolean firstItem = false;
	private boolean singleItem = false;
	/**
	 * Ordered object produced by the previous compact decode; its decoded flag is cleared before
	 * the next element is read.
	 */
	private JsonOrderedObject lastOrdered;

	private JsonDeltaStream()
	{
	}

	/**
	 * Unlike close, this closes the character stream without consuming the rest of the envelope,
	 * so trailing links and annotations are never read.
	 */
	public void abort()
	{
		if (this.isClosed()) return;
		this.getCharStream().close();
		this.setDeltaItem(null);
		this.setClosed(true);
	}

	public void close()
	{
		if (this.isClosed()) return;

		JsonElementStream jsons = this.getJsonStream();
		DataContext dc = this.getDataContext();
		int v = dc.getVersionCode();
		// In single-item mode fromStream opened no envelope, so there is nothing left to consume
		// here.
		if (!this.singleItem) {
			jsons.endArray();

			// Annotations after the array, such as a trailing next or delta link, each arrive as a
			// comma, a name and a value, and metaCheck records them.
			while (!jsons.isEndObject()) {
				jsons.expectComma();
				String name = jsons.readString();
				metaCheck(name, jsons);
			}
			// Version codes up to 300 wrap the results in an extra "d" object, which needs its own
			// closing brace.
			if (v <= 300)
				jsons.endObject();

			jsons.endObject();
		}

		this.getCharStream().close();
		this.setDeltaItem(null);
		this.setClosed(true);
	}

	public static JsonDeltaStream fromStream(CharStream stream,
		DataContext context)
	{
		int v = context.getVersionCode();
		// Bind option bit 0x100000: compact JSON with ordered objects.
		boolean co = (context.getBindOptions() & 0x100000) != 0;
		JsonElementStream jsons = JsonElementStream.fromStream(stream, co);

		JsonDeltaStream x = JsonDeltaStream.create(stream, context, jsons, true);

		DataQuery dq = context.getDataQuery();
		// A query that expects a single item gets a bare object, so no envelope or array is opened
		// and next reads exactly one element.
		if (dq != null && dq.getExpectSingle())
			x.singleItem = true;

		if (!x.singleItem) {

			// Open the JSON half-way:
			jsons.beginObject();

			if (v <= 300) {
				// ... and read field "d":
				JsonStringToken st = jsons.expectString();
				if (StringOperator.notEqual(st.getValue(), "d"))
					throw JsonException.withMessage("Expected \"d\" field.");
				jsons.expectColon();

				// Open the "d" object:
				jsons.beginObject();

				// ... and skip everything until the "results":
				for (;;) {
					String name = jsons.expectString().getValue();
					if (StringOperator.equal(name, "results")) {
						jsons.expectColon();
						break;
					} else if (StringFunction.startsWith(name, "__")) {
						x.metaCheck(name, jsons);
						jsons.expectComma();
					} else
						throw JsonException
							.withMessage(CharBuffer.join2(CharBuffer.join2(
								"Expected \"results\" field, found: ",
								ObjectFunction.toString(JsonString.of(name))),
								"."));
				}

			} else { // version 4.0 and later
				// Look for "value" with scanning over other annotations:
				for (;;) {
					String name = jsons.expectString().getValue();
					if (StringOperator.equal(name, "value")) {
						jsons.expectColon();
						break;
					} else if (StringFunction.startsWith(name, "@")
						|| StringOperator.equal(name, "count")) {
						x.metaCheck(name, jsons);
						jsons.expectComma();
					} else
						throw JsonException
							.withMessage(CharBuffer.join2(CharBuffer.join2(
								"Expected \"value\" field, found: ",
								ObjectFunction.toString(JsonString.of(name))),
								"."));
				}
			}

			// Open the array of result objects:
			jsons.beginArray();
		}

		return x;
	}

	private final com.sap.xscript.data.CharStream getCharStream()
	{
		return CheckProperty.isDefined(this, "charStream", this.charStream_);
	}

	private final com.sap.xscript.data.DataContext getDataContext()
	{
		return CheckProperty.isDefined(this, "dataContext", this.dataContext_);
	}

	private final JsonElementStream getJsonStream()
	{
		return CheckProperty.isDefined(this, "jsonStream", this.jsonStream_);
	}

	/**
	 * Consumes the colon and value of a field whose name the caller has already read. The context
	 * URL is used to infer the entity set, and delta and next links are stored after
	 * maybeRelative. The read link is stored only for version codes of 400 and above, and any
	 * other value is read and dropped. The field names come from AtOData for the current version.
	 */
	void metaCheck(String name, JsonElementStream jsonStream)
	{
		DataContext dc = this.getDataContext();
		int ver = dc.getVersionCode();
		boolean o401 = ver >= 400;
		AtOData at = AtOData.forVersion(ver);

		// Dummy read over metadata info.

		jsonStream.expectColon();

		if (StringOperator.equal(name, at.getContext())) {
			String u = jsonStream.readString();
			Ignore.valueOf_boolean(dc.inferEntitySet(u));
		} else if (StringOperator.equal(name, at.getDeltaLink()))
			this.setDeltaLink(NullableString.getValue(dc
				.maybeRelative(jsonStream.readString())));
		else if (StringOperator.equal(name, at.getNextLink()))
			this.setNextLink(NullableString.getValue(dc
				.maybeRelative(jsonStream.readString())));
		else if (o401 && StringOperator.equal(name, at.getReadLink()))
			this.setReadLink(NullableString.getValue(dc
				.maybeRelative(jsonStream.readString())));
		else
			Ignore.valueOf_any(jsonStream.readElement());
	}

	/**
	 * Returns false once the stream is closed, after the single item has been delivered, or at the
	 * closing bracket of the results array. Otherwise it reads one element, converts it with
	 * parseItem and stores the result as the delta item.
	 */
	public boolean next()
	{
		if (this.isClosed()) return false;

		JsonElementStream jsons = this.getJsonStream();

		if (this.singleItem ? !this.firstItem : jsons.isEndArray()) {
			this.setDeltaItem(null);
			return false;
		}

		// Items after the first are separated by commas; single-item mode has no separators.
		if ((this.firstItem))
			this.firstItem = false;
		else if (!this.singleItem)

			jsons.expectComma();

		// Reset the flag that was set on the previously decoded object before the next element
		// replaces it.
		if (this.lastOrdered != null)
			this.lastOrdered.setAlreadyCompactDecoded(false);

		JsonElement elem = jsons.readElement();
		if (elem != null) {
			DataContext dc = this.getDataContext();
			boolean compact = (dc.getBindOptions() & 0x100000) != 0;
			// In compact mode the element is decoded against the entity type of the top expected
			// entity set. When that yields an item, its ordered object is marked as already
			// decoded, replaces the raw element and is remembered in lastOrdered.
			if (compact) {
				EntityType entityType = dc.topExpected().getEntitySet()
					.getEntityType();
				DataContext.CompactItem compactItem = JsonValue.compactDecode(
					NullableObject.getValue(elem), entityType, dc);

				if (compactItem != null) {
					JsonOrderedObject o = Any_as_json_JsonOrderedObject
						.cast(compactItem.getOrderedObject());
					o.setAlreadyCompactDecoded(true);

					elem = lastOrdered = o;
				}
			}
		}

		JsonObject obj = JsonObject.fromElement(elem);

		Object item = JsonDeltaStream.parseItem(obj, this.getDataContext());
		this.setDeltaItem(item);

		return true;
	}

	static Object parseItem(com.sap.xscript.json.JsonElement elem,
		com.sap.xscript.data.DataContext dc)
	{
		return JsonDeltaStream.parseItem(elem, dc, null);
	}

	/**
	 * Converts one result element into an EntityValue or a ChangedLink, or into null for a link
	 * context URL it does not recognize. The entity type comes from the top expected entity set,
	 * is replaced by the expected derived entity type if there is one, and falls back to etpRel
	 * only when it is still undefined. The percent-decoded context URL, when present, chooses
	 * between a deleted entity, an entity of another set and a link.
	 */
	static Object parseItem(com.sap.xscript.json.JsonElement elem,
		com.sap.xscript.data.DataContext dc, com.sap.xscript.data.EntityType etpRel)
	{
		// Current context info:
		ExpectedItem eit = dc.topExpected();
		int v = dc.getVersionCode();

		EntitySet es = eit.getEntitySet();
		EntityType etp = es.getEntityType();

		StructureType dt = eit.getDerivedType();
		if (dt instanceof com.sap.xscript.data.EntityType) {
			// Use the derived entity type, if any.
			com.sap.xscript.data.EntityType dtp = ((com.sap.xscript.data.EntityType) dt);
			etp = dtp;
		}

		if (etp == EntityType.undefined && etpRel != null)
			etp = etpRel;

		// Check if this is a deleted item or a changed link.
		Boolean deleted = false;
		String id = "";
		String reason = null;
		String name, source;
		String relationship, target;
		EntitySet es2 = null;

		if (elem instanceof JsonObject) {
			JsonObject obj = (JsonObject) elem;
			AtOData at = AtOData.forVersion(v);

			String u = obj.getNullableString(at.getContext());
			if (u != null) {
				// Note: *Always* decode.
				u = StringFunction.percentDecode(u);

				// Deleted entity:
				if (StringFunction.endsWith(u, "/$deletedEntity")) {
					deleted = true;
					id = obj.getString("id");
					reason = obj.getNullableString("reason");
					Ignore.valueOf_boolean(obj.remove("id"));
					Ignore.valueOf_boolean(obj.remove("reason"));
				} else if (StringFunction.endsWith(u, "/$entity")) {
					// Strip the 8-character "/$entity" suffix, keep what follows '#' and cut at
					// '(' to get the entity set name; for example, "...#Orders(5)/$entity" gives
					// "Orders".
					name = StringFunction.substring(u, 0, u.length() - 8);
					int at2 = StringFunction.indexOf(name, "#");
					if (at2 != -1)
						// Local fragment, typeName only:
						name = StringFunction.substring(name, at2 + 1);
					// Remove parameter in parenthesis.
					name = StringFunction.beforeFirst(name, "(");
					es2 = dc.getEntitySet(name);
				} else {
					// Not an entity: return a changed link (or null):
					ChangedLink link = null;
					name = "";

					// 13 and 6 are the lengths of the "/$deletedLink" and "/$link" suffixes that
					// are stripped before the set name is extracted.
					if (StringFunction.endsWith(u, "/$deletedLink")) {
						link = JsonDeltaStream.createDeleted(true);
						name = StringFunction.substring(u, 0, u.length() - 13);
					} else if (StringFunction.endsWith(u, "/$link")) {
						link = new ChangedLink();
						name = StringFunction.substring(u, 0, u.length() - 6);
					}

					if (link != null) {

						// Local fragment, typeName only:
						int at2 = StringFunction.indexOf(name, "#");
						if (at2 != -1)
							name = StringFunction.substring(name, at2 + 1);
						// Remove parameter in parenthesis.
						name = StringFunction.beforeFirst(name, "(");

						EntitySet es1 = dc.getEntitySet(name);
						EntityType etp1 = es1.getEntityType();

						// source and relationship are read with getString, while target is read
						// with getNullableString, so target may be null.
						source = obj.getString("source");
						relationship = obj.getString("relationship");
						target = obj.getNullableString("target");

						// Source:
						dc.pushExpected(es1);
						EntityValue ev1 = QueryParser.parseCanonicalURL(
							source, dc);

						dc.popExpected();
						if (ev1 == null)
							ev1 = EntityValue.ofType(etp1).inSet(es1);

						EntityValue ev1v = NullableObject.getValue(ev1);
				        ev1v.setNew(false);

						// Source property of the relationship:
						Property pi1 = etp1.getProperty(relationship);
						Boolean multiplicity1 = pi1.getType().isEntityList();
						// Unless the link is deleted, a to-many source property marks the link as
						// created and a to-one property marks it as updated.
						if (link.isDeleted() != true) {
							if (multiplicity1)
								link.setCreated(true);
							else
								link.setUpdated(true);
						}

						// The target entity set is looked up in the source set's path bindings by
						// relationship name; without a binding the link cannot be resolved and
						// parsing fails.
						EntitySet es2a = es1.getPathBindings().get(relationship);

						if (es2a == null)
							throw JsonException.withMessage(CharBuffer
								.join4("Cannot determine target entity set for relationship '",
									relationship,
									"' with Context URL: ", u));

						EntitySet es2av = NullableObject.getValue(es2a);
						EntityType etp2 = es2av.getEntityType();

						// Target (may be omitted for deleted links):
						dc.pushExpected(es2av);
						EntityValue ev2 = (target == null) ? null
							: QueryParser.parseCanonicalURL(NullableString
								.getValue(target), dc);
						dc.popExpected();
						if (ev2 == null)
							ev2 = EntityValue.ofType(etp2).inSet(es2av);

						EntityValue ev2v = NullableObject.getValue(ev2);
				        ev2v.setNew(false);

						// Both entity IDs are set from the raw URLs, so the target ID is null when
						// the target was omitted.
						ev1v.setEntityID(source);
						ev2v.setEntityID(target);

						link.setSource(ev1v);
						link.setSourceProperty(pi1);
						link.setTarget(ev2v);
					}
					return link;

				}
			}
		}

		// When the context URL named an entity set, that set's entity type is used and the set is
		// pushed as expected during conversion; otherwise the type chosen above is used.
		EntityValue ret = null;
		if (es2 != null) {

			// Entity set given by the context URL:
			dc.pushExpected(es2);
			ret = JsonValue.toEntityValue(elem, es2.getEntityType(), dc);

			dc.popExpected();
		} else
			ret = JsonValue.toEntityValue(elem, etp, dc);

		EntityValue v_ret = NullableObject.getValue(ret);
        // A deleted entity gets its id made relative by the context, and a reason of "changed"
        // also marks it as updated.
        if (deleted == true) {
			v_ret.setDeleted(true);
				
			v_ret.setEntityID(dc.makeRelative(id));
				
			if(NullableString.hasValue(reason, "changed")) {
				v_ret.setUpdated(true);
			}
		}

		// Without key values, take them from the entity ID.
		if (!v_ret.hasKey()) {
			id = v_ret.getEntityID();
			EntitySet canonEs = v_ret.getEntitySet();

			// The key is parsed from the entity ID under the entity's own set and copied only when
			// that parse yields a key; an entity with no ID or no set keeps no key.
			if (id != null && canonEs != EntitySet.undefined) {
				dc.pushExpected(canonEs);
				EntityValue evKeyOnly = QueryParser.parseCanonicalURL(id, dc);
				dc.popExpected();

				if (evKeyOnly != null && evKeyOnly.hasKey())
					v_ret.copyKey(evKeyOnly);
			}
		}

		return v_ret;
	}

	private final void setCharStream(com.sap.xscript.data.CharStream value)
	{
		this.charStream_ = value;
	}

	private final void setDataContext(com.sap.xscript.data.DataContext value)
	{
		this.dataContext_ = value;
	}

	private final void setJsonStream(JsonElementStream value)
	{
		this.jsonStream_ = value;
	}

	private static JsonDeltaStream create(
		com.sap.xscript.data.CharStream charStream,
		com.sap.xscript.data.DataContext dataContext,
		JsonElementStream jsonStream, boolean firstItem)
	{
		JsonDeltaStream x = new JsonDeltaStream();
		x.setCharStream(charStream);
		x.setDataContext(dataContext);
		x.setJsonStream(jsonStream);
		x.firstItem = firstItem;
		return x;
	}

	/**
	 * Builds a ChangedLink whose deleted flag is set from the argument.
	 */
	private static ChangedLink createDeleted(boolean deleted)
	{
		ChangedLink x = new ChangedLink();
		x.setDeleted(deleted);
		return x;
	}
}
