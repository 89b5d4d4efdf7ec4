/*
 * Command-line entry point for the compiler. main copies the arguments into a StringList and calls
 * run, which either prints the version or builds a Compiler and runs it. On failure run reports
 * the error and stores it in error. It then rethrows the error when embedded, and otherwise ends
 * the process with exit code 1.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CurrentProcess;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemConsole;
import com.sap.xscript.data.StringList;

public class CompilerMain
{
	/**
	 * Builds the Compiler, not a CompilerMain, from the arguments and the embedded flag.
	 */
	private static Compiler create(StringList arguments_init_, boolean embedded_init_)
	{
		Compiler result_ = new Compiler();
		result_.setArguments(arguments_init_);
		result_.setEmbedded(embedded_init_);


		return result_;
	}

	public final StringList getArguments()
	{
		return arguments_;
	}
	private StringList arguments_ = new StringList();

	public final Compiler getCompiler()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", compiler_);
	}
	private Compiler compiler_;

	public final boolean getEmbedded()
	{
		return embedded_;
	}
	private boolean embedded_ = false;

	public final RuntimeException getError()
	{
		return error_;
	}
	private RuntimeException error_;

	public static void main(String[] args)
	{
		CompilerMain app_ = new CompilerMain();

		StringList arguments_local = new StringList();
		for (String item_ :args)
		{
			arguments_local.add(item_);
		}

		app_.setArguments(arguments_local);

		try
		{
			app_.run();
			// The console is flushed only after a normal run; an escaping exception goes to
			// mainException instead.
			DebugConsole.flush();
		}
		catch (RuntimeException error)
		{
			DebugConsole.mainException(error);
		}

	}

	public void run()
	{
		StringList arguments_ = getArguments();
		// "-version" is recognised only as the last argument; for example "a.xs -version" prints
		// the version and compiles nothing.
		if (((!arguments_.isEmpty()) && StringOperator.equal(arguments_.last(), "-version")))
		{
			SystemConsole.writeLine(CharBuffer.join2("Compiler version ", Compiler.version));
			return ;
		}

		try
		{
			Compiler compiler_ = create(getArguments(), getEmbedded());
			setCompiler(compiler_);
			compiler_.run();
		}
		catch (RuntimeException error)
		{
			// Whether a stack trace is dumped depends on the environment variable
			// XSC_DUMP_STACK_ON_ERROR.
			DebugConsole.error("Code compilation failed", error, getCompiler().trueInSystemEnvironment("XSC_DUMP_STACK_ON_ERROR"));
			setError(error);
			// In embedded mode the host caller receives the exception instead of the process
			// exiting.
			if (getEmbedded())
			{
				throw error;
			}


			CurrentProcess.exit(1);
		}

	}

	public final void setArguments(StringList value)
	{
		arguments_ = value;
	}

	public final void setCompiler(Compiler value)
	{
		compiler_ = value;
	}

	public final void setEmbedded(boolean value)
	{
		embedded_ = value;
	}

	public final void setError(RuntimeException value)
	{
		error_ = value;
	}

}
