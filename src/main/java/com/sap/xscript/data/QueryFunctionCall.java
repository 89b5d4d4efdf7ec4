/*
 * Pairs a QueryFunction with its argument list as a query value and checks the argument count
 * once, in the constructor, against the function's bounds. An optional Evaluator can be attached
 * so that functions without a built-in case can still be evaluated. toString renders the call as
 * JSON-like text.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.ObjectFunction;

/**
 * Data value that applies a QueryFunction to a list of arguments. The number of arguments must be
 * one the function takes.
 */
public class QueryFunctionCall extends DataValue
{
    /**
     * Evaluates a call of a function that QueryInternal has no built-in case for.
     */
    public interface Evaluator
    {
        DataValue evaluate(QueryFunctionCall call, StructureBase context);
    }

    /**
     * Throws DataQueryException when the argument count is not one the function takes, with a
     * message such as "Bad argument count (1) for concat (expected 2)".
     */
    public QueryFunctionCall(QueryFunction queryFunction, DataValueList callArguments)
    {
        // Both fields are set before the check so that getQueryFunction can supply the function
        // name for the error message.
        setQueryFunction(queryFunction);
        setCallArguments(callArguments);

        int min = queryFunction.getMinArguments();
        int max = queryFunction.getMaxArguments();
        int length = callArguments.length();

        if (length < min || length > max)
        {
            // Example: substring given 1 argument gives expected "2 to 3", and concat given 1
            // argument gives expected "2".
            String expected = min == max ? IntFunction.toString(min)
                : CharBuffer.join3(IntFunction.toString(min), " to ", IntFunction.toString(max));
            throw DataQueryException.withMessage(
                CharBuffer.join7("Bad argument count (", IntFunction.toString(length), ") for ",
                    ObjectFunction.toString(getQueryFunction()), " (expected ", expected, ")"));
        }
    }

    /**
     * setCallArguments replaces this list without repeating the count check, so a caller that
     * changes it must keep the count within the function's bounds.
     */
    private DataValueList callArguments_;

    /**
     * Read through getCallEvaluator when evaluating a function that QueryInternal has no built-in
     * case for.
     */
    private Evaluator callEvaluator_;

    private QueryFunction queryFunction_;

    public final DataValueList getCallArguments()
    {
        return CheckProperty.isDefined(this, "callArguments", callArguments_);
    }

    /**
     * Null unless an evaluator was set.
     */
    public final Evaluator getCallEvaluator()
    {
        return callEvaluator_;
    }

    @Override
    public DataType getDataType()
    {
        return QueryDataType.QUERY_FUNCTION_CALL;
    }

    public final QueryFunction getQueryFunction()
    {
        return CheckProperty.isDefined(this, "queryFunction", queryFunction_);
    }

    public final void setCallArguments(DataValueList value)
    {
        callArguments_ = value;
    }

    public final void setQueryFunction(QueryFunction value)
    {
        queryFunction_ = value;
    }

    @Override
    public String toString()
    {
        // The function name is quoted as a string, while the arguments use the list's own toString
        // output.
        return CharBuffer.join5(
            "{\"@type\":\"QueryFunctionCall\",\"queryFunction\":\"",
            getQueryFunction().getName(),
            "\",\"callArguments\":",
            ObjectFunction.toString(getCallArguments()),
            "}");
    }
}
