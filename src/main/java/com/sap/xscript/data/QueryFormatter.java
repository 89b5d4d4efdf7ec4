/*
 * Builds OData request URL text from a DataQuery, and canonical, edit and read links from an
 * EntityValue, with the syntax varying by the context's version code (compared against 200, 300
 * and 400). format assembles three parts in order: a resource prefix (entity set path, key,
 * property path, derived type and $count, or a method call), a query string of system options from
 * the formatXxx helpers, and a suffix of parameter aliases. Literal values pass through
 * formatDataValue, which dispatches on the value's class and type code and recurses into paths,
 * operators, functions and lists. The DataContext is shared mutable state: its bind options steer
 * encoding, and string literals may be registered on it as aliases that format emits at the end.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.BooleanFunction;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.FloatFunction;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ShortFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.json.JsonValue;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Every member is static. Bit 0x100 of the context's bind options is raised just before a key or a
 * version 400 parameter is formatted and cleared right after, and formatDataValue reads that bit
 * to decide how to encode some literals.
 */
public abstract class QueryFormatter {

	/**
	 * Writes the key part of an entity's URL. A singleton gets nothing, and an entity with a
	 * positive system key gets "($n)". Otherwise the key property values are written: under bind
	 * option 4194304 each becomes a '/'-prefixed segment from its plain toString, and otherwise
	 * they are formatted literals inside parentheses.
	 */
	private static void appendKeyPredicate(CharBuffer buffer, EntityValue entity, DataContext context) {

		EntitySet entitySet = entity.getEntitySet();
		if (entitySet.isSingleton()) {
			return;
		}

		// A system key of zero or below falls through to the key properties; a system key of 12
		// gives "($12)".
		long systemKey = entity.getSystemKey();
		if (systemKey > 0) {
			buffer.add('(');
			buffer.add('$');
			buffer.append(LongFunction.toString(systemKey));
			buffer.add(')');
			return;
		}

		EntityType entityType = entity.getEntityType();
		PropertyList keyProperties = entityType.getKeyProperties();

		if (context.getBindOption(4194304)) {

			int propertyCount = keyProperties.length();
			for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
				Property property = keyProperties.get(propertyIndex);
				buffer.add('/');

				// A missing key value makes undefinedKeyProperty throw, so a partial key is never
				// returned.
				DataValue dv = entity.getOptionalValue(property);
				if (dv == null) {
					undefinedKeyProperty(property);
				}
				else {
					buffer.append(dv.toString());
				}
			}

		}
		else {

			buffer.add('(');

			int keyCount = keyProperties.length();
			for (int index = 0; index < keyCount; index++) {
				Property property = keyProperties.get(index);
				if (index > 0) {
					buffer.add(',');
				}
				DataValue dv = entity.getOptionalValue(property);
				if (dv == null) {
					undefinedKeyProperty(property);
				}
				else {
					// A single key is written bare, as "(5)"; compound keys name each property by
					// its encoded name, as "(OrderID=5,Line=2)".
					if (keyCount != 1) {
						buffer.append(property.getEncodedName());
						buffer.add('=');
					}
					buffer.append(formatDataValue(dv, context));
				}
			}

			buffer.add(')');

		}

	}

	/**
	 * Returns the query's stored URL unchanged when one is set; otherwise the prefix, options and
	 * alias suffix are built in turn.
	 */
	public static String format(DataQuery query, DataContext context) {

		String url = query.getUrl();
		if (url != null) {
			return url;
		}

		int version = context.getVersionCode();

		// Each option helper returns either "" or text that starts with the separator, so the
		// joined text starts with '&' whenever any option exists.
		char separator = '&';
		String options = CharBuffer.join9(
				formatSelect(query, context, separator),
				formatExpand(query, context, separator),
				formatFilter(query, context, separator),
				formatSearch(query, context, separator),
				formatCustom(query, context, separator),
				formatOrderBy(query, context, separator),
				formatSkipTop(query, context, separator),
				formatInlineCount(query, context, separator),
				formatAggregation(query, context, separator));
		// The first '&' opens the query string: "&$select=Name&$top=10" becomes
		// "?$select=Name&$top=10".
		if (StringFunction.startsWith(options, "&")) {
			options = CharBuffer.join2("?", StringFunction.substring(options, 1));
		}

		String prefix = "";
		EntitySet entitySet = query.getEntitySet();
		DataMethodCall methodCall = query.getMethodCall();

		// A method call replaces the entity-set prefix entirely; formatCall writes the entity set
		// and key itself when the method is bound.
		if (methodCall != null) {

			prefix = formatCall(query, methodCall, context);

			// Below version 400, formatCall writes call parameters as a query string that starts
			// with '?', except for POST above version 200. The options must then continue it with
			// '&' instead of opening a second query string.
			if (version < 400) {
				// This condition mirrors the one formatCall uses to decide whether parameters go
				// into the URL, and a call with no parameters writes no '?', so the options keep
				// theirs.
				if (methodCall.getParameters().length() != 0
						&& (NullableString.hasValue(methodCall.getMethod().getHttpMethod(), "POST") == false || version <= 200)) {
					if (StringFunction.startsWith(options, "?")) {
						options = CharBuffer.join2("&", StringFunction.substring(options, 1));
					}
				}
			}

		}
		else if (entitySet != null) {

			EntityKey entityKey = query.getEntityKey();
			String keyString = "";
			if (entityKey != null) {
				// Singletons take no key even when one is given.
				if (!entitySet.isSingleton()) {
					// The path bit covers only the key literals; it is cleared again so the
					// options that follow format normally.
					context.setBindOptions(context.getBindOptions() | 0x100);
					keyString = formatEntityKey(entityKey, entitySet.getEntityType(), context);
					context.setBindOptions(context.getBindOptions() & ~0x100);
				}
			}

			// The prefix grows in a fixed order: set path, key, property path or /$value, derived
			// type, then /$count, for example "Orders(5)/Items/$count".
			prefix = CharBuffer.join2(entitySet.getEncodedPath(), keyString);

			DataPath propertyPath = query.getPropertyPath();
			if (propertyPath != null) {
				EntityType entityType = entitySet.getEntityType();
				// A path to the media property of a media entity type becomes the "/$value"
				// segment instead of the property name.
				if (entityType.isMedia() && propertyPath.isProperty(entityType.getMediaProperty())) {
					prefix = CharBuffer.join2(prefix, "/$value");
				}
				else {
					prefix = CharBuffer.join3(prefix, "/", formatDataPath(propertyPath, context));
				}
			}

			StructureType derivedType = query.getDerivedType();
			if (derivedType != null) {
				// The derived type is a cast segment using its percent-encoded qualified name.
				prefix = CharBuffer.join3(prefix, "/", StringFunction.percentEncode(derivedType.getQualifiedName()));
			}

			if (query.getCountOnly()) {
				prefix = CharBuffer.join2(prefix, "/$count");
			}

		}

		String suffix = "";
		// Aliases collected on the context while the prefix and options were formatted are written
		// last as "@name=value". The first alias opens the query string with '?' only when no
		// options were written; otherwise each alias continues with '&'.
		DataValueMap aliasValues = context.getAliasValues();
		if (aliasValues != null) {
			CharBuffer cb = new CharBuffer();
			DataValueMap.EntryList entries = aliasValues.entries();
			int entryCount = entries.length();
			for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
				DataValueMap.Entry entry = entries.get(entryIndex);
				String name = entry.getKey();
				DataValue value = entry.getValue();
				cb.add(cb.getLength() == 0 && options.length() == 0 ? '?' : '&');
				cb.add('@');
				cb.append(name);
				cb.add('=');
				cb.append(formatDataValue(value, context));
			}
			suffix = cb.toString();
		}

		return CharBuffer.join3(prefix, options, suffix);

	}

	/**
	 * Writes $apply only at version 400 and above. It returns "" below that, or when there is
	 * neither a group transform nor any transform values.
	 */
	static String formatAggregation(DataQuery query, DataContext context, char separator) {

		int version = context.getVersionCode();

		if (version < 400) {
			return "";
		}

		TransformValueList items = Default_empty_TransformValueList.ifNull(query.getTransformValues());
		GroupTransform queryGroupTransform = query.getGroupTransform();

		if (items.length() == 0 && queryGroupTransform == null) {
			return "";
		}

		CharBuffer buffer = new CharBuffer();

		buffer.add(separator);
		buffer.append("$apply=");

		boolean first = true;

		// With a group transform, a new GroupTransform is started from its first grouping path and
		// given the remaining paths. It then receives the group's own transforms followed by the
		// query's transform values, and all of it is written as one groupby(...).
		if (queryGroupTransform != null) {

			GroupTransform proxyGroupTransform = null;
			boolean isFirst = true;

			PropertyPathList groupingPaths = queryGroupTransform.getGroupingPaths();
			int groupingCount = groupingPaths.length();
			for (int groupingIndex = 0; groupingIndex < groupingCount; groupingIndex++) {
				PropertyPath item = groupingPaths.get(groupingIndex);
				if (isFirst) {
					proxyGroupTransform = GroupTransform.groupBy(item);
					isFirst = false;
				}
				else {
					NullableObject.getValue(proxyGroupTransform).getGroupingPaths().add(item);
				}
			}

			if (proxyGroupTransform != null) {

				TransformValueList queryTransformValues = queryGroupTransform.getTransformValues();
				if (queryTransformValues != null) {
					int transformCount = queryTransformValues.length();
					for (int transformIndex = 0; transformIndex < transformCount; transformIndex++) {
						TransformValue transformValue = queryTransformValues.get(transformIndex);
						proxyGroupTransform.transform(transformValue);
					}
				}

				int itemCount = items.length();
				for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
					TransformValue item = items.get(itemIndex);
					proxyGroupTransform.transform(item);
				}

				buffer.append(formatTransformValue(proxyGroupTransform, context));

			}

		}
		else {

			// Without a group transform, the values are chained with '/', as
			// "$apply=filter(...)/aggregate(...)".
			int itemCount = items.length();
			for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
				TransformValue item = items.get(itemIndex);
				if (!first) {
					buffer.append("/");
				}
				first = false;
				buffer.append(formatTransformValue(item, context));
			}

		}

		return buffer.toString();

	}

	/**
	 * Builds the resource path of a function or action call. A bound method first writes its
	 * binding target: the entity set path, its key and any offline key as "($n)", then '/'.
	 * Without an entity set, the target is the resource path's data path, if it has one, followed
	 * by '/'. The method's percent-encoded resource path follows.
	 */
	static String formatCall(DataQuery query, DataMethodCall call, DataContext context) {

		int version = context.getVersionCode();
		boolean atMostV2 = version <= 200;
		boolean atLeastV4 = version >= 400;

		CharBuffer buffer = new CharBuffer();

		EntitySet entitySet = query.getEntitySet();
		EntityKey entityKey = query.getEntityKey();
		DataMethod dataMethod = call.getMethod();
		ParameterList parameters = call.getParameters();

		if (dataMethod.isBound()) {
			if (entitySet != null) {

				buffer.append(entitySet.getEncodedPath());

				if (entityKey != null) {
					// Key literals are formatted with the path bit set, and the bit is cleared
					// before any parameter is written.
					context.setBindOptions(context.getBindOptions() | 0x100);
					String keyString = formatEntityKey(entityKey, entitySet.getEntityType(), context);
					context.setBindOptions(context.getBindOptions() & ~0x100);
					buffer.append(keyString);
				}

				Long offlineKey = query.getOfflineKey();
				if (offlineKey != null) {
					long offlineValue = NullableLong.getValue(offlineKey);
					buffer.append("($");
					buffer.append(LongFunction.toString(offlineValue));
					buffer.add(')');
				}

				buffer.add('/');

			}
			else {

				ResourcePath resourcePath = query.getResourcePath();
				if (resourcePath != null) {
					DataPath dataPath = resourcePath.getDataPath();
					if (dataPath != null) {
						buffer.append(formatDataPath(dataPath, context));
					}
					buffer.add('/');
				}

			}
		}

		buffer.append(StringFunction.percentEncode(dataMethod.getResourcePath()));

		// Parameters go into the URL unless the HTTP method is POST above version 200. At 400 and
		// above they are written as "Name(a=1,b=2)", so no parameters gives "Name()". Below 400
		// they are written as "Name?a=1&b=2".
		if (NullableString.hasValue(dataMethod.getHttpMethod(), "POST") == false || atMostV2) {

			if (atLeastV4) {
				buffer.add('(');
			}

			boolean first = true;
			int parameterCount = parameters.length();
			for (int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++) {
				Parameter parameter = parameters.get(parameterIndex);
				if (first) {
					first = false;
					if (!atLeastV4) {
						buffer.append("?");
					}
				}
				else if (atLeastV4) {
					buffer.append(",");
				}
				else {
					buffer.append("&");
				}
				buffer.append(StringFunction.percentEncode(parameter.getName()));
				buffer.add('=');
				// Only at version 400 do parameters sit inside the path, so only then are their
				// values formatted with the path bit, which can turn strings into @aliases.
				if (atLeastV4) {
					context.setBindOptions(context.getBindOptions() | 0x100);
				}
				buffer.append(formatDataValue(parameter.getValue(), context));
				if (atLeastV4) {
					context.setBindOptions(context.getBindOptions() & ~0x100);
				}
			}

			if (atLeastV4) {
				buffer.add(')');
			}

		}

		return buffer.toString();

	}

	/**
	 * Relative form: no service root is prepended.
	 */
	public static String formatCanonicalURL(EntityValue entity, DataContext context) {
		return formatCanonicalURL(entity, context, false);
	}

	/**
	 * Returns the entity's cached canonical text when it is set. Otherwise it writes the service
	 * root (only when absolute), then the set's context path under bind option 8 or its encoded
	 * path otherwise, then the key predicate. The saved bind options are given the path bit for
	 * the key and restored at the end, so on normal return the caller's options are unchanged.
	 */
	public static String formatCanonicalURL(EntityValue entity, DataContext context, boolean absolute) {

		String canon = entity.get_canon();
		if (canon != null) {
			return canon;
		}

		EntitySet entitySet = entity.getEntitySet();
		EntityType entityType = entity.getEntityType();
		int saveOptions = context.getBindOptions();

		String serviceRoot = absolute ? context.getServiceRoot() : "";
		boolean sendToClient = context.getBindOption(8);
		String encodedPath = sendToClient ? entitySet.getContextPath() : entitySet.getEncodedPath();
		context.setBindOptions(saveOptions | 0x100);

		String url = null;

		// A new entity must not already carry a system key; the message naming the key and type is
		// dumped with the stack and passed to Assert.error.
		if (entity.isNew() && entity.getSystemKey() != 0) {
			String errorMessage = CharBuffer.join4(
					CharBuffer.join2("BUG! EntityValue.isNew == true and EntityValue.systemKey == ", LongFunction
							.toString(entity.getSystemKey())), " (", entityType.getName(), ")");
			DebugConsole.dumpStack(errorMessage);
			Assert.error(errorMessage);
		}

		if (url == null) {

			int rootLength = serviceRoot.length();
			int pathLength = encodedPath.length();

			CharBuffer buffer = new CharBuffer(rootLength + pathLength + 12);
			if (rootLength != 0) {
				buffer.append(serviceRoot);
			}
			if (pathLength != 0) {
				buffer.append(encodedPath);
			}
			// Adds the key predicate, for example "Orders(5)", or "Orders($12)" when a system key
			// is set.
			appendKeyPredicate(buffer, entity, context);
			url = buffer.toString();

		}

		context.setBindOptions(saveOptions);
		return NullableString.getValue(url);

	}

	/**
	 * Writes each custom option as the separator followed by name=value, with name and value
	 * percent-encoded separately, in the map's entry order. A null map yields "".
	 */
	static String formatCustom(DataQuery query, DataContext context, char separator) {

		Ignore.valueOf_any(context);

		StringMap custom = query.getCustomOptions();
		if (custom == null) {
			return "";
		}

		CharBuffer buffer = new CharBuffer();

		StringMap.EntryList entries = custom.entries();
		int entryCount = entries.length();
		for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
			StringMap.Entry entry = entries.get(entryIndex);
			String name = entry.getKey();
			String value = entry.getValue();
			buffer.add(separator);
			buffer.append(StringFunction.percentEncode(name));
			buffer.add('=');
			buffer.append(StringFunction.percentEncode(value));
		}

		return buffer.toString();

	}

	/**
	 * Resolves a path to URL text using the first case that applies. An entity set gives its path
	 * plus a key unless it is a singleton; non-empty explicit segments are joined by '/'.
	 * Otherwise the parent's text plus '/' is followed by a lambda variable, a defined property or
	 * a dynamic property. A path matching none of these throws UndefinedException.
	 */
	static String formatDataPath(DataPath path, DataContext context) {

		EntitySet entitySet = path.getEntitySet();
		if (entitySet != null) {

			EntityKey entityKey = path.getEntityKey();
			String keyString = "";
			if (entityKey != null) {
				if (!entitySet.isSingleton()) {
					context.setBindOptions(context.getBindOptions() | 0x100);
					keyString = formatEntityKey(entityKey, entitySet.getEntityType(), context);
					context.setBindOptions(context.getBindOptions() & ~0x100);
				}
			}

			return CharBuffer.join2(entitySet.getEncodedPath(), keyString);

		}

		// Each segment is percent-encoded on its own, so the '/' separators stay literal.
		if (path.hasSegments()) {
			StringList segments = path.getPathSegments();
			if (segments.length() != 0) {
				CharBuffer buffer = new CharBuffer();
				int segmentCount = segments.length();
				for (int segmentIndex = 0; segmentIndex < segmentCount; segmentIndex++) {
					String segment = segments.get(segmentIndex);
					if (buffer.getLength() != 0) {
						buffer.add('/');
					}
					buffer.append(StringFunction.percentEncode(segment));
				}
				return buffer.toString();
			}
		}

		String prefix = "";

		// Recursing on the parent builds the path from its root; parent Customer with property
		// Name gives "Customer/Name".
		DataPath parent = path.getParentPath();
		if (parent != null) {
			prefix = CharBuffer.join2(formatDataPath(parent, context), "/");
		}

		String lambda = path.getLambdaVariable();
		if (lambda != null) {
			return CharBuffer.join2(prefix, lambda);
		}

		Property defined = path.getDefinedProperty();
		if (defined != null) {

			// An item index on a list property is written as "(2)" and takes precedence over an
			// entity key. An entity key is used only for entity-list properties and is formatted
			// against the item entity type, as in "Items(2)" or "Orders(5)".
			String indexPath =
					path.getItemIndex() != null && defined.getDataType().isList() ? CharBuffer.join2(CharBuffer.join2(
							"(", NullableInt.toString(path.getItemIndex())), ")") : null;
			String entityKeyPath =
					path.getEntityKey() != null && defined.getDataType().isEntityList() ? formatEntityKey(NullableObject
							.getValue(path.getEntityKey()), defined.getItemEntityType(), context) : null;

			return CharBuffer.join3(prefix, StringFunction.percentEncode(defined.getName()), indexPath != null ? indexPath
					: entityKeyPath != null ? entityKeyPath : "");

		}

		String dynamic = path.getDynamicProperty();
		if (dynamic != null) {
			return CharBuffer.join2(prefix, StringFunction.percentEncode(dynamic));
		}

		throw new UndefinedException();

	}

	/**
	 * Maps a data type to its Edm type name. Lists recurse, so a list of int gives
	 * "Collection(Edm.Int32)". Char maps to Edm.String, both arbitrary-precision types map to
	 * Edm.Decimal, and codes without a case fall back to the type's own name.
	 */
	static String formatDataType(DataType type, DataContext context) {

		if (type.isList()) {
			return CharBuffer.join3("Collection(", formatDataType(type.getItemType(), context), ")");
		}

		int version = context.getVersionCode();

		switch (type.getCode()) {
			case DataType.STRING:
				return "Edm.String";
			case DataType.BINARY: // TODO: precision?
				return "Edm.Binary";
			case DataType.BOOLEAN:
				return "Edm.Boolean";
			case DataType.CHAR:
				return "Edm.String";
			case DataType.BYTE:
				return "Edm.SByte";
			case DataType.SHORT:
				return "Edm.Int16";
			case DataType.INT:
				return "Edm.Int32";
			case DataType.LONG:
				return "Edm.Int64";
			case DataType.INTEGER: // TODO: precision?
				return "Edm.Decimal";
			case DataType.DECIMAL: // TODO: precision?
				return "Edm.Decimal";
			case DataType.FLOAT:
				return "Edm.Single";
			case DataType.DOUBLE:
				return "Edm.Double";
			case DataType.UNSIGNED_BYTE:
				return "Edm.Byte";
			case DataType.GUID_VALUE:
				return "Edm.Guid";
			case DataType.LOCAL_DATE:
				return "Edm.Date";
			case DataType.LOCAL_TIME:
				// Time of day and duration both map to Edm.Time below 400.
				return version >= 400 ? "Edm.TimeOfDay" : "Edm.Time";
			case DataType.LOCAL_DATE_TIME:
				return "Edm.DateTime";
			case DataType.GLOBAL_DATE_TIME:
				return "Edm.DateTimeOffset";
			case DataType.DAY_TIME_DURATION:
				return version >= 400 ? "Edm.Duration" : "Edm.Time";
			default:
				return type.getName();
		}

	}

	/**
	 * Formats one value as URL literal text, and null becomes "null". Class checks run first, so
	 * properties, paths, aliases, wrapped query values and query types never reach the type-code
	 * switch. Filters, operator calls and function calls are then delegated. Remaining literals
	 * depend on the version: at 300 and below many carry a prefix or suffix, so long 42 is "42L"
	 * there and "42" from 400.
	 */
	public static String formatDataValue(DataValue value, DataContext context) {

		int version = context.getVersionCode();
		boolean atMostV3 = version <= 300;

		if (value == null) {
			return "null";
		}

		if (value instanceof Property) {
			Property propertyValue = (Property) value;
			return propertyValue.urlString();
		}

		if (value instanceof DataPath) {
			DataPath dataPathValue = (DataPath) value;
			return formatDataPath(dataPathValue, context);
		}

		if (value instanceof QueryAlias) {
			QueryAlias aliasValue = (QueryAlias) value;
			return CharBuffer.join2("@", StringFunction.percentEncode(aliasValue.getAlias()));
		}

		// QueryValue wrappers are unwrapped and formatted again until a non-wrapper is reached.
		if (value instanceof QueryValue) {
			QueryValue queryValue = (QueryValue) value;
			return formatDataValue(queryValue.unwrap(), context);
		}

		if (value instanceof QueryType) {
			QueryType queryType = (QueryType) value;
			return formatDataType(queryType.getDataType(), context);
		}

		// The path bit comes from callers formatting keys or version 400 parameters. It makes
		// date-time and time text percent-encoded, and together with bind option 128 it allows
		// string aliasing below.
		boolean inRequestPath = (context.getBindOptions() & 0x100) != 0;
		boolean inRequestPathAndSupportsAlias = inRequestPath && context.getBindOption(128);

		DataType type = value.getDataType();
		int tc = type.getCode();

		switch (tc) {

			case DataType.QUERY_FILTER:
				DataValue v = Any_as_data_QueryFilter.cast(value).getValue();
				return formatDataValue(v, context);

			case DataType.QUERY_OPERATOR_CALL:
				QueryOperatorCall operatorCall = Any_as_data_QueryOperatorCall.cast(value);
				return formatQueryOperator(operatorCall, context);

			case DataType.QUERY_FUNCTION_CALL:
				QueryFunctionCall call = Any_as_data_QueryFunctionCall.cast(value);
				return formatQueryFunction(call, context);

		}

		// Under bind option 16777216, everything except booleans and numbers becomes quoted text
		// from the value's toString, ahead of any type-specific form.
		boolean isOpenAPICompatible = context.getBindOption(16777216);
		if (isOpenAPICompatible && !type.isBoolean() && !type.isNumber()) {
			return singleQuotedText(value.toString());
		}

		String s = "";

		switch (tc) {

			case DataType.BINARY:
				byte[] bytes = BinaryValue.unwrap(value);
				// Binary is hex inside X'...' up to 300 and padded base64 inside binary'...' from
				// 400.
				s = atMostV3 ? CharBuffer.join3("X'", Base16Binary.format(bytes), "'") : CharBuffer.join3(
						"binary'", Base64Binary.formatPadSafe(bytes, true, true), "'");
				break;

			case DataType.BOOLEAN:
				boolean booleanValue = BooleanValue.unwrap(value);
				s = BooleanFunction.toString(booleanValue);
				break;

			case DataType.BYTE:
				byte byteValue = ByteValue.unwrap(value);
				s = ByteFunction.toString(byteValue);
				break;

			case DataType.CHAR:
				char charValue = CharValue.unwrap(value);
				s = singleQuotedText(CharFunction.toString(charValue));
				break;

			case DataType.LOCAL_DATE:
				LocalDate localDate = Any_as_data_LocalDate.cast(value);
				// Only versions up to 300 wrap dates in date'...'.
				s = atMostV3 ? CharBuffer.join3("date'", localDate.toString(), "'") : localDate.toString();
				break;

			case DataType.LOCAL_DATE_TIME:
				LocalDateTime localDateTime = Any_as_data_LocalDateTime.cast(value);
				s = localDateTime.toString();
				// Encoding happens before the version wrapper, so only the text inside the quotes
				// is encoded.
				if (inRequestPath) {
					s = StringFunction.percentEncode(s);
				}
				if (atMostV3) {
					s = CharBuffer.join3("datetime'", s, "'");
				}
				break;

			case DataType.GLOBAL_DATE_TIME:
				GlobalDateTime globalDateTime = Any_as_data_GlobalDateTime.cast(value);
				s = globalDateTime.toString();
				if (inRequestPath) {
					s = StringFunction.percentEncode(s);
				}
				if (atMostV3) {
					s = CharBuffer.join3("datetimeoffset'", s, "'");
				}
				break;

			case DataType.DECIMAL:
				BigDecimal bigDecimal = DecimalValue.unwrap(value);
				// Decimal and integer take an M suffix up to 300; long takes L, double D and float
				// F.
				s = CharBuffer.join2(DecimalFunction.toString(bigDecimal), atMostV3 ? "M" : "");
				break;

			case DataType.DOUBLE:
				double doubleValue = DoubleValue.unwrap(value);
				// NaN and infinities use toString3 with no suffix, while finite values are
				// percent-encoded and then suffixed.
				if (DoubleFunction.isNaN(doubleValue) || DoubleFunction.isInfinite(doubleValue)) {
					s = Any_as_data_DoubleValue.cast(value).toString3();
				}
				else {
					s =
							CharBuffer.join2(StringFunction.percentEncode(DoubleFunction.toString(doubleValue)),
									atMostV3 ? "D" : "");
				}
				break;

			case DataType.DAY_TIME_DURATION:
				DayTimeDuration duration = Any_as_data_DayTimeDuration.cast(value);
				// Durations are always quoted; only the prefix changes, time' up to 300 and
				// duration' after that.
				s = CharBuffer.join3(atMostV3 ? "time'" : "duration'", duration.toString(), "'");
				break;

			case DataType.FLOAT:
				float floatValue = FloatValue.unwrap(value);
				if (FloatFunction.isNaN(floatValue) || FloatFunction.isInfinite(floatValue)) {
					s = Any_as_data_FloatValue.cast(value).toString3();
				}
				else {
					s =
							CharBuffer.join2(StringFunction.percentEncode(FloatFunction.toString(floatValue)),
									atMostV3 ? "F" : "");
				}
				break;

			case DataType.GUID_VALUE:
				GUID guid = Any_as_data_GuidValue.cast(value).getValue();
				s = atMostV3 ? CharBuffer.join3("guid'", guid.toString36(), "'") : guid.toString36();
				break;

			// Structured values and lists are written as percent-encoded JSON and returned
			// directly, with no quotes or prefix.
			case DataType.COMPLEX_VALUE:
			case DataType.DATA_VALUE_LIST:
			case DataType.COMPLEX_VALUE_LIST:
				return jsonInURL(value, context);

			case DataType.INT:
				int intValue = IntValue.unwrap(value);
				s = IntFunction.toString(intValue);
				break;

			case DataType.INTEGER:
				BigInteger bigInteger = IntegerValue.unwrap(value);
				s = CharBuffer.join2(IntegerFunction.toString(bigInteger), atMostV3 ? "M" : "");
				break;

			case DataType.LIST:
				// A generic list is shared as a DataValueList and formatted again through this
				// method.
				return formatDataValue(DataValueList.share(Any_as_data_ListBase.cast(value)), context);

			case DataType.LONG:
				long longValue = LongValue.unwrap(value);
				s = CharBuffer.join2(LongFunction.toString(longValue), atMostV3 ? "L" : "");
				break;

			case DataType.STRING:
				String stringValue = StringValue.unwrap(value);
				boolean useParameterAlias = false;

				// A string in a path becomes a parameter alias when StringFunction.includesAny
				// finds the context's avoid-in-paths text in it. context.addAlias stores the value
				// and returns its name, which is written as "@name", and format later appends the
				// value after the options. In every other case the string is a quoted literal.
				if (inRequestPathAndSupportsAlias) {
					String avoidInPaths = context.getAvoidInPaths();
					if (avoidInPaths != null) {
						useParameterAlias = StringFunction.includesAny(stringValue, avoidInPaths);
					}
				}

				if (useParameterAlias) {
					String alias = context.addAlias(value);
					s = CharBuffer.join2("@", alias);
				}
				else {
					s = singleQuotedText(stringValue);
				}
				break;

			case DataType.SHORT:
				short shortValue = ShortValue.unwrap(value);
				s = ShortFunction.toString(shortValue);
				break;

			case DataType.LOCAL_TIME:
				LocalTime localTime = Any_as_data_LocalTime.cast(value);
				// Up to 300, a local time is rebuilt as a DayTimeDuration from its hour, minute,
				// second and nano. It is then encoded when in a path and wrapped in time'...'.
				if (atMostV3) {
					s =
							DayTimeDuration.of(1, 0, localTime.getHour(), localTime.getMinute(), localTime.getSecond(),
									localTime.getNano()).toString();
				}
				else {
					s = localTime.toString();
				}
				if (inRequestPath) {
					s = StringFunction.percentEncode(s);
				}
				if (atMostV3) {
					s = CharBuffer.join3("time'", s, "'");
				}
				break;

			case DataType.UNSIGNED_SHORT:
				int unsignedShort = UnsignedShort.unwrap(value);
				s = IntFunction.toString(unsignedShort);
				break;

			case DataType.UNSIGNED_BYTE:
				int unsignedByte = UnsignedByte.unwrap(value);
				s = IntFunction.toString(unsignedByte);
				break;

			// enum type:
			case DataType.ENUM_VALUE:
				// Enum literals take the type name as a prefix, as in Color'Red'.
				s = CharBuffer.join4(type.getName(), "'", value.toString(), "'");
				break;

			case DataType.QUERY_FILTER:
				DataValue filterValue = Any_as_data_QueryFilter.cast(value).getValue();
				s = formatDataValue(filterValue, context);
				break;

			case DataType.QUERY_FUNCTION_CALL:
				QueryFunctionCall functionCall = Any_as_data_QueryFunctionCall.cast(value);
				s = formatQueryFunction(functionCall, context);
				break;

			case DataType.QUERY_OPERATOR_CALL:
				QueryOperatorCall operatorCallValue = Any_as_data_QueryOperatorCall.cast(value);
				s = formatQueryOperator(operatorCallValue, context);
				break;

			default:
				// Spatial values have no type-code case, so they are matched by class and written
				// as percent-encoded WKT inside geography'...' or geometry'...'. Anything else
				// throws DataQueryException naming both the type and the value.
				if (value instanceof GeographyValue) {
					GeographyValue geographyValue = (GeographyValue) value;
					return CharBuffer.join3("geography'", StringFunction.percentEncode(geographyValue.formatWKT(true)),
							"'");
				}
				if (value instanceof GeometryValue) {
					GeometryValue geometryValue = (GeometryValue) value;
					return CharBuffer.join3("geometry'", StringFunction.percentEncode(geometryValue.formatWKT(true)),
							"'");
				}
				throw DataQueryException.withMessage(CharBuffer.join3(CharBuffer.join2("Cannot format: type = ",
						ObjectFunction.toString(type)), ", value = ", ObjectFunction.toString(value)));
		}

		return s;

	}

	/**
	 * Without an edit link, the relative canonical URL is used; formatReadLink in turn falls back
	 * to this method.
	 */
	public static String formatEditLink(EntityValue entity, DataContext context) {
		String editLink = entity.getEditLink();
		if (editLink != null) {
			return editLink;
		}
		return formatCanonicalURL(entity, context);
	}

	/**
	 * Without an entity ID, the relative canonical URL stands in as the ID.
	 */
	public static String formatEntityID(EntityValue entity, DataContext context) {
		String entityID = entity.getEntityID();
		if (entityID != null) {
			return entityID;
		}
		return formatCanonicalURL(entity, context);
	}

	/**
	 * Uses the same two layouts as appendKeyPredicate, but takes values from the key's map by each
	 * key property's name and has no singleton or system-key handling. Callers that put the key in
	 * the request path set the path bit first.
	 */
	public static String formatEntityKey(EntityKey entityKey, EntityType entityType, DataContext context) {

		CharBuffer buffer = new CharBuffer();
		PropertyList keyProperties = entityType.getKeyProperties();
		if (context.getBindOption(4194304)) {

			int propertyCount = keyProperties.length();
			for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
				Property property = keyProperties.get(propertyIndex);
				buffer.add('/');

				DataValue dv = entityKey.getMap().get(property.getName());
				if (dv == null) {
					undefinedKeyProperty(property);
				}
				else {
					buffer.append(dv.toString());
				}
			}

		}
		else {

			buffer.add('(');

			int keyCount = keyProperties.length();
			for (int index = 0; index < keyCount; index++) {
				Property property = keyProperties.get(index);
				if (index > 0) {
					buffer.add(',');
				}
				DataValue dv = entityKey.getMap().get(property.getName());
				if (dv == null) {
					undefinedKeyProperty(property);
				}
				else {
					if (keyCount != 1) {
						buffer.append(property.getEncodedName());
						buffer.add('=');
					}
					buffer.append(formatDataValue(dv, context));
				}
			}

			buffer.add(')');

		}

		return buffer.toString();

	}

	/**
	 * Below 400, each item and all of its nested expands are flattened into '/' paths, and their
	 * nested options are not written. So Orders expanding Items expanding Product gives
	 * "$expand=Orders,Orders/Items,Orders/Items/Product". From 400, each item goes through
	 * formatExpandItem.
	 */
	static String formatExpand(DataQuery query, DataContext context, char separator) {

		int version = context.getVersionCode();
		ExpandItemList items = Default_empty_ExpandItemList.ifNull(query.getExpandItems());

		if (items.length() == 0) {
			return "";
		}

		CharBuffer buffer = new CharBuffer();
		buffer.add(separator);
		buffer.append("$expand=");

		boolean first = true;
		int itemCount = items.length();
		for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
			ExpandItem item = items.get(itemIndex);

			buffer.append(first ? "" : ",");
			first = false;

			if (version < 400) {
				StringList paths = new StringList();
				v3ExpandPaths(item, paths, "");
				buffer.append(paths.join(","));
			}
			else {
				buffer.append(formatExpandItem(item, context));
			}

		}

		return buffer.toString();

	}

	/**
	 * Writes the path, then any nested query options inside parentheses separated by ';', as in
	 * "Orders($select=ID;$top=5)". $select is written with no leading separator, while every later
	 * option starts with ';'.
	 */
	static String formatExpandItem(ExpandItem item, DataContext context) {

		CharBuffer buffer = new CharBuffer();

		DataPath path = item.getPath();
		DataQuery query = item.getQuery();

		buffer.append(formatDataPath(path, context));

		if (query != null) {

			CharBuffer options = new CharBuffer();

			SelectItemList selectItems = Default_empty_SelectItemList.ifNull(query.getSelectItems());
			if (selectItems.length() != 0) {
				options.append("$select=");
				boolean firstItem = true;
				int selectCount = selectItems.length();
				for (int selectIndex = 0; selectIndex < selectCount; selectIndex++) {
					SelectItem selectItem = selectItems.get(selectIndex);
					options.append(firstItem ? "" : ",");
					options.append(formatSelectItem(selectItem, context));
					firstItem = false;
				}
			}

			ExpandItemList expandItems = Default_empty_ExpandItemList.ifNull(query.getExpandItems());
			if (expandItems.length() != 0) {
				options.append(";$expand=");
				boolean firstItem = true;
				int nestedCount = expandItems.length();
				for (int nestedIndex = 0; nestedIndex < nestedCount; nestedIndex++) {
					ExpandItem nestedItem = expandItems.get(nestedIndex);
					options.append(firstItem ? "" : ",");
					options.append(formatExpandItem(nestedItem, context));
					firstItem = false;
				}
			}

			// Nested options use ';' instead of '&'. $pagesize is allowed here, and $pagesize is
			// written only through this method.
			char separator = ';';
			options.append(formatFilter(query, context, separator));
			options.append(formatSearch(query, context, separator));
			options.append(formatCustom(query, context, separator));
			options.append(formatOrderBy(query, context, separator));
			options.append(formatPageSize(query, context, separator));
			options.append(formatSkipTop(query, context, separator));
			options.append(formatInlineCount(query, context, separator));

			// When $select was empty the text starts with ';', which is dropped; with no options
			// at all, no parentheses are written.
			if (options.getLength() != 0) {
				buffer.add('(');
				buffer.append(options.get(0) == ';' ? options.getRange(1, options.getLength()) : options.toString());
				buffer.add(')');
			}

		}

		return buffer.toString();

	}

	static String formatFilter(DataQuery query, DataContext context, char separator) {

		if (query.getQueryFilter() == null) {
			return "";
		}

		CharBuffer buffer = new CharBuffer();
		buffer.add(separator);
		buffer.append("$filter=");
		buffer.append(formatDataValue(query.getQueryFilter(), context));

		return buffer.toString();

	}

	/**
	 * Below 400 this writes $inlinecount=allpages; from 400 it writes $count=true.
	 */
	static String formatInlineCount(DataQuery query, DataContext context, char separator) {
		if (query.getCountInline()) {
			int version = context.getVersionCode();
			return version < 400 ? CharBuffer.join2(CharFunction.toString(separator), "$inlinecount=allpages") : CharBuffer
					.join2(CharFunction.toString(separator), "$count=true");
		}
		return "";
	}

	/**
	 * Items are comma separated, and descending ones get an encoded space plus desc, as in
	 * "$orderby=Name,Price%20desc". Ascending items get no suffix.
	 */
	static String formatOrderBy(DataQuery query, DataContext context, char separator) {

		SortItemList items = query.getSortItems();
		int itemCount = items == null ? 0 : NullableObject.getValue(items).length();
		if (itemCount == 0) {
			return "";
		}

		SortItemList sortItems = NullableObject.getValue(items);

		CharBuffer buffer = new CharBuffer();
		buffer.add(separator);
		buffer.append("$orderby=");

		for (int i = 0; i < itemCount; i++) {
			SortItem item = sortItems.get(i);
			QueryValue value = item.getValue();
			SortOrder order = item.getOrder();
			if (i > 0) {
				buffer.add(',');
			}
			buffer.append(formatDataValue(value, context));
			if (order == SortOrder.DESCENDING) {
				buffer.append("%20desc");
			}
		}

		return buffer.toString();

	}

	static String formatPageSize(DataQuery query, DataContext context, char separator) {

		Ignore.valueOf_any(context);

		Integer p = query.getPageSize();
		if (p == null) {
			return "";
		}

		CharBuffer buffer = new CharBuffer();
		buffer.add(separator);
		buffer.append("$pagesize=");
		buffer.append(NullableInt.toString(p));

		return buffer.toString();

	}

	/**
	 * Writes name(args) for zero to three arguments, each formatted by formatDataValue; any other
	 * argument count throws UndefinedException.
	 */
	static String formatQueryFunction(QueryFunctionCall call, DataContext context) {

		int version = context.getVersionCode();

		QueryFunction fn = call.getQueryFunction();
		int code = fn.getCode();
		String name = fn.getName();
		DataValueList arguments = call.getCallArguments();

		switch (arguments.length()) {

			case 0:
				return CharBuffer.join2(name, "()");

			case 1: {
				DataValue argument = arguments.get(0);
				String argumentText = formatDataValue(argument, context);
				return CharBuffer.join4(name, "(", argumentText, ")");
			}

			case 2: {

				DataValue first = arguments.get(0);
				DataValue second = arguments.get(1);

				// For function code 1 below version 400, the two arguments swap places and the
				// name becomes substringof, so f(a,b) is written substringof(b,a).
				if (code == 1 && version < 400) {
					DataValue t = first;
					first = second;
					second = t;
					name = "substringof";
				}

				String firstText = formatDataValue(first, context);
				String secondText = formatDataValue(second, context);

				// For function code 27 at versions 200 and 300 only, the formatted second argument
				// is additionally wrapped in single quotes.
				if (code == 27 && (version == 200 || version == 300)) {
					secondText = CharBuffer.join3("'", secondText, "'");
				}

				return CharBuffer.join6(name, "(", firstText, ",", secondText, ")");

			}

			case 3: {
				DataValue first = arguments.get(0);
				DataValue second = arguments.get(1);
				DataValue third = arguments.get(2);
				String firstText = formatDataValue(first, context);
				String secondText = formatDataValue(second, context);
				String thirdText = formatDataValue(third, context);
				return CharBuffer.join8(name, "(", firstText, ",", secondText, ",", thirdText, ")");
			}

		}

		throw new UndefinedException();

	}

	/**
	 * Operators 16 and 17 take a value, a lambda variable path and a condition, and are written as
	 * value/name(var:condition). Other operators are parenthesized: prefix form for one argument,
	 * and infix form for two with %20 on each side of the name, as in "(x%20op%20y)". Any other
	 * argument count throws UndefinedException.
	 */
	static String formatQueryOperator(QueryOperatorCall call, DataContext context) {

		QueryOperator op = call.getQueryOperator();
		String name = op.getName();
		DataValueList arguments = call.getCallArguments();

		switch (op.getCode()) {

			case 16:
			case 17: {

				DataValue value = arguments.get(0);
				DataPath lambda = Any_as_data_DataPath.cast(arguments.get(1));
				DataValue match = arguments.get(2);

				return CharBuffer.join8(formatDataValue(value, context), "/", op.getName(), "(", formatDataPath(lambda,
						context), ":", formatDataValue(match, context), ")");

			}

			default:
				break;

		}

		switch (arguments.length()) {

			case 1: {
				// Operator 10 gets no space between its name and its operand; a null operand is
				// written as null.
				DataValue argument = arguments.getNullable(0);
				String argumentText = formatDataValue(argument, context);
				return CharBuffer.join5("(", name, op.getCode() == 10 ? "" : "%20", argumentText, ")");
			}

			case 2:
				DataValue first = arguments.getNullable(0);
				DataValue second = arguments.getNullable(1);
				String firstText = formatDataValue(first, context);
				String secondText = formatDataValue(second, context);
				return CharBuffer.join7("(", firstText, "%20", name, "%20", secondText, ")");

		}

		throw new UndefinedException();

	}

	/**
	 * The read link falls back to the edit link, then to the canonical URL.
	 */
	public static String formatReadLink(EntityValue entity, DataContext context) {
		String readLink = entity.getReadLink();
		if (readLink != null) {
			return readLink;
		}
		return formatEditLink(entity, context);
	}

	/**
	 * Missing or empty text writes nothing; otherwise the percent-encoded text is wrapped in
	 * parentheses after $search=.
	 */
	static String formatSearch(DataQuery query, DataContext context, char separator) {

		Ignore.valueOf_any(context);

		String s = StringDefault.emptyIfNull(query.getSearchText());
		if (s.length() == 0) {
			return "";
		}

		return CharBuffer.join4(CharFunction.toString(separator), "$search=(", StringFunction.percentEncode(s), ")");

	}

	/**
	 * Writes explicit items first, then the entity set's key properties when key selection is on,
	 * then '*' when everything is selected, as in "$select=Name,ID,*". The clause is written if
	 * any one of these three applies.
	 */
	static String formatSelect(DataQuery query, DataContext context, char separator) {

		SelectItemList items = Default_empty_SelectItemList.ifNull(query.getSelectItems());

		if (items.length() == 0 && !query.getAllSelected() && !query.getKeySelected()) {
			return "";
		}

		CharBuffer buffer = new CharBuffer();
		buffer.add(separator);
		buffer.append("$select=");

		boolean first = true;
		int itemCount = items.length();
		for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
			SelectItem item = items.get(itemIndex);

			buffer.append(first ? "" : ",");
			first = false;

			buffer.append(formatSelectItem(item, context));
		}

		if (query.getKeySelected()) {
			EntitySet entitySet = query.getRequiredEntitySet();
			EntityType entityType = entitySet.getEntityType();
			PropertyList properties = entityType.getKeyProperties();
			int propertyCount = properties.length();
			for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
				Property property = properties.get(propertyIndex);
				buffer.append(first ? "" : ",");
				first = false;
				SelectItem keyItem = SelectItem.of(property);
				buffer.append(formatSelectItem(keyItem, context));
			}
		}

		if (query.getAllSelected()) {
			buffer.append(first ? "" : ",");
			first = false;
			buffer.add('*');
		}

		return buffer.toString();

	}

	static String formatSelectItem(SelectItem item, DataContext context) {
		Ignore.valueOf_any(context);
		DataPath path = item.getPath();
		return formatDataPath(path, context);
	}

	/**
	 * $skip comes before $top, each with its own separator, and either may be absent. Skip 20 with
	 * top 10 gives "&$skip=20&$top=10".
	 */
	static String formatSkipTop(DataQuery query, DataContext context, char separator) {

		Ignore.valueOf_any(context);

		Integer skip = query.getSkipCount();
		Integer top = query.getTopCount();

		if (skip == null && top == null) {
			return "";
		}

		CharBuffer buffer = new CharBuffer();
		if (skip != null) {
			int skipValue = NullableInt.getValue(skip);
			buffer.add(separator);
			buffer.append("$skip=");
			buffer.append(IntFunction.toString(skipValue));
		}
		if (top != null) {
			int topValue = NullableInt.getValue(top);
			buffer.add(separator);
			buffer.append("$top=");
			buffer.append(IntFunction.toString(topValue));
		}

		return buffer.toString();

	}

	/**
	 * Formats one $apply transformation according to its class, then appends each chained item
	 * with '/' through recursion, as in "filter(...)/groupby(...)". An AggregateValue with no
	 * expressions, or a class not handled here, contributes only its chained items.
	 */
	static String formatTransformValue(TransformValue transformValue, DataContext context) {

		CharBuffer buffer = new CharBuffer();

		if (transformValue instanceof AggregateValue) {

			AggregateValue aggregateValue = (AggregateValue) transformValue;
			if (aggregateValue.getAggregateExpressionList().length() > 0) {

				boolean isFirst = true;

				AggregateExpressionList aggregateExpressions = aggregateValue.getAggregateExpressionList();
				int expressionCount = aggregateExpressions.length();
				for (int expressionIndex = 0; expressionIndex < expressionCount; expressionIndex++) {
					AggregateExpression aggregateExpression = aggregateExpressions.get(expressionIndex);

					if (isFirst) {
						buffer.append("aggregate(");
					}

					// A count expression is written "$count%20as%20alias". Any other expression
					// writes its value, then "%20with%20" and the method name when set, then
					// "%20as%20" and the alias when set. The whole expression is wrapped in
					// navigationPath(...) when a navigation path exists.
					if (aggregateExpression.isCount()) {
						if (!isFirst) {
							buffer.append(",");
						}
						buffer.append("$count%20");
						buffer.append(CharBuffer.join2("as%20", aggregateExpression.getAlias()));
						isFirst = false;
					}
					else {

						DataValue value = aggregateExpression.getValue();
						if (value != null) {

							if (!isFirst) {
								buffer.append(",");
							}
							PropertyPath navigationPath = aggregateExpression.getNavigationPath();
							if (navigationPath != null) {
								buffer.append(CharBuffer.join2(navigationPath.toPath().toString(), "("));
							}
							buffer.append(formatDataValue(value, context));

							AggregateMethod method = aggregateExpression.getMethod();
							if (method != null) {
								buffer.append(CharBuffer.join2("%20with%20", method.getName()));
							}
							String alias = aggregateExpression.getAlias();
							if (alias != null) {
								buffer.append(CharBuffer.join2("%20as%20", alias));
							}
							if (navigationPath != null) {
								buffer.append(")");
							}

							isFirst = false;
						}

					}

					// From clauses follow the expression they belong to, each as %20from%20 plus
					// the path, with an optional %20with%20 method.
					AggregateFromList fromItems = aggregateExpression.getAggregateFromList();
					int fromCount = fromItems.length();
					for (int fromIndex = 0; fromIndex < fromCount; fromIndex++) {
						AggregateFrom fromItem = fromItems.get(fromIndex);
						buffer.append("%20from%20");
						buffer.append(formatDataValue(fromItem.getPropertyPath(), context));
						AggregateMethod fromMethod = fromItem.getMethod();
						if (fromMethod != null) {
							buffer.append(CharBuffer.join2("%20with%20", fromMethod.getName()));
						}
					}

				}

				buffer.append(")");

			}

		}
		else if (transformValue instanceof GroupTransform) {

			GroupTransform groupTransform = (GroupTransform) transformValue;

			// Grouping paths go in an inner parenthesis, and nested transforms follow after a
			// single comma, chained with '/', as in "groupby((Country,City),aggregate(...))".
			buffer.append("groupby(");

			boolean first = true;

			buffer.append("(");

			PropertyPathList propertyPaths = groupTransform.getGroupingPaths();
			int propertyPathCount = propertyPaths.length();
			for (int propertyPathIndex = 0; propertyPathIndex < propertyPathCount; propertyPathIndex++) {
				PropertyPath propertyPath = propertyPaths.get(propertyPathIndex);

				if (!first) {
					buffer.append(",");
				}
				first = false;

				buffer.append(formatDataValue(propertyPath, context));
			}

			buffer.append(")");

			TransformValueList transformList = groupTransform.getTransformValues();
			if (transformList != null) {

				boolean firstTransform = true;
				int transformCount = transformList.length();
				for (int transformIndex = 0; transformIndex < transformCount; transformIndex++) {
					TransformValue transformItem = transformList.get(transformIndex);

					if (firstTransform) {
						buffer.append(",");
						firstTransform = false;
					}
					else {
						buffer.append("/");
					}

					buffer.append(formatTransformValue(transformItem, context));

				}

			}

			buffer.append(")");

		}
		else if (transformValue instanceof AmountTransform) {

			AmountTransform amountTransform = (AmountTransform) transformValue;

			// Written as name(amount,value), with both arguments formatted as literals.
			buffer.append(CharBuffer.join2(amountTransform.getName(), "("));
			buffer.append(CharBuffer.join2(formatDataValue(amountTransform.getAmount(), context), ","));
			buffer.append(CharBuffer.join2(formatDataValue(amountTransform.getValue(), context), ")"));

		}
		else if (transformValue instanceof FilterTransform) {

			FilterTransform filterTransform = (FilterTransform) transformValue;

			String filterFormatted = formatDataValue(filterTransform.getQueryFilter(), context);
			// Operator calls already come back parenthesized, so the filter text is wrapped only
			// when it does not start with '('; "(x)" becomes "filter(x)", not "filter((x))".
			buffer.append(CharBuffer.join2("filter", StringFunction.startsWith(filterFormatted, "(") ? filterFormatted
					: CharBuffer.join3("(", filterFormatted, ")")));

		}
		else if (transformValue instanceof ExpandTransform) {

			ExpandTransform expandTransform = (ExpandTransform) transformValue;

			buffer.append(CharBuffer.join2("expand(", formatDataValue(expandTransform.getPropertyPath(), context)));
			// A nested expand takes precedence over a filter, so at most one of them follows the
			// comma.
			if (expandTransform.getExpandItem() != null || expandTransform.getFilter() != null) {
				buffer.append(",");

				ExpandTransform expandItem = expandTransform.getExpandItem();
				if (expandItem != null) {
					buffer.append(formatTransformValue(expandItem, context));
				}
				else {
					FilterTransform filter = expandTransform.getFilter();
					if (filter != null) {
						buffer.append(formatTransformValue(filter, context));
					}
				}
			}
			buffer.append(")");
		}

		TransformValueList chainItems = transformValue.getItems();

		int itemCount = chainItems.length();
		for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
			TransformValue item = chainItems.get(itemIndex);
			buffer.append("/");
			buffer.append(formatTransformValue(item, context));
		}

		return buffer.toString();

	}

	/**
	 * Serializes the value to JSON through the context, then percent-encodes the whole JSON text.
	 */
	private static String jsonInURL(DataValue value, DataContext context) {
		String json = "";
		json = JsonValue.fromDataValue(value, context).toString();
		return StringFunction.percentEncode(json);
	}

	/**
	 * Percent-encodes the text, replaces each %27 in the result with two single quotes, and wraps
	 * the result in single quotes; any apostrophe that percentEncode emits as %27 ends up doubled.
	 */
	private static String singleQuotedText(String text) {
		return CharBuffer.join3("'", StringFunction.replaceAll(StringFunction.percentEncode(text), "%27", "''"), "'");
	}

	/**
	 * Always throws, which stops key formatting before an incomplete key is written.
	 */
	private static void undefinedKeyProperty(Property property) {
		throw UndefinedException.withMessage(CharBuffer.join3("Undefined value for property ", property
				.getQualifiedName(), " - cannot format entity key!"));
	}

	/**
	 * Adds the item's path, prefixed by its parent's full path, then recurses depth-first into
	 * nested expand items, so each parent precedes its children. Paths are formatted with a
	 * context from DataContext.forConversionToString instead of the request context.
	 */
	private static void v3ExpandPaths(ExpandItem item, StringList paths, String prefix) {

		String path = formatDataPath(item.getPath(), DataContext.forConversionToString());
		if (prefix.length() != 0) {
			path = CharBuffer.join3(prefix, "/", path);
		}

		paths.add(path);

		DataQuery query = item.getQuery();
		if (query != null) {
			ExpandItemList expandItems = Default_empty_ExpandItemList.ifNull(query.getExpandItems());
			if (expandItems.length() != 0) {
				int nestedCount = expandItems.length();
				for (int nestedIndex = 0; nestedIndex < nestedCount; nestedIndex++) {
					ExpandItem nestedItem = expandItems.get(nestedIndex);
					v3ExpandPaths(nestedItem, paths, path);
				}
			}
		}

	}

}
