/*
 * Validates a call of a DataMethod against its formal parameters and, if it passes, wraps the
 * method and the actual parameter list in a DataMethodCall. apply checks the count first, then for
 * each formal parameter finds the actual parameter of the same name and compares types, throwing
 * on the first failure; create then stores both objects unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

public class DataMethodCall {
   private DataMethod method_;
   private ParameterList parameters_;

   public static DataMethodCall apply(DataMethod method, ParameterList parameters) {
      final int numFormal = method.getParameters().length();
      final int numActual = parameters.length();
      // Counts must match before any name lookup; for 2 formals and 3 actuals on method m the
      // message reads: Incorrect parameter count for method 'm': # formal parameters = 2, # actual
      // parameters = 3.
      if (numActual != numFormal) {
         throw UsageException.withMessage(CharBuffer.join2(CharBuffer.join3(CharBuffer.join4("Incorrect parameter count for method '", method.getName(), "': # formal parameters = ", IntFunction.toString(numFormal)), ", # actual parameters = ", IntFunction.toString(numActual)), "."));
      }
      for (int i = 0; i < numFormal; i = i + 1) {
         final Parameter formal = method.getParameters().get(i);
         Parameter actual = null;
         // Actuals are matched by name, not by position, and the first actual with a given name is
         // the one used.
         for (int j = 0; j < numActual;j = j + 1) {
             final Parameter parameter = parameters.get(j);
             if (StringOperator.equal(parameter.getName(), formal.getName())) {
                 actual = parameter;
                 break;
             }
         }
         if (actual == null) {
          throw UndefinedException.withMessage(CharBuffer.join3("Missing value for parameter '", formal.getName(), "'."));
         }
         final DataType formalType = formal.getType();
         // A null value takes the formal type, so a null argument passes the type check for any
         // parameter.
         final DataType actualType = actual.getValue() == null ? formal.getType() : NullableObject.getValue(actual.getValue()).getDataType();
         // Types are compared by reference, so the actual value's DataType must be the very object
         // held by the formal parameter.
         if (actualType != formalType) {
            throw CastException.withMessage(CharBuffer.join9("Incorrect parameter type for method '", method.getName(), "' parameter '", formal.getName(), "': formal type = ", formalType.getName(), ", actual type = ", actualType.getName(), "."));
         }
      }
      return create(method, parameters);
   }

   public final DataMethod getMethod() {
      return CheckProperty.isDefined(this, "method", method_);
   }

   public final ParameterList getParameters() {
      return CheckProperty.isDefined(this, "parameters", parameters_);
   }

   public final void setMethod(DataMethod value) {
      method_ = value;
   }

   public final void setParameters(ParameterList value) {
      parameters_ = value;
   }


   private static DataMethodCall create(DataMethod method, ParameterList parameters) {
      DataMethodCall x = new DataMethodCall();
      x.setMethod(method);
      x.setParameters(parameters);
      return x;
   }

}
