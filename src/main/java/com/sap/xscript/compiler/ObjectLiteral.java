package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringList;

/**
 * Represents an object literal - generates a private static method in the class the literal is used in,
 * which takes the literal values as parameters and assigns them to the fields of a new object.
 */
public class ObjectLiteral
  extends Value
{
  /** The field values of this object */
  private ValueMap map_ = new ValueMap();

  /** The type of object */
  private ClassType classType_;

  /** If the object is a sub-type of exception, indicates we need to initialize the superclass */
  private boolean isException_ = false;

  /** If the exception literal has a cause value */
  private boolean hasCause_ = false;

  /** If the exception literal has a message value */
  private boolean hasMessage_ = false;

  /** Mapping from field name to the property definition used for it */
  private PropertyDefMap useProperty_ = new PropertyDefMap();

  /** Return a key identifying the class and the field names and types of this literal */
  public String dcKey() {
    // Builds the class name, then each field as name:type in map key order, e.g.
    // "Point:x:int,y:int". Literals with equal keys share one generated method, so the same fields
    // in a different order give a different key.
    CharBuffer text = new CharBuffer();
    text.append(getClassType().getName());
    boolean first = true;
    StringList key_list = getMap().keys();
    int key_count = key_list.length();
    for (int key_index = 0; key_index < key_count; key_index++) {
      String key = key_list.get(key_index);
      Value value = getMap().getRequired(key);
      // A colon comes right after the class name and a comma between fields. With no fields, the
      // key is just the class name.
      text.add(first ? ':' : ',');
      text.append(key);
      text.add(':');
      text.append(value.getType().getName());
      first = false;
    }
    return text.toString();
  }

  /** Return the class type of the generated object */
  public final ClassType getClassType() {
    // classType must be set through setClassType before this is read. The value is passed through
    // CheckProperty.isDefined under the name "classType".
    return CheckProperty.isDefined(this, "classType", classType_);
  }

  /** Return the map fields of the object */
  public final ValueMap getMap() {
    return map_;
  }

  /** A property for each use - map by name to property */
  public final PropertyDefMap getUseProperty() {
    return useProperty_;
  }

  /** True if the literal has a cause add-on */
  public final boolean hasCause() {
    return hasCause_;
  }

  /** True if the literal has a message add-on */
  public final boolean hasMessage() {
    return hasMessage_;
  }

  /** Returns true if the literal references the Exception class - needs special handling */
  public final boolean isException() {
    return isException_;
  }

  /**
   * Generate a suffix for the method which allocates the object, based on the depth of the class
   * in its hierarchy, so that it doesn't conflict with the allocating methods of a super class.
   */
  public String newSuffix(ClassWriter cw) {
    // Worked values: depth 2 gives "a", depth 3 gives "b", depth 27 gives "z" ('a' + 25), and
    // depth 28 gives "_28".
    ClassDef cls = cw.getDefinition();
    if (cls != null) {
      int depth = superDepth(cls);
      if (depth == 1) {
        // Class has no super class
        return "";
      }
      else if (depth <= 27) {
        // Letters a, b, c
        return CharFunction.toString((char)(('a' + depth - 2) & 0xffff));
      }
      else {
        // _n when n > 27
        return CharBuffer.join2("_", IntFunction.toString(depth));
      }
    }
    // Without a class definition, no suffix is added.
    return "";
  }

  /** Set if the literal has a cause add-on */
  public final void setCause(boolean value) {
    hasCause_ = value;
  }

  /** Set the class type of the generated object */
  public final void setClassType(ClassType value) {
    classType_ = value;
  }

  /** Set if the literal references the Exception class */
  public final void setException(boolean value) {
    isException_ = value;
  }

  /** Set if the literal references the Exception class and what parameters it has */
  public void setException(boolean hasCause, boolean hasMessage) {
    setException(true);
    setCause(hasCause);
    setMessage(hasMessage);
  }

  /** Set a field value of the literal */
  public void setField(String name, Value value) {
    // A plain field value is no longer tied to a PropertyDef, so the generated SetField for this
    // name carries no property.
    getMap().set(name, value);
    // Clear the property recorded for the name
    Ignore.valueOf_boolean(getUseProperty().remove(name));
  }

  /** Set the map field of the object */
  public final void setMap(ValueMap value) {
    map_ = value;
  }

  /** Set if the literal has a message add-on */
  public final void setMessage(boolean value) {
    hasMessage_ = value;
  }

  /** Set that a value for a property was found for this literal instance */
  public void setProperty(PropertyDef prop, Value value) {
    // The recorded property is later attached to the SetField generated for this name. A later
    // setField on the same name drops it again.
    String name = prop.getName();
    getMap().set(name, value);
    // Record the property used for the name
    getUseProperty().set(name, prop);
  }

  /** Set the property map field of the object */
  public final void setUseProperty(PropertyDefMap value) {
    useProperty_ = value;
  }

  /**
   * Counts the class itself plus each ancestor, so a class with no super class gives 1. The
   * recursion is as deep as the hierarchy.
   */
  public int superDepth(ClassDef cls) {
    ClassDef sc = cls.superClass();
    if (sc == null) {
      return 1;
    }
    return 1 + superDepth(NullableObject.getValue(sc));
  }

  /** Return generated code for the value */
  @Override
  public String toCode() {
    Compiler compiler = getCompiler();
    Location location = getLocation();
    int language = compiler.getLanguage();
    // Generate (once per class and key) a private static method constructing the object
    ClassWriter cw = compiler.getWritingClass();
    if (cw == null) {
      compiler.internalError("No current class", getLocation());
    }
    ClassWriter classWriter = NullableObject.getValue(cw);
    // One generated method per writing class and key. Later literals with the same key reuse it
    // and only emit a call.
    String key = dcKey();
    MethodWriter mw = classWriter.getDynamicNewMap().get(key);
    if (mw == null) {
      // No method associated with the key, create the method and add method to dynamic map - this becomes private
      int id = classWriter.getDynamicNewMap().size() + 1;
      // Note the correct letter suffix so the methods don't conflict in JS or Swift
      String newSuffix = (!compiler.getGenerateJS() && !compiler.getGenerateSwift()) ? "" : newSuffix(classWriter);
      MethodWriter newMethod = classWriter.newMethod("_new" + IntFunction.toString(id) + newSuffix).withReturnType(getClassType());
      newMethod.setNoThrows(true);
      mw = newMethod;
      newMethod.setPrivate(true);
      newMethod.setStatic(true);
      // Add the values as parameters in the new method
      int paramNumber = 1;
      // Cause and message default to null; only exceptions take them from the fields
      Value causeValue = ObjectLiteral.newNullValue(Type.EXCEPTION).withContext(this);
      Value messageValue = ObjectLiteral.newNullValue(Type.NULLABLE_STRING).withContext(this);
      {
        StringList nameList = getMap().keys();
        int nameCount = nameList.length();
        for (int nameIndex = 0; nameIndex < nameCount; nameIndex++) {
          String name = nameList.get(nameIndex);
          Value value = getMap().getRequired(name);
          Type vt = value.getType();
          // Parameters are named p1..pn in map key order. The call at the end passes
          // getMap().values(), so keys and values must list in the same order.
          CodeParameter param = ObjectLiteral.newCodeParameter("p" + IntFunction.toString(paramNumber), location, compiler, vt);
          newMethod.getParameters().add(param);
          if (isException()) {
            // Both the plain and the trailing-underscore field names are recognized.
            if (StringOperator.equal(name, "message") || StringOperator.equal(name, "message_")) {
              messageValue = param;
            }
            else if (StringOperator.equal(name, "cause") || StringOperator.equal(name, "cause_")) {
              causeValue = param;
            }
          }
          paramNumber++;
        }
      }
      // Create statements: let x = a new object, set each field of x, and return x
      LocalVariable objectVar = null;
      CodeParameterList newParams = new CodeParameterList().withCompiler(compiler).withLocation(location);
      StatementList statements = new StatementList();
      if (isException() && language == 6) {
        // Objective-C exception: [[ClassName alloc] initWithName:"ClassName" reason:[ExceptionBase getReason:cause:message] userInfo:nil]
        String className = getClassType().ocNameNoPtr();
        ClassType baseType = compiler.coreClassType("ExceptionBase", location);
        // The reason text is built once from the parameters, and each parameter still null is
        // written as nil.
        VerbatimValue exceptVal = ObjectLiteral.newVerbatimValue(location, CharBuffer.join2(CharBuffer.join6("[[", className, " alloc] initWithName:", StringLiteral.ocQuoteDouble(className), " reason:[", baseType.ocNameNoPtr()), CharBuffer.join6(" getReason", ":", causeValue.isNull() ? "nil" : causeValue.ocCode(), ":", messageValue.isNull() ? "nil" : messageValue.ocCode(), "] userInfo:nil]")), compiler, getClassType());
        objectVar = ObjectLiteral.newLocalVariable("x", location, compiler, getClassType(), exceptVal);
      }
      else {
        // Otherwise construct a new instance, passing message and cause for exceptions in some languages
        if (isException() && (language == 4 || language == 2)) {
          newParams.addValue(messageValue);
          newParams.addValue(causeValue);
        }
        objectVar = ObjectLiteral.newLocalVariable("x", location, compiler, getClassType(), getClassType().newInstance(compiler, location, newParams));
      }
      LocalVariable objectVariable = NullableObject.getValue(objectVar);
      statements.add(ObjectLiteral.newLetStatement(true, objectVariable).withValueContext(this));
      // For each field, statement x.name = p_? 
      paramNumber = 1; {
        StringList nameList = getMap().keys();
        int nameCount = nameList.length();
        for (int nameIndex = 0; nameIndex < nameCount; nameIndex++) {
          String name = nameList.get(nameIndex);
          Value paramValue = Any_as_compiler_Value.cast(newMethod.getParameters().get(paramNumber - 1));
          PropertyDef prop = getUseProperty().get(name);
          // For JS, default a null exception message to the empty string
          if (isException() && compiler.getGenerateJS() && StringOperator.equal(name, "message")) {
            paramValue = ObjectLiteral.newVerbatimValueFrom(paramValue, "StringDefault.emptyIfNull(???)", Type.STRING);
          }
          Value setValue = ObjectLiteral.newSetField(paramValue, objectVariable, name).withProperty(prop).withContext(this);
          Statement setStatement = ObjectLiteral.newValueStatement(true, setValue).withValueContext(this);
          statements.add(setStatement);
          paramNumber++;
        }
      }
      // Initialize the super-class of an exception with cause/message
      if (isException() && language == 1) {
        if (causeValue.isNull()) {
          causeValue = ObjectLiteral.newNullValue(Type.EXCEPTION).withContext(this);
        }
        // Call x.init(cause, message)
        MethodCall initValue = objectVariable.invoke2(Type.VOID, "init", causeValue, messageValue);
        // Unlike the other generated statements, this one is built without noThrows set.
        Statement initStatement = ObjectLiteral.newValueStatement(initValue).withValueContext(this);
        statements.add(initStatement);
      }
      // Add return value and generate the completed method
      statements.add(ObjectLiteral.newReturnStatement(true, objectVariable).withValueContext(this));
      newMethod.setBody(ObjectLiteral.newBlock(location, statements, compiler));
      // The method is stored only after its body is complete, so a later lookup never finds a
      // half-built method.
      classWriter.getDynamicNewMap().set(key, newMethod);
    }
    // Call the generated method with the literal's values as arguments
    MethodWriter methodWriter = NullableObject.getValue(mw);
    CodeParameterList parameters = new CodeParameterList().withCompiler(compiler).withLocation(location);
    // Argument order must match the p1..pn parameter order fixed by getMap().keys() above.
    ValueList valueList = getMap().values();
    int valueCount = valueList.length();
    for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
      Value value = valueList.get(valueIndex);
      parameters.addValue(value);
    }
    // The generated method is static, so it is invoked on the writing class's type with the
    // literal's class as the return type.
    return classWriter.getClassType().invoke(compiler, location, getClassType(), methodWriter.getName(), parameters).toCode();
  }

  /**
   * Create a NullValue of the given type.
   */
  private static NullValue newNullValue(Type type) {
    NullValue x = new NullValue();
    x.setType(type);
    return x;
  }

  /**
   * Create a CodeParameter with the given properties.
   */
  private static CodeParameter newCodeParameter(String name, Location location, Compiler compiler, Type type) {
    CodeParameter x = new CodeParameter();
    x.setName(name);
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    return x;
  }

  /**
   * Create a VerbatimValue with the given properties.
   */
  private static VerbatimValue newVerbatimValue(Location location, String text, Compiler compiler, Type type) {
    VerbatimValue x = new VerbatimValue();
    x.setLocation(location);
    x.setText(text);
    x.setCompiler(compiler);
    x.setType(type);
    return x;
  }

  /**
   * Create a LocalVariable with the given properties.
   */
  private static LocalVariable newLocalVariable(String name, Location location, Compiler compiler, Type type, Value value) {
    LocalVariable x = new LocalVariable();
    x.setName(name);
    x.setLocation(location);
    x.setCompiler(compiler);
    x.setType(type);
    x.setValue(value);
    return x;
  }

  /**
   * Create a LetStatement with the given properties.
   */
  private static LetStatement newLetStatement(boolean noThrows, LocalVariable variable) {
    LetStatement x = new LetStatement();
    x.setNoThrows(noThrows);
    x.setVariable(variable);
    return x;
  }

  /**
   * Create a VerbatimValue derived from another value.
   */
  private static VerbatimValue newVerbatimValueFrom(Value from, String text, Type type) {
    VerbatimValue x = new VerbatimValue();
    x.setFrom(from);
    x.setText(text);
    x.setType(type);
    return x;
  }

  /**
   * Create a SetField with the given properties.
   */
  private static SetField newSetField(Value toValue, Value inValue, String fieldName) {
    SetField x = new SetField();
    x.setToValue(toValue);
    x.setInValue(inValue);
    x.setFieldName(fieldName);
    return x;
  }

  /**
   * Create a ValueStatement with the given properties.
   */
  private static ValueStatement newValueStatement(boolean noThrows, Value value) {
    ValueStatement x = new ValueStatement();
    x.setNoThrows(noThrows);
    x.setValue(value);
    return x;
  }

  /**
   * Create a ValueStatement for the given value.
   */
  private static ValueStatement newValueStatement(Value value) {
    ValueStatement x = new ValueStatement();
    x.setValue(value);
    return x;
  }

  /**
   * Create a ReturnStatement with the given properties.
   */
  private static ReturnStatement newReturnStatement(boolean noThrows, Value value) {
    ReturnStatement x = new ReturnStatement();
    x.setNoThrows(noThrows);
    x.setValue(value);
    return x;
  }

  /**
   * Create a Block with the given properties.
   */
  private static Block newBlock(Location location, StatementList statements, Compiler compiler) {
    Block x = new Block();
    x.setLocation(location);
    x.setStatements(statements);
    x.setCompiler(compiler);
    return x;
  }
}
