/*
 * Defines the fixed set of query-language functions as a private table of instances. Each entry
 * holds a numeric code, a lower-case name and a minimum and maximum argument count. Lookups by
 * code or by name scan the table and return the shared instance, so results of forCode and forName
 * can be compared by identity. QueryFunctionCall reads the argument bounds to check each call.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UsageException;

/**
 * A function of the query language, with its code (which QueryInternal, QueryFormatter and
 * SQLStatementBuilder switch on), its name in URL text and the number of arguments it takes.
 */
public class QueryFunction {

	/**
	 * Codes are unique and run from 1 to 27. Only substring accepts a range of argument counts (2
	 * or 3), while now, mindatetime and maxdatetime take no arguments.
	 */
	private static final QueryFunction[] functions = {
			new QueryFunction(1, "contains", 2, 2),
			new QueryFunction(2, "endswith", 2, 2),
			new QueryFunction(3, "startswith", 2, 2),
			new QueryFunction(4, "length", 1, 1),
			new QueryFunction(5, "indexof", 2, 2),
			new QueryFunction(6, "substring", 2, 3),
			new QueryFunction(7, "tolower", 1, 1),
			new QueryFunction(8, "toupper", 1, 1),
			new QueryFunction(9, "trim", 1, 1),
			new QueryFunction(10, "concat", 2, 2),
			new QueryFunction(11, "year", 1, 1),
			new QueryFunction(12, "month", 1, 1),
			new QueryFunction(13, "day", 1, 1),
			new QueryFunction(14, "hour", 1, 1),
			new QueryFunction(15, "minute", 1, 1),
			new QueryFunction(16, "second", 1, 1),
			new QueryFunction(17, "fractionalseconds", 1, 1),
			new QueryFunction(18, "date", 1, 1),
			new QueryFunction(19, "time", 1, 1),
			new QueryFunction(20, "totaloffsetminutes", 1, 1),
			new QueryFunction(21, "now", 0, 0),
			new QueryFunction(22, "mindatetime", 0, 0),
			new QueryFunction(23, "maxdatetime", 0, 0),
			new QueryFunction(24, "round", 1, 1),
			new QueryFunction(25, "floor", 1, 1),
			new QueryFunction(26, "ceiling", 1, 1),
			// The type argument is quoted in versions 2 and 3 (see QueryFormatter).
			new QueryFunction(27, "cast", 2, 2) };

	private final int code_;
	private final String name_;
	private final int minArguments_;
	private final int maxArguments_;

	/**
	 * The constructor is private, so the table entries are the only instances that exist.
	 */
	private QueryFunction(int code, String name, int minArguments, int maxArguments) {
		code_ = code;
		name_ = name;
		minArguments_ = minArguments;
		maxArguments_ = maxArguments;
	}

	/**
	 * Throws UsageException for an unknown code.
	 */
	public static QueryFunction forCode(int code) {
		// Linear scan of the table; the first entry with a matching code is returned.
		for (QueryFunction function : functions) {
			if (function.getCode() == code) {
				return function;
			}
		}
		throw UsageException.withMessage(CharBuffer.join2("Unknown query function code: ",
				IntFunction.toString(code)));
	}

	/**
	 * Throws DataQueryException for an unknown name, so a query with an unknown function does not
	 * parse.
	 */
	public static QueryFunction forName(String name) {
		// Each table name is compared in turn; for example, "substring" gives the entry with code
		// 6 that takes 2 to 3 arguments.
		for (QueryFunction function : functions) {
			if (StringOperator.equal(function.getName(), name)) {
				return function;
			}
		}
		throw DataQueryException.withMessage(CharBuffer.join3("Unknown query function '", name, "'"));
	}

	public final int getCode() {
		return code_;
	}

	/**
	 * Package-private; QueryFunctionCall reads the bounds when it checks the argument count.
	 */
	final int getMaxArguments() {
		return maxArguments_;
	}

	final int getMinArguments() {
		return minArguments_;
	}

	public final String getName() {
		return name_;
	}

	@Override
	public String toString() {
		// Returns only the name, which the argument-count error in QueryFunctionCall prints.
		return name_;
	}

}
