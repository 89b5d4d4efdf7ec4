/// Declarations of the runtime classes of package com.sap.xscript.core that xsc looks up by name
/// and that generated code calls. Every compile imports this file unless -import:none.
package xscript.core
{
    java : "com.sap.xscript.core",
    cs : "SAP.XScript.Core",
    oc : "XS_",
}

//! Base of all exceptions.
@public exception ExceptionBase
{
    //! Message that tells what went wrong, if any.
    @public property message : string?;
    //! Exception that caused this one, if any.
    @public property cause : exception?;
}

@public exception FatalException
{
}

@public exception UndefinedException
{
}

@public exception CastException
{
    @public static function cannotCast(value : object?, type : string) : CastException;
}

@public static class Assert
{
    @public static function error(message : string) : void;
    @public static function isTrue(test : boolean, message : string) : void;
    @public static function isFalse(test : boolean, message : string) : void;
}

@public static class CharBuffer
{
    @public static function join2(s1 : string, s2 : string) : string;
    @public static function join3(s1 : string, s2 : string, s3 : string) : string;
    @public static function join4(s1 : string, s2 : string, s3 : string, s4 : string) : string;
    @public static function join5(s1 : string, s2 : string, s3 : string, s4 : string, s5 : string) : string;
    @public static function join6(s1 : string, s2 : string, s3 : string, s4 : string, s5 : string, s6 : string) : string;
    @public static function join7(s1 : string, s2 : string, s3 : string, s4 : string, s5 : string, s6 : string, s7 : string) : string;
    @public static function join8(s1 : string, s2 : string, s3 : string, s4 : string, s5 : string, s6 : string, s7 : string, s8 : string) : string;
    @public static function join9(s1 : string, s2 : string, s3 : string, s4 : string, s5 : string, s6 : string, s7 : string, s8 : string, s9 : string) : string;
}

@public static class CheckProperty
{
}

@public static class DebugConsole
{
    @public static function debug(message : string) : void;
    @public static function error(message : string) : void;
    @public static function flush() : void;
    @public static function info(message : string) : void;
    @public static function log(message : string) : void;
    @public static function mainException(cause : exception) : void;
    @public static function trace(message : string) : void;
    @public static function warn(message : string) : void;
}

@public static class ErrorFunction
{
    @public static function toString(value : exception) : string;
}

@public static class Ignore
{
}

@public static class SchemaFormat
{
}

@public static class SystemConsole
{
    @public static function readLine() : string;
    @public static function write(text : string) : void;
    @public static function writeLine(text : string) : void;
}

@public static class BooleanFunction
{
    @public static function toString(value : boolean) : string;
}

@public static class CharFunction
{
    @public static function toString(value : char) : string;
}

@public static class ByteFunction
{
    @public static function toString(value : byte) : string;
}

@public static class ShortFunction
{
    @public static function toString(value : short) : string;
}

@public static class IntFunction
{
    @public static function toString(value : int) : string;
}

@public static class LongFunction
{
    @public static function toString(value : long) : string;
}

@public static class IntegerFunction
{
    @public static function toString(value : integer) : string;
}

@public static class DecimalFunction
{
    @public static function toString(value : decimal) : string;
}

@public static class FloatFunction
{
    @public static function toString(value : float) : string;
}

@public static class DoubleFunction
{
    @public static function toString(value : double) : string;
}

@public static class StringFunction
{
    @public static function endsWith(value : string, suffix : string) : boolean;
    @public static function includes(value : string, text : string) : boolean;
    @public static function indexOf(value : string, text : string) : int;
    @public static function startsWith(value : string, prefix : string) : boolean;
    @public static function substring(value : string, start : int, end : int) : string;
    @public static function toLowerCase(value : string) : string;
    @public static function toString(value : string) : string;
    @public static function toUpperCase(value : string) : string;
    @public static function trim(value : string) : string;
}

@public static class BinaryFunction
{
    @public static function toString(value : binary) : string;
}

@public static class ObjectFunction
{
    @public static function toString(value : object) : string;
}

@public static class BooleanOperator
{
}

@public static class CharOperator
{
}

@public static class ByteOperator
{
}

@public static class ShortOperator
{
}

@public static class IntOperator
{
}

@public static class LongOperator
{
}

@public static class IntegerOperator
{
}

@public static class DecimalOperator
{
}

@public static class FloatOperator
{
}

@public static class DoubleOperator
{
}

@public static class StringOperator
{
    @public static function compareTo(left : string, right : string) : int;
    @public static function equal(left : string, right : string) : boolean;
    @public static function greater(left : string, right : string) : boolean;
    @public static function greaterEqual(left : string, right : string) : boolean;
    @public static function less(left : string, right : string) : boolean;
    @public static function lessEqual(left : string, right : string) : boolean;
    @public static function notEqual(left : string, right : string) : boolean;
}

@public static class BinaryOperator
{
}

@public static class ObjectOperator
{
}

@public static class NullableBoolean
{
    @public static function getValue(value : boolean?) : boolean;
    @public static function toString(value : boolean?) : string;
}

@public static class NullableChar
{
    @public static function getValue(value : char?) : char;
    @public static function toString(value : char?) : string;
}

@public static class NullableByte
{
    @public static function getValue(value : byte?) : byte;
    @public static function toString(value : byte?) : string;
}

@public static class NullableShort
{
    @public static function getValue(value : short?) : short;
    @public static function toString(value : short?) : string;
}

@public static class NullableInt
{
    @public static function getValue(value : int?) : int;
    @public static function toString(value : int?) : string;
}

@public static class NullableLong
{
    @public static function getValue(value : long?) : long;
    @public static function toString(value : long?) : string;
}

@public static class NullableInteger
{
    @public static function getValue(value : integer?) : integer;
    @public static function toString(value : integer?) : string;
}

@public static class NullableDecimal
{
    @public static function getValue(value : decimal?) : decimal;
    @public static function toString(value : decimal?) : string;
}

@public static class NullableFloat
{
    @public static function getValue(value : float?) : float;
    @public static function toString(value : float?) : string;
}

@public static class NullableDouble
{
    @public static function getValue(value : double?) : double;
    @public static function toString(value : double?) : string;
}

@public static class NullableString
{
    @public static function getValue(value : string?) : string;
    @public static function toString(value : string?) : string;
}

@public static class NullableBinary
{
    @public static function getValue(value : binary?) : binary;
    @public static function toString(value : binary?) : string;
}

@public static class NullableObject
{
    @public static function getValue(value : object?) : object;
    @public static function toString(value : object?) : string;
}

@public static class StringConstant
{
}

@public class SparseIndexMap
{
}

@public abstract class ObjectFactory
{
    @public abstract function create() : object;
    @public function createWithSparseArray(indexMap : SparseIndexMap) : object;
}

@public class UntypedList
{
    @public function add(item : object?) : void;
    @public function get(index : int) : object?;
    @public readonly property length : int;
    @public function set(index : int, item : object?) : void;
}
