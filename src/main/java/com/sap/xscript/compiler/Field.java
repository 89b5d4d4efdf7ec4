/*
 * Describes one field of a compiled class: its name, type, optional value, documentation and a set
 * of modifier flags, all held in plain getter and setter pairs. The access methods read those
 * flags and build in a CharBuffer the modifier prefix for a declaration in each target language,
 * every word followed by a space. The flags are independent booleans, so nothing here stops odd
 * combinations; each access method applies its own precedence, such as private winning over
 * internal.
 */
package com.sap.xscript.compiler;

public class Field {

  private String name_ = "";

  public final String getName() {

    return name_;

  }

  private Type type_;

  public final Type getType() {

    // Unlike getValue, the type is read through CheckProperty.isDefined, since type_ starts null
    // and has no default.
    return com.sap.xscript.core.CheckProperty.isDefined(this, "type", type_);

  }

  private Value value_;

  public final Value getValue() {

    return value_;

  }

  private String docText_ = "";

  public final String getDocText() {

    return docText_;

  }

  private boolean isConstant_ = false;

  public final boolean isConstant() {

    return isConstant_;

  }

  private boolean isFinal_ = false;

  public final boolean isFinal() {

    return isFinal_;

  }

  private boolean isInstance_ = false;

  public final boolean isInstance() {

    return isInstance_;

  }

  private boolean isStatic_ = false;

  public final boolean isStatic() {

    return isStatic_;

  }

  private boolean isPrivate_ = false;

  public final boolean isPrivate() {

    return isPrivate_;

  }

  private boolean isInternal_ = false;

  public final boolean isInternal() {

    return isInternal_;

  }

  private boolean isReadonly_ = false;

  public final boolean isReadonly() {

    return isReadonly_;

  }

  private boolean isVolatile_ = false;

  public final boolean isVolatile() {

    return isVolatile_;

  }

  /**
   * Starts as null, unlike the string fields above, which default to an empty string.
   */
  private String atomicLock_;

  public final String getAtomicLock() {

    return atomicLock_;

  }

  private boolean swiftBang_ = false;

  public final boolean getSwiftBang() {

    return swiftBang_;

  }

  private boolean weakReference_ = false;

  public final boolean getWeakReference() {

    return weakReference_;

  }

  public final void setName(String value) {

    name_ = value;

  }

  public final void setType(Type value) {

    type_ = value;

  }

  public final void setValue(Value value) {

    value_ = value;

  }

  public final void setDocText(String value) {

    docText_ = value;

  }

  public final void setConstant(boolean value) {

    isConstant_ = value;

  }

  public final void setFinal(boolean value) {

    isFinal_ = value;

  }

  public final void setInstance(boolean value) {

    isInstance_ = value;

  }

  public final void setStatic(boolean value) {

    isStatic_ = value;

  }

  public final void setPrivate(boolean value) {

    isPrivate_ = value;

  }

  public final void setInternal(boolean value) {

    isInternal_ = value;

  }

  public final void setReadonly(boolean value) {

    isReadonly_ = value;

  }

  public final void setVolatile(boolean value) {

    isVolatile_ = value;

  }

  public final void setAtomicLock(String value) {

    atomicLock_ = value;

  }

  public final void setSwiftBang(boolean value) {

    swiftBang_ = value;

  }

  public final void setWeakReference(boolean value) {

    weakReference_ = value;

  }

  public String csAccess() {

    {
      com.sap.xscript.core.CharBuffer access = new com.sap.xscript.core.CharBuffer();
      if (this.isPrivate()) {
        access.append("private ");

      } else if (!this.isInternal()) {
        access.append("public ");

      } else {
        access.append("internal ");

      }
      if (this.isStatic()) {
        access.append("static ");

      }
      if (this.isVolatile()) {
        access.append("volatile ");

      }
      if (this.isConstant()) {
        // Types are compared by reference against the Type constants; BINARY, INTEGER and DECIMAL
        // constants get "static readonly " instead of "const ", e.g. a private non-static DECIMAL
        // constant yields "private static readonly ". Only constant fields reach getType here.
        if (this.getType() != Type.BINARY && this.getType() != Type.INTEGER && this.getType() != Type.DECIMAL) {
          access.append("const ");

        } else {
          access.append("static readonly ");

        }

      }
      return access.toString();

    }

  }

  public String javaAccess() {

    {
      com.sap.xscript.core.CharBuffer access = new com.sap.xscript.core.CharBuffer();
      // Internal fields get no access word, leaving Java's package-private default; e.g. an
      // internal constant yields "static final ".
      if (this.isPrivate()) {
        access.append("private ");

      } else if (!this.isInternal()) {
        access.append("public ");

      }
      // A constant implies both static and final in Java output.
      if (this.isConstant() || this.isStatic()) {
        access.append("static ");

      }
      if (this.isVolatile()) {
        access.append("volatile ");

      }
      if (this.isConstant() || this.isFinal()) {
        access.append("final ");

      }
      return access.toString();

    }

  }

  public String jsAccess() {

    {
      com.sap.xscript.core.CharBuffer access = new com.sap.xscript.core.CharBuffer();
      if (this.isPrivate()) {
        access.append("private ");

      } else if (this.isInternal()) {
        access.append("/* internal */ ");

      }
      if (this.isConstant() || this.isStatic()) {
        access.append("static ");

      }
      if (this.isConstant()) {
        access.append("readonly ");

      }
      return access.toString();

    }

  }

  public String ocAccess() {

    {
      com.sap.xscript.core.CharBuffer access = new com.sap.xscript.core.CharBuffer();
      // Only two outcomes exist, so an internal field falls through to "@public ".
      if (this.isPrivate()) {
        access.append("@private ");

      } else {
        access.append("@public ");

      }
      return access.toString();

    }

  }

  public String swiftAccess() {

    {
      com.sap.xscript.core.CharBuffer access = new com.sap.xscript.core.CharBuffer();
      if (this.isPrivate()) {
        access.append("private ");

      } else if (!this.isInternal()) {
        access.append("public ");

      } else {
        access.append("internal ");

      }
      if (this.isConstant() || this.isStatic()) {
        access.append("static ");

      }
      if (this.getWeakReference()) {
        access.append("weak ");

      }
      // A static final field also becomes let, but an instance field marked only final stays var;
      // e.g. public static final gives "public static let " and a private weak instance field
      // gives "private weak var ".
      if (this.isConstant() || (this.isStatic() && this.isFinal())) {
        access.append("let ");

      } else {
        access.append("var ");

      }
      return access.toString();

    }

  }
}
