package com.sap.xscript.json;

import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.FloatFunction;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableByte;
import com.sap.xscript.core.NullableChar;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableFloat;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.ShortFunction;
import com.sap.xscript.core.StringFunction;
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
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataEquality;
import com.sap.xscript.data.DataMethodCall;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DataValueList;
import com.sap.xscript.data.DataValueMap;
import com.sap.xscript.data.DataValueMap_Entry;
import com.sap.xscript.data.DataValueMap_EntryList;
import com.sap.xscript.data.DayTimeDuration;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.EnumType;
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
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StreamLink;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.UnsignedByte;
import com.sap.xscript.data.UnsignedShort;
import com.sap.xscript.data.UrlConventions;
import com.sap.xscript.data.YearMonthDuration;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Every member is static, so the class serves as a set of conversion routines over JsonElement
 * trees.
 */
public abstract class JsonValue {
	static final String AT_ODATA_BIND = "@odata.bind";
	static final String AT_ODATA_CONTEXT = "@odata.context";
	static final String AT_ODATA_COUNT = "@odata.count";
	static final String AT_ODATA_DELTA_LINK = "@odata.deltaLink";
	static final String AT_ODATA_EDIT_LINK = "@odata.editLink";
	static final String AT_ODATA_ETAG = "@odata.etag";
	static final String AT_ODATA_ID = "@odata.id";
	static final String AT_ODATA_MEDIA_EDIT_LINK = "@odata.mediaEditLink";
	static final String AT_ODATA_MEDIA_ENTITY_TAG = "@odata.mediaETag";
    static final String AT_ODATA_MEDIA_READ_LINK = "@odata.mediaReadLink";
    static final String AT_ODATA_MEDIA_CONTENT_TYPE = "@odata.mediaContentType";
    static final String AT_ODATA_NAVIGATION_LINK = "@odata.navigationLink";
	static final String AT_ODATA_NEXT_LINK = "@odata.nextLink";
    static final String AT_ODATA_READ_LINK = "@odata.readLink";
	static final String AT_ODATA_TYPE = "@odata.type";
	/**
	 * Member names used below version code 400, mostly inside the "__metadata" object of an entity
	 * or complex value; "__count", "__next", "__delta" and "__read" sit beside the "results" array
	 * of a list.
	 */
	static final String V3_CONTENT_TYPE = "content_type";
	static final String V3_COUNT = "__count";
	static final String V3_DEFERRED = "__deferred";
	static final String V3_DELTA = "__delta";
	static final String V3_EDIT_MEDIA = "edit_media";
	static final String V3_ETAG = "etag";
	static final String V3_ID = "id";
	static final String V3_MEDIA_ETAG = "media_etag";
	static final String V3_MEDIA_SRC = "media_src";
	static final String V3_METADATA = "__metadata";
	static final String V3_NEXT = "__next";
    static final String V3_READ = "__read";
	static final String V3_TYPE = "type";
    static final String V3_URI = "uri";
	
	/**
	 * Epoch references for the "Date(...)" tick format: fromValue measures a date-time's distance
	 * from them, and parseTicksLDT and parseTicksGDT add a parsed tick count back to them as
	 * nanoseconds.
	 */
	private static final LocalDateTime LDT_1970 = LocalDateTime.from("1970-01-01T00:00:00");
	private static final GlobalDateTime GDT_1970 = GlobalDateTime.from("1970-01-01T00:00:00Z");

	/**
	 * Returns the runtime complex type named in the JSON, or formalType when no name is given.
	 * With service metadata the name is looked up in the context; without it, findActualComplex
	 * searches relative to formalType, and a miss falls back to formalType instead of failing.
	 */
	private static ComplexType actualComplexType(JsonObject element, ComplexType formalType, DataContext context) {
		String typeName = actualTypeName(element, context);
		if (typeName != null) {
			if (context.hasMetadata()) {
				return context.getComplexType(typeName);
			} else {
				ComplexType actualType = DataContext.findActualComplex(formalType, typeName);
				return actualType != null ? (ComplexType) NullableObject.getValue(actualType) : formalType;
			}
		} else {
			return formalType;
		}
	}

	/**
	 * Resolves entity types the same way actualComplexType resolves complex types; getEntity calls
	 * it after any entity-set inference, so the annotation can refine the set's entity type.
	 */
	private static EntityType actualEntityType(JsonObject element, EntityType formalType, DataContext context) {
		String typeName = actualTypeName(element, context);
		if (typeName != null) {
			if (context.hasMetadata()) {
				return context.getEntityType(typeName);
			} else {
				EntityType actualType = DataContext.findActualEntity(formalType, typeName);
				return actualType != null ? (EntityType) NullableObject.getValue(actualType) : formalType;
			}
		} else {
			return formalType;
		}
	}

	private static String actualTypeName(JsonObject element, DataContext context) {
		int version = context.getVersionCode();
		if (version < 400) {
			JsonObject md = element.getNullableObject(V3_METADATA);
			if (md != null) {
				String typeName = md.getNullableString(V3_TYPE);
				if (typeName != null) {
					return typeName;
				}
			}
		} else {
			String typeName = element.getNullableString(AT_ODATA_TYPE);
			if (typeName != null) {
				int hashPos = StringFunction.indexOf(typeName, "#");
				if (hashPos != -1) {
					return StringFunction.substring(typeName, hashPos + 1);
				}
			}
		}
		return null;
	}
	
	/**
	 * Deep-insert form of expandChildren: new children are written inline, existing ones become
	 * references, and a null navigation value writes nothing.
	 */
	private static void deepInsert(JsonObject map, PropertyInfo pi, DataValue dv, DataContext context) {
		
		expandChildren(map, pi, dv, context, true);
	}
	
	/**
	 * Parses an error payload. The document must be an object holding an "error" object with a
	 * string "code"; otherwise the casts or getters fail. "message" may be an object with "value"
	 * and an optional "lang", or a plain string. Each non-null entry of "details" becomes a nested
	 * ErrorResponse, and "innererror", when present, is kept only as text.
	 */
	public static ErrorResponse errorResponse(JsonElement document, DataContext context) {
		
		JsonObject errorDoc = (JsonObject) document;
		JsonObject error = errorDoc.getObject("error");
		ErrorResponse response = new ErrorResponse();
		
		String code = error.getString("code");
		JsonElement message = error.get("message");
		String target = error.getNullableString("target");
		JsonArray details = error.getNullableArray("details");
		
		response.setCode(code);
		if (message instanceof JsonObject) {
			JsonObject messageObject = (JsonObject) message;
			response.setMessage(messageObject.getString("value"));
			response.setLanguage(messageObject.getNullableString("lang"));
		} else {
			// A message that is not an object is read with getString, which casts to JsonString,
			// so a number or boolean here fails.
			response.setMessage(JsonValue.getString(message));
			
		}
		response.setTarget(target);
		
		if (details != null) {
			response.setDetails(new ErrorResponseList());
			int detailCount = details.length();
			for (int detailIndex = 0; detailIndex < detailCount; detailIndex++) {
				JsonElement detail = details.get(detailIndex);
				if (detail != null) {
					// Each detail is parsed by this same method, so it is first wrapped under an
					// "error" member.
					JsonObject wrappedDetail = new JsonObject();
					wrappedDetail.set("error", detail);
					response.getDetails().add(errorResponse(wrappedDetail, context));
				}
			}
		}
		
		JsonElement innererror = error.get("innererror");
		if (innererror != null) {
			// The inner error is stored as the text form of the whole element; its structure is
			// not parsed.
			response.setInnerDetails(ObjectFunction.toString(innererror));
		}
		
		return response;
	}
	
	/**
	 * Expand-only form: every list child is written inline, and a null value becomes an explicit
	 * JSON null member.
	 */
	private static void expandChildren(JsonObject map, PropertyInfo pi, DataValue dv, DataContext context) {
		
		expandChildren(map, pi, dv, context, false);
	}
	
	/**
	 * Writes navigation property pi, holding value dv, into map. In deep-insert mode, a child that
	 * isNew, or that is pending and created, goes inline through fromEntity; any other child is
	 * referenced by its entity id, or by its canonical URL when it has no id. In expand-only mode,
	 * every list child goes inline. The single-entity branch picks inline or reference from the
	 * entity's state alone, in either mode.
	 */
	private static void expandChildren(JsonObject map, PropertyInfo pi, DataValue dv, DataContext context, boolean deepInsert) {

		boolean expandOnly = !deepInsert;
		int version = context.getVersionCode();
		
		if (dv == null) {
			if (expandOnly) {
				map.set(pi.getName(), null);
			}
		} else if (pi.getType().isList()) {
			EntityValueList evList = (EntityValueList) dv;
			if (version >= 400) {
				// VERSION >= V4.
				int maxPass = expandOnly ? 1 : 2;
				for (int pass = 1; pass <= maxPass; pass++) {
					JsonArray jsonArray = new JsonArray();
					int evCount = evList.length();
					for (int evIndex = 0; evIndex < evCount; evIndex++) {
						EntityValue ev = evList.get(evIndex);
						// && binds tighter than ||, so this reads isNew || (isPending &&
						// isCreated) || expandOnly.
						if (ev.isNew() || ev.isPending() && ev.isCreated() || expandOnly) {
							if (pass == 1) {
								// hideQuery and restoreQuery bracket each nested fromEntity call;
								// as written, they save and restore nothing.
								Object saveQuery = hideQuery(context);
								jsonArray.add(fromEntity(ev, context));
								restoreQuery(context, saveQuery);
							}
						} else {
							if (pass == 2) {
								// An explicit entity id takes precedence; otherwise the canonical
								// URL built from the entity's set and key is used.
								String id = ev.getEntityId() != null ? NullableString.getValue(ev.getEntityId()) : UrlConventions.formatCanonical(ev, context);
								jsonArray.add(JsonString.of(id));
							}
						}
					}
					// In deep-insert mode an empty array is skipped, so no empty member or empty
					// bind list is sent; expand-only mode always writes the member, even as [].
					if (jsonArray.length() != 0 || expandOnly) {
						if (pass == 1) {
							map.set(pi.getName(), jsonArray);
						} else {
							map.set(CharBuffer.append2(pi.getName(), AT_ODATA_BIND), jsonArray);
						}
					}
				}
			} else {
				// VERSION <= V3.
				JsonArray jsonArray = new JsonArray();
				// Below 400, inline children and references share one array. A reference is an
				// object whose "__metadata"."uri" holds the id, and the array is wrapped as
				// {"results": [...]}.
				int evCount = evList.length();
				for (int evIndex = 0; evIndex < evCount; evIndex++) {
					EntityValue ev = evList.get(evIndex);
					if (ev.isNew() || ev.isPending() && ev.isCreated() || expandOnly) {
						Object saveQuery = hideQuery(context);
						jsonArray.add(fromEntity(ev, context));
						restoreQuery(context, saveQuery);
					} else {
						String id = ev.getEntityId() != null ? NullableString.getValue(ev.getEntityId()) : UrlConventions.formatCanonical(ev, context);
						JsonObject bind = new JsonObject();
						JsonObject md = new JsonObject();
						md.set(V3_URI, JsonString.of(id));
						bind.set(V3_METADATA, md);
						jsonArray.add(bind);
					}
				}
				if (jsonArray.length() != 0 || expandOnly) {
					JsonObject wrapArray = new JsonObject();
					wrapArray.setArray("results", jsonArray);
					map.set(pi.getName(), wrapArray);
				}
			}
		} else {
			// Single entity.
			EntityValue ev = (EntityValue) dv;
			if (version >= 400) {
				if (ev.isNew() || ev.isPending() && ev.isCreated()) {
					Object saveQuery = hideQuery(context);
					map.set(pi.getName(), fromEntity(ev, context));
					restoreQuery(context, saveQuery);
				} else {
					String id = ev.getEntityId() != null ? NullableString.getValue(ev.getEntityId()) : UrlConventions.formatCanonical(ev, context);
					map.set(CharBuffer.append2(pi.getName(), AT_ODATA_BIND), JsonString.of(id));
				}
			} else {
				if (ev.isNew() || ev.isPending() && ev.isCreated()) {
					Object saveQuery = hideQuery(context);
					map.set(pi.getName(), fromEntity(ev, context));
					restoreQuery(context, saveQuery);
				} else {
					String id = ev.getEntityId() != null ? NullableString.getValue(ev.getEntityId()) : UrlConventions.formatCanonical(ev, context);
					JsonObject bind = new JsonObject();
					JsonObject md = new JsonObject();
					md.set(V3_URI, JsonString.of(id));
					bind.set(V3_METADATA, md);
					map.set(pi.getName(), bind);
				}
			}
		}
	}
	
	/**
	 * Builds a method-call body as an object that maps each parameter name to its fromValue JSON;
	 * a null parameter value becomes a null member.
	 */
	public static JsonElement formatCall(DataMethodCall call, DataContext context) {

		JsonObject body = new JsonObject();
		ParameterList paramList = call.getParameters();
		int paramCount = paramList.length();
		for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
			Parameter param = paramList.get(paramIndex);
			body.set(param.getName(), fromValue(param.getValue(), context));
		}
		
	    return body;
	}

	public static JsonElement formatDocument(DataValue value, DataContext context) {

	    int version = context.getVersionCode();
		// value must be non-null, because its data type is read right after this call.
		JsonElement wrapped = (JsonElement) NullableObject.getValue(fromValue(value, context));
		
	    DataType type = value.getDataType();
	    // Primitives, primitive lists and complex lists produce JSON that is not an object, so
	    // they are placed under the version's value field; only an object can carry the
	    // annotations added below.
	    if (type.isBasic() || type.isBasicList() || type.isComplexList()) {
	    	if (!(wrapped instanceof JsonObject)) {
				JsonObject map = new JsonObject();
				String valueField = JsonValue.getValueField(version);
				map.set(valueField, wrapped);
				wrapped = map;
	    	}
	    }
	    
	    if (wrapped instanceof JsonObject) {
	    	JsonObject wrappedObject = (JsonObject) wrapped;
	    	
		    // Special: entity set identity at top level.
		    EntitySet entitySet = context.topExpected();
		    // The context URL is added only at 400+ and only when an entity set is expected. A
		    // list gets "$metadata#Set", a single entity gets "$metadata#Set/$entity", and the set
		    // name is percent-encoded.
		    if (entitySet != EntitySet.undefined && version >= 400) {
			    if (value instanceof EntityValueList) {
			    	String contextURL = CharBuffer.append2("$metadata#", StringFunction.percentEncode(entitySet.getName()));
			 		wrappedObject.setString(AT_ODATA_CONTEXT, contextURL);
			    } else if (value instanceof EntityValue) {
			    	String entityContextURL = CharBuffer.append3("$metadata#", StringFunction.percentEncode(entitySet.getName()), "/$entity");
			 		wrappedObject.setString(AT_ODATA_CONTEXT, entityContextURL);
			    }
		    }
		    
		    // Open type needs types.
		    setDynamicType(wrappedObject, "", value, context);
		    
	    }
	    
	    return wrapDocument(wrapped, context);
	}

	public static JsonElement formatLink(EntityValue entity, DataContext context) {
		
		String id = entity.getEntityId();
		if (id == null) {
			id = UrlConventions.formatCanonical(entity, context);
		}
	    
		String resolvedId = NullableString.getValue(id);
		JsonObject entityRef = new JsonObject();
		if (context.getVersionCode() >= 400) {
			String contextURL = "http://host/service/$metadata#$ref";
			entityRef.setString("@odata.context", contextURL);
			entityRef.setString("@odata.id", resolvedId);
		} else {
			entityRef.setString("uri", resolvedId);
		}
		
		return entityRef;
	}

	public static JsonElement fromArray(JsonArray value) {
		
		return value;
	}
	
	/**
	 * Binary data is written as base64 text inside a JSON string; getBinary reverses this.
	 */
	public static JsonElement fromBinary(byte[] value) {
		
		return JsonString.of(Base64Binary.formatPadSafe(value, false, true));
	}
	
	public static JsonElement fromBoolean(boolean value) {
		
		return JsonBoolean.of(value);
	}
	
	/**
	 * Zero returns the shared JsonNumber.zero instead of building a new number; the other
	 * fixed-width numeric writers do the same.
	 */
	public static JsonElement fromByte(byte value) {
		
		return value == 0 ? JsonNumber.zero : JsonNumber.of(ByteFunction.toString(value));
	}
	
	public static JsonElement fromChar(char value) {
		
		return JsonString.of(CharFunction.toString(value));
	}
	
	/**
	 * Writes a complex value as an object, in this order: declared structural properties, the type
	 * annotation, then the dynamic properties of an open type. A null complex returns null, which
	 * the list writers keep as a null item.
	 */
	public static JsonElement fromComplex(ComplexValue complex, DataContext context) {
		
		if (complex == null) {
			return null;
		}
		
		ComplexValue old = complex.getOldComplex();
		
		ComplexType resolvedType = complex.getComplexType();
		int version = context.getVersionCode();
		int options = context.getBindOptions();
		// Bit 0x10 of the bind options selects full metadata in every writer here: type
		// annotations on every value, ids and links on entities, media links on streams, and types
		// on all dynamic values.
		boolean fullMetadata = (options & 0x10) != 0; 
		
		JsonObject map = new JsonObject();
		
		// Formal structural properties.
		PropertyInfoList piList = resolvedType.getStructuralProperties();
		int piCount = piList.length();
		for (int piIndex = 0; piIndex < piCount; piIndex++) {
			
			PropertyInfo pi = piList.get(piIndex);
			if (complex.hasValue(pi)) {
				
				DataValue dv = complex.getValue(pi);
				context.prepareToFormat(dv);
				
	            boolean mustInclude = true;
	            
				// With bit 2 set and an old copy present, only properties whose values differ from
				// the old ones are written, and prepareToPatch receives both values. Without an
				// old copy, every set property is written.
				if ((options & 2) != 0) {
					if (old != null) { 
						mustInclude = false;
			            DataValue o = old.getValueIfAvailable(pi);
						if (!DataEquality.singleton.equal(dv, o)) {
							mustInclude = true;
							context.prepareToPatch(dv, o);
						}
					}
				}
				
				if (mustInclude) {
					// A stream property adds only name-prefixed annotations, through fromStream,
					// and never a value member.
					if (pi.getType().isStream()) {
						StreamLink streamLink = (StreamLink) dv;
						fromStream(pi, streamLink, map, context);
					} else {
						map.set(pi.getName(), fromValue(dv, context));
					}
				}
			}
		}
		
		if (version >= 400) {
			// Version 4.
			if (fullMetadata || resolvedType.hasSupertype() || resolvedType.hasSubtypes()) {
				map.setString(AT_ODATA_TYPE, CharBuffer.append2("#", resolvedType.getQualifiedName()));
			}
		} else {
			// Version <= 3.
			JsonObject md = new JsonObject();
			if (fullMetadata || resolvedType.hasSupertype() || resolvedType.hasSubtypes()) {
				md.setString(V3_TYPE, resolvedType.getQualifiedName());
			}
			// An empty "__metadata" object is left out.
			if (md.size() != 0) {
				map.setObject("__metadata", md);
			}
		}

		if (resolvedType.isOpenType()) {
	    	// Dynamic properties.
	    	DataValueMap dynamic = complex.getDynamicProperties();
			DataValueMap_EntryList nameValueList = dynamic.entries();
			int nameValueCount = nameValueList.length();
	    	for (int nameValueIndex = 0; nameValueIndex < nameValueCount; nameValueIndex++) {
	    		DataValueMap_Entry nameValue = nameValueList.get(nameValueIndex);
	    		String name = nameValue.getKey();
	    		DataValue value = nameValue.getValue();
	    		if (value != null) {
	    			map.set(name, fromValue(value, context));
	    			setDynamicType(map, name, value, context);
	    		}
	    	}
		}

		return map;
	}
	
	public static JsonElement fromComplexList(ComplexValueList list, DataContext context) {
		
		int n = list.length();
		JsonArray array = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			ComplexValue item = list.getNullable(i);
			array.add(fromComplex(item, context));
		}
		return array;
	}
	
	public static JsonElement fromDecimal(BigDecimal value) {
		
		return JsonNumber.of(DecimalFunction.toString(value));
	}
	
	public static JsonElement fromDouble(double value) {
		
		return value == 0 ? JsonNumber.zero : JsonNumber.of(DoubleFunction.toString(value));
	}
	
	/**
	 * Writes an entity as an object. Structural properties pass the option filters below.
	 * Navigation properties are written only as deep inserts from a new or created entity. Then
	 * come metadata annotations (400+) or a "__metadata" object (below 400), followed by dynamic
	 * properties. A null entity returns null.
	 */
	public static JsonElement fromEntity(EntityValue entity, DataContext context) {
		
		if (entity == null) {
			return null;
		}
		
		EntityType resolvedType = entity.getEntityType();
		int version = context.getVersionCode();
		int options = context.getBindOptions();
		boolean fullMetadata = (options & 0x10) != 0; 
		
		JsonObject map = new JsonObject();
		EntityValue old = entity.getOldEntity();
		
		boolean copyOnWrite = entity.getCopyOnWrite();
	
		// Formal structural properties.
		PropertyInfoList includedProperties = resolvedType.getPropertyList();
		
        // With bind bit 8 set, a deferred entity without a key is represented by its read link,
        // written before any property.
        boolean valueToString = (options & 8) != 0;
        if (valueToString && entity.isDeferred() && !entity.hasKey()) {
            String readLink =  entity.getReadLink();
            if (readLink != null) {
                map.setString(AT_ODATA_READ_LINK, readLink);
            }
        }
		
		int piCount = includedProperties.length();
		for (int piIndex = 0; piIndex < piCount; piIndex++) {
			
			PropertyInfo pi = includedProperties.get(piIndex);
			if (entity.hasValue(pi)) {
				
				DataValue dv = entity.getValue(pi);
				// A null value is written only for a nullable property; a null on a non-nullable
				// property is left out.
				if (dv != null || pi.isNullable()) {
					context.prepareToFormat(dv);
					
					// NOTE: Navigation link can only be part of deep insert, not delta update.
					if ((entity.isNew() || entity.isCreated()) && pi.isNavigation() && dv != null) {
						deepInsert(map, pi, dv, context);
					} else if (pi.isStructural()) {
			            boolean mustInclude = true;
			            
						// Bit 1 keeps only key properties. Bit 2 with copy-on-write also keeps
						// only keys. Bit 2 without copy-on-write compares each non-key value with
						// the old entity and keeps those that differ; it throws when there is no
						// old entity.
						if ((options & 1) != 0) {
							if (!pi.isKey()) {
								mustInclude = false;
							}
						} else if ((options & 2) != 0) {
							if (copyOnWrite) {
								// Caller knows what has been set since copy-on-write.
								if (!pi.isKey()) {
									mustInclude = false;
								}
							} else {
								if (old == null) {
									throw JsonException.withMessage("Option KEY_AND_CHANGES requires entity with old values.");
								}
								if (!pi.isKey()) {
									mustInclude = false;
						            DataValue o = old.getValueIfAvailable(pi);
									if (!DataEquality.singleton.equal(dv, o)) {
										mustInclude = true;
										context.prepareToPatch(dv, o);
									}
								}
							}
						}
						if (mustInclude) {
							if (pi.getType().isStream()) {
								StreamLink streamLink = (StreamLink) dv;
								fromStream(pi, streamLink, map, context);
							} else {
								map.set(pi.getName(), fromValue(dv, context));
							}
						}
					}
				}
			}
		}
		
		if (version >= 400) {
			// Version 4.
			if (fullMetadata || resolvedType.hasSupertype() || resolvedType.hasSubtypes()) {
				map.setString(AT_ODATA_TYPE, CharBuffer.append2("#", resolvedType.getQualifiedName()));
			}
			// Full metadata adds the id, the read link and the edit link. An edit link equal to
			// the id is left out.
			if (fullMetadata) {
				String entityId = entity.getEntityId();
				if (entityId != null) {
					map.setString(AT_ODATA_ID, entityId);
				}
				String readLink = entity.getReadLink();
				if (readLink != null) {
					map.setString(AT_ODATA_READ_LINK, readLink);
				}
				String editLink = entity.getEditLink();
				if (editLink != null && NullableString.notEqual(editLink, entityId)) {
					map.setString(AT_ODATA_EDIT_LINK, editLink);
				}
			}
			// The entity tag is written whenever it is present, whatever the full-metadata bit
			// says.
			String entityTag = entity.getEntityTag();
			if (entityTag != null) {
				map.setString(AT_ODATA_ETAG, entityTag);
			}
			if (resolvedType.isMedia()) {
				String mediaType = entity.getMediaType();
				if (mediaType != null) {
					map.setString(AT_ODATA_MEDIA_CONTENT_TYPE, mediaType);
				}
				String mediaTag = entity.getMediaEntityTag();
				if (mediaTag != null) {
					map.setString(AT_ODATA_MEDIA_ENTITY_TAG, mediaTag);
				}
	            if (fullMetadata) {
	                String readMedia = entity.getMediaReadLink();
	                if (readMedia != null) {
	                    map.setString(AT_ODATA_MEDIA_READ_LINK, readMedia);
	                }
	                String editMedia = entity.getMediaEditLink();
	                if (editMedia != null) {
	                    map.setString(AT_ODATA_MEDIA_EDIT_LINK, editMedia);
	                }
	            }
			}
		} else {
			// Version <= 3.
			JsonObject md = new JsonObject();
			if (fullMetadata || resolvedType.hasSupertype() || resolvedType.hasSubtypes()) {
				md.setString(V3_TYPE, resolvedType.getQualifiedName());
			}
			if (fullMetadata) {
				String entityId = entity.getEntityId();
				if (entityId != null) {
					md.setString(V3_ID, entityId);
				}
				String readLink = entity.getReadLink();
				// Below 400, both the read link and the edit link map to "uri". When both exist,
				// the edit link wins because it is written last.
				if (readLink != null) {
					md.setString(V3_URI, readLink);
				}
				String editLink = entity.getEditLink();
				if (editLink != null) {
					md.setString(V3_URI, editLink);
				}
			}
			String entityTag = entity.getEntityTag();
			if (entityTag != null) {
				md.setString(V3_ETAG, entityTag);
			}
			if (resolvedType.isMedia()) {
				String mediaType = entity.getMediaType();
				if (mediaType != null) {
					md.setString(V3_CONTENT_TYPE, mediaType);
				}
				String mediaTag = entity.getMediaEntityTag();
				if (mediaTag != null) {
					md.setString(V3_MEDIA_ETAG, mediaTag);
				}
				if (fullMetadata) {
					String readMedia = entity.getMediaReadLink();
					if (readMedia != null) {
						md.setString(V3_MEDIA_SRC, readMedia);
					}
					String editMedia = entity.getMediaEditLink();
					if (editMedia != null) {
						md.setString(V3_EDIT_MEDIA, editMedia);
					}
				}
			}
			if (md.size() != 0) {
				map.setObject(V3_METADATA, md);
			}
		}
		
		if (resolvedType.isOpenType()) {
	    	// Dynamic properties.
	    	DataValueMap dynamic = entity.getDynamicProperties();
			DataValueMap_EntryList nameValueList = dynamic.entries();
			int nameValueCount = nameValueList.length();
	    	for (int nameValueIndex = 0; nameValueIndex < nameValueCount; nameValueIndex++) {
	    		DataValueMap_Entry nameValue = nameValueList.get(nameValueIndex);
	    		String name = nameValue.getKey();
	    		DataValue value = nameValue.getValue();
	    		if (value != null) {
	    			map.set(name, fromValue(value, context));
	    			setDynamicType(map, name, value, context);
	    		}
	    	}
		}
    	
		return map;
	}

	/**
	 * Writes an entity list as an object: the item array goes under "value" (400+) or "results",
	 * followed by the delta, next and read links and the total count, each under the version's
	 * member name. Items go through fromEntity, so null items stay JSON nulls.
	 */
	public static JsonElement fromEntityList(EntityValueList list, DataContext context) {
		
	    int version = context.getVersionCode();
		int n = list.length();
		JsonArray array = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			EntityValue item = list.getNullable(i);
			array.add(fromEntity(item, context));
		}
		JsonObject map = new JsonObject();
		String valueField = getValueField(version);
		map.set(valueField, array);
		
		String deltaLink = list.getDeltaLink();
		String nextLink = list.getNextLink();
		String readLink = list.getReadLink();
		Integer totalCount = list.getTotalCount();
		
	    if (deltaLink != null) {
	    	map.setString(version >= 400 ? AT_ODATA_DELTA_LINK : V3_DELTA, deltaLink);
	    }
	    if (nextLink != null) {
	    	map.setString(version >= 400 ? AT_ODATA_NEXT_LINK : V3_NEXT, nextLink);
	    }
	    if (readLink != null) {
	    	map.setString(version >= 400 ? AT_ODATA_READ_LINK : V3_READ, readLink);
	    }
	    if (totalCount != null) {
	    	// The count is unwrapped and written as a JSON number through fromInt.
	    	int count = NullableInt.getValue(totalCount);
	    	map.set(version >= 400 ? AT_ODATA_COUNT : V3_COUNT, JsonValue.fromInt(count));
	    }
	    
		return map;
	}

	public static JsonElement fromFloat(float value) {
		
		return value == 0 ? JsonNumber.zero : JsonNumber.of(FloatFunction.toString(value));
	}
	
	public static JsonElement fromInt(int value) {
		
		return value == 0 ? JsonNumber.zero : JsonNumber.of(IntFunction.toString(value));
	}
	
	public static JsonElement fromInteger(BigInteger value) {
		
		return JsonNumber.of(IntegerFunction.toString(value));
	}
	
	public static JsonElement fromLong(long value) {
		
		return value == 0 ? JsonNumber.zero : JsonNumber.of(LongFunction.toString(value));
	}

	/**
	 * The nullable writers return null for null; otherwise they unwrap and delegate to the
	 * primitive writer, so zero still maps to JsonNumber.zero.
	 */
	public static JsonElement fromNullableBinary(byte[] value) {
		
		if (value == null) {
			return null;
		}
		return JsonString.of(Base64Binary.formatPadSafe(value, false, true));
	}
	
	public static JsonElement fromNullableBoolean(Boolean value) {
		
		if (value == null) {
			return null;
		}
		boolean unwrapped = NullableBoolean.getValue(value);
		return JsonBoolean.of(unwrapped);
	}
	
	public static JsonElement fromNullableByte(Byte value) {
		
		if (value == null) {
			return null;
		}
		byte unwrapped = NullableByte.getValue(value);
		return JsonValue.fromByte(unwrapped);
	}
	
	public static JsonElement fromNullableChar(Character value) {
		
		if (value == null) {
			return null;
		}
		char unwrapped = NullableChar.getValue(value);
		return JsonString.of(CharFunction.toString(unwrapped));
	}
	
	public static JsonElement fromNullableDecimal(BigDecimal value) {
		
		if (value == null) {
			return null;
		}
		return JsonValue.fromDecimal(value);
	}
	
	public static JsonElement fromNullableDouble(Double value) {
		
		if (value == null) {
			return null;
		}
		double unwrapped = NullableDouble.getValue(value);
		return JsonValue.fromDouble(unwrapped);
	}
	
	public static JsonElement fromNullableFloat(Float value) {
		
		if (value == null) {
			return null;
		}
		float unwrapped = NullableFloat.getValue(value);
		return JsonValue.fromFloat(unwrapped);
	}
	
	public static JsonElement fromNullableInt(Integer value) {
		
		if (value == null) {
			return null;
		}
		int unwrapped = NullableInt.getValue(value);
		return JsonValue.fromInt(unwrapped);
	}
	
	public static JsonElement fromNullableInteger(BigInteger value) {
		
		if (value == null) {
			return null;
		}
		return JsonValue.fromInteger(value);
	}
	
	public static JsonElement fromNullableLong(Long value) {
		
		if (value == null) {
			return null;
		}
		long unwrapped = NullableLong.getValue(value);
		return JsonValue.fromLong(unwrapped);
	}
	
	public static JsonElement fromNullableShort(Short value) {
		
		if (value == null) {
			return null;
		}
		short unwrapped = NullableShort.getValue(value);
		return JsonValue.fromShort(unwrapped);
	}
	
	public static JsonElement fromNullableString(String value) {
		
		if (value == null) {
			return null;
		}
		return JsonString.of(value);
	}
	
	public static JsonElement fromObject(JsonObject value) {
		
		return value;
	}
	
	public static JsonElement fromShort(short value) {
		
		return value == 0 ? JsonNumber.zero : JsonNumber.of(ShortFunction.toString(value));
	}

	/**
	 * Writes stream-property annotations (content type, tag, edit link and read link) as members
	 * prefixed with the property name, and only when bind bit 4 is set. The edit and read links
	 * are written only when the link has a value path.
	 */
	private static void fromStream(PropertyInfo pi, StreamLink link, JsonObject map, DataContext context) {

		int options = context.getBindOptions();
		boolean sendToClient = (options & 4) != 0;
		if (sendToClient) {
			boolean fullMetadata = (options & 0x10) != 0;
			String mediaType = link.getMediaType();
			String entityTag = link.getEntityTag();
			String editLink = link.getEditLink();
			String readLink = link.getReadLink();
			String valuePath = link.getValuePath();
			if (mediaType != null) {
				map.setString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_CONTENT_TYPE), mediaType);
			}
			if (entityTag != null) {
				map.setString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_ENTITY_TAG), entityTag);
			}
			// With full metadata, a missing edit link falls back to the value path; a missing read
			// link falls back to it in every case. Without full metadata, a link that
			// NullableString.hasValue matches against the value path is dropped, and a read link
			// equal to the edit link is dropped.
			if (valuePath != null) {
				if (editLink == null && fullMetadata) {
					editLink = valuePath;
				}
				if (NullableString.hasValue(editLink, valuePath) && !fullMetadata) {
					editLink = null;
				}
				if (readLink == null) {
					readLink = valuePath;
				}
				if (NullableString.hasValue(readLink, valuePath) && !fullMetadata) {
					readLink = null;
				}
				if (readLink != null && NullableString.equal(readLink, editLink) && !fullMetadata) {
					readLink = null;
				}
				if (editLink != null) {
					map.setString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_EDIT_LINK), editLink);
				}
				if (readLink != null) {
					map.setString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_READ_LINK), readLink);
				}
			}
		}
	}
	
	public static JsonElement fromString(String value) {
		
		return JsonString.of(value);
	}

	/**
	 * Dispatches on the data type code to the matching writer. Structured codes recurse through
	 * fromComplex, fromEntity and the list writers with the same context, and an unlisted code
	 * throws a JsonException that names the code.
	 */
	public static JsonElement fromValue(DataValue value, DataContext context) {

		if (value == null) {
			return null;
		}
		
		DataType dt = value.getDataType();
		int tc = dt.getCode();
		switch (tc) {
		
		// Basic types:
		
		case 2:
			return fromBinary(BinaryValue.getBinary(value));
		
		case 3:
			return fromBoolean(BooleanValue.getBoolean(value));
			
		case 5:
			return fromByte(ByteValue.getByte(value));
			
		case 4:
			return fromChar(CharValue.getChar(value));
			
		// At version code 300 or below, the decimal, big-integer and long codes are written as
		// JSON strings of their text; getValue reads both forms through getNumberText.
		case 10:
			
			int version = context.getVersionCode(); 
			return version > 300 ? fromDecimal(DecimalValue.getDecimal(value)) : fromString(value.toString());

		case 12:
			return fromDouble(DoubleValue.getDouble(value));
			
		case 11:
			return fromFloat(FloatValue.getFloat(value));

		case 7:
			return fromInt(IntValue.getInt(value));
			
		case 9:
			
			version = context.getVersionCode(); 
			return version > 300 ? fromInteger(IntegerValue.getInteger(value)) : fromString(value.toString());

		case 8:
			
			version = context.getVersionCode(); 
			return version > 300 ? fromLong(LongValue.getLong(value)) : fromString(value.toString());

		case 6:
			return fromShort(ShortValue.getShort(value));
			
		case 1:
			return fromString(StringValue.getString(value));
			
		case 13:
			return fromInt(UnsignedByte.getInt(value));
			
		case 14:
			return fromInt(UnsignedShort.getInt(value));

		// Geo types:
		
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		    return GeoJson.formatObject(value);

		// Temporal:
			
		case 22:
			return fromString(value.toString());
			
		// At 300 or below, a global date-time is written as a tick string "Date(t)": t is its
		// distance from GDT_1970 scaled by 86,400,000 and rounded. Above 300 it is written as
		// text.
		case 25: {
			
			version = context.getVersionCode(); 
			if (version <= 300) {
				GlobalDateTime v = (GlobalDateTime) value;
				long t = (long) DoubleMath.round(v.minus(GDT_1970) * 86400000.0);
				return JsonTickString.ofTick(CharBuffer.append2(CharBuffer.append2("Date(", LongFunction.toString(t)), ")"));
			} else {
				return fromString(value.toString());
			}
		}
			
		case 23:
			return fromString(value.toString());
			
		// Uses the same tick encoding for local date-times, measured from LDT_1970.
		case 24: {
			
			version = context.getVersionCode();
			if (version <= 300) {
				LocalDateTime v = (LocalDateTime) value;
				long t = (long) DoubleMath.round(v.minus(LDT_1970) * 86400000.0);
				return JsonTickString.ofTick(CharBuffer.append2(CharBuffer.append2("Date(", LongFunction.toString(t)), ")"));
			} else {
				return fromString(value.toString());
			}
		}
			
		case 27:
		case 26:
			return fromString(value.toString());

		// Misc:

		case 18:
			return fromString(value.toString());

		// Enum:

		case 17:
			return fromString(value.toString());

		// Structure and in-place collections:
		
		case 51:
			return fromComplex((ComplexValue) value, context);
			
		case 74:
			return fromComplexList((ComplexValueList) value, context);
			
		case 52:
			return fromEntity((EntityValue) value, context);
		
		case 75:
			return fromEntityList((EntityValueList) value, context);
			
		case 76:
			return fromValueList((DataValueList) value, context);

		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 86:
			return fromString(value.toString());

		default:
			throw JsonException.withMessage(CharBuffer.append2(CharBuffer.append2("Unexpected type code: ", IntFunction.toString(tc)), "."));
		}
	}
	
	/**
	 * Writes each item with fromValue; null items stay as JSON nulls in the array.
	 */
	public static JsonElement fromValueList(DataValueList list, DataContext context) {
		
		int n = list.length();
		JsonArray array = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			DataValue item = list.getNullable(i);
			array.add(fromValue(item, context));
		}
		return array;
	}
	
	/**
	 * Removes CR and LF before decoding, so line-wrapped base64 still parses. The element must be
	 * a JsonString.
	 */
	public static byte[] getBinary(JsonElement element) {
		
		JsonString js = (JsonString) element;
		String text = js.getValue();
		text = StringFunction.replace(text, "\r", "");
		text = StringFunction.replace(text, "\n", "");
		return Base64Binary.parse(text);
	}
	
	public static boolean getBoolean(JsonElement element) {
		
		JsonBoolean jb = (JsonBoolean) element;
		return jb.getValue();
	}
	
	/**
	 * The strict readers each cast to one JSON kind, so a number sent as a string fails here,
	 * unlike getValue, which reads numeric text from either kind.
	 */
	public static byte getByte(JsonElement element) {
		
		JsonNumber jn = (JsonNumber) element;
		return SchemaFormat.parseByte(jn.getValue());
	}
	
	public static char getChar(JsonElement element) {
		
		JsonString js = (JsonString) element;
		return StringFunction.toChar(js.getValue());
	}
	
	/**
	 * Reads a complex value whose concrete type comes from the type annotation. Declared
	 * properties present in the JSON are set, and stream properties take their link data from
	 * name-prefixed annotations. Undeclared members of an open type become dynamic values. A null
	 * element returns null.
	 */
	public static ComplexValue getComplex(JsonElement element, ComplexType type, DataContext context) {
		
		if (element == null) {
			return null;
		}
		
		JsonObject map = (JsonObject) element;
		
		ComplexType resolvedType = actualComplexType(map, type, context);
		// The value is built with the resolved, possibly derived, type, so the loop below also
		// reads that subtype's properties.
		ComplexValue complex = ComplexValue.ofType(resolvedType);
		
		// Basic and complex properties (V3 has also __metadata).
		PropertyInfoList piList = resolvedType.getPropertyList();
		int piCount = piList.length();
		for (int piIndex = 0; piIndex < piCount; piIndex++) {
			PropertyInfo pi = piList.get(piIndex);
			DataType dt = pi.getType();
			if (dt.isStream()) {
				
				StreamLink streamLink = complex.getStreamLink(pi);
				streamLink.setMediaType(map.getNullableString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_CONTENT_TYPE)));
				streamLink.setEntityTag(map.getNullableString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_ENTITY_TAG)));
				streamLink.setEditLink(context.makeRelative(map.getNullableString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_EDIT_LINK))));
                streamLink.setReadLink(context.makeRelative(map.getNullableString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_READ_LINK))));

			} else {
				// An absent member leaves the property unset, while an explicit JSON null sets
				// null. JSON null is held as a Java null member, so map.has tells the two cases
				// apart.
				JsonElement ov = map.get(pi.getName());
				if (ov != null) {
					DataValue dv = getValue(ov, pi.getType(), context);
					complex.setValue(pi, dv);
				} else if (map.has(pi.getName())) {
					complex.setValue(pi, null);
				}
			}
		}

		// Dynamic properties.
	    if (resolvedType.isOpenType()) {
	    	DataValueMap dynamic = complex.getDynamicProperties();
	    	JsonObject_EntryList nameValueList = map.entries();
			int nameValueCount = nameValueList.length();
	    	for (int nameValueIndex = 0; nameValueIndex < nameValueCount; nameValueIndex++) {
	    		JsonObject_Entry nameValue = nameValueList.get(nameValueIndex);
	    		String name = nameValue.getKey();
	    		JsonElement value = nameValue.getValue();
	    		// Members whose names contain '@' are annotations rather than properties, so they
	    		// are not read as values.
	    		if (!StringFunction.includes(name, "@")) {
		    		PropertyInfo declaredPi = resolvedType.getPropertyMap().get(name);
		    		if (declaredPi == null) {
		    			// Undeclared property: resolve its type from the annotation or the JSON value.
		    			String typeName = map.getNullableString(CharBuffer.append2(name, AT_ODATA_TYPE));
		        		DataType openType = resolveOpenType(typeName, value, context);
		        		DataValue openValue = getValue(value, openType, context);
		        		dynamic.set(name, openValue);
		    		}
	    		}
	    	}
	    }
		
		return complex;
	}
	
	/**
	 * Reads a JSON array into a complex list of the given list type. A type that is not a complex
	 * list throws before anything is read, and a null element yields an empty typed list.
	 */
	public static ComplexValueList getComplexList(JsonElement element, DataType type, DataContext context) {
		
		if (!type.isComplexList()) {
			throw JsonException.withMessage(CharBuffer.append2(CharBuffer.append2("Expected complex list type (parameter), found ", ObjectFunction.toString(type)), "."));
		}
		
		if (element == null) {
			return new ComplexValueList(0).withType(type);
		}
		
		JsonArray array = (JsonArray) element;
		int n = array.length();
		
		ComplexValueList list = new ComplexValueList(n).withType(type);
		
		DataType itemType = type.getItemType();
		for (int i = 0; i < n; i++) {
			JsonElement item = array.get(i);
			ComplexValue complex = getComplex(item, (ComplexType) itemType, context);
			// A null item in the array is kept as a null entry.
			list.addNullable(complex);
		}
		
		return list;
	}
	
	public static BigDecimal getDecimal(JsonElement element) {
		
		JsonNumber jn = (JsonNumber) element;
		return SchemaFormat.parseDecimal(jn.getValue());
	}
	
	public static double getDouble(JsonElement element) {
		
		JsonNumber jn = (JsonNumber) element;
		return SchemaFormat.parseDouble(jn.getValue());
	}
	
	public static EntityValue getEntity(JsonElement element, EntityType paramType, DataContext context) {
		
		if (element == null) {
			return null;
		}
		
	    EntityType type = paramType;
	 
	    int version = context.getVersionCode();
		
		JsonObject map = (JsonObject) element;
	
		// Top level can be set by entity set.
		EntitySet entitySet = context.topExpected();
	    if (entitySet == EntitySet.undefined) {
			// Top-level set unknown, try to extract from response.
			String contextURL = map.getNullableString(AT_ODATA_CONTEXT);
			if (context.inferEntitySet(contextURL)) {
				entitySet = context.topExpected();
				type = entitySet.getEntityType();
			}
	    }
	    // New type from either location if necessary.
		type = actualEntityType(map, type, context);
		
		// A null set is passed when none is known, so the entity is created without one.
		EntityValue entity = EntityValue.ofType(type).inOptionalSet(entitySet == EntitySet.undefined ? null : entitySet);
		entity.setSystemFlags(0);
		
		// Metadata.
		if (version >= 400) {
			entity.setEntityId(context.makeRelative(map.getNullableString(AT_ODATA_ID)));
			entity.setReadLink(context.makeRelative(map.getNullableString(AT_ODATA_READ_LINK)));
			entity.setEditLink(context.makeRelative(map.getNullableString(AT_ODATA_EDIT_LINK)));
			entity.setEntityTag(map.getNullableString(AT_ODATA_ETAG));
			if (type.isMedia()) {
				entity.setMediaType(map.getNullableString(AT_ODATA_MEDIA_CONTENT_TYPE));
				entity.setMediaEntityTag(map.getNullableString(AT_ODATA_MEDIA_ENTITY_TAG));
				entity.setMediaEditLink(context.makeRelative(map.getNullableString(AT_ODATA_MEDIA_EDIT_LINK)));
                entity.setMediaReadLink(context.makeRelative(map.getNullableString(AT_ODATA_MEDIA_READ_LINK)));
			}
		} else {
			// Version <= 3.
			JsonObject md = map.getNullableObject(V3_METADATA);
			if (md != null) {
				String id = context.makeRelative(md.getNullableString(V3_ID));
				String uri = context.makeRelative(md.getNullableString(V3_URI));
				// Below 400, the id falls back to the URI only at version code 200 or lower; the
				// URI serves as both the read link and the edit link.
				entity.setEntityId(id != null ? id : version <= 200 ? uri : null);
				entity.setReadLink(uri);
				entity.setEditLink(uri);
				entity.setEntityTag(md.getNullableString(V3_ETAG));
				if (type.isMedia()) {
					entity.setMediaType(md.getNullableString(V3_CONTENT_TYPE));
					entity.setMediaEntityTag(md.getNullableString(V3_MEDIA_ETAG));
					entity.setMediaEditLink(context.makeRelative(md.getNullableString(V3_EDIT_MEDIA)));
					entity.setMediaReadLink(context.makeRelative(md.getNullableString(V3_MEDIA_SRC)));
				}
			}
			
			// NOTE: Entity tag could actually be in members.
			if (entity.getEntityTag() == null) {
				entity.setEntityTag(map.getNullableString(AT_ODATA_ETAG));
			}
		}
		
		PropertyInfoList piList = type.getPropertyList();
		int piCount = piList.length();
		for (int piIndex = 0; piIndex < piCount; piIndex++) {
			PropertyInfo pi = piList.get(piIndex);
			DataType dt = pi.getType();
			if (dt.isStream()) {
				
				StreamLink streamLink = entity.getStreamLink(pi);
				streamLink.setMediaType(map.getNullableString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_CONTENT_TYPE)));
				streamLink.setEntityTag(map.getNullableString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_ENTITY_TAG)));
				streamLink.setEditLink(context.makeRelative(map.getNullableString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_EDIT_LINK))));
                streamLink.setReadLink(context.makeRelative(map.getNullableString(CharBuffer.append2(pi.getName(), AT_ODATA_MEDIA_READ_LINK))));
			} else {
				JsonElement ov = map.get(pi.getName());
				if (ov != null) {
					
					int tc = dt.getCode();
					DataValue dv =  null;
					switch(tc) {
					
					// A single navigation value is read only when the current entity set binds
					// this property to a child set; otherwise dv stays null and the property is
					// left unset. A deferred link becomes a deferred entity: it carries key values
					// when the URL parses as canonical, and is otherwise a placeholder holding the
					// read link. An inline object is parsed recursively.
					case 52: {
						EntitySet childES = entitySet == EntitySet.undefined ? null : entitySet.getPathBindings().get(pi.getName());
						if (childES != null) {
							if (version >= 400) {
                                String uri = map.getNullableString(CharBuffer.append3(pi.getName(), "@", AT_ODATA_NAVIGATION_LINK));
                                if (uri != null) {
                                    // pushExpected and popExpected must bracket the nested call,
                                    // so parseCanonical resolves against the child set and the
                                    // parent set is restored afterwards.
                                    context.pushExpected(childES);
                                    EntityValue canon = UrlConventions.parseCanonical(uri, context);
                                    context.popExpected();
                                    if (canon != null) {
                                        canon.setDeferred(true);
                                        canon.setReadLink(uri);
                                        dv = canon;
                                    } else {
                                        // Entity read link.
                                        EntityValue child = EntityValue.ofType(pi.getEntityType());
                                        child.setDeferred(true);
                                        child.setReadLink(uri);
                                        dv = child;
                                    }
                                    // This break leaves the switch and skips the inline parse
                                    // below.
                                    break;
                                }
                            } else if (ov instanceof JsonObject) {
							    JsonObject ovObject = (JsonObject) ov;
							    JsonObject deferred = ovObject.getNullableObject(V3_DEFERRED);
								if (deferred != null) {
									String deferredUri = deferred.getString(V3_URI);
                                    context.pushExpected(childES);
                                    EntityValue deferredCanon = UrlConventions.parseCanonical(deferredUri, context);
                                    context.popExpected();
                                    if (deferredCanon != null) {
                                        deferredCanon.setDeferred(true);
                                        deferredCanon.setReadLink(deferredUri);
                                        dv = deferredCanon;
                                    } else {
                                        // Entity read link.
                                        EntityValue deferredChild = EntityValue.ofType(pi.getEntityType());
                                        deferredChild.setDeferred(true);
                                        deferredChild.setReadLink(deferredUri);
                                        dv = deferredChild;
                                    }
                                    break;
                                }
                            }
                            // The nested getEntity sees the child set as its top expected set,
                            // which it uses for its own navigation bindings.
                            context.pushExpected(childES);
                            dv = getEntity(ov, (EntityType) dt, context);
                            context.popExpected();
                        }
                        break;
					}
						
					// A navigation list with a navigation-link annotation (400+) or a "__deferred"
					// object (below 400) becomes a deferred, empty list holding its read link;
					// otherwise the inline list is parsed under the child set.
					case 75: {
						EntitySet childES = entitySet.getPathBindings().get(pi.getName());
						if (childES != null) {
							if (version >= 400) {
                                String uri = map.getNullableString(CharBuffer.append3(pi.getName(), "@", AT_ODATA_NAVIGATION_LINK));
                                if (uri != null) {
                                    EntityValueList childList = new EntityValueList().withType(pi.getType());
                                    childList.setDeferred(true);
                                    childList.setReadLink(uri);
                                    dv = childList;
                                    break;
                                }
                            } else if (ov instanceof JsonObject) {
                                JsonObject ovObject = (JsonObject) ov;
                                JsonObject deferred = ovObject.getNullableObject(V3_DEFERRED);
                                if (deferred != null) {
                                    String deferredUri = deferred.getString(V3_URI);
                                    EntityValueList deferredList = new EntityValueList().withType(pi.getType());
                                    deferredList.setDeferred(true);
                                    deferredList.setReadLink(deferredUri);
                                    dv = deferredList;
                                    break;
                                }
                            }
                            context.pushExpected(childES);
                            dv = getEntityList(ov, dt, context);
                            context.popExpected();
                        }
                        break;
					}
						
					default:
						dv = getValue(ov, dt, context);
						break;
					}
					
					// A null result leaves the property unset; only the explicit JSON null branch
					// below sets null.
					if (dv != null) {
						entity.setValue(pi, dv);
					}
				} else if (map.has(pi.getName())) {
					entity.setValue(pi, null);
				}
			}
		}
		
	    if (type.isOpenType()) {
	    	// Dynamic properties.
	    	DataValueMap dynamic = entity.getDynamicProperties();
	    	JsonObject_EntryList nameValueList = map.entries();
			int nameValueCount = nameValueList.length();
	    	for (int nameValueIndex = 0; nameValueIndex < nameValueCount; nameValueIndex++) {
	    		JsonObject_Entry nameValue = nameValueList.get(nameValueIndex);
	    		String name = nameValue.getKey();
	    		JsonElement value = nameValue.getValue();
	    		if (!StringFunction.includes(name, "@")) {
		    		PropertyInfo declaredPi = type.getPropertyMap().get(name);
		    		if (declaredPi == null) {
		    			// Undeclared property: resolve its type from the annotation or the JSON value.
		    			String typeName = map.getNullableString(CharBuffer.append2(name, AT_ODATA_TYPE));
		    			DataType openType = resolveOpenType(typeName, value, context);
		        		DataValue openValue = getValue(value, openType, context);
		        		dynamic.set(name, openValue);
		    		}
	    		}
	    	}
	    }
	    
		// Runs after every property and dynamic value is set, so the state it records covers all
		// of them.
		entity.rememberOld();
	    return entity;
	}

	/**
	 * Reads an entity list and follows next links. Each page is either an object holding the
	 * version's value field plus optional links and a count, or a bare array. Items go through
	 * JsonDeltaStream.parseItem, so a page may mix entities and changed links; any other result
	 * throws UndefinedException.
	 */
	public static EntityValueList getEntityList(JsonElement element, DataType type, DataContext context) {
		
		if (!type.isEntityList()) {
			throw JsonException.withMessage(CharBuffer.append2(CharBuffer.append2("Expected entity list type (parameter), found ", ObjectFunction.toString(type)), "."));
		}
		
		if (element == null) {
			return new EntityValueList(0).withType(type);
		}

	    int version = context.getVersionCode();
		
	    EntityValueList list = EntityValueList.empty;
	    JsonElement nextElement = element;
	    
	    String deltaLink = null;
	    String readLink = null;
	    Integer totalCount = null;
	    
	    do {
			String nextLink = null;
		    JsonArray jsonArray = JsonArray.empty;
		    
		    if (nextElement instanceof JsonObject) {
		    	JsonObject nextObject = (JsonObject) nextElement;
			    String valueField = getValueField(version);
				JsonArray results = nextObject.getArray(valueField);
				
			    deltaLink = nextObject.getNullableString(version >= 400 ? AT_ODATA_DELTA_LINK : V3_DELTA);
			    nextLink = nextObject.getNullableString(version >= 400 ? AT_ODATA_NEXT_LINK : V3_NEXT);
			    readLink = nextObject.getNullableString(version >= 400 ? AT_ODATA_READ_LINK : V3_READ);
			    // The count must be a JSON number, since getNullableInt casts to JsonNumber.
			    totalCount = getNullableInt(nextObject.get(version >= 400 ? AT_ODATA_COUNT : V3_COUNT));
			    
			    jsonArray = results;
			    
				if (version >= 400) {
					String contextURL = nextObject.getNullableString(AT_ODATA_CONTEXT);

					// At 400+, a "@odata.context" that the context can interpret sets the expected
					// entity set, and that set's entity type is applied as the item type.
					if (context.inferEntitySet(contextURL)) {
						// Top-level should have same entity set.
							EntitySet top = context.topExpected();
							list.withItemType(top.getEntityType());
					}
				}
		    } else {
		    	jsonArray = (JsonArray) nextElement;
		    }
		    
		    int n = jsonArray.length();
		    // The list starts as EntityValueList.empty and is replaced by a typed list sized to
		    // the page before anything is added; while it is still empty, a later page replaces it
		    // again.
		    if (list.isEmpty()) {
		    	list = new EntityValueList(n).withType(type);
		    }
		    
		    if (readLink != null) {
		    	list.setReadLink(context.makeRelative(readLink));
		    }
		    if (deltaLink != null) {
		    	list.setDeltaLink(context.makeRelative(deltaLink));
		    }
		    if (totalCount != null) {
		    	int totalValue = NullableInt.getValue(totalCount);
		    	list.setTotalCount(totalValue);
		    }
		    
		    for (int i = 0; i < n; i++) {
		    	// Every array entry must be an object, because the cast precedes parseItem.
		    	JsonObject jsonObject = (JsonObject) jsonArray.get(i);
				Object deltaItem = JsonDeltaStream.parseItem(jsonObject, context);
				if (deltaItem instanceof ChangedLink) {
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
		    
		    if (nextLink != null) {
		    	nextLink = context.makeRelative(nextLink);

		    	// The context may fetch the next page. When it returns a document, the loop
		    	// continues with it and items keep accumulating in the same list; otherwise the
		    	// relative next link is stored on the list for the caller and the loop ends.
		    	JsonElement followNext = (JsonElement) context.getDocument(type, NullableString.getValue(nextLink));
		    	if (followNext != null) {
		    		nextElement = followNext;
		    	} else {
		    		list.setNextLink(nextLink);
		    		break;
		    	}
		    } else {
		    	break;
		    }
	    } while (true);
	    
	    // A list that still reports isEmpty is replaced by a new typed empty list; links, count
	    // and changed links set on the old list are not carried over.
	    if (list.isEmpty()) {
	    	list = new EntityValueList(0).withType(type);
	    }
		return list;
	}
	
	public static float getFloat(JsonElement element) {
		
		JsonNumber jn = (JsonNumber) element;
		return SchemaFormat.parseFloat(jn.getValue());
	}
	
	public static int getInt(JsonElement element) {
		
		JsonNumber jn = (JsonNumber) element;
		return SchemaFormat.parseInt(jn.getValue());
	}
	
	public static BigInteger getInteger(JsonElement element) {
		
		JsonNumber jn = (JsonNumber) element;
		return SchemaFormat.parseInteger(jn.getValue());
	}
	
	public static long getLong(JsonElement element) {
		
		JsonNumber jn = (JsonNumber) element;
		return SchemaFormat.parseLong(jn.getValue());
	}
	
	/**
	 * The nullable readers return null for a null element; any other element goes to the strict
	 * reader.
	 */
	public static byte[] getNullableBinary(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getBinary(element);
	}
	
	public static Boolean getNullableBoolean(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getBoolean(element);
	}
	
	public static Byte getNullableByte(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getByte(element);
	}
	
	public static Character getNullableChar(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getChar(element);
	}
	
	public static BigDecimal getNullableDecimal(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getDecimal(element);
	}
	
	public static Double getNullableDouble(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getDouble(element);
	}
	
	public static Float getNullableFloat(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getFloat(element);
	}
	
	public static Integer getNullableInt(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getInt(element);
	}
	
	public static BigInteger getNullableInteger(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getInteger(element);
	}
	
	public static Long getNullableLong(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getLong(element);
	}
	
	public static Short getNullableShort(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getShort(element);
	}
	
	public static String getNullableString(JsonElement element) {
		
		if (element == null) {
			return null;
		}
		return getString(element);
	}

	/**
	 * Returns the text of a JSON number, or of a JSON string, because at version code 300 and
	 * below longs, decimals and big integers are written as strings.
	 */
	private static String getNumberText(JsonElement element) {
		
		if (element instanceof JsonNumber) {
			JsonNumber jsonNumber = (JsonNumber) element;
			return jsonNumber.getValue();
		} else {
			if (element instanceof JsonString) {
				JsonString jsonString = (JsonString) element;
				return jsonString.getValue();
			} else {
				// For any other non-null element this cast throws ClassCastException; only a null
				// element reaches UndefinedException.
				Ignore.valueOf_any((JsonNumber) element);
				throw new UndefinedException();
			}
		}
	}
	
	public static short getShort(JsonElement element) {
		
		JsonNumber jn = (JsonNumber) element;
		return SchemaFormat.parseShort(jn.getValue());
	}
	
	public static String getString(JsonElement element) {
		
		JsonString js = (JsonString) element;
		return js.getValue();
	}

	/**
	 * Reads element as the given type by its type code, mirroring fromValue; a null element gives
	 * null. Numeric codes go through getNumberText, so numbers in quotes are accepted.
	 */
	public static DataValue getValue(JsonElement element, DataType type, DataContext context) {
		
		if (element == null) {
			return null;
		}
		int version = context.getVersionCode();
		int tc = type.getCode();
		switch(tc) {
		
		// Basic types:
		
		case 2:
			return BinaryValue.of(getBinary(element));
		
		case 3:
			return BooleanValue.of(getBoolean(element));
			
		case 5:
			return ByteValue.of(SchemaFormat.parseByte(getNumberText(element)));
			
		case 4:
			return CharValue.of(getChar(element));

		case 10:
			return DecimalValue.of(SchemaFormat.parseDecimal(getNumberText(element)));

		case 12:
			return DoubleValue.of(SchemaFormat.parseDouble(getNumberText(element)));
			
		case 11:
			return FloatValue.of(SchemaFormat.parseFloat(getNumberText(element)));

		case 7:
			return IntValue.of(SchemaFormat.parseInt(getNumberText(element)));
			
		case 9:
			return IntegerValue.of(SchemaFormat.parseInteger(getNumberText(element)));

		case 8:
			return LongValue.of(SchemaFormat.parseLong(getNumberText(element)));

		case 6:
			return ShortValue.of(SchemaFormat.parseShort(getNumberText(element)));
			
		case 1:
			return StringValue.of(getString(element));
			
		case 13:
			return UnsignedByte.of(SchemaFormat.parseUnsignedByte(getNumberText(element)));
			
		case 14:
			return UnsignedShort.of(SchemaFormat.parseUnsignedShort(getNumberText(element)));

		// Geo types:
		
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		    return GeoJson.parseObject((JsonObject) element, type);

		// Temporal:
		
		case 22:
			return LocalDate.parse(getString(element));
			
		case 25:
			// At 400+, date-times are parsed as text. Below 400, the string is first tried as a
			// "/Date(...)/" tick string, and any other text falls back to the text parsers.
			return version >= 400 ? GlobalDateTime.parse(getString(element)) : parseTicksGDT(((JsonString) element).unquoted());
			
		case 23:
			return LocalTime.parse(getString(element));
			
		case 24:
			return version >= 400 ? LocalDateTime.parse(getString(element)) : parseTicksLDT(((JsonString) element).unquoted());
			
		case 27:
			return YearMonthDuration.parse(getString(element));
			
		case 26:
			return DayTimeDuration.parse(getString(element));

		// Misc:

		case 18:
			return GuidValue.of(GUID.fromString(getString(element)));
		
		// Enum:
		
		case 17:
			// An enum value is looked up by member name on the enum type.
			return ((EnumType) type).getMember(getString(element));

		// Structure and in-place collections:
		
		case 51:
			return getComplex(element, (ComplexType) type, context);
			
		case 74:
			return getComplexList(element, type, context);
			
		case 52:
			return getEntity(element, (EntityType) type, context);
		
		case 75:
			return getEntityList(element, type, context);
			
		case 76:
			return getValueList(element, type, context);
			
		default:
			throw JsonException.withMessage(CharBuffer.append4(CharBuffer.append2("Unexpected type: code = ", IntFunction.toString(type.getCode())), ", name = ", type.getName(), "."));
		}
	}
	
	/**
	 * Member name for list arrays and wrapped values: "results" below 400, "value" from 400 on.
	 */
	static String getValueField(int version) {

		return version < 400 ? "results" : "value";
	}
	
	/**
	 * Reads a JSON array into a list whose items are read by getValue with the list's item type;
	 * null items stay as null entries, and a non-list type throws.
	 */
	public static DataValueList getValueList(JsonElement element, DataType type, DataContext context) {
		
		if (!type.isList()) {
			throw JsonException.withMessage(CharBuffer.append2(CharBuffer.append2("Expected value list type (parameter), found ", ObjectFunction.toString(type)), "."));
		}
		
		if (element == null) {
			return new DataValueList(0).withType(type);
		}
		
		JsonArray array = (JsonArray) element;
		int n = array.length();
		
		DataValueList list = new DataValueList(n).withType(type);
		
		DataType itemType = type.getItemType();
		for (int i = 0; i < n; i++) {
			JsonElement item = array.get(i);
			list.addNullable(getValue(item, itemType, context));
		}
		
		return list;
	}
	
	/**
	 * Returns nothing to restore; restoreQuery accepts the result and ignores both of its
	 * arguments.
	 */
	private static Object hideQuery(DataContext context) {
		
		// Query options are not hidden, so there is nothing to save.
		Ignore.valueOf_any(context);
		return null;
	}
	
	/**
	 * Builds the type name for setDynamicType's annotation. A list becomes "#Collection(Item)",
	 * with "Edm." added when the item name has no dot; primitive codes map to fixed names, and
	 * other types keep type.getName(). Example at 400+: for a list of ints the item gives
	 * "#Int32", stripped to "Int32", then prefixed to "Edm.Int32", giving
	 * "#Collection(Edm.Int32)".
	 */
	private static String odataName(DataType type, DataContext context) {
		
		if (type.isList()) {
			String nameForItem = StringFunction.removePrefix(odataName(type.getItemType(), context), "#");
			if (!StringFunction.includes(nameForItem, ".")) {
				nameForItem = CharBuffer.append2("Edm.", nameForItem);
			}
			return CharBuffer.append3("#Collection(", nameForItem, ")");
		} else {
		    int version = context.getVersionCode();
			String name = type.getName();
			switch (type.getCode()) {
			case 2:
				name = "Binary";
				break;
				
			case 3:
				name = "Boolean";
				break;
				
			// Code 4, written by fromChar as a JSON string, is named String.
			case 4:
				name = "String";
				break;
				
			case 22:
				name = "Date";
				break;
				
			case 25:
				name = "DateTimeOffset";
				break;
				
			case 23:
				name = "TimeOfDay";
				break;
				
			case 24:
				name = "DateTime";
				break;
				
			// Code 26 is named Duration at 400+ and Time below.
			case 26:
				name = version >= 400 ? "Duration" : "Time";
				break;
				
			case 10:
				name = "Decimal";
				break;
				
			case 12:
				name = "Double";
				break;
				
			case 11:
				name = "Single";
				break;
				
			case 18:
				name = "Guid";
				break;
				
			case 7:
				name = "Int32";
				break;
				
			// Code 9, written through fromInteger, is named Decimal.
			case 9:
				name = "Decimal";
				break;
				
			case 8:
				name = "Int64";
				break;
				
			case 6:
				name = "Int16";
				break;
				
			case 5:
				name = "SByte";
				break;
				
			case 1:
				name = "String";
				break;
				
			case 13:
				name = "Byte";
				break;
			}
			
			// Below 400, primitive names get "Edm." and no '#'; at 400+ every name gets a leading
			// '#' and no "Edm." prefix.
			if (version < 400) {
				if (type.isBasic()) {
					name = CharBuffer.append2("Edm.", name);
				}
			    return name;
			} else {
				return CharBuffer.append2("#", name);
			}
		}
	}

	/**
	 * Parses a whole payload of the expected type. After unwrapping, primitives, primitive lists
	 * and complex lists that arrive as an object are taken from the value field; anything else is
	 * passed to getValue unchanged.
	 */
	public static DataValue parseDocument(JsonElement document, DataType type, DataContext context) {
		
		if (document == null) {
			// Deleted or truncated.
			return null;
		}
		
		JsonElement jsonValue = unwrapDocument(document, context);
		if (type.isBasic() || type.isBasicList() || type.isComplexList()) {
		    // Basics and lists must be marked explicitly, complex can be object or primitive.
			if (jsonValue instanceof JsonObject) {
				int version = context.getVersionCode();
				String valueField = JsonValue.getValueField(version);
				JsonObject jsonObject = (JsonObject) jsonValue;
				jsonValue = jsonObject.get(valueField);
			}
		}
		return (DataValue) NullableObject.getValue(JsonValue.getValue(jsonValue, type, context));
	}

	public static EntityValue parseLink(JsonElement document, EntityType type, DataContext context) {
		
		int version = context.getVersionCode();
		JsonObject jsonObject = (JsonObject) unwrapDocument(document, context);
		
	    EntitySet entitySet = context.topExpected();	    
		String uri = jsonObject.getString(version < 400 ? V3_URI : AT_ODATA_ID);

        EntityValue entity = EntityValue.ofType(type).inOptionalSet(entitySet); 
	    entity.setDeferred(true);
	    entity.setReadLink(uri);
	    
	    EntityValue canon = UrlConventions.parseCanonical(uri, context);
	    if (canon != null) {
		    entity.withRequiredKey(canon.getKeyValues());
	    }
	    
	    return entity;
	}

	/**
	 * Reads a list of references from an object's value field or from a bare array, parsing each
	 * with parseLink; null entries are skipped.
	 */
	public static EntityValueList parseLinks(JsonElement document, EntityType type, DataContext context) {
		
	    int version = context.getVersionCode();
	    String valueField = JsonValue.getValueField(version);
		JsonElement jsonValue = unwrapDocument(document, context);
		JsonArray jsonArray = (jsonValue instanceof JsonObject) ? ((JsonObject) jsonValue).getArray(valueField) : (JsonArray) jsonValue;
		EntityValueList list = new EntityValueList().withItemType(type);
		int childCount = jsonArray.length();
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			JsonElement child = jsonArray.get(childIndex);
			if (child != null) {
				list.add(parseLink(child, type, context));
			}
		}
		return list;
	}
	
	private static LocalDateTime parseLocalDT(String text) {
		
		// Text with a time zone is parsed as global and converted to local.
		if (StringFunction.endsWith(text, "Z") ||
				StringFunction.indexOf(text, "+", 10) != -1 ||
				StringFunction.indexOf(text, "-", 10) != -1) {
			// DateTimeOffset.
			return GlobalDateTime.parse(text).normalize().toLocal();
		} else {
			return LocalDateTime.parse(text);
		}
	}
	
	/**
	 * Parses "/Date(ms)/" and "/Date(ms±mmmm)/" tick strings; other text is parsed as a global
	 * date-time. The offset in minutes is converted to milliseconds and removed from the count,
	 * which is then added to GDT_1970 as nanoseconds. Example: "/Date(1000+0060)/" gives t = 1000
	 * and m = 60, so t = 1000 - 3600000 = -3599000, and the result is -3599000000000 ns after the
	 * epoch.
	 */
	private static GlobalDateTime parseTicksGDT(String text) {
		
		if (StringFunction.startsWith(text, "/Date(") && StringFunction.endsWith(text, ")/")) {
			long t = 0;
			// For a negative count the offset search starts after the minus sign, but the number
			// is still read from index 6, so it keeps its sign: "/Date(-5000)/" finds no offset
			// and reads -5000.
			int numStart = StringFunction.startsWith(text, "/Date(-") ? 7 : 6;
			int zonePlus = StringFunction.indexOf(text, "+", numStart);
			int zoneMinus = zonePlus == -1 ? StringFunction.indexOf(text, "-", numStart) : -1;
			if (zonePlus != -1) {
				t = SchemaFormat.toLong(StringFunction.substring(text, 6, zonePlus));
				int m = SchemaFormat.toInt(StringFunction.slice(text, zonePlus + 1, -2));
				t = t - 60000 * m;
			} else if (zoneMinus != -1) {
				t = SchemaFormat.toLong(StringFunction.substring(text, 6, zoneMinus));
				int m = SchemaFormat.toInt(StringFunction.slice(text, zoneMinus + 1, -2));
				t = t + 60000 * m;
			} else {
				t = SchemaFormat.toLong(StringFunction.slice(text, 6, -2));
			}
			long ns = 1000000L * t; 
			return GDT_1970.plusNanos(ns);
		} else {
			return GlobalDateTime.parse(text);
		}
	}
	
	/**
	 * Uses the same tick parsing, measured from LDT_1970; non-tick text goes to parseLocalDT,
	 * which also accepts text with a time zone.
	 */
	private static LocalDateTime parseTicksLDT(String text) {
		
		if (StringFunction.startsWith(text, "/Date(") && StringFunction.endsWith(text, ")/")) {
			long t = 0;
			int numStart = StringFunction.startsWith(text, "/Date(-") ? 7 : 6;
			int zonePlus = StringFunction.indexOf(text, "+", numStart);
			int zoneMinus = zonePlus == -1 ? StringFunction.indexOf(text, "-", numStart) : -1;
			if (zonePlus != -1) {
				t = SchemaFormat.toLong(StringFunction.substring(text, 6, zonePlus));
				int m = SchemaFormat.toInt(StringFunction.slice(text, zonePlus + 1, -2));
				t = t - 60000 * m;
			} else if (zoneMinus != -1) {
				t = SchemaFormat.toLong(StringFunction.substring(text, 6, zoneMinus));
				int m = SchemaFormat.toInt(StringFunction.slice(text, zoneMinus + 1, -2));
				t = t + 60000 * m;
			} else {
				t = SchemaFormat.toLong(StringFunction.slice(text, 6, -2));
			}
			long ns = 1000000L * t; 
			return LDT_1970.plusNanos(ns);
		} else {
		    return parseLocalDT(text);
		}
	}

	/**
	 * Picks a data type for an undeclared member. Without an annotation, the JSON kind decides: a
	 * boolean gets code 3, a number gets code 12, and anything else, including null, gets code 1
	 * (boolean, double and string in fromValue's switch). With an annotation, "Collection(X)"
	 * becomes a list of X, a leading '#' is dropped, and a name without a dot gets "Edm." before
	 * context.resolveAnyType; a name that does not resolve throws. Example: "#Int32" becomes
	 * "Int32", then "Edm.Int32".
	 */
	private static DataType resolveOpenType(String type, JsonElement value, DataContext context) {
		
		if (type == null) {
			// Non-metadata primitive type.
			if (value != null) {
				if (value instanceof JsonBoolean) {
					return DataType.forCode(3);
				} else if (value instanceof JsonNumber) {
					return DataType.forCode(12);
				}
			}
			return DataType.forCode(1);
			
		} else {
			DataType dt = null;
			if (StringFunction.startsWith(type, "Collection(") && StringFunction.endsWith(type, ")")) {
				// "Collection(" is 11 characters long, so the slice keeps only the item name; the
				// item is resolved without a JSON value and therefore must name a type.
				String item = StringFunction.slice(type, 11, -1);
				return DataType.listOf(resolveOpenType(item, null, context));
			} else if (StringFunction.startsWith(type, "#")) {
				// OData even in version 4 can skip Edm prefix.
				String suffix = StringFunction.substring(type, 1);
				dt = resolveOpenType(suffix, value, context);
			} else if (StringFunction.startsWith(type, "Edm.")) {
				dt = context.resolveAnyType(type);
			} else if (StringFunction.includes(type, ".")) {
				dt = context.resolveAnyType(type);
		    } else {
				dt = context.resolveAnyType(CharBuffer.append2("Edm.", type));
			}
			if (dt == null) {
				throw JsonException.withMessage(CharBuffer.append3("Unknown data type: ", type, "."));
			}
			return dt;
		}
	}

	private static void restoreQuery(DataContext context, Object query) {
		
		Ignore.valueOf_any(context);
		Ignore.valueOf_any(query);
	}
	
	private static void setDynamicType(JsonObject map, String name, DataValue value, DataContext context) {
		
		if (value != null) {
			DataType type = value.getDataType();
			int tc = type.getCode();
			boolean required = (context.getBindOptions() & 0x10) != 0;
			if (!required) {
				required = true;
				if (tc == 1 || tc == 3 || tc == 12) {
					required = false;
				}
			}
			if (required) {
				int version = context.getVersionCode();
				if (version >= 400) {
					map.setString(CharBuffer.append2(name, AT_ODATA_TYPE), odataName(type, context));
				}
			}
		}
	}
	
	/**
	 * Below 400, the payload normally sits under "d", and a root without "d" is used directly. The
	 * document must be an object.
	 */
	private static JsonElement unwrapDocument(JsonElement document, DataContext context) {

	    int version = context.getVersionCode();
	    boolean isWrapped = version < 400;
	    JsonObject documentObject = (JsonObject) document;
	    JsonElement unwrapped = isWrapped ? documentObject.get("d") : documentObject;
	    if (isWrapped && unwrapped == null) {
	        // Root element without the d wrapper.
	        unwrapped = documentObject;
	    }
	    return (JsonElement) NullableObject.getValue(unwrapped);
	}
	
	/**
	 * Reverses unwrapDocument: below 400 the payload is wrapped as {"d": document}, and from 400
	 * on it is returned unchanged.
	 */
	private static JsonElement wrapDocument(JsonElement document, DataContext context) {

	    int version = context.getVersionCode();
	    boolean isWrapped = version < 400;
	    if (isWrapped) {
	    	JsonObject wrapper = new JsonObject();
	    	wrapper.set("d", document);
	    	return wrapper;
	    } else {
	    	return document;
	    }
	}
}
