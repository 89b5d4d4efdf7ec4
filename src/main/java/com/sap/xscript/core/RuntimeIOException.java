/*
 * An unchecked exception that carries an IOException as its cause.
 */
package com.sap.xscript.core;

import java.io.IOException;

public class RuntimeIOException extends RuntimeException
{
   public RuntimeIOException(IOException cause)
   {
      super(cause);
   }
}
