package com.sap.xscript.core;

/**
 * Thrown to indicate that an error occurred during a format conversion
 * operation. */
public class FormatException extends FatalException
{
  protected FormatException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public FormatException() {
    
  }
  
  /**
   * Creates a new 'FormatException' with the message '[type]'. */
  public static FormatException badFormat(String type)
  {
    return badFormat(type, null);
  }
  
  /**
   * Creates a new 'FormatException' with the message '[type]: [value]',
   * or '[type]' if value is null. */
  public static FormatException badFormat(String type, String value)
  {
    // badFormat("int", "x") gives "int: x". badFormat("int") gives "int".
    String var_message = type;
    if (value != null)
    {
      var_message = CharBuffer.join3(var_message, ": ", value);
    }
    return withMessage(var_message);
  }
  
  /**
   * Creates a new 'FormatException' with the given message. */
  public static FormatException withMessage(String param_message)
  {
    return _new1(param_message);
  }
  
  private static FormatException _new1(String message)
  {
    FormatException x = new FormatException(message, null);
    // Required because getMessage reads the field set here, not the message passed to the
    // constructor.
    x.setMessage(message);
    return x;
  }
}
