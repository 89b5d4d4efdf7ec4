package com.sap.xscript.compiler;

/**
  * Predefined keywords
  */
public class Keyword
{

  /** abstract */
  public static final String ABSTRACT = "abstract";
  /** alias */
  public static final String ALIAS = "alias";
  /** as */
  public static final String AS = "as";
  /** begin */
  public static final String BEGIN = "begin";
  /** break */
  public static final String BREAK = "break";
  /** case */
  public static final String CASE = "case";
  /** catch */
  public static final String CATCH = "catch";
  /** class */
  public static final String CLASS = "class";
  /** constant */
  public static final String CONSTANT = "constant";
  /** continue */
  public static final String CONTINUE = "continue";
  /** declare */
  public static final String DECLARE = "declare";
  /** default */
  public static final String DEFAULT = "default";
  /** do */
  public static final String DO = "do";
  /** else */
  public static final String ELSE = "else";
  /** end */
  public static final String END = "end";
  /** enum */
  public static final String ENUM = "enum";
  /** example */
  public static final String EXAMPLE = "example";
  /** exception */
  public static final String EXCEPTION = "exception";
  /** extends */
  public static final String EXTENDS = "extends";
  /** fatal */
  public static final String FATAL = "fatal";
  /** finally */
  public static final String FINALLY = "finally";
  /** for */
  public static final String FOR = "for";
  /** function */
  public static final String FUNCTION = "function";
  /** generic */
  public static final String GENERIC = "generic";
  /** get */
  public static final String GET = "get";
  /** hidden */
  public static final String HIDDEN = "hidden";
  /** if */
  public static final String IF = "if";
  /** implements */
  public static final String IMPLEMENTS = "implements";
  /** import */
  public static final String IMPORT = "import";
  /** in */
  public static final String IN = "in";
  /** interface */
  public static final String INTERFACE = "interface";
  /** internal */
  public static final String INTERNAL = "internal";
  /** let */
  public static final String LET = "let";
  /** main */
  public static final String MAIN = "main";
  /** mixin */
  public static final String MIXIN = "mixin";
  /** new */
  public static final String NEW = "new";
  /** obsolete */
  public static final String OBSOLETE = "obsolete";
  /** of */
  public static final String OF = "of";
  /** package */
  public static final String PACKAGE = "package";
  /** private */
  public static final String PRIVATE = "private";
  /** property */
  public static final String PROPERTY = "property";
  /** public */
  public static final String PUBLIC = "public";
  /** readonly */
  public static final String READONLY = "readonly";
  /** return */
  public static final String RETURN = "return";
  /** returns */
  public static final String RETURNS = "returns";
  /** set */
  public static final String SET = "set";
  /** static */
  public static final String STATIC = "static";
  /** super */
  public static final String SUPER = "super";
  /** switch */
  public static final String SWITCH = "switch";
  /** template */
  public static final String TEMPLATE = "template";
  /** test */
  public static final String TEST = "test";
  /** this */
  public static final String THIS = "this";
  /** thread */
  public static final String THREAD = "thread";
  /** throw */
  public static final String THROW = "throw";
  /** throws */
  public static final String THROWS = "throws";
  /** try */
  public static final String TRY = "try";
  /** var */
  public static final String VAR = "var";
  /** verbatim */
  public static final String VERBATIM = "verbatim";
  /** while */
  public static final String WHILE = "while";
}
