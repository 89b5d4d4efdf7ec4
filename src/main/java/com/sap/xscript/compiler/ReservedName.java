/*
 * Answers whether a name is a reserved word for the compiler's target language. Five word sets are
 * built by the init_ methods when the class is initialized and kept in public static fields.
 * forTarget picks one set by the compiler's language code and tests the name with has. Language
 * codes without a set of their own get false for every name.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.data.StringSet;

public class ReservedName
{

//------------------------------------------------------------------------------

   public static boolean forTarget(Compiler comp, String name)
   {
      // Codes 2, 5, 4, 6 and 7 select CS_RESERVED, JS_RESERVED, JAVA_RESERVED, OC_RESERVED and
      // SWIFT_RESERVED. Code 1, which RenamingTool names "cpp", and every other code fall to
      // default, so no name is reported reserved for them.
      switch (comp.getLanguage())
      {
      case 2: return CS_RESERVED.has(name);
      case 5: return JS_RESERVED.has(name);
      case 4: return JAVA_RESERVED.has(name);
      case 6: return OC_RESERVED.has(name);
      case 7: return SWIFT_RESERVED.has(name);
      default: return false;
      }
   }

//------------------------------------------------------------------------------

   public static StringSet init_CS_RESERVED()
   {
      // Each addThis returns a StringSet, so the whole list goes into one chained expression and
      // the last result is returned. Every call builds a fresh set; CS_RESERVED keeps the one
      // built at class initialization, and a later call does not change it.
      return new StringSet().addThis("abstract").addThis("as").addThis("base").addThis("bool").addThis("break")
             .addThis("byte").addThis("case").addThis("catch").addThis("char").addThis("checked").addThis("class")
             .addThis("const").addThis("continue").addThis("decimal").addThis("default").addThis("delegate").addThis("do")
             .addThis("double").addThis("else").addThis("enum").addThis("event").addThis("explicit").addThis("extern")
             .addThis("false").addThis("finally").addThis("fixed").addThis("float").addThis("for").addThis("foreach")
             .addThis("goto").addThis("if").addThis("implicit").addThis("in").addThis("int").addThis("interface")
             .addThis("internal").addThis("is").addThis("lock").addThis("long").addThis("namespace").addThis("new")
             .addThis("null").addThis("object").addThis("operator").addThis("out").addThis("override").addThis("params")
             .addThis("private").addThis("protected").addThis("public").addThis("readonly").addThis("ref").addThis("return")
             .addThis("sbyte").addThis("sealed").addThis("short").addThis("sizeof").addThis("stackalloc").addThis("static")
             .addThis("string").addThis("struct").addThis("switch").addThis("this").addThis("throw").addThis("true")
             .addThis("try").addThis("typeof").addThis("uint").addThis("ulong").addThis("unchecked").addThis("unsafe")
             .addThis("ushort").addThis("using").addThis("virtual").addThis("void").addThis("volatile").addThis("while");
   }

//------------------------------------------------------------------------------

   public static StringSet init_JAVA_RESERVED()
   {
      // Built once into JAVA_RESERVED. The words true, false and null are not in this list, so
      // forTarget answers false for them under code 4.
      return new StringSet().addThis("abstract").addThis("assert").addThis("boolean").addThis("break").addThis("byte")
             .addThis("case").addThis("catch").addThis("char").addThis("class").addThis("const").addThis("continue")
             .addThis("default").addThis("do").addThis("double").addThis("else").addThis("enum").addThis("extends")
             .addThis("final").addThis("finally").addThis("float").addThis("for").addThis("goto").addThis("if")
             .addThis("implements").addThis("import").addThis("instanceof").addThis("int").addThis("interface")
             .addThis("long").addThis("native").addThis("new").addThis("package").addThis("private").addThis("protected")
             .addThis("public").addThis("return").addThis("short").addThis("static").addThis("strictfp").addThis("super")
             .addThis("switch").addThis("synchronized").addThis("this").addThis("throw").addThis("throws").addThis("transient")
             .addThis("try").addThis("void").addThis("volatile").addThis("while");
   }

//------------------------------------------------------------------------------

   public static StringSet init_JS_RESERVED()
   {
      // Names such as any, declare, module, require, number and string are in this list, so they
      // count as reserved under code 5.
      return new StringSet().addThis("break").addThis("case").addThis("catch").addThis("class").addThis("const")
             .addThis("continue").addThis("debugger").addThis("default").addThis("delete").addThis("do").addThis("else")
             .addThis("enum").addThis("export").addThis("extends").addThis("false").addThis("finally").addThis("for")
             .addThis("function").addThis("if").addThis("import").addThis("in").addThis("instanceof").addThis("new")
             .addThis("null").addThis("return").addThis("super").addThis("switch").addThis("this").addThis("throw")
             .addThis("true").addThis("try").addThis("typeof").addThis("var").addThis("void").addThis("while")
             .addThis("with").addThis("as").addThis("implements").addThis("interface").addThis("let").addThis("package")
             .addThis("private").addThis("protected").addThis("public").addThis("static").addThis("yield").addThis("any")
             .addThis("boolean").addThis("constructor").addThis("declare").addThis("module").addThis("require")
             .addThis("number").addThis("string");
   }

//------------------------------------------------------------------------------

   public static StringSet init_OC_RESERVED()
   {
      // Upper- and lower-case forms are separate entries, such as BOOL and bool, TRUE and true,
      // FALSE and false. The set also holds id, release and DEBUG, so all of these are reported
      // reserved under code 6.
      return new StringSet().addThis("DEBUG").addThis("BOOL").addThis("FALSE").addThis("NO").addThis("NULL")
             .addThis("TRUE").addThis("YES").addThis("auto").addThis("bool").addThis("break").addThis("case")
             .addThis("char").addThis("const").addThis("continue").addThis("default").addThis("delete").addThis("do")
             .addThis("double").addThis("else").addThis("enum").addThis("extern").addThis("false").addThis("float")
             .addThis("for").addThis("goto").addThis("id").addThis("if").addThis("inline").addThis("int")
             .addThis("long").addThis("register").addThis("release").addThis("return").addThis("short").addThis("signed")
             .addThis("sizeof").addThis("static").addThis("struct").addThis("switch").addThis("true").addThis("typedef")
             .addThis("union").addThis("unsigned").addThis("void").addThis("volatile").addThis("while");
   }

//------------------------------------------------------------------------------

   public static StringSet init_SWIFT_RESERVED()
   {
      // Both self and Self are entries, as are nil, init, deinit and dynamicType, so each counts
      // as reserved under code 7.
      return new StringSet().addThis("associatedtype").addThis("class").addThis("deinit").addThis("enum").addThis("extension")
             .addThis("func").addThis("import").addThis("init").addThis("inout").addThis("internal").addThis("let")
             .addThis("operator").addThis("private").addThis("protocol").addThis("public").addThis("static").addThis("struct")
             .addThis("subscript").addThis("typealias").addThis("var").addThis("break").addThis("case").addThis("continue")
             .addThis("default").addThis("defer").addThis("do").addThis("else").addThis("fallthrough").addThis("for")
             .addThis("guard").addThis("if").addThis("in").addThis("repeat").addThis("return").addThis("switch")
             .addThis("where").addThis("while").addThis("as").addThis("catch").addThis("dynamicType").addThis("false")
             .addThis("is").addThis("nil").addThis("rethrows").addThis("super").addThis("self").addThis("Self")
             .addThis("throw").addThis("throws").addThis("true").addThis("try");
   }

//------------------------------------------------------------------------------

   public static final StringSet JAVA_RESERVED = init_JAVA_RESERVED();

   /**
    * Static fields are set in textual order during class initialization, each from its own init_
    * method, so all five sets exist before forTarget runs.
    */
   public static final StringSet CS_RESERVED = init_CS_RESERVED();

   public static final StringSet JS_RESERVED = init_JS_RESERVED();

   public static final StringSet OC_RESERVED = init_OC_RESERVED();

   public static final StringSet SWIFT_RESERVED = init_SWIFT_RESERVED();

//------------------------------------------------------------------------------

}
