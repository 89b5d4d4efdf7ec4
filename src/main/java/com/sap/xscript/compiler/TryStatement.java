/*
 * Writes a try statement for each target. Java, C#, JavaScript and Objective-C share one shape:
 * the try keyword and block, then writeCatches with that target's catch header, then writeFinally.
 * C++ and Swift have no finally and rebuild it with a scope guard or a defer inside an enclosing
 * block, so their writers open and close extra blocks around the same catch writing. The
 * compiler's last-caught name is the only shared state, and writeCatches saves and restores it
 * around each catch body.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

/**
 * Represent a try statement: try { block } catch (NAME) { block } ... [finally { block }].
 */
public class TryStatement extends Statement {
    private Block tryBlock_;
    /**
     * Starts as an empty list and is never null; with no catch blocks, no catch headers are
     * written.
     */
    private CatchBlockList catchBlocks_ = new CatchBlockList();
    /**
     * May stay null, in which case no finally code is written for any target.
     */
    private Block finallyBlock_;

    public final CatchBlockList getCatchBlocks() {
        return catchBlocks_;
    }

    public final Block getFinallyBlock() {
        return finallyBlock_;
    }

    public final Block getTryBlock() {
        return CheckProperty.isDefined(this, "tryBlock", tryBlock_);
    }

    public final void setFinallyBlock(Block value) {
        finallyBlock_ = value;
    }

    public final void setTryBlock(Block value) {
        tryBlock_ = value;
    }

    /**
     * Writes each catch block after its header. While the body is written the compiler knows the
     * caught variable, so that "throw e;" of that variable is written as a rethrow (see
     * ThrowStatement.writeCS).
     */
    private void writeCatches(CodeWriter code, String headerStart, String headerEnd) {
        Compiler compiler = getCompiler();
        CatchBlockList catch_list = getCatchBlocks();
        int catch_count = catch_list.length();
        for (int catch_index = 0; catch_index < catch_count; catch_index++) {
            CatchBlock catchBlock = catch_list.get(catch_index);
            // The same name goes into the header and into lastCaught, so a throw of that variable
            // inside the body matches it.
            String name = catchBlock.getLocal().toCode();
            code.writeln(CharBuffer.join3(headerStart, name, headerEnd));
            // The previous name is saved so that a nested try inside this body can set its own,
            // and the outer name holds again once the body is written.
            String saveLastCaught = compiler.getLastCaught();
            compiler.setLastCaught(name);
            catchBlock.getBody().writeAsBlock(code);
            compiler.setLastCaught(saveLastCaught);
        }
    }

    private void writeFinally(CodeWriter code, String keyword) {
        Block finallyBlock = getFinallyBlock();
        // Java example: the header is "finally" and then the block; with no finally block, nothing
        // at all is written.
        if (finallyBlock != null) {
            code.writeln(keyword);
            finallyBlock.writeAsBlock(code);
        }
    }

    /**
     * C++ has no finally: the finally block is the body of a scope guard (xs_finally, which runs it
     * when it is destroyed) declared in a block around the try statement, so it runs however the
     * try block and the catch blocks are left, after a catch.
     */
    @Override
    public void writeCPP(CodeWriter code) {
        Block finallyBlock = getFinallyBlock();
        if (finallyBlock != null) {
            code.begin();
            // The lambda captures by reference ([&]), so the finally body can use the locals in
            // scope.
            code.writeln("xs_finally _finally([&]");
            code.begin();
            finallyBlock.writeNoBlock(code);
            // The lambda's block is closed by hand with "});", which also ends the xs_finally
            // constructor call, so the indent is lowered here rather than through end.
            code.setIndent(code.getIndent() - 4);
            code.writeln("});");
        }
        code.writeln("try");
        getTryBlock().writeAsBlock(code);
        writeCatches(code, "catch (xs_exception_ptr ", ")");
        // Closing the outer block ends the scope of _finally after the try and catch code.
        if (finallyBlock != null) {
            code.end();
        }
    }

    @Override
    public void writeCS(CodeWriter code) {
        code.writeln("try");
        getTryBlock().writeAsBlock(code);
        // The C# header is "catch (" plus the exception type's C# name, a space, the variable name
        // and ")".
        writeCatches(code, CharBuffer.join2(CharBuffer.join2("catch (", Type.EXCEPTION.csName()), " "), ")");
        writeFinally(code, "finally");
    }

    @Override
    public void writeJS(CodeWriter code) {
        code.writeln("try");
        getTryBlock().writeAsBlock(code);
        // JavaScript catch headers carry no type, only the variable name.
        writeCatches(code, "catch (", ")");
        writeFinally(code, "finally");
    }

    @Override
    public void writeJava(CodeWriter code) {
        code.writeln("try");
        getTryBlock().writeAsBlock(code);
        writeCatches(code, CharBuffer.join2(CharBuffer.join2("catch (", Type.EXCEPTION.javaName()), " "), ")");
        writeFinally(code, "finally");
    }

    @Override
    public void writeOC(CodeWriter code) {
        code.writeln("@try");
        getTryBlock().writeAsBlock(code);
        writeCatches(code, "@catch (NSException* ", ")");
        writeFinally(code, "@finally");
    }

    /**
     * Swift has no finally: the finally block is deferred at the start of an outer do block that
     * holds the do block and its catch clauses, so it runs however they are left, after a catch. A
     * deferred block cannot throw, so unless the method is no-throws (its calls use try!), the
     * finally block runs in a do block whose catch keeps the error, and the error is thrown after
     * the outer do block. When the do block or a catch clause is left by a return, break,
     * continue or error, the finally block's error is not thrown.
     */
    @Override
    public void writeSwift(CodeWriter code) {
        Block finallyBlock = getFinallyBlock();
        // With no finally block both flags are off, and only the do block and its catch clauses
        // are written.
        boolean keepError = finallyBlock != null && !getCompiler().getNoThrowsCaller();
        if (keepError) {
            code.writeln("do");
            code.begin();
            // Declared in the outer do so that it can still be read after the inner do, and the
            // deferred block with it, has ended.
            code.writeln("var _finallyError_: Error? = nil");
        }
        if (finallyBlock != null) {
            code.writeln("do");
            code.begin();
            // The defer is written first in the do block, so it is registered before the try body
            // runs.
            code.writeln("defer");
            if (keepError) {
                code.begin();
                code.writeln("do");
                finallyBlock.writeAsBlock(code);
                // The finally block's error is kept here instead of being thrown, because the
                // defer body cannot throw.
                code.writeln("catch let _error_");
                code.begin();
                code.writeln("_finallyError_ = _error_");
                code.end();
                code.end();
            }
            else {
                finallyBlock.writeAsBlock(code);
            }
        }
        code.writeln("do");
        code.begin();
        // The try body goes into the do's own block opened by begin, so writeNoBlock is used
        // instead of writeAsBlock.
        getTryBlock().writeNoBlock(code);
        code.end();
        // The Swift catch header is "catch let " plus the name, with nothing after it.
        writeCatches(code, "catch let ", "");
        // Closing this do block ends the scope that runs the deferred finally block.
        if (finallyBlock != null) {
            code.end();
        }
        if (keepError) {
            // The kept error is thrown only after the outer do's code has run; the outer block is
            // closed after it.
            code.writeln("if let _error_ = _finallyError_");
            code.begin();
            code.writeln("throw _error_");
            code.end();
            code.end();
        }
    }
}
