package com.sap.xscript.compiler;

/**
 * Class type named "any" that maps to a nullable object type in each code generator's target
 * language. notNullable converts it to the ObjectClassType singleton. A single instance is created
 * in the static initializer and exposed through getSingleton. setSingleton can replace it.
 */
public class AnyClassType extends ClassType {

  public String cppName() {
    return "xs_object_ptr";
  }

  public String cppNameNoPtr() {
    return "xs_object";
  }

  public String csName() {
    return "object";
  }

  public static AnyClassType getSingleton() {
    return AnyClassType.singleton_;
  }

  /**
   * Always true, which matches the optional "AnyObject?" used for Swift.
   */
  public boolean isNullable() {
    return true;
  }

  public String javaName() {
    return "java.lang.Object";
  }

  public String jsName() {
    return "object";
  }

  @Override
  public Type notNullable() {
    return ObjectClassType.getSingleton();
  }

  public String ocName() {
    return "NSObject*";
  }

  public String ocNameNoPtr() {
    return "NSObject";
  }

  public static void setSingleton(AnyClassType value) {
    AnyClassType.singleton_ = value;
  }

  public String swiftName() {
    return "AnyObject?";
  }

  private static AnyClassType singleton_;

  /**
   * Builds a type with the given name. The static initializer calls it once, with "any".
   */
  private static AnyClassType create(String name) {
    AnyClassType type = new AnyClassType();
    type.setName(name);
    return type;
  }

  static { AnyClassType.setSingleton(create("any")); }

}
