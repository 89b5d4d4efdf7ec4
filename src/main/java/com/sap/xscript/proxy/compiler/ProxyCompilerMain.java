/*
 * Command-line driver that runs ProxyCompiler in up to five passes, each with more permissive CSDL
 * options than the last, and stops at the first pass that succeeds; it can then pass the generated
 * file to a CompilerMain. Arguments after the first "-xsc" go to CompilerMain, and a trailing
 * "-version" only prints the version. run keeps its state in fields: the split argument lists, the
 * compiler of the latest pass, the output captured on success and the error of the latest failed
 * pass, which decides whether the run ends in failure. Setters such as setEmbedded and setCanRetry
 * must be called before run to take effect.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.compiler.CompilerMain;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.CurrentProcess;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemConsole;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.DataInternal;
import com.sap.xscript.data.StringList;

public class ProxyCompilerMain {
    public final StringList getArguments() {
        return arguments_;
    }

    public final boolean getCanRetry() {
        return canRetry_;
    }

    public final ProxyCompiler getCompiler() {
        // CheckProperty.isDefined guards the field, which stays unset until run has started at
        // least one pass.
        return CheckProperty.isDefined(this, "compiler", compiler_);
    }

    /**
     * Builds a fresh ProxyCompiler for each pass and stores it, so after run the public
     * getCompiler returns the compiler of the last pass attempted.
     */
    private ProxyCompiler getCompiler(int csdlOptions) {
        ProxyCompiler compiler = createCompiler(getArguments(), getEmbedded(), csdlOptions);

        setCompiler(compiler);
        return compiler;
    }

    public final boolean getEmbedded() {
        return embedded_;
    }

    public final RuntimeException getError() {
        return error_;
    }

    public final String getOutput() {
        return output_;
    }

    public final CompilerMain getXsc() {
        return xsc_;
    }

    public final StringList getXscArguments() {
        return xscArguments_;
    }

    /**
     * Copies the raw arguments into a StringList before running; DebugConsole is flushed only when
     * run returns normally, and any RuntimeException goes to DebugConsole.mainException instead.
     */
    public static void main(String[] args) {
        ProxyCompilerMain app = new ProxyCompilerMain();
        StringList arguments = new StringList();
        for (final String arg: args) arguments.add(arg);

        app.setArguments(arguments);

        try {
            app.run();
            DebugConsole.flush();
        }
        catch (RuntimeException ex) {
            DebugConsole.mainException(ex);
        }
    }

    public void run() {
        StringList arguments = getArguments();

        // Only a final "-version" counts, e.g. "a.xml -version" prints the version but "-version
        // a.xml" does not.
        if (!arguments.isEmpty() && StringOperator.equal(arguments.last(), "-version")) {
            SystemConsole.writeLine(CharBuffer.join2("ProxyCompiler version ", DataInternal.xsVersion));
            return ;
        }

        // If "-xsc" option specified, split the argument list accordingly
        int n = arguments.length();

        // Splits at the first "-xsc" only, e.g. [a, -xsc, b, -xsc] leaves [a] for the proxy
        // compiler and [b, -xsc] for CompilerMain.
        for (int i = 0; i < n; i++) {
            String arg = arguments.get(i);

            if (StringOperator.equal(arg, "-xsc")) {
                // The CompilerMain is created only here, so without "-xsc" the xsc_ field stays
                // null and the final compile step is skipped.
                setXsc(createXsc(getEmbedded()));
                setXscArguments(arguments.slice(i + 1));
                arguments = arguments.slice(0, i);
                break;
            }
        }

        setArguments(arguments);

        // Execute possibly multiple passes of CSDL parsing and code generation,
        // stopping at the first pass which succeeds; the passes are different
        // CSDL runtime options which allow ignoring, ruling out or working around
        // possible issues causing the code generation exception in the first place.
        final boolean debug = SystemEnvironment.getBoolean("PROXY_COMPILER_DEBUG");
        // With retries disabled only pass 1 runs, using CSDL options 0.
        int lastPass = getCanRetry() ? 5 : 1;

        // Capture starts once before all passes and is read after each successful compile.
        DebugConsole.startCapture();

        // nextPass is reset to pass + 1 at the top of every iteration, so a failed pass moves on
        // to the next one in order.
        for (int pass = 1, nextPass = pass; pass <= lastPass; pass = nextPass) {
            nextPass = (pass + 1);
            try {
                // Cleared first so that a later successful pass leaves no error behind, and only
                // the failure of the final pass attempted survives the loop.
                setError((RuntimeException) null);

                int options = 0;
                switch (pass) {
                    case 1:
                        options = 0;
                        break;
                    case 2:
                        showDivider();
                        DebugConsole.info("Retrying with heuristic-based resolution of undefined annotation terms.");
                        options = 512 /* ResolveUndefinedTerms */ ;
                        break;
                    case 3:
                        showDivider();
                        DebugConsole.info("Retrying with relaxation of errors to warnings for undefined annotation terms.");
                        options = 1024 /* WarnAboutUndefinedTerms */ ;
                        break;
                    case 4:
                        showDivider();
                        DebugConsole.info("Retrying with all external vocabulary references disabled.");
                        // 1024 + 56 = 1080: undefined terms only warn, and the external, internal
                        // and standard reference bits are all set.
                        options = 1024 /* WarnAboutUndefinedTerms */ +
                            56 /* IgnoreAllReferences */ ;
                        break;
                    case 5:
                        showDivider();
                        DebugConsole.info("Retrying with all external vocabulary references and annotations disabled.");
                        // 56 + 64 = 120: drops the undefined-term warning bit and adds ignoring
                        // EDM annotations on top of ignoring all references.
                        options = 56 /* IgnoreAllReferences */ +
                            64 /* IgnoreEdmAnnotations */ ;
                        break;
                    default:
                        // Cannot be reached while lastPass is at most 5.
                        throw new UndefinedException();
                }

                // Process command line arguments and execute code generation.
                getCompiler(options).run();

                // Keep the captured output; without "Undefined term" messages in the
                // first pass, the undefined-term retries (passes 2 and 3) are skipped
                String captured = DebugConsole.getCaptured();

                // Output is recorded only for a pass that completes; a failed pass leaves the
                // earlier value in place.
                setOutput(captured);
                switch (pass) {
                    case 1:
                        if (!StringFunction.includes(captured, "Undefined term")) {
                            nextPass = IntMath.max(4, nextPass);
                        }
                        break;
                }

                // Ok, we succeeded
                break;
            }
            catch (RuntimeException error) {
                // The warning is logged only when retries are allowed, but the error is recorded
                // in either case so the loop can report it.
                if (getCanRetry()) {
                    DebugConsole.warn("Exception during proxy generation (might be recoverable)", error, debug);
                }

                setError(error);
            }
        }

        RuntimeException lastError = getError();
        // Non-null here only when the last pass attempted threw.
        if (lastError != null) {
            // Fail
            DebugConsole.error("Proxy generation failed", lastError, debug);
            // In embedded mode the error is rethrown to the caller instead of ending the process
            // with exit code 1.
            if (getEmbedded()) throw lastError;

            CurrentProcess.exit(1);
        }

        DebugConsole.info("Proxy generation completed");

        // Have we been asked to call the XScript compiler?
        CompilerMain xsc = getXsc();

        if (xsc != null) {
            // After a successful loop this is the compiler from the pass that succeeded, whose
            // output file is handed to CompilerMain.
            ProxyCompiler pc = getCompiler();
            String xsFile = pc.getOutputFile();
            String xscHome = SystemEnvironment.getString("XSCRIPT_HOME");

            // Order matters: "-X:home", the XSCRIPT_HOME value and the generated file come first,
            // and the arguments after "-xsc" are appended after them.
            xsc.setArguments(new StringList().addThis( "-X:home" ).addThis(xscHome).addThis(xsFile));

            xsc.getArguments().addAll(getXscArguments());
            xsc.run();
        }
    }

    public final void setArguments(StringList value) {
        arguments_ = value;
    }

    public final void setCanRetry(boolean value) {
        canRetry_ = value;
    }

    public final void setCompiler(ProxyCompiler value) {
        compiler_ = value;
    }

    public final void setEmbedded(boolean value) {
        embedded_ = value;
    }

    public final void setError(RuntimeException value) {
        error_ = value;
    }

    public final void setOutput(String value) {
        output_ = value;
    }

    public final void setXsc(CompilerMain value) {
        xsc_ = value;
    }

    public final void setXscArguments(StringList value) {
        xscArguments_ = value;
    }

    private void showDivider() {
        DebugConsole.info("--------------------------------------------------------------------------------");
    }

    private static ProxyCompiler createCompiler(StringList arguments, boolean embedded, int csdlOptions) {
        ProxyCompiler compiler = new ProxyCompiler();

        compiler.setArguments(arguments);
        compiler.setEmbedded(embedded);
        compiler.setCsdlOptions(csdlOptions);
        return compiler;
    }

    private static CompilerMain createXsc(boolean embedded) {
        CompilerMain xsc = new CompilerMain();

        xsc.setEmbedded(embedded);
        return xsc;
    }

    private StringList arguments_ = new StringList();

    private CompilerMain xsc_;

    /**
     * Stays the shared empty list unless "-xsc" was given.
     */
    private StringList xscArguments_ = StringList.empty;

    private boolean embedded_ = false;

    /**
     * Retries are on by default, so run tries up to five passes unless setCanRetry(false) is
     * called first.
     */
    private boolean canRetry_ = true;

    private ProxyCompiler compiler_;

    /**
     * Holds the exception of the last failed pass, or null once a pass succeeds.
     */
    private RuntimeException error_;

    private String output_ = "";
}
