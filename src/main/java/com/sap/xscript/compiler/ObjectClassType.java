/*
 * Describes the built-in "object" type, held in one shared instance, and gives its name in each
 * target language: C++, C#, Java, JavaScript, Objective-C and Swift. It is not nullable, and
 * asking for its nullable form yields the AnyClassType singleton instead of a new type.
 */
package com.sap.xscript.compiler;

public class ObjectClassType extends ClassType
{
  private static ObjectClassType singleton_ = create("object");
  
  private static ObjectClassType create(String name)
  {
    ObjectClassType x = new ObjectClassType();   
    x.setName(name);
    return x;
  }
  
  @Override
  public String cppName()
  {
    return "xs_object_ptr";
  }
  
  @Override
  public String cppNameNoPtr()
  {
    return "xs_object";
  }
  
  @Override
  public String csName()
  {
    return "object";
  }
  
  public static ObjectClassType getSingleton()
  {
    return singleton_;
  }
  
  @Override
  public boolean isNullable()
  {
    return false;
  }
  
  @Override
  public String javaName()
  {
    return "java.lang.Object";
  }
  
  @Override
  public String jsName()
  {
    return "Object";
  }
  
  @Override
  public Type makeNullable()
  {
    return AnyClassType.getSingleton();
  }
  
  @Override
  public String ocName()
  {
    return "NSObject*";
  }
  
  @Override
  public String ocNameNoPtr()
  {
    return "NSObject";
  }
  
  /**
   * Replaces the shared instance that getSingleton returns to all later callers.
   */
  public static void setSingleton(ObjectClassType value)
  {
    singleton_ = value;
  }
  
  @Override
  public String swiftName()
  {
    return "AnyObject";
  }
  
}
