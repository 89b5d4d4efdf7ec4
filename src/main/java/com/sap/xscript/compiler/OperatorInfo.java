/*
 * Builds, when the class initializes, a fixed table of script operators. Each operator is an
 * OperatorInfo holding a numeric code, a source symbol, a method name, an operand count, a
 * priority number, bit flags and an optional result Type. Every static field initializer calls
 * create, which fills a new instance through newOperatorInfo and registers it in the shared map_
 * under its symbol, unless its flags equal FLAG_UNARY or FLAG_POSTFIX exactly. Initializers run in
 * textual order, so map_ must exist before the first create, and populatedMap_ is assigned last.
 * Lookups by symbol go through get; the is* predicates classify an instance by its code, arity and
 * flag bits.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.ObjectMap;
import com.sap.xscript.data.StringValue;

/**
 * Instances are mutable records. The built-in ones are single shared objects, reached both through
 * the static accessors and through the map, so any setter called on them changes what every caller
 * sees.
 */
public class OperatorInfo {
    // Arity is the number of operands - 1 or 2.

    public static final int CODE_ADD = 1;
    /**
     * Codes are distinct values from 1 to 41. The constructor leaves code_ at 0, which none of
     * them use, so an instance made with new and never given a code passes none of the code-based
     * assign tests.
     */
    public static final int CODE_ADD_ASSIGN = 2;
    public static final int CODE_AND_ASSIGN = 3;
    public static final int CODE_ARROW = 4;
    public static final int CODE_ASSIGN = 5;
    public static final int CODE_BITWISE_AND = 6;
    public static final int CODE_BITWISE_NOT = 7;
    public static final int CODE_BITWISE_OR = 8;
    public static final int CODE_BITWISE_XOR = 9;
    public static final int CODE_COLON = 10;
    public static final int CODE_QUERY = 11;
    public static final int CODE_DIVIDE = 12;
    public static final int CODE_DIVIDE_ASSIGN = 13;
    public static final int CODE_EQUAL = 14;
    public static final int CODE_GREATER_EQUAL = 15;
    public static final int CODE_GREATER_THAN = 16;
    public static final int CODE_IN = 17;
    public static final int CODE_INSTANCEOF = 18;
    public static final int CODE_LESS_EQUAL = 19;
    public static final int CODE_LESS_THAN = 20;
    public static final int CODE_LOGICAL_AND = 21;
    public static final int CODE_LOGICAL_NOT = 22;
    public static final int CODE_LOGICAL_OR = 23;
    public static final int CODE_MULTIPLY = 24;
    public static final int CODE_MULTIPLY_ASSIGN = 25;
    public static final int CODE_NEGATIVE = 26;
    public static final int CODE_NOT_EQUAL = 27;
    public static final int CODE_OR_ASSIGN = 28;
    public static final int CODE_POSITIVE = 29;
    public static final int CODE_POSTFIX_DECREMENT = 30;
    public static final int CODE_POSTFIX_INCREMENT = 31;
    public static final int CODE_PREFIX_DECREMENT = 32;
    public static final int CODE_PREFIX_INCREMENT = 33;
    public static final int CODE_REMAINDER = 34;
    public static final int CODE_REMAINDER_ASSIGN = 35;
    public static final int CODE_SHIFT_LEFT = 36;
    public static final int CODE_SHIFT_RIGHT = 37;
    public static final int CODE_SUBTRACT = 38;
    public static final int CODE_SUBTRACT_ASSIGN = 39;
    public static final int CODE_VOID = 40;
    public static final int CODE_XOR_ASSIGN = 41;
    /**
     * Flags are single bits meant to be combined with |. Of these, isUnary tests FLAG_UNARY and
     * isPostfix/isPrefix test FLAG_POSTFIX; the other bits are only stored and returned by
     * getFlags.
     */
    public static final int FLAG_UNARY = 1;
    public static final int FLAG_BITWISE = 2;
    public static final int FLAG_LOGICAL = 4;
    public static final int FLAG_POSTFIX = 8;
    public static final int FLAG_VAR_ONLY = 16;
    /**
     * Per-operator data, written only by the setters. The static initializers fill these fields
     * through newOperatorInfo.
     */
    private int code_;
    private String name_;
    private String method_;
    private int arity_;
    private int priority_;
    private int flags_;
    /**
     * Stays null unless setType or withType is called. In the table below that happens for the
     * bitwise, logical, comparison and void operators only.
     */
    private Type type_;

    /**
     * Gives neutral defaults: code 0, empty strings, arity 0, priority 0 and no flags. type_ is
     * left null.
     */
    public OperatorInfo() {
        code_ = 0;
        name_ = "";
        method_ = "";
        arity_ = 0;
        priority_ = 0;
        flags_ = 0;
    }

    /**
     * Each static accessor of this form returns the instance built during class initialization, or
     * whatever the matching static setter last stored.
     */
    public static OperatorInfo ADD() {
        return ADD_;
    }

    public static OperatorInfo ADD_ASSIGN() {
        return ADD_ASSIGN_;
    }

    public static OperatorInfo AND_ASSIGN() {
        return AND_ASSIGN_;
    }

    public static OperatorInfo ARROW() {
        return ARROW_;
    }

    public static OperatorInfo ASSIGN() {
        return ASSIGN_;
    }

    public static OperatorInfo BITWISE_AND() {
        return BITWISE_AND_;
    }

    public static OperatorInfo BITWISE_NOT() {
        return BITWISE_NOT_;
    }

    public static OperatorInfo BITWISE_OR() {
        return BITWISE_OR_;
    }

    public static OperatorInfo BITWISE_XOR() {
        return BITWISE_XOR_;
    }

    public static OperatorInfo COLON() {
        return COLON_;
    }

    public static OperatorInfo DIVIDE() {
        return DIVIDE_;
    }

    public static OperatorInfo DIVIDE_ASSIGN() {
        return DIVIDE_ASSIGN_;
    }

    public static OperatorInfo EQUAL() {
        return EQUAL_;
    }

    public static OperatorInfo GREATER_EQUAL() {
        return GREATER_EQUAL_;
    }

    public static OperatorInfo GREATER_THAN() {
        return GREATER_THAN_;
    }

    public static OperatorInfo INSTANCEOF() {
        return INSTANCEOF_;
    }

    public static OperatorInfo LESS_EQUAL() {
        return LESS_EQUAL_;
    }

    public static OperatorInfo LESS_THAN() {
        return LESS_THAN_;
    }

    public static OperatorInfo LOGICAL_AND() {
        return LOGICAL_AND_;
    }

    public static OperatorInfo LOGICAL_NOT() {
        return LOGICAL_NOT_;
    }

    public static OperatorInfo LOGICAL_OR() {
        return LOGICAL_OR_;
    }

    public static OperatorInfo MULTIPLY() {
        return MULTIPLY_;
    }

    public static OperatorInfo MULTIPLY_ASSIGN() {
        return MULTIPLY_ASSIGN_;
    }

    public static OperatorInfo NEGATIVE() {
        return NEGATIVE_;
    }

    public static OperatorInfo NOT_EQUAL() {
        return NOT_EQUAL_;
    }

    public static OperatorInfo OR_ASSIGN() {
        return OR_ASSIGN_;
    }

    public static OperatorInfo POSITIVE() {
        return POSITIVE_;
    }

    public static OperatorInfo POSTFIX_DECREMENT() {
        return POSTFIX_DECREMENT_;
    }

    public static OperatorInfo POSTFIX_INCREMENT() {
        return POSTFIX_INCREMENT_;
    }

    public static OperatorInfo PREFIX_DECREMENT() {
        return PREFIX_DECREMENT_;
    }

    public static OperatorInfo PREFIX_INCREMENT() {
        return PREFIX_INCREMENT_;
    }

    public static OperatorInfo QUERY() {
        return QUERY_;
    }

    public static OperatorInfo REMAINDER() {
        return REMAINDER_;
    }

    public static OperatorInfo REMAINDER_ASSIGN() {
        return REMAINDER_ASSIGN_;
    }

    public static OperatorInfo SHIFT_LEFT() {
        return SHIFT_LEFT_;
    }

    public static OperatorInfo SHIFT_RIGHT() {
        return SHIFT_RIGHT_;
    }

    public static OperatorInfo SUBTRACT() {
        return SUBTRACT_;
    }

    public static OperatorInfo SUBTRACT_ASSIGN() {
        return SUBTRACT_ASSIGN_;
    }

    public static OperatorInfo VOID() {
        return VOID_;
    }

    public static OperatorInfo XOR_ASSIGN() {
        return XOR_ASSIGN_;
    }

    /**
     * Note the parameter order here (code, name, method, arity, priority, flags) differs from
     * newOperatorInfo's (arity, code, method, name, flags, priority). The call below reorders the
     * values to match, so a change to either signature must keep the two aligned.
     */
    public static OperatorInfo create(int code, String name, String method,
        int arity, int priority, int flags) {
        OperatorInfo op = newOperatorInfo(arity, code, method, name, flags, priority);
        // This is an equality test, not a bit test. Only flags of exactly 1 or exactly 8 skip
        // registration; a combined value such as FLAG_UNARY | FLAG_BITWISE (3) would still be
        // added to the map.
        if (flags != FLAG_UNARY && flags != FLAG_POSTFIX) {
            // Registers under the source symbol. Because unary plus/minus and postfix ++/-- are
            // skipped, the keys "+", "-", "++" and "--" each hold one entry: ADD, SUBTRACT,
            // PREFIX_INCREMENT and PREFIX_DECREMENT.
            getMap().set(name, op);
        }
        return op;
    }

    /**
     * Reads every one of the forty accessors and passes each result to Ignore.valueOf_any, whose
     * value is not used here. It then returns getMap(), the same object as map_, which the last
     * static initializer stores as populatedMap_.
     */
    public static OperatorInfoMap ensurePopulated() {
        com.sap.xscript.core.Ignore.valueOf_any(POSITIVE());
        com.sap.xscript.core.Ignore.valueOf_any(NEGATIVE());
        com.sap.xscript.core.Ignore.valueOf_any(PREFIX_INCREMENT());
        com.sap.xscript.core.Ignore.valueOf_any(PREFIX_DECREMENT());
        com.sap.xscript.core.Ignore.valueOf_any(POSTFIX_INCREMENT());
        com.sap.xscript.core.Ignore.valueOf_any(POSTFIX_DECREMENT());
        com.sap.xscript.core.Ignore.valueOf_any(BITWISE_NOT());
        com.sap.xscript.core.Ignore.valueOf_any(LOGICAL_NOT());
        com.sap.xscript.core.Ignore.valueOf_any(VOID());
        com.sap.xscript.core.Ignore.valueOf_any(MULTIPLY());
        com.sap.xscript.core.Ignore.valueOf_any(DIVIDE());
        com.sap.xscript.core.Ignore.valueOf_any(REMAINDER());
        com.sap.xscript.core.Ignore.valueOf_any(ADD());
        com.sap.xscript.core.Ignore.valueOf_any(SUBTRACT());
        com.sap.xscript.core.Ignore.valueOf_any(SHIFT_LEFT());
        com.sap.xscript.core.Ignore.valueOf_any(SHIFT_RIGHT());
        com.sap.xscript.core.Ignore.valueOf_any(LESS_THAN());
        com.sap.xscript.core.Ignore.valueOf_any(LESS_EQUAL());
        com.sap.xscript.core.Ignore.valueOf_any(GREATER_THAN());
        com.sap.xscript.core.Ignore.valueOf_any(GREATER_EQUAL());
        com.sap.xscript.core.Ignore.valueOf_any(INSTANCEOF());
        com.sap.xscript.core.Ignore.valueOf_any(EQUAL());
        com.sap.xscript.core.Ignore.valueOf_any(NOT_EQUAL());
        com.sap.xscript.core.Ignore.valueOf_any(BITWISE_AND());
        com.sap.xscript.core.Ignore.valueOf_any(BITWISE_XOR());
        com.sap.xscript.core.Ignore.valueOf_any(BITWISE_OR());
        com.sap.xscript.core.Ignore.valueOf_any(LOGICAL_AND());
        com.sap.xscript.core.Ignore.valueOf_any(LOGICAL_OR());
        com.sap.xscript.core.Ignore.valueOf_any(COLON());
        com.sap.xscript.core.Ignore.valueOf_any(QUERY());
        com.sap.xscript.core.Ignore.valueOf_any(ASSIGN());
        com.sap.xscript.core.Ignore.valueOf_any(MULTIPLY_ASSIGN());
        com.sap.xscript.core.Ignore.valueOf_any(DIVIDE_ASSIGN());
        com.sap.xscript.core.Ignore.valueOf_any(REMAINDER_ASSIGN());
        com.sap.xscript.core.Ignore.valueOf_any(ADD_ASSIGN());
        com.sap.xscript.core.Ignore.valueOf_any(SUBTRACT_ASSIGN());
        com.sap.xscript.core.Ignore.valueOf_any(AND_ASSIGN());
        com.sap.xscript.core.Ignore.valueOf_any(XOR_ASSIGN());
        com.sap.xscript.core.Ignore.valueOf_any(OR_ASSIGN());
        com.sap.xscript.core.Ignore.valueOf_any(ARROW());
        // No new map is built: the returned reference is the one create has been filling, so map_
        // and populatedMap_ point to the same object after initialization.
        return getMap();
    }

    /**
     * Resolves a source symbol through populatedMap_. For example, get("+") yields ADD (binary,
     * priority 4), never POSITIVE, and get("++") yields PREFIX_INCREMENT, since only those entries
     * were registered.
     */
    public static OperatorInfo get(String name) {
        return getPopulatedMap().get(name);
    }

    public final int getArity() {
        return arity_;
    }

    public final int getCode() {
        return code_;
    }

    public final int getFlags() {
        return flags_;
    }

    /**
     * Returns the map create writes to. During class initialization it is visible while still
     * being filled, unlike populatedMap_, which is assigned only after every operator exists.
     */
    public static OperatorInfoMap getMap() {
        return map_;
    }

    public final String getMethod() {
        return method_;
    }

    public final String getName() {
        return name_;
    }

    /**
     * Reads the map get uses. It stays separate from map_ if setMap later installs a different
     * map.
     */
    public static OperatorInfoMap getPopulatedMap() {
        return populatedMap_;
    }

    public final int getPriority() {
        return priority_;
    }

    public final Type getType() {
        return type_;
    }

    /**
     * True for 13 built-in operators: plain "=", the eight compound forms, and the four increment
     * and decrement forms.
     */
    public boolean isAssign() {
        return isPlainAssign() || isOtherAssign() || isUnaryAssign();
    }

    /**
     * Matches the eight compound assignment codes (*=, /=, %=, +=, -=, &=, ^=, |=). No
     * shift-assign code exists among the constants, so none can match here.
     */
    public boolean isOtherAssign() {
        int c = getCode();
        return c == OperatorInfo.CODE_MULTIPLY_ASSIGN ||
            (c == OperatorInfo.CODE_DIVIDE_ASSIGN ||
                (c == OperatorInfo.CODE_REMAINDER_ASSIGN ||
                    (c == OperatorInfo.CODE_ADD_ASSIGN ||
                        (c == OperatorInfo.CODE_SUBTRACT_ASSIGN ||
                            (c == OperatorInfo.CODE_AND_ASSIGN ||
                                (c == OperatorInfo.CODE_XOR_ASSIGN ||
                                    c == OperatorInfo.CODE_OR_ASSIGN))))));
    }

    public boolean isPlainAssign() {
        int c = getCode();
        return c == OperatorInfo.CODE_ASSIGN;
    }

    /**
     * Needs both arity 1 and the FLAG_POSTFIX bit. Among the built-ins, only POSTFIX_INCREMENT and
     * POSTFIX_DECREMENT qualify.
     */
    public boolean isPostfix() {
        return getArity() == 1 && (getFlags() & FLAG_POSTFIX) != 0;
    }

    /**
     * Any one-operand operator without FLAG_POSTFIX counts as prefix. This includes ~, !, void and
     * unary +/-; for example, VOID has arity 1 and flags 0, so isPrefix is true.
     */
    public boolean isPrefix() {
        return getArity() == 1 && (getFlags() & FLAG_POSTFIX) == 0;
    }

    /**
     * Tests only the FLAG_UNARY bit, not the arity. Among the built-ins, only POSITIVE and
     * NEGATIVE carry it, so LOGICAL_NOT (arity 1, flags FLAG_LOGICAL) returns false here.
     */
    public boolean isUnary() {
        return (getFlags() & FLAG_UNARY) != 0;
    }

    /**
     * Covers both prefix and postfix ++/--. These codes appear only in isAssign, not in
     * isOtherAssign.
     */
    public boolean isUnaryAssign() {
        int c = getCode();
        return c == OperatorInfo.CODE_PREFIX_INCREMENT ||
            (c == OperatorInfo.CODE_PREFIX_DECREMENT ||
                (c == OperatorInfo.CODE_POSTFIX_INCREMENT ||
                    c == OperatorInfo.CODE_POSTFIX_DECREMENT));
    }

    /**
     * Static setters like this one replace only the field. The map is not touched, so get keeps
     * resolving the symbol through whatever entry create registered.
     */
    public static void setADD(OperatorInfo value) {
        ADD_ = value;
    }

    public static void setADD_ASSIGN(OperatorInfo value) {
        ADD_ASSIGN_ = value;
    }

    public static void setAND_ASSIGN(OperatorInfo value) {
        AND_ASSIGN_ = value;
    }

    public static void setARROW(OperatorInfo value) {
        ARROW_ = value;
    }

    public static void setASSIGN(OperatorInfo value) {
        ASSIGN_ = value;
    }

    /**
     * Instance setters change the shared object in place. Calling setPriority on ADD(), for
     * instance, also changes the entry the map returns for "+", since both references are the same
     * object.
     */
    public final void setArity(int value) {
        arity_ = value;
    }

    public static void setBITWISE_AND(OperatorInfo value) {
        BITWISE_AND_ = value;
    }

    public static void setBITWISE_NOT(OperatorInfo value) {
        BITWISE_NOT_ = value;
    }

    public static void setBITWISE_OR(OperatorInfo value) {
        BITWISE_OR_ = value;
    }

    public static void setBITWISE_XOR(OperatorInfo value) {
        BITWISE_XOR_ = value;
    }

    public static void setCOLON(OperatorInfo value) {
        COLON_ = value;
    }

    public final void setCode(int value) {
        code_ = value;
    }

    public static void setDIVIDE(OperatorInfo value) {
        DIVIDE_ = value;
    }

    public static void setDIVIDE_ASSIGN(OperatorInfo value) {
        DIVIDE_ASSIGN_ = value;
    }

    public static void setEQUAL(OperatorInfo value) {
        EQUAL_ = value;
    }

    public final void setFlags(int value) {
        flags_ = value;
    }

    public static void setGREATER_EQUAL(OperatorInfo value) {
        GREATER_EQUAL_ = value;
    }

    public static void setGREATER_THAN(OperatorInfo value) {
        GREATER_THAN_ = value;
    }

    public static void setINSTANCEOF(OperatorInfo value) {
        INSTANCEOF_ = value;
    }

    public static void setLESS_EQUAL(OperatorInfo value) {
        LESS_EQUAL_ = value;
    }

    public static void setLESS_THAN(OperatorInfo value) {
        LESS_THAN_ = value;
    }

    public static void setLOGICAL_AND(OperatorInfo value) {
        LOGICAL_AND_ = value;
    }

    public static void setLOGICAL_NOT(OperatorInfo value) {
        LOGICAL_NOT_ = value;
    }

    public static void setLOGICAL_OR(OperatorInfo value) {
        LOGICAL_OR_ = value;
    }

    public static void setMULTIPLY(OperatorInfo value) {
        MULTIPLY_ = value;
    }

    public static void setMULTIPLY_ASSIGN(OperatorInfo value) {
        MULTIPLY_ASSIGN_ = value;
    }

    /**
     * Replacing map_ after initialization sends later create calls into the new map. populatedMap_
     * keeps its old reference, so get does not see those entries unless setPopulatedMap is called
     * too.
     */
    public static void setMap(OperatorInfoMap value) {
        map_ = value;
    }

    public final void setMethod(String value) {
        method_ = value;
    }

    public static void setNEGATIVE(OperatorInfo value) {
        NEGATIVE_ = value;
    }

    public static void setNOT_EQUAL(OperatorInfo value) {
        NOT_EQUAL_ = value;
    }

    public final void setName(String value) {
        name_ = value;
    }

    public static void setOR_ASSIGN(OperatorInfo value) {
        OR_ASSIGN_ = value;
    }

    public static void setPOSITIVE(OperatorInfo value) {
        POSITIVE_ = value;
    }

    public static void setPOSTFIX_DECREMENT(OperatorInfo value) {
        POSTFIX_DECREMENT_ = value;
    }

    public static void setPOSTFIX_INCREMENT(OperatorInfo value) {
        POSTFIX_INCREMENT_ = value;
    }

    public static void setPREFIX_DECREMENT(OperatorInfo value) {
        PREFIX_DECREMENT_ = value;
    }

    public static void setPREFIX_INCREMENT(OperatorInfo value) {
        PREFIX_INCREMENT_ = value;
    }

    /**
     * Whatever is stored here becomes the only source for get.
     */
    public static void setPopulatedMap(OperatorInfoMap value) {
        populatedMap_ = value;
    }

    public final void setPriority(int value) {
        priority_ = value;
    }

    public static void setQUERY(OperatorInfo value) {
        QUERY_ = value;
    }

    public static void setREMAINDER(OperatorInfo value) {
        REMAINDER_ = value;
    }

    public static void setREMAINDER_ASSIGN(OperatorInfo value) {
        REMAINDER_ASSIGN_ = value;
    }

    public static void setSHIFT_LEFT(OperatorInfo value) {
        SHIFT_LEFT_ = value;
    }

    public static void setSHIFT_RIGHT(OperatorInfo value) {
        SHIFT_RIGHT_ = value;
    }

    public static void setSUBTRACT(OperatorInfo value) {
        SUBTRACT_ = value;
    }

    public static void setSUBTRACT_ASSIGN(OperatorInfo value) {
        SUBTRACT_ASSIGN_ = value;
    }

    /**
     * Sets the result type that the table assigns to bitwise (INT), logical and comparison
     * (BOOLEAN) and void (VOID) operators.
     */
    public final void setType(Type value) {
        type_ = value;
    }

    public static void setVOID(OperatorInfo value) {
        VOID_ = value;
    }

    public static void setXOR_ASSIGN(OperatorInfo value) { XOR_ASSIGN_ = value; }

    @Override
    public String toString() {
        ObjectMap map = new ObjectMap();
        map.set("@type", StringValue.of("OperatorInfo"));
        map.set("code", IntValue.of(getCode()));
        map.set("name", StringValue.of(getName()));
        return map.toString();
    }

    /**
     * Mutates and returns this so it can be chained onto create in the field initializers. create
     * has already registered the same object, so the map entry also carries the type.
     */
    public OperatorInfo withType(Type type) {
        setType(type);
        return this;
    }

    /**
     * Only fills fields and never touches the map. Registration is decided solely in create.
     */
    private static OperatorInfo newOperatorInfo(int arity, int code, String method,
        String name, int flags, int priority) {
        OperatorInfo info = new OperatorInfo();
        info.setArity(arity);
        info.setCode(code);
        info.setMethod(method);
        info.setName(name);
        info.setFlags(flags);
        info.setPriority(priority);
        return info;
    }

    /**
     * Must appear before every create initializer. Java runs static initializers in textual order,
     * and create reads map_ through getMap(), which would be null if this came later.
     */
    private static OperatorInfoMap map_ = new OperatorInfoMap();
    /**
     * Unary plus and minus carry exactly FLAG_UNARY, so they are not registered. The keys "+" and
     * "-" are later taken by ADD_ and SUBTRACT_.
     */
    private static OperatorInfo POSITIVE_ =
        create(CODE_POSITIVE, "+", "plus", 1, 2, FLAG_UNARY);
    private static OperatorInfo NEGATIVE_ =
        create(CODE_NEGATIVE, "-", "negate", 1, 2, FLAG_UNARY);
    /**
     * Prefix forms have flags 0 and are registered under "++" and "--". The postfix forms below
     * use exactly FLAG_POSTFIX and stay out of the map, so symbol lookup always gives the prefix
     * form.
     */
    private static OperatorInfo PREFIX_INCREMENT_ =
        create(CODE_PREFIX_INCREMENT, "++", "prefixIncrement", 1, 1, 0);
    private static OperatorInfo PREFIX_DECREMENT_ =
        create(CODE_PREFIX_DECREMENT, "--", "prefixDecrement", 1, 1, 0);
    private static OperatorInfo POSTFIX_INCREMENT_ = create(CODE_POSTFIX_INCREMENT,
        "++", "postfixIncrement", 1, 1, FLAG_POSTFIX);
    private static OperatorInfo POSTFIX_DECREMENT_ = create(CODE_POSTFIX_DECREMENT,
        "--", "postfixDecrement", 1, 1, FLAG_POSTFIX);
    /**
     * Registered despite being one-operand, because FLAG_BITWISE differs from both skipped values.
     * The same holds for LOGICAL_NOT_ with FLAG_LOGICAL.
     */
    private static OperatorInfo BITWISE_NOT_ = create(CODE_BITWISE_NOT, "~",
        "bitwiseNot", 1, 2, FLAG_BITWISE).withType(Type.INT);
    private static OperatorInfo LOGICAL_NOT_ = create(CODE_LOGICAL_NOT, "!",
        "logicalNot", 1, 2, FLAG_LOGICAL).withType(Type.BOOLEAN);
    /**
     * Priority 20 is the largest number in the table; the next largest is ARROW_ at 16.
     */
    private static OperatorInfo VOID_ = create(CODE_VOID, "void",
        "valueOf", 1, 20, 0).withType(Type.VOID);
    /**
     * The priority numbers rise through the table: prefix ++/-- 1, other unary forms 2, * / % 3, +
     * - 4, shifts 5, relational and instanceof 6, equality 7, & 8, ^ 9, | 10, && 11, || 12, : 13,
     * ? 14, assignments 15, => 16.
     */
    private static OperatorInfo MULTIPLY_ = create(CODE_MULTIPLY,
        "*", "multiply", 2, 3, 0);
    private static OperatorInfo DIVIDE_ = create(CODE_DIVIDE, "/",
        "divide", 2, 3, 0);
    private static OperatorInfo REMAINDER_ = create(CODE_REMAINDER, "%",
        "remainder", 2, 3, 0);
    /**
     * Arithmetic operators get no withType call, so getType returns null for them.
     */
    private static OperatorInfo ADD_ = create(CODE_ADD, "+",
        "add", 2, 4, 0);
    private static OperatorInfo SUBTRACT_ = create(CODE_SUBTRACT,
        "-", "subtract", 2, 4, 0);
    private static OperatorInfo SHIFT_LEFT_ = create(CODE_SHIFT_LEFT,
        "<<", "leftShift", 2, 5, FLAG_BITWISE).withType(Type.INT);
    private static OperatorInfo SHIFT_RIGHT_ = create(CODE_SHIFT_RIGHT,
        ">>", "rightShift", 2, 5, FLAG_BITWISE).withType(Type.INT);
    /**
     * Relational operators and instanceof share priority 6 and result type BOOLEAN. == and !=
     * follow at 7.
     */
    private static OperatorInfo LESS_THAN_ = create(CODE_LESS_THAN,
        "<", "lessThan", 2, 6, 0).withType(Type.BOOLEAN);
    private static OperatorInfo LESS_EQUAL_ = create(CODE_LESS_EQUAL,
        "<=", "lessEqual", 2, 6, 0).withType(Type.BOOLEAN);
    private static OperatorInfo GREATER_THAN_ = create(CODE_GREATER_THAN,
        ">", "greaterThan", 2, 6, 0).withType(Type.BOOLEAN);
    private static OperatorInfo GREATER_EQUAL_ = create(CODE_GREATER_EQUAL,
        ">=", "greaterEqual", 2, 6, 0).withType(Type.BOOLEAN);
    private static OperatorInfo INSTANCEOF_ = create(CODE_INSTANCEOF,
        "instanceof", "instanceof", 2, 6, 0).withType(Type.BOOLEAN);
    private static OperatorInfo EQUAL_ = create(CODE_EQUAL, "==",
        "equal", 2, 7, 0).withType(Type.BOOLEAN);
    private static OperatorInfo NOT_EQUAL_ = create(CODE_NOT_EQUAL,
        "!=", "notEqual", 2, 7, 0).withType(Type.BOOLEAN);
    private static OperatorInfo BITWISE_AND_ = create(CODE_BITWISE_AND,
        "&", "bitwiseAnd", 2, 8, FLAG_BITWISE).withType(Type.INT);
    private static OperatorInfo BITWISE_XOR_ = create(CODE_BITWISE_XOR,
        "^", "bitwiseXor", 2, 9, FLAG_BITWISE).withType(Type.INT);
    private static OperatorInfo BITWISE_OR_ = create(CODE_BITWISE_OR,
        "|", "bitwiseOr", 2, 10, FLAG_BITWISE).withType(Type.INT);
    private static OperatorInfo LOGICAL_AND_ = create(CODE_LOGICAL_AND,
        "&&", "logicalAnd", 2, 11, FLAG_LOGICAL).withType(Type.BOOLEAN);
    private static OperatorInfo LOGICAL_OR_ = create(CODE_LOGICAL_OR,
        "||", "logicalOr", 2, 12, FLAG_LOGICAL).withType(Type.BOOLEAN);
    /**
     * COLON_ and QUERY_ are separate entries with priorities 13 and 14 and no result type.
     */
    private static OperatorInfo COLON_ = create(CODE_COLON, ":", "colon", 2, 13, 0);
    private static OperatorInfo QUERY_ = create(CODE_QUERY, "?",
        "query", 2, 14, 0);
    /**
     * Plain assignment has flags 0. Every compound form below carries FLAG_VAR_ONLY and shares
     * priority 15.
     */
    private static OperatorInfo ASSIGN_ =
        create(CODE_ASSIGN, "=", "assign", 2, 15, 0);
    private static OperatorInfo MULTIPLY_ASSIGN_ = create(CODE_MULTIPLY_ASSIGN,
        "*=", "multiplyAssign", 2, 15, FLAG_VAR_ONLY);
    private static OperatorInfo DIVIDE_ASSIGN_ = create(CODE_DIVIDE_ASSIGN,
        "/=", "divideAssign", 2, 15, FLAG_VAR_ONLY);
    private static OperatorInfo REMAINDER_ASSIGN_ = create(CODE_REMAINDER_ASSIGN,
        "%=", "remainderAssign", 2, 15, FLAG_VAR_ONLY);
    private static OperatorInfo ADD_ASSIGN_ = create(CODE_ADD_ASSIGN,
        "+=", "addAssign", 2, 15, FLAG_VAR_ONLY);
    private static OperatorInfo SUBTRACT_ASSIGN_ = create(CODE_SUBTRACT_ASSIGN,
        "-=", "subtractAssign", 2, 15, FLAG_VAR_ONLY);
    private static OperatorInfo AND_ASSIGN_ = create(CODE_AND_ASSIGN,
        "&=", "andAssign", 2, 15, FLAG_VAR_ONLY);
    private static OperatorInfo XOR_ASSIGN_ = create(CODE_XOR_ASSIGN,
        "^=", "xorAssign", 2, 15, FLAG_VAR_ONLY);
    private static OperatorInfo OR_ASSIGN_ = create(CODE_OR_ASSIGN,
        "|=", "orAssign", 2, 15, FLAG_VAR_ONLY);
    private static OperatorInfo ARROW_ = create(CODE_ARROW,
        "=>", "arrow", 2, 16, 0);
    /**
     * Declared last on purpose. ensurePopulated reads every operator field, and all of them are
     * assigned above by the time this initializer runs.
     */
    private static OperatorInfoMap populatedMap_ = ensurePopulated();
}
