/*
 * Renders a reference to an enum member, qualified by its enum type, for each target. Both the
 * enum type and the member come through CheckProperty.isDefined, so both must be set before
 * rendering. C++ joins the no-pointer type name with "::", and every other target uses ".".
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class GetMember extends Value {
    private ClassType enumType_;
    private MemberDef member_;

    public String cppCode() {
        return CharBuffer.join3(getEnumType().cppNameNoPtr(), "::", targetMember(getMember()));
    }

    public String csCode() {
        return CharBuffer.join3(getEnumType().csName(), ".", targetMember(getMember()));
    }

    public final ClassType getEnumType() {
        return CheckProperty.isDefined(this, "enumType", enumType_);
    }
    public final MemberDef getMember() {
        return CheckProperty.isDefined(this, "member", member_);
    }
    
    public String javaCode() {
        return CharBuffer.join3(getEnumType().javaName(), ".", targetMember(getMember()));
    }
    
    public String jsCode() {
        return CharBuffer.join3(getEnumType().jsName(), ".", targetMember(getMember()));
    }
    
    public String ocCode() {
        return CharBuffer.join3(getEnumType().ocNameNoPtr(), ".", targetMember(getMember()));
    }
    
    public final void setEnumType(ClassType value) { enumType_ = value; }
    public final void setMember(MemberDef value) { member_ = value; }
    
    public String swiftCode() {
        return CharBuffer.join3(getEnumType().swiftName(), ".", targetMember(getMember()));
    }
    
    /**
     * Uses the source names rather than target names, so enum Color with member Red gives
     * "Color.Red".
     */
    public String simpleXS() { return CharBuffer.join3(getEnumType().getName(), ".", getMember().getName()); }
}
