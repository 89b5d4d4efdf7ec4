/*
 * Logger that writes every level to DebugConsole, prefixing each message with the last
 * dot-separated segment of the logger's name. All five enabled checks return true, so each
 * three-argument method forwards its message. The shorter overloads pass a null error and detailed
 * = false.
 */
package com.sap.xscript.core;

class LogToConsole extends Logger
{
  private String fullName = "";
  private String shortName = "";

  LogToConsole(String name)
  {
    fullName = name;

    // For a name such as a.b.Store the short name is Store; a name without a dot is used whole.
    if(StringFunction.includes(name, "."))
    {
      shortName = StringFunction.afterLast(name, ".");
    }
    else
    {
      shortName = name;
    }
  }

  private String addNameBefore(String str)
  {
    // A message that already starts with a bracket gets only a space after the name, and others
    // get " - ": "x" becomes "Store - x", while "[y] z" becomes "Store [y] z".
    if(StringFunction.startsWith(str, "["))
    {
      return CharBuffer.join3(shortName, " ", str);
    }
    else
    {
      return CharBuffer.join3(shortName, " - ", str);
    }
  }

  @Override
  public void debug(String msg)
  {
    debug(msg, null, false);
  }

  @Override
  public void debug(String msg, RuntimeException error)
  {
    debug(msg, error, false);
  }

  @Override
  public void debug(String msg, RuntimeException error, boolean detailed)
  {
    if(isDebugEnabled())
    {
      DebugConsole.debug(addNameBefore(msg), error, detailed);
    }
  }

  @Override
  public void error(String msg)
  {
    error(msg, null, false);
  }

  @Override
  public void error(String msg, RuntimeException error)
  {
    error(msg, error, false);
  }

  @Override
  public void error(String msg, RuntimeException error, boolean detailed)
  {
    if(isErrorEnabled())
    {
      DebugConsole.error(addNameBefore(msg), error, detailed);
    }
  }

  @Override
  public String getName()
  {
    // Returns the full name given to the constructor, not the shortened prefix.
    return fullName;
  }

  @Override
  public void info(String msg)
  {
    info(msg, null, false);
  }

  @Override
  public void info(String msg, RuntimeException error)
  {
    info(msg, error, false);
  }

  @Override
  public void info(String msg, RuntimeException error, boolean detailed)
  {
    if(isInfoEnabled())
    {
      DebugConsole.info(addNameBefore(msg), error, detailed);
    }
  }

  @Override
  public boolean isDebugEnabled()
  {
    // Every level is enabled, so no level filtering happens in this class.
    return true;
  }

  @Override
  public boolean isErrorEnabled()
  {
    return true;
  }

  @Override
  public boolean isInfoEnabled()
  {
    return true;
  }

  @Override
  public boolean isTraceEnabled()
  {
    return true;
  }

  @Override
  public boolean isWarnEnabled()
  {
    return true;
  }

  @Override
  public void trace(String msg)
  {
    trace(msg, null, false);
  }

  @Override
  public void trace(String msg, RuntimeException error)
  {
    trace(msg, error, false);
  }

  @Override
  public void trace(String msg, RuntimeException error, boolean detailed)
  {
    if(isTraceEnabled())
    {
      DebugConsole.trace(addNameBefore(msg), error, detailed);
    }
  }
  
  @Override
  public void warn(String msg)
  {
    warn(msg, null, false);
  }
  
  @Override
  public void warn(String msg, RuntimeException error)
  {
    warn(msg, error, false);
  }

  @Override
  public void warn(String msg, RuntimeException error, boolean detailed)
  {
    if(isWarnEnabled())
    {
      DebugConsole.warn(addNameBefore(msg), error, detailed);
    }
  }
}
