package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DoubleConstant;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableFloat;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.http.HttpAddress;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDuration;

import java.math.BigDecimal;

/**
 * The fields hold state for one parse, so nested $expand options and the static entry points each
 * build a fresh QueryParser on the same context instead of reusing this one.
 */
public class QueryParser {
	private static final char AMP = '&';
	private static final char EQ = '=';
	private static final char PERCENT = '%';
	private static final char SPACE = ' ';
	private static final char TAB = '\t';
	private static final char AT = '@';
	private static final char COLON = ':';
	private static final char COMMA = ',';
	private static final char PLUS = '+';
	private static final char SEMI = ';';
	private static final char STAR = '*';
	private static final char SQUOTE = '\'';
	private static final char OPEN = '(';
	private static final char CLOSE = ')';
	private static final char SLASH = '/';

	/**
	 * Percent-encoded forms that tokenize accepts wherever the matching literal character is
	 * accepted, so '%2C' and ',' give the same symbol token; every form is three characters long,
	 * which is why ifPercentThen2 skips two extra characters after a match.
	 */
	private static final String PERCENT_SPACE = "%20";
	private static final String PERCENT_TAB = "%09";
	private static final String PERCENT_AT = "%40";
	private static final String PERCENT_COLON = "%3A";
	private static final String PERCENT_COMMA = "%2C";
	private static final String PERCENT_PLUS = "%2B";
	private static final String PERCENT_SEMI = "%3B";
	private static final String PERCENT_STAR = "%2A";
	private static final String PERCENT_DQUOTE = "%22";
	private static final String PERCENT_SQUOTE = "%27";
	private static final String PERCENT_OPEN = "%28";
	private static final String PERCENT_CLOSE = "%29";
	private static final String PERCENT_SLASH = "%2F";
	private static final String PERCENT_BACKSLASH = "%5C";

	/**
	 * Only these encoded forms start a JSON token in tokenize; jsonInURL counts each matching pair
	 * to find where an array or object literal ends.
	 */
	private static final String BEGIN_ARRAY = "%5B";
	private static final String BEGIN_OBJECT = "%7B";
	private static final String END_ARRAY = "%5D";
	private static final String END_OBJECT = "%7D";

	/**
	 * Assigned once by the constructor and read through getContext; besides schema lookups it
	 * holds the stack of expected entity sets that the option parsers push and pop so parseValue
	 * can resolve bare property names.
	 */
	private DataContext context_;
	private QueryTokenLists expandMore = QueryTokenLists.empty;
	/**
	 * Declared type of the named function parameter whose value is being parsed; parseFunctionCall
	 * sets it for one argument at a time and resets it to null afterwards, and parseJSON reads it
	 * to type a JSON literal.
	 */
	private DataType expectedType;
	/**
	 * True only on the parser made for the options inside an $expand item's parentheses; rangeOf
	 * and takeOut then also accept ';' as an option separator, as in 'Orders($top=2;$skip=1)'.
	 */
	private boolean isNested = false;
	/**
	 * Lambda variable names mapped to their lambda DataPath while a lambda body is parsed;
	 * parseValue checks it before the entity type's properties. It starts as the shared empty map
	 * and is replaced by a private one on the first lambda.
	 */
	private DataValueMap variableMap = DataValueMap.empty;

	/**
	 * Binary keyword operators whose blanks on both sides survive dropBadWhiteSpace; parseValue
	 * recognises such a keyword only with a space token on each side, so 'Price gt 5' stays five
	 * tokens. The initial capacity equals the 21 words added.
	 */
	private static StringSet twoRWSEmbracedName = new StringSet(21)
			.addThis("eq").addThis("ne").addThis("lt").addThis("le")
			.addThis("gt").addThis("ge").addThis("in").addThis("has")
			.addThis("and").addThis("or").addThis("OR").addThis("AND")
			.addThis("add").addThis("sub").addThis("mul").addThis("div")
			.addThis("divby").addThis("mod").addThis("as").addThis("with")
			.addThis("from");
	/**
	 * Prefix keywords that keep only the blank after them, so 'not Done' stays as name, space,
	 * name and parseValue can take a leading 'not' as a unary operator.
	 */
	private static StringSet oneRWSOnRightName = new StringSet(2)
			.addThis("not").addThis("NOT");
	/**
	 * Suffix keywords that keep only the blank before them; parseOrderBy requires that space token
	 * in front of a trailing 'asc' or 'desc'.
	 */
	private static StringSet oneRWSOnLeftName = new StringSet(2)
			.addThis("asc").addThis("desc");

	/**
	 * The context is kept by reference, so settings written during a parse, such as bind options
	 * from $format or a version from an 'odata:N.N/' prefix, land on the caller's context.
	 */
	public QueryParser(DataContext context) {
		setContext(context);
		return;
	}

	/**
	 * Reads the amount of a sum or percent top/bottom transform as a double; only byte, short, int
	 * and double wrappers are accepted, and any other value type, long and decimal included,
	 * raises the error naming the transform's tokens.
	 */
	private double amountToDouble(DataValue value, QueryTokenList queryTokens) {
		if (value instanceof ByteValue) {
			ByteValue bv = (ByteValue) value;
			return ByteValue.unwrap(bv);
		}
		if (value instanceof ShortValue) {
			ShortValue sv = (ShortValue) value;
			return ShortValue.unwrap(sv);
		}
		if (value instanceof IntValue) {
			IntValue iv = (IntValue) value;
			return IntValue.unwrap(iv);
		}
		if (value instanceof DoubleValue) {
			DoubleValue dv = (DoubleValue) value;
			return DoubleValue.unwrap(dv);
		}
		throw DataQueryException
				.withMessage(
						CharBuffer
								.join2(
										"Apply query is invalid, amount transform expects a numeric value as the first parameter: ",
										appendTokens(queryTokens))).safe();
	}

	/**
	 * Integer variant used for topcount and bottomcount: byte, short and int wrappers widen to
	 * int, while every other value type, double included, raises the same error.
	 */
	private int amountToInt(DataValue value, QueryTokenList queryTokens) {
		if (value instanceof ByteValue) {
			ByteValue bv = (ByteValue) value;
			return ByteValue.unwrap(bv);
		}
		if (value instanceof ShortValue) {
			ShortValue sv = (ShortValue) value;
			return ShortValue.unwrap(sv);
		}
		if (value instanceof IntValue) {
			IntValue iv = (IntValue) value;
			return IntValue.unwrap(iv);
		}
		throw DataQueryException
				.withMessage(
						CharBuffer
								.join2(
										"Apply query is invalid, amount transform expects a numeric value as the first parameter: ",
										appendTokens(queryTokens))).safe();
	}

	private String appendTokens(QueryTokenList tokens) {
		return tokens.join();
	}

	/**
	 * Coerces a parsed literal to the declared type of a key property or method parameter. Null
	 * stays null and a value already of that type is returned as is; numeric targets are converted
	 * through QueryNumber, while other targets accept only an alias placeholder or a structured
	 * value whose type inherits from the target. 'what' and 'name' only feed the error text, e.g.
	 * 'Expected value of type X for parameter p, found value of type Y'.
	 */
	private DataValue convertValue(DataValue value, DataType type, String name,
			String what) {
		if (value == null) {
			return null;
		}
		if (value.getDataType() != type) {
			// Literals arrive in the smallest type parseValue gave them, so this switch adapts
			// them to the declared type; for example the key '(5)' parses as a ByteValue and
			// becomes LongValue.of(5) for a LONG key property.
			switch (type.getCode()) {
			case DataType.BYTE: {

				return ByteValue.of(QueryNumber.getByte(value));

			}
			case DataType.SHORT: {

				return ShortValue.of(QueryNumber.getShort(value));

			}
			case DataType.INT: {

				return IntValue.of(QueryNumber.getInt(value));

			}
			case DataType.LONG: {

				return LongValue.of(QueryNumber.getLong(value));

			}
			case DataType.INTEGER: {

				return IntegerValue.of(QueryNumber.getInteger(value));

			}
			case DataType.DECIMAL: {

				return DecimalValue.of(QueryNumber.getDecimal(value));

			}
			case DataType.FLOAT: {

				return FloatValue.of(QueryNumber.getFloat(value));

			}
			case DataType.DOUBLE: {

				return DoubleValue.of(QueryNumber.getDouble(value));

			}
			case DataType.UNSIGNED_BYTE: {

				return UnsignedByte.of(QueryNumber.getInt(value));

			}
			default: {

				// An alias is left in place here; parse() later swaps it for the value given in
				// the query string and calls convertValue again on that value.
				if (value instanceof QueryAlias) {
					QueryAlias qa = (QueryAlias) value;

					return qa;
				}
				DataType t1 = value.getDataType();
				DataType t2 = type;
				// Complex and entity types are checked separately, so a value passes only when
				// both types are of the same kind and the value's type inherits from the declared
				// one; anything else ends in the error below.
				if ((t1 instanceof ComplexType) && (t2 instanceof ComplexType)) {
					ComplexType ct1 = (ComplexType) t1;
					ComplexType ct2 = (ComplexType) t2;
					if (ct1.inheritsFrom(ct2)) {

						return value;
					}
				}
				if ((t1 instanceof EntityType) && (t2 instanceof EntityType)) {
					EntityType et1 = (EntityType) t1;
					EntityType et2 = (EntityType) t2;
					if (et1.inheritsFrom(et2)) {

						return value;
					}
				}

				throw DataQueryException.withMessage(//
						CharBuffer.join8(//
								"Expected value of type ", type.getName(),//
								" for ", what, " ", name, ", found value of type ", //
								value.getDataType().getName())).safe();

			}

			}
		}

		return value;
	}

	/**
	 * Drops white space that is neither around a keyword operator nor inside
	 * a search option value.
	 */
	private QueryTokenList dropBadWhiteSpace(QueryTokenList tokens) {
		int n = tokens.length();
		QueryTokenList rv = new QueryTokenList();
		// Records whether any token was left out; when none was, the original list object is
		// returned rather than the copy.
		boolean bad = false;
		int i = 0;
		while (i < n) {
			QueryToken token = tokens.get(i);

			// search values keep their inner blanks, except next to
			// parentheses or right after "="
			if (token.isName() && StringFunction.endsWith(token.getText(), "search")) {
				// The option name itself is kept; the loop then copies the value tokens up to, but
				// not including, the next '&' or the last token, which the outer loop handles
				// afterwards by its normal rules.
				rv.add(token);
				int end = i + 1;
				for (int j = end; j < n; j++) {
					QueryToken d = tokens.get(j);
					if (d.hasSymbol(AMP) || j == n - 1) {
						end = j;
						break;
					}
					if (d.isSpace()) {
						// Blanks before ')' or right after '(' or '=' are left out, so '$search=(
						// blue OR green )' keeps only the blanks between the words.
						if ((j + 1 < n) && tokens.get(j + 1).hasSymbol(CLOSE)) {
							bad = true;
						} else if ((j - 1 >= 0)
								&& (tokens.get(j - 1).hasSymbol(OPEN) || tokens
										.get(j - 1).hasSymbol(EQ))) {
							bad = true;
						} else {
							rv.add(d);
						}
					} else {
						rv.add(d);
					}
				}
				// Setting i to end - 1 makes the i++ below land on the stop token; for '$search=a
				// b&$top=2' the loop copies '=', 'a', the blank and 'b', and the outer loop then
				// resumes at '&'.
				i = end - 1;
			}

			else if (token.isSpace()) {

				// followed by a keyword
				if (((i + 1) < n) && tokens.get(i + 1).isName()
						&& (twoRWSEmbracedName.has(tokens.get(i + 1).getText())
								|| oneRWSOnLeftName
										.has(tokens.get(i + 1).getText()))) {
					// In 'A eq 1' the blank before 'eq' is kept here and the one after it by the
					// next branch.
					rv.add(token);
				}

				// or preceded by a keyword
				else if (((i - 1) >= 0) && tokens.get(i - 1).isName()
						&& (twoRWSEmbracedName
								.has(tokens.get(i - 1).getText())
								|| oneRWSOnRightName.has(tokens.get(i - 1)
										.getText()))) {
					rv.add(token);
				}

				// otherwise dropped
				else {
					// Any other blank is left out, e.g. the one after the comma in 'concat(A, B)',
					// so later parsers need not expect spaces in those places.
					bad = true;
				}
			}

			// all others
			else {
				rv.add(token);
			}

			i++;
		}

		// if white space was dropped, return the reduced list
		if (bad) {
			return rv;
		}

		// Nothing was removed, so the input list itself is returned.
		return tokens;
	}

	/**
	 * Scans from i, which should hold '(', and returns the index of the ')' that brings the depth
	 * back to zero; for the tokens '(', 'a', ')', '(', 'b', ')' starting at 0 it returns 2. Throws
	 * when no such ')' exists before 'to'.
	 */
	private int findCloseParen(QueryTokenList tokens, int i, int to) {
		int n = 0;
		for (int k = i; k < to; k++) {
			QueryToken token = tokens.get(k);
			if (token.hasSymbol(OPEN)) {
				n++;
			} else if (token.hasSymbol(CLOSE)) {
				n--;
				if (n == 0) {
					return k;
				}
			}
		}
		throw DataQueryException.withMessage(
				CharBuffer.join2("Missing closing parentheses: ",
						appendTokens(tokens.slice(i, to)))).safe();
	}

	/**
	 * Depth-first search of expand items and their nested queries for the item whose full path
	 * equals pathStr; each level prefixes its parent's full path, so an item 'Orders' with a
	 * nested item 'Items' matches 'Orders/Items'. Returns the first match, or null.
	 */
	private ExpandItem findExpand(String pathStr, String prefix,
			ExpandItemList items) {
		if (items == null) {
			return null;
		}
		int ni = items.length();
		for (int v = 0; v < ni; v++) {
			ExpandItem item = items.get(v);
			DataPath itemPath = item.getPath();
			// The top level has an empty prefix, so no leading '/' is added there.
			String fixedStr = CharBuffer.join2(
					prefix.length() == 0 ? ""
							: CharBuffer.join2(prefix, "/"),
					ObjectFunction.toString(itemPath));
			if (StringOperator.equal(fixedStr, pathStr)) {
				return item;
			}
			DataQuery q = item.getQuery();
			if (q == null) {
				continue;
			}
			ExpandItem result = findExpand(pathStr, fixedStr,
					q.getExpandItems());
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private final DataContext getContext() {
		return CheckProperty.isDefined(this, "context", context_);
	}

	/**
	 * Extra characters to skip when a character was matched in its three-character encoded form;
	 * the caller's own loop increment covers the first one.
	 */
	private int ifPercentThen2(char ch) {
		return ch == PERCENT ? 2 : 0;
	}

	/**
	 * Finds the entity set that a URL, or its '#' fragment, names, accepting only the shapes 'Set'
	 * and 'Set(...)' with a single parenthesized key; every other shape, a singleton with a key,
	 * and any runtime error give null. For example '$metadata#Customers(1)/$entity' yields the
	 * Customers set.
	 */
	public static EntitySet inferEntitySet(String url,
			DataContext context) {
		try {
			QueryParser parser = new QueryParser(context);
			String urlPart = url;

			// keep only the fragment, if any
			int fragPos = StringFunction.indexOf(urlPart, "#");
			// Only the fragment is kept when present, so '$metadata#Orders' continues as 'Orders'.
			if (fragPos != -1) {
				urlPart = StringFunction.slice(urlPart, fragPos + 1);
			}

			// remove a trailing system segment
			int navPos = StringFunction.lastIndexOf(urlPart, "/$");
			// Other '/$' segments stay in place, which makes the shape checks below fail and
			// return null.
			if (navPos != -1) {

				// but only the known ones
				if (StringFunction.endsWith(urlPart, "/$delta")
						|| StringFunction.endsWith(urlPart, "/$entity")
						|| StringFunction.endsWith(urlPart, "/$link")
						|| StringFunction.endsWith(urlPart, "/$deletedEntity")
						|| StringFunction.endsWith(urlPart, "/$deleted-entry")
						|| StringFunction.endsWith(urlPart, "/$deletedLink")
						|| StringFunction.endsWith(urlPart, "/$deleted-link")) {
					urlPart = StringFunction.slice(urlPart, 0, navPos);
				}
			}

			// A character the tokenizer cannot handle throws here and ends in the catch below.
			QueryTokenList tokens = parser.tokenize(urlPart, 0);
			int n = tokens.length();
			if (n < 1) {
				return null;
			}

			// first token must name an entity set
			QueryToken first = tokens.get(0);
			if (!first.isName()) {
				return null;
			}
			EntitySet entity = context.getOptionalEntitySet(first.getText());
			if (entity == null) {
				return null;
			}
			// A bare name is enough; singletons also pass this way.
			if (n == 1) {
				return entity;
			}

			// otherwise "Set(...)" with a key predicate
			if (n < 3) {
				return null;
			}
			if (!tokens.get(1).hasSymbol(OPEN)) {
				return null;
			}
			if (!tokens.get(n - 1).hasSymbol(CLOSE)) {
				return null;
			}
			// A singleton has no key, so 'Me(1)' is rejected.
			if (entity.isSingleton()) {
				return null;
			}

			// reject anything after the key predicate
			boolean extraRightParen = false;
			// Any ')' before the last token means a second group or nested parentheses, as in
			// 'Orders(1)(2)' or 'Orders(f(1))', and makes the result null.
			for (int i = 2; i < n - 1; i++) {
				if (tokens.get(i).hasSymbol(CLOSE)) {
					extraRightParen = true;
				}
			}
			if (extraRightParen) {
				return null;
			}

			return entity;
		} catch (RuntimeException e) {
			// Failures are logged with the URL and turned into null, so callers cannot tell a
			// malformed URL from one that names no set.
			DebugConsole.warn(CharBuffer
					.join2("Error occurred while inferring entity set for URL: ",
							url), e);
			return null;
		}
	}

	/**
	 * Tests whether the 36 characters from start form a GUID: hyphens exactly at offsets 8, 13, 18
	 * and 23 and hex digits everywhere else, e.g. '01234567-89ab-cdef-0123-456789abcdef'.
	 * Characters after the 36th are not examined, and fewer than 36 remaining gives false.
	 */
	private boolean isGuidValue(String text, int start) {
		int n = text.length() - start;
		if (n < 36) {
			return false;
		}
		for (int i = 0; i < 36; i++) {
			char c = text.charAt(start + i);
			if (c == '-') {
				if ((i == 8) || (i == 13) || (i == 18) || (i == 23)) {
					continue;
				} else {
					return false;
				}
			} else {
				if (!CharFunction.isHexDigit(c)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Digits, name-start characters and '.', so a qualified name such as 'NS.Color' is one token
	 * while a digit may not start one.
	 */
	private boolean isNamePart(char ch) {
		return (((ch >= '0') && (ch <= '9')) || isNameStart(ch) || (ch == '.'));
	}

	/**
	 * Same test at position i of the URL, decoding a '%XY' escape first so an encoded character
	 * counts like its plain form; with fewer than two characters after '%' the '%' itself is
	 * tested and fails.
	 */
	private boolean isNamePartAt(int i, String QueryURL) {
		char ch = QueryURL.charAt(i);
		if (ch == PERCENT) {
			int n = QueryURL.length();
			if (i + 2 < n) {
				int c0 = Base16Binary
						.getCharAsInt(QueryURL.charAt(i + 1));

				int c1 = Base16Binary
						.getCharAsInt(QueryURL.charAt(i + 2));

				// Two hex digits give the character code, e.g. '%5F' gives 5 * 16 + 15 = 95, which
				// is '_'.
				ch = (char) (16 * c0 + c1);
			}
		}
		return isNamePart(ch);
	}

	/**
	 * Letters, '_', '$' and every character from 128 up may start a name, so '$filter' and
	 * non-ASCII names tokenize as names.
	 */
	private boolean isNameStart(char ch) {
		return (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z'))
				|| (ch == '_') || (ch >= 128) || (ch == '$'));
	}

	/**
	 * Encoded variant of isNameStart, decoding '%XY' the same way as isNamePartAt.
	 */
	private boolean isNameStartAt(int i, String QueryURL) {
		char ch = QueryURL.charAt(i);
		if (ch == PERCENT) {
			int n = QueryURL.length();
			if (i + 2 < n) {
				int c0 = Base16Binary
						.getCharAsInt(QueryURL.charAt(i + 1));

				int c1 = Base16Binary
						.getCharAsInt(QueryURL.charAt(i + 2));

				ch = (char) (16 * c0 + c1);
			}
		}
		return isNameStart(ch);
	}

	/**
	 * Returns the encoded JSON literal that starts at v, from its opening symbol through the
	 * matching close symbol, tracking nesting depth and ignoring symbols inside encoded
	 * double-quoted strings. If the literal never closes, the rest of the URL is returned.
	 */
	private String jsonInURL(int v, String QueryURL, String openSym,
			String closeSym) {
		int i = v;
		int n = QueryURL.length();
		int depth = 0;
		boolean inQuot = false;
		for (; i < n; i++) {
			// Multi-character symbols advance i by their length minus one because the loop
			// increment adds the last step.
			if (StringFunction.startsWith(QueryURL, openSym, i) && !inQuot) {
				depth++;
				i += (openSym.length() - 1);
			} else if (StringFunction.startsWith(QueryURL, closeSym, i)
					&& !inQuot) {
				depth--;
				if (depth == 0) {
					i += closeSym.length();
					break;
				}
				i += (closeSym.length() - 1);
			} else if (inQuot
					&& StringFunction.startsWith(QueryURL, PERCENT_BACKSLASH, i)) {
				// An encoded backslash inside a string skips its three characters plus the escaped
				// character, whether that is a plain character or a '%XY' triple, so '%5C%22' does
				// not end the string.
				i += 3;
				if (StringFunction.startsWith(QueryURL, "%", i)) {
					i += 2;
				}
			} else if (StringFunction.startsWith(QueryURL, PERCENT_DQUOTE, i)) {
				inQuot = !inQuot;
			}
		}
		// After a closing match i points one past the literal; capping at n covers the
		// unterminated case.
		return StringFunction.slice(QueryURL, v, IntMath.min(i, n));
	}

	/**
	 * Used by parseQueryStringTokens inside try blocks, which replace this generic message with
	 * one naming the option.
	 */
	private void mustBeTrue(boolean cond) {
		if (!cond) {
			throw DataQueryException.withMessage("Condition is not true");
		}
	}

	public DataQuery parse(String requestPath, String queryString) {
		DataQuery q = newDataQuery(getContext());
		if ((requestPath != null) && (requestPath.length() != 0)) {
			parseRequestPath(q, requestPath);
		}
		if ((queryString != null) && (queryString.length() != 0)) {
			parseQueryString(q, queryString);
		}

		// resolve parameter aliases used in the key predicate
		EntityKey key = q.getEntityKey();
		if (key != null) {
			DataValueMap map = q.getAliasValues();
			EntitySet entity = q.getEntitySet();
			DataValueMap oldMap = key.getMap();
			DataValueMap.EntryList otherList = oldMap.entries();
			int no = otherList.length();
			for (int i = 0; i < no; i++) {
				DataValueMap.Entry entry = otherList.get(i);
				String name = entry.getKey();
				DataValue value = entry.getValue();
				DataValue checkValue = value;
				if (checkValue instanceof QueryAlias) {
					QueryAlias alias = (QueryAlias) checkValue;
					value = null;
					// Without alias values or an entity set the key entry becomes null; otherwise
					// the value of '@name', e.g. 5 in 'Orders(@id)?@id=5', is converted to the key
					// property's type.
					if ((map != null) && (entity != null)) {
						EntityType eType = entity.getEntityType();
						Property property = eType.getProperty(name);
						value = map.get(alias.getAlias());
						value = convertValue(value, property.getType(),
								property.getName(), "property");
					}
					// The key map is changed in place, so the query's EntityKey sees the resolved
					// values.
					oldMap.set(name, value);
				}
			}
		}

		// resolve parameter aliases used in the method call
		DataMethodCall method = q.getMethodCall();
		if (method != null) {
			DataValueMap map = q.getAliasValues();
			ParameterList pars = method.getParameters();
			int no = pars.length();
			for (int i = 0; i < no; i++) {
				Parameter par = pars.get(i);
				DataValue value = par.getValue();
				DataValue checkValue = value;
				if (checkValue instanceof QueryAlias) {
					QueryAlias alias = (QueryAlias) checkValue;
					value = null;
					// An alias with no '@name' value, or no alias map at all, leaves the parameter
					// null.
					if (map != null) {
						value = map.get(alias.getAlias());
						value = convertValue(value, par.getType(),
								par.getName(), "parameter");
					}
					par.setValue(value);
				}
			}
		}

		return q;
	}

	/**
	 * Parses the inside of 'aggregate(...)' into one AggregateExpression per comma-separated item.
	 * An item is 'Path with method as Alias', 'Nav(Path with method as Alias)' for a
	 * collection-valued navigation property, or '$count as Alias', and every item needs an alias.
	 * Keyword positions are read relative to matched tokens because the blanks around 'with' and
	 * 'as' are kept as tokens.
	 */
	private AggregateValue parseAggregate(QueryTokenList tokens) {
		if (tokens == null) {
			throw DataQueryException.withMessage(
					CharBuffer.join2(
							"Aggregate query is invalid, no paranthesis for aggregate ",
							appendTokens(NullableObject
									.getValue(tokens)))).safe();
		}

		// Cut into items at ',' tokens of type 5, the type tokenize gives to symbols.
		QueryTokenLists aggregateTokensList = QueryTokenLists.split(tokens,
				5, ",");
		AggregateExpressionList aggregateList = new AggregateExpressionList();
		int m = aggregateTokensList.length();
		for (int index = 0; index < m; index++) {
			QueryTokenList list = aggregateTokensList.get(index);
			PropertyPath navigationPath = null;

			// an opening parenthesis after the first token means a navigation path
			if (StringOperator.equal(list.get(1).getText(), "(")) {
				QueryToken nameToken = list.get(0);
				// Types 3 and 1 are the path and name types tokenize assigns.
				if ((nameToken.getType() != 3)
						&& (nameToken.getType() != 1)) {
					throw DataQueryException.withMessage(
							CharBuffer.join2(
									"Aggregate query is invalid, invalid navigation path: ",
									appendTokens(tokens))).safe();
				}

				// The navigation property is looked up on the entity set currently on top of the
				// expected stack and must be a collection of entities.
				EntitySet tableSet = getContext().topExpected()
						.getEntitySet();

				EntityType tableEntityType = tableSet.getEntityType();
				Property leftProperty = tableEntityType
						.getProperty(nameToken.getText());
				if ((!leftProperty.isNavigation())
						|| (!leftProperty.getDataType().isList())
						|| !(leftProperty.getDataType().getItemType() instanceof EntityType)) {
					throw DataQueryException.withMessage(
							CharBuffer.join2(
									"Aggregate query is invalid, navigation path cannot be resolved to a navigation property with a type of a list of entity types: ",
									appendTokens(tokens))).safe();
				}
				navigationPath = leftProperty;
			}

			// "with" introduces the aggregation method
			IntList withTokenList = list
					.match(newQueryToken("with", 1));

			DataValue value = null;
			AggregateMethod withMethod = AggregateMethod.custom("");
			if (withTokenList.length() > 0) {
				if (navigationPath != null) {
					EntitySet leftSet = getContext().topExpected()
							.getEntitySet();

					EntityType leftType = leftSet.getEntityType();
					Property leftProperty = leftType
							.getProperty(navigationPath.toPath().toString());
					EntitySet rightSet = leftSet
							.getBinding(leftProperty.getName());
					// While the aggregated path is parsed the navigation target set is on top of
					// the stack, so its names resolve there; it is popped right after.
					getContext().pushExpected(rightSet);
				}
				// The value spans from the start of the item, or from just after 'Nav(', up to the
				// blank before 'with'; the method is the token two after 'with'. For 'Amount with
				// sum as Total' this gives Amount and sum.
				value = parseValue(list.slice(
						navigationPath == null ? 0 : 2,
						withTokenList.get(0) - 1));
				withMethod = AggregateMethod.custom(list.get(
						withTokenList.get(0) + 2).getText());
				if (navigationPath != null) {
					getContext().popExpected();
				}
			}

			IntList asTokenList = list
					.match(newQueryToken("as", 1));
			String alias = null;
			if (asTokenList.length() <= 0) {
				throw DataQueryException.withMessage(
						CharBuffer.join2(
								"Aggregate query is invalid, alias must be declared: ",
								appendTokens(tokens))).safe();
			}
			// The alias is two tokens after 'as', past the blank: 'Total' in the example above.
			alias = list.get(asTokenList.get(0) + 2).getText();

			AggregateExpression expression = null;
			if (value != null) {
				expression = AggregateExpression
						.createWithNavigationPath(
								value,
								withMethod,
								alias,
								navigationPath);
			} else {
				// Without 'with', only the single name token '$count' before 'as' is accepted, as
				// in '$count as N'.
				QueryTokenList countToken = list.slice(0,
						asTokenList.get(0) - 1);
				if ((countToken.length() == 1)
						&& (countToken.get(0).getType() == 1)
						&& StringOperator.equal(
								countToken.get(0).getText(),
								"$count")) {
					expression = AggregateExpression
							.count(NullableString
									.getValue(alias));
				} else {
					throw DataQueryException.withMessage(
							CharBuffer.join2(
									"Aggregate query is invalid: ",
									appendTokens(tokens))).safe();
				}
			}

			// The tail from 'as' onward is searched for 'from' clauses.
			QueryTokenList fromTokens = list.slice(
					asTokenList.length() == 0 ? withTokenList.length() == 0 ? 0
							: withTokenList.get(0)
							: asTokenList.get(0));

			parseAggregateFrom(NullableObject
					.getValue(expression), fromTokens);

			aggregateList.add(NullableObject
					.getValue(expression));
		}
		return AggregateValue.createWithExpressionList(aggregateList);
	}

	/**
	 * Adds one 'from' clause to the expression per 'from' keyword found: the token two after
	 * 'from' must parse to a PropertyPath, and the method is the name two tokens after a 'with'
	 * that match reports for that position, or null when there is none or it is not a name.
	 */
	private void parseAggregateFrom(AggregateExpression expression,
			QueryTokenList tokens) {
		IntList fromTokenList = tokens.match(newQueryToken("from", 1),
				false);
		int m = fromTokenList.length();
		for (int index = 0; index < m; index++) {
			int fromToken = fromTokenList.get(index);
			DataValue from = parseValue(tokens.slice(fromToken + 2,
					fromToken + 3));
			IntList fromWithTokenList = tokens.match(
					newQueryToken("with", 1), true,
					Integer.valueOf(fromToken));
			AggregateMethod fromWithMethod = null;
			if (fromWithTokenList.length() != 0) {
				QueryToken fromWithMethodToken = tokens.get(fromWithTokenList
						.get(0) + 2);
				if (fromWithMethodToken.getType() == 1) {
					fromWithMethod = AggregateMethod
							.custom(fromWithMethodToken.getText());
				}
			}

			// The value is checked only after parsing, so an unknown name fails inside parseValue
			// first.
			if (!(from instanceof PropertyPath)) {
				throw DataQueryException.withMessage(
						CharBuffer.join2(
								"Aggregate from value could not be resolved as property path ",
								appendTokens(tokens))).safe();
			}
			PropertyPath left = (PropertyPath) from;
			Ignore.valueOf_any(expression.from(left, fromWithMethod));
		}
	}

	/**
	 * Parses the two arguments of a top or bottom transform, e.g. 'topcount(3, Sales)': the first
	 * is the amount, read as an int for the count forms and as a double for sum and percent, and
	 * the second is the value the transform ranks by.
	 */
	private AmountTransform parseAmountTransform(QueryTokenList tokens,
			String method) {
		QueryTokenLists amountTokenList = QueryTokenLists.split(tokens,
				5, ",");
		if (amountTokenList.length() != 2) {
			throw DataQueryException.withMessage(CharBuffer.join2(
					"Apply query is invalid, amount transform expects 2 parameters: ",
					appendTokens(tokens))).safe();
		}
		DataValue amountDataValue = parseValue(amountTokenList.get(0));
		DataValue valueDataValue = parseValue(amountTokenList.get(1));
		// A 'null' literal parses to null, so either argument being null is reported as
		// unparsable.
		if (valueDataValue == null) {
			throw DataQueryException
					.withMessage(
							CharBuffer
									.join2(
											"Apply query is invalid, amount transform's second argument could not be parsed: ",
											appendTokens(tokens))).safe();
		}
		if (amountDataValue == null) {
			throw DataQueryException
					.withMessage(
							CharBuffer
									.join2(
											"Apply query is invalid, amount transform's first argument could not be parsed: ",
											appendTokens(tokens))).safe();
		}

		// The method name picks both the transform kind and whether the amount is read through
		// amountToInt or amountToDouble.
		if (StringOperator.equal(method, "topcount")) {
			return TopTransform.count(
					amountToInt(NullableObject
							.getValue(amountDataValue), tokens),
					NullableObject
							.getValue(valueDataValue));
		}
		if (StringOperator.equal(method, "topsum")) {
			return TopTransform.sum(
					amountToDouble(NullableObject
							.getValue(amountDataValue), tokens),
					NullableObject
							.getValue(valueDataValue));
		}
		if (StringOperator.equal(method, "toppercent")) {
			return TopTransform.percent(
					amountToDouble(NullableObject
							.getValue(amountDataValue), tokens),
					NullableObject
							.getValue(valueDataValue));
		}
		if (StringOperator.equal(method, "bottomcount")) {
			return BottomTransform.count(
					amountToInt(NullableObject
							.getValue(amountDataValue), tokens),
					NullableObject
							.getValue(valueDataValue));
		}
		if (StringOperator.equal(method, "bottomsum")) {
			return BottomTransform.sum(
					amountToDouble(NullableObject
							.getValue(amountDataValue), tokens),
					NullableObject
							.getValue(valueDataValue));
		}
		if (StringOperator.equal(method, "bottompercent")) {
			return BottomTransform.percent(
					amountToDouble(NullableObject
							.getValue(amountDataValue), tokens),
					NullableObject
							.getValue(valueDataValue));
		}
		throw DataQueryException.withMessage(CharBuffer.join2(
				"Apply query is invalid, unknown amount transform: ",
				appendTokens(tokens))).safe();
	}

	/**
	 * Parses the comma-separated arguments between the '(' at from and the ')' at to, splitting
	 * only at depth zero and trimming one blank at each end of an argument. For 'f(a,b)' with '('
	 * at 1 and ')' at 5 the comma at 3 yields 'a' from [2,3) and the tail yields 'b' from [4,5);
	 * empty parentheses give an empty list.
	 */
	private DataValueList parseArguments(QueryTokenList tokens, int from,
			int to) {
		DataValueList args = new DataValueList();
		int i = from + 1;
		int n = i;
		int depth = 0;
		for (; i < to; i++) {
			QueryToken token = tokens.get(i);
			if (token.getType() == 5) {
				if (token.hasSymbol(OPEN)) {
					depth++;
				} else if (token.hasSymbol(CLOSE)) {
					// A ')' that takes the depth below zero, or a '(' still open at the end,
					// throws.
					if (--depth < 0) {
						throw DataQueryException
								.withMessage(
										CharBuffer
												.join2(
														"Unexpected left parenthesis in argument list: ",
														appendTokens(tokens
																.slice(
																		from,
																		to))))
								.safe();
					}
				} else if ((depth <= 0) && token.hasSymbol(COMMA)) {
					int x = i;
					if ((n < x) && tokens.get(n).isSpace()) {
						n++;
					}
					if ((n < x) && tokens.get(x - 1).isSpace()) {
						x--;
					}
					DataValue arg = parseValue(tokens, n, x);
					args.addNullable(arg);
					n = i + 1;
				}
			}
		}
		// The last argument runs from after the final comma to 'to'; when nothing follows that
		// comma, as in 'f(a,)', n equals to and no argument is added.
		if (n < to) {
			int x = i;
			if ((n < x) && tokens.get(n).isSpace()) {
				n++;
			}
			if ((n < x) && tokens.get(x - 1).isSpace()) {
				x--;
			}
			DataValue arg = parseValue(tokens, n, x);
			args.addNullable(arg);
		}
		if (depth > 0) {
			throw DataQueryException.withMessage(
					CharBuffer.join2(
							"Unexpected right parenthesis in argument list: ",
							appendTokens(tokens.slice(from, to)))).safe();
		}
		return args;
	}

	/**
	 * Builds an EntityValue from an entity ID or canonical URL, or returns null. With bind option
	 * bit 22 set, keys may follow the expected set's encoded path as one '/'-separated segment per
	 * key property, e.g. 'Orders/7'; otherwise the URL is made relative to the context and parsed
	 * as a request path that must end in a key predicate or name a singleton. Any runtime error is
	 * logged and gives null.
	 */
	public static EntityValue parseCanonicalURL(String url,
			DataContext context) {
		try {

			String urlPart = url;

			// strip an optional "odata:entry:" prefix
			if (StringFunction.startsWith(urlPart, "odata:entry:")) {
				// The 'odata:entry:' prefix is twelve characters long.
				urlPart = StringFunction.slice(urlPart, 12);
			}

			// key values may follow the entity set path as path segments
			if (context.getBindOption(1 << 22)) {

				// The set comes from the top of the context's expected stack, so the caller must
				// have pushed one.
				ExpectedItem topItem = context.topExpected();
				EntitySet set = topItem.getEntitySet();
				String baseUrl = set.getEncodedPath();
				int pos = StringFunction.indexOf(urlPart, baseUrl);
				if (pos >= 0) {
					String nextSlash = StringFunction.slice(urlPart, pos + baseUrl.length());
					if (StringFunction.startsWith(nextSlash, "/")) {
						EntityType entityType = set.getEntityType();
						PropertyList keyProperties = entityType.getKeyProperties();
						// Segments pair with key properties in declared order; any other count
						// falls through to the relative-URL handling below.
						StringList keys = StringList.split(StringFunction.slice(nextSlash, 1), "/");
						int keyCount = keyProperties.length();

						// one segment per key property
						if (keys.length() == keyCount) {
							EntityValue instance = EntityValue.ofType(entityType).inSet(set);
							QueryParser parser = new QueryParser(context);
							for (int i = 0; i < keyCount; i++) {
								Property property = keyProperties.get(i);
								String key = keys.get(i);
								// Each segment is tokenized and parsed as a literal on its own and
								// stored without convertValue, so '7' arrives as a ByteValue.
								QueryTokenList tokens = parser.tokenize(key, 0);
								DataValue value = parser.parseValue(tokens, 0);
								instance.setDataValue(property, value);
							}
							return instance;
						}
					}
				}
			}

			// A URL that cannot be made relative ends in the last exception and thus in null.
			String relative = context.makeRelative(urlPart);
			if (relative != null) {
				// Only paths containing '(' are parsed; any other relative path throws below and
				// yields null.
				if (StringFunction.includesChar(relative, '(')) {
					QueryParser parser = new QueryParser(context);
					DataQuery dataQuery = parser.parse(relative, null);
					// A path that continues past the key to a property is not an entity ID.
					if (dataQuery.getPropertyPath() != null) {

						// a property path is not an entity ID
						return null;
					}
					EntitySet set = dataQuery.getEntitySet();
					EntityKey entityKey = dataQuery.getEntityKey();
					if (set != null) {
						EntityType type = set.getEntityType();
						EntityValue value = EntityValue.ofType(type)
								.inSet(set);
						// Marked as not new because the value stands for an existing entity.
						value.setNew(false);
						if (entityKey != null) {
							return value.withKey(entityKey);
						}
						if (set.isSingleton()) {
							return value;
						} else if (StringFunction.includes(urlPart,
								"(lodata_sys_eid=")) {
							return null;
						} else {
							throw DataQueryException
									.withMessage(
											CharBuffer.join2(
													"Cannot find key predicate after entity set name in resource path: ",
													urlPart)).safe();
						}
					}
				}
				throw DataQueryException.withMessage(CharBuffer.join2(
						"Cannot find entity set or singleton name in resource path: ",
						urlPart)).safe();
			}
			throw DataQueryException.withMessage(
					CharBuffer.join2("Cannot convert to relative URL: ",
							urlPart)).safe();
		} catch (RuntimeException e) {
			DebugConsole.warn(CharBuffer.join2(
					"Cannot parse canonical URL: ", url), e, true);
			return null;
		}
	}

	/**
	 * Moves custom query options from the query string into the query's custom options and returns
	 * the string without them. A '&'-separated part counts as custom when its decoded key has no
	 * '@' or '$' and its decoded value has no '='; a leading '?' is dropped from the key. For
	 * '?$top=2&mode=x' the map gets mode=x and '?$top=2' is returned; parts without '=' are kept
	 * and later fail as unexpected tokens.
	 */
	private String parseCustom(DataQuery query, String QueryURL) {

		StringMap custom = null;
		StringList parts = StringList.split(QueryURL, "&");
		StringList keep = new StringList(parts.length());
		int i = 0;
		int n = parts.length();
		for (; i < n; i++) {
			String query_part = parts.get(i);
			int pos = StringFunction.indexOf(query_part, "=");
			if (pos != -1) {
				String key = StringFunction.slice(query_part, 0, pos);
				key = StringFunction.percentDecode(key);
				if (StringFunction.indexOf(key, "@") == -1
						&& StringFunction.indexOf(key, "$") == -1) {
					if (StringFunction.startsWith(key, "?")) {
						key = StringFunction.slice(key, 1);
					}
					String value = StringFunction.slice(query_part, pos + 1);
					value = StringFunction.percentDecode(value);
					// A value containing '=' stays in the string, so the tokenizer sees it.
					if (StringFunction.indexOf(value, "=") == -1) {
						if (custom == null) {
							custom = new StringMap();
						}
						(NullableObject.getValue(custom))
								.set(key, value);
						continue;
					}
				}
			}
			// System options, alias definitions and everything not matching above keep their
			// original encoded text and order.
			keep.add(query_part);
		}
		query.setCustomOptions(custom);
		// With no custom option the input string is returned unchanged and the query's custom
		// options are set to null.
		if (custom == null) {
			return QueryURL;
		}
		return keep.join("&");
	}

	/**
	 * An entity ID is read the same way as a canonical URL.
	 */
	public static EntityValue parseEntityID(String uri,
			DataContext context) {
		return parseCanonicalURL(uri, context);
	}

	private ExpandItemList parseExpand(DataQuery query, QueryTokenList tokens) {

		DataContext context = getContext();
		// is4 means a version code of 400 or more; is3 covers every lower code.
		boolean is4 = context.getVersionCode() >= 400;
		boolean is3 = !is4;

		// flat with duplicates
		ExpandItemList expandItems = new ExpandItemList();

		// top-level items, nested ones are attached to their parents
		ExpandItemList allExpands = new ExpandItemList();

		QueryTokenLists lists = QueryTokenLists.split(tokens, 5, ",");
		QueryTokenLists addLists = this.expandMore;

		if (!addLists.isEmpty()) {
			// added by "$select=Nav/*" in OData V3
			if ((lists.length() == 1) && lists.first().isEmpty()) {
				lists.clear();
			}
			lists.addAll(addLists);
		}

		// remove duplicate items
		StringSet seen = new StringSet();
		// The text of each list is the duplicate key; the first occurrence wins and order is kept.
		QueryTokenLists saved = lists.copy();
		lists = new QueryTokenLists(lists.length());
		int nx = saved.length();
		for (int v = 0; v < nx; v++) {
			QueryTokenList list = saved.get(v);
			String saving = list.toString();
			if (!seen.has(saving)) {
				lists.add(list);
				seen.add(saving);
			}
		}

		if (is3) {
			// in OData V3 expanding "Nav1/Nav2" implies expanding "Nav1"
			for (;;) {
				boolean fixpoint = true;
				int n = lists.length();
				for (int v = 0; v < n; v++) {
					QueryTokenList list = lists.get(v);
					if (list.length() != 1) {
						continue;
					}
					QueryToken single = list.single();
					if (!single.isPath()) {
						continue;
					}
					int w = StringFunction.lastIndexOfChar(single.getText(),
							SLASH);
					if (w == -1) {
						continue;
					}
					String part = StringFunction.slice(single.getText(), 0, w);
					boolean found = false;
					int m = lists.length();
					for (int k = 0; k < m; k++) {
						QueryTokenList list2 = lists.get(k);
						if (list2 == list) {
							continue;
						}
						if (list2.length() != 1) {
							continue;
						}
						QueryToken single2 = list2.single();
						if (StringOperator.equal(single2.getText(), part)) {
							found = true;
							break;
						}
					}
					if (found) {
						continue;
					}
					// The implied parent is typed as a path token even without a slash; a
					// slash-free text then ends the chain at the lastIndexOfChar check.
					QueryToken new_token = newQueryToken(part, 3);
					QueryTokenList new_list = new QueryTokenList()
							.addThis(new_token);
					lists.add(new_list);
					fixpoint = false;
				}
				if (fixpoint) {
					break;
				}
			}
		}

		// An empty list of items is invalid.
		boolean bad = (lists.length() == 0);
		if (!bad) {
			// V3 nesting below looks for a parent only among items already handled, so the order
			// sortByPath gives decides which children find their parent.
			lists.sortByPath();
			int n = lists.length();
			for (int i = 0; i < n; i++) {
				QueryTokenList list = lists.get(i);
				int m = list.length();
				if (m == 0) {
					bad = true;
					break;
				}

				boolean aggregate = false;
				if (list.length() == 1) {
					QueryToken first = list.get(0);
					// '$value' alone refers to the media resource and expands the type's media
					// property instead of a path.
					if (first.hasName("$value")) {
						// media resource of a media entity
						EntitySet set = query.getRequiredEntitySet();
						EntityType type = set.getEntityType();
						if (type.isMedia()) {
							ExpandItem item = ExpandItem.of(type
									.getMediaProperty());
							allExpands.add(item);
							continue;
						}
						throw DataQueryException.withMessage(
								"Cannot expand $value for non-media entity type.")
								.safe();
					} else if (StringFunction.endsWith(first.getText(),
							"/$count")) {
						aggregate = true;
						// The '/$count' suffix, seven characters, is cut from the token in place,
						// so 'Orders/$count' continues as 'Orders' and is marked count-only below.
						first.setText(StringFunction.slice(first.getText(), 0,
								-"/$count".length()));
					}
				}

				// optional nested query options in parentheses
				int oindex = -1;
				int cindex = -1;
				// The first '(' after the name opens the options, and they count only when the
				// list ends with ')'; for 'Orders($top=2)' that is index 1 and the last index.
				// Otherwise the whole list goes to parseValue.
				for (int k = 0; k < m; k++) {
					QueryToken t = list.get(k);
					if (t.hasSymbol(OPEN) && (k > 0) && (oindex == -1)) {
						oindex = k;
					} else if (t.hasSymbol(CLOSE) && (k == m - 1)) {
						cindex = k;
					}
				}
				boolean delim = (oindex != -1) && (cindex != -1);

				DataValue value = parseValue(list.slice(0, delim ? oindex : m));
				// Only a path is a valid expand target; a literal or an operator expression fails
				// the whole option.
				if (!(value instanceof DataPath)) {
					bad = true;
					break;
				}

				DataPath path = (DataPath) value;
				ExpandItem item = newExpandItem(path);
				if (delim) {
					QueryTokenList sublist = list.slice(oindex + 1, cindex);
					// The nested parser shares the context but has its own fields; isNested lets
					// ';' separate its options, and its query starts from the set bound to the
					// navigation property.
					QueryParser parser = new QueryParser(getContext());
					parser.isNested = true;
					EntitySet entity = query.getRequiredEntitySet();
					Property property = item.toRequiredProperty();
					entity = entity.getBinding(property.getName());
					DataQuery expandQuery = newDataQuery(context).from(entity);
					parser.parseQueryStringTokens(expandQuery, sublist);
					item.setQuery(expandQuery);
				}

				// in OData V3, attach a nested item to the item of its parent path
				boolean nested = false;
				if (is3 && (item.getPath().getParentPath() != null)) {
					String fullPathStr = item.getPath().toString();
					int fullSeg = item.getPath().getSegmentCount();
					Property fullProperty = item.getPath().getDefinedProperty();
					int no = expandItems.length();
					for (int v = 0; v < no; v++) {
						ExpandItem item2 = expandItems.get(v);
						int segCount = item2.getPath().getSegmentCount();
						Property property2 = item2.getPath()
								.getDefinedProperty();
						// A parent must have exactly one segment fewer, both paths must have
						// defined properties, and the child's text must start with the parent's
						// path plus '/': 'Orders/Items' goes into the nested query of 'Orders'.
						if ((fullSeg == segCount + 1)
								&& (fullProperty != null)
								&& (property2 != null)) {
							String part = CharBuffer.join2(item2.getPath()
									.toString(), "/");
							if (StringFunction.startsWith(fullPathStr, part)) {
								DataQuery query2 = item2.getRequiredQuery();
								query2.addExpandItem(item);
								nested = true;
								break;
							}
						}
					}
				}

				// Every item goes into expandItems so deeper children can find it; only unattached
				// ones are returned.
				expandItems.add(item);
				if (!nested) {
					allExpands.add(item);
				}

				// "Nav/$count" expands only the count
				if (aggregate) {
					DataQuery itemQuery = item.getQuery();
					// The item's nested query, or a default one when there is none, is set to
					// return only the count.
					itemQuery = Default_new_DataQuery.ifNull(itemQuery);
					itemQuery.setCountOnly(true);
					item.setQuery(itemQuery);
				}
			}

			// nested items no longer need their parent paths
			if (is3) {
				int n9 = expandItems.length();
				for (int i = 0; i < n9; i++) {
					ExpandItem item = expandItems.get(i);
					item.getPath().clearParentPath();
				}
			}
		}
		if (bad) {
			throw DataQueryException.withMessage(
					CharBuffer.join2("Invalid $expand tokens: ",
							appendTokens(tokens))).safe();
		}

		if (is3) {

			// select items of expanded properties move into the
			// nested query of their expand item
			SelectItemList rootSelectItems = Default_empty_SelectItemList
					.ifNull(query.getSelectItems());
			// In V3, 'Orders/Amount' in $select is moved into the nested select of the 'Orders'
			// expand item, while select items without a parent path stay at the root. A parent
			// path with no expand item throws.
			SelectItemList newRootSelectItems = new SelectItemList(rootSelectItems.length());
			int n9 = rootSelectItems.length();
			for (int k = 0; k < n9; k++) {
				SelectItem item = rootSelectItems.get(k);
				DataPath subPath = item.getPath();
				DataPath parentPath = subPath.getParentPath();
				Property subProperty = subPath.getDefinedProperty();
				if ((parentPath != null) && (subProperty != null)) {
					String fullPath = parentPath.toString();
					// The lookup walks from the top-level items down through nested queries.
					ExpandItem expandItem = findExpand(fullPath, "", allExpands);
					if (expandItem == null) {
						throw DataQueryException.withMessage(CharBuffer.join2(
								"No provided expand item supports select item: ",
							ObjectFunction.toString(subPath))).safe();
					}

					DataQuery expandQuery = expandItem.getQuery();
					expandQuery = Default_new_DataQuery.ifNull(expandQuery);
					expandItem.setQuery(expandQuery);
					SelectItemList expandSelectItems = Default_new_SelectItemList
							.ifNull(expandQuery.getSelectItems());
					expandQuery.setSelectItems(expandSelectItems);
					expandSelectItems.add(SelectItem.of(subProperty));

				} else {
					newRootSelectItems.add(item);
				}
			}
			query.setSelectItems(newRootSelectItems);
		}

		return allExpands;
	}

	/**
	 * Parses 'expand(Nav)', 'expand(Nav, filter(...))' or 'expand(Nav, expand(...))'. The first
	 * argument must be a navigation property with an entity-list type on the top expected set; its
	 * target set is pushed so the nested transform resolves names there, and it is popped before
	 * each successful return.
	 */
	private ExpandTransform parseExpandTransform(QueryTokenList tokens) {
		QueryTokenLists transformTokensList = QueryTokenLists.split(tokens,
				5, ",");
		if (!((transformTokensList.length() == 1) || (transformTokensList
				.length() == 2))) {
			throw DataQueryException.withMessage(CharBuffer.join2(
					"Apply query is invalid, expand transform expects 1 or 2 parameters: ",
					appendTokens(tokens))).safe();
		}

		// first parameter must be a navigation property path
		QueryTokenList transformTokens = transformTokensList.get(0);
		DataValue value = parseValue(transformTokens);
		PropertyPath leftPath = null;
		if (value != null) {
			if (value instanceof PropertyPath) {
				PropertyPath pp = (PropertyPath) value;
				leftPath = pp;
				EntitySet tableSet = getContext().topExpected()
						.getEntitySet();
				EntityType tableEntityType = tableSet.getEntityType();
				Property leftProperty = tableEntityType
						.getProperty((NullableObject
								.getValue(leftPath)).toPath()
								.toString());
				if (!leftProperty.isNavigation()
						|| !leftProperty.getDataType().isEntityList()) {
					throw DataQueryException.withMessage(
							CharBuffer.join2(
									"Apply query is invalid, expand transform could not resolve to an entity list typed navigation property ",
									appendTokens(tokens))).safe();
				}
				EntitySet rightSet = tableSet
						.getBinding(leftProperty.getName());
				getContext().pushExpected(rightSet);
			} else {
				throw DataQueryException.withMessage(
						CharBuffer.join2(
								"Apply query is invalid, expand transform expects a navigation property as its first parameter ",
								appendTokens(tokens))).safe();
			}
		} else {
			throw DataQueryException.withMessage(
					CharBuffer.join2(
							"Apply query is invalid, expand transform expects a navigation property as its first parameter ",
							appendTokens(tokens))).safe();
		}
		// Only the first token of the second argument is checked here; the full argument goes to
		// parseTransformValues and must give exactly one transform.
		if (transformTokensList.length() == 2) {
			QueryTokenList nestedTransformTokens = transformTokensList.get(1);
			String nestedTransformStr = nestedTransformTokens.get(0).getText();

			// only a nested filter or expand transform is allowed
			if (!StringOperator.equal(nestedTransformStr, "filter")
					&& !StringOperator.equal(nestedTransformStr, "expand")) {
				throw DataQueryException
						.withMessage(
								CharBuffer
										.join2(
												"Apply query is invalid, expand transform expects 1 expand or filter transform as its second parameter ",
												appendTokens(tokens))).safe();
			}
			TransformValueList transforms = parseTransformValues(nestedTransformTokens);
			if (transforms.length() == 1) {
				TransformValue innerTransform = transforms.get(0);
				if (innerTransform instanceof ExpandTransform) {
					ExpandTransform apply = (ExpandTransform) innerTransform;
					getContext().popExpected();
					return ExpandTransform.withExpand(
							NullableObject
									.getValue(leftPath),
							apply);
				}
				if (innerTransform instanceof FilterTransform) {
					FilterTransform apply = (FilterTransform) innerTransform;
					getContext().popExpected();
					return ExpandTransform.withFilter(
							NullableObject
									.getValue(leftPath),
							apply);
				}
			} else {
				throw DataQueryException.withMessage(
						CharBuffer.join2(
								"Apply query is invalid, expand transform expects 1 expand or filter transform as its second parameter ",
								appendTokens(tokens))).safe();
			}
			throw DataQueryException.withMessage(
					CharBuffer.join2(
							"Apply query is invalid, expand transform expects 1 expand or filter transform as its second parameter ",
							appendTokens(tokens))).safe();
		}
		// A one-argument expand pops the target set pushed above before returning.
		getContext().popExpected();
		return ExpandTransform.create(NullableObject
				.getValue(leftPath));
	}

	/**
	 * The whole token list is one expression; a literal null, as in '$filter=null', is rejected.
	 */
	private QueryFilter parseFilter(QueryTokenList tokens) {
		DataValue value = parseValue(tokens);
		boolean bad = (value == null);
		if (bad) {
			throw DataQueryException.withMessage(
					CharBuffer.join2("Invalid $filter tokens: ",
							appendTokens(tokens))).safe();
		}
		return QueryFilter
				.from(NullableObject.getValue(value));
	}

	/**
	 * Returns the result format code from the lowercased joined tokens: 1 when 'atom' appears, 2
	 * for 'json', 3 for 'html', checked in that order, so text containing both 'atom' and 'json'
	 * gives 1. Full-metadata and 'ieee754compatible=true' parameters also set bits 5 and 14 of the
	 * context's bind options.
	 */
	private int parseFormat(QueryTokenList tokens) {
		String formatString = StringFunction.toLowerCase(tokens.join());
		if (StringFunction.includes(formatString, "application/")) {
			if (StringFunction.includes(formatString,
					";odata.metadata=full")
					|| StringFunction.includes(formatString,
							";metadata=full")) {
				getContext().setBindOptions(
						getContext().getBindOptions() | 1 << 5);
			}
		}
		if (StringFunction.includes(formatString, "ieee754compatible=true")) {
			getContext().setBindOptions(
					getContext().getBindOptions() | 1 << 14);
		}
		if (StringFunction.includes(formatString, "atom")) {
			return 1;
		}
		if (StringFunction.includes(formatString, "json")) {
			return 2;
		}
		if (StringFunction.includes(formatString, "html")) {
			return 3;
		}
		throw DataQueryException.withMessage(
				CharBuffer.join2("Unsupported result format: ",
						appendTokens(tokens))).safe();
	}

	private void parseFunctionCall(DataQuery query,
			QueryTokenList SUPERTOKENS) {
		DataMethodCall call = NullableObject
				.getValue(query.getMethodCall());
		DataMethod method = call.getMethod();
		ParameterList expectedPars = method.getParameters();
		ParameterList actualPars = call.getParameters();
		QueryTokenLists SUPERLISTS = QueryTokenLists.split(SUPERTOKENS, 5, ",");
		DataValueMap map = new DataValueMap();
		// Empty parentheses are invalid only when parameters are declared; with none declared the
		// pairs are not read at all.
		boolean bad = ((SUPERLISTS.isEmpty()) || ((SUPERLISTS.length() == 1) && (SUPERLISTS
				.get(0).isEmpty()))) && (expectedPars.length() != 0);
		if (!bad) {
			if (expectedPars.length() != 0) {
				int m = SUPERLISTS.length();
				for (int v = 0; v < m; v++) {
					QueryTokenList tokens = SUPERLISTS.get(v);
					String par = "";
					// Positional arguments are not accepted; an item not of the form name '='
					// value makes the call unsupported.
					if ((tokens.length() >= 3) && tokens.get(0).isName()
							&& tokens.get(1).hasSymbol(EQ)) {
						par = tokens.get(0).getText();
						tokens = tokens.slice(2, tokens.length());
						int k = expectedPars.length();
						for (int w = 0; w < k; w++) {
							Parameter p = expectedPars.get(w);
							if (StringOperator.equal(p.getName(), par)) {
								// A name with no declared parameter leaves expectedType null, so a
								// JSON value then fails unless it is an array whose item type
								// parseJSON can guess.
								this.expectedType = p.getType();
								break;
							}
						}
					} else {
						bad = true;
						break;
					}
					DataValue value = parseValueAllowAlias(tokens);
					map.set(par, value);
					this.expectedType = null;
				}

			}
		}
		if (bad) {
			throw DataQueryException.withMessage(
					CharBuffer.join5("Unsupported function call: ",
							method.getName(), "(", appendTokens(SUPERTOKENS),
							")")).safe();
		}

		// the binding parameter of a bound method is not in the path
		boolean isFirst = true;
		int no = expectedPars.length();
		for (int v = 0; v < no; v++) {
			Parameter par = expectedPars.get(v);
			// The first parameter of a bound method is its binding parameter, supplied by the
			// path, so it is neither required nor added.
			if (!isFirst || !method.isBound()) {
				String name = par.getName();
				if (map.has(name)) {
					DataValue value = map.get(name);
					value = convertValue(value, par.getType(), par.getName(),
							"parameter");
					Parameter parWithValue = newParameter(par.isNullable(), name,
							par.getType(), value);
					actualPars.add(parWithValue);
				} else {
					throw DataQueryException.withMessage(
							CharBuffer.join7("Missing parameter: ", name,
									" in ", method.getName(), "(",
									appendTokens(SUPERTOKENS), ")")).safe();
				}
			}
			isFirst = false;
		}
	}

	/**
	 * V3 form of parseFunctionCall: the parameters are the query options left after the system
	 * options were removed, e.g. 'GetTop?n=3', split at '&'. Every remaining option must be
	 * 'name=value' and every declared parameter, the first included, must be present; the caller
	 * clears the tokens afterwards so they are not reported as unexpected.
	 */
	private void parseFunctionCallV3(DataQuery query, QueryTokenList tokens) {
		DataMethodCall call = NullableObject
				.getValue(query.getMethodCall());
		DataMethod method = call.getMethod();
		ParameterList actualPars = call.getParameters();
		QueryTokenLists SUPERLISTS = QueryTokenLists.split(tokens, 5, "&");
		DataValueMap map = new DataValueMap();
		boolean bad = (SUPERLISTS.length() == 0);
		if (!bad) {
			int m = SUPERLISTS.length();
			for (int v = 0; v < m; v++) {
				QueryTokenList tokens2 = SUPERLISTS.get(v);
				String par = "";
				if ((tokens2.length() >= 3) && tokens2.get(0).isName()
						&& tokens2.get(1).hasSymbol(EQ)) {
					par = tokens2.get(0).getText();
					tokens2 = tokens2.slice(2, tokens2.length());
				} else {
					bad = true;
					break;
				}
				DataValue value = parseValueAllowAlias(tokens2);
				map.set(par, value);
			}
		}
		if (bad) {
			throw DataQueryException.withMessage(
					CharBuffer.join4("Unsupported function call: ",
							method.getName(), "?", appendTokens(tokens)))
					.safe();
		}
		ParameterList expectedPars = method.getParameters();
		int no = expectedPars.length();
		for (int v = 0; v < no; v++) {
			Parameter par = expectedPars.get(v);
			String name = par.getName();
			if (map.has(name)) {
				DataValue value = map.get(name);
				value = convertValue(value, par.getType(), par.getName(),
						"parameter");
				Parameter parWithValue = newParameter(par.isNullable(), name,
						par.getType(), value);
				actualPars.add(parWithValue);
			} else {
				throw DataQueryException.withMessage(
						CharBuffer.join6("Missing parameter: ", name,
								" in ", method.getName(), "?",
								appendTokens(tokens))).safe();
			}
		}
	}

	/**
	 * Parses the inside of 'groupby(...)', e.g. '(Region,Year),aggregate(Amount with sum as T)'.
	 * Name and path tokens in the first parenthesized list become grouping paths, and anything
	 * after that list's ')' and the following comma is parsed as nested transforms.
	 */
	private GroupTransform parseGroupBy(QueryTokenList tokens) {
		if (tokens == null) {
			throw DataQueryException.withMessage(
					CharBuffer.join2(
							"GroupBy query is invalid, no matching paranthesis: ",
							appendTokens(NullableObject
									.getValue(tokens)))).safe();
		}

		GroupTransform groupTransform = null;
		QueryTokenList groupingTokens = takeParanthesis(tokens);
		if (groupingTokens != null) {
			int m = groupingTokens.length();
			for (int index = 0; index < m; index++) {
				QueryToken groupingToken = groupingTokens.get(index);
				// Commas and other symbols in the grouping list are skipped, and a name that does
				// not parse to a PropertyPath is ignored.
				if ((groupingToken.getType() == 1)
						|| (groupingToken.getType() == 3)) {
					QueryTokenList list = new QueryTokenList();
					list.add(groupingToken);
					DataValue value = parseValue(list);
					if (value instanceof PropertyPath) {
						PropertyPath left = (PropertyPath) value;
						if (groupTransform == null) {
							groupTransform = GroupTransform.groupBy(left);
						} else {
							groupTransform.getGroupingPaths().add(left);
						}
					}
				}
			}
			if (groupTransform != null) {
				// The grouping list's length plus 3 counts its '(' and ')' and the comma after it;
				// in the example the three tokens 'Region', ',', 'Year' put the nested transforms
				// at index 6.
				if (tokens.length() > (NullableObject
						.getValue(groupingTokens)).length() + 3) {
					TransformValueList transforms = parseTransformValues(tokens
							.slice((NullableObject
									.getValue(groupingTokens))
									.length() + 3));
					groupTransform.transformList(transforms);
				}
				return groupTransform;
			} else {
				throw DataQueryException.withMessage(
						CharBuffer.join2(
								"No grouping path could be resolved: ",
								appendTokens(tokens))).safe();
			}
		} else {
			throw DataQueryException
					.withMessage(
							CharBuffer
									.join2(
											"GroupBy query does not contain grouping properies: ",
											appendTokens(tokens))).safe();
		}
	}

	/**
	 * Parses a percent-encoded JSON literal into a DataValue of expectedType. Without an expected
	 * type only a JSON array is accepted, and its item type is guessed from the character after
	 * '[': 't' or 'f' for booleans, '-' or a digit for doubles, '"' or 'n' for strings, so '[1,2]'
	 * becomes a list of doubles and '[]' the empty list. Any runtime error is wrapped in a
	 * DataQueryException.
	 */
	private DataValue parseJSON(String QueryURL) {
		try {
			DataContext context = getContext();
			String url = StringFunction.percentDecode(QueryURL);
			DataValue data = null;
			DataType dataType = this.expectedType;

			// without an expected type, guess the item type of a JSON array
			if ((dataType == null) && StringFunction.startsWith(url, "[")
					&& StringFunction.endsWith(url, "]")) {

				if (url.length() == 2) {
					return DataValueList.empty;
				}

				// Only one character is looked at, so a blank after '[' leaves the type unknown
				// and throws below.
				char beginToken = url.charAt(1);
				if ((beginToken == 't') || (beginToken == 'f')) {
					dataType = DataType.listOf(BasicType.BOOLEAN);
				} else if ((beginToken == '-')
						|| CharFunction.isDigit(beginToken)) {
					dataType = DataType.listOf(BasicType.DOUBLE);
				} else if ((beginToken == '"') || (beginToken == 'n')) {
					dataType = DataType.listOf(BasicType.STRING);
				}
			}

			if (dataType == null) {
				throw DataQueryException.withMessage(
						"Cannot parse JSON in URL without knowing the expected type!")
						.safe();
			}

			dataType = NullableObject.getValue(dataType);
			JsonElement json = JsonElement.parse(url);
			data = JsonValue.toDataValue(json, dataType, context);
			return data;
		} catch (RuntimeException e) {
			throw DataQueryException.withCause(e);
		}
	}

	/**
	 * Parses the contents of a key predicate into an EntityKey for the entity type. A type with
	 * one key property accepts '(5)' or '(Id=5)'; a compound key needs every part named, as in
	 * '(A=1,B='x')'. Names are resolved against the type's properties, must be key properties, and
	 * their values are converted to the property types; the number of names must equal the number
	 * of key properties.
	 */
	private EntityKey parseKeyPredicate(EntityType entityType,
			QueryTokenList tokens) {
		DataValueMap map;
		map = new DataValueMap();
		QueryTokenLists SUBLISTS = QueryTokenLists.split(tokens, 5, ",");
		PropertyList keyProperties = entityType.getKeyProperties();
		boolean usesName = (keyProperties.length() > 1);
		boolean bad = (SUBLISTS.length() == 0);
		if (!bad) {
			int m = SUBLISTS.length();
			for (int v = 0; v < m; v++) {
				QueryTokenList list = SUBLISTS.get(v);
				// With a compound key each part needs at least a name, '=' and a value.
				if (list.length() < (usesName ? 3 : 1)) {
					bad = true;
					break;
				}
				String keyName = "";
				if ((list.length() >= 3) && list.get(0).isName()
						&& list.get(1).hasSymbol('=')) {
					keyName = list.get(0).getText();
					list = list.slice(2, list.length());
				} else {
					// a single key may be given without its name
					if (keyProperties.length() > 1) {
						throw DataQueryException
								.withMessage(
										CharBuffer
												.join4(
														"Entity type '",
														entityType.getName(),
														"' requires a compound key predicate, but found: ",
														appendTokens(list)))
								.safe();
					}
					// An unnamed value is assigned to the single key property.
					keyName = keyProperties.get(0).getName();
				}
				DataValue value = parseValueAllowAlias(list);
				map.set(keyName, value);
			}
		}

		if (!bad) {
			EntityKey key = new EntityKey();
			DataValueMap.EntryList entryList = map.entries();
			int no = entryList.length();
			for (int v = 0; v < no; v++) {
				DataValueMap.Entry mapEntry = entryList.get(v);
				String name = mapEntry.getKey();
				DataValue value = mapEntry.getValue();
				// A name not found in the property map is looked up again among the key properties
				// before it is reported as unknown.
				Property property = entityType.getPropertyMap()//
						.get(name);
				if (property == null) {
					PropertyList properties = entityType.getKeyProperties();
					int np = properties.length();
					for (int w = 0; w < np; w++) {
						Property property2 = properties.get(w);
						if (StringOperator.equal(property2.getName(), name)) {
							property = property2;
							break;
						}
					}
				}
				if (property == null) {
					throw DataQueryException.withMessage(
							CharBuffer.join3("Key predicate: property '", name,
									"' does not exist!")).safe();
				}
				if (!property.isKey()) {
					throw DataQueryException.withMessage(
							CharBuffer.join3("Key predicate: property '", name,
									"' is not a key property!")).safe();
				}
				value = convertValue(value, property.getType(),
						property.getName(), "property");
				Ignore.valueOf_any(key.withProperty(property, value));
			}
			// Checked after all names, so a missing key property is reported with the full
			// predicate, e.g. '(A=1)' for a type keyed by A and B.
			if (map.size() != keyProperties.length()) {
				throw DataQueryException.withMessage(
						CharBuffer.join5("Key predicate (",
								appendTokens(tokens),
								") is not valid for entity type '",
								entityType.getName(), "'.")).safe();
			}

			return key;
		}

		throw DataQueryException.withMessage(
				CharBuffer.join5("Unsupported key predicate: ",
						entityType.getName(), "(", appendTokens(tokens), ")"))
				.safe();
	}

	/**
	 * Parses 'Path/any(v:expr)' or 'Path/all(v:expr)' into a QueryFilter on the collection path.
	 * While the body is parsed, v is bound in variableMap to a lambda DataPath so 'v/Price'
	 * resolves through it; the previous binding of the same name is restored afterwards, so nested
	 * lambdas can reuse names.
	 */
	private QueryFilter parseLambda(QueryTokenList tokens) {
		int n = tokens.length();
		QueryToken first = tokens.first();
		QueryToken second = tokens.get(1);
		QueryToken last = tokens.last();
		Assert.isTrue(first.isPath(),
				"src/main/xs/data/query/QueryParser.xs:3302:9");
		Assert.isTrue(second.hasSymbol('('),
				"src/main/xs/data/query/QueryParser.xs:3303:9");
		Assert.isTrue(last.hasSymbol(')'),
				"src/main/xs/data/query/QueryParser.xs:3304:9");
		// The tokens inside the parentheses must start with a name and ':', e.g. 'd', ':', then
		// 'd/Price gt 5'.
		QueryTokenList SUPERTOKENS = tokens.slice(2, n - 1);
		if ((SUPERTOKENS.length() >= 3) && SUPERTOKENS.first().isName()
				&& (SUPERTOKENS.get(1).hasSymbol(':'))) {
			String name = first.getText();
			boolean any = StringFunction.endsWith(name, "/any");
			boolean all = !any && StringFunction.endsWith(name, "/all");
			Assert.isTrue(any || all,
					"src/main/xs/data/query/QueryParser.xs:3315:9");

			// strip "/any" or "/all" to get the collection path
			first.setText(StringFunction.slice(name, 0, -"/any".length()));
			QueryTokenList tokens2 = new QueryTokenList().addThis(first);

			QueryValue left = Any_as_data_QueryValue.cast(parseValue(tokens2));

			// lambda variable before the colon
			QueryToken variableToken = SUPERTOKENS.first();
			String variableName = variableToken.getText();

			DataPath variable = DataPath.lambda(variableName);
			QueryTokenList subtokens = SUPERTOKENS.slice(2);
			// The outer binding, if any, is saved before it is overwritten.
			DataValue oldValue = this.variableMap.get(variableName);
			if (this.variableMap == DataValueMap.empty) {
				this.variableMap = new DataValueMap();
			}
			this.variableMap.set(variableName, variable);

			DataValue value = parseValue(subtokens);
			if (value == null) {
				throw DataQueryException
						.withMessage(
								CharBuffer
										.join2(
												"Invalid lambda expression (non-null filter is required): ",
												appendTokens(tokens))).safe();
			}
			QueryFilter filter = QueryFilter
					.from(NullableObject.getValue(value));
			QueryFilter rv;
			if (any) {
				rv = left.any(variable, filter);
			} else {
				rv = left.all(variable, filter);
			}

			// restore an outer variable of the same name
			Ignore.valueOf_boolean(this.variableMap.remove(variableName));
			if (oldValue != null) {
				this.variableMap.set(variableName, oldValue);
			}
			return rv;
		}
		throw DataQueryException.withMessage(
				CharBuffer.join2("Invalid lambda expression: ",
						appendTokens(tokens))).safe();
	}

	/**
	 * Parses $orderby items split at commas; an item may end in ' asc' or ' desc', which needs a
	 * blank token before it. For 'Name desc,Id' this gives Name descending and Id ascending, the
	 * default.
	 */
	private SortItemList parseOrderBy(QueryTokenList tokens) {
		SortItemList items = new SortItemList();
		QueryTokenLists lists = QueryTokenLists.split(tokens, 5, ",");
		boolean bad = (lists.length() == 0);
		if (!bad) {
			int n = lists.length();
			for (int i = 0; i < n; i++) {
				QueryTokenList list = lists.get(i);
				if (list.length() == 0) {
					bad = true;
					break;
				}
				SortOrder order = SortOrder.ASCENDING;
				int end = list.length();
				QueryToken last = list.get(end - 1);
				if (last.hasName("asc")) {
					order = SortOrder.ASCENDING;
					if ((end < 3) || !list.get(end - 2).isSpace()) {
						bad = true;
						break;
					}
					// Cutting two tokens drops the blank and the keyword, leaving 'Name'.
					end -= 2;
				} else if (last.hasName("desc")) {
					order = SortOrder.DESCENDING;
					if ((end < 3) || !list.get(end - 2).isSpace()) {
						bad = true;
						break;
					}
					end -= 2;
				}
				QueryTokenList sub = list.slice(0, end);
				DataValue value = parseValue(sub);

				QueryValue qvalue = null;
				if (value == null) {
					bad = true;
				} else {
					// Any non-null value may be a sort key, not only a path.
					qvalue = QueryValue.wrap(value);
				}
				if (!bad) {
					SortItem item = newSortItem(
							NullableObject.getValue(qvalue), order);
					items.add(item);
				}
			}
		}
		if (bad) {
			throw DataQueryException.withMessage(
					CharBuffer.join2("Invalid $orderby tokens: ",
							appendTokens(tokens))).safe();
		}
		return items;
	}

	/**
	 * Turns the segments after 'Set(key)/' into the query's property path. A first segment
	 * containing '.' is looked up as a derived entity type and an unknown one throws; later
	 * segments are resolved in turn, each against the complex or entity type of the property
	 * before it, with unknown names becoming dynamic segments.
	 */
	private void parsePropertyPath(DataQuery query, StringList pathSegments) {
		DataContext context = getContext();
		EntitySet entitySet = query.getRequiredEntitySet();
		EntityType entityType = entitySet.getEntityType();
		String segment = pathSegments.get(0);
		if (StringFunction.includesChar(segment, '.')) {
			// derived entity type qualifier
			EntityType derivedType = context.getCsdlDocument()//
					.getEntityTypes().get(segment);
			if (derivedType == null) {
				throw DataQueryException.withMessage(
						CharBuffer.join3("Unknown derived entity type (",
								segment, ") in resource path.")).safe();
			}
			query.setDerivedType(derivedType);
			pathSegments.removeAt(0);
			if (pathSegments.length() == 0) {
				return;
			}
		}

		DataPath path = parsePropertyPathSegment(segment, entityType);
		pathSegments.removeAt(0);
		int no = pathSegments.length();
		for (int v = 0; v < no; v++) {
			segment = pathSegments.get(v);
			Property property = path.getDefinedProperty();
			StructureType propertyType = null;
			// Only complex and entity properties give a type for the next segment; after any other
			// property the next segment is dynamic.
			if (property != null) {
				if (property.getType().isComplex()
						|| property.getType().isEntity()) {
					propertyType = Any_as_data_StructureType//
							.cast(property.getType());
				}
			}
			path = parsePropertyPathSegment(segment, propertyType, path);
		}
		query.setPropertyPath(path);
	}

	private DataPath parsePropertyPathSegment(String segment, StructureType structureType) {
		return parsePropertyPathSegment(segment, structureType, null);
	}

	/**
	 * Resolves one segment, optionally with a key in parentheses, as a child of parentPath or as a
	 * root path. For 'Items(3)', 'Items' must be a property with an entity-list type and '3' is
	 * parsed as a key predicate of its item type. A name not found, or no structure type, gives a
	 * dynamic segment with the whole text, parentheses included.
	 */
	private DataPath parsePropertyPathSegment(String segment, StructureType structureType, DataPath parentPath) {
		int open = StringFunction.indexOf(segment, "(");
		int close = StringFunction.indexOf(segment, ")");
		String keysPart = null;
		if (open != -1) {
			// Empty parentheses, as in 'Items()', are invalid.
			if (close > open + 1) {
				keysPart = StringFunction.slice(segment, open + 1, close);
			} else {
				throw DataQueryException.withMessage(
						CharBuffer.join2(
								"Invalid property path segment ", segment)).safe();
			}
		}
		String name = (open == -1 ? segment : StringFunction.slice(segment,
				0, open));
		if ((structureType != null)
				&& structureType.getPropertyMap().has(name)) {
			Property property = structureType.getProperty(name);
			DataPath path = parentPath == null ?
					DataPath.of(property) : parentPath.path(property);
			if (keysPart != null) {

				// a key predicate requires an entity list
				DataType type = property.getDataType();
				if (type.isEntityList()) {
					EntityKey entityKey = parseKeyPredicate(//
							Any_as_data_EntityType.cast(type.getItemType()),
							tokenize(keysPart, 0));
					path = path.withKey(entityKey);
				} else {
					throw DataQueryException.withMessage(
							CharBuffer.join3("Invalid property path segment ",
							segment, ". Path should have an entity list type.")).safe();
				}
			}
			return path;
		} else {
			return parentPath == null ? DataPath.ofDynamic(segment) :
				parentPath.dynamicPath(segment);
		}
	}

	/**
	 * Records the raw query string on the query, normalizes its percent encoding, removes custom
	 * options unless this is a V3 method call whose options are its parameters, then tokenizes,
	 * skipping a leading '?'.
	 */
	private void parseQueryString(DataQuery query, String QueryURL) {
		
		int dataVersion = getContext().getVersionCode();
		
		query.setQueryString(QueryURL);
		QueryURL = StringFunction.percentNormal(QueryURL);

		// in OData V3 the options of a function call are its parameters
		if ((query.getMethodCall() == null) || (dataVersion >= 400)) {			
			QueryURL = parseCustom(query, QueryURL);
		}		

		QueryTokenList tokens = tokenize(QueryURL,
				StringFunction.startsWith(QueryURL, "?") ? 1 : 0);
		parseQueryStringTokens(query, tokens);
	}

	private void parseQueryStringTokens(DataQuery query, QueryTokenList tokens) {
		DataContext context = getContext();
		int dataVersion = context.getVersionCode();
		
		boolean is4 = dataVersion >= 400;
		boolean is3 = !is4;		

		QueryTokenList formatTokens = takeOut("$format", tokens);
		QueryTokenList selectTokens = takeOut("$select", tokens);
		QueryTokenList expandTokens = takeOut("$expand", tokens);
		QueryTokenList filterTokens = takeOut("$filter", tokens);
		QueryTokenList orderbyTokens = takeOut("$orderby", tokens);
		// V4 names the inline count '$count', V3 '$inlinecount'.
		QueryTokenList countTokens = takeOut(is4 ? "$count" : "$inlinecount",
				tokens);
		QueryTokenList pagesizeTokens = takeOut("$pagesize", tokens);
		QueryTokenList deltatokenTokens = takeOut("$deltatoken", tokens);
		// The '!deltatoken' name is only tried when '$deltatoken' is absent.
		if (deltatokenTokens == null) {
			deltatokenTokens = takeOut("!deltatoken", tokens);
		}
		QueryTokenList skiptokenTokens = takeOut("$skiptoken", tokens);
		QueryTokenList skipTokens = takeOut("$skip", tokens);
		QueryTokenList topTokens = takeOut("$top", tokens);
		QueryTokenList transformTokens = takeOut("$apply", tokens);
		if (formatTokens != null) {
			query.setDataFormat(parseFormat(formatTokens));
		}
		// Path names in $select, $expand, $filter, $orderby and $apply resolve against this set;
		// it is popped before the numeric options, which need no names.
		getContext().pushExpected(EntitySet.undefinedIfNull(query.getEntitySet()));

		// for a navigation property path, options apply to the target entity set
		DataPath queryPath = query.getPropertyPath();
		// When the path ends in a single navigation property, as in 'Customers(1)/Orders', options
		// apply to the bound target set, so '$filter=Amount gt 5' resolves Amount in Orders.
		if (queryPath != null) {
			DataPath lastQueryPath = queryPath.toPath();
			Property queryProp = lastQueryPath.getDefinedProperty();
			if (queryProp != null) {
				if (lastQueryPath.getParentPath() == null) {
					if (queryProp.isNavigation()) {
						EntitySet entitySet = getContext().topExpected()
								.getEntitySet();
						EntitySet queryPathNavigatedEntitySet = entitySet
								.getBinding(queryProp.getName());
						getContext().popExpected();
						getContext().pushExpected(queryPathNavigatedEntitySet);
					}
				}
			}
		}

		// $select must be parsed before $expand: in V3 it fills expandMore, and parseExpand later
		// moves its items into nested queries.
		if (selectTokens != null) {
			query.setSelectItems(parseSelect(query, selectTokens));
		}
		if ((expandTokens == null) && !this.expandMore.isEmpty()) {
			expandTokens = QueryTokenList.empty;
		}	
		if (expandTokens != null) {
			query.setExpandItems(parseExpand(query, expandTokens));
		}
		if (filterTokens != null) {
			query.setQueryFilter(parseFilter(filterTokens));
		}
		if (orderbyTokens != null) {
			query.setSortItems(parseOrderBy(orderbyTokens));
		}
		if (transformTokens != null) {
			query.setTransformValues(parseTransformValues(transformTokens));
		}
		getContext().popExpected();
		if (countTokens != null) {
			try {
				mustBeTrue(countTokens.length() == 1);
				QueryToken token = countTokens.get(0);
				mustBeTrue(token.isName());
				// V4 accepts 'true' or 'false', V3 'allpages' or 'false'; anything else, such as
				// 'none', fails through mustBeTrue and is reported with the option's tokens.
				boolean countYes = (is4 && StringOperator.equal(token.getText(), "true"))
						|| (is3 && StringOperator.equal(token.getText(), "allpages"));
				boolean countNo = StringOperator.equal(token.getText(), "false");
				mustBeTrue(countYes || countNo);
				query.setCountInline(countYes);
			} catch (RuntimeException e) {
				Ignore.valueOf_error(e);
				throw DataQueryException.withMessage(CharBuffer.join2(
						"Unsupported $count value: ", appendTokens(countTokens)))
						.safe();
			}
		}
		if (pagesizeTokens != null) {
			try {
				mustBeTrue(pagesizeTokens.length() == 1);
				QueryToken token = pagesizeTokens.get(0);
				mustBeTrue(token.isNumber());
				// Must be a single number token that NumberParser reads as an int.
				Integer pageSizeNum = NumberParser.parseInt(token.getText());
				mustBeTrue(pageSizeNum != null);
				int pageSizeInt = (NullableInt.getValue(pageSizeNum));
				query.setPageSize(pageSizeInt);
			} catch (RuntimeException e) {
				Ignore.valueOf_error(e);
				throw DataQueryException.withMessage(CharBuffer.join2(
						"Unsupported $pagesize value: ",
						appendTokens(pagesizeTokens))).safe();
			}
		}
		if (deltatokenTokens != null) {
			String text = appendTokens(deltatokenTokens);
			query.setDeltaToken(text);

		} else if (is3) {
			// in OData V3 the delta token may arrive as custom option "!deltatoken"
			StringMap option = query.getCustomOptions();
			if (option != null) {
				// parseCustom treats a '!deltatoken=...' part as a custom option, so in V3 it is
				// looked up there, moved to the delta token, and the map is dropped once it
				// becomes empty.
				String deltaToken = option.get("!deltatoken");
				if (deltaToken != null) {
					query.setDeltaToken(deltaToken);
					Ignore.valueOf_boolean(option.remove("!deltatoken"));
					if (option.size() == 0) {
						query.setCustomOptions(null);
					}
				}
			}
		}
		if (skiptokenTokens != null) {
			try {
				// Any token sequence is accepted; its joined text is stored.
				query.setSkipToken(skiptokenTokens.join());
			} catch (RuntimeException e) {
				Ignore.valueOf_error(e);
				throw DataQueryException.withMessage(CharBuffer.join2(
						"Unsupported $skiptoken value: ",
						appendTokens(skiptokenTokens))).safe();
			}
		}
		if (skipTokens != null) {
			try {
				mustBeTrue(skipTokens.length() == 1);
				QueryToken token = skipTokens.get(0);
				mustBeTrue(token.isNumber());
				// A failed parse becomes -1 and fails the check; a negative number cannot arrive
				// as one token, since '-' is its own symbol and the length check fails first.
				int skip = (IntDefault.ifNull(SchemaFormat.parseInt(token
						.getText()), -1));
				mustBeTrue(skip >= 0);
				query.setSkipCount(skip);
			} catch (RuntimeException e) {
				Ignore.valueOf_error(e);
				throw DataQueryException.withMessage(CharBuffer.join2(
						"Unsupported $skip value: ", appendTokens(skipTokens)))
						.safe();
			}
		}
		if (topTokens != null) {
			try {
				mustBeTrue(topTokens.length() == 1);
				QueryToken token = topTokens.get(0);
				mustBeTrue(token.isNumber());
				int top = (IntDefault.ifNull(SchemaFormat.parseInt(token
						.getText()), -1));
				mustBeTrue(top >= 0);
				query.setTopCount(top);
			} catch (RuntimeException e) {
				Ignore.valueOf_error(e);
				throw DataQueryException.withMessage(CharBuffer.join2(
						"Unsupported $top value: ", appendTokens(topTokens)))
						.safe();
			}
		}
		// For a V3 method call every remaining option is a parameter, so the tokens are consumed
		// here and cleared.
		if ((query.getMethodCall() != null) && is3) {
			parseFunctionCallV3(query, tokens);
			tokens.clear();
		}

		// parameter aliases: "@name=value", optionally after "&"
		int i = 0;
		// Each pass handles one alias at the front of the remaining tokens, after an optional '&':
		// the '@' is removed so takeOut can find 'name=value' and remove it with its separator.
		// For '@p=5&@q=1' two passes give p=5 and q=1. An alias behind another leftover token is
		// not reached and ends in the error below.
		for (;;) {
			i = 0;
			if (tokens.length() > 0 && tokens.get(0).hasSymbol(AMP)) {
				i++;
			}
			if (tokens.length() + i >= 4) {
				QueryToken first = tokens.get(i);
				QueryToken second = tokens.get(i + 1);
				QueryToken third = tokens.get(i + 2);
				if (first.hasSymbol(AT) && second.isName() && third.hasSymbol(EQ)) {
					tokens.removeAt(i);
					String name = second.getText();
					// takeOut also removes a leading '&' when the name follows it.
					QueryTokenList nameTokens = takeOut(name, tokens);
					DataValue value = parseValue(NullableObject
							.getValue(nameTokens));
					DataValueMap aliasValues = query.getAliasValues();
					if (aliasValues == null) {
						aliasValues = new DataValueMap();
						query.setAliasValues(aliasValues);
					}
					NullableObject.getValue(aliasValues).set(
							name, value);
					continue;
				}
			}
			break;
		}

		query.adjustItems(dataVersion);

		// any remaining tokens are not supported
		if (tokens.length() != 0) {
			throw DataQueryException.withMessage(
					CharBuffer.join2("Unexpected query tokens: ",
							appendTokens(tokens))).safe();
		}
	}

	/**
	 * Reads the request path into the query: a trailing '/$count' makes it count-only, a leading
	 * '/' is dropped, percent encoding is normalized, and an 'odata:N.N/' prefix sets the
	 * context's version before the rest is tokenized, so all later version checks see it.
	 */
	private void parseRequestPath(DataQuery query, String RequestPathURL) {
		query.setRequestPath(RequestPathURL);

		String urlPart = RequestPathURL;

		// a trailing "/$count" requests only the count
		if (StringFunction.endsWith(urlPart, "/$count")) {
			query.setCountOnly(true);
			urlPart = StringFunction.slice(urlPart, 0, -"/$count".length());
		}

		// drop a leading slash
		if (StringFunction.startsWith(urlPart, "/")) {
			urlPart = StringFunction.slice(urlPart, 1);
		}

		urlPart = StringFunction.percentNormal(urlPart);

		// optional version prefix "odata:N.N/"
		if ((urlPart.length() >= 10) && StringFunction.startsWith(urlPart, "odata:")
				&& CharFunction.isDigit(urlPart.charAt(6))
				&& (urlPart.charAt(7) == '.')
				&& CharFunction.isDigit(urlPart.charAt(8))
				&& (urlPart.charAt(9) == '/')) {		

			// The three characters after 'odata:', e.g. '4.0', are parsed as the version.
			getContext().setVersionCode(
					DataVersion.parse(StringFunction.slice(urlPart, 6, 9)));

			// remove the prefix including its slash
			urlPart = StringFunction.slice(urlPart, 10);
			// A bare prefix leaves no path, so the query gets no entity set.
			if (urlPart.length() == 0) {
				return;
			}
		}

		QueryTokenList tokens = tokenize(urlPart, 0);
		parseRequestPathTokens(query, tokens);
	}

	/**
	 * Interprets the path tokens: a bound method or property path after 'Set(key)/' is split off
	 * first, then the first token must name an unbound method or an entity set or singleton,
	 * optionally followed by a key predicate. Every accepted shape returns early; any other
	 * reaches the final exception.
	 */
	private void parseRequestPathTokens(DataQuery query, QueryTokenList tokens) {
		DataContext context = getContext();
		
		int dataVersion = context.getVersionCode();
		boolean is4 = dataVersion >= 400;

		// bound method name and its parameters following the key predicate
		String method = null;
		QueryTokenList methodParameters = QueryTokenList.empty;
		StringList subpathSegments = StringList.empty;

		// a Content-ID reference "$<id>" is not supported
		int n = tokens.length();
		if (n == 1) {
			QueryToken first = tokens.get(0);
			if (first.isName() || first.isPath()) {
				if (StringFunction.startsWith(first.getText(), "$")) {
					String contentID = StringFunction.slice(first.getText(), 1);
					int mpos = StringFunction.indexOf(contentID, "/");
					if (mpos != -1) {
						subpathSegments = StringList.split(StringFunction.slice(
								contentID, mpos + 1), "/");
						contentID = StringFunction.slice(contentID, 0, mpos);
					}
					throw DataQueryException.withMessage(
							CharBuffer.join2("Invalid Content-ID reference: ",
									first.getText())).safe();
				}
			}
		}

		// split off what follows "Set(key)/": a bound method or a property path
		if (n >= 6) {
			QueryToken first = tokens.get(0);
			QueryToken second = tokens.get(1);
			if (first.isName() && second.hasSymbol(OPEN)) {
				QueryTokenList afterSlash = tokens.after(5, "/");
				int m = afterSlash.length();
				if (m > 0) {
					QueryToken t = afterSlash.get(0);
					if (t.isName() || t.isPath()) {
						// afterSlash holds the tokens after the slash, so n - m - 1 is the slash's
						// own index.
						int slashIndex = n - m - 1;
						String name = afterSlash.get(0).getText();

						if (t.isName()) {
							// A dotted name that is not a structure type, e.g. 'NS.Promote', is
							// taken as a bound method; an undotted one only when the query already
							// has a set and key whose type lacks that property. With 'NS.Fn(x=1)'
							// the tokens between its parentheses become the method's parameters.
							boolean dots = StringFunction.includes(name, ".");
							if (dots && !context.hasStructureType(name)
									|| !dots && (query.getEntitySet() != null)
									&& (query.getEntityKey() != null)
									&& !(NullableObject.getValue(query.getEntitySet()))
											.getEntityType().getPropertyMap()
											.has(name)) {
								method = name;
								if ((m >= 4) && afterSlash.get(1).hasSymbol(OPEN)
										&& afterSlash.get(m - 1).hasSymbol(CLOSE)) {
									methodParameters = afterSlash
											.slice(2, -1);
								}
							}
						}

						// Otherwise the tail is a property path, re-split at '/'.
						if (method == null) {
							subpathSegments = StringList.split(afterSlash.join(), "/");
						}

						// The slash and the tail are removed, leaving 'Set(key)' for the code
						// below.
						tokens.removeRange(slashIndex, n);
						n = tokens.length();
					}
				}
			}
		}

		if (n > 0) {
			QueryToken first = tokens.get(0);

			// "Set/Namespace.DerivedType"
			if (first.isPath() && (subpathSegments.length() == 0)) {
				// 'Customers/NS.Vip' arrives as one path token; when the text after the first '/'
				// names an entity type, the token becomes the name 'Customers' and the type
				// becomes the first subpath segment.
				String startName = StringFunction.beforeFirst(first.getText(), "/");
				String endName = StringFunction.afterFirst(first.getText(), "/");
				if (context.getCsdlDocument().getEntityTypes().has(endName)) {
					first.setType(1);
					first.setText(startName);
					subpathSegments = new StringList().addThis(endName);
				}
			}

			if (first.isName()) {
				// unbound method call
				if (context.getCsdlDocument().getLookupMethods().has(first.getText())) {
					DataMethod nameMethod = context.getDataMethod(first.getText());
					DataMethodCall call = newDataMethodCall(nameMethod,
							new ParameterList());
					query.setMethodCall(call);
					boolean proceed = true;
					if (n >= 1) {
						if ((n > 1) && tokens.get(1).hasSymbol(OPEN)
								&& tokens.get(n - 1).hasSymbol(CLOSE)) {
							parseFunctionCall(query, tokens.slice(2, -1));
						} else if (is4 && !nameMethod.isAction()) {
							proceed = false;
						}
					}
					if (proceed) {
						return;
					}
				}
				// entity set or singleton
				else if (context.getCsdlDocument().getLookupSets().has(first.getText())) {
					EntitySet entity = context.getEntitySet(first.getText());
					EntityType entityType = entity.getEntityType();
					query.setEntitySet(entity);
					boolean proceed = true;
					if (n > 1) {
						if (tokens.get(1).hasSymbol(OPEN)
								&& tokens.get(n - 1).hasSymbol(CLOSE)) {
							EntitySet x = NullableObject
									.getValue(query.getEntitySet());
							boolean hackOffline = false;

							// offline key "Set($<number>)"
							if ((n == 4) && tokens.get(2).isName()) {
								// 'Set($5)' is four tokens, '$5' being a name because '$' starts
								// names; the number after '$' becomes the offline key and no key
								// predicate is parsed.
								String encoded = tokens.get(2).getText();
								if (StringFunction.startsWith(encoded, "$")) {
									Long num = NumberParser.parseLong(StringFunction
											.slice(encoded, 1));
									if (num != null) {
										long offlineId = (NullableLong.getValue(num));
										query.setOfflineKey(offlineId);
										hackOffline = true;
									}
								}
							}

							// offline entity ID "Set(lodata_sys_eid=...)"
							if ((n == 7) && tokens.get(2).isName()) {
								// Seven tokens with 'lodata_sys_eid' first inside the parentheses
								// also skip key parsing, which parseCanonicalURL maps to null.
								String name = tokens.get(2).getText();
								if (StringOperator.equal(name, "lodata_sys_eid")) {
									hackOffline = true;
								}
							}
							if (!hackOffline) {
								query.setEntityKey(parseKeyPredicate(x.getEntityType(),
										tokens.slice(2, -1)));
							}
						} else {
							// A set followed by anything other than a parenthesized key is
							// unsupported.
							proceed = false;
						}
					}
					if (proceed) {
						if (method != null) {
							// Bound methods are looked up by the entity type's qualified name,
							// '/', and the method name.
							String fullname = CharBuffer.join3(entityType
									.getQualifiedName(), "/", method);
							DataMethod bound = context.getCsdlDocument().getLookupMethods()
									.get(fullname);
							if (bound != null) {
								DataMethod actualMethod = NullableObject
										.getValue(bound);
								DataMethodCall call = newDataMethodCall(actualMethod,
										new ParameterList());
								query.setMethodCall(call);
								// Only bound functions may take parameters in the path.
								if (methodParameters.length() != 0) {
									if (actualMethod.isFunction()) {
										parseFunctionCall(query, methodParameters);
									} else {
										throw DataQueryException.withMessage(
												"Bound action parameters must appear in request content, not in request path.").safe();
									}
								}
							} else {
								throw DataQueryException.withMessage(CharBuffer
										.join2("Undefined bound method: ", fullname));
							}
						}
						// A leading derived-type segment becomes the query's derived type; an
						// unknown dotted name is left for parsePropertyPath.
						if (subpathSegments.length() != 0) {

							// leading derived type qualifier
							String firstSegment = subpathSegments.first();
							if (StringFunction.includes(firstSegment, ".")) {
								EntityType derivedType = context.getCsdlDocument()
										.getEntityTypes().get(firstSegment);
								if (derivedType != null) {
									query.setDerivedType(derivedType);
									subpathSegments.removeAt(0);
								}
							}
						}
						if (subpathSegments.length() != 0) {
							parsePropertyPath(query, subpathSegments);
						}

						return;
					}
				}
			}
		}

		// Reached by every shape not handled above, including a first token that names neither a
		// method nor a set.
		throw DataQueryException.withMessage(
				CharBuffer.join2("Unsupported request path: ",
						appendTokens(tokens))).safe();
	}

	private SelectItemList parseSelect(DataQuery query, QueryTokenList tokens) {
		DataContext context = getContext();
		boolean is4 = context.getVersionCode() >= 400;
		boolean is3 = !is4;
		SelectItemList items = new SelectItemList();
		QueryTokenLists lists = QueryTokenLists.split(tokens, 5, ",");
		boolean bad = (lists.length() == 0);
		if (!bad) {
			lists.sortByPath();
			int n = lists.length();
			for (int i = 0; i < n; i++) {
				QueryTokenList list = lists.get(i);
				if (list.length() == 0) {
					bad = true;
					break;
				}
				if (list.length() == 1) {
					QueryToken token = list.get(0);
					if (token.hasSymbol(STAR)) {
						query.selectAll();
						continue;
					} else if (is3 && token.isPath()
							&& StringFunction.endsWith(token.getText(), "/*")) {
						// in OData V3 "Nav/*" is turned into an expand of "Nav"
						QueryTokenLists expandMore = this.expandMore;
						if (expandMore.isEmpty()) {
							expandMore = new QueryTokenLists();
							this.expandMore = expandMore;
						}
						token.setText(StringFunction.slice(token.getText(), 0,
								-"/*".length()));
						expandMore.add(list);
						continue;
					}
				}
				DataValue value = parseValue(list);
				if (!(value instanceof DataPath)) {
					bad = true;
					break;
				}
				DataPath path = (DataPath) value;
				SelectItem item = newSelectItem(path);
				items.add(item);
			}
		}
		if (bad) {
			throw DataQueryException.withMessage(
					CharBuffer.join2("Invalid $select tokens: ",
							appendTokens(tokens))).safe();
		}
		return items;
	}

	/**
	 * Parses a '/'-separated chain of $apply transforms, e.g. 'filter(A eq 1)/topcount(2,B)'. Each
	 * known name must be followed by '(' and its contents are taken with takeParanthesis; any
	 * other token except '/' is an error.
	 */
	private TransformValueList parseTransformValues(QueryTokenList tokens) {
		int n = tokens.length();
		TransformValueList items = new TransformValueList();

		for (int i = 0; i < n; i++) {
			QueryToken t = tokens.get(i);
			String value = t.getText();
			if (StringOperator.equal(value, "aggregate")) {
				if (tokens.get(i + 1).hasSymbol('(')) {
					QueryTokenList aggregateTokens = takeParanthesis(tokens
							.slice(i));
					if (aggregateTokens != null) {
						items.add(parseAggregate(aggregateTokens));
						// Adding the inner length plus 2 moves i to the closing ')', and the loop
						// increment steps past it. In the example, filter at 0 has five inner
						// tokens, so i becomes 7, the ')', and the next pass reads the '/' at 8.
						i = i + aggregateTokens.length() + 2;
						// + 2:  one is for the opening and one is for the
						// closing parantheses
					}
				} else {
					throw DataQueryException.withMessage(CharBuffer.join2(
							"Aggregate query is invalid, no open paranthesis: ",
							appendTokens(tokens))).safe();
				}
			} else if (StringOperator.equal(value, "groupby")) {
				if (tokens.get(i + 1).hasSymbol('(')) {
					QueryTokenList groupByTokens = takeParanthesis(tokens
							.slice(i));
					if (groupByTokens != null) {
						items.add(parseGroupBy(groupByTokens));
						i = i + groupByTokens.length() + 2;
						// + 2:  one is for the opening and one is for the
						// closing parantheses
					}
				} else {
					throw DataQueryException.withMessage(CharBuffer.join2(
							"Apply query is invalid, no paranthesis: ",
							appendTokens(tokens))).safe();
				}
			} else if (StringOperator.equal(value, "topcount")
					|| StringOperator.equal(value, "topsum")
					|| StringOperator.equal(value, "toppercent")
					|| StringOperator.equal(value, "bottomcount")
					|| StringOperator.equal(value, "bottomsum")
					|| StringOperator.equal(value, "bottompercent")) {
				if (tokens.get(i + 1).hasSymbol('(')) {
					QueryTokenList amountTokens = takeParanthesis(tokens
							.slice(i));
					if (amountTokens != null) {
						items.add(parseAmountTransform(amountTokens, value));
						i = i + amountTokens.length() + 2;
						// + 2:  one is for the opening and one is for the
						// closing parantheses
					}
				} else {
					throw DataQueryException.withMessage(CharBuffer.join2(
							"Apply query is invalid, no paranthesis: ",
							appendTokens(tokens))).safe();
				}
			} else if (StringOperator.equal(value, "filter")) {
				if (tokens.get(i + 1).hasSymbol('(')) {
					QueryTokenList filterTransformTokens = takeParanthesis(tokens
							.slice(i));
					if (filterTransformTokens != null) {
						items.add(FilterTransform
								.of(parseFilter(filterTransformTokens)));
						i = i + filterTransformTokens.length() + 2;
						// + 2:  one is for the opening and one is for the
						// closing parantheses
					}
				} else {
					throw DataQueryException.withMessage(CharBuffer.join2(
							"Apply query is invalid, no paranthesis: ",
							appendTokens(tokens))).safe();
				}
			} else if (StringOperator.equal(value, "expand")) {
				if (tokens.get(i + 1).hasSymbol('(')) {

					QueryTokenList expandTransformTokens = takeParanthesis(tokens
							.slice(i));
					if (expandTransformTokens != null) {
						items.add(parseExpandTransform(expandTransformTokens));
						i = i + expandTransformTokens.length() + 2;
						// + 2:  one is for the opening and one is for the
						// closing parantheses
					}
				} else {
					throw DataQueryException.withMessage(CharBuffer.join2(
							"Apply query is invalid, no paranthesis: ",
							appendTokens(tokens))).safe();
				}
			} else if (StringOperator.equal(value, "/")) {
				// transforms are separated by "/"
			} else {
				throw DataQueryException.withMessage(CharBuffer.join2(
						"Apply query is invalid, unknown transform: ",
						appendTokens(tokens))).safe();
			}
		}

		return items;
	}

	public DataQuery parseURL(String url) {
		try {
			// a relative URL needs a dummy base to be parsed
			String absoluteURL = HttpAddress.isRelative(url) ? CharBuffer.join2("http://host/", url) : url;
			HttpAddress address = HttpAddress.parse(absoluteURL);
			return parse(address.getPath(), address.getQuery())//
					.withURL(url);
		} catch (RuntimeException err) {
			if (err instanceof DataQueryException) {
				throw err;
			} else {
				throw DataQueryException.withCause(err);
			}
		}
	}

	/**
	 * Shorthand forms parse to the end of the list.
	 */
	private DataValue parseValue(QueryTokenList tokens) {
		return parseValue(tokens, 0, Integer.MAX_VALUE);
	}

	private DataValue parseValue(QueryTokenList tokens, int from) {
		return parseValue(tokens, from, Integer.MAX_VALUE);
	}

	/**
	 * Recursive expression parser over tokens[from, to). It tries, in order: a single token, a
	 * number with a type suffix, a type-qualified string literal, a fully parenthesized
	 * expression, an unquoted date or time, a split at the operator with the highest priority
	 * value outside parentheses, a function call and a lambda. Names resolve against the entity
	 * set on top of the context's expected stack.
	 */
	private DataValue parseValue(QueryTokenList tokens, int from, int to) {
		to = IntMath.min(to, tokens.length());
		DataContext context = getContext();
		int dataVersion = context.getVersionCode();
		int count = to - from;
		// An empty range is reported with the tokens before it.
		if (count == 0) {
			throw DataQueryException.withMessage(
					CharBuffer.join2("Missing query expression after: ",
							appendTokens(tokens.slice(0, from)))).safe();
		}
		QueryToken first = tokens.get(from);
		if (count == 1) {
			if (first.isNull()) {
				return null;
			}
			if (first.isBoolean()) {
				return BooleanValue.of(first.isTrue());
			}
			// Number tokens get a type from their text: an 'e' gives a double, a '.' a decimal,
			// otherwise the first of byte, short, int and long that fits, and decimal beyond that.
			// '5' thus becomes a ByteValue and '3.0' a DecimalValue.
			if (first.isNumber()) {
				String number = StringFunction.toLowerCase(first.getText());
				double db = SchemaFormat.toDouble(first.getText());
				if (StringFunction.indexOf(number, "e") != -1) {
					return DoubleValue.of(db);
				} else if (StringFunction.indexOf(number, ".") != -1) {
					return DecimalValue.of(SchemaFormat.toDecimal(number));
				} else if (NumberParser.isByte(number)) {
					return ByteValue.of((byte) db);
				} else if (NumberParser.isShort(number)) {
					return ShortValue.of((short) db);
				} else if (NumberParser.isInt(number)) {
					return IntValue.of((int) db);
				} else if (NumberParser.isLong(number)) {
					return LongValue.of(SchemaFormat.toLong(number));
				} else {
					return DecimalValue.of(SchemaFormat.toDecimal(number));
				}
			}
			if (first.isString()) {
				return StringValue.of(first.getText());
			}
			if (first.isPath() || first.isName()) {
				String text = first.getText();

				// 'NaN' and 'INF' are read as doubles before any property lookup.
				if (StringOperator.equal(text, "NaN")) {
					return DoubleValue.of(DoubleConstant.nan());
				} else if (StringOperator.equal(text, "INF")) {
					return DoubleValue.of(DoubleConstant.positiveInfinity());
				}

				// property path relative to the expected entity set
				ExpectedItem ei = getContext().topExpected();
				EntitySet entity = ei.getEntitySet();

				// Names need an entity set on the stack; the undefined set means none is in scope.
				if (entity == EntitySet.undefined) {
					throw DataQueryException.withMessage(//
							CharBuffer.join3(//
									"There is no entity set context for evaluation of path '",
									first.getText(), "'")).safe();
				}
				EntityType entityType = entity.getEntityType();
				StringList parts = StringList.split(text, "/");
				int n = parts.length();
				DataPath path = null;
				for (int i = 0; i < n; i++) {
					String part = parts.get(i);
					if (path == null) {
						// a lambda variable or a property of the entity type
						DataValue value = this.variableMap.get(part);
						// A lambda variable shadows a property of the same name.
						if (value != null) {
							path = Any_as_data_DataPath.cast(value);
						} else {
							Property property = entityType.getPropertyMap()
									.get(part);
							if (property != null) {
								path = DataPath.of(property);
							} else if (entityType.isOpenType()) {
								// An open type accepts an unknown first segment as dynamic; a
								// closed type rejects it.
								path = DataPath.ofDynamic(part);
							} else {
								throw DataQueryException.withMessage(
										CharBuffer.join5(
												"Entity type '",
												entityType.getName(),
												"' does not have a property named '",
												first.getText(), "'")).safe();
							}
						}
					} else {
						DataPath left = NullableObject.getValue(path);
						Property property = left.getDefinedProperty();
						if (property != null) {
							// Later segments follow entity and entity-list navigation properties;
							// after any other property type, or for an unknown name, the segment
							// is added as dynamic.
							DataType propertyType = property.getType();
							if (propertyType.isEntity()
									|| propertyType.isEntityList()) {
								EntityType subEntityType = Any_as_data_EntityType//
										.cast(propertyType.isList() ? propertyType.getItemType() : propertyType);
								Property childProperty = subEntityType.getPropertyMap()//
										.get(part);
								if (childProperty != null) {
									path = left.path(childProperty);
									continue;
								}
							}
						}

						// unknown property: dynamic path
						path = left.dynamicPath(part);
					}
				}
				return path;
			}
			// GUID tokens come from the tokenizer's 36-character pattern.
			if (first.isGuid()) {
				return GuidValue.parse(first.getText());
			}
			// JSON tokens are typed through expectedType, see parseJSON.
			if (first.isJson()) {
				return parseJSON(first.getText());
			}
			// Symbols and blanks on their own are not values.
			throw DataQueryException.withMessage(
					CharBuffer.join2("Unexpected value token: ",
							ObjectFunction.toString(first))).safe();
		}

		// number with a type suffix, e.g. 1.5f, 2d, 3L, 4.5m
		if ((from + 2 == to) && first.isNumber()) {
			// The tokenizer stops a number before letters, so '1.5f' arrives as number '1.5' and
			// name 'f'; the suffix picks the type, e.g. '3L' gives LongValue 3.
			if (tokens.get(from + 1).isName()) {
				String text = first.getText();
				QueryToken second = tokens.get(from + 1);
				if (second.hasName("f") || (second.hasName("F"))) {
					Float fnum = SchemaFormat.parseFloat(text);
					if (fnum == null) {
						throw DataQueryException.cannotParse(text, "float");
					}
					return FloatValue
							.of((NullableFloat.getValue(fnum)));
				}
				if (second.hasName("d") || (second.hasName("D"))) {
					Double dnum = SchemaFormat.parseDouble(text);
					if (dnum == null) {
						throw DataQueryException.cannotParse(text, "double");
					}
					return DoubleValue
							.of((NullableDouble.getValue(dnum)));
				}
				if (second.hasName("l") || (second.hasName("L"))) {
					Long lnum = SchemaFormat.parseLong(text);
					if (lnum == null) {
						throw DataQueryException.cannotParse(text, "long");
					}
					return LongValue
							.of((NullableLong.getValue(lnum)));
				}
				if (second.hasName("m") || (second.hasName("M"))) {
					BigDecimal mnum = SchemaFormat.parseDecimal(text);
					if (mnum == null) {
						throw DataQueryException.cannotParse(text, "decimal");
					}
					return DecimalValue.of(mnum);
				}
			}
		}

		// type-qualified literal, e.g. datetime'...'
		if ((from + 2 == to) && first.isName() && tokens.get(from + 1).isString()) {
			String text = tokens.get(from + 1).getText();
			// Accepted prefixes depend on the version code: codes up to 300 take the forms below,
			// codes of 400 and up take 'binary' and 'duration', and geography and geometry work
			// for any code.
			if (dataVersion <= 300) {
				if (first.hasName("X")) {
					byte[] rv = Base16Binary.parse(text);
					if (rv != null) {
						return BinaryValue.of(rv);
					}
					throw DataQueryException.cannotParse(text, "base16Binary");
				} else if (first.hasName("date")) {
					LocalDate value = LocalDate.parse(text);
					if (value != null) {
						return value;
					}
					throw DataQueryException.cannotParse(text, "LocalDate");
				} else if (first.hasName("timeofday")) {
					LocalTime value = LocalTime.parse(text);
					if (value != null) {
						return value;
					}
					throw DataQueryException.cannotParse(text, "LocalTime");
				} else if (first.hasName("datetime")) {
					LocalDateTime value = LocalDateTime.parse(text);
					if (value != null) {
						return value;
					}
					throw DataQueryException.cannotParse(text, "LocalDateTime");
				} else if (first.hasName("datetimeoffset")) {
					GlobalDateTime value = GlobalDateTime.parse(text);
					if (value != null) {
						return value;
					}
					throw DataQueryException
							.cannotParse(text, "GlobalDateTime");
				} else if (first.hasName("time")) {
					// as duration
					XmlDuration duration = XmlDuration.parse(text);
					if (duration != null) {
						LocalTime time = duration.toTime();
						if (time != null) {
							return time;
						}
					}
					throw DataQueryException.cannotParse(text,
							"LocalTime(xs:duration)");
				} else if (first.hasName("guid")) {
					GuidValue guid = GuidValue.parse(text);
					if (guid != null) {
						return guid;
					}
					throw DataQueryException.cannotParse(text,
							"GuidValue");
				}
			}
			if (dataVersion >= 400) {
				if (first.hasName("binary")) {
					byte[] rv = Base64Binary.parse(text);
					if (rv != null) {
						return BinaryValue.of(rv);
					}
					throw DataQueryException.cannotParse(text, "base64Binary");
				} else if (first.hasName("duration")) {
					DayTimeDuration value = DayTimeDuration.parse(text);
					if (value != null) {
						return value;
					}
					throw DataQueryException.cannotParse(text,
							"DayTimeDuration");
				}
			}
			if (first.hasName("geography")) {
				try {
					return GeographyValue.parseAnyWKT(text, true);
				} catch (RuntimeException e) {
					throw DataQueryException.withCause(e);
				}
			} else if (first.hasName("geometry")) {
				try {
					return GeometryValue.parseAnyWKT(text, true);
				} catch (RuntimeException e) {
					throw DataQueryException.withCause(e);
				}
			}

			// enum
			DataType dt = getContext().resolveAnyType(first.getText());
			if (dt != null) {
				if (dt instanceof EnumType) {
					EnumType et = (EnumType) dt;
					return et.getMember(text);
				}

				throw DataQueryException.withMessage(//
						CharBuffer.join5("Data type '",//
								dt.getName(),
								"' cannot be used to qualify literal '", text,
								"'")).safe();

			}
			throw DataQueryException.withMessage(//
					CharBuffer.join5("Unknown type '",//
							first.getText(),
							"' cannot be used to qualify literal '", text,
							"'")).safe();
		}

		// already parenthesized: (expr)
		if (first.hasSymbol(OPEN)) {
			int close = findCloseParen(tokens, from, to);
			// Stripped only when the '(' at from closes at the very end; in '(a) eq (b)' it closes
			// earlier, so the operator search handles it.
			if (close + 1 == to) {
				return parseValue(tokens, from + 1, to - 1);
			}
		}

		// unquoted date, date-time or time literals, which the
		// tokenizer has split at "-" and ":"
		if ((first.isNumber()) && (from + 4 < to)) {
			// date or date-time
			if (tokens.get(from + 1).hasSymbol('-')
					&& tokens.get(from + 2).isNumber()
					&& tokens.get(from + 3).hasSymbol('-')
					&& tokens.get(from + 4).isNumber()) {
				// A date-time follows when the token after the day is a name starting with 'T',
				// because the tokenizer reads 'T23' as one name; then come ':', minutes, ':' and
				// seconds.
				if ((from + 9 < to) && tokens.get(from + 5).isName()
						&& StringFunction.startsWith(tokens.get(from + 5).getText(), "T")
						&& tokens.get(from + 6).hasSymbol(':')
						&& tokens.get(from + 7).isNumber()
						&& tokens.get(from + 8).hasSymbol(':')
						&& tokens.get(from + 9).isNumber()) {

					// with offset, e.g. 2014-01-31T23:35:08+05:30
					boolean offset = false;
					// An offset adds four tokens, sign, hours, ':' and minutes, and must end the
					// range exactly: 14 tokens in all.
					if (from + 13 < to) {
						QueryToken sign = tokens.get(from + 10);
						if ((sign.hasSymbol('+') || sign.hasSymbol('-'))
								&& (tokens.get(from + 11).isNumber())
								&& (tokens.get(from + 12).hasSymbol(':'))
								&& (tokens.get(from + 13).isNumber())) {
							if (from + 14 == to) {
								offset = true;
							}
						}
					}
					if (offset) {
						String text = tokens.slice(from, to).join();
						GlobalDateTime value = GlobalDateTime.parse(text);
						if (value != null) {
							return value;
						}
						throw DataQueryException.cannotParse(text,
								"GlobalDateTime");
					}

					// UTC, e.g. 2014-04-01T13:34:56Z
					if (from + 11 == to && tokens.get(from + 10).hasName("Z")) {
						String text = tokens.slice(from, to).join();
						GlobalDateTime value = GlobalDateTime.parse(text);
						if (value != null) {
							return value;
						}
						throw DataQueryException.cannotParse(text,
								"GlobalDateTime");
					}

					// local date-time
					if (from + 10 == to) {
						String text = tokens.slice(from, to).join();
						LocalDateTime value = LocalDateTime.parse(text);
						if (value != null) {
							return value;
						}
						throw DataQueryException.cannotParse(text,
								"LocalDateTime");
					}
				}

				// date only
				else if (from + 5 == to) {
					String text = tokens.slice(from, to).join();
					LocalDate value = LocalDate.parse(text);
					if (value != null) {
						return value;
					}
					throw DataQueryException.cannotParse(text, "LocalDate");
				}
			}

			// a time, e.g. 12:34:56.3
			else if ((from + 4 < to) && tokens.get(from + 1).hasSymbol(':')
					&& tokens.get(from + 2).isNumber()
					&& tokens.get(from + 3).hasSymbol(':')
					&& tokens.get(from + 4).isNumber()) {
				// A time needs at least five tokens, and all tokens up to 'to' are joined into the
				// parsed text.
				String text = tokens.slice(from, to).join();
				LocalTime value = LocalTime.parse(text);
				if (value != null) {
					return value;
				}
				throw DataQueryException.cannotParse(text, "LocalTime");
			}
		}

		// find the operator with the highest priority value outside parentheses
		int depth = 0;
		// pos and operator track the chosen operator; comparing with >= makes the rightmost of
		// equally ranked operators win, so 'a sub b sub c' splits at the second 'sub' and groups
		// as (a sub b) sub c.
		int pos = -1;
		QueryOperator operator = null;
		for (int i = from; i < to; i++) {
			QueryToken token = tokens.get(i);
			if (token.hasSymbol(OPEN)) {
				depth++;
			} else if (token.hasSymbol(CLOSE)) {
				depth--;
			} else if (depth <= 0) {
				if (token.hasSymbol('-')) {
					// leading minus is unary
					if (i == from) {
						// A leading '-' counts as unary only if something other than a lone blank
						// follows it.
						if ((i + 1 < to)
								&& (!tokens.get(i + 1).isSpace() || (i + 2 < to))) {
							QueryOperator op = QueryOperator.operatorMap//
									.get(token.getText());
							if (op != null) {
								if (operator == null
										|| op.getPriority() >= (NullableObject
												.getValue(operator))
												.getPriority()) {
									pos = i;
									operator = op;
								}
							}
						}
					}
				} else if (token.isName() && ((((i - 2) >= from)
						&& tokens.get(i - 1).isSpace()) || ((i == from)
						&& oneRWSOnRightName.has(token.getText()))) && ((i + 2) < to)
						&& tokens.get(i + 1).isSpace()) {
					// keyword operator surrounded by spaces
					QueryOperator op = QueryOperator.operatorMap//
							.get(token.getText());
					// A keyword counts only with a blank before it and at least two tokens before
					// that point, or as a leading 'not'/'NOT', and with a blank after it followed
					// by at least one more token; names absent from operatorMap are ignored.
					if (op != null) {
						if (operator == null
								|| op.getPriority() >= (NullableObject
										.getValue(operator)).getPriority()) {
							pos = i;
							operator = op;
						}
					}
				}

			}
		}
		if (operator != null) {
			// Unary operator: the operand starts after it and after one optional blank.
			if (NullableObject.getValue(operator).getArity() == 1) {
				int p = pos + 1;
				Assert.isTrue(p < to,
						"src/main/xs/data/query/QueryParser.xs:3132:17");
				if (tokens.get(p).isSpace()) {
					Assert.isTrue(++p < to,
							"src/main/xs/data/query/QueryParser.xs:3136:21");
				}
				// minimum values do not fit as positive literals
				if (p + 1 == to) {
					// '2147483648' and '9223372036854775808L' are out of the positive int and long
					// range, so after a unary operator they map directly to the minimum int and
					// long values.
					QueryToken token = tokens.get(p);
					if ((token.getType() == 2) && StringOperator.equal(token
							.getText(), "2147483648")) {
						return IntValue.of(Integer.MIN_VALUE);
					}
				}
				if (p + 2 == to) {
					QueryToken token = tokens.get(p);
					QueryToken token2 = tokens.get(p + 1);
					if ((token2.hasName("l") || token2.hasName("L"))
							&& (token.getType() == 2) && StringOperator.equal(token
									.getText(), "9223372036854775808")) {
						return LongValue.of(Long.MIN_VALUE);
					}
				}
				DataValue right = parseValue(tokens, p, to);
				// For code 10 and a numeric operand the literal is negated at once, so '-5' gives
				// a number rather than an operator call.
				if ((NullableObject.getValue(operator))
						.getCode() == 10
						&& right != null && right.getDataType().isNumber()) {
					return QueryNumber.negate(right);
				}
				return new QueryOperatorCall(NullableObject
						.getValue(operator), new DataValueList().addNullable(
						right));
			}
			// Binary operators need a blank on each side, which the operator scan already
			// required; the left operand ends before the blank and the right one starts after the
			// next blank.
			Assert.isTrue((pos - 2) >= from,
					"src/main/xs/data/query/QueryParser.xs:3180:17");
			Assert.isTrue(tokens.get(pos - 1).isSpace(),
					"src/main/xs/data/query/QueryParser.xs:3181:17");
			Assert.isTrue(tokens.get(pos + 1).isSpace(),
					"src/main/xs/data/query/QueryParser.xs:3182:17");
			Assert.isTrue((pos + 2) < to,
					"src/main/xs/data/query/QueryParser.xs:3183:17");
			DataValue left = parseValue(tokens, from, pos - 1);
			DataValue right = parseValue(tokens, pos + 2, to);
			return new QueryOperatorCall(NullableObject
					.getValue(operator), new DataValueList()
					.addNullable(left).addNullable(right));
		}

		// function call: name(arg1, arg2, ...)
		if (first.isName() && (from + 1 < to)
				&& tokens.get(from + 1).hasSymbol(OPEN)
				&& tokens.get(to - 1).hasSymbol(CLOSE)) {
			// substringof is handled as a special case of contains
			if (StringOperator.equal(first.getText(), "substringof")) {
				QueryFunction function = QueryFunction.forCode(1);
				DataValueList arguments = parseArguments(tokens, from + 1,
						to - 1);
				// The arguments are reversed, so 'substringof(a,b)' passes them as (b, a).
				arguments.reverse();
				return new QueryFunctionCall(function, arguments);
			}

			// Any other name goes to QueryFunction.forName; the arguments span the tokens between
			// the '(' at from + 1 and the ')' at to - 1.
			QueryFunction function = QueryFunction.forName(first.getText());
			DataValueList arguments = parseArguments(tokens, from + 1,
					to - 1);
			return new QueryFunctionCall(function, arguments);

		}

		// lambda expression: path/any(...) or path/all(...)
		if (first.isPath() && (from + 1 < to)
				&& tokens.get(from + 1).hasSymbol(OPEN)
				&& tokens.get(to - 1).hasSymbol(CLOSE)) {
			// Only path tokens ending in '/any' or '/all' are lambdas; other 'path(...)' shapes
			// fall through to the error.
			String name = first.getText();
			if (StringFunction.endsWith(name, "/any")
					|| StringFunction.endsWith(name, "/all")) {
				return parseLambda(tokens.slice(from, to));
			}
		}

		throw DataQueryException.withMessage(
				CharBuffer.join2("Unsupported value tokens: ",
						appendTokens(tokens.slice(from, to)))).safe();
	}

	private DataValue parseValueAllowAlias(QueryTokenList tokens) {
		return parseValueAllowAlias(tokens, 0, Integer.MAX_VALUE);
	}

	private DataValue parseValueAllowAlias(QueryTokenList tokens, int from) {
		return parseValueAllowAlias(tokens, from, Integer.MAX_VALUE);
	}

	private DataValue parseValueAllowAlias(QueryTokenList tokens, int from,
			int to) {
		if (tokens.length() >= 2
				&& tokens.get(0).hasSymbol(AT)
				&& tokens.get(1).isName()) {
			String name = tokens.get(1).getText();
			return newQueryAlias(name);
		} else {
			return parseValue(tokens, from, to);
		}
	}

	/**
	 * Finds an option at depth zero and returns [i, j), where i is its name and j the next
	 * separator at depth zero or the list's end. For '$top=2&$skip=3', '$top' gives [0,3). Returns
	 * null when the option is absent.
	 */
	private QueryTokenRange rangeOf(String option, QueryTokenList tokens) {
		int n = tokens.length();
		int depth = 0;
		for (int i = 0; i < n; i++) {
			QueryToken token = tokens.get(i);
			if (token.hasSymbol(OPEN)) {
				depth++;
			} else if (token.hasSymbol(CLOSE)) {
				depth--;
			} else if (depth == 0) {
				if (token.hasName(option)) {
					// The name must be followed by '=' and start the list or follow a separator,
					// so the same word inside another option's value is not matched.
					if (((i + 1 < n) && tokens.get(i + 1).hasSymbol(EQ)) &&
							(i == 0 || tokens.get(i - 1).hasSymbol(AMP) ||
							(isNested && tokens.get(i - 1).hasSymbol(SEMI)))    ) {
						// option value ends at the next separator outside parentheses
						for (int j = i + 1; j < n; j++) {
							QueryToken next = tokens.get(j);
							if (next.hasSymbol(OPEN)) {
								depth++;
							} else if (next.hasSymbol(CLOSE)) {
								depth--;
							} else if (depth != 0) {
								// inside parentheses
							} else if (next.hasSymbol(AMP)) {
								return QueryTokenRange.of(i, j);
							} else if (isNested && next.hasSymbol(SEMI)) {
								return QueryTokenRange.of(i, j);
							}
						}
						// Without a later separator the option runs to the end.
						return QueryTokenRange.of(i, n);
					}
				}
			}
		}
		return null;
	}

	private final void setContext(DataContext x) {
		context_ = x;
		return;
	}

	/**
	 * Removes an option and its value from tokens and returns the value tokens, or null when
	 * absent. The separator before the option goes with it: taking '$top' from '$filter=A eq
	 * 1&$top=2' leaves '$filter=A eq 1'. Taking the first option leaves the following '&' at the
	 * front, which the next takeOut removes as the separator before its own option.
	 */
	private QueryTokenList takeOut(String option, QueryTokenList tokens) {
		// removes the option with its separator and returns its value tokens
		QueryTokenRange range = rangeOf(option, tokens);
		if (range != null) {
			QueryTokenList rv = new QueryTokenList();
			// Start + 2 skips the name and '='.
			rv.addAll(tokens.slice(range.getStart() + 2, range.getEnd()));
			int rems = range.getStart();
			if (rems > 0) {
				QueryToken before = tokens.get(range.getStart() - 1);
				if (before.hasSymbol(AMP)) {
					rems--;
				} else if (isNested && before.hasSymbol(SEMI)) {
					rems--;
				}
			}
			tokens.removeRange(rems, range.getEnd());
			return rv;
		}
		return null;
	}

	/**
	 * Returns the tokens inside the first balanced parenthesized group, without the parentheses,
	 * or null when there is none; callers pass a slice starting at the transform name, so the
	 * group is the one right after it.
	 */
	private QueryTokenList takeParanthesis(QueryTokenList tokens) {
		int n = tokens.length();
		int depth;
		depth = 0;
		for (int i = 0; i < n; i++) {
			QueryToken token = tokens.get(i);
			if (token.hasSymbol(OPEN)) {
				depth++;
				for (int j = i + 1; j < n; j++) {
					QueryToken next = tokens.get(j);
					if (next.hasSymbol(OPEN)) {
						depth++;
					} else if (next.hasSymbol(CLOSE)) {
						depth--;
					}
					if (depth == 0) {
						return tokens.slice(i + 1, j);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Splits URL text from index i into tokens: type 1 names, 2 numbers, 3 paths, 4 strings, 5
	 * symbols, 6 blanks, 7 GUIDs and 8 JSON literals. Blanks, quotes, slashes, name characters and
	 * most symbols are matched plain or percent-encoded, while '-', '&' and '=' only plain. The
	 * list then goes through dropBadWhiteSpace.
	 */
	private QueryTokenList tokenize(String QueryURL, int i) {
		QueryTokenList tokens = new QueryTokenList();
		int n = QueryURL.length();
		for (; i < n; i++) {
			char c = QueryURL.charAt(i);
			if ((c == SPACE) || StringFunction.startsWith(QueryURL, PERCENT_SPACE, i)
					|| (c == TAB)
					|| StringFunction.startsWith(QueryURL, PERCENT_TAB, i)) {
				// a run of blanks becomes one space token
				int i0 = i;
				// i1 ends as the index after the run; '%20%20' counts as one run, each '%20'
				// covering three characters.
				int i1 = i0 + 1 + ifPercentThen2(c);
				for (int v = i1; v < n; v++) {
					char ch = QueryURL.charAt(v);
					if ((ch == SPACE)
							|| StringFunction.startsWith(QueryURL, PERCENT_SPACE, v)
							|| (ch == TAB)
							|| StringFunction.startsWith(QueryURL, PERCENT_TAB, v)) {
						v += ifPercentThen2(ch);
						i1 = v + 1;
					} else {
						break;
					}
				}
				String space = " ";
				QueryToken token = newQueryToken(space, 6);
				tokens.add(token);
				i = i1 - 1;
			} else if ((c == '-') || (c == AMP) || (c == EQ)) {
				// '-' is always a separate symbol, so '-5' tokenizes as '-' and 5 and parseValue
				// treats the minus as unary.
				String single = CharFunction.toString(c);
				QueryToken token = newQueryToken(single, 5);
				tokens.add(token);
			} else if ((c == AT)
					|| StringFunction.startsWith(QueryURL, PERCENT_AT, i)) {
				String single = String.valueOf(AT);
				QueryToken token = newQueryToken(single, 5);
				tokens.add(token);
				i += ifPercentThen2(c);
			} else if ((c == COLON)
					|| StringFunction.startsWith(QueryURL, PERCENT_COLON, i)) {
				String single = String.valueOf(COLON);
				QueryToken token = newQueryToken(single, 5);
				tokens.add(token);
				i += ifPercentThen2(c);
			} else if ((c == COMMA)
					|| StringFunction.startsWith(QueryURL, PERCENT_COMMA, i)) {
				String single = String.valueOf(COMMA);
				QueryToken token = newQueryToken(single, 5);
				tokens.add(token);
				i += ifPercentThen2(c);
			} else if ((c == PLUS)
					|| StringFunction.startsWith(QueryURL, PERCENT_PLUS, i)) {
				String single = String.valueOf(PLUS);
				QueryToken token = newQueryToken(single, 5);
				tokens.add(token);
				i += ifPercentThen2(c);
			} else if ((c == SEMI)
					|| StringFunction.startsWith(QueryURL, PERCENT_SEMI, i)) {
				String single = String.valueOf(SEMI);
				QueryToken token = newQueryToken(single, 5);
				tokens.add(token);
				i += ifPercentThen2(c);
			} else if ((c == STAR)
					|| StringFunction.startsWith(QueryURL, PERCENT_STAR, i)) {
				String single = String.valueOf(STAR);
				QueryToken token = newQueryToken(single, 5);
				tokens.add(token);
				i += ifPercentThen2(c);
			} else if ((c == OPEN)
					|| StringFunction.startsWith(QueryURL, PERCENT_OPEN, i)) {
				String single = String.valueOf(OPEN);
				QueryToken token = newQueryToken(single, 5);
				tokens.add(token);
				i += ifPercentThen2(c);
			} else if ((c == CLOSE)
					|| StringFunction.startsWith(QueryURL, PERCENT_CLOSE, i)) {
				String single = String.valueOf(CLOSE);
				QueryToken token = newQueryToken(single, 5);
				tokens.add(token);
				i += ifPercentThen2(c);
			} else if ((c == SLASH)
					|| StringFunction.startsWith(QueryURL, PERCENT_SLASH, i)) {
				String single = String.valueOf(SLASH);
				QueryToken token = newQueryToken(single, 5);
				tokens.add(token);
				i += ifPercentThen2(c);
			} else if ((c == SQUOTE)
					|| StringFunction.startsWith(QueryURL, PERCENT_SQUOTE, i)) {
				// The closing quote may also be plain or encoded; the content is collected raw and
				// percent-decoded at the end.
				i += ifPercentThen2(c);
				CharBuffer b = new CharBuffer();
				// An unterminated string runs to the end of the input.
				int i1 = n - 1;
				for (int v = i + 1; v < n; v++) {
					char ch = QueryURL.charAt(v);
					if ((ch == SQUOTE)
							|| StringFunction.startsWith(QueryURL, PERCENT_SQUOTE, v)) {
						v += ifPercentThen2(ch);
						if (v + 1 < n) {
							char ch2 = QueryURL.charAt(v + 1);
							if ((ch2 == SQUOTE)
									|| StringFunction.startsWith(QueryURL,
											PERCENT_SQUOTE, v + 1)) {
								// Skips the second quote of a doubled pair, so 'O''Neil' yields
								// O'Neil.
								v += ifPercentThen2(ch2) + 1;
								b.add(SQUOTE);
								// a doubled quote stands for one quote
								continue;
							}
						}
						i1 = v;
						break;
					} else {
						b.add(ch);
					}
				}
				String name = StringFunction.percentDecode(b.toString());
				QueryToken token = newQueryToken(name, 4);
				tokens.add(token);
				i = i1;
			} else if (CharFunction.isHexDigit(c) && isGuidValue(QueryURL, i)) {
				// Tested before the number branch so a GUID starting with a digit is not read as a
				// number.
				int i1 = i + 36;
				String guid = StringFunction.slice(QueryURL, i, i1);
				QueryToken token = newQueryToken(guid, 7);
				tokens.add(token);
				i = i1 - 1;
			} else if (CharFunction.isDigit(c)) {
				CharBuffer b = new CharBuffer();
				boolean exp = false;

				// "+" only after an exponent, "-" only at the start or after an exponent
				for (int v = i; v < n; v++) {
					char ch = QueryURL.charAt(v);
					// A number takes digits, '.', 'e' and 'E', and a '+' (plain or '%2B') or '-'
					// only after an exponent letter, so '1e+5' is one token while '3-4' is three.
					if (CharFunction.isDigit(ch) || (ch == '.') || (ch == 'e')
							|| (ch == 'E')
							|| ((ch == PLUS) || StringFunction.startsWith(QueryURL,
									PERCENT_PLUS, v))
							&& exp
							|| ((ch == '-') && ((v == i) || exp))) {
						v += ifPercentThen2(ch);
						// An encoded '+' is stored as '+' and its three input characters are
						// skipped.
						b.add(ch == PERCENT ? PLUS : ch);
						exp = exp || (ch == 'e') || (ch == 'E');
						i = v;
					} else {
						break;
					}
				}
				String number = b.toString();
				// The text is only checked with parseDouble; the token keeps the original text,
				// and parseValue chooses the type later.
				Double num = SchemaFormat.parseDouble(number);
				if (num == null) {
					throw DataQueryException.withMessage(
							CharBuffer.join2("Invalid numeric literal: ",
									number)).safe();
				}
				QueryToken token = newQueryToken(number, 2);
				tokens.add(token);
			} else if (isNameStartAt(i, QueryURL)) {
				// Encoded characters are copied raw and decoded once the name ends, so the buffer
				// length equals the length of input consumed.
				CharBuffer b = new CharBuffer();
				b.add(c);
				int i0 = i;
				if (c == PERCENT) {
					b.add(QueryURL.charAt(i0 + 1));
					b.add(QueryURL.charAt(i0 + 2));
					i0 += 2;
				}
				boolean isPath = false;
				for (int v = i0 + 1; v < n; v++) {
					char ch = QueryURL.charAt(v);
					// a slash, plain or encoded, makes the name a path
					boolean ispath = (ch == SLASH)
							|| ((ch == PERCENT)
								&& (v + 2 < n)
								&& (QueryURL.charAt(v + 1) == '2')
								&& CharFunction.toUpperCase(QueryURL.charAt(v + 2)) == 'F');
					isPath = isPath || ispath;
					if (!(isNamePartAt(v, QueryURL) || ispath)) {
						break;
					}
					b.add(ch);
					if (ch == PERCENT) {
						b.add(QueryURL.charAt(v + 1));
						b.add(QueryURL.charAt(v + 2));
						v += 2;
					}
				}
				// Because the buffer holds raw characters, its length minus one moves i to the
				// name's last character.
				i += b.getLength() - 1;
				// a path ending in "/" may be followed by "*"
				if (((i + 1) < n)
						&& (b.get(b.getLength() - 1) == SLASH)) {
					char ch = QueryURL.charAt(i + 1);
					if ((ch == STAR) || StringFunction.startsWith(QueryURL, PERCENT_STAR, i + 1)) {
						b.add(STAR);
						i += ifPercentThen2(ch);
						i++;
					}
				}
				String name = StringFunction.percentDecode(b.toString());
				QueryToken token = null;
				// Every '/'-separated part must be non-empty, so 'A//B' throws.
				if (isPath) {
					StringList parts = StringList.split(name, "/");
					int m = parts.length();
					for (int v = 0; v < m; v++) {
						String part = parts.get(v);
						if (part.length() == 0) {
							throw DataQueryException.withMessage(
									CharBuffer.join2(
											"Invalid path expression: ", name))
									.safe();
						}
					}
					token = newQueryToken(name, 3);
				} else {
					token = newQueryToken(name, 1);
				}
				tokens.add(NullableObject.getValue(token));
			} else if (StringFunction.startsWith(QueryURL, BEGIN_ARRAY, i)) {
				// The span comes from jsonInURL; i moves to its last character.
				String array = jsonInURL(i, QueryURL, BEGIN_ARRAY, END_ARRAY);
				QueryToken token = newQueryToken(array, 8);
				tokens.add(token);
				i += array.length() - 1;
			} else if (StringFunction.startsWith(QueryURL, BEGIN_OBJECT, i)) {
				String object = jsonInURL(i, QueryURL, BEGIN_OBJECT, END_OBJECT);
				QueryToken token = newQueryToken(object, 8);
				tokens.add(token);
				i += object.length() - 1;
			} else {
				// Anything else, for example a plain '[' or '!', stops tokenizing with an error.
				throw DataQueryException.withMessage(
						CharBuffer.join2("Unexpected query character: ",
								CharFunction.unicodePlus(c))).safe();
			}
		}
		// Blank filtering runs once, on the whole list.
		tokens = dropBadWhiteSpace(tokens);
		return tokens;
	}

	/**
	 * Factory helpers that create an object and set the given fields through its setters; the
	 * query is bound to its request context here.
	 */
	private static DataQuery newDataQuery(Object arg0) {
		DataQuery x = new DataQuery();
		x.setRequestContext(arg0);
		return x;
	}

	private static QueryToken newQueryToken(String arg0, int arg1) {
		QueryToken x = new QueryToken();
		x.setText(arg0);
		x.setType(arg1);
		return x;
	}

	private static ExpandItem newExpandItem(DataPath arg0) {
		ExpandItem x = new ExpandItem();
		x.setPath(arg0);
		return x;
	}

	private static Parameter newParameter(boolean arg0, String arg1,
			DataType arg2, DataValue arg3) {
		Parameter x = new Parameter();
		x.setNullable(arg0);
		x.setName(arg1);
		x.setType(arg2);
		x.setValue(arg3);
		return x;
	}

	private static SortItem newSortItem(QueryValue arg0, SortOrder arg1) {
		SortItem x = new SortItem();
		x.setValue(arg0);
		x.setOrder(arg1);
		return x;
	}

	private static DataMethodCall newDataMethodCall(DataMethod arg0,
			ParameterList arg1) {
		DataMethodCall x = new DataMethodCall();
		x.setMethod(arg0);
		x.setParameters(arg1);
		return x;
	}

	private static SelectItem newSelectItem(DataPath arg0) {
		SelectItem x = new SelectItem();
		x.setPath(arg0);
		return x;
	}

	private static QueryAlias newQueryAlias(String alias) {
		QueryAlias x = new QueryAlias();
		x.setAlias(alias);
		return x;
	}

}
