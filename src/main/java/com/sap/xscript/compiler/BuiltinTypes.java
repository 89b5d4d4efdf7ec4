/*
 * Maps the built-in type names to their Type objects through one static TypeMap, which is built by
 * createMap when the class loads. get looks a name up in that map, and isBasic asks the Type it
 * finds. setMap replaces the shared map for every later get and isBasic call.
 */
package com.sap.xscript.compiler;

public class BuiltinTypes {
  private static TypeMap map_ = createMap();

  /**
   * Builds a fresh map on each call, and several names share one Type. "Error" and "AnyException"
   * both give the exception type. "any" gives the same Type as "object?". Each nullable form is
   * its own key ending in "?", so "int" and "int?" give different Types.
   */
  public static TypeMap createMap(  ) {
    TypeMap m = new TypeMap();
    m.set("void", Type.VOID);
    m.set("string", Type.STRING);
    m.set("binary", Type.BINARY);
    m.set("boolean", Type.BOOLEAN);
    m.set("char", Type.CHAR);
    m.set("byte", Type.BYTE);
    m.set("short", Type.SHORT);
    m.set("int", Type.INT);
    m.set("long", Type.LONG);
    m.set("integer", Type.INTEGER);
    m.set("decimal", Type.DECIMAL);
    m.set("float", Type.FLOAT);
    m.set("double", Type.DOUBLE);
    m.set("exception", Type.EXCEPTION);
    m.set("Error", Type.EXCEPTION);
    m.set("AnyException", Type.EXCEPTION);
    m.set("object", Type.OBJECT);
    m.set("string?", Type.NULLABLE_STRING);
    m.set("binary?", Type.NULLABLE_BINARY);
    m.set("boolean?", Type.NULLABLE_BOOLEAN);
    m.set("char?", Type.NULLABLE_CHAR);
    m.set("byte?", Type.NULLABLE_BYTE);
    m.set("short?", Type.NULLABLE_SHORT);
    m.set("int?", Type.NULLABLE_INT);
    m.set("long?", Type.NULLABLE_LONG);
    m.set("integer?", Type.NULLABLE_INTEGER);
    m.set("decimal?", Type.NULLABLE_DECIMAL);
    m.set("float?", Type.NULLABLE_FLOAT);
    m.set("double?", Type.NULLABLE_DOUBLE);
    m.set("exception?", Type.NULLABLE_EXCEPTION);
    m.set("Error?", Type.NULLABLE_EXCEPTION);
    m.set("object?", Type.NULLABLE_OBJECT);
    m.set("any", Type.NULLABLE_OBJECT);
    // These two names give the plain int Type rather than a type of their own.
    m.set("unsignedByte", Type.INT);
    m.set("unsignedShort", Type.INT);
    return m;
  }

  public static Type get(String name) {
    return getMap().get(name);
  }

  public static TypeMap getMap(  ) {
    return map_;
  }

  /**
   * Yields false whenever the lookup gives null, so an unknown name counts as not basic.
   */
  public static boolean isBasic(String name) {
    Type t = get(name);
    if (t != null) {
      return t.isBasic();
    }
    else {
      return false;
    }
  }

  /**
   * Since the map is static, the replacement affects every later lookup in the process.
   */
  public static void setMap(TypeMap value) {
    map_ = value;
  }
  
}
