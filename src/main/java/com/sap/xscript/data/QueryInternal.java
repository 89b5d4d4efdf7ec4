/*
 * Evaluates query filter expressions against a structure value and supports query post-processing.
 * evaluate is the hub: a property or data path is read from the context, a filter or QueryValue is
 * unwrapped, and function and operator calls go to applyFunction and applyOperator, which call
 * evaluate again for their own arguments. A null result means "unknown": most functions and all
 * arithmetic return null when an argument is null, and/or use three-valued logic, and matchFilter
 * turns a final null into a mismatch. The any/all operators store each list element as a DataPath
 * lambda value before evaluating the predicate, and evaluatePath reads that value back. Other
 * helpers collect referenced names (getReferenced, immutableFilter), set or clear system flags
 * through nested expand queries, and build a SparseIndexMap from select and expand items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DecimalMath;
import com.sap.xscript.core.DecimalOperator;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.IntegerOperator;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SparseIndexMap;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UntypedList;

import java.math.BigDecimal;

/**
 * A set of helper {@code static} methods used for the evaluation / postprocessing of data
 * queries.
 */
public abstract class QueryInternal
{
  // === Private =======================================================================

  /** The decimal value "1000000000" as {@code BigDecimal}. */
  private static final BigDecimal DECIMAL_POSITIVE_1000000000 = new BigDecimal("1000000000");

  /**
   * Applies a specified function on the call arguments within a specified context.
   *
   * @param call a function call
   * @param context a {@code StructureBase} instance used as a context for the evaluation of
   *                the function's arguments
   * @return a {@code DataValue} object
   * @throws DataQueryException if a function call cannot be evaluated for any reason
   */
  public static DataValue applyFunction(QueryFunctionCall call, final StructureBase context)
  {
    // The function's numeric code picks a built-in case below. Any code not listed goes to the
    // default case, which tries a per-call evaluator before it fails.
    QueryFunction fn = call.getQueryFunction();

    // Each case evaluates its own arguments, so an argument can be a literal, a property, a path
    // or a nested call. A case that cannot produce a value, because an argument is null or of an
    // unsupported type, breaks out of the switch. The method then returns null instead of
    // throwing.
    switch (fn.getCode())
    {
      case 1: // includes
      {
        // evaluateString converts a non-string result with toString, so a numeric argument is
        // searched by its text form. A null argument gives null here and makes the whole call
        // null.
        StringValue s = evaluateString(call.getCallArguments().getNullable(0), context);
        StringValue searchString = evaluateString(call.getCallArguments().getNullable(1), context);

        // If either operand is null the answer is unknown, so the break leads to null rather than
        // false.
        if (s != null && searchString != null)
        {
          return BooleanValue.of(StringFunction.includes(s.getValue(), searchString.getValue()));
        }
        break;
      }

      // Same argument handling as includes: both operands go through evaluateString and either one
      // being null gives null.
      case 2: // endswith
      {
        StringValue s = evaluateString(call.getCallArguments().getNullable(0), context);
        StringValue searchString = evaluateString(call.getCallArguments().getNullable(1), context);

        if (s != null && searchString != null)
        {
          return BooleanValue.of(StringFunction.endsWith(s.getValue(), searchString.getValue()));
        }
        break;
      }

      // The position comes back as an IntValue from StringFunction.indexOf. The value for an
      // absent search string is whatever that helper returns.
      case 5: // indexof
      {
        StringValue s = evaluateString(call.getCallArguments().getNullable(0), context);
        StringValue searchString = evaluateString(call.getCallArguments().getNullable(1), context);
        if (s != null && searchString != null)
        {
          return IntValue.of(StringFunction.indexOf(s.getValue(), searchString.getValue()));
        }
        break;
      }

      // Case order in the switch does not matter; startswith has code 3 even though it appears
      // after indexof.
      case 3: // startswith
      {
        StringValue s = evaluateString(call.getCallArguments().getNullable(0), context);
        StringValue searchString = evaluateString(call.getCallArguments().getNullable(1), context);
        if (s != null && searchString != null)
        {
          return BooleanValue.of(StringFunction.startsWith(s.getValue(), searchString.getValue()));
        }
        break;
      }

      case 4: // length
      {
        // Uses evaluate rather than evaluateString so that strings, binary values and lists can be
        // told apart. A string is measured with String.length, so a character outside the basic
        // plane counts as 2 UTF-16 units.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value instanceof StringValue)
        {
          StringValue s = (StringValue) value;
          String str = s.getValue();
          return IntValue.of(str.length());
        }
        else if (value instanceof BinaryValue)
        {
          BinaryValue b = (BinaryValue) value;
          byte[] data = b.getValue();
          return IntValue.of(data.length);
        }
        else if (value instanceof ListBase)
        {
          ListBase list = (ListBase) value;
          return IntValue.of(list.length());
        }

        // Numbers, dates, null and any other type reach this break, so length of such a value is
        // null.
        break;
      }

      case 6: // substring
      {
        StringValue s = evaluateString(call.getCallArguments().getNullable(0), context);
        // The start index is evaluated generically and converted with QueryNumber.getInt, so any
        // numeric kind is accepted, e.g. a LongValue 2 becomes int 2.
        DataValue startIndex = evaluate(call.getCallArguments().getNullable(1), context);

        if (s != null && startIndex != null)
        {
          int start = QueryNumber.getInt(startIndex);
          // The argument count chooses the form. If a third argument exists but evaluates to null,
          // neither branch returns and the call yields null instead of falling back to the
          // two-argument form.
          if (call.getCallArguments().length() >= 3)
          {
            DataValue length = evaluate(call.getCallArguments().getNullable(2), context);
            if (length != null)
            {
              int l = QueryNumber.getInt(length);
              // The third argument is passed to substr as the length; the start and length
              // handling is left to StringFunction.substr.
              return StringValue.of(StringFunction.substr(s.getValue(), start, l));
            }
          }
          else
          {
            return StringValue.of(StringFunction.substr(s.getValue(), start));
          }
        }
        break;
      }

      case 7: // tolower
      {
        // tolower, toupper and trim all take one argument; a null argument gives null.
        StringValue s = evaluateString(call.getCallArguments().getNullable(0), context);
        if (s != null)
        {
          return StringValue.of(StringFunction.toLowerCase(s.getValue()));
        }
        break;
      }

      case 8: // toupper
      {
        StringValue s = evaluateString(call.getCallArguments().getNullable(0), context);
        if (s != null)
        {
          return StringValue.of(StringFunction.toUpperCase(s.getValue()));
        }
        break;
      }

      case 9: // trim
      {
        StringValue s = evaluateString(call.getCallArguments().getNullable(0), context);
        if (s != null)
        {
          return StringValue.of(StringFunction.trim(s.getValue()));
        }
        break;
      }

      case 10: // concat
      {
        // Both parts must be non-null; concat of a string with null gives null, not the string
        // alone.
        StringValue s1 = evaluateString(call.getCallArguments().getNullable(0), context);
        StringValue s2 = evaluateString(call.getCallArguments().getNullable(1), context);

        if (s1 != null && s2 != null)
        {
          // CharBuffer.join2 builds the joined text, e.g. 'ab' and 'cd' give 'abcd'.
          return StringValue.of(CharBuffer.join2(s1.getValue(), s2.getValue()));
        }

        break;
      }

      case 11: // year
      {
        // year, month and day accept LocalDate, LocalDateTime and GlobalDateTime. A LocalTime has
        // no date part and falls through to null.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value instanceof LocalDate)
        {
          LocalDate date = (LocalDate) value;
          return IntValue.of(date.getYear());
        }
        else if (value instanceof LocalDateTime)
        {
          LocalDateTime dateTime = (LocalDateTime) value;
          return IntValue.of(dateTime.getYear());
        }
        else if (value instanceof GlobalDateTime)
        {
          // For a GlobalDateTime the year comes from its own getYear, so it reflects the fields of
          // that value as stored, offset included.
          GlobalDateTime dateTime = (GlobalDateTime) value;
          return IntValue.of(dateTime.getYear());
        }

        break;
      }

      case 12: // month
      {
        // Same type handling as year; the month number is returned as an IntValue.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value instanceof LocalDate)
        {
          LocalDate date = (LocalDate) value;
          return IntValue.of(date.getMonth());
        }
        else if (value instanceof LocalDateTime)
        {
          LocalDateTime dateTime = (LocalDateTime) value;
          return IntValue.of(dateTime.getMonth());
        }
        else if (value instanceof GlobalDateTime)
        {
          GlobalDateTime dateTime = (GlobalDateTime) value;
          return IntValue.of(dateTime.getMonth());
        }

        break;
      }

      case 13: // day
      {
        // Same type handling as year; the day of the month is returned as an IntValue.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value instanceof LocalDate)
        {
          LocalDate date = (LocalDate) value;
          return IntValue.of(date.getDay());
        }
        else if (value instanceof LocalDateTime)
        {
          LocalDateTime dateTime = (LocalDateTime) value;
          return IntValue.of(dateTime.getDay());
        }
        else if (value instanceof GlobalDateTime)
        {
          GlobalDateTime dateTime = (GlobalDateTime) value;
          return IntValue.of(dateTime.getDay());
        }

        break;
      }

      case 14: // hour
      {
        // hour, minute and second accept LocalTime and both date-time kinds, but not LocalDate,
        // which has no time part.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value instanceof LocalTime)
        {
          LocalTime time = (LocalTime) value;
          return IntValue.of(time.getHour());
        }
        else if (value instanceof LocalDateTime)
        {
          LocalDateTime dateTime = (LocalDateTime) value;
          return IntValue.of(dateTime.getHour());
        }
        else if (value instanceof GlobalDateTime)
        {
          GlobalDateTime dateTime = (GlobalDateTime) value;
          return IntValue.of(dateTime.getHour());
        }

        break;
      }

      case 15: // minute
      {
        // Same type handling as hour; the minute is returned as an IntValue.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value instanceof LocalTime)
        {
          LocalTime time = (LocalTime) value;
          return IntValue.of(time.getMinute());
        }
        else if (value instanceof LocalDateTime)
        {
          LocalDateTime dateTime = (LocalDateTime) value;
          return IntValue.of(dateTime.getMinute());
        }
        else if (value instanceof GlobalDateTime)
        {
          GlobalDateTime dateTime = (GlobalDateTime) value;
          return IntValue.of(dateTime.getMinute());
        }

        break;
      }

      case 16: // second
      {
        // Same type handling as hour; whole seconds only, since the fraction is reported by
        // fractionalseconds.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value instanceof LocalTime)
        {
          LocalTime time = (LocalTime) value;
          return IntValue.of(time.getSecond());
        }
        else if (value instanceof LocalDateTime)
        {
          LocalDateTime dateTime = (LocalDateTime) value;
          return IntValue.of(dateTime.getSecond());
        }
        else if (value instanceof GlobalDateTime)
        {
          GlobalDateTime dateTime = (GlobalDateTime) value;
          return IntValue.of(dateTime.getSecond());
        }

        break;
      }

      case 17: // fractionalseconds
      {
        // Accepts the same types as hour; a LocalDate or any other value gives null.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        // Dividing the nanosecond count by one billion turns it into seconds, e.g. 250000000 nanos
        // becomes 0.25.
        BigDecimal denominator = DECIMAL_POSITIVE_1000000000;
        if (value instanceof LocalTime)
        {
          LocalTime time = (LocalTime) value;
          // The integer nano count is passed through DecimalMath.round with 9 before the division.
          // The scale of the quotient is set by DecimalOperator.divide.
          BigDecimal nanos = DecimalMath.round(DecimalFunction.fromInt(time.getNano()), 9);
          return DecimalValue.of(DecimalOperator.divide(nanos, denominator));
        }
        else if (value instanceof LocalDateTime)
        {
          LocalDateTime dateTime = (LocalDateTime) value;
          BigDecimal nanos = DecimalMath.round(DecimalFunction.fromInt(dateTime.getNano()), 9);
          return DecimalValue.of(DecimalOperator.divide(nanos, denominator));
        }
        else if (value instanceof GlobalDateTime)
        {
          GlobalDateTime dateTime = (GlobalDateTime) value;
          BigDecimal nanos = DecimalMath.round(DecimalFunction.fromInt(dateTime.getNano()), 9);
          return DecimalValue.of(DecimalOperator.divide(nanos, denominator));
        }

        break;
      }

      case 18: // date
      {
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value instanceof LocalDate)
        {
          // A LocalDate is returned unchanged; the two date-time kinds give their date part.
          return (LocalDate) value;
        }
        else if (value instanceof LocalDateTime)
        {
          LocalDateTime dateTime = (LocalDateTime) value;
          return dateTime.getDate();
        }
        else if (value instanceof GlobalDateTime)
        {
          GlobalDateTime dateTime = (GlobalDateTime) value;
          return dateTime.getDate();
        }

        break;
      }

      case 19: // time
      {
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        // Mirrors date: a LocalTime is returned unchanged and the date-time kinds give their time
        // part.
        if (value instanceof LocalTime)
        {
          return (LocalTime) value;
        }
        else if (value instanceof LocalDateTime)
        {
          LocalDateTime dateTime = (LocalDateTime) value;
          return dateTime.getTime();
        }
        else if (value instanceof GlobalDateTime)
        {
          GlobalDateTime dateTime = (GlobalDateTime) value;
          return dateTime.getTime();
        }

        break;
      }

      case 20: // totaloffsetminutes
      {
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        // Only a GlobalDateTime carries an offset. Local values and null give null, not zero.
        if (value instanceof GlobalDateTime)
        {
          GlobalDateTime dateTime = (GlobalDateTime) value;
          return IntValue.of(dateTime.getOffset());
        }

        break;
      }

      case 21: // now
      {
        // Read again on each evaluation, so a filter that uses now can match differently over
        // time. immutableFilter looks for this function name for that reason.
        return GlobalDateTime.now();
      }

      case 22: // mindatetime
      {
        // Fixed lower bound: year 0, January 1, midnight, zero nanoseconds.
        return GlobalDateTime.of(
            0,
            1,
            1,
            0,
            0,
            0,
            0);
      }
      case 23: // maxdatetime

      {
        // Fixed upper bound: the last nanosecond of year 9999, with 999999999 as the nano field.
        return GlobalDateTime.of(
            9999,
            12,
            31,
            23,
            59,
            59,
            999999999);
      }

      case 24: // round
      {
        // The explicit null check matters here. Without it a null would skip the float test and
        // reach QueryNumber.getDecimal in the else branch.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value == null)
        {
          break;
        }

        // FloatValue and DoubleValue inputs are handled as double and returned as DoubleValue, so
        // a float result widens. Every other input, including integer and long values, is
        // converted with QueryNumber.getDecimal and returned as DecimalValue. For example,
        // rounding a LongValue 3 yields a DecimalValue.
        if (value instanceof FloatValue || value instanceof DoubleValue)
        {
          return DoubleValue.of(DoubleMath.round(QueryNumber.getDouble(value)));
        }
        else
        {
          return DecimalValue.of(DecimalMath.round(QueryNumber.getDecimal(value)));
        }
      }
      case 25: // floor
      {
        // floor follows the same split as round: binary floating inputs give DoubleValue, and all
        // others give DecimalValue through QueryNumber.getDecimal.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value == null)
        {
          break;
        }

        if (value instanceof FloatValue || value instanceof DoubleValue)
        {
          return DoubleValue.of(DoubleMath.floor(QueryNumber.getDouble(value)));
        }
        else
        {
          return DecimalValue.of(DecimalMath.floor(QueryNumber.getDecimal(value)));
        }
      }
      case 26: // ceiling
      {
        // ceiling follows the same split as round and floor. A null argument breaks to null before
        // any conversion.
        DataValue value = evaluate(call.getCallArguments().getNullable(0), context);
        if (value == null)
        {
          break;
        }

        if (value instanceof FloatValue || value instanceof DoubleValue)
        {
          return DoubleValue.of(DoubleMath.ceil(QueryNumber.getDouble(value)));
        }
        else
        {
          return DecimalValue.of(DecimalMath.ceil(QueryNumber.getDecimal(value)));
        }
      }
      default:
      {
        // A function without a built-in code can carry its own evaluator. It receives the whole
        // call and the context and evaluates its arguments itself.
        QueryFunctionCall.Evaluator evaluator = call.getCallEvaluator();
        if (evaluator != null)
        {
          return evaluator.evaluate(call, context);
        }

        // With no built-in case and no evaluator the function is unknown, so evaluation fails
        // instead of returning null.
        throw DataQueryException.withMessage(
            CharBuffer.join2("Unsupported function call: ", ObjectFunction.toString(fn)));
      }
    }

    // Reached only through a break, when an argument was null or of a type the case does not
    // handle.
    return null;
  }

  /**
   * Applies a specified operator on the call arguments within a specified context.
   *
   * @param call an operator call
   * @param context a {@code StructureBase} instance used as a context for the evaluation of
   *                the operator's arguments
   * @return a {@code DataValue} object
   * @throws DataQueryException if an operator call cannot be evaluated for any reason
   */
  public static DataValue applyOperator(QueryOperatorCall call, StructureBase context)
  {
    // Arity picks the branch. One argument means not or negate. Every other count goes to the
    // binary path, which also handles the three-argument any and all.
    QueryOperator op = call.getQueryOperator();
    if (call.getCallArguments().length() == 1)
    {
      DataValue value = call.getCallArguments().getNullable(0);
      // The operand is evaluated before the code is checked, so an unknown unary operator still
      // evaluates its argument before it throws.
      DataValue arg0 = evaluate(value, context);

      switch (op.getCode())
      {
        case 9: // not
          // not of null stays null (unknown), in line with the three-valued and/or below.
          if (arg0 == null)
          {
            return null;
          }

          return BooleanValue.of(!BooleanValue.unwrap(arg0));
        case 10: // negate

          if (arg0 == null)
          {
            return null;
          }

          // Negation keeps the operand's kind for double, float, decimal and IntegerValue. Any
          // other numeric value is read with QueryNumber.getLong and negated as a long, so the
          // result is a LongValue in that case.
          if (arg0 instanceof DoubleValue)
          {
            DoubleValue param = (DoubleValue) arg0;
            return DoubleValue.of(-DoubleValue.unwrap(param));
          }
          else if (arg0 instanceof FloatValue)
          {
            FloatValue param = (FloatValue) arg0;
            return FloatValue.of(-FloatValue.unwrap(param));
          }
          else if (arg0 instanceof DecimalValue)
          {
            DecimalValue param = (DecimalValue) arg0;
            return DecimalValue.of(DecimalOperator.negate(DecimalValue.unwrap(param)));
          }
          else if (arg0 instanceof IntegerValue)
          {
            IntegerValue param = (IntegerValue) arg0;
            // IntegerValue values are negated through IntegerOperator rather than the unary minus
            // used for double, float and long.
            return IntegerValue.of(IntegerOperator.negate(IntegerValue.unwrap(param)));
          }
          else
          {
            return LongValue.of(-QueryNumber.getLong(arg0));
          }
        default:
          // Only not and negate are unary; any other operator given one argument is rejected with
          // its name in the message.
          throw DataQueryException.withMessage(
              CharBuffer.join2(CharBuffer.join2("Unexpected ", ObjectFunction.toString(op)),
                  " call"));
      }
    }
    else
    {
      // any and all take three arguments: the list expression, a DataPath that carries the lambda
      // variable, and the predicate.
      if (op.getCode() == 16 || op.getCode() == 17) // any, all
      {
        DataValue s = call.getCallArguments().getNullable(0);
        DataPath x = Any_as_data_DataPath.cast(call.getCallArguments().getNullable(1));
        // The second argument must be a path bound to a lambda variable; the assertion stops
        // evaluation otherwise.
        Assert.isTrue(x.getLambdaVariable() != null,
            "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/query/QueryInternal.xs:402:13");
        DataValue p = call.getCallArguments().getNullable(2);
        // Exactly one of uv and ev is true inside this block, since the enclosing test admits only
        // codes 16 and 17.
        boolean uv =
            op.getCode() == 17; // Are we evaluating the universal quantifier (i.e. "all")?
        boolean ev = op.getCode() == 16; // Are we evaluating the existential quantifier (i.e. "any")

        // The list is evaluated once, before the loop. A null result is not a ListBase either, so
        // it is reported by the same error.
        DataValue o0 = evaluate(s, context);
        if (!(o0 instanceof ListBase))
        {
          throw DataQueryException.withMessage(
              CharBuffer.join5("The '",
                  op.getName(),
                  "' operator was applied to a non-list value of type ",
                  ClassName.unqualified(o0),
                  "."));
        }
        UntypedList a =
            Any_as_data_ListBase.cast(o0).getUntypedList();
        // For an empty list the loop does not run and the result is uv: all gives true and any
        // gives false. For elements 1 and 2 with the predicate x gt 1, any returns true at the
        // second element and all returns false at the first.
        int n = a.length();
        for (int i = 0; i < n; i++)
        {
          DataValue ai = Any_asNullable_data_DataValue.cast(a.get(i));
          // The element is stored in the lambda path before the predicate is evaluated.
          // evaluatePath answers a path that has a lambda variable from its stored lambda value,
          // so this call must come before evaluateBoolean for each element.
          x.setLambdaValue(ai);
          // A null predicate result counts as not holding, because hasValue with true is false for
          // null. Under all this ends the loop with false; under any the element is skipped.
          BooleanValue ps = evaluateBoolean(p, context);
          if (NullableObject.hasValue(ps,
              BooleanValue.of(true))) // If the predicate holds for the current element i
          {
            // There exists i such that A(Ai)
            if (ev)
            {
              return BooleanValue.of(true);
            }
          }
          else
          {
            // There exists i such that not A(Ai)
            if (uv)
            {
              return BooleanValue.of(false);
            }
          }
        }
        // If we reached here, then there is no i such that not A(Ai); therefore,
        // forall Ai(A(Ai)) holds
        return BooleanValue.of(uv);
      }

      // Both operands are evaluated eagerly before the operator is examined. and/or therefore do
      // not short-circuit, and an error in the right operand is raised even when the left one
      // would decide the result.
      DataValue arg0Expr = call.getCallArguments().getNullable(0);
      DataValue arg1Expr = call.getCallArguments().getNullable(1);
      DataValue arg0 = evaluate(arg0Expr, context);
      DataValue arg1 = evaluate(arg1Expr, context);

      if (op.getCode() == 19) // in
      {
        // If we are evaluating the in() operator, then we need a special case; it's
        // right-hand side should be inspected for a ListBase instance value.
        // Only then the operator should be evaluated.
        // Note that both the left- and right-hand side get evaluated first, before the
        // special kind of IN operator is recognized.
        if (arg1 instanceof ListBase)
        {
          ListBase list = (ListBase) arg1;
          // Membership compares text. The left value and each element are converted with
          // NullableObject.toString and compared with StringOperator.equal, so values of different
          // types with the same string form match.
          String cursor = NullableObject.toString(arg0);
          UntypedList a = list.getUntypedList();
          int n = a.length();
          for (int j = 0; j < n; j++)
          {
            Object e = a.get(j);
            String s = NullableObject.toString(e);
            if (StringOperator.equal(s, cursor))
            {
              return BooleanValue.of(true);
            }
          }
          return BooleanValue.of(false);
        }
        else
        {
          // A null right operand also fails this check and gets the same error.
          throw DataQueryException.withMessage(
              "Right operand of 'in' operator must be a list.");
        }
      }

      // When one side is an enum and the other a number, the enum side is replaced by its
      // underlying value so the numeric branches below apply. getEnumValue throws if that side is
      // not an EnumValue. Two enums, or an enum with a non-number, are left for DataEquality or
      // DataComparer.
      if (eitherIsEnum(arg0, arg1))
      {
        if (arg0 != null && arg0.getDataType().isNumber())
        {
          arg1 = getEnumValue(arg1).getValue();
        }
        else if (arg1 != null && arg1.getDataType().isNumber())
        {
          arg0 = getEnumValue(arg0).getValue();
        }
      }

      // Numeric type codes: 12 double, 11 float, 10 decimal, 9 integer.
      switch (op.getCode())
      {
        case 1: // equal
        {
          // Two nulls are equal and one null is not. The XOR is true for exactly one null, so its
          // negation gives true for (null, null) and false for (null, 5).
          if (arg0 == null || arg1 == null)
          {
            return BooleanValue.of(!(arg0 == null ^ arg1 == null));
          }
          else if (arg0.getDataType().isNumber() || arg1.getDataType().isNumber())
          {
            if (eitherIs(12, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getDouble(arg0) == QueryNumber.getDouble(arg1));
            }
            else if (eitherIs(11, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getFloat(arg0) == QueryNumber.getFloat(arg1));
            }
            else if (eitherIs(10, arg0, arg1))
            {
              return BooleanValue
                  .of(DecimalOperator.equal(
                      QueryNumber.getDecimal(arg0),
                      QueryNumber.getDecimal(arg1)));
            }
            else if (eitherIs(9, arg0, arg1))
            {
              return BooleanValue
                  .of(IntegerOperator
                      .equal(QueryNumber.getInteger(arg0), QueryNumber.getInteger(arg1)));
            }
            else
            {
              return BooleanValue
                  .of(QueryNumber.getLong(arg0) == QueryNumber.getLong(arg1));
            }
          }
          else
          {
            // Operands with no number among them, such as strings, dates or structures, are
            // compared by DataEquality.
            return BooleanValue
                .of(DataEquality.singleton.equal(arg0, arg1));
          }
        }
        case 2: // not equal

          if (arg0 == null || arg1 == null)
          {
            // Mirrors equal: exactly one null gives true, and two nulls give false.
            return BooleanValue.of((arg0 == null ^ arg1 == null));
          }
          else if (arg0.getDataType().isNumber() || arg1.getDataType().isNumber())
          {
            // Uses the same ordering of numeric kinds as equal, so eq and ne always pick the same
            // conversion for a pair.
            if (eitherIs(12, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getDouble(arg0) != QueryNumber.getDouble(arg1));
            }
            else if (eitherIs(11, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getFloat(arg0) != QueryNumber.getFloat(arg1));
            }
            else if (eitherIs(10, arg0, arg1))
            {
              return BooleanValue
                  .of(DecimalOperator.notEqual(
                      QueryNumber.getDecimal(arg0),
                      QueryNumber.getDecimal(arg1)));
            }
            else if (eitherIs(9, arg0, arg1))
            {
              return BooleanValue
                  .of(IntegerOperator
                      .notEqual(QueryNumber.getInteger(arg0), QueryNumber.getInteger(arg1)));
            }
            else
            {
              return BooleanValue
                  .of(QueryNumber.getLong(arg0) != QueryNumber.getLong(arg1));
            }
          }
          else
          {
            return BooleanValue
                .of(!DataEquality.singleton.equal(arg0, arg1));
          }
        case 3: // greater than

          // An ordering comparison with a null operand is always false rather than null, so a
          // filter like x gt 5 does not match when x is null.
          if (arg0 == null || arg1 == null)
          {
            return BooleanValue.of(false);
          }
          else if (arg0.getDataType().isNumber() || arg1.getDataType().isNumber())
          {
            if (eitherIs(12, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getDouble(arg0) > QueryNumber.getDouble(arg1));
            }
            else if (eitherIs(11, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getFloat(arg0) > QueryNumber.getFloat(arg1));
            }
            else if (eitherIs(10, arg0, arg1))
            {
              return BooleanValue
                  .of(DecimalOperator.greaterThan(
                      QueryNumber.getDecimal(arg0),
                      QueryNumber.getDecimal(arg1)));
            }
            else if (eitherIs(9, arg0, arg1))
            {
              return BooleanValue
                  .of(IntegerOperator.greaterThan(
                      QueryNumber.getInteger(arg0),
                      QueryNumber.getInteger(arg1)));
            }
            else
            {
              return BooleanValue
                  .of(QueryNumber.getLong(arg0) > QueryNumber.getLong(arg1));
            }
          }
          else
          {
            // Non-numeric operands are ordered by the sign of DataComparer.compare; greater than
            // needs a positive result.
            return BooleanValue
                .of(DataComparer.singleton.compare(arg0, arg1) > 0);
          }
        case 4: // greater than or equal

          if (arg0 == null || arg1 == null)
          {
            // As with greater than, a null on either side yields false, and so does null ge null.
            return BooleanValue.of(false);
          }
          else if (arg0.getDataType().isNumber() || arg1.getDataType().isNumber())
          {
            if (eitherIs(12, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getDouble(arg0) >= QueryNumber.getDouble(arg1));
            }
            else if (eitherIs(11, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getFloat(arg0) >= QueryNumber.getFloat(arg1));
            }
            else if (eitherIs(10, arg0, arg1))
            {
              return BooleanValue
                  .of(DecimalOperator.greaterEqual(
                      QueryNumber.getDecimal(arg0),
                      QueryNumber.getDecimal(arg1)));
            }
            else if (eitherIs(9, arg0, arg1))
            {
              return BooleanValue
                  .of(IntegerOperator
                      .greaterEqual(QueryNumber.getInteger(arg0), QueryNumber.getInteger(arg1)));
            }
            else
            {
              return BooleanValue
                  .of(QueryNumber.getLong(arg0) >= QueryNumber.getLong(arg1));
            }
          }
          else
          {
            // A zero result from DataComparer counts as satisfying ge.
            return BooleanValue
                .of(DataComparer.singleton.compare(arg0, arg1) >= 0);
          }
        case 5: // less than

          if (arg0 == null || arg1 == null)
          {
            // Null operands give false here too, so x lt 5 and x ge 5 can both be false for the
            // same null x.
            return BooleanValue.of(false);
          }
          else if (arg0.getDataType().isNumber() || arg1.getDataType().isNumber())
          {
            if (eitherIs(12, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getDouble(arg0) < QueryNumber.getDouble(arg1));
            }
            else if (eitherIs(11, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getFloat(arg0) < QueryNumber.getFloat(arg1));
            }
            else if (eitherIs(10, arg0, arg1))
            {
              return BooleanValue
                  .of(DecimalOperator.lessThan(
                      QueryNumber.getDecimal(arg0),
                      QueryNumber.getDecimal(arg1)));
            }
            else if (eitherIs(9, arg0, arg1))
            {
              return BooleanValue
                  .of(IntegerOperator.lessThan(QueryNumber.getInteger(arg0), QueryNumber.getInteger(arg1)));
            }
            else
            {
              return BooleanValue
                  .of(QueryNumber.getLong(arg0) < QueryNumber.getLong(arg1));
            }
          }
          else
          {
            // A negative comparer result means the left operand sorts first.
            return BooleanValue
                .of(DataComparer.singleton.compare(arg0, arg1) < 0);
          }
        case 6: // less than or equal

          if (arg0 == null || arg1 == null)
          {
            // A null operand gives false, matching the other ordering operators.
            return BooleanValue.of(false);
          }
          else if (arg0.getDataType().isNumber() || arg1.getDataType().isNumber())
          {
            if (eitherIs(12, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getDouble(arg0) <= QueryNumber.getDouble(arg1));
            }
            else if (eitherIs(11, arg0, arg1))
            {
              return BooleanValue
                  .of(QueryNumber.getFloat(arg0) <= QueryNumber.getFloat(arg1));
            }
            else if (eitherIs(10, arg0, arg1))
            {
              return BooleanValue
                  .of(DecimalOperator.lessEqual(
                      QueryNumber.getDecimal(arg0),
                      QueryNumber.getDecimal(arg1)));
            }
            else if (eitherIs(9, arg0, arg1))
            {
              return BooleanValue
                  .of(IntegerOperator
                      .lessEqual(QueryNumber.getInteger(arg0), QueryNumber.getInteger(arg1)));
            }
            else
            {
              return BooleanValue
                  .of(QueryNumber.getLong(arg0) <= QueryNumber.getLong(arg1));
            }
          }
          else
          {
            return BooleanValue
                .of(DataComparer.singleton.compare(arg0, arg1) <= 0);
          }
        case 7: // and

          // Three-valued and: false on either side decides the result even if the other side is
          // null, so (null, false) gives false while (true, null) gives null.
          if (arg0 != null && arg1 != null)
          {
            return BooleanValue
                .of(BooleanValue.unwrap(arg0) && BooleanValue.unwrap(arg1));
          }
          else if (arg0 != null && BooleanValue.unwrap(arg0) == false
              || arg1 != null && BooleanValue.unwrap(arg1) == false)
          {
            return BooleanValue.of(false);
          }
          else
          {
            return null;
          }
        case 8: // or

          // Three-valued or: true on either side decides the result, so (null, true) gives true
          // while (false, null) gives null.
          if (arg0 != null && arg1 != null)
          {
            return BooleanValue
                .of(BooleanValue.unwrap(arg0) || BooleanValue.unwrap(arg1));
          }
          else if (arg0 != null && BooleanValue.unwrap(arg0) == true
              || arg1 != null && BooleanValue.unwrap(arg1) == true)
          {
            return BooleanValue.of(true);
          }
          else
          {
            return null;
          }
        case 11: // add

          // Arithmetic with a null operand gives null. The result type follows the same code order
          // as comparison, so a DoubleValue 1.5 plus a LongValue 2 is computed as doubles and
          // gives DoubleValue 3.5.
          if (arg0 == null || arg1 == null)
          {
            return null;
          }
          else if (eitherIs(12, arg0, arg1))
          {
            return DoubleValue.of(QueryNumber.getDouble(arg0) + QueryNumber.getDouble(arg1));
          }
          else if (eitherIs(11, arg0, arg1))
          {
            return FloatValue.of(QueryNumber.getFloat(arg0) + QueryNumber.getFloat(arg1));
          }
          else if (eitherIs(10, arg0, arg1))
          {
            return DecimalValue.of(DecimalOperator.add(
                QueryNumber.getDecimal(arg0),
                QueryNumber.getDecimal(arg1)));
          }
          else if (eitherIs(9, arg0, arg1))
          {
            return IntegerValue.of(IntegerOperator.add(QueryNumber.getInteger(arg0), QueryNumber.getInteger(arg1)));
          }
          else
          {
            // The long fallback uses Java long addition, which wraps on overflow without an error.
            return LongValue.of(QueryNumber.getLong(arg0) + QueryNumber.getLong(arg1));
          }
        case 12: // subtract

          // Subtraction follows add: null operand gives null, and the first matching kind among
          // double, float, decimal and integer sets the result type.
          if (arg0 == null || arg1 == null)
          {
            return null;
          }
          else if (eitherIs(12, arg0, arg1))
          {
            return DoubleValue.of(QueryNumber.getDouble(arg0) - QueryNumber.getDouble(arg1));
          }
          else if (eitherIs(11, arg0, arg1))
          {
            return FloatValue.of(QueryNumber.getFloat(arg0) - QueryNumber.getFloat(arg1));
          }
          else if (eitherIs(10, arg0, arg1))
          {
            return DecimalValue.of(DecimalOperator.subtract(
                QueryNumber.getDecimal(arg0),
                QueryNumber.getDecimal(arg1)));
          }
          else if (eitherIs(9, arg0, arg1))
          {
            return IntegerValue.of(IntegerOperator.subtract(QueryNumber.getInteger(arg0), QueryNumber.getInteger(arg1)));
          }
          else
          {
            return LongValue.of(QueryNumber.getLong(arg0) - QueryNumber.getLong(arg1));
          }
        case 13: // multiply

          // Multiplication uses the same type selection; the long fallback wraps silently on
          // overflow, as Java long arithmetic does.
          if (arg0 == null || arg1 == null)
          {
            return null;
          }
          else if (eitherIs(12, arg0, arg1))
          {
            return DoubleValue.of(QueryNumber.getDouble(arg0) * QueryNumber.getDouble(arg1));
          }
          else if (eitherIs(11, arg0, arg1))
          {
            return FloatValue.of(QueryNumber.getFloat(arg0) * QueryNumber.getFloat(arg1));
          }
          else if (eitherIs(10, arg0, arg1))
          {
            return DecimalValue.of(DecimalOperator.multiply(
                QueryNumber.getDecimal(arg0),
                QueryNumber.getDecimal(arg1)));
          }
          else if (eitherIs(9, arg0, arg1))
          {
            return IntegerValue.of(IntegerOperator.multiply(QueryNumber.getInteger(arg0), QueryNumber.getInteger(arg1)));
          }
          else
          {
            return LongValue.of(QueryNumber.getLong(arg0) * QueryNumber.getLong(arg1));
          }
        case 14: // divide

          if (arg0 == null || arg1 == null)
          {
            return null;
          }
          else if (eitherIs(12, arg0, arg1))
          {
            // Double and float division by zero follow Java floating rules and give infinity or
            // NaN. The long fallback throws ArithmeticException on a zero divisor.
            return DoubleValue.of(QueryNumber.getDouble(arg0) / QueryNumber.getDouble(arg1));
          }
          else if (eitherIs(11, arg0, arg1))
          {
            return FloatValue.of(QueryNumber.getFloat(arg0) / QueryNumber.getFloat(arg1));
          }
          else if (eitherIs(10, arg0, arg1))
          {
            return DecimalValue.of(DecimalOperator.divide(
                QueryNumber.getDecimal(arg0),
                QueryNumber.getDecimal(arg1)));
          }
          else if (eitherIs(9, arg0, arg1))
          {
            return IntegerValue.of(IntegerOperator.divide(QueryNumber.getInteger(arg0), QueryNumber.getInteger(arg1)));
          }
          else
          {
            // Long division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3.
            return LongValue.of(QueryNumber.getLong(arg0) / QueryNumber.getLong(arg1));
          }
        case 15: // modulo
          if (arg0 == null || arg1 == null)
          {
            return null;
          }
          else if (eitherIs(12, arg0, arg1))
          {
            // Java's floating remainder keeps the sign of the dividend, e.g. -7.5 % 2 gives -1.5.
            return DoubleValue.of(QueryNumber.getDouble(arg0) % QueryNumber.getDouble(arg1));
          }
          else if (eitherIs(11, arg0, arg1))
          {
            return FloatValue.of(QueryNumber.getFloat(arg0) % QueryNumber.getFloat(arg1));
          }
          else if (eitherIs(10, arg0, arg1))
          {
            return DecimalValue.of(DecimalOperator.remainder(
                QueryNumber.getDecimal(arg0),
                QueryNumber.getDecimal(arg1)));
          }
          else if (eitherIs(9, arg0, arg1))
          {
            return IntegerValue.of(IntegerOperator.remainder(QueryNumber.getInteger(arg0), QueryNumber.getInteger(arg1)));
          }
          else
          {
            // The long remainder also takes the dividend's sign, so -7 % 3 gives -1, and a zero
            // divisor throws ArithmeticException.
            return LongValue.of(QueryNumber.getLong(arg0) % QueryNumber.getLong(arg1));
          }
        default:
          // Reached by not or negate when given two arguments, and by any code with no case here.
          // The in, any and all operators never get here because they return earlier.
          throw DataQueryException.withMessage(
              CharBuffer.join2("Unsupported operator call: ", ObjectFunction.toString(op)));
      }
    }
  }

  /**
   * Clears a system flag for the query recursively.
   *
   * @param query a data query instance
   * @param flag a system flag
   */
  public static void clearFlagRecursively(DataQuery query, int flag)
  {
    // AND with the complement clears only the flag's bits, e.g. flags 0b0110 with flag 0b0010
    // become 0b0100.
    query.setSystemFlags(query.getSystemFlags() & ~flag);
    ExpandItemList expandItems = query.getExpandItems();
    // A missing expand list is replaced by an empty one so the loop needs no null check.
    expandItems = Default_empty_ExpandItemList.ifNull(expandItems);
    for (int i = 0, n = expandItems.length(); i < n; i++)
    {
      ExpandItem expandItem = expandItems.get(i);
      DataQuery subQuery = expandItem.getQuery();
      // An expand item without a nested query ends the descent on that branch, so recursion depth
      // follows the nesting of expands.
      if (subQuery != null)
      {
        clearFlagRecursively(subQuery, flag);
      }
    }
  }

  /**
   * Returns {@code true} if either of the specified data values is of the specified data
   * type.
   *
   * @param n a data type code
   * @param a a {@code DataValue} instance
   * @param b a {@code DataValue} instance
   * @return a {@code boolean} value
   */
  private static boolean eitherIs(int n, DataValue a, DataValue b)
  {
    boolean m = false;

    // Null operands are skipped, so eitherIs(12, null, null) is false and a null never selects a
    // numeric branch.
    if (a != null)
    {
      // Once m is true the || skips the remaining type check.
      m = m || a.getDataType().getCode() == n;
    }
    if (b != null)
    {
      m = m || b.getDataType().getCode() == n;
    }
    return m;
  }

  /**
   * Returns a value that indicates whether either of the specified data values is of
   * the enum data type (type code 45). {@code NULL} values are ignored.
   *
   * @param arg0 a primitive or structured data value
   * @param arg1 a primitive or structured data value
   * @return {@code true} if any of the operands has the enum data type; {@code false}
   *         otherwise.
   */
  private static boolean eitherIsEnum(DataValue arg0, DataValue arg1)
  {
    return eitherIs(45, arg0, arg1);
  }

  /**
   * Evaluates a value in a specified context.
   *
   * @param value a data value
   * @param context a structure instance used as evaluation context
   * @return a primitive or structured data value
   */
  public static DataValue evaluate(DataValue value, StructureBase context)
  {
    // A null expression evaluates to null, which callers treat as unknown.
    if (value == null)
    {
      return null;
    }

    if (value instanceof Property)
    {
      Property property = (Property) value;

      // A bare property is read from the context itself. With no context it cannot be read and
      // evaluates to null.
      if (context != null)
      {
        StructureBase parent = context;
        StructureType parentType = parent.getStructureType();
        // The name is resolved in the context's type and must match the property being evaluated.
        // A property of a different type with the same name is therefore rejected with an error.
        Property tmp = parentType.getPropertyMap().get(property.getName());
        if (!NullableObject.hasValue(tmp, property))
        {
          throw DataQueryException.withMessage(
              CharBuffer.join7("Property '",
                  property.getQualifiedName(),
                  "' cannot be obtained from ",
                  parentType.isComplex() ? "a complex" : "an entity",
                  " value of type '",
                  parentType.getQualifiedName(),
                  "'!"));
        }

        // A property that the type declares but that has no value in this structure raises an
        // error instead of giving null.
        if (!context.hasDataValue(property))
        {
          throw DataQueryException.withMessage(
              CharBuffer.join5("The value of property '",
                  property.getQualifiedName(),
                  "' is undefined in the ",
                  parentType.isComplex() ? "complex" : "entity",
                  " value!"));
        }

        return parent.getDataValue(property);
      }

      return null;
    }
    else if (value instanceof DataPath)
    {
      DataPath dataPath = (DataPath) value;
      // Paths are resolved segment by segment in evaluatePath, which also handles lambda
      // variables.
      return evaluatePath(dataPath, context);
    }
    else if (value instanceof QueryValue)
    {
      QueryValue queryValue = (QueryValue) value;
      // QueryValue wrappers are unwrapped and the inner value is evaluated again, so nested
      // wrappers unwrap fully.
      return evaluate(queryValue.unwrap(), context);
    }

    // Remaining values are dispatched by type code. Filters, function calls and operator calls are
    // evaluated; anything else is a literal and is returned unchanged.
    DataType dt = value.getDataType();

    switch (dt.getCode())
    {
      case DataType.QUERY_FILTER: // query filter
        return evaluate(Any_as_data_QueryFilter.cast(value).getValue(), context);

      case DataType.QUERY_FUNCTION_CALL: // query function call
        return applyFunction(Any_as_data_QueryFunctionCall.cast(value), context);

      case DataType.QUERY_OPERATOR_CALL: // query operator call
        return applyOperator(Any_as_data_QueryOperatorCall.cast(value), context);

      default:
        return value;
    }
  }

  /**
   * Evaluate a query filter expression to Boolean.
   * 
   * @param value a filter expression.
   * @param context an object against which the filter expression is evaluated.
   * @return a {@code BooleanValue} with a true or false Boolean value.
   */
  public static BooleanValue evaluateBoolean(DataValue value, StructureBase context)
  {
    // A null result passes through as null. Any other non-boolean result raises an error naming
    // the class found.
    DataValue result = evaluate(value, context);
    if (result == null)
    {
      return null;
    }

    if (result instanceof BooleanValue)
    {
      return (BooleanValue) result;
    }

    throw DataQueryException.withMessage(CharBuffer.join3(
        "Found ",
        ClassName.unqualified(result),
        " while expecting BooleanValue."));
  }

  /**
   * Evaluates a data path in a specified context.
   *
   * @param dataPath a root data path expression
   * @param context a structure value acting as context for evaluation
   * @return a primitive or structured data value
   */
  public static DataValue evaluatePath(DataPath dataPath, StructureBase context)
  {
    // A path bound to a lambda variable returns the element stored by the any/all loop instead of
    // reading the context. That stored value is evaluated again, so it may itself be an
    // expression.
    if (dataPath.getLambdaVariable() != null)
    {
      return evaluate(dataPath.getLambdaValue(), context);
    }

    StructureBase parent = context;
    DataPath parentPath = dataPath.getParentPath();
    if (parentPath != null)
    {
      // The parent path is resolved first, recursively up to the root. If the result is not a
      // structure, including null, parent becomes null and the whole path is null, so a/b where a
      // is null gives null rather than an error.
      DataValue parentValue = evaluatePath(parentPath, parent);
      parent = parentValue instanceof StructureBase ? (StructureBase) parentValue : null;
    }

    DataValue result = null;
    if (parent != null)
    {
      StructureType parentType = parent.getStructureType();
      // The name comes from the defined property if there is one, else from the dynamic property
      // name. If neither is set, the literal "???" is looked up like any other name.
      String propertyName = dataPath.getDefinedProperty() != null
          ? NullableObject.getValue(dataPath.getDefinedProperty()).getName()
          : dataPath.getDynamicProperty() != null
              ? NullableString.getValue(dataPath.getDynamicProperty())
              : "???";
      // A name declared by the type reads the typed value. Otherwise the structure's dynamic
      // properties are queried under the same name.
      Property property = parentType.getPropertyMap().get(propertyName);
      if (property != null)
      {
        result = parent.getDataValue(property);
      }
      else
      {
        result = parent.getDynamicProperties().get(propertyName);
      }
    }

    return result;
  }

  /**
   * Evaluates a query filter expression to {@code StringValue}.
   *
   * @param value a data value
   * @param context a structure value instance used as evaluation context
   * @return a {@code StringValue} instance
   */
  public static StringValue evaluateString(DataValue value, StructureBase context)
  {

    DataValue result = evaluate(value, context);

    if (result == null)
    {
      return null;
    }

    if (result instanceof StringValue)
    {
      return (StringValue) result;
    }

    // A non-string result is converted with toString, so string functions see a number's text
    // form.
    return StringValue.of(result.toString());
  }

  /**
   * Gets an enum value instance.
   *
   * @param arg a data value instance
   * @return an {@code EnumValue} instance
   */
  private static EnumValue getEnumValue(DataValue arg)
  {
    if (arg instanceof EnumValue)
    {
      return (EnumValue) arg;
    }

    // The cast failure becomes the cause of a DataQueryException, so callers handle one exception
    // type for query errors.
    throw DataQueryException.withCause(
        CastException.cannotCast(arg, "com.sap.xscript.data.EnumValue"));
  }

  /**
   * Gets names of referenced items within a data value instance.
   *
   * @param properties a {@code StringSet} instance where all referenced property names are stored
   * @param functions a {@code StringSet} instance where all referenced function names are stored
   * @param operators a {@code StringSet} instance where all referenced operator names are stored
   * @param e a data value instance
   */
  public static void getReferenced(StringSet properties,
                                  StringSet functions,
                                  StringSet operators,
                                  DataValue e)
  {
    // A null expression adds nothing, so null call arguments are skipped without special handling.
    if (e != null)
    {
      if (e instanceof Property)
      {
        Property property = (Property) e;
        // properties is written without a null check here and in the path branch, so it must be
        // non-null whenever the expression contains a property or a path.
        properties.add(property.getName());
      }
      else if (e instanceof DataPath)
      {
        DataPath propertyPath = (DataPath) e;
        // A path adds its own string form and then recurses into its parent, so each prefix of the
        // path is recorded as well.
        properties.add(propertyPath.toString());
        getReferenced(properties, functions, operators, propertyPath.getParentPath());
      }
      else if (e instanceof QueryFilter)
      {
        QueryFilter filter = (QueryFilter) e;
        getReferenced(properties, functions, operators, filter.getValue());
      }
      else if (e instanceof QueryFunctionCall)
      {
        QueryFunctionCall call = (QueryFunctionCall) e;
        // functions and operators may be null to skip collecting those names; arguments are still
        // traversed either way.
        if (functions != null)
        {
          functions.add(call.getQueryFunction().getName());
        }
        // withNulls gives a list that can contain null entries; the null check at the top of the
        // recursion handles them.
        DataValueListWithNulls arguments = call.getCallArguments().withNulls();
        for (int i = 0, n = arguments.length(); i < n; i++)
        {
          DataValue arg = arguments.get(i);
          getReferenced(properties, functions, operators, arg);
        }
      }
      else if (e instanceof QueryOperatorCall)
      {
        QueryOperatorCall call = (QueryOperatorCall) e;
        if (operators != null)
        {
          operators.add(call.getQueryOperator().getName());
        }
        // Operator arguments are traversed the same way, so the names inside any/all predicates
        // and in() lists are collected too.
        DataValueListWithNulls arguments = call.getCallArguments().withNulls();
        for (int i = 0, n = arguments.length(); i < n; i++)
        {
          DataValue arg = arguments.get(i);
          getReferenced(properties, functions, operators, arg);
        }
      }
    }
  }

  /**
   * Indicates whether a data filter on a specified entity type is immutable.
   *
   * @param entityType an entity type
   * @param queryFilter a query filter
   * @return {@code true} if the filter is immutable; {@code false} otherwise.
   */
  public static boolean immutableFilter(EntityType entityType, QueryFilter queryFilter)
  {
    if (queryFilter != null)
    {
      StringSet properties = new StringSet();
      StringSet functions = new StringSet();
      // Operators are not collected, since only function names and property names decide
      // immutability.
      QueryInternal.getReferenced(properties, functions, null, queryFilter);

      // A filter that calls now depends on the clock, so it is never immutable.
      if (functions.has("now"))
      {
        return false;
      }

      StringList propertyNames = properties.values();
      for (int i = 0, n = propertyNames.length(); i < n; i ++)
      {
        String propertyName = propertyNames.get(i);
        // Each collected name, including the string form of a path, is looked up on the entity
        // type. A single property that is neither a key nor immutable makes the whole filter
        // mutable.
        final Property property = entityType.getProperty(propertyName);
        if (!(property.isKey() || property.isImmutable()))
        {
          return false;
        }
      }
    }
    // A missing filter, or one that reads only key or immutable properties and does not call now,
    // counts as immutable.
    return true;
  }

  /**
   * Applies a query filter to a specified value returning a boolean value - {@code true} for
   * a successful match and {@code false} for a mismatch.
   *
   * @param filter a filter expression
   * @param context a structure value instance used as the context for the evaluation
   * @return a {@code boolean} value
   * @throws DataQueryException if the result of the filter application cannot be converted
   *         to boolean value
   */
  public static boolean matchFilter(QueryFilter filter, StructureBase context)
  {
    if (filter != null)
    {
      // The filter is passed whole, and evaluate unwraps it by its type code.
      DataValue result = evaluate(filter, context);
      if (result == null)
      {
        // An unknown (null) result counts as a mismatch, so a row is excluded when its filter
        // evaluates to null.
        return false;
      }

      if (result instanceof BooleanValue)
      {
        BooleanValue b = (BooleanValue) result;
        return BooleanValue.unwrap(b);
      }

      throw DataQueryException.withMessage(CharBuffer.join2(
          CharBuffer.join2(
              "Result of query filter has data type '",
              ObjectFunction.toString(result.getDataType())),
          "', which cannot be converted to type 'boolean'."));
    }
    else
    {
      // A missing filter matches every value.
      return true;
    }
  }

  /**
   * Sets a system flag for the query recursively.
   *
   * @param query a data query instance
   * @param flag a system flag
   */
  public static void setFlagRecursively(DataQuery query, int flag)
  {
    // OR sets the flag's bits and leaves the others as they are, e.g. 0b0100 with flag 0b0010
    // becomes 0b0110; the expand recursion matches clearFlagRecursively.
    query.setSystemFlags(query.getSystemFlags() | flag);
    ExpandItemList expandItems = query.getExpandItems();
    expandItems = Default_empty_ExpandItemList.ifNull(expandItems);
    for (int i = 0, n = expandItems.length(); i < n; i++)
    {
      ExpandItem expandItem = expandItems.get(i);
      DataQuery subQuery = expandItem.getQuery();
      if (subQuery != null)
      {
        setFlagRecursively(subQuery, flag);
      }
    }
  }

  /**
   * Returns a {@code SparseIndexMap} representing the query result data if necessary.
   *
   * @param query a data query instance
   * @return a {@code SparseIndexMap} instance or {@code null}
   */
  public static SparseIndexMap sparseIndexMap(DataQuery query)
  {
    // A map is built only for sparse-array queries that list specific select items rather than
    // selecting all.
    if (query.getSparseArray() && !query.getAllSelected()
        && query.getSelectItems() != null)
    {
      EntitySet entitySet = query.getEntitySet();
      EntityKey entityKey = query.getEntityKey();
      // Only a collection read from an entity set qualifies; a key lookup or a property path
      // returns null.
      if (entitySet != null && entityKey == null && query.getPropertyPath() == null)
      {
        EntityType entityType = entitySet.getEntityType();

        ExpandItemList expandItems = query.getExpandItems();
        expandItems =
            Default_empty_ExpandItemList.ifNull(expandItems);
        SelectItemList selectItems = query.getSelectItems();
        selectItems =
            Default_empty_SelectItemList.ifNull(selectItems);

        // The first pass counts the slots: navigation properties among the expand items plus
        // structural properties among the select items. Items that do not resolve to a property
        // are skipped.
        int n0 = 0;
        for (int i0 = 0, m0 = expandItems.length(); i0 < m0; i0++)
        {
          ExpandItem expandItem = expandItems.get(i0);

          Property expandProperty = expandItem.toProperty();
          if (expandProperty != null && expandProperty.isNavigation())
          {
            n0++;
          }
        }
        for (int i0 = 0, m0 = selectItems.length(); i0 < m0; i0++)
        {
          SelectItem selectItem = selectItems.get(i0);

          Property selectProperty = selectItem.toProperty();
          if (selectProperty != null && selectProperty.isStructural())
          {
            n0++;
          }
        }

        // The map is sized from the slot count n0 and the entity type's total property count n1.
        int n1 = entityType.getPropertyList().length();
        SparseIndexMap sparseIndexMap = new SparseIndexMap(n0, n1);

        // The second pass uses the same conditions in the same order, so index ends at n0.
        // Expanded navigation properties take the first slots and selected structural properties
        // follow. For example, expand Orders and select Name and Price map Orders to 0, Name to 1
        // and Price to 2.
        int index = 0;
        for (int i0 = 0, m0 = expandItems.length(); i0 < m0; i0++)
        {
          ExpandItem expandItem = expandItems.get(i0);
          Property expandProperty = expandItem.toProperty();
          if (expandProperty != null && expandProperty.isNavigation())
          {
            sparseIndexMap.set(expandProperty.getId(), index++);
          }
        }
        for (int i0 = 0, m0 = selectItems.length(); i0 < m0; i0++)
        {
          SelectItem selectItem = selectItems.get(i0);
          Property selectProperty = selectItem.toProperty();
          if (selectProperty != null && selectProperty.isStructural())
          {
            // Each selected structural property's id is mapped to the next slot after all the
            // expand slots.
            sparseIndexMap.set(selectProperty.getId(), index++);
          }
        }
        return sparseIndexMap;
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }
}
