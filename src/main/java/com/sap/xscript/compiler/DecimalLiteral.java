package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

/**
* This is node for Decimal Literal.
* It checks if there is a constant field that can be used for the literal.
*/
public class DecimalLiteral extends ConstantValue {
/**
* For some node, we will create a constant field for it, to do the optimization.
* If so, this method will create a field, set the ConstantValue,
* and return a StaticReference to the created field.
*/
public Value addConstantField() {
Compiler compiler = this.getCompiler();
Location location = this.getLocation();
ClassWriter writingClass = compiler.getWritingClass();
// Null means no constant field; every code generator then falls back to an inline literal.
if (!compiler.getExtraConstantFields() || (writingClass == null)) {
return null;
}
// Only the first "." is replaced. For example, "-1.5" becomes "DECIMAL_NEGATIVE_1_POINT_5", "2"
// becomes "DECIMAL_POSITIVE_2", and only the exact text "0" becomes "DECIMAL_ZERO".
String text = StringFunction.replaceFirst(getText(), ".", "_POINT_");
boolean negative = StringFunction.startsWith(text, "-");
boolean positive = !negative && StringOperator.notEqual(text, "0");
ClassType classType = writingClass.getClassType();
// For JS, the class name is prefixed to the field name.
String namePrefix = compiler.getGenerateJS() ? CharBuffer.join2(writingClass.getName(), "_") : "";
String fieldName = CharBuffer.join5(namePrefix, "DECIMAL_", (negative ? "NEGATIVE_" : ""), (positive ? "POSITIVE_" : ""), (negative ? StringFunction.substring(text, 1) : (positive ? text : "ZERO")));
fieldName = compiler.targetField(fieldName);
// Equal literal texts in one class share a single field, created on first use.
if (!writingClass.hasConstantField(fieldName)) {
Field field = writingClass.newConstantField(fieldName, getType(), this);
field.setPrivate(true);
}
return classType.getStatic(getType(), fieldName).withCompiler(compiler).withLocation(location);
}
public String cppCode() {
Value getField = this.addConstantField();
if (getField != null) return getField.cppCode();
return CharBuffer.join4(Type.DECIMAL.cppName(), "::literal(", StringLiteral.cppQuoteDouble(this.getText()), ")");
}
public String csCode() {
Value getField = this.addConstantField();
if (getField != null) return getField.csCode();
return CharBuffer.join3("SAP.XScript.Core.BigDecimal.Literal(\"", this.getText(), "\")");
}
public boolean isNumber() {
return true;
}
public String javaCode() {
Value getField = this.addConstantField();
if (getField != null) return getField.javaCode();
return CharBuffer.join3("new java.math.BigDecimal(\"", this.getText(), "\")");
}
public String jsCode() {
Value getField = this.addConstantField();
if (getField != null) return getField.jsCode();
return CharBuffer.join3("(BigDecimal.parse(\"", this.getText(), "\")!)");
}
public Value negate() {
String text = this.getText();
// Prepending "-" gives the negated literal, for example "5" becomes "-5"; text that already starts
// with "-" goes to superNegate.
if (!StringFunction.startsWith(text, "-")) {
return this.withText(CharBuffer.join2("-", text)).withContext(this);
}
return this.superNegate();
}
public String ocCode() {
Value getField = this.addConstantField();
if (getField != null) return getField.ocCode();
return CharBuffer.join3("[XS_BigDecimal literal:@\"", this.getText(), "\"]");
}
public String swiftCode() {
Compiler compiler = this.getCompiler();
// Examples never use constant fields.
Value getField = compiler.getGenerateExamples() ? null : this.addConstantField();
if (getField != null) return getField.swiftCode();
String text = this.getText();
if (NumberParser.isInt(text)) {
int intValue = NullableInt.getValue(NumberParser.parseInt(text));
// Ints in this range are emitted as a numeric argument; larger ints and non-integers use the
// string form.
if ((intValue >= -2000000000) && (intValue <= 2000000000)) {
return CharBuffer.join3("BigDecimal(", text, ")");
}
}
return CharBuffer.join3("BigDecimal(\"", text, "\")");
}
/**
* This returns a new DecimalLiteral with the given text.
*/
public static DecimalLiteral withText(String text) {
return DecimalLiteral._new1(text, Type.DECIMAL);
}
/**
* This returns a new DecimalLiteral with the given text and type.
*/
private static DecimalLiteral _new1(String text, Type type) {
DecimalLiteral result = new DecimalLiteral();
result.setText(text);
result.setType(type);
return result;
}
}
