/*
 * Holds the caught local variable and the body of one catch clause. Both getters route their field
 * through CheckProperty.isDefined instead of returning it directly.
 */
package com.sap.xscript.compiler;

public class CatchBlock {

    private LocalVariable local_;

    private Block body_;

    public final Block getBody() {
        return com.sap.xscript.core.CheckProperty.isDefined(this, "body", body_);
    }

    public final LocalVariable getLocal() {
        return com.sap.xscript.core.CheckProperty.isDefined(this, "local", local_);
    }

    public final void setBody(Block value) {
        body_ = value;
    }

    public final void setLocal(LocalVariable value) {
        local_ = value;
    }
}
