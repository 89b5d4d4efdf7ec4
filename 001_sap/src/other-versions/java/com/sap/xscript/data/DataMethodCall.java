/*
 * Pairs a data method with a list of actual parameter values after validating them against the
 * method's formal parameters. apply checks the count, matches each formal parameter to an actual
 * one by name and compares their types, then hands both to the private create. The getters return
 * the stored method and the stored list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

public class DataMethodCall
{
    private DataMethod method_;
    private ParameterList parameters_;
    
    /**
     * Fails with UsageException on a count mismatch, UndefinedException when a formal parameter
     * name has no actual, and CastException when the types differ.
     */
    public static DataMethodCall apply(DataMethod method, ParameterList parameters)
    {
        int numFormal = method.getParameters().length();
        int numActual = parameters.length();

        if (numActual != numFormal)
            throw UsageException.withMessage(CharBuffer.append2(CharBuffer.append3(CharBuffer.append4("Incorrect parameter count for method '",
                    method.getName(), "': # formal parameters = ", IntFunction.toString(numFormal)),
                    ", # actual parameters = ", IntFunction.toString(numActual)), "."));

        // Ensure that the function call is legal.
        for (int i = 0; i < numFormal; ++i)
        {
            Parameter formal = method.getParameters().get(i);
            Parameter actual = null;
            
            // Linear search by name where the first match wins, so the order of the actual
            // parameters does not matter: formals (id, name) with actuals (name, id) pass, and the
            // list is kept in the order it was given.
            for (int j = 0; j < numActual; ++j)
            {
                Parameter parameter = parameters.get(j);
                if (StringOperator.equal(parameter.getName(), formal.getName()))
                {
                    actual = parameter;
                    break;
                }
            }

            if (actual == null)
                throw UndefinedException.withMessage(CharBuffer.append3("Missing value for parameter '", formal.getName(), "'."));
            
            DataType formalType = formal.getType();
            // A null actual value takes the formal type, so a null value passes the type check for
            // any parameter.
            DataType actualType = actual.getValue() == null ? formal.getType() : actual.getValue().getDataType();

            // Compares DataType objects by reference, and no conversion between different types is
            // attempted.
            if (actualType != formalType)
            {
                throw CastException.withMessage(CharBuffer.append9(
                        "Incorrect parameter type for method '", method.getName(), "' parameter '", formal.getName(), 
                        "': formal type = ", formalType.getName(), ", actual type = ", actualType.getName(), "."));
            }
        }

        // The caller's list object is stored as is, so later changes to it show through
        // getParameters.
        return create(method, parameters);
    }

    public DataMethod getMethod()
    {
        return (DataMethod) CheckProperty.isDefined(this, "DataMethodCall.method", method_);
    }

    public ParameterList getParameters()
    {
        return (ParameterList) CheckProperty.isDefined(this, "DataMethodCall.parameters", parameters_);
    }

    public void setMethod(DataMethod value)
    {
        method_ = value;
    }

    public void setParameters(ParameterList value)
    {
        parameters_ = value;
    }
    
    /**
     * Performs no validation; within this class only apply calls it, and apply has already checked
     * the parameters.
     */
    private static DataMethodCall create(DataMethod method, ParameterList parameters)
    {
        DataMethodCall x = new DataMethodCall();
        x.setMethod(method);
        x.setParameters(parameters);
        return x;
    }
}
