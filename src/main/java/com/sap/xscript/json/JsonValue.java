/*
 * Converts data-layer values (basic values, complex and entity structures, their lists, method
 * calls and error responses) to and from JSON elements, for OData JSON before and after 4.0.
 * Formatting runs from formatDocument or fromDataValue through fromEntityValue,
 * fromStructureProperties and expandChildren, adding control information and optionally compacting
 * repeated objects into arrays. Parsing runs from parseDocument or toDataValue through
 * toEntityValue, toStructureProperties and processControlInformation. Every step reads the version
 * code and bind-option bits from the shared DataContext. Some steps push and pop expected entity
 * sets or change bind options on it temporarily, so those calls must stay paired.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.BooleanArray;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DoubleConstant;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.FloatConstant;
import com.sap.xscript.core.FloatFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.MapIteratorFromString;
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
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlReference;
import com.sap.xscript.csdl.CsdlReferenceList;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.AnnotationMap;
import com.sap.xscript.data.AnnotationTerm;
import com.sap.xscript.data.BasicType;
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
import com.sap.xscript.data.DataInternal;
import com.sap.xscript.data.DataMethodCall;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DataValueList;
import com.sap.xscript.data.DataValueMap;
import com.sap.xscript.data.DataVersion;
import com.sap.xscript.data.DayTimeDuration;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.ErrorResponse;
import com.sap.xscript.data.ErrorResponseList;
import com.sap.xscript.data.ExpectedItem;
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
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;
import com.sap.xscript.data.PropertyMap;
import com.sap.xscript.data.QueryFormatter;
import com.sap.xscript.data.QueryParser;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StreamLink;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.StructureBase;
import com.sap.xscript.data.StructureData;
import com.sap.xscript.data.StructureType;
import com.sap.xscript.data.UnsignedByte;
import com.sap.xscript.data.UnsignedShort;
import com.sap.xscript.data.YearMonthDuration;
import com.sap.xscript.xml.XmlDuration;

import java.math.BigDecimal;
import java.math.BigInteger;

/** Conversion functions between data values and JSON elements. */
public abstract class JsonValue {

	// Constants

	static final String AT_ASSOCIATION_LINK = "@associationLink";
	/**
	 * Short instance-annotation keys without the odata segment; parseLink reads AT_ID when the
	 * version code is 401 or more.
	 */
	static final String AT_BIND = "@bind";
	static final String AT_CONTEXT = "@context";
	static final String AT_COUNT = "@count";
	static final String AT_DELTA_LINK = "@deltaLink";
	static final String AT_EDIT_LINK = "@editLink";
	static final String AT_ETAG = "@etag";
	static final String AT_ID = "@id";
	static final String AT_MEDIA_EDIT_LINK = "@mediaEditLink";
	static final String AT_MEDIA_ENTITY_TAG = "@mediaEtag";
	static final String AT_MEDIA_READ_LINK = "@mediaReadLink";
	static final String AT_MEDIA_CONTENT_TYPE = "@mediaContentType";
	static final String AT_NAVIGATION_LINK = "@navigationLink";
	static final String AT_NEXT_LINK = "@nextLink";
	static final String AT_READ_LINK = "@readLink";
	static final String AT_TYPE = "@type";

	/**
	 * Full keys with the odata segment; parseLink reads AT_ODATA_ID only when the version code is
	 * exactly 400.
	 */
	static final String AT_ODATA_ASSOCIATION_LINK = "@odata.associationLink";
	static final String AT_ODATA_BIND = "@odata.bind";
	static final String AT_ODATA_CONTEXT = "@odata.context";
	static final String AT_ODATA_COUNT = "@odata.count";
	static final String AT_ODATA_DELTA_LINK = "@odata.deltaLink";
	static final String AT_ODATA_EDIT_LINK = "@odata.editLink";
	static final String AT_ODATA_ETAG = "@odata.etag";
	static final String AT_ODATA_ID = "@odata.id";
	static final String AT_ODATA_MEDIA_EDIT_LINK = "@odata.mediaEditLink";
	static final String AT_ODATA_MEDIA_ENTITY_TAG = "@odata.mediaEtag";
	static final String AT_ODATA_MEDIA_READ_LINK = "@odata.mediaReadLink";
	static final String AT_ODATA_MEDIA_CONTENT_TYPE = "@odata.mediaContentType";
	static final String AT_ODATA_NAVIGATION_LINK = "@odata.navigationLink";
	static final String AT_ODATA_NEXT_LINK = "@odata.nextLink";
	static final String AT_ODATA_READ_LINK = "@odata.readLink";
	static final String AT_ODATA_TYPE = "@odata.type";

	/**
	 * Field names of the pre-4.0 format: keys inside the __metadata object, the __deferred link
	 * and __mediaresource wrappers, and the collection and count fields.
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
	static final String V3_MEDIARESOURCE = "__mediaresource";
	static final String V3_METADATA = "__metadata";
	static final String V3_NEXT = "__next";
	static final String V3_READ = "__read";
	static final String V3_TYPE = "type";
	static final String V3_URI = "uri";

	/**
	 * Entity state annotations. addControlInformation writes them and processControlInformation
	 * reads them only when bind bit 0x800 is set; the old-entity key carries a nested entity only
	 * when bit 0x1000 is set.
	 */
	static final String AT_SAP_IS_NEW = "@sap.isNew";
	static final String AT_SAP_IS_LOCAL = "@sap.isLocal";
	static final String AT_SAP_IS_CREATED = "@sap.isCreated";
	static final String AT_SAP_IS_UPDATED = "@sap.isUpdated";
	static final String AT_SAP_IS_DELETED = "@sap.isDeleted";
	static final String AT_SAP_IN_ERROR_STATE = "@sap.inErrorState";
	static final String AT_SAP_MEDIA_IS_OFFLINE = "@sap.mediaIsOffline";
	static final String AT_SAP_OLD_ENTITY_VALUES = "@sap.oldEntity";
	static final String AT_SAP_HAS_PENDING_CHANGES = "@sap.hasPendingChanges";
	static final String AT_SAP_HAS_LOCAL_RELATIVES = "@sap.hasLocalRelatives";
	static final String AT_SAP_HAS_RELATIVES_WITH_PENDING_CHANGES = "@sap.hasRelativesWithPendingChanges";

	// Helper Members

	private static LocalDateTime LDT_1970 = NullableObject.getValue(LocalDateTime.parse("1970-01-01T00:00:00"));
	/**
	 * Epoch reference points for tick strings: pre-4.0 date formatting measures from these, and
	 * parseTicksMS adds its millisecond count to GDT_1970.
	 */
	private static GlobalDateTime GDT_1970 = NullableObject.getValue(GlobalDateTime.parse("1970-01-01T00:00:00Z"));

	// Helper Methods

	/** Obtains the qualified name of the (complex) actual type from the @odata.type instance annotation. */
	private static ComplexType actualComplexType(JsonObject element, ComplexType formalType, DataContext context) {
		// A null name means the object carries no type annotation, so the formal type is kept
		// unchanged.
		String typeName = actualTypeName(element, context);
		if (typeName != null) {
			// With metadata the name must resolve, and a lookup failure is rethrown as a
			// JsonException. Without metadata the name is looked up relative to the formal type,
			// and an unknown name quietly falls back to the formal type.
			if (context.hasMetadata()) {
				try {
					return context.getComplexType(typeName);
				}
				catch (RuntimeException error) {
					throw JsonException.withCause(error);
				}
			}
			else {
				ComplexType actualType = DataContext.findActualComplex(formalType, typeName);
				return actualType != null ? NullableObject.getValue(actualType) : formalType;
			}
		}
		else {
			return formalType;
		}
	}

	/** Obtains the qualified name of the (entity) actual type from the @odata.type instance annotation. */
	private static EntityType actualEntityType(JsonObject element, EntityType formalType, DataContext context) {
		// Same resolution as actualComplexType, applied to entity types: annotation absent keeps
		// the formal type, metadata lookup failures become JsonExceptions, and unknown names
		// without metadata fall back to the formal type.
		String typeName = actualTypeName(element, context);
		if (typeName != null) {
			if (context.hasMetadata()) {
				try {
					return context.getEntityType(typeName);
				}
				catch (RuntimeException error) {
					throw JsonException.withCause(error);
				}
			}
			else {
				EntityType actualType = DataContext.findActualEntity(formalType, typeName);
				return actualType != null ? NullableObject.getValue(actualType) : formalType;
			}
		}
		else {
			return formalType;
		}
	}

	/** Obtains the qualified name of the (structure) actual type from the @odata.type instance annotation. */
	private static String actualTypeName(JsonObject element, DataContext context) {
		// Before 4.0 the name sits unprefixed inside the __metadata object. From 4.0 it is a
		// top-level annotation whose value must contain '#', and only the text after the first '#'
		// is returned: '#NS.Customer' yields 'NS.Customer', while a value with no '#' is ignored
		// and gives null.
		int version = context.getVersionCode();
		AtOData odata = AtOData.forVersion(version);

		if (version < 400) {
			JsonObject md = element.getNullableObject(JsonValue.V3_METADATA);
			if (md != null) {
				String typeName = md.getNullableString(odata.getType());
				if (typeName != null) {
					return typeName;
				}
			}
		}
		else {
			String typeName = element.getNullableString(odata.getType());
			if (typeName != null) {
				int hashPos = StringFunction.indexOf(typeName, "#");
				if (hashPos != -1) {
					return StringFunction.substring(typeName, hashPos + 1);
				}
			}
		}

		return (String) null;
	}

	/** Adds control information to a JSON complex value. */
	private static void addComplexControlInformation(JsonObject jsonObject, ComplexValue complex, DataContext context) {
		// Bit 0x20 is read as full metadata and 0x40 as type required, the same bits the entity
		// formatting reads. The type annotation is written only when either is set or the complex
		// type has a supertype or subtypes.
		int version = context.getVersionCode();
		int options = context.getBindOptions();
		ComplexType type = complex.getComplexType();
		boolean fullMetadata = (options & 0x20) != 0;
		boolean requiresType = (options & 0x40) != 0;
		AtOData odata = AtOData.forVersion(version);

		// From 4.0 the type name is prefixed with '#', e.g. '#NS.Address'. Before 4.0 it goes
		// unprefixed into a __metadata object, which is attached only if something was put into
		// it.
		if (version >= 400) {
			if (fullMetadata || requiresType || type.hasSupertype() || type.hasSubtypes()) {
				jsonObject.setString(odata.getType(), CharBuffer.join2("#", type.getQualifiedName()));
			}
		}
		else {
			JsonObject md = new JsonObject().withVersion(version);

			if (fullMetadata || requiresType || type.hasSupertype() || type.hasSubtypes()) {
				md.setString(odata.getType(), type.getQualifiedName());
			}

			if (md.size() != 0) {
				jsonObject.setObject(JsonValue.V3_METADATA, md);
			}
		}
	}

	/** Adds control information to a JSON entity value. */
	private static void addControlInformation(JsonObject jsonObject, EntityValue entity, DataContext context) {

		EntityType type = entity.getEntityType();

		int options = context.getBindOptions();
		int version = context.getVersionCode();
		AtOData odata = AtOData.forVersion(version);

		// Each flag tests one bit of the bind-option word. The same bits are tested by the other
		// formatting methods in this class, so the meaning of a bit must be kept consistent
		// everywhere it appears.
		boolean fullMetadata = (options & 0x20) != 0;
		boolean requiresID = (options & 0x2000) != 0;
		boolean requiresType = (options & 0x40) != 0;
		boolean sendToClient = (options & 8) != 0;
		boolean valueToString = (options & 0x10) != 0;
		boolean isDeltaResponse = (options & 0x400) != 0;
		boolean sapEntityStateAnnotations = (options & 0x800) != 0;

		// State flags are written only when true, so a reader treats a missing key as false. The
		// two relative flags are tri-state: they are written, true or false, only when the entity
		// knows the answer.
		if (sapEntityStateAnnotations) {
			if (entity.isNew()) {
				jsonObject.set(JsonValue.AT_SAP_IS_NEW, JsonBoolean.TRUE);
			}
			if (entity.isLocal()) {
				jsonObject.set(JsonValue.AT_SAP_IS_LOCAL, JsonBoolean.TRUE);
			}
			if (entity.isCreated()) {
				jsonObject.set(JsonValue.AT_SAP_IS_CREATED, JsonBoolean.TRUE);
			}
			if (entity.isUpdated()) {
				jsonObject.set(JsonValue.AT_SAP_IS_UPDATED, JsonBoolean.TRUE);
			}
			if (entity.isDeleted()) {
				jsonObject.set(JsonValue.AT_SAP_IS_DELETED, JsonBoolean.TRUE);
			}
			if (entity.getInErrorState()) {
				jsonObject.set(JsonValue.AT_SAP_IN_ERROR_STATE, JsonBoolean.TRUE);
			}
			if (type.isMedia()) {
				if (entity.getMediaStream().isOffline()) {
					jsonObject.set(JsonValue.AT_SAP_MEDIA_IS_OFFLINE, JsonBoolean.TRUE);
				}
			}
			if (entity.hasPendingChanges()) {
				jsonObject.set(JsonValue.AT_SAP_HAS_PENDING_CHANGES, JsonBoolean.TRUE);
			}
			if (entity.hasLocalRelatives() != null) {
				jsonObject.set(JsonValue.AT_SAP_HAS_LOCAL_RELATIVES, JsonBoolean.of(NullableBoolean.getValue(entity.hasLocalRelatives())));
			}
			if (entity.hasRelativesWithPendingChanges() != null) {
				jsonObject.set(JsonValue.AT_SAP_HAS_RELATIVES_WITH_PENDING_CHANGES, JsonBoolean.of(NullableBoolean.getValue(entity.hasRelativesWithPendingChanges())));
			}
		}

		// When the entity differs from its old snapshot, the old values are formatted as a nested
		// entity. Bits 8 and 0x1000 are cleared first, so the nested object carries no client
		// control information and no further old-values nesting; then the whole option word saved
		// on entry is restored.
		boolean sapOldEntityValues = (options & 0x1000) != 0;
		if (sapOldEntityValues) {
			EntityValue oldEntity = entity.getOldEntity();
			if (oldEntity != null) {
				if (!EntityValue.equal(entity, oldEntity)) {
					context.setBindOptions(context.getBindOptions() & ~8);
					context.setBindOptions(context.getBindOptions() & ~0x1000);

					JsonElement oldValues = JsonValue.fromEntityValue(oldEntity, context);
					jsonObject.set(JsonValue.AT_SAP_OLD_ENTITY_VALUES, oldValues);

					context.setBindOptions(options);
				}
			}
		}

		// From 4.0, a missing entity ID is computed as the canonical URL only when an ID is
		// required or full metadata is requested. A keyless entity keeps a null ID.
		String entityID = entity.getEntityID();
		if (version >= 400) {
			if (entityID == null && (requiresID || fullMetadata)) {
				if (entity.hasKey()) {
					entityID = QueryFormatter.formatCanonicalURL(entity, context);
				}
			}
			// The type annotation follows the same rule as for complex values: full metadata, type
			// required, or a type with a supertype or subtypes.
			if (fullMetadata || requiresType || type.hasSupertype() || type.hasSubtypes()) {
				jsonObject.setString(odata.getType(), CharBuffer.join2("#", type.getQualifiedName()));
			}
			// An ID stored as the literal text 'null' becomes a JSON null id. Under full metadata
			// the edit link falls back to the ID, and the read link to the edit link and then the
			// ID. So an entity with ID 'People(1)' and no links gets both links set to
			// 'People(1)'. Without full metadata only stored links are written.
			if (sendToClient) {
				if (entityID != null) {
					if (StringOperator.equal(entityID, "null")) {
						jsonObject.set(odata.getId(), null);
					}
					else {
						jsonObject.setString(odata.getId(), entityID);
					}
				}
				String entityTag = entity.getEntityTag();
				if (entityTag != null) {
					jsonObject.setString(odata.getEtag(), entityTag);
				}
				String editLink = entity.getEditLink();
				if (editLink == null && fullMetadata) {
					editLink = entityID;
				}
				if (editLink != null) {
					jsonObject.setString(odata.getEditLink(), editLink);
				}
				String readLink = entity.getReadLink();
				if (readLink == null && fullMetadata) {
					readLink = editLink;
				}
				if (readLink == null && fullMetadata) {
					readLink = entityID;
				}
				if (readLink != null) {
					jsonObject.setString(odata.getReadLink(), readLink);
				}
			}
			// Skipped when sending to a client under full metadata, because the client block above
			// already writes a non-null read link in that case.
			if (valueToString && entity.isReference() && !entity.hasKey() && (!sendToClient || !fullMetadata)) {
				// Without a key, the read link identifies the referenced entity
				String readLink = entity.getReadLink();
				if (readLink != null) {
					jsonObject.setString(odata.getReadLink(), readLink);
				}
			}
			// Media entity links are written only for a client. Under full metadata, missing media
			// links are built from the entity ID plus '/$value', e.g. 'People(1)' gives
			// 'People(1)/$value'. The media read link prefers the media edit link first.
			if (type.isMedia() && sendToClient) {
				String mediaType = entity.getMediaStream().getMediaType();
				if (mediaType != null) {
					jsonObject.setString(odata.getMediaContentType(), mediaType);
				}
				String mediaEtag = entity.getMediaStream().getEntityTag();
				if (mediaEtag != null) {
					jsonObject.setString(odata.getMediaEtag(), mediaEtag);
				}
				String editMedia = entity.getMediaStream().getEditLink();
				if (editMedia == null && fullMetadata) {
					editMedia = CharBuffer.join2(entityID, "/$value");
				}
				if (editMedia != null) {
					jsonObject.setString(odata.getMediaEditLink(), editMedia);
				}
				String readMedia = entity.getMediaStream().getReadLink();
				if (readMedia == null && fullMetadata) {
					readMedia = editMedia;
				}
				if (readMedia == null && fullMetadata) {
					readMedia = CharBuffer.join2(entityID, "/$value");
				}
				if (readMedia != null) {
					jsonObject.setString(odata.getMediaReadLink(), readMedia);
				}
			}
		}
		else {
			// Before 4.0 all control information goes into one __metadata object, which is
			// attached only if non-empty. A delta response also forces the type name here.
			JsonObject md = new JsonObject().withVersion(version);

			if (fullMetadata || requiresType || type.hasSupertype() || type.hasSubtypes() || isDeltaResponse) {
				md.setString(odata.getType(), type.getQualifiedName());
			}

			// Unlike the 4.0 branch, sending to a client is enough on its own to derive the ID
			// from the key.
			String _entityID = entity.getEntityID();
			if (_entityID == null && (requiresID || fullMetadata || sendToClient)) {
				if (entity.hasKey()) {
					_entityID = QueryFormatter.formatCanonicalURL(entity, context);
				}
			}
			if (sendToClient) {
				if (_entityID != null) {
					md.setString(odata.getId(), _entityID);
				}
				String entityTag = entity.getEntityTag();
				if (entityTag != null) {
					md.setString(odata.getEtag(), entityTag);
				}
				// Here the fallbacks apply regardless of full metadata: the edit link falls back
				// to the ID, and the read link to the edit link and then the ID. Only one link is
				// written, as the uri field, and the edit link is preferred.
				String editLink = entity.getEditLink();
				if (editLink == null) {
					editLink = _entityID;
				}
				String readLink = entity.getReadLink();
				if (readLink == null) {
					readLink = editLink;
				}
				if (readLink == null) {
					readLink = _entityID;
				}
				if (editLink != null) {
					md.setString(JsonValue.V3_URI, editLink);
				}
				else if (readLink != null) {
					md.setString(JsonValue.V3_URI, readLink);
				}
			}

			// Media fields are written for every media type, whether or not sending to a client.
			// Only when sending do the fallbacks apply: a content type of application/binary, and
			// links built as the ID plus '/$value'.
			if (type.isMedia()) {
				String mediaType = entity.getMediaStream().getMediaType();
				if (mediaType == null) {
					if (sendToClient) {
						mediaType = "application/binary";
					}
				}
				if (mediaType != null) {
					md.setString(odata.getMediaContentType(), mediaType);
				}
				String mediaEtag = entity.getMediaStream().getEntityTag();
				if (mediaEtag != null) {
					md.setString(odata.getMediaEtag(), mediaEtag);
				}
				String editMedia = entity.getMediaStream().getEditLink();
				if (editMedia == null) {
					if (sendToClient) {
						editMedia = CharBuffer.join2(_entityID, "/$value");
					}
				}
				if (editMedia != null) {
					md.setString(odata.getMediaEditLink(), editMedia);
				}
				String readMedia = entity.getMediaStream().getReadLink();
				if (readMedia == null) {
					if (sendToClient) {
						readMedia = editMedia;
					}
				}
				if (readMedia == null) {
					if (sendToClient) {
						readMedia = CharBuffer.join2(_entityID, "/$value");
					}
				}
				if (readMedia != null) {
					md.setString(odata.getMediaReadLink(), readMedia);
				}
			}

			if (md.size() != 0) {
				jsonObject.setObject(JsonValue.V3_METADATA, md);
			}
		}
	}

	private static void addInstanceAnnotation(String atPrefix, String atSuffix, JsonElement atElement,
			StructureBase structure, DataContext context) {
		CsdlDocument metadata = context.getCsdlDocument();

		String qualifier = null;
		String suffix = atSuffix;

		// The qualifier is everything after the first '#'. It is removed before the alias split,
		// so a dot inside the qualifier cannot affect alias detection.
		int hashPos = StringFunction.indexOfChar(suffix, '#');
		if (hashPos != -1) {
			qualifier = StringFunction.slice(suffix, hashPos + 1);
			suffix = StringFunction.slice(suffix, 0, hashPos);
		}

		// A suffix without a dot has no alias and is ignored silently. So are suffixes whose alias
		// is one of the two built-in aliases compared below, since that branch does nothing.
		int firstDot = StringFunction.indexOfChar(suffix, '.');
		if (firstDot == -1) {
			return;
		}
		String alias = StringFunction.slice(suffix, 0, firstDot);

		if (StringOperator.equal(alias, "odata") || StringOperator.equal(alias, "sap")) {
			// Built-in prefix
		}
		else {
			// Alias to be resolved
			String resolvedAlias = null;

			// Every include of every top-level reference is scanned. The break exits only the
			// include loop, so a match in a later reference replaces an earlier one. A resolved
			// alias is replaced by its namespace; an unresolved alias leaves the suffix as
			// written, which may already be a fully qualified term name.
			CsdlReferenceList referenceList = metadata.getTopReferences();
			for (int referenceIndex = 0, referenceCount = referenceList.length(); referenceIndex < referenceCount; referenceIndex++) {
				CsdlReference reference = referenceList.get(referenceIndex);
				CsdlReference.IncludeList includeList = reference.getIncludes();
				for (int includeIndex = 0, includeCount = includeList.length(); includeIndex < includeCount; includeIndex++) {
					CsdlReference.Include include = includeList.get(includeIndex);
					if (NullableString.hasValue(include.getAlias(), alias)) {
						resolvedAlias = include.getNamespace();
						break;
					}
				}
			}
			if (resolvedAlias != null) {
				String termName = StringFunction.slice(suffix, firstDot + 1);
				suffix = CharBuffer.join3(resolvedAlias, ".", termName);
			}

			// The term is looked up by the possibly rewritten name. The static empty AnnotationMap
			// is swapped for a fresh map before the first set, so that shared instance is never
			// written to.
			AnnotationTerm term = metadata.getAnnotationTerms().get(suffix);
			if (term != null) {
				Annotation annotation = JsonValue.newAnnotation(atPrefix.length() == 0 ? null : atPrefix, qualifier, term, JsonValue.toDataValue(atElement, term.getType(), context));
				if (structure.getAnnotations() == AnnotationMap.empty) {
					structure.setAnnotations(new AnnotationMap());
				}
				String qualifiedTerm = CharBuffer.join3(
						atPrefix.length() != 0 ? CharBuffer.join2(atPrefix, "@") : "",
						term.getQualifiedName(),
						qualifier != null ? CharBuffer.join2("#", qualifier) : "");
				structure.getAnnotations().set(qualifiedTerm, annotation);
				return;
			}
			else if (resolvedAlias == null) {
				// Check for built-in alias that requires a Reference
				StringMap.EntryList builtinAliasList = CsdlDocument.builtinVocabularyNamespaces.entries();
				// When the term is unknown and the alias did not resolve, an alias matching a
				// built-in vocabulary gets a more specific error naming the namespace that needs a
				// Reference. The map entries hold the namespace as key and the alias as value.
				for (int builtinAliasIndex = 0, builtinAliasCount = builtinAliasList.length(); builtinAliasIndex < builtinAliasCount; builtinAliasIndex++) {
					StringMap.Entry builtinAliasEntry = builtinAliasList.get(builtinAliasIndex);
					String builtinNamespace = builtinAliasEntry.getKey();
					String builtinAlias = builtinAliasEntry.getValue();
					if (StringOperator.equal(alias, builtinAlias)) {
						throw JsonException.withMessage(CharBuffer.join9(
								"Cannot resolve instance annotation '", atPrefix, "@", suffix,
								"`. Perhaps the service metadata is missing a Reference for namespace '",
								builtinNamespace, "' with alias '", alias, "'."));
					}
				}
			}

			// Any other unresolved term is an error rather than being dropped.
			throw JsonException.withMessage(CharBuffer.join5("Cannot resolve instance annotation '", atPrefix, "@", suffix, "'."));
		}
	}

	private static void addNavigationReference(JsonElement element, Property property, StructureBase structure, DataContext context) {
		if (property.isNavigation()) {
			if (property.isCollection()) {
				EntityType childType = property.getItemEntityType();
				if (element instanceof JsonArray) {
					JsonArray jsonArray = (JsonArray) element;
					for (int itemIndex = 0, itemCount = jsonArray.length(); itemIndex < itemCount; itemIndex++) {
						JsonElement item = jsonArray.get(itemIndex);
						if (item instanceof JsonString) {
							JsonString stringItem = (JsonString) item;
							String uri = stringItem.getValue();
							EntityValue childReference = JsonValue.parseReference(uri, childType, EntitySet.undefined, context, true);
							property.getEntityList(structure).add(childReference);
						}
						else if (item instanceof JsonObject) {
							JsonObject objectItem = (JsonObject) item;
							String id = objectItem.getNullableString(JsonValue.AT_ID);
							if (id != null) {
								EntityValue childReference = JsonValue.parseReference(id, childType, EntitySet.undefined, context, true);
								property.getEntityList(structure).add(childReference);
							}
						}
						else {
							throw JsonException.withMessage(CharBuffer.join2("Unexpected JSON element for binding: ", ClassName.of((Object) item)));
						}
					}
				}
			}
			else {
				// For a single-valued property, a string becomes a binding reference and an object
				// with '@id' becomes a reference without the binding flag. An object lacking
				// '@id', or a JSON null, installs a placeholder marked not new, deleted, binding
				// and reference.
				EntityType singleChildType = property.getEntityType();
				if (element instanceof JsonString) {
					JsonString stringElement = (JsonString) element;
					String uri = stringElement.getValue();
					EntityValue childReference = JsonValue.parseReference(uri, singleChildType, EntitySet.undefined, context, true);
					childReference.setBinding(true);
					property.setEntity(structure, childReference);
				}
				else if (element instanceof JsonObject) {
					JsonObject objectElement = (JsonObject) element;
					String id = objectElement.getNullableString(JsonValue.AT_ID);
					if (id != null) {
						EntityValue childReferenceById = JsonValue.parseReference(id, singleChildType, EntitySet.undefined, context, true);
						property.setEntity(structure, childReferenceById);
					}
					else {
						EntityValue newChildReference = EntityValue.ofType(singleChildType);
						DataInternal.withoutLock(newChildReference, () -> {
							newChildReference.setNew(false);
							newChildReference.setDeleted(true);
							newChildReference.setBinding(true);
							newChildReference.setReference(true);
						});
						property.setEntity(structure, newChildReference);
					}
				}
				else {
					if (element == null) {
						EntityValue nullChildReference = EntityValue.ofType(singleChildType);
						DataInternal.withoutLock(nullChildReference, () -> {
							nullChildReference.setNew(false);
							nullChildReference.setDeleted(true);
							nullChildReference.setBinding(true);
							nullChildReference.setReference(true);
						});
						property.setEntity(structure, nullChildReference);
					}
					else {
						throw JsonException.withMessage(CharBuffer.join2("Unexpected JSON element for binding: ", ClassName.of((Object) element)));
					}
				}
			}
			// Only entity owners record changed bindings; a complex owner just receives the
			// references.
			if (structure instanceof EntityValue) {
				EntityValue entityStructure = (EntityValue) structure;
				entityStructure.setChangedBindings(true);
			}
		}
	}

	/**
	 * Reverses compactEncode for one structure. It returns null when compact JSON (bit 0x100000)
	 * is off or the object has a context URL, and the caller then reads the element as a plain
	 * object. Otherwise it finds or creates the template for the expected type, matched by
	 * identity. An object becomes the template, with a property resolved for each ordered field;
	 * an array is poured into the existing template by position.
	 */
	static DataContext.CompactItem compactDecode(JsonElement jsonElement, StructureType expectedType, DataContext context) {
		int options = context.getBindOptions();
		int version = context.getVersionCode();

		boolean compactJSON = (options & 0x100000) != 0;
		if (!compactJSON) {
			return null;
		}

		DataContext.CompactItem compactItem = null;

		DataContext.CompactItemList itemList = context.getCompactItems();
		for (int itemIndex = 0, itemCount = itemList.length(); itemIndex < itemCount; itemIndex++) {
			DataContext.CompactItem item = itemList.get(itemIndex);
			if (item.getStructureType() == expectedType) {
				compactItem = item;
				break;
			}
		}

		// An array is valid only after an object of the same type has fixed the field order, and
		// its length must equal the template's field count.
		if (jsonElement instanceof JsonArray) {
			JsonArray jsonArray = (JsonArray) jsonElement;

			if (compactItem == null) {
				throw JsonException.withMessage("Found JsonArray when expecting JsonObject (Compact JSON is enabled but no prior JsonObject can be found to match field names to array items).");
			}

			DataContext.CompactItem arrayCompactItem = NullableObject.getValue(compactItem);
			JsonOrderedObject lastOrdered = Any_as_json_JsonOrderedObject.cast(arrayCompactItem.getOrderedObject());

			JsonObject.EntryList lastEntries = lastOrdered.orderedEntries();
			int countEntries = lastEntries.length();
			if (countEntries != jsonArray.length()) {
				throw JsonException.withMessage("Mismatched array and object counts in Compact JSON.");
			}

			UntypedList propertyList = arrayCompactItem.getPropertyList();

			// For example, template {"ID":1,"Name":"a"} and array [2,"b"] leave the template
			// holding ID 2 and Name "b". Index replacement updates the ordered view that
			// toStructureProperties walks. Fields mapped to no property are also replaced by key,
			// because such fields, like companion annotations, are later looked up by name.
			for (int k = 0; k < countEntries; k++) {
				JsonElement arrayItem = jsonArray.get(k);
				lastOrdered.replaceAtIndex(k, arrayItem);

				if (propertyList.get(k) == null) {
					lastOrdered.replaceWithKey(lastEntries.get(k).getKey(), arrayItem);
				}
			}
			return arrayCompactItem;
		}
		else if (jsonElement instanceof JsonObject) {
			JsonObject jsonObject = (JsonObject) jsonElement;

			// The template is registered before its fields are resolved. The shared empty list in
			// the context is replaced by a fresh list before the first add.
			if (compactItem == null) {
				DataContext.CompactItem newCompactItem = JsonValue.newCompactItem(expectedType);
				if (context.getCompactItems().isEmpty()) {
					context.setCompactItems(new DataContext.CompactItemList());
				}
				context.getCompactItems().add(newCompactItem);
				compactItem = newCompactItem;
			}

			DataContext.CompactItem objectCompactItem = NullableObject.getValue(compactItem);

			// The cast needs the parser to have produced ordered objects. An object already
			// decoded is returned at once, without rebuilding its property list.
			JsonOrderedObject orderedObject = Any_as_json_JsonOrderedObject.cast((Object) jsonObject);
			if (orderedObject.getAlreadyCompactDecoded()) {
				return objectCompactItem;
			}

			AtOData odata = AtOData.forVersion(version);
			String contextURL = orderedObject.getNullableString(odata.getContext());
			// A context URL marks a top-level payload that compactEncode never compacts, so null
			// is returned and the object is read normally.
			if (contextURL != null) {
				return null;
			}

			// propertyList has one slot per ordered field, left null where the field name is not a
			// property of the expected type.
			JsonObject.EntryList entries = orderedObject.orderedEntries();
			int entryCount = entries.length();
			UntypedList propertyList = new UntypedList(entryCount, (Object) null, entryCount);

			for (int k = 0; k < entryCount; k++) {
				JsonObject.Entry orderedEntry = entries.get(k);
				Property property = expectedType.getPropertyMap().get(orderedEntry.getKey());
				if (property != null) {
					propertyList.set(k, (Object) property);
				}
			}

			objectCompactItem.setOrderedObject((Object) orderedObject);
			objectCompactItem.setPropertyList(propertyList);

			return objectCompactItem;
		}
		else {
			throw JsonException.withMessage(CharBuffer.join3("Found ", ClassName.unqualified(jsonElement), " when expecting JsonObject or JsonArray (Compact JSON)."));
		}
	}

	/**
	 * Writes an object, or only its values as an array when its field names match, in count and
	 * order, the last object written for the same type. Nothing is compacted when bit 0x100000 is
	 * clear, when the object has a context URL, or when the type has a supertype or subtypes.
	 */
	static JsonElement compactEncode(JsonObject jsonObject, StructureType expectedType, DataContext context) {
		int options = context.getBindOptions();
		int version = context.getVersionCode();

		boolean compactJSON = (options & 0x100000) != 0;
		if (!compactJSON) {
			return jsonObject;
		}

		AtOData odata = AtOData.forVersion(version);
		String contextURL = jsonObject.getNullableString(odata.getContext());
		if (contextURL != null) {
			return jsonObject;
		}

		if (expectedType.hasSupertype() || expectedType.hasSubtypes()) {
			return jsonObject;
		}

		DataContext.CompactItem compactItem = null;

		DataContext.CompactItemList itemList = context.getCompactItems();
		for (int itemIndex = 0, itemCount = itemList.length(); itemIndex < itemCount; itemIndex++) {
			DataContext.CompactItem item = itemList.get(itemIndex);
			if (item.getStructureType() == expectedType) {
				compactItem = item;
				break;
			}
		}

		// The object is reparsed from its text into an ordered object, so its field order can be
		// compared position by position with the template.
		if (compactItem != null) {
			JsonOrderedObject lastOrdered = Any_as_json_JsonOrderedObject.cast(compactItem.getOrderedObject());

			JsonOrderedObject nextOrdered = Any_as_json_JsonOrderedObject.cast(
					JsonElement.parseWithOrderedObjects(ObjectFunction.toString((Object) jsonObject)));

			JsonObject.EntryList lastOrderedEntries = lastOrdered.orderedEntries();
			JsonObject.EntryList nextOrderedEntries = nextOrdered.orderedEntries();

			int n = lastOrderedEntries.length();
			boolean matchedFields = false;

			// Previous keys [ID, Name] and next keys [ID, Name] give the array [2, "b"]. Next keys
			// [ID, Name, Age] differ in count, so the object is written in full and becomes the
			// new template. This mirrors compactDecode, which takes each full object as its
			// template.
			if (n == nextOrderedEntries.length()) {
				matchedFields = true; // tentatively
				for (int i = 0; i < n; i++) {
					JsonObject.Entry last = lastOrderedEntries.get(i);
					JsonObject.Entry next = nextOrderedEntries.get(i);
					if (StringOperator.notEqual(last.getKey(), next.getKey())) {
						matchedFields = false;
						break;
					}
				}
			}

			if (matchedFields) {
				JsonArray jsonArray = new JsonArray(n);
				for (int j = 0; j < n; j++) {
					JsonObject.Entry nextEntry = nextOrderedEntries.get(j);
					jsonArray.add(nextEntry.getValue());
				}
				return jsonArray;
			}

			compactItem.setOrderedObject((Object) nextOrdered);

			return nextOrdered;
		}
		else {
			// First object of this type: written in full and stored as the template.
			JsonOrderedObject newOrdered = Any_as_json_JsonOrderedObject.cast(
					JsonElement.parseWithOrderedObjects(ObjectFunction.toString((Object) jsonObject)));

			DataContext.CompactItem newCompactItem = JsonValue.newCompactItemWithObject(newOrdered, expectedType);
			if (context.getCompactItems().isEmpty()) {
				context.setCompactItems(new DataContext.CompactItemList());
			}
			context.getCompactItems().add(newCompactItem);

			return newOrdered;
		}
	}

	/** Formats a navigation property as JSON object or JSON array, for a deep create request. */
	private static void deepCreate(JsonObject jsonObject, Property property, DataValue dv, DataContext context) {
		// Deep create: new or locally created children go inline, existing bound children go as
		// bindings.
		expandChildren(jsonObject, property, dv, context, true, false);
	}

	/** Formats a navigation property as JSON object or JSON array, for a deep update request. */
	private static void deepUpdate(JsonObject jsonObject, Property property, DataValue dv, DataContext context) {
		// In a delta deep update, the value written under the property name is moved to the
		// property name plus the delta suffix.
		expandChildren(jsonObject, property, dv, context, false, true);

		boolean deepUpdateDelta = isDeepUpdateDelta(context);
		if (deepUpdateDelta) {
			JsonElement jsonValue = jsonObject.get(property.getName());
			if (jsonValue != null) {
				AtOData odata = AtOData.forVersion(context.getVersionCode());
				Ignore.valueOf_boolean(jsonObject.remove(property.getName()));
				jsonObject.set(CharBuffer.join2(property.getName(), odata.getDelta()), jsonValue);
			}
		}
	}

	/** Converts a JSON error response to an error response object, using the #/error/ schema. */
	public static ErrorResponse errorResponse(JsonElement document, DataContext context) {
		// fromElement and getObject need an object holding an 'error' object, and 'code' must be a
		// string. 'message' may be a plain string or an object with a 'value' and an optional
		// 'lang'.
		JsonObject errorDoc = JsonObject.fromElement(document);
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
		}
		else {
			response.setMessage(toString(message));
		}
		response.setTarget(target);
		// Each non-null detail is wrapped as {"error": detail} and parsed recursively, so details
		// follow the same rules and may carry nested details of their own.
		if (details != null) {
			response.setDetails(new ErrorResponseList());
			for (int itemIndex = 0, itemCount = details.length(); itemIndex < itemCount; itemIndex++) {
				JsonElement detail = details.get(itemIndex);
				if (detail != null) {
					JsonObject detailDoc = new JsonObject();
					detailDoc.set("error", detail);
					response.getDetails().add(errorResponse(detailDoc, context));
				}
			}
		}
		// The inner error is kept only as its JSON text, whatever shape it has.
		JsonElement innererror = error.get("innererror");
		if (innererror != null) {
			response.setInnerDetails(ObjectFunction.toString((Object) innererror));
		}

		return response;
	}

	/** Formats a navigation property as JSON object or JSON array, for an expanded response. */
	private static void expandChildren(JsonObject jsonObject, Property property, DataValue dv, DataContext context) {
		// Plain expansion for a response: every child is written inline.
		expandChildren(jsonObject, property, dv, context, false, false);
	}

	/** Formats a navigation property as JSON object or JSON array, optionally for a deep create request. */
	private static void expandChildren(JsonObject jsonObject, Property property, DataValue dv,
			DataContext context, boolean deepCreate) {
		// Deep update stays off for this overload.
		expandChildren(jsonObject, property, dv, context, deepCreate, false);
	}

	/** Formats a navigation property as JSON object or JSON array, for an expanded response, a deep create or a deep update request. */
	private static void expandChildren(JsonObject jsonObject, Property property, DataValue dv,
			DataContext context, boolean deepCreate, boolean deepUpdate) {
		// expandOnly means a plain expanded response. A deep create or update sends new or changed
		// children inline and existing children as bindings. A null value is written as JSON null
		// only when expanding.
		int version = context.getVersionCode();
		AtOData odata = AtOData.forVersion(version);
		boolean atLeastV4 = version >= 400;
		boolean expandOnly = !deepCreate && !deepUpdate;
		boolean deepUpdateDelta = deepUpdate && isDeepUpdateDelta(context);
		if (dv == null) {
			if (expandOnly) {
				jsonObject.set(property.getName(), (JsonElement) null);
			}
		}
		else if (property.isCollection()) {
			// From 4.0 a collection takes up to two passes over the same list: pass 1 collects
			// inline children, pass 2 collects bindings. Expanding runs only pass 1, because then
			// every child is inline.
			EntityValueList evList = Any_as_data_EntityValueList.cast(dv);
			if (atLeastV4) {
				int maxPass = expandOnly ? 1 : 2;
				for (int pass = 1; pass <= maxPass; pass++) {
					JsonArray jsonArray = new JsonArray();
					for (int evIndex = 0, evCount = evList.length(); evIndex < evCount; evIndex++) {
						EntityValue ev = evList.get(evIndex);
						// A delta deep update skips every child not marked as a deep-update child.
						if (deepUpdateDelta && !JsonValue.isDeepUpdateChild(ev)) {
							continue;
						}
						// A child goes inline when it is new, when expanding, when it was created
						// locally, or when it is a deep-update child that is not a binding.
						// Otherwise a binding child is sent by reference in pass 2.
						if (ev.isNew() || expandOnly || ev.isLocal() && ev.isCreated() || (JsonValue.isDeepUpdateChild(ev) && !ev.isBinding())) {
							if (pass == 1) {
								// A new child is formatted with bind option 2 cleared. The saved
								// option word is restored right after, so the parent and later
								// siblings see the original options.
								int restoreOptions = context.getBindOptions();
								if (ev.isNew() && context.getBindOption(2)) {
									context.setBindOption(2, false);
								}
								JsonObject inlineChild = Any_as_json_JsonObject.cast(JsonValue.fromEntityValue(ev, context));
								context.setBindOptions(restoreOptions);
								// New and deep-update children lose their back link to the parent.
								// An existing deep-update child also gets its ID or key, so it can
								// be identified.
								if (ev.isNew() || JsonValue.isDeepUpdateChild(ev)) {
									JsonValue.omitBackLinks(property, inlineChild);
								}
								if (JsonValue.isDeepUpdateChild(ev)) {
									if (!ev.isNew()) {
										JsonValue.includeIdOrKey(inlineChild, ev, context);
									}
								}
								jsonArray.add(inlineChild);
							}
						}
						else if (ev.isBinding()) {
							// From 4.01 a binding is an object with the id annotation. A deleted
							// binding also gets a removed object, with reason 'deleted' when
							// change flag 512 is set and 'changed' otherwise. In 4.0 a binding is
							// an ID string, and a deleted binding is left out of a deep update.
							if (pass == 2) {
								if (version >= 401) {
									String id = QueryFormatter.formatEntityID(ev, context);
									JsonObject bind = new JsonObject().withVersion(version);
									bind.set(odata.getId(), (JsonElement) JsonString.of(id));
									if (ev.isDeleted()) {
										JsonObject removed = new JsonObject();
										boolean deleted = ev.getChangeFlag(512);
										removed.setString("reason", deleted ? "deleted" : "changed");
										bind.set(odata.getRemoved(), (JsonElement) removed);
									}
									jsonArray.add(bind);
								}
								else if (!deepUpdate || !ev.isDeleted()) {
									String id = QueryFormatter.formatEntityID(ev, context);
									jsonArray.add(JsonString.of(id));
								}
							}
						}
					}
					// An empty array is written only when expanding. Pass 1 writes under the
					// property name, with the next link when expanding. In 4.01 pass 2 appends the
					// bindings to that same array; in 4.0 they go under the property name plus the
					// bind suffix, beside the inline array.
					if (jsonArray.length() != 0 || expandOnly) {
						if (pass == 1) {
							jsonObject.set(property.getName(), jsonArray);
							if (expandOnly && evList.getNextLink() != null) {
								jsonObject.setString(CharBuffer.join2(property.getName(), odata.getNextLink()), NullableString.getValue(evList.getNextLink()));
							}
						}
						else {
							if (version >= 401) {
								JsonArray oldArray = jsonObject.getNullableArray(property.getName());
								if (oldArray != null) {
									oldArray.addAll(jsonArray);
									jsonArray = oldArray;
								}
								jsonObject.set(property.getName(), jsonArray);
							}
							else {
								jsonObject.set(CharBuffer.join2(property.getName(), odata.getBind()), jsonArray);
							}
						}
					}
				}
			}
			else {
				// Before 4.0 one pass handles both kinds. Bindings become {"__metadata": {"uri":
				// id}} objects in the same array, and a deleted binding is left out of a deep
				// update.
				JsonArray jsonArray = new JsonArray();
				for (int evIndex = 0, evCount = evList.length(); evIndex < evCount; evIndex++) {
					EntityValue ev = evList.get(evIndex);
					if (deepUpdateDelta && !JsonValue.isDeepUpdateChild(ev)) {
						continue;
					}
					if (ev.isNew() || expandOnly || ev.isLocal() && ev.isCreated() || (JsonValue.isDeepUpdateChild(ev) && !ev.isBinding())) {
						int restoreOptions = context.getBindOptions();
						if (ev.isNew() && context.getBindOption(2)) {
							context.setBindOption(2, false);
						}
						JsonObject inlineChild = Any_as_json_JsonObject.cast(JsonValue.fromEntityValue(ev, context));
						context.setBindOptions(restoreOptions);
						if (ev.isNew() || JsonValue.isDeepUpdateChild(ev)) {
							JsonValue.omitBackLinks(property, inlineChild);
						}
						if (JsonValue.isDeepUpdateChild(ev)) {
							if (!ev.isNew()) {
								JsonValue.includeIdOrKey(inlineChild, ev, context);
							}
						}
						jsonArray.add(inlineChild);
					}
					else if (ev.isBinding()) {
						if (!deepUpdate || !ev.isDeleted()) {
							String id = QueryFormatter.formatEntityID(ev, context);
							JsonObject bind = new JsonObject().withVersion(version);
							JsonObject md = new JsonObject().withVersion(version);
							md.set(JsonValue.V3_URI, (JsonElement) JsonString.of(id));
							bind.set(JsonValue.V3_METADATA, md);
							jsonArray.add(bind);
						}
					}
				}
				// The array is written bare when bind bit 0x8000 is set. Otherwise it is wrapped
				// in an object under 'results', with the list's next link beside it when
				// expanding.
				if (jsonArray.length() != 0 || expandOnly) {
					if ((context.getBindOptions() & 0x8000) != 0) {
						jsonObject.set(property.getName(), jsonArray);
					}
					else {
						JsonObject wrapper = new JsonObject().withVersion(version);
						String valueField = JsonValue.valueField(version);
						wrapper.set(valueField, jsonArray);
						if (expandOnly && evList.getNextLink() != null) {
							wrapper.setString(odata.getNextLink(), NullableString.getValue(evList.getNextLink()));
						}
						jsonObject.set(property.getName(), wrapper);
					}
				}
			}
		}
		else {
			// A single child goes inline when it is new, marked for deep update, created locally,
			// or when expanding. A deep update of an existing non-reference child only logs a
			// warning, so nothing is written for it.
			EntityValue entityValue = Any_as_data_EntityValue.cast(dv);
			if (atLeastV4) {
				if (entityValue.isNew() || JsonValue.isDeepUpdate(entityValue) || entityValue.isLocal() && entityValue.isCreated() || expandOnly) {
					jsonObject.set(property.getName(), JsonValue.fromEntityValue(entityValue, context));
				}
				else if (deepUpdate && !entityValue.isReference()) {
					DebugConsole.warn(CharBuffer.join5("JsonValue: deep update is not supported for single-valued navigation property (", property.getQualifiedName(), ") with OData ", DataVersion.asText(version), "."));
				}
				else if (entityValue.isBinding()) {
					// Unbinding in a deep update: 4.01 writes an object whose id is null, and 4.0
					// writes null under the bind key. Any other binding writes the ID in the
					// version's form.
					if (deepUpdate && entityValue.isDeleted()) {
						if (version >= 401) {
							JsonObject bind = new JsonObject().withVersion(version);
							bind.set(odata.getId(), (JsonElement) null);
							jsonObject.set(property.getName(), bind);
						}
						else {
							jsonObject.set(CharBuffer.join2(property.getName(), odata.getBind()), (JsonElement) null);
						}
					}
					else if (version >= 401) {
						String id = QueryFormatter.formatEntityID(entityValue, context);
						JsonObject bind = new JsonObject().withVersion(version);
						bind.set(odata.getId(), (JsonElement) JsonString.of(id));
						jsonObject.set(property.getName(), bind);
					}
					else {
						String id = QueryFormatter.formatEntityID(entityValue, context);
						jsonObject.set(CharBuffer.join2(property.getName(), odata.getBind()), (JsonElement) JsonString.of(id));
					}
				}
			}
			else {
				// Same choices before 4.0, except that an unbind cannot be expressed and is only
				// logged.
				if (entityValue.isNew() || JsonValue.isDeepUpdate(entityValue) || entityValue.isLocal() && entityValue.isCreated() || expandOnly) {
					jsonObject.set(property.getName(), JsonValue.fromEntityValue(entityValue, context));
				}
				else if (deepUpdate && !entityValue.isReference()) {
					DebugConsole.warn(CharBuffer.join5("JsonValue: deep update is not supported for single-valued navigation property (", property.getQualifiedName(), ") with OData ", DataVersion.asText(version), "."));
				}
				else if (entityValue.isBinding()) {
					if (deepUpdate && entityValue.isDeleted()) {
						DebugConsole.warn(CharBuffer.join7("JsonValue: cannot unbind entity (", entityValue.getEntityType().getName(), ") from single-valued navigation property (", property.getQualifiedName(), ") with OData ", DataVersion.asText(version), "."));
					}
					else {
						String id = QueryFormatter.formatEntityID(entityValue, context);
						JsonObject bind = new JsonObject().withVersion(version);
						JsonObject md = new JsonObject().withVersion(version);
						md.set(JsonValue.V3_URI, (JsonElement) JsonString.of(id));
						bind.set(JsonValue.V3_METADATA, md);
						jsonObject.set(property.getName(), bind);
					}
				}
			}
		}
	}

	/** Formats parameters for a function or action call as a JSON object. */
	public static JsonElement formatCall(DataMethodCall call, DataContext context) {
		// Each parameter becomes a field named after it, with its value formatted through
		// fromDataValue, so a null value becomes JSON null.
		int version = context.getVersionCode();
		JsonObject body = new JsonObject().withVersion(version);

		ParameterList paramList = call.getParameters();
		for (int paramIndex = 0, paramCount = paramList.length(); paramIndex < paramCount; paramIndex++) {
			Parameter param = paramList.get(paramIndex);
			body.set(param.getName(), JsonValue.fromDataValue(param.getValue(), context));
		}

		return body;
	}

	/** Formats a data value, for a request or response. */
	public static JsonElement formatDocument(DataValue value, DataContext context) {
		// value must not be null: its data type is read below, and fromDataValue's result is
		// unwrapped with getValue.
		int version = context.getVersionCode();
		boolean beforeV4 = version < 400;
		JsonElement wrapped = NullableObject.getValue(JsonValue.fromDataValue(value, context));

		DataType type = value.getDataType();
		// Bare values are wrapped under the version's value field: basic values, enums, basic and
		// complex lists, and complex values before 4.0. For example 42 becomes {"value": 42} from
		// 4.0. A non-complex value that already formatted as an object is left as it is.
		if (type.isBasic() || type.isEnum() ||
				(beforeV4 && type.isComplex()) || type.isBasicList() || type.isComplexList()) {
			if (wrapped instanceof JsonObject && !type.isComplex()) {
				// already wrapped
			}
			else {
				JsonObject map = new JsonObject().withVersion(version);
				String valueField = JsonValue.valueField(version);
				map.set(valueField, wrapped);
				wrapped = map;
			}
		}

		if (wrapped instanceof JsonObject) {
			JsonObject wrappedObject = (JsonObject) wrapped;
			// Context URLs are added only when an expected entity set is known, when sending to a
			// client, when not key-only, and from 4.0. The URL is '$metadata#' plus the set's
			// context path, plus '/$delta' for a delta list or '/$entity' for one entity, e.g.
			// '$metadata#People/$entity'.
			boolean keyOnly = (context.getBindOptions() & 1) != 0;
			EntitySet entitySet = context.topExpected().getEntitySet();
			if (entitySet != EntitySet.undefined) {
				boolean sendToClient = (context.getBindOptions() & 8) != 0;
				if (sendToClient) {
					if (!keyOnly && version >= 400) {
						AtOData odata = AtOData.forVersion(version);
						if (value instanceof EntityValueList) {
							EntityValueList entityValueList = (EntityValueList) value;
							String contextURL = CharBuffer.join2("$metadata#", entitySet.getContextPath());
							if (entityValueList.isDelta()) {
								contextURL = CharBuffer.join2(contextURL, "/$delta");
							}
							wrappedObject.setString(odata.getContext(), contextURL);
						}
						else if (value instanceof EntityValue) {
							String contextURL = CharBuffer.join3("$metadata#", entitySet.getContextPath(), "/$entity");
							wrappedObject.setString(odata.getContext(), contextURL);
						}
					}
				}
			}
			// An empty name puts the type annotation on the document object itself; setDynamicType
			// adds it only when needed. Before 4.0, wrapDocument then adds the 'd' wrapper.
			if (!keyOnly) {
				JsonValue.setDynamicType(wrappedObject, "", value, context);
			}
		}

		return wrapDocument(wrapped, context);
	}

	/** Formats an entity reference. */
	public static JsonElement formatLink(EntityValue entity, DataContext context) {
		// From 4.0 the link is {context: '$metadata#$ref', id}; before 4.0 it is {"uri": id}.
		int version = context.getVersionCode();
		String id = QueryFormatter.formatEntityID(entity, context);
		JsonObject entityRef = new JsonObject().withVersion(version);

		if (version >= 400) {
			AtOData odata = AtOData.forVersion(version);
			String contextURL = "$metadata#$ref";
			entityRef.setString(odata.getContext(), "$metadata#$ref");
			entityRef.setString(odata.getId(), id);
		}
		else {
			entityRef.setString(JsonValue.V3_URI, id);
		}

		return entityRef;
	}

	/** Converts a list of basic types to a JsonArray. */
	public static JsonElement fromBasicList(DataValueList list, DataContext context) {
		// Null items become JSON nulls in the same positions, so indexes are kept.
		int n = list.length();
		JsonArray array = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			DataValue item = list.getNullable(i);
			array.add(JsonValue.fromDataValue(item, context));
		}
		return array;
	}

	/** Converts a binary to a JSON string. */
	public static JsonElement fromBinary(byte[] value) {
		// Both flags are always true here. The BINARY case of fromDataValue passes its third
		// argument as true only from 4.0.
		return JsonString.of(Base64Binary.formatPadSafe(value, true, true));
	}

	/** Converts a boolean to a JSON boolean. */
	public static JsonElement fromBoolean(boolean value) {
		return JsonBoolean.of(value);
	}

	/** Converts a byte to a JSON number. */
	public static JsonElement fromByte(byte value) {
		// Zero returns the shared zero element; other values use their decimal text. The other
		// integral converters follow the same rule.
		return value == 0 ? JsonNumber.zero : JsonNumber.of(ByteFunction.toString(value));
	}

	/** Converts a char to a JSON string. */
	public static JsonElement fromChar(char value) {
		return JsonString.of(CharFunction.toString(value));
	}

	/** Converts a list of complex values to a JsonArray. */
	public static JsonElement fromComplexList(ComplexValueList list, DataContext context) {
		int n = list.length();
		JsonArray jsonArray = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			ComplexValue complex = list.getNullable(i);
			JsonElement arrayItem = JsonValue.fromComplexValue(complex, context);
			jsonArray.add(arrayItem);
		}
		return jsonArray;
	}

	/** Converts a complex value to a JsonObject. */
	public static JsonElement fromComplexValue(ComplexValue complex, DataContext context) {
		// Properties come first, then control information, then optional compaction. Compaction
		// must see the finished object, because it compares field names by position.
		if (complex == null) {
			return (JsonElement) null;
		}

		int version = context.getVersionCode();

		JsonObject jsonObject = new JsonObject().withVersion(version);
		ComplexType type = complex.getComplexType();
		JsonValue.fromStructureProperties(jsonObject, (StructureBase) complex, context);

		JsonValue.addComplexControlInformation(jsonObject, complex, context);

		return JsonValue.compactEncode(jsonObject, type, context);
	}

	/** Converts a data value to a JSON element. */
	public static JsonElement fromDataValue(DataValue value, DataContext context) {
		if (value == null) {
			return (JsonElement) null;
		}
		// Dispatch is on the value's own type code, not on a declared property type.
		int tc = value.getTypeCode();
		switch (tc) {
		case DataType.STRING:
			return JsonValue.fromString(StringValue.unwrap(value));
		case DataType.BINARY: {
			// The third argument of formatPadSafe, named urlSafe here, is true only from 4.0.
			int version = context.getVersionCode();
			boolean urlSafe = version >= 400;
			return JsonValue.fromString(Base64Binary.formatPadSafe(BinaryValue.unwrap(value), true, urlSafe));
		}
		case DataType.BOOLEAN:
			return JsonValue.fromBoolean(BooleanValue.unwrap(value));
		case DataType.CHAR:
			return JsonValue.fromChar(CharValue.unwrap(value));
		case DataType.BYTE:
			return JsonValue.fromByte(ByteValue.unwrap(value));
		case DataType.SHORT:
			return JsonValue.fromShort(ShortValue.unwrap(value));
		case DataType.INT:
			return JsonValue.fromInt(IntValue.unwrap(value));
		// 64-bit values are written as JSON numbers only above version code 300 and when the
		// IEEE754 bit 0x4000 is clear. Otherwise they are strings, e.g. 9007199254740993 becomes
		// "9007199254740993". getNumberText accepts either form when parsing, and INTEGER and
		// DECIMAL follow the same rule.
		case DataType.LONG: {
			int version = context.getVersionCode();
			int options = context.getBindOptions();
			boolean ieee754 = (options & 0x4000) != 0;
			return version > 300 && !ieee754 ?
					JsonValue.fromLong(LongValue.unwrap(value)) :
					JsonValue.fromString(value.toString());
		}
		case DataType.INTEGER: {
			int options = context.getBindOptions();
			boolean ieee754 = (options & 0x4000) != 0;
			int version = context.getVersionCode();
			return version > 300 && !ieee754 ?
					JsonValue.fromInteger(IntegerValue.unwrap(value)) :
					JsonValue.fromString(value.toString());
		}
		case DataType.DECIMAL: {
			int options = context.getBindOptions();
			boolean ieee754 = (options & 0x4000) != 0;
			int version = context.getVersionCode();
			return version > 300 && !ieee754 ?
					JsonValue.fromDecimal(DecimalValue.unwrap(value)) :
					JsonValue.fromString(value.toString());
		}
		// Floats are written as numbers only from 4.0 and only when finite. NaN, infinities and
		// every value before 4.0 use toString3 text; on input, toDataValue recognises 'NaN', 'INF'
		// and '-INF'. DOUBLE follows the same rule.
		case DataType.FLOAT: {
			int version = context.getVersionCode();
			float v = FloatValue.unwrap(value);
			return version >= 400 && !FloatFunction.isNaN(v) && !FloatFunction.isInfinite(v) ?
					JsonValue.fromFloat(v) : JsonValue.fromString(Any_as_data_FloatValue.cast(value).toString3());
		}
		case DataType.DOUBLE: {
			int version = context.getVersionCode();
			double v = DoubleValue.unwrap(value);
			return version >= 400 && !DoubleFunction.isNaN(v) && !DoubleFunction.isInfinite(v) ?
					JsonValue.fromDouble(v) : JsonValue.fromString(Any_as_data_DoubleValue.cast(value).toString3());
		}
		case DataType.UNSIGNED_BYTE:
			return JsonValue.fromInt(UnsignedByte.unwrap(value));
		case DataType.UNSIGNED_SHORT:
			return JsonValue.fromInt(UnsignedShort.unwrap(value));
		case DataType.GUID_VALUE:
			return JsonValue.fromString(value.toString());
		case DataType.LOCAL_DATE:
			return JsonValue.fromString(value.toString());
		// Up to version code 300 a time is written as a day-time duration built from its hours,
		// minutes, seconds and nanos; parseTimeV3 reads durations back.
		case DataType.LOCAL_TIME: {
			int version = context.getVersionCode();
			if (version <= 300) {
				LocalTime time = Any_as_data_LocalTime.cast(value);
				DayTimeDuration duration = DayTimeDuration.of(1, 0, time.getHour(), time.getMinute(), time.getSecond(), time.getNano());
				return JsonValue.fromString(duration.toString());
			}
			return JsonValue.fromString(value.toString());
		}
		// Up to version code 300, unless bit 0x20000 is set, the value becomes a tick string. The
		// difference from LDT_1970 is multiplied by 86 400 000 (milliseconds per day) and rounded,
		// so a difference of 1.5 gives 'Date(129600000)'.
		case DataType.LOCAL_DATE_TIME: {
			int options = context.getBindOptions();
			int version = context.getVersionCode();
			if (version <= 300 && (options & 0x20000) == 0) {
				LocalDateTime v = Any_as_data_LocalDateTime.cast(value);
				long t = (long) DoubleMath.round(v.minus(LDT_1970) * 86400000);
				return JsonTickString.ofTick(CharBuffer.join2(CharBuffer.join2("Date(", LongFunction.toString(t)), ")"));
			}
			return JsonValue.fromString(value.toString());
		}
		case DataType.GLOBAL_DATE_TIME: {
			int options = context.getBindOptions();
			// Bit 0x40000 writes the instant normalized and shown as local text without an offset;
			// toDataValue reverses this with toGlobal(0).
			if ((options & 0x40000) != 0) {
				GlobalDateTime v = Any_as_data_GlobalDateTime.cast(value);
				return JsonValue.fromString(v.normalize().toLocal().toString());
			}
			int version = context.getVersionCode();
			// With a non-zero offset the ticks are computed at offset zero and the offset is
			// appended. Offset 120 gives 'Date(<ticks>+120)'; offset -300 gives
			// 'Date(<ticks>-300)', because a negative number already carries its minus sign.
			if (version <= 300 && (options & 0x20000) == 0) {
				GlobalDateTime v = Any_as_data_GlobalDateTime.cast(value);
				if (v.getOffset() == 0) {
					long t = (long) DoubleMath.round(v.minus(GDT_1970) * 86400000);
					return JsonTickString.ofTick(CharBuffer.join2(CharBuffer.join2("Date(", LongFunction.toString(t)), ")"));
				}
				else {
					GlobalDateTime noOffset = v.zone(0);
					long ticks = (long) DoubleMath.round(noOffset.minus(GDT_1970) * 86400000);
					return JsonTickString.ofTick(CharBuffer.join2(CharBuffer.join3(CharBuffer.join2("Date(", LongFunction.toString(ticks)),
							v.getOffset() > 0 ? "+" : "", IntFunction.toString(v.getOffset())), ")"));
				}
			}
			return JsonValue.fromString(value.toString());
		}
		case DataType.DAY_TIME_DURATION:
			return JsonValue.fromString(value.toString());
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
			// Every listed geography and geometry kind becomes a GeoJSON object.
			return GeoJson.formatObject(value);
		case DataType.COMPLEX_VALUE:
			return JsonValue.fromComplexValue(Any_as_data_ComplexValue.cast(value), context);
		case DataType.ENTITY_VALUE:
			return JsonValue.fromEntityValue(Any_as_data_EntityValue.cast(value), context);
		case DataType.ENUM_VALUE:
			return JsonValue.fromString(value.toString());
		case DataType.DATA_VALUE_LIST:
			return JsonValue.fromBasicList(Any_as_data_DataValueList.cast(value), context);
		case DataType.COMPLEX_VALUE_LIST:
			return JsonValue.fromComplexList(Any_as_data_ComplexValueList.cast(value), context);
		case DataType.ENTITY_VALUE_LIST:
			return JsonValue.fromEntityList(Any_as_data_EntityValueList.cast(value), context);
		case DataType.PATH:
		case DataType.PATH_EXPRESSION:
		case DataType.ANNOTATION_PATH:
		case DataType.STRUCTURAL_PATH:
		case DataType.NAVIGATION_PATH:
		case DataType.PROPERTY_PATH:
		case DataType.DYNAMIC_PATH:
			return JsonValue.fromString(value.toString());
		// Any type code not listed above is an error rather than a silent fallback.
		default:
			throw JsonException.withMessage(CharBuffer.join4(
					CharBuffer.join2("Unexpected type code ", IntFunction.toString(tc)),
					" for value of class ", ClassName.unqualified(value), "."));
		}
	}

	/** Converts a decimal to a JSON number. */
	public static JsonElement fromDecimal(BigDecimal value) {
		return JsonNumber.of(DecimalFunction.toString(value));
	}

	/** Converts a double to a JSON number. */
	public static JsonElement fromDouble(double value) {
		// Non-finite values become strings because JSON numbers cannot express them. Zero returns
		// the shared zero element, and since -0.0 == 0 is true in Java, negative zero does too.
		if (DoubleFunction.isNaN(value) || DoubleFunction.isInfinite(value)) {
			return JsonString.of(DoubleFunction.toString(value));
		}
		return value == 0 ? JsonNumber.zero : JsonNumber.of(DoubleFunction.toString(value));
	}

	/** Converts a list of entity values to a JsonArray. */
	public static JsonElement fromEntityList(EntityValueList list, DataContext context) {
		// A non-delta list drops deleted entities; a delta list keeps them and turns them into
		// deleted-entity entries below.
		int version = context.getVersionCode();
		AtOData odata = AtOData.forVersion(version);

		int n = list.length();
		JsonArray jsonArray = new JsonArray(n);
		for (int i = 0; i < n; i++) {
			EntityValue entity = list.getNullable(i);
			if (entity != null && entity.isDeleted()) {
				if (!list.isDelta()) {
					continue;
				}
			}
			JsonElement arrayItem = JsonValue.fromEntityValue(entity, context);
			// Only plain objects are decorated; a compacted item (an ordered object or array) is
			// left as it is. A deleted entity is cleared to an 'id' and a reason, 'changed' if it
			// is also updated and 'deleted' otherwise, with context '#<path>/$deletedEntity'.
			// Other entities get '#<path>/$entity' and their ID. Before 4.0 the context is
			// prefixed with '$metadata'.
			if (list.isDelta() && entity != null && arrayItem instanceof JsonObject) {
				if (!(arrayItem instanceof JsonOrderedObject)) {
					JsonObject jsonObject = (JsonObject) arrayItem;
					String contextURL = "";
					if (entity.isDeleted()) {
						contextURL = CharBuffer.join3("#", entity.getEntitySet().getContextPath(), "/$deletedEntity");
						jsonObject.clear();
						jsonObject.setString(JsonValue.V3_ID, QueryFormatter.formatEntityID(entity, context));
						jsonObject.setString("reason", entity.isUpdated() ? "changed" : "deleted");
					}
					else {
						contextURL = CharBuffer.join3("#", entity.getEntitySet().getContextPath(), "/$entity");
						jsonObject.setString(odata.getContext(), contextURL);
						jsonObject.setString(odata.getId(), QueryFormatter.formatEntityID(entity, context));
					}
					if (version < 400) {
						contextURL = CharBuffer.join2("$metadata", contextURL);
					}
					jsonObject.setString(odata.getContext(), contextURL);
				}
			}
			jsonArray.add(arrayItem);
		}

		JsonObject wrappedArray = new JsonObject().withVersion(version);
		// Changed links are appended after the entities as link objects. Each has context
		// '#<resource path>/$link' or '/$deletedLink', the source ID and the relationship name. A
		// target ID is added only when the target has a known type and key.
		if (list.isDelta()) {
			ChangedLinkList changedLinks = list.getChangedLinks();
			for (int changedLinkIndex = 0, changedLinkCount = changedLinks.length(); changedLinkIndex < changedLinkCount; changedLinkIndex++) {
				ChangedLink changedLink = changedLinks.get(changedLinkIndex);
				EntityValue source = changedLink.getSource();
				EntityValue target = changedLink.getTarget();
				JsonObject jsonLink = new JsonObject().withVersion(version);
				jsonLink.setString(odata.getContext(),
						CharBuffer.join3("#", source.getEntitySet().getResourcePath(),
								changedLink.isDeleted() ? "/$deletedLink" : "/$link"));
				jsonLink.setString("source", QueryFormatter.formatEntityID(source, context));
				jsonLink.setString("relationship", changedLink.getSourceProperty().getName());
				if (target.getEntityType() != EntityType.undefined && target.hasKey()) {
					jsonLink.setString("target", QueryFormatter.formatEntityID(target, context));
				}
				jsonArray.add(jsonLink);
			}
		}

		// The array goes under 'value' or 'results', with the delta, next and read links and the
		// count beside it. The count is a string when the IEEE754 bit is set, like other 64-bit
		// numbers.
		String valueField = JsonValue.valueField(version);
		wrappedArray.set(valueField, jsonArray);

		String deltaLink = list.getDeltaLink();
		String nextLink = list.getNextLink();
		String readLink = list.getReadLink();
		Long totalCount = list.getTotalCount();

		if (deltaLink != null) {
			wrappedArray.setString(odata.getDeltaLink(), deltaLink);
		}
		if (nextLink != null) {
			wrappedArray.setString(odata.getNextLink(), nextLink);
		}
		if (readLink != null) {
			wrappedArray.setString(odata.getReadLink(), readLink);
		}

		if (totalCount != null) {
			long totalCountValue = NullableLong.getValue(totalCount);

			boolean ieee754 = (context.getBindOptions() & 0x4000) != 0;

			wrappedArray.set(odata.count(), ieee754 ? JsonValue.fromString(LongFunction.toString(totalCountValue)) : JsonValue.fromLong(totalCountValue));
		}

		return wrappedArray;
	}

	/** Converts an entity value to a JsonObject. */
	public static JsonElement fromEntityValue(EntityValue entity, DataContext context) {
		// A null entity gives a missing element.
		if (entity == null) {
			return (JsonElement) null;
		}

		int options = context.getBindOptions();
		int version = context.getVersionCode();

		EntityType entityType = entity.getEntityType();

		JsonObject jsonObject = new JsonObject().withVersion(version);
		JsonValue.fromStructureProperties(jsonObject, (StructureBase) entity, context);

		// A key-only entity without an ID returns only its properties: no control information and
		// no compaction.
		boolean keyOnly = (options & 1) != 0;
		if (keyOnly) {
			String entityID = entity.getEntityID();
			if (entityID == null) {
				return jsonObject;
			}
		}

		JsonValue.addControlInformation(jsonObject, entity, context);

		// Deleted entities are never compacted, so fromEntityList still receives a plain object it
		// can rewrite.
		if (entity.isDeleted()) {
			return jsonObject;
		}

		return JsonValue.compactEncode(jsonObject, entityType, context);
	}

	/** Converts a float to a JSON number */
	public static JsonElement fromFloat(float value) {
		if (FloatFunction.isNaN(value) || FloatFunction.isInfinite(value)) {
			return JsonString.of(FloatFunction.toString(value));
		}
		return value == 0 ? JsonNumber.zero : JsonNumber.of(FloatFunction.toString(value));
	}

	/** Converts an integer to a JSON number. */
	public static JsonElement fromInt(int value) {
		return value == 0 ? JsonNumber.zero : JsonNumber.of(IntFunction.toString(value));
	}

	/** Converts a big integer to a JSON number. */
	public static JsonElement fromInteger(BigInteger value) {
		return JsonNumber.of(IntegerFunction.toString(value));
	}

	/** Converts a long to a JSON number. */
	public static JsonElement fromLong(long value) {
		return value == 0 ? JsonNumber.zero : JsonNumber.of(LongFunction.toString(value));
	}

	/** Converts a nullable binary to a JSON string. */
	public static JsonElement fromNullableBinary(byte[] value) {
		// The nullable variants return Java null for a null input and otherwise delegate to the
		// primitive converter.
		if (value == null) {
			return (JsonElement) null;
		}
		return JsonValue.fromBinary(value);
	}

	/** Converts a nullable boolean to a JSON boolean. */
	public static JsonElement fromNullableBoolean(Boolean value) {
		if (value == null) {
			return (JsonElement) null;
		}
		boolean unboxed = NullableBoolean.getValue(value);
		return JsonValue.fromBoolean(unboxed);
	}

	/** Converts a nullable byte to a JSON number. */
	public static JsonElement fromNullableByte(Byte value) {
		if (value == null) {
			return (JsonElement) null;
		}
		byte unboxed = NullableByte.getValue(value);
		return JsonValue.fromByte(unboxed);
	}

	/** Converts a nullable char to a JSON string. */
	public static JsonElement fromNullableChar(Character value) {
		if (value == null) {
			return (JsonElement) null;
		}
		char unboxed = NullableChar.getValue(value);
		return JsonValue.fromChar(unboxed);
	}

	/** Converts a nullable decimal to a JSON number. */
	public static JsonElement fromNullableDecimal(BigDecimal value) {
		if (value == null) {
			return (JsonElement) null;
		}
		return JsonValue.fromDecimal(value);
	}

	/** Converts a nullable double to a JSON number. */
	public static JsonElement fromNullableDouble(Double value) {
		if (value == null) {
			return (JsonElement) null;
		}
		double unboxed = NullableDouble.getValue(value);
		return JsonValue.fromDouble(unboxed);
	}

	/** Converts a nullable float to a JSON number */
	public static JsonElement fromNullableFloat(Float value) {
		if (value == null) {
			return (JsonElement) null;
		}
		float unboxed = NullableFloat.getValue(value);
		return JsonValue.fromFloat(unboxed);
	}

	/** Converts a nullable integer to a JSON number. */
	public static JsonElement fromNullableInt(Integer value) {
		if (value == null) {
			return (JsonElement) null;
		}
		int unboxed = NullableInt.getValue(value);
		return JsonValue.fromInt(unboxed);
	}

	/** Converts a nullable big integer to a JSON number. */
	public static JsonElement fromNullableInteger(BigInteger value) {
		if (value == null) {
			return (JsonElement) null;
		}
		return JsonValue.fromInteger(value);
	}

	/** Converts a nullable long to a JSON number. */
	public static JsonElement fromNullableLong(Long value) {
		if (value == null) {
			return (JsonElement) null;
		}
		long unboxed = NullableLong.getValue(value);
		return JsonValue.fromLong(unboxed);
	}

	/** Converts a nullable short to a JSON number. */
	public static JsonElement fromNullableShort(Short value) {
		if (value == null) {
			return (JsonElement) null;
		}
		short unboxed = NullableShort.getValue(value);
		return JsonValue.fromShort(unboxed);
	}

	/** Converts a nullable string to a JSON string. */
	public static JsonElement fromNullableString(String value) {
		if (value == null) {
			return (JsonElement) null;
		}
		return JsonValue.fromString(value);
	}

	/** Converts a short to a JSON number. */
	public static JsonElement fromShort(short value) {
		return value == 0 ? JsonNumber.zero : JsonNumber.of(ShortFunction.toString(value));
	}

	/** Adds control information from a stream property to the parent entity. */
	private static void fromStream(Property property, StreamLink link, JsonObject map, DataContext context) {
		int options = context.getBindOptions();
		int version = context.getVersionCode();
		AtOData odata = AtOData.forVersion(version);
		boolean atMostV3 = version < 400;

		boolean sendToClient = (options & 8) != 0;

		// Nothing is written unless sending to a client. Before 4.0 full metadata is always
		// assumed.
		if (sendToClient) {
			boolean fullMetadata = (options & 0x20) != 0 || atMostV3;

			String mediaType = link.getMediaType();
			String entityTag = link.getEntityTag();
			String editLink = link.getEditLink();
			String readLink = link.getReadLink();
			String valuePath = link.getValuePath();

			// When the stream has a value path, full metadata fills a missing edit link from it.
			// Minimal metadata drops any link equal to the value path, and a read link equal to
			// the edit link. With minimal metadata, no links and path 'Photos(1)/Data', neither
			// link is written; with full metadata, both are that path.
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
			}

			// Before 4.0 the fields go into {"__mediaresource": {...}} under the property name,
			// only if there are any. From 4.0 each is a top-level key: the property name plus the
			// annotation suffix.
			if (atMostV3) {
				JsonObject res = new JsonObject().withVersion(version);

				if (mediaType != null) {
					res.setString(odata.getMediaContentType(), mediaType);
				}
				if (entityTag != null) {
					res.setString(odata.getMediaEtag(), entityTag);
				}
				if (editLink != null) {
					res.setString(odata.getMediaEditLink(), editLink);
				}
				if (readLink != null) {
					res.setString(odata.getMediaReadLink(), readLink);
				}

				if (res.size() != 0) {
					JsonObject resWrapper = new JsonObject().withVersion(version);
					resWrapper.set(JsonValue.V3_MEDIARESOURCE, res);
					map.setObject(property.getName(), resWrapper);
				}
			}
			else {
				if (mediaType != null) {
					map.setString(CharBuffer.join2(property.getName(), odata.getMediaContentType()), mediaType);
				}
				if (entityTag != null) {
					map.setString(CharBuffer.join2(property.getName(), odata.getMediaEtag()), entityTag);
				}
				if (editLink != null) {
					map.setString(CharBuffer.join2(property.getName(), odata.getMediaEditLink()), editLink);
				}
				if (readLink != null) {
					map.setString(CharBuffer.join2(property.getName(), odata.getMediaReadLink()), readLink);
				}
			}
		}
	}

	/** Converts a string to a JSON string. */
	public static JsonElement fromString(String value) {
		return JsonString.of(value);
	}

	/** Adds all structure properties to the object. */
	private static void fromStructureProperties(JsonObject jsonObject, StructureBase structure, DataContext context) {
		// isPatch is set by bit 2 or bit 4. Bit 4 also includes keys in the patch, and key-only
		// output always includes them.
		StructureType structureType = structure.getStructureType();
		int options = context.getBindOptions();
		boolean keyOnly = (options & 1) != 0;
		boolean isPatch = (options & 2) != 0 || (options & 4) != 0;
		boolean includeKey = keyOnly || (options & 4) != 0;
		boolean sendToClient = (options & 8) != 0;
		boolean openApiCompatible = (options & 0x1000000) != 0;

		PropertyList originalProperties = structureType.getPropertyList();

		// includedProperties is the full property list. old is the snapshot a patch is compared
		// against.
		PropertyList includedProperties = originalProperties;
		StructureBase old = null;
		if (structure instanceof ComplexValue) {
			ComplexValue complexStructure = (ComplexValue) structure;
			old = (StructureBase) complexStructure.getOldComplex();
		}
		else if (structure instanceof EntityValue) {
			EntityValue entityStructure = (EntityValue) structure;
			old = (StructureBase) entityStructure.getOldEntity();
		}

		/* Pass 1: Add navigation properties, when sending to a client. */
		if (sendToClient) {
			PropertyList navigationProperties = structureType.getNavigationProperties();
			for (int propertyIndex = 0, propertyCount = navigationProperties.length(); propertyIndex < propertyCount; propertyIndex++) {
				Property property = navigationProperties.get(propertyIndex);
				if (structure.hasDataValue(property)) {
					if (includedProperties.includes(property)) {
						DataValue dv = structure.getDataValue(property);
						// In key-only mode, null and empty navigation values are skipped.
						// getCustomOrdering must be non-null here, since its value is taken
						// without a check. Navigation properties marked server-only are never
						// sent.
						if (keyOnly) {
							if (dv == null) {
								continue;
							}
							else if (dv instanceof EntityValueList) {
								EntityValueList entityListDv = (EntityValueList) dv;
								if (entityListDv.isEmpty()) {
									continue;
								}
							}
						}
						NullableObject.getValue(jsonObject.getCustomOrdering()).setPropertyMap(structureType.getPropertyMap());
						if (!Any_as_data_NavigationProperty.cast(property).getServerOnly()) {
							expandChildren(jsonObject, property, dv, context);
						}
					}
				}
			}
		}

		/* Pass 2: Add included properties (navigation properties only for deep create or update). */
		for (int includedIndex = 0, includedCount = includedProperties.length(); includedIndex < includedCount; includedIndex++) {
			Property includedProperty = includedProperties.get(includedIndex);
			if (structure.hasDataValue(includedProperty)) {
				DataValue dataValue = structure.getDataValue(includedProperty);

				context.prepareToFormat(dataValue);

				// Navigation properties in this pass apply only to entities. An existing entity,
				// not new and not locally created for an offline deep create, sends a deep update
				// when it is a deep-update parent or a patch with changed bindings. Otherwise it
				// sends a deep create. Null values are skipped in both cases.
				if (includedProperty.isNavigation()) {
					if (structure instanceof EntityValue) {
						EntityValue entityStructure = (EntityValue) structure;
						EntityValue entity = entityStructure;
						if (!entity.isNew() && !(entity.isLocal() && entity.isCreated() && DataInternal.offlineDeepCreate(entity))) {
							if (JsonValue.isDeepUpdateParent(entity) || (isPatch && entity.hasChangedBindings())) {
								if (dataValue != null) {
									deepUpdate(jsonObject, includedProperty, dataValue, context);
								}
							}
						}
						else {
							if (dataValue != null) {
								deepCreate(jsonObject, includedProperty, dataValue, context);
							}
						}
					}
				}
				else {
					// Key-only output sends only keys. A patch leaves keys out unless bit 4 is
					// set, and sends a non-key property only if it differs from the old value.
					// With old Name 'a', a new 'a' is omitted, while a new 'b' is sent and
					// prepareToPatch receives both values.
					boolean mustInclude = true;
					if (keyOnly) {
						if (!includedProperty.isKey()) {
							mustInclude = false;
						}
					}
					else if (isPatch) {
						if (includedProperty.isKey() && !includeKey) {
							mustInclude = false;
						}
						else if (old == null) {
							if (structureType.isEntity()) {
								EntityValue castEntity = Any_as_data_EntityValue.cast(structure);
								if (!JsonValue.isDeepUpdateChild(castEntity) || !castEntity.isNew()) {
									throw UsageException.withMessage("Attempted to update (patch) an entity without 'old' values.");
								}
							}
						}
						else if (!includedProperty.isKey()) {
							mustInclude = false;

							DataValue oldDataValue = includedProperty.getOptionalValue(old);

							if (!DataEquality.singleton.equal(dataValue, oldDataValue)) {
								mustInclude = true;
								context.prepareToPatch(dataValue, oldDataValue);
							}
						}
					}

					if (mustInclude) {
						// Stream properties are written as control fields by fromStream, not as
						// values. openApiCompatible writes under the property's JSON field name,
						// and toStructureProperties maps that name back when the same bit is set.
						if (includedProperty.getType().isStream()) {
							StreamLink streamLink = Any_as_data_StreamLink.cast(dataValue);
							fromStream(includedProperty, streamLink, jsonObject, context);
						}
						else {
							if (openApiCompatible) {
								jsonObject.set(includedProperty.getJsonField(), JsonValue.fromDataValue(dataValue, context));
							}
							else {
								jsonObject.set(includedProperty.getName(), JsonValue.fromDataValue(dataValue, context));
							}
						}
					}
				}
			}
		}

		/* Pass 3: Add dynamic properties. */
		if (structure.hasDynamicProperties() || old != null && NullableObject.getValue(old).hasDynamicProperties()) {
			// This pass runs when the structure or its old snapshot has dynamic properties. In a
			// patch, names present only in the old snapshot are added to the current map as null,
			// so they are sent as null; this changes the structure's own map. Unchanged values are
			// skipped.
			DataValueMap dynamic = structure.getDynamicProperties();
			if (isPatch && old != null && NullableObject.getValue(old).hasDynamicProperties()) {
				StringList names = old.getDynamicProperties().keys();
				for (int nameIndex = 0, nameCount = names.length(); nameIndex < nameCount; nameIndex++) {
					String name = names.get(nameIndex);
					if (!dynamic.has(name)) {
						dynamic.set(name, (DataValue) null);
					}
				}
			}
			DataValueMap.EntryList entries = dynamic.entries();
			for (int entryIndex = 0, entryCount = entries.length(); entryIndex < entryCount; entryIndex++) {
				DataValueMap.Entry entry = entries.get(entryIndex);
				String entryName = entry.getKey();
				DataValue value = entry.getValue();
				if (isPatch && old != null) {
					DataValue oldValue = old.getDynamicProperties().get(entryName);
					if (DataEquality.singleton.equal(value, oldValue)) {
						continue;
					}
					context.prepareToPatch(value, oldValue);
				}
				// Each dynamic value gets a type annotation beside it when setDynamicType finds
				// one is needed.
				jsonObject.set(entryName, JsonValue.fromDataValue(value, context));
				JsonValue.setDynamicType(jsonObject, entryName, value, context);
			}
		}
	}

	/** Obtains an enum value from a lookup name. */
	private static EnumValue getEnumValue(EnumType type, String name) {
		// An unknown member name throws instead of returning null.
		EnumValue member = type.findMember(name);
		if (member != null) {
			return member;
		}
		throw JsonException.withMessage(CharBuffer.join4("Undefined enum member: ", type.getName(), ", ", name));
	}

	private static String getNumberText(JsonElement element) {
		// A string is accepted as well as a number, because 64-bit, decimal and pre-4.0 numbers
		// are formatted as strings. Any other element throws.
		if (element instanceof JsonNumber) {
			JsonNumber numberElement = (JsonNumber) element;
			return numberElement.getValue();
		}
		else if (element instanceof JsonString) {
			JsonString stringElement = (JsonString) element;
			return stringElement.getValue();
		}
		throw JsonException.withMessage(CharBuffer.join3("Cannot obtain number text from ", ClassName.of((Object) element), "."));
	}

	private static String getStringText(JsonElement element) {
		// Only a JSON string is accepted; a number is not turned into text.
		if (element instanceof JsonString) {
			JsonString stringElement = (JsonString) element;
			return stringElement.getValue();
		}
		throw JsonException.withMessage(CharBuffer.join3("Cannot obtain string text from ", ClassName.of((Object) element), "."));
	}

	/** Adds the entity ID (OData 4.01 and later, replacing the key values) or the key values to a JSON object. */
	private static void includeIdOrKey(JsonObject jsonObject, EntityValue entity, DataContext context) {
		// A keyless entity gets nothing. From 4.01 the ID is added and the key properties are
		// removed. Earlier versions write the key values, replacing any already present.
		if (entity.hasKey()) {
			EntityType entityType = entity.getEntityType();
			PropertyList keyProperties = entityType.getKeyProperties();

			int version = context.getVersionCode();
			AtOData odata = AtOData.forVersion(version);

			if (version >= 401) {
				String id = QueryFormatter.formatEntityID(entity, context);
				jsonObject.set(odata.getId(), (JsonElement) JsonString.of(id));

				for (int propertyIndex = 0, propertyCount = keyProperties.length(); propertyIndex < propertyCount; propertyIndex++) {
					Property property = keyProperties.get(propertyIndex);
					Ignore.valueOf_boolean(jsonObject.remove(property.getName()));
				}
			}
			else {
				for (int propertyIndex = 0, propertyCount = keyProperties.length(); propertyIndex < propertyCount; propertyIndex++) {
					Property property = keyProperties.get(propertyIndex);
					DataValue dataValue = entity.getDataValue(property);
					JsonElement jsonValue = fromDataValue(dataValue, context);
					jsonObject.set(property.getName(), jsonValue);
				}
			}
		}
	}

	private static DataType inferDataTypeFromValue(JsonElement value) {
		// Every number is read as a double, so 1 in an open type becomes 1.0. Null, arrays and
		// objects give UNKNOWN, and toStructureProperties then drops the field.
		DataType dt = BasicType.UNKNOWN;
		if (value != null) {
			if (value instanceof JsonString) {
				dt = BasicType.STRING;
			}
			else if (value instanceof JsonBoolean) {
				dt = BasicType.BOOLEAN;
			}
			else if (value instanceof JsonNumber) {
				dt = BasicType.DOUBLE;
			}
		}
		return dt;
	}

	/** Returns true for an entity value that has been marked for deep update. */
	private static boolean isDeepUpdate(EntityValue entity) {
		return entity.getChangeFlag(32);
	}

	private static boolean isDeepUpdateChild(EntityValue entity) {
		return entity.getChangeFlag(256);
	}

	/** Returns true if the deep update is a delta update, i.e. sending only changed items. */
	private static boolean isDeepUpdateDelta(DataContext context) {
		return context.getBindOption(2097152);
	}

	/** Returns true for an entity value that has been marked as parent in a deep update. */
	private static boolean isDeepUpdateParent(EntityValue entity) {
		return entity.getChangeFlag(128);
	}

	private static boolean isNavigationReference(JsonElement element, Property property) {
		// Recognises 4.01 reference syntax: an object with exactly one key, '@id'. For a
		// collection, the first object item with exactly one key decides; objects of other sizes
		// are passed over, and an array without such an item is not a reference.
		if (property.isNavigation()) {
			if (property.isCollection()) {
				if (element instanceof JsonArray) {
					JsonArray arrayElement = (JsonArray) element;
					for (int childIndex = 0, childCount = arrayElement.length(); childIndex < childCount; childIndex++) {
						JsonElement child = arrayElement.get(childIndex);
						if (child instanceof JsonObject) {
							JsonObject childObject = (JsonObject) child;
							if (childObject.size() == 1) {
								return childObject.has(JsonValue.AT_ID);
							}
						}
					}
				}
			}
			else {
				if (element instanceof JsonObject) {
					JsonObject objectElement = (JsonObject) element;
					if (objectElement.size() == 1) {
						return objectElement.has(JsonValue.AT_ID);
					}
				}
			}
		}

		return false;
	}

	/** Returns the OData type name for this @odata.type instance annotation */
	private static String odataName(DataType type, DataContext context) {
		int version = context.getVersionCode();

		boolean atMostV3 = version < 400;
		boolean atLeastV4 = !atMostV3;

		return DataInternal.odataTypeName(type, version, atMostV3, atLeastV4);
	}

	/** Removes the parent link and possibly other related back links. */
	private static void omitBackLinks(Property parentProperty, JsonObject childObject) {
		// Removes from the child body the partner navigation property that points back to the
		// parent, plus every property named as a key in the partner's referential-constraint map.
		// Nothing is removed when the partner path is null or not a property of the child type.
		String partnerPath = parentProperty.getPartnerPath();
		if (partnerPath != null) {
			PropertyMap childProperties = parentProperty.getRelatedEntityType().getPropertyMap();
			Property partnerProperty = childProperties.get(partnerPath);
			if (partnerProperty != null) {
				Ignore.valueOf_boolean(childObject.remove(partnerPath));

				StringList dependentNames = partnerProperty.getReferentialConstraints().keys();
				for (int dependentIndex = 0, dependentCount = dependentNames.length(); dependentIndex < dependentCount; dependentIndex++) {
					String dependent = dependentNames.get(dependentIndex);
					Ignore.valueOf_boolean(childObject.remove(dependent));
				}
			}
		}
	}

	/** Converts a JSON string or JSON object to a data value, using the provided data type. */
	public static DataValue parseDocument(JsonElement document, DataType type, DataContext context) {
		// A null document gives null.
		if (document == null) {
			return (DataValue) null;
		}

		int version = context.getVersionCode();
		boolean beforeV4 = version < 400;
		JsonElement jsonValue = JsonValue.unwrapDocument(document, context);

		// An entity is read from a wrapper field when the context names one. Basic values, enums
		// and pre-4.0 complex values are read from the version's value field.
		boolean wrappedEntity = type.isEntity() && (StringDefault.emptyIfNull(context.getEntityValueWrapper()).length() != 0);
		if (type.isBasic() || type.isEnum() ||
				(beforeV4 && type.isComplex()) || wrappedEntity) {
			JsonElement maybeObject = jsonValue;
			if (maybeObject instanceof JsonObject) {
				JsonObject objectValue = (JsonObject) maybeObject;
				String valueField = wrappedEntity ? NullableString.getValue(context.getEntityValueWrapper()) : JsonValue.valueField(version);

				if (beforeV4) {
					// Before OData 4.0: a single field of unknown name may wrap the value
					if (objectValue.size() == 1 && !objectValue.has(valueField) && !objectValue.has(JsonValue.V3_METADATA)) {
						valueField = objectValue.keys().first();
					}
				}
				// getRequiredField fails when the field is missing. A value that is not an object
				// is used directly.
				jsonValue = objectValue.getRequiredField(valueField);
			}
		}

		return JsonValue.toDataValue(jsonValue, type, context);
	}

	/** Converts a JSON string or JSON object to an entity value instance. */
	public static EntityValue parseLink(JsonElement document, EntityType type, DataContext context) {
		// The reference key depends on the version: '@id' from 4.01, '@odata.id' at exactly 4.0,
		// and 'uri' before.
		int version = context.getVersionCode();

		JsonObject jsonObject = JsonObject.fromElement(JsonValue.unwrapDocument(document, context));

		EntitySet entitySet = context.topExpected().getEntitySet();

		String uri = jsonObject.getString(
				version >= 401 ? JsonValue.AT_ID : version == 400 ? JsonValue.AT_ODATA_ID : JsonValue.V3_URI);

		// A Content-ID reference such as '$1' cannot be resolved to an entity here, so it is
		// rejected.
		if (StringFunction.startsWith(uri, "$")) {
			throw JsonException.withMessage(CharBuffer.join3("Invalid Content-ID reference in link: ", uri, "."));
		}

		return JsonValue.parseReference(uri, type, entitySet, context);
	}

	/** Converts a JSON array or JSON object to an entity value list. */
	public static EntityValueList parseLinks(JsonElement document, EntityType type, DataContext context) {
		// Accepts either an object with the value field or a bare array; null items are skipped.
		int version = context.getVersionCode();
		String valueField = JsonValue.valueField(version);

		JsonElement jsonValue = JsonValue.unwrapDocument(document, context);
		JsonArray jsonArray;
		if (jsonValue instanceof JsonObject) {
			JsonObject jsonObject = JsonObject.fromElement(jsonValue);
			jsonArray = jsonObject.getArray(valueField);
		}
		else {
			jsonArray = JsonArray.fromElement(jsonValue);
		}

		EntityValueList list = new EntityValueList().withItemType(type);
		for (int childIndex = 0, childCount = jsonArray.length(); childIndex < childCount; childIndex++) {
			JsonElement child = jsonArray.get(childIndex);
			if (child != null) {
				list.add(JsonValue.parseLink(child, type, context));
			}
		}

		return list;
	}

	private static LocalDateTime parseLocalDT(String text) {
		// A trailing 'Z', or a sign at or after index 10, marks an offset. Index 10 skips the
		// hyphens of the 'YYYY-MM-DD' date part. Such text is parsed as global, normalized and
		// converted to local; a failed global parse gives null.
		if ((StringFunction.endsWith(text, "Z")) ||
				(StringFunction.indexOf(text, "+", 10) != -1) ||
				(StringFunction.indexOf(text, "-", 10) != -1)) {
			GlobalDateTime gdt = GlobalDateTime.parse(text);
			return gdt != null ? gdt.normalize().toLocal() : (LocalDateTime) null;
		}
		return LocalDateTime.parse(text);
	}

	/** Parses an entity ID and obtains an entity with key values or read link (as needed). */
	public static EntityValue parseReference(String uri, EntityType entityType, EntitySet entitySet, DataContext context) {
		return parseReference(uri, entityType, entitySet, context, false);
	}

	/** Parses an entity ID and obtains an entity with key values or read link (as needed). */
	public static EntityValue parseReference(String uri, EntityType entityType, EntitySet entitySet, DataContext context, boolean binding) {
		Ignore.valueOf_boolean(binding);

		// A URL that parses as canonical yields an entity with key values. Its read link is
		// reformatted canonically, and an undefined entity set is filled from the argument.
		// Otherwise a keyless reference of the given type gets the URI, passed through
		// maybeRelative, as its read link.
		EntityValue canon = QueryParser.parseCanonicalURL(uri, context);
		if (canon != null) {
			DataInternal.withoutLock(canon, () -> {
				canon.setReadLink(QueryFormatter.formatCanonicalURL(canon, context));
				canon.setReference(true);
				if (canon.getEntitySet() == EntitySet.undefined) {
					canon.setEntitySet(entitySet);
				}
			});
			return canon;
		}

		EntityValue entity = EntityValue.ofType(entityType);
		DataInternal.withoutLock(entity, () -> {
			entity.setEntitySet(entitySet);
			entity.setReadLink(context.maybeRelative(uri));
			entity.setNew(false);
			entity.setReference(true);
		});
		return entity;
	}

	/** Parses a /Date(msec)/ or /Date(msec+mmmm)/ string, or other date-time text, as a GlobalDateTime. */
	public static GlobalDateTime parseTicksGDT(String text) {
		// Only the '/Date(...)/' form goes to parseTicksMS; any other text goes to
		// GlobalDateTime.parse.
		if (StringFunction.startsWith(text, "/Date(") && StringFunction.endsWith(text, ")/")) {
			return parseTicksMS(text);
		}

		return GlobalDateTime.parse(text);
	}

	/** Parses a /Date(msec)/ string, or other date-time text, as a LocalDateTime. */
	public static LocalDateTime parseTicksLDT(String text) {
		// A tick value is normalized and then made local; other text goes through parseLocalDT, so
		// text with an offset is also converted.
		if (StringFunction.startsWith(text, "/Date(") && StringFunction.endsWith(text, ")/")) {
			GlobalDateTime ms = parseTicksMS(text);
			return ms != null ? ms.normalize().toLocal() : (LocalDateTime) null;
		}

		return parseLocalDT(text);
	}

	private static GlobalDateTime parseTicksMS(String text) {
		long t = 0;

		// numStart skips a leading minus, so it is not mistaken for a negative offset. The
		// millisecond text still starts at index 6 and keeps its sign.
		int numStart = StringFunction.startsWith(text, "/Date(-") ? 7 : 6;

		int zonePlus = StringFunction.indexOf(text, "+", numStart);
		int zoneMinus = zonePlus != -1 ? -1 : StringFunction.indexOf(text, "-", numStart);

		// A '+m' suffix subtracts m minutes and a '-m' suffix adds them. '/Date(1000+60)/' gives
		// 1000 − 60 × 60 000 = −3 599 000 ms from the epoch. Any part that fails to parse returns
		// null.
		if (zonePlus != -1) {
			Long maybeT = SchemaFormat.parseLong(StringFunction.substring(text, 6, zonePlus));
			if (maybeT != null) {
				t = NullableLong.getValue(maybeT);
			}
			else {
				return (GlobalDateTime) null;
			}
			Integer maybeM = SchemaFormat.parseInt(StringFunction.slice(text, zonePlus + 1, -2));
			if (maybeM != null) {
				int m = NullableInt.getValue(maybeM);
				t -= (60_000 * m);
			}
			else {
				return (GlobalDateTime) null;
			}
		}
		else if (zoneMinus != -1) {
			Long maybeT = SchemaFormat.parseLong(StringFunction.substring(text, 6, zoneMinus));
			if (maybeT != null) {
				t = NullableLong.getValue(maybeT);
			}
			else {
				return (GlobalDateTime) null;
			}
			Integer maybeM = SchemaFormat.parseInt(StringFunction.slice(text, zoneMinus + 1, -2));
			if (maybeM != null) {
				int m = NullableInt.getValue(maybeM);
				t += (60_000 * m);
			}
			else {
				return (GlobalDateTime) null;
			}
		}
		else {
			// With no offset, '/Date(-5000)/' yields '-5000', the text between index 6 and the
			// trailing ')/'.
			Long maybeT = SchemaFormat.parseLong(StringFunction.slice(text, 6, -2));
			if (maybeT != null) {
				t = NullableLong.getValue(maybeT);
			}
			else {
				return (GlobalDateTime) null;
			}
		}

		return GDT_1970.plusMillis(t);
	}

	private static LocalTime parseTimeV3(String text) {
		// A pre-4.0 time arrives as a duration. Text that does not parse gives null, which
		// toDataValue reports as a parse failure.
		XmlDuration duration = XmlDuration.parse(text);
		if (duration != null) {
			return duration.toTime();
		}
		return (LocalTime) null;
	}

	/** Processes control information (version-specific) for JSON entity value. */
	private static void processControlInformation(JsonObject jsonObject, EntityValue entity, DataContext context) {
		EntityType type = entity.getEntityType();

		int options = context.getBindOptions();
		int version = context.getVersionCode();
		AtOData odata = AtOData.forVersion(version);

		boolean isOfflineDownload = (options & 0x80000) != 0;
		boolean receiveFromClient = (options & 0x10000) != 0;
		boolean sapEntityStateAnnotations = (options & 0x800) != 0;

		// Flags are compared by identity with JsonBoolean.TRUE, so a missing, false or non-boolean
		// value clears the flag. The two relative flags stay null when absent.
		if (sapEntityStateAnnotations) {
			entity.setNew(jsonObject.get(JsonValue.AT_SAP_IS_NEW) == JsonBoolean.TRUE);
			entity.setLocal(jsonObject.get(JsonValue.AT_SAP_IS_LOCAL) == JsonBoolean.TRUE);
			entity.setCreated(jsonObject.get(JsonValue.AT_SAP_IS_CREATED) == JsonBoolean.TRUE);
			entity.setUpdated(jsonObject.get(JsonValue.AT_SAP_IS_UPDATED) == JsonBoolean.TRUE);
			entity.setDeleted(jsonObject.get(JsonValue.AT_SAP_IS_DELETED) == JsonBoolean.TRUE);
			entity.setInErrorState(jsonObject.get(JsonValue.AT_SAP_IN_ERROR_STATE) == JsonBoolean.TRUE);
			if (type.isMedia()) {
				entity.getMediaStream().setOffline(jsonObject.get(JsonValue.AT_SAP_MEDIA_IS_OFFLINE) == JsonBoolean.TRUE);
			}
			entity.setPendingChanges(jsonObject.get(JsonValue.AT_SAP_HAS_PENDING_CHANGES) == JsonBoolean.TRUE);
			entity.setLocalRelatives(toNullableBoolean(jsonObject.get(JsonValue.AT_SAP_HAS_LOCAL_RELATIVES)));
			entity.setRelativesWithPendingChanges(toNullableBoolean(jsonObject.get(JsonValue.AT_SAP_HAS_RELATIVES_WITH_PENDING_CHANGES)));
		}

		boolean sapOldEntityValues = (options & 0x1000) != 0;
		// Old values are parsed recursively as an entity of the same type. Supplying them also
		// keeps the snapshot at the end from being taken.
		if (sapOldEntityValues) {
			JsonObject oldValues = jsonObject.getNullableObject(JsonValue.AT_SAP_OLD_ENTITY_VALUES);
			if (oldValues != null) {
				entity.setOldEntity(toEntityValue(oldValues, type, context));
			}
		}

		// From 4.0, unless the payload comes from a client: IDs and links are read except during
		// an offline download, the entity tag must pass validateEntityTag, and media control
		// fields are read for media types.
		if (version >= 400) {
			if (!receiveFromClient) {
				if (!isOfflineDownload) {
					entity.setEntityID(context.maybeRelative(jsonObject.getNullableString(odata.getId())));
					entity.setReadLink(context.maybeRelative(jsonObject.getNullableString(odata.getReadLink())));
					entity.setEditLink(context.maybeRelative(jsonObject.getNullableString(odata.getEditLink())));
				}
				entity.setEntityTag(validateEntityTag(jsonObject.getNullableString(odata.getEtag())));
				if (type.isMedia()) {
					entity.getMediaStream().setMediaType(jsonObject.getNullableString(odata.getMediaContentType()));
					entity.getMediaStream().setEntityTag(jsonObject.getNullableString(odata.getMediaEtag()));
					entity.getMediaStream().setEditLink(context.maybeRelative(jsonObject.getNullableString(odata.getMediaEditLink())));
					entity.getMediaStream().setReadLink(context.maybeRelative(jsonObject.getNullableString(odata.getMediaReadLink())));
				}
			}
		}
		else {
			// Before 4.0 everything sits in __metadata. The entity ID falls back to the uri only
			// up to version code 200, and the uri serves as both the read link and the edit link.
			JsonObject md = jsonObject.getNullableObject(JsonValue.V3_METADATA);
			if (md != null) {
				String id = isOfflineDownload ? null : context.maybeRelative(md.getNullableString(JsonValue.V3_ID));
				String uri = isOfflineDownload ? null : context.maybeRelative(md.getNullableString(JsonValue.V3_URI));
				if (!receiveFromClient) {
					entity.setEntityID(id != null ? id : version <= 200 ? uri : null);
					entity.setReadLink(uri);
					entity.setEditLink(uri);
					entity.setEntityTag(md.getNullableString(odata.getEtag()));
					if (type.isMedia()) {
						entity.getMediaStream().setMediaType(md.getNullableString(odata.getMediaContentType()));
						entity.getMediaStream().setEntityTag(md.getNullableString(odata.getMediaEtag()));
						entity.getMediaStream().setEditLink(context.maybeRelative(md.getNullableString(odata.getMediaEditLink())));
						entity.getMediaStream().setReadLink(context.maybeRelative(md.getNullableString(odata.getMediaReadLink())));
					}
				}
				// From a client, an object whose only content is a __metadata object holding only
				// a uri is a binding: the key is copied from the URL when it parses as canonical.
				if (receiveFromClient && uri != null) {
					if (jsonObject.size() == 1 && md.size() == 1) {
						EntityValue canon = QueryParser.parseCanonicalURL(uri, context);
						if (canon != null) {
							entity.copyKey(canon);
							entity.setBinding(true);
							entity.setReference(true);
						}
					}
				}
			}
		}

		// This runs last, after toEntityValue has set the properties, so the snapshot is taken
		// with the received values in place. It is skipped for new entities, for offline
		// downloads, and when old values were supplied.
		if (entity.getOldEntity() == null) {
			if (!entity.isNew() && !isOfflineDownload) {
				entity.takeSnapshot();
			}
		}
	}

	/** Gets a data type as implied by this @odata.type instance annotation. */
	private static DataType resolveOpenType(String type, JsonElement value, DataContext context) {
		// Without a name the type is inferred from the value. 'Collection(Edm.String)' becomes a
		// list of the inner type, taken by slicing the 11 characters of 'Collection(' and the
		// closing ')'. A leading '#' is stripped. Names starting with 'Edm.' or containing a dot
		// are resolved as given. A bare name such as 'Int32' is resolved as 'Edm.Int32'. An
		// unknown name throws.
		if (type == null) {
			return inferDataTypeFromValue(value);
		}
		else {
			DataType dt = null;
			if (StringFunction.startsWith(type, "Collection(") && StringFunction.endsWith(type, ")")) {
				String item = StringFunction.slice(type, 11, -1);
				return DataType.listOf(resolveOpenType(item, null, context));
			}
			else if (StringFunction.startsWith(type, "#")) {
				String suffix = StringFunction.substring(type, 1);
				dt = resolveOpenType(suffix, value, context);
			}
			else if (StringFunction.startsWith(type, "Edm.")) {
				dt = context.resolveAnyType(type);
			}
			else if (StringFunction.includes(type, ".")) {
				dt = context.resolveAnyType(type);
			}
			else {
				dt = context.resolveAnyType(CharBuffer.join2("Edm.", type));
			}
			if (dt == null) {
				throw JsonException.withMessage(CharBuffer.join3("Unknown data type: ", type, "."));
			}
			return dt;
		}
	}

	/** Sets the data type as implied by the data value. */
	private static void setDynamicType(JsonObject map, String name, DataValue value, DataContext context) {
		// Full metadata (bit 0x20) always needs the annotation. It is written only from 4.0, under
		// the name plus the type suffix, with the OData type name. So an int dynamic 'Age' gets a
		// type annotation, while a string 'Name' does not.
		if (value != null) {
			DataType type = value.getDataType();
			int tc = type.getCode();
			boolean required = (context.getBindOptions() & 0x20) != 0;
			if (!required) {
				/* Strings, booleans and finite doubles need no type annotation. */
				required = true;
				if (tc == 1) {
					required = false;
				}
				else if (tc == 3) {
					required = false;
				}
				else if (tc == 12) {
					double v = DoubleValue.unwrap(value);
					if (!DoubleFunction.isNaN(v) && !DoubleFunction.isInfinite(v)) {
						required = false;
					}
				}
			}
			if (required) {
				int version = context.getVersionCode();
				if (version >= 400) {
					AtOData odata = AtOData.forVersion(version);
					map.setString(CharBuffer.join2(name, odata.getType()), JsonValue.odataName(type, context));
				}
			}
		}
	}

	/** Converts a JSON element or object into a DataValueList. */
	public static DataValueList toBasicList(JsonElement element, DataType type, DataContext context) {
		// The type must be a list type. A null element gives an empty list. An object must hold
		// the array under the value field; any other element must itself be an array.
		if (!type.isList()) {
			throw JsonException.withMessage(
					CharBuffer.join2(CharBuffer.join2("Expected value list type (parameter), found ", ObjectFunction.toString((Object) type)), "."));
		}
		if (element == null) {
			return new DataValueList(0).withType(type);
		}
		int version = context.getVersionCode();
		JsonElement maybeObject = element;
		JsonArray array = JsonArray.empty;
		if (maybeObject instanceof JsonObject) {
			JsonObject objectValue = (JsonObject) maybeObject;
			String valueField = JsonValue.valueField(version);
			array = objectValue.getArray(valueField);
		}
		else {
			array = JsonArray.fromElement(element);
		}
		int n = array.length();
		DataValueList list = new DataValueList(n).withType(type);
		DataType itemType = type.getItemType();
		for (int i = 0; i < n; i++) {
			JsonElement item = array.get(i);
			list.addNullable(JsonValue.toDataValue(item, itemType, context));
		}
		return list;
	}

	/** Converts a JSON string into binary data. */
	public static byte[] toBinary(JsonElement element) {
		// Carriage returns and line feeds are removed before decoding, so base64 wrapped over
		// several lines still parses. A failed decode throws.
		String text = JsonValue.getStringText(element);
		text = StringFunction.replaceAll(text, "\r", "");
		text = StringFunction.replaceAll(text, "\n", "");
		byte[] data = Base64Binary.parse(text);
		if (data != null) {
			return data;
		}
		throw JsonException.cannotParse(NullableObject.toString(element), "binary");
	}

	/** Converts a JSON boolean into a boolean type. */
	public static boolean toBoolean(JsonElement element) {
		if (element instanceof JsonBoolean) {
			JsonBoolean booleanElement = (JsonBoolean) element;
			return booleanElement.getValue();
		}
		throw JsonException.cannotParse(NullableObject.toString(element), "boolean");
	}

	/** Converts a JSON number into a byte type. */
	public static byte toByte(JsonElement element) {
		String text = JsonValue.getNumberText(element);
		Byte value = SchemaFormat.parseByte(text);
		if (value == null) {
			throw JsonException.cannotParse(text, "byte");
		}
		return NullableByte.getValue(value);
	}

	/** Converts a JSON string into a char type. */
	public static char toChar(JsonElement element) {
		String text = JsonValue.getStringText(element);
		char value = StringFunction.toChar(text);
		// Text of any length other than one is rejected.
		if (text.length() != 1) {
			throw JsonException.cannotParse(text, "char");
		}
		return value;
	}

	/** Converts a JsonArray to a list of complex values. */
	public static ComplexValueList toComplexList(JsonElement element, DataType type, DataContext context) {
		if (!type.isComplexList()) {
			throw JsonException.withMessage(
					CharBuffer.join2(CharBuffer.join2("Expected complex list type (parameter), found ", ObjectFunction.toString((Object) type)), "."));
		}
		if (element == null) {
			return new ComplexValueList(0).withType(type);
		}
		int version = context.getVersionCode();
		JsonElement maybeObject = element;
		JsonArray jsonArray = JsonArray.empty;
		if (maybeObject instanceof JsonObject) {
			JsonObject objectValue = (JsonObject) maybeObject;
			String valueField = JsonValue.valueField(version);
			jsonArray = objectValue.getArray(valueField);
		}
		else {
			jsonArray = JsonArray.fromElement(element);
		}
		int n = jsonArray.length();
		ComplexValueList list = new ComplexValueList(n).withType(type);
		ComplexType itemType = Any_as_data_ComplexType.cast(type.getItemType());
		for (int i = 0; i < n; i++) {
			JsonElement arrayItem = jsonArray.get(i);
			ComplexValue complex = JsonValue.toComplexValue(arrayItem, itemType, context);
			list.addNullable(complex);
		}
		return list;
	}

	/** Converts a JsonObject to a complex value. */
	public static ComplexValue toComplexValue(JsonElement element, ComplexType type, DataContext context) {
		// A null element gives null. With compact JSON, the decoded template supplies the fields
		// and their properties; otherwise the element must be an object.
		if (element == null) {
			return (ComplexValue) null;
		}

		JsonObject jsonObject = JsonObject.empty;
		UntypedList compactProperties = UntypedList.empty;

		DataContext.CompactItem compactItem = JsonValue.compactDecode(element, type, context);
		if (compactItem != null) {
			jsonObject = Any_as_json_JsonOrderedObject.cast(compactItem.getOrderedObject());
			compactProperties = compactItem.getPropertyList();
		}
		else {
			jsonObject = JsonObject.fromElement(element);
		}

		ComplexType complexType = JsonValue.actualComplexType(jsonObject, type, context);

		ComplexValue complex = ComplexValue.ofType(complexType);
		// The lock is disabled while properties are filled and then put back to its previous
		// state, not simply re-enabled.
		boolean lockWasEnabled = DataInternal.lockDisable(complex);
		JsonValue.toStructureProperties(jsonObject, complex, complexType, context, compactProperties);
		DataInternal.lockRestore(complex, lockWasEnabled);

		return complex;
	}

	/** Converts a JSON element or object to the specified data type. */
	public static DataValue toDataValue(JsonElement element, DataType type, DataContext context) {
		// Dispatch is on the expected type's code. Numeric cases read text from a number or a
		// string and give null when parsing fails, which reaches the single cannotParse check at
		// the end.
		if (element == null) {
			return (DataValue) null;
		}

		int version = context.getVersionCode();

		int tc = type.getCode();

		DataValue dv = null;

		switch (tc) {
		case DataType.STRING:
			dv = StringValue.of(JsonValue.toString(element));
			break;
		case DataType.BINARY:
			dv = BinaryValue.of(JsonValue.toBinary(element));
			break;
		case DataType.BOOLEAN:
			dv = BooleanValue.of(JsonValue.toBoolean(element));
			break;
		case DataType.CHAR:
			dv = CharValue.of(JsonValue.toChar(element));
			break;
		case DataType.BYTE:
			dv = ByteValue.ofNullable(SchemaFormat.parseByte(JsonValue.getNumberText(element)));
			break;
		case DataType.SHORT:
			dv = ShortValue.ofNullable(SchemaFormat.parseShort(JsonValue.getNumberText(element)));
			break;
		case DataType.INT:
			dv = IntValue.ofNullable(SchemaFormat.parseInt(JsonValue.getNumberText(element)));
			break;
		case DataType.LONG:
			dv = LongValue.ofNullable(SchemaFormat.parseLong(JsonValue.getNumberText(element)));
			break;
		case DataType.INTEGER:
			dv = IntegerValue.ofNullable(SchemaFormat.parseExponentialInteger(JsonValue.getNumberText(element)));
			break;
		case DataType.DECIMAL:
			dv = DecimalValue.ofNullable(SchemaFormat.parseExponentialDecimal(JsonValue.getNumberText(element)));
			break;
		case DataType.FLOAT: {
			// The special strings are matched exactly before numeric parsing; an unparsable value
			// leaves null, which is then rejected.
			String text = JsonValue.getNumberText(element);
			switch (text) {
			case "NaN":
				dv = FloatValue.of(FloatConstant.nan());
				break;
			case "INF":
				dv = FloatValue.of(FloatConstant.positiveInfinity());
				break;
			case "-INF":
				dv = FloatValue.of(FloatConstant.negativeInfinity());
				break;
			default:
				dv = FloatValue.ofNullable(SchemaFormat.parseFloat(text));
				break;
			}
			break;
		}
		case DataType.DOUBLE: {
			String text = JsonValue.getNumberText(element);
			switch (text) {
			case "NaN":
				dv = DoubleValue.of(DoubleConstant.nan());
				break;
			case "INF":
				dv = DoubleValue.of(DoubleConstant.positiveInfinity());
				break;
			case "-INF":
				dv = DoubleValue.of(DoubleConstant.negativeInfinity());
				break;
			default:
				dv = DoubleValue.ofNullable(SchemaFormat.parseDouble(text));
				break;
			}
			break;
		}
		case DataType.UNSIGNED_BYTE:
			dv = UnsignedByte.ofNullable(SchemaFormat.parseUnsignedByte(JsonValue.getNumberText(element)));
			break;
		case DataType.UNSIGNED_SHORT:
			dv = UnsignedShort.ofNullable(SchemaFormat.parseUnsignedShort(JsonValue.getNumberText(element)));
			break;
		case DataType.GUID_VALUE:
			dv = GuidValue.parse(JsonValue.toString(element));
			break;
		case DataType.LOCAL_DATE:
			dv = LocalDate.parse(JsonValue.toString(element));
			break;
		case DataType.LOCAL_TIME:
			// Before 4.0 a time arrives as duration text, matching how pre-4.0 times are
			// formatted.
			dv = version < 400 ? JsonValue.parseTimeV3(JsonValue.toString(element)) :
					LocalTime.parse(JsonValue.toString(element));
			break;
		case DataType.LOCAL_DATE_TIME:
			// Before 4.0 a JSON string may hold a '/Date(ms)/' tick value; other element kinds go
			// through toString and must be strings.
			dv = version < 400 && element instanceof JsonString ?
					JsonValue.parseTicksLDT(Any_as_json_JsonString.cast(element).unquoted()) :
					LocalDateTime.parse(JsonValue.toString(element));
			break;
		case DataType.GLOBAL_DATE_TIME:
			// Bit 0x40000 reads local text and places it at offset zero, reversing the formatting
			// under the same bit.
			if ((context.getBindOptions() & 0x40000) != 0) {
				LocalDateTime ldt = LocalDateTime.parse(JsonValue.toString(element));
				dv = ldt != null ? ldt.toGlobal(0) : (GlobalDateTime) null;
			}
			else {
				dv = version < 400 && element instanceof JsonString ?
						JsonValue.parseTicksGDT(Any_as_json_JsonString.cast(element).unquoted()) :
						GlobalDateTime.parse(JsonValue.toString(element));
			}
			break;
		case DataType.DAY_TIME_DURATION:
			dv = DayTimeDuration.parse(JsonValue.toString(element));
			break;
		case DataType.YEAR_MONTH_DURATION:
			dv = YearMonthDuration.parse(JsonValue.toString(element));
			break;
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
			// A geo value that is not an object leaves null, so it fails the final check.
			if (element instanceof JsonObject) {
				JsonObject objectElement = (JsonObject) element;
				dv = GeoJson.parseObject(objectElement, type);
			}
			break;
		case DataType.COMPLEX_VALUE:
			dv = JsonValue.toComplexValue(element, Any_as_data_ComplexType.cast(type), context);
			break;
		case DataType.ENTITY_VALUE:
			dv = JsonValue.toEntityValue(element, Any_as_data_EntityType.cast(type), context);
			break;
		case DataType.ENUM_VALUE:
			dv = JsonValue.getEnumValue(Any_as_data_EnumType.cast(type), JsonValue.toString(element));
			break;
		case DataType.DATA_VALUE_LIST:
			dv = JsonValue.toBasicList(element, type, context);
			break;
		case DataType.COMPLEX_VALUE_LIST:
			dv = JsonValue.toComplexList(element, type, context);
			break;
		case DataType.ENTITY_VALUE_LIST:
			dv = JsonValue.toEntityList(element, type, context);
			break;
		// Other type codes leave null, so unsupported target types fail with cannotParse.
		default:
			break;
		}

		// Every conversion that yielded null ends here, so callers never receive null for a
		// non-null element.
		if (dv == null) {
			throw JsonException.cannotParse(element.toString(), type.getName());
		}

		return dv;
	}

	/** Converts a JSON number into a decimal type. */
	public static BigDecimal toDecimal(JsonElement element) {
		String text = JsonValue.getNumberText(element);
		BigDecimal value = SchemaFormat.parseDecimal(text);
		if (value == null) {
			throw JsonException.cannotParse(text, "decimal");
		}
		return value;
	}

	/** Converts a JSON number into a double type. */
	public static double toDouble(JsonElement element) {
		String text = JsonValue.getNumberText(element);
		Double value = SchemaFormat.parseDouble(text);
		if (value == null) {
			throw JsonException.cannotParse(text, "double");
		}
		return NullableDouble.getValue(value);
	}

	/** Converts a JsonArray to a entity list. */
	public static EntityValueList toEntityList(JsonElement element, DataType type, DataContext context) {
		// The type must be an entity list type. A null element gives an empty list.
		if (!type.isEntityList()) {
			throw JsonException.withMessage(
					CharBuffer.join2(CharBuffer.join2("Expected entity list type (parameter), found ", ObjectFunction.toString((Object) type)), "."));
		}
		if (element == null) {
			return new EntityValueList(0).withType(type);
		}
		int version = context.getVersionCode();
		AtOData odata = AtOData.forVersion(version);
		JsonElement nextElement = element;
		String deltaLink = null;
		String nextLink = null;
		String readLink = null;
		Long totalCount = null;
		JsonArray jsonArray = JsonArray.empty;
		EntityValueList list = EntityValueList.empty;
		if (nextElement instanceof JsonObject) {
			JsonObject objectValue = (JsonObject) nextElement;
			// The wrapper field is the context's entity-list wrapper when it is not empty, and the
			// value field otherwise; it must be present as an array.
			String valueField = StringDefault.ifEmpty(context.getEntityListWrapper(), JsonValue.valueField(version));
			JsonArray value = objectValue.getArray(valueField);
			deltaLink = objectValue.getNullableString(odata.getDeltaLink());
			nextLink = objectValue.getNullableString(odata.getNextLink());
			readLink = objectValue.getNullableString(odata.getReadLink());
			totalCount = JsonValue.toNullableLong(objectValue.get(odata.count()));
			jsonArray = value;
			list = new EntityValueList(jsonArray.length()).withType(type);
			// From 4.0 a context URL can identify the entity set; when it does, the list's item
			// type becomes that set's entity type.
			if (version >= 400) {
				String contextURL = objectValue.getNullableString(odata.getContext());
				if (context.inferEntitySet(contextURL)) {
					EntitySet top = context.topExpected().getEntitySet();
					list.withItemType(top.getEntityType());
				}
			}
		}
		else {
			jsonArray = JsonArray.fromElement(nextElement);
			list = new EntityValueList(jsonArray.length()).withType(type);
		}
		if (deltaLink != null) {
			list.setDeltaLink(context.maybeRelative(deltaLink));
		}
		if (nextLink != null) {
			list.setNextLink(context.maybeRelative(nextLink));
		}
		if (readLink != null) {
			list.setReadLink(context.maybeRelative(readLink));
		}
		if (totalCount != null) {
			long totalCountValue = NullableLong.getValue(totalCount);
			list.setTotalCount(totalCountValue);
		}
		// Each item goes through the delta item parser, which yields either an entity or a changed
		// link; anything else throws. Null items are kept as null entries.
		for (int i = 0, n = jsonArray.length(); i < n; i++) {
			JsonElement arrayItem = jsonArray.get(i);
			if (arrayItem == null) {
				list.addNullable(null);
			}
			else {
				JsonElement itemElement = NullableObject.getValue(arrayItem);
				Object deltaItem = JsonDeltaStream.parseItem(itemElement, context, Any_as_data_EntityType.cast(type.getItemType()));
				if (deltaItem instanceof ChangedLink) {
					ChangedLink changedLink = (ChangedLink) deltaItem;
					if (list.getChangedLinks() == ChangedLinkList.empty) {
						list.setChangedLinks(new ChangedLinkList());
					}
					list.getChangedLinks().add(changedLink);
				}
				else if (deltaItem instanceof EntityValue) {
					EntityValue entityItem = (EntityValue) deltaItem;
					list.add(entityItem);
				}
				else {
					throw new UndefinedException();
				}
			}
		}
		return list;
	}

	/** Converts a JSON object to an entity value instance. */
	public static EntityValue toEntityValue(JsonElement element, EntityType type, DataContext context) {
		if (element == null) {
			return (EntityValue) null;
		}

		EntityType targetType = type;

		int version = context.getVersionCode();
		AtOData odata = AtOData.forVersion(version);

		// Pre-2.0-style payloads may nest the entity one level deeper.
		if (version <= 200) {
			/* Unwrap a single "results" object. */
			if (element instanceof JsonObject) {
				JsonObject objectElement = (JsonObject) element;
				if (objectElement.size() == 1) {
					JsonElement results = objectElement.get("results");
					if (results instanceof JsonObject) {
						JsonObject resultsObject = (JsonObject) results;
						// Skipped when the type has a 'results' property of its own, because then
						// the field is real data.
						if (!targetType.getPropertyMap().has("results")) {
							return JsonValue.toEntityValue(resultsObject, targetType, context);
						}
					}
				}
			}
		}

		JsonObject jsonObject = JsonObject.empty;
		UntypedList compactProperties = UntypedList.empty;

		DataContext.CompactItem compactItem = JsonValue.compactDecode(element, targetType, context);
		if (compactItem != null) {
			jsonObject = Any_as_json_JsonOrderedObject.cast(compactItem.getOrderedObject());
			compactProperties = compactItem.getPropertyList();
		}
		else {
			jsonObject = JsonObject.fromElement(element);
		}

		ExpectedItem expectedItem = context.topExpected();

		EntitySet entitySet = expectedItem.getEntitySet();
		if (entitySet == EntitySet.undefined) {
			// Infer the entity set from the context URL
			String contextURL = jsonObject.getNullableString(odata.getContext());
			// A successful inference replaces the expected item, its entity set and the target
			// type.
			if (context.inferEntitySet(contextURL)) {
				expectedItem = context.topExpected();
				entitySet = expectedItem.getEntitySet();
				targetType = entitySet.getEntityType();
			}
		}

		// A derived type on the expected item overrides the target type, and a type annotation in
		// the object can refine it further.
		StructureType derivedType = expectedItem.getDerivedType();
		if (derivedType instanceof EntityType) {
			EntityType derived = (EntityType) derivedType;
			targetType = derived;
		}

		EntityType resolvedType = JsonValue.actualEntityType(jsonObject, targetType, context);

		// System flags are cleared before filling. Properties must be set before
		// processControlInformation runs, because it ends by taking a snapshot.
		EntityValue entity = EntityValue.ofType(resolvedType).inSet(entitySet);
		boolean lockWasEnabled = DataInternal.lockDisable(entity);
		entity.setSystemFlags(0);
		JsonValue.toStructureProperties(jsonObject, entity, resolvedType, context, compactProperties);
		JsonValue.processControlInformation(jsonObject, entity, context);
		DataInternal.lockRestore(entity, lockWasEnabled);

		return entity;
	}

	/** Converts a JSON number into a float type. */
	public static float toFloat(JsonElement element) {
		// Strict conversion: text that does not parse throws at once instead of returning null.
		// The other to* converters below behave the same way.
		String text = JsonValue.getNumberText(element);
		Float value = SchemaFormat.parseFloat(text);
		if (value == null) {
			throw JsonException.cannotParse(text, "float");
		}
		return NullableFloat.getValue(value);
	}

	/** Converts a JSON number into an integer type. */
	public static int toInt(JsonElement element) {
		String text = JsonValue.getNumberText(element);
		Integer value = SchemaFormat.parseInt(text);
		if (value == null) {
			throw JsonException.cannotParse(text, "int");
		}
		return NullableInt.getValue(value);
	}

	/** Converts a JSON number into an integer type. */
	public static BigInteger toInteger(JsonElement element) {
		String text = JsonValue.getNumberText(element);
		BigInteger value = SchemaFormat.parseInteger(text);
		if (value == null) {
			throw JsonException.cannotParse(text, "integer");
		}
		return value;
	}

	/** Converts a JSON number into a long type. */
	public static long toLong(JsonElement element) {
		String text = JsonValue.getNumberText(element);
		Long value = SchemaFormat.parseLong(text);
		if (value == null) {
			throw JsonException.cannotParse(text, "long");
		}
		return NullableLong.getValue(value);
	}

	/** Converts a nullable JSON string into binary data. */
	public static byte[] toNullableBinary(JsonElement element) {
		// The nullable variants return Java null for a null element and otherwise delegate to the
		// strict converter.
		if (element == null) {
			return (byte[]) null;
		}
		return JsonValue.toBinary(element);
	}

	/** Converts a nullable JSON boolean into a nullable Boolean type. */
	public static Boolean toNullableBoolean(JsonElement element) {
		if (element == null) {
			return (Boolean) null;
		}
		return JsonValue.toBoolean(element);
	}

	/** Converts a nullable JSON number into a nullable Byte type. */
	public static Byte toNullableByte(JsonElement element) {
		if (element == null) {
			return (Byte) null;
		}
		return JsonValue.toByte(element);
	}

	/** Converts a nullable JSON string into a nullable Character type. */
	public static Character toNullableChar(JsonElement element) {
		if (element == null) {
			return (Character) null;
		}
		return JsonValue.toChar(element);
	}

	/** Converts a nullable JSON number into a nullable decimal type. */
	public static BigDecimal toNullableDecimal(JsonElement element) {
		if (element == null) {
			return (BigDecimal) null;
		}
		return JsonValue.toDecimal(element);
	}

	/** Converts a nullable JSON number into a nullable Double type. */
	public static Double toNullableDouble(JsonElement element) {
		if (element == null) {
			return (Double) null;
		}
		return JsonValue.toDouble(element);
	}

	/** Converts a nullable JSON number into a nullable Float type. */
	public static Float toNullableFloat(JsonElement element) {
		if (element == null) {
			return (Float) null;
		}
		return JsonValue.toFloat(element);
	}

	/** Converts a nullable JSON number into a nullable Integer type. */
	public static Integer toNullableInt(JsonElement element) {
		if (element == null) {
			return (Integer) null;
		}
		return JsonValue.toInt(element);
	}

	/** Converts a nullable JSON number into a nullable integer type. */
	public static BigInteger toNullableInteger(JsonElement element) {
		if (element == null) {
			return (BigInteger) null;
		}
		return JsonValue.toInteger(element);
	}

	/** Converts a nullable JSON number into a nullable Long type. */
	public static Long toNullableLong(JsonElement element) {
		if (element == null) {
			return (Long) null;
		}
		return JsonValue.toLong(element);
	}

	/** Converts a nullable JSON number into a nullable Short type. */
	public static Short toNullableShort(JsonElement element) {
		if (element == null) {
			return (Short) null;
		}
		return JsonValue.toShort(element);
	}

	/** Converts a nullable JSON string into a nullable String type. */
	public static String toNullableString(JsonElement element) {
		if (element == null) {
			return null;
		}
		return JsonValue.toString(element);
	}

	/** Converts a JSON number into a short type. */
	public static short toShort(JsonElement element) {
		String text = JsonValue.getNumberText(element);
		Short value = SchemaFormat.parseShort(text);
		if (value == null) {
			throw JsonException.cannotParse(text, "short");
		}
		return NullableShort.getValue(value);
	}

	/** Converts a JSON string into a string type. */
	public static String toString(JsonElement element) {
		return JsonValue.getStringText(element);
	}

	/** Sets structure properties from a JSON object. */
	private static void toStructureProperties(JsonObject jsonObject, StructureBase structure, StructureType structureType, DataContext context, UntypedList compactProperties) {
		int version = context.getVersionCode();
		AtOData odata = AtOData.forVersion(version);
		boolean atLeastV4 = version >= 400;

		// Stream properties
		PropertyList streamProperties = structureType.getStreamProperties();
		// Stream links are read first, independently of the field loop, which later skips stream
		// properties.
		for (int propertyIndex = 0, propertyCount = streamProperties.length(); propertyIndex < propertyCount; propertyIndex++) {
			Property property = streamProperties.get(propertyIndex);
			StreamLink streamLink = structure.getStreamLink(property);
			if (atLeastV4) {
				streamLink.setMediaType(jsonObject.getNullableString(CharBuffer.join2(property.getName(), odata.getMediaContentType())));
				streamLink.setEntityTag(jsonObject.getNullableString(CharBuffer.join2(property.getName(), odata.getMediaEtag())));
				streamLink.setEditLink(context.maybeRelative(jsonObject.getNullableString(CharBuffer.join2(property.getName(), odata.getMediaEditLink()))));
				streamLink.setReadLink(context.maybeRelative(jsonObject.getNullableString(CharBuffer.join2(property.getName(), odata.getMediaReadLink()))));
			}
			else {
				JsonObject streamVal = jsonObject.getNullableObject(property.getName());
				if (streamVal != null) {
					JsonObject streamRes = streamVal.getNullableObject(JsonValue.V3_MEDIARESOURCE);
					if (streamRes != null) {
						streamLink.setMediaType(streamRes.getNullableString(odata.getMediaContentType()));
						streamLink.setEntityTag(streamRes.getNullableString(odata.getMediaEtag()));
						streamLink.setEditLink(context.maybeRelative(streamRes.getNullableString(odata.getMediaEditLink())));
						streamLink.setReadLink(context.maybeRelative(streamRes.getNullableString(odata.getMediaReadLink())));
					}
				}
			}
		}

		// Other properties
		StructureData structureData = DataInternal.structureData(structure);
		// Values are written straight into the structure's data and presence arrays by property
		// ID, bypassing the setters.
		BooleanArray structureHas = DataInternal.structureHas(structure);

		// 16777216 equals 0x1000000, the bit that fromStructureProperties reads as
		// openApiCompatible. So fields written under their JSON field names are looked up by those
		// names.
		PropertyMap propertyMap = context.getBindOption(16777216) ?
				structureType.getJsonFieldMap() : structureType.getPropertyMap();

		int index = 0;
		MapIteratorFromString mapIterator = Any_as_core_UntypedMapFromString.cast(jsonObject.getUntypedMap()).iteratorFromString();

		// Fields are walked either through the compact template, pairing ordered entries with
		// their precomputed properties, or through the map iterator. The Assert covers the
		// iterator running out before size() fields.
		int countCompact = compactProperties.length();
		boolean isCompact = countCompact > 0;

		JsonObject.EntryList orderedEntries = isCompact ? Any_as_json_JsonOrderedObject.cast(jsonObject).orderedEntries() : JsonObject.EntryList.empty;

		for (int endIndex = isCompact ? countCompact : jsonObject.size(); index < endIndex; index++) {

			String fieldName = "";
			JsonElement fieldValue = null;
			Property fieldProperty = null;

			if (isCompact) {
				JsonObject.Entry orderedEntry = orderedEntries.get(index);
				fieldName = orderedEntry.getKey();
				fieldValue = orderedEntry.getValue();
				fieldProperty = Any_asNullable_data_Property.cast(compactProperties.get(index));
			}
			else if (mapIterator.next()) {
				fieldName = mapIterator.getKey();
				fieldValue = Any_asNullable_json_JsonElement.cast(mapIterator.getValue());
				fieldProperty = propertyMap.get(fieldName);
			}
			else {
				Assert.error(CharBuffer.join3(CharBuffer.join2("index = ", IntFunction.toString(index)), ", jsonObject size = ", IntFunction.toString(jsonObject.size())));
			}

			// A field with no matching property is an annotation, a dynamic field, or unknown.
			if (fieldProperty == null) {
				// Not a structure property - could be an instance annotation
				int atPos = StringFunction.indexOfChar(fieldName, '@');
				if (atPos == -1) {
					// Before 4.0, fields starting with '__', such as __metadata, are control
					// information and are ignored.
					if (!atLeastV4 && StringFunction.startsWith(fieldName, "__")) {
					}
					else {
						// For open types the type comes from a companion type annotation or is
						// inferred from the value. On a type that is not open, the field is
						// dropped.
						if (structureType.isOpenType()) {
							String typeName = null;
							if (atLeastV4) {
								typeName = jsonObject.getNullableString(CharBuffer.join2(fieldName, odata.getType()));
							}
							else {
								typeName = jsonObject.getNullableString(CharBuffer.join2(fieldName, "@odata.type"));
							}
							DataType openType = resolveOpenType(typeName, fieldValue, context);
							if (openType != BasicType.UNKNOWN) {
								DataValueMap dynamic = structure.getDynamicProperties();
								DataValue openValue = JsonValue.toDataValue(fieldValue, openType, context);
								dynamic.set(fieldName, openValue);
							}
						}
					}
					continue;
				}
				else {
					String atPrefix = StringFunction.slice(fieldName, 0, atPos);
					String atSuffix = StringFunction.slice(fieldName, atPos + 1);
					switch (atSuffix) {
					case "odata.bind":
						Property bindProperty = propertyMap.get(atPrefix);
						if (bindProperty != null) {
							JsonValue.addNavigationReference(fieldValue, bindProperty, structure, context);
						}
						break;
					case "odata.count":
						// fall through
					case "count":
						// A count that arrives before its list creates an empty list carrying the
						// total. If the list field follows, it replaces that list, and from 4.0
						// the list branch reads the count again by key.
						Property countProperty = propertyMap.get(atPrefix);
						if (countProperty != null && !structure.hasDataValue(countProperty)) {
							long count = JsonValue.toLong(fieldValue);
							EntityValueList list = new EntityValueList(0).withType(countProperty.getType());
							list.setTotalCount(count);
							structure.setDataValue(countProperty, list);
						}
						break;
					default:
						JsonValue.addInstanceAnnotation(atPrefix, atSuffix, fieldValue, structure, context);
						break;
					}
					continue;
				}
			}
			else if (fieldProperty.isStream()) {
				continue;
			}
			else {
				// From 4.01, reference syntax on a navigation property means a bind, not inline
				// data.
				if (fieldProperty.isNavigation() && version >= 401 && JsonValue.isNavigationReference(fieldValue, fieldProperty)) {
					JsonValue.addNavigationReference(fieldValue, fieldProperty, structure, context);
				}
				else {
					try {
						DataType dt = fieldProperty.getType();

						int propertyID = fieldProperty.getId();

						if (fieldValue != null) {

							int tc = dt.getCode();

							DataValue dv = null;

							switch (tc) {
							case DataType.ENTITY_VALUE: {
								// The child's entity set comes from the owner's navigation
								// bindings, or is undefined. It is pushed as expected while the
								// child is parsed and popped afterwards.
								EntitySet entitySet = EntitySet.undefined;

								if (structure instanceof EntityValue) {
									EntityValue entityStructure = (EntityValue) structure;
									entitySet = entityStructure.getEntitySet();
								}

								EntitySet childES = Default_undefined_EntitySet.ifNull(
										entitySet.getPathBindings().get(fieldProperty.getName()));

								// From 4.0 a navigation link turns the value into a reference and
								// any inline content is ignored. A link that parses as a canonical
								// URL gives a keyed reference.
								if (atLeastV4) {
									String uri = context.maybeRelative(jsonObject.getNullableString(
											CharBuffer.join2(fieldProperty.getName(), odata.getNavigationLink())));
									if (uri != null) {
										context.pushExpected(childES);
										EntityValue canon = QueryParser.parseCanonicalURL(uri, context);
										context.popExpected();

										if (canon != null) {
											canon.setReference(true);
											canon.setReadLink(uri);
											dv = canon;
										}
										else {
											EntityValue child = EntityValue.ofType(fieldProperty.getEntityType());
											DataInternal.withoutLock(child, () -> {
												child.setReference(true);
												child.setReadLink(uri);
											});
											dv = child;
										}
										break;
									}
								}
								else {
									// Before 4.0 a __deferred object becomes a reference, unless
									// bit 0x80000 is set (read as offline download in
									// processControlInformation); then no value is stored.
									if (fieldValue instanceof JsonObject) {
										JsonObject objectFieldValue = (JsonObject) fieldValue;
										JsonObject deferred = objectFieldValue.getNullableObject(JsonValue.V3_DEFERRED);
										if (deferred != null) {
											if ((context.getBindOptions() & 0x80000) == 0) {
												String deferredUri = deferred.getString(JsonValue.V3_URI);

												context.pushExpected(childES);
												EntityValue deferredCanon = QueryParser.parseCanonicalURL(deferredUri, context);
												context.popExpected();

												if (deferredCanon != null) {
													deferredCanon.setReference(true);
													deferredCanon.setReadLink(context.maybeRelative(deferredUri));
													dv = deferredCanon;
													break;
												}
												EntityValue deferredChild = EntityValue.ofType(fieldProperty.getEntityType());
												DataInternal.withoutLock(deferredChild, () -> {
													deferredChild.setReference(true);
													deferredChild.setReadLink(context.maybeRelative(deferredUri));
												});
												dv = deferredChild;
											}
											break;
										}
									}
								}
								context.pushExpected(childES);
								dv = JsonValue.toEntityValue(fieldValue, Any_as_data_EntityType.cast(dt), context);
								context.popExpected();
								break;
							}
							case DataType.ENTITY_VALUE_LIST: {
								EntitySet entitySet = EntitySet.undefined;

								if (structure instanceof EntityValue) {
									EntityValue listStructure = (EntityValue) structure;
									entitySet = listStructure.getEntitySet();
								}

								EntitySet childES = Default_undefined_EntitySet.ifNull(
										entitySet.getPathBindings().get(fieldProperty.getName()));

								// From 4.0 a navigation link makes the list a reference list and
								// any inline items are ignored.
								if (atLeastV4) {
									String url = context.maybeRelative(jsonObject.getNullableString(
											CharBuffer.join2(fieldProperty.getName(), odata.getNavigationLink())));

									if (url != null) {
										EntityValueList childList = new EntityValueList().withType(fieldProperty.getType());
										childList.setReference(true);
										childList.setReadLink(url);
										dv = childList;
										break;
									}
								}
								else {
									if (fieldValue instanceof JsonObject) {
										JsonObject objectFieldValue = (JsonObject) fieldValue;
										JsonObject deferred = objectFieldValue.getNullableObject(JsonValue.V3_DEFERRED);
										if (deferred != null) {
											if ((context.getBindOptions() & 0x80000) == 0) {
												String deferredUri = context.maybeRelative(deferred.getString(JsonValue.V3_URI));
												EntityValueList deferredList = new EntityValueList().withType(fieldProperty.getType());
												deferredList.setReference(true);
												deferredList.setReadLink(deferredUri);
												dv = deferredList;
											}
											break;
										}
									}
								}
								context.pushExpected(childES);
								dv = JsonValue.toEntityList(fieldValue, dt, context);
								context.popExpected();
								// After an inline list from 4.0, the next link and count are read
								// from the companion keys beside the property.
								if (atLeastV4) {
									String nextUrl = context.maybeRelative(jsonObject.getNullableString(
											CharBuffer.join2(fieldProperty.getName(), odata.getNextLink())));

									if (nextUrl != null) {
										if (dv instanceof DataValueList) {
											DataValueList dataValueList = (DataValueList) dv;
											dataValueList.setNextLink(nextUrl);
										}
										else if (dv instanceof ComplexValueList) {
											ComplexValueList complexValueList = (ComplexValueList) dv;
											complexValueList.setNextLink(nextUrl);
										}
										else if (dv instanceof EntityValueList) {
											EntityValueList entityValueList = (EntityValueList) dv;
											entityValueList.setNextLink(nextUrl);
										}
									}

									Long totalCount = null;
									JsonElement countElement = jsonObject.get(CharBuffer.join2(fieldProperty.getName(), odata.count()));
									if (countElement != null) {
										totalCount = JsonValue.toLong(countElement);
									}

									if (totalCount != null) {
										long countValue = NullableLong.getValue(totalCount);
										if (dv instanceof EntityValueList) {
											EntityValueList countedList = (EntityValueList) dv;
											countedList.setTotalCount(countValue);
										}
									}
								}
								break;
							}
							default:
								dv = JsonValue.toDataValue(fieldValue, dt, context);
								break;
							}

							// Only a non-null value marks the property as present. A deferred link
							// skipped during an offline download leaves it unset.
							if (dv != null) {
								structureData.set(propertyID, dv);
								structureHas.set(propertyID, true);
							}
						}
						else {
							// JSON null is accepted only for nullable properties, and is recorded
							// as present with a null value.
							if (!fieldProperty.isNullable()) {
								throw JsonException.withMessage(CharBuffer.join3("Server returned a null value for non-nullable property ", fieldProperty.getQualifiedName(), "."));
							}

							structureData.set(propertyID, (DataValue) null);
							structureHas.set(propertyID, true);
						}
					}
					catch (RuntimeException error) {
						// A JsonException gets 'For property: <name>' added once, naming the
						// innermost property, because outer levels find the marker already in the
						// message. Other errors pass through unchanged.
						if (error instanceof JsonException) {
							JsonException jsonError = (JsonException) error;
							String forProperty = "For property: ";
							if (!StringFunction.includes(StringDefault.emptyIfNull(jsonError.getMessage()), forProperty)) {
								throw JsonException.withCauseAndMessage(jsonError, CharBuffer.join2(forProperty, fieldProperty.getQualifiedName()));
							}
						}
						throw error;
					}
				}
			}
		}

	}

	/** Returns the response document without the "d" wrapper used before OData 4.0. */
	private static JsonElement unwrapDocument(JsonElement document, DataContext context) {
		int version = context.getVersionCode();
		// Before 4.0 the 'd' wrapper is optional; without it the object itself is used. The
		// document must be an object in every version.
		boolean isWrapped = version < 400;

		JsonObject objectDocument = JsonObject.fromElement(document);
		JsonElement innerDocument = isWrapped ?
				objectDocument.get("d") :
				Any_asNullable_json_JsonElement.cast(objectDocument);

		if (isWrapped && innerDocument == null) {
			innerDocument = (JsonElement) objectDocument;
		}

		return NullableObject.getValue(innerDocument);
	}

	private static String validateEntityTag(String tag) {
		// checkETag decides; a rejected tag throws with the tag in the message.
		if (DataInternal.checkETag(tag)) {
			return tag;
		}
		throw JsonException.withMessage(CharBuffer.join2("Invalid ETag string: ", tag));
	}

	/** Returns the value field name depending on OData version number (before v4: "results", v4: "value"). */
	static String valueField(int version) {
		// For example, version code 300 gives 'results' and 400 gives 'value'.
		return version < 400 ? "results" : "value";
	}

	/** Wraps the response document in a "d" object before OData 4.0. */
	private static JsonElement wrapDocument(JsonElement document, DataContext context) {
		int version = context.getVersionCode();
		// Counterpart of unwrapDocument: the 'd' wrapper is added only before 4.0.
		boolean isWrapped = version < 400;

		if (isWrapped) {
			JsonObject wrapper = new JsonObject().withVersion(version);
			wrapper.set("d", document);
			return wrapper;
		}
		else {
			return document;
		}
	}

	/** Creates a new annotation instance. */
	private static Annotation newAnnotation(String propertyName, String qualifier, AnnotationTerm term, DataValue explicitValue) {
		// propertyName is null for a structure-level annotation, as passed by
		// addInstanceAnnotation.
		Annotation annotation = new Annotation();
		annotation.setPropertyName(propertyName);
		annotation.setQualifier(qualifier);
		annotation.setTerm(term);
		annotation.setExplicitValue(explicitValue);
		return annotation;
	}

	/** Creates a new compact item without setting ordered object. */
	private static DataContext.CompactItem newCompactItem(StructureType structureType) {
		// The ordered object is filled in later by compactDecode, once the first object of this
		// type is seen.
		DataContext.CompactItem compactItem = new DataContext.CompactItem();
		compactItem.setStructureType(structureType);
		return compactItem;
	}

	/** Creates a new compact item with ordered object. */
	private static DataContext.CompactItem newCompactItemWithObject(Object orderedObject, StructureType structureType) {
		DataContext.CompactItem compactItem = new DataContext.CompactItem();
		compactItem.setOrderedObject(orderedObject);
		compactItem.setStructureType(structureType);
		return compactItem;
	}
}
