/*
 * Defines the fixed set of query operators as static constants and maps their URL names to them
 * through operatorMap for parsing. The constructor is private, so these constants are the only
 * instances, and code can compare operators by identity or by code. The binary and equal helpers
 * wrap an operator and its operand list in a QueryOperatorCall and return it as a QueryFilter.
 */
package com.sap.xscript.data;

/**
 * An operator of the query language, with its code (which QueryInternal, QueryFormatter and
 * SQLStatementBuilder switch on), its name in URL text, its arity and its priority. QueryParser
 * makes the operator with the highest priority value the root of an expression, so a higher
 * priority binds more loosely: "a add b mul c" is "a add (b mul c)", and "a eq 1 and b eq 2" is
 * "(a eq 1) and (b eq 2)".
 */
public class QueryOperator {

	/**
	 * Codes run from 1 to 19, one per constant. Equality has priority 6, between the comparisons
	 * (5) and and (7), so "a gt 1 eq true" groups as "(a gt 1) eq true".
	 */
	static final QueryOperator EQUAL = new QueryOperator(1, "eq", 2, 6);
	static final QueryOperator NOT_EQUAL = new QueryOperator(2, "ne", 2, 6);
	static final QueryOperator GREATER_THAN = new QueryOperator(3, "gt", 2, 5);
	static final QueryOperator GREATER_EQUAL = new QueryOperator(4, "ge", 2, 5);
	static final QueryOperator LESS_THAN = new QueryOperator(5, "lt", 2, 5);
	static final QueryOperator LESS_EQUAL = new QueryOperator(6, "le", 2, 5);
	static final QueryOperator AND = new QueryOperator(7, "and", 2, 7);
	static final QueryOperator OR = new QueryOperator(8, "or", 2, 8);
	/**
	 * NOT and NEGATE take one operand at priority 2, so they bind tighter than every binary
	 * operator except has and in.
	 */
	static final QueryOperator NOT = new QueryOperator(9, "not", 1, 2);
	static final QueryOperator NEGATE = new QueryOperator(10, "-", 1, 2);
	static final QueryOperator ADD = new QueryOperator(11, "add", 2, 4);
	static final QueryOperator SUBTRACT = new QueryOperator(12, "sub", 2, 4);
	static final QueryOperator MULTIPLY = new QueryOperator(13, "mul", 2, 3);
	static final QueryOperator DIVIDE = new QueryOperator(14, "div", 2, 3);
	static final QueryOperator MODULO = new QueryOperator(15, "mod", 2, 3);
	// any and all are written as "path/any(x:...)" and are not looked up by name.
	static final QueryOperator ANY = new QueryOperator(16, "any", 3, 0);
	static final QueryOperator ALL = new QueryOperator(17, "all", 3, 0);
	/**
	 * Priority 1 makes has and in the tightest binary operators: "a in (1,2) and b" groups as "(a
	 * in (1,2)) and b".
	 */
	static final QueryOperator HAS = new QueryOperator(18, "has", 2, 1);
	static final QueryOperator IN = new QueryOperator(19, "in", 2, 1);

	/**
	 * The operators by their URL names. "AND", "OR" and "NOT" are accepted as well.
	 */
	public static final QueryOperatorMap operatorMap = new QueryOperatorMap()
			.setThis("eq", EQUAL).setThis("ne", NOT_EQUAL)
			.setThis("gt", GREATER_THAN).setThis("ge", GREATER_EQUAL)
			.setThis("lt", LESS_THAN).setThis("le", LESS_EQUAL)
			.setThis("and", AND).setThis("AND", AND).setThis("or", OR).setThis("OR", OR)
			.setThis("not", NOT).setThis("NOT", NOT).setThis("-", NEGATE)
			.setThis("add", ADD).setThis("sub", SUBTRACT).setThis("mul", MULTIPLY)
			.setThis("div", DIVIDE).setThis("mod", MODULO)
			.setThis("has", HAS).setThis("in", IN);

	private final int code_;
	private final String name_;
	private final int arity_;
	private final int priority_;

	/**
	 * Private, so no operator can be made outside the constants above.
	 */
	private QueryOperator(int code, String name, int arity, int priority) {
		code_ = code;
		name_ = name;
		arity_ = arity;
		priority_ = priority;
	}

	/**
	 * The operands are listed left first, then right. QueryValue.notNull passes null as right, and
	 * addNullable is the call used to keep that slot.
	 */
	static QueryFilter binary(QueryOperator operator, DataValue left, DataValue right) {
		return QueryFilter.from(new QueryOperatorCall(operator,
				new DataValueList().addNullable(left).addNullable(right)));
	}

	/**
	 * The filter "left eq right".
	 */
	public static QueryFilter equal(DataValue left, DataValue right) {
		return binary(EQUAL, left, right);
	}

	public final int getArity() {
		return arity_;
	}

	/**
	 * The code, not the name, identifies an operator for the code that switches on it, since
	 * operatorMap lists "and" and "AND" for the same AND.
	 */
	public final int getCode() {
		return code_;
	}

	public final String getName() {
		return name_;
	}

	public final int getPriority() {
		return priority_;
	}

	@Override
	public String toString() {
		// Returns the URL name, so NEGATE prints as "-".
		return name_;
	}

}
