/*
 * Renders a cast of the held value to this node's type as source text for C++, C#, Java,
 * JavaScript (jsCode), Objective-C and Swift. Each renderer reads getValue and this.getType().
 * C++, Java and Objective-C always emit a plain parenthesized C-style cast. C#, JavaScript and
 * Swift choose the emitted form from the source and target types.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringOperator;

public class SimpleCast extends Value {
    @Override
    public String cppCode() {
        Value v;
        Type t;
        v = this.getValue();
        t = this.getType();
        return CharBuffer.join5("((", t.cppName(), ")", v.cppCode(), ")");
    }

    @Override
    public String csCode() {
        Value v;
        Type t;
        v = this.getValue();
        t = this.getType();
        // Only a cast from Type.BYTE to a different numeric type takes the else branch; every
        // other case gets a plain C# cast.
        if (!(v.getType() == Type.BYTE) || t == Type.BYTE || !Type.isNumber(t)) {
            return CharBuffer.join5("((", t.csName(), ")", v.csCode(), ")");
        } else {
            // The unchecked sbyte cast reinterprets the source bits before the outer cast, so 200
            // becomes -56 even when C# overflow checking is on.
            return CharBuffer.join5("((", t.csName(), ")unchecked((sbyte)", v.csCode(), "))");
        }
    }

    // value
    final public Value getValue() {
        return CheckProperty.isDefined(this, "value", value_);
    }
    // <property.init>
    private Value value_;
    // </property>


    @Override
    public String javaCode() {
        Value v;
        Type t;
        v = this.getValue();
        t = this.getType();
        return CharBuffer.join5("((", t.javaName(), ")", v.javaCode(), ")");
    }

    @Override
    public String jsCode() {
        Value v;
        String vc;
        Type t;
        int sourceTC;
        int targetTC;
        v = this.getValue();
        vc = v.jsCode();
        t = this.getType();
        // Non-numeric targets become a TypeScript as assertion, which changes only the static
        // type.
        if (!Type.isNumber(t)) {
            return CharBuffer.join5("(", vc, " as ", t.jsName(), ")");
        } else {
            sourceTC = v.getType().getCode();
            targetTC = t.getCode();
            // JavaScript numbers share one runtime type, so most numeric casts emit the value
            // unchanged. Only source codes 11 or 12 cast into target codes 5, 6 or 7 add | 0,
            // which truncates toward zero to a 32-bit integer: 3.7 gives 3 and -3.7 gives -3.
            if ((sourceTC != 11 && sourceTC != 12) || (targetTC != 5 && targetTC != 6 && targetTC != 7)) {
                return vc;
            } else {
                return CharBuffer.join3("((", vc, ") | 0)");
            }
        }
    }

    @Override
    public String ocCode() {
        Value v;
        Type t;
        v = this.getValue();
        t = this.getType();
        return CharBuffer.join5("((", t.ocName(), ")", v.ocCode(), ")");
    }

    // setValue
    final public void setValue(Value value) {
        value_ = value;
    }

    @Override
    public String swiftCode() {
        Value v;
        Type vt;
        String vc;
        Type t;
        String target;
        v = this.getValue();
        vt = v.getType();
        vc = v.swiftCode();
        t = this.getType();
        // Listed pairs of target and source type codes get explicit Swift conversions; any
        // unmatched pair breaks out to the generic handling after the switch.
        switch (t.getCode()) {
            case 4:
                switch (vt.getCode()) {
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        return CharBuffer.join3("unichar(UInt16(truncatingIfNeeded: ", vc, "))");
                    default:
                        break;
                }
                break;
            case 5:
                switch (vt.getCode()) {
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        // truncatingIfNeeded keeps only the low bits of the source, so 300
                        // converted through Int8 gives 44.
                        return CharBuffer.join3("Int(Int8(truncatingIfNeeded: ", vc, "))");
                    default:
                        break;
                }
                break;
            case 6:
                switch (vt.getCode()) {
                    case 4:
                        // Int16(bitPattern:) reinterprets all 16 bits, so 65535 becomes -1 before
                        // widening to Int.
                        return CharBuffer.join3("Int(Int16(bitPattern: ", vc, "))");
                    case 5:
                    case 7:
                    case 8:
                        return CharBuffer.join3("Int(Int16(truncatingIfNeeded: ", vc, "))");
                    default:
                        break;
                }
                break;
            case 7:
                switch (vt.getCode()) {
                    case 4:
                        return CharBuffer.join3("Int(", vc, ")");
                    case 5:
                    case 6:
                        return vc;
                    case 8:
                        return CharBuffer.join3("Int(truncatingIfNeeded: ", vc, ")");
                    default:
                        break;
                }
                break;
            case 8:
                switch (vt.getCode()) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        return CharBuffer.join3("Int64(", vc, ")");
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Other numeric pairs use Swift's plain initializer T(value), which for integer types
        // traps at run time when the value is out of range.
        if (Type.isNumber(t)) {
            return CharBuffer.join4(t.swiftName(), "(", vc, ")");
        } else {
            target = t.swiftName();
            // The nested tests split on the Swift target name: AnyObject uses the AnyAsObject
            // helpers, AnyObject? uses the ObjectAsAny helpers, and any other name falls to as or
            // as!.
            if (!StringOperator.equal(target, "AnyObject")) {
                if (!StringOperator.equal(target, "AnyObject?")) {
                    // An upcast from a class to one of its supertypes cannot fail, so the plain as
                    // coercion is used. Every other conversion uses as!, which traps at run time
                    // if the value has another type.
                    if (t.isClass() && (vt.isClass() && t.isSuperTypeOf(vt))) {
                        return CharBuffer.join5("(", vc, " as ", target, ")");
                    } else {
                        return CharBuffer.join5("(", vc, " as! ", target, ")");
                    }
                } else {
                    if (vt.getCode() == 14) {
                        return CharBuffer.join3("ObjectAsAny.castError(", vc, ")");
                    } else if (!vt.isEnum()) {
                        return CharBuffer.join3("ObjectAsAny.cast(", vc, ")");
                    } else {
                        return CharBuffer.join3("ObjectAsAny.cast(", vc, " as AnyObject?)");
                    }
                }
            } else if (vt.getCode() == 14) {
                return CharBuffer.join3("AnyAsObject.castError(", vc, ")");
            } else {
                return CharBuffer.join3("AnyAsObject.cast(", vc, ")");
            }
        }
    }

    // </class:SimpleCast>

}
