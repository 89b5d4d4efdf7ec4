/*
 * Represents one application of a query operator to a list of argument values, as a DataValue
 * typed QueryDataType.QUERY_OPERATOR_CALL. The constructor stores both parts and then rejects any
 * call whose argument count differs from the operator's arity. toString renders the pair as a
 * JSON-like object.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UsageException;

public class QueryOperatorCall extends DataValue
{
    /**
     * Both fields are assigned before the check, so a null operator or argument list fails with a
     * NullPointerException at getArity or length rather than with the UsageException. Example: an
     * operator of arity 2 given 3 arguments throws with the message "Bad argument count (3) for
     * <operator text> (expected 2)".
     */
    public QueryOperatorCall(QueryOperator queryOperator, DataValueList callArguments)
    {
        setQueryOperator(queryOperator);
        setCallArguments(callArguments);

        int arity = queryOperator.getArity();
        int length = callArguments.length();

        if (length != arity)
        {
            throw UsageException.withMessage(
                CharBuffer.join2(
                    CharBuffer.join3(
                        CharBuffer.join3(
                            CharBuffer.join2("Bad argument count (", IntFunction.toString(length)),
                            ") for ",
                            ObjectFunction.toString(getQueryOperator())),
                        " (expected ",
                        IntFunction.toString(arity)),
                    ")"));
        }
    }

    private DataValueList callArguments_;

    public final DataValueList getCallArguments()
    {
        // Reads the field through CheckProperty.isDefined, passing the property name along with
        // the value.
        return CheckProperty.isDefined(this, "callArguments", callArguments_);
    }

    @Override
    public DataType getDataType()
    {
        return QueryDataType.QUERY_OPERATOR_CALL;
    }

    private QueryOperator queryOperator_;

    public final QueryOperator getQueryOperator()
    {
        return CheckProperty.isDefined(this, "queryOperator", queryOperator_);
    }

    public final void setCallArguments(DataValueList value)
    {
        callArguments_ = value;
    }

    public final void setQueryOperator(QueryOperator value)
    {
        queryOperator_ = value;
    }

    @Override
    public String toString()
    {
        return CharBuffer.join2(
            CharBuffer.join4(
                "{\"@type\":\"QueryOperatorCall\",\"queryOperator\":\"",
                getQueryOperator().getName(),
                "\",\"callArguments\":",
                ObjectFunction.toString(getCallArguments())),
            "}");
    }
}
