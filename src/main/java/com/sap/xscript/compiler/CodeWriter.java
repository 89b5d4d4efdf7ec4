/*
 * Builds generated source text in a CharBuffer and writes finished text to files. writeln, begin,
 * end, ends and gap write into the buffer, and the current indent is applied at the start of each
 * writeln. begin raises the indent by 4 and end or ends lowers it again, so the two must be paired
 * for later lines to line up. In minify mode indentation and blank lines are left out, and begin
 * and end emit bare braces with no line breaks. getChild and forValue make fresh writers that
 * share the language and compiler, and createFile sends the finished text through the compiler's
 * renaming tool before writing it.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileWriter;

public class CodeWriter
{
	private static CodeWriter create(int language_init_, Compiler compiler_init_)
	{
		CodeWriter result_ = new CodeWriter();
		result_.setLanguage(language_init_);
		result_.setCompiler(compiler_init_);


		return result_;
	}

	public void append(String code)
	{
		getBuffer().append(code);
	}

	public void begin()
	{
		// When minifying, the brace is added with no indentation and no newline, but the indent
		// counter still rises, so end stays balanced.
		if (getCompiler().MINIFY_TS())
		{
			getBuffer().add('{');
		}
		else
		{
			writeln("{");
		}

		setIndent(getIndent() + 4);
	}

	public void createFile(String file, String text)
	{
		// Renaming runs over the whole text before writing. Parent directories are created first,
		// and the path is recorded in the compiler's list of output files.
		String text_local = getCompiler().getRenamingTool().process(text);

		FileManager.createParent(file);
		TextFileWriter.writeFile(file, text_local);
		getCompiler().getOutputFiles().add(file);
	}

	public void emitOCImports()
	{
		StringList values = getCompiler().getOcImports().values();
		int count_ = values.length();
		for (int i = 0;i < count_ ;i++ )
		{
			String file = values.get(i);
			writeln(CharBuffer.join3("#import \"", file, "\""));
		}
	}

	public void emitSwiftImports()
	{	
	    // Modules are emitted in sorted order. An entry may carry a condition after "#if"; for
	    // example "Foo #if os(iOS)" becomes "#if os(iOS)", then "import Foo;", then "#endif". The
	    // index+3 step skips the three characters of "#if".
	    StringList values = getCompiler().getSwiftImports().sortedValues();
		int count_ = values.length();
		for (int i = 0;i < count_ ;i++ )
		{
			String moduleName = values.get(i);
			int index = StringFunction.indexOf(moduleName,"#if");
			if (index != -1)
			{
			    String condition = StringFunction.trim(StringFunction.slice(moduleName,index+3));
			    moduleName = StringFunction.trim(StringFunction.slice(moduleName,0,index));
			    writeln(CharBuffer.join2("#if ",condition));
			    writeln(CharBuffer.join3("import ", moduleName, ";"));
			    writeln("#endif");
			}
			else
			{
			    writeln(CharBuffer.join3("import ", moduleName, ";"));
			}
		}
	}

	public void end()
	{
		// The indent drops before the brace is written, so the closing brace lines up with the
		// line that opened the block.
		setIndent(getIndent() - 4);
		if (getCompiler().MINIFY_TS())
		{
			getBuffer().add('}');
		}
		else
		{
			writeln("}");
		}
	}

	public void ends()
	{
		setIndent(getIndent() - 4);
		// Unlike end, this does not check for minify mode, so it always writes a full line.
		writeln("};");
	}

	public static CodeWriter forValue(Value value)
	{
		Compiler compiler_ = value.getCompiler();
		return create(compiler_.getLanguage(), compiler_);
	}

	public void gap()
	{
		// Adds a blank line unless minifying. It also does nothing when the buffer already ends in
		// "\n\n", in "{\n", or in a '\b' character. A buffer shorter than 2 characters always gets
		// a newline.
		if (getCompiler().MINIFY_TS())
		{
			return;
		}

		CharBuffer buffer_ = getBuffer();
		int length_ = buffer_.getLength();
		if (length_ < 2)
		{
			newline();
			return;
		}

		char previous_ = buffer_.get(length_ - 2);
		char current_ = buffer_.get(length_ - 1);
		if (current_ == '\b')
		{
			return;
		}

		if (current_ == '\n')
		{
			if ((previous_ == '\n') || (previous_ == '{'))
			{
				return;
			}
		}

		newline();
	}

	public final CharBuffer getBuffer()
	{
		return buffer_;
	}
	private CharBuffer buffer_ = new CharBuffer();

	public CodeWriter getChild()
	{
		return create(getLanguage(), getCompiler());
	}

	public String getCode()
	{
		return getBuffer().toString();
	}

	public String getCodeOneLine()
	{
		String code_ = getBuffer().toString();
		// Each line is trimmed, empty lines are dropped, and the rest are joined with single
		// spaces; for example "{\n    x;\n}\n" becomes "{ x; }".
		StringList oldLines_ = StringList.split(code_, "\n");
		StringList newLines_ = new StringList((oldLines_.length()));
		int count_ = oldLines_.length();
		for (int i = 0;i < count_ ;i++ )
		{
			String line = oldLines_.get(i);
			line = StringFunction.trim(line);
			if (line.length() == 0)
			{
				continue;
			}

			newLines_.add(line);

		}

		return newLines_.join(" ");
	}

	public final Compiler getCompiler()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", compiler_);
	}
	private Compiler compiler_;

	public final int getIndent()
	{
		return indent_;
	}
	private int indent_ = 0;

	public final int getLanguage()
	{
		return language_;
	}
	private int language_ = 0;

	public final Location getLocation()
	{
		return location_;
	}
	private Location location_;

	public boolean isEmpty()
	{
		return getBuffer().getLength() == 0;
	}

	public void newline()
	{
		getBuffer().add('\n');
	}

	public final void setBuffer(CharBuffer value)
	{
		buffer_ = value;
	}

	public final void setCompiler(Compiler value)
	{
		compiler_ = value;
	}

	public final void setIndent(int value)
	{
		indent_ = value;
	}

	public final void setLanguage(int value)
	{
		language_ = value;
	}

	public final void setLocation(Location value)
	{
		location_ = value;
	}

	public String targetClass(String name)
	{
		return getCompiler().targetClass(name);
	}

	public String targetField(String name)
	{
		return getCompiler().targetField(name);
	}

	public String targetGetter(PropertyDef p)
	{
		return getCompiler().targetGetter(p);
	}

	public String targetLabel(String name)
	{
		return getCompiler().targetLabel(name);
	}

	public String targetMember(MemberDef m)
	{
		return getCompiler().targetMember(m);
	}

	public String targetMethod(FunctionDef f)
	{
		return getCompiler().targetMethod(f);
	}

	public String targetName(String name)
	{
		return getCompiler().targetName(name);
	}

	public String targetParam(String name)
	{
		return getCompiler().targetParam(name);
	}

	public String targetSetter(PropertyDef p)
	{
		return getCompiler().targetSetter(p);
	}

	public String targetVar(String name)
	{
		return getCompiler().targetVar(name);
	}

	public CodeWriter withIndent(int indent)
	{
		// Sets an absolute indent rather than adding to the current one, and returns this so calls
		// can be chained.
		setIndent(indent);

		return this;
	}

	public void writeln(String line)
	{
		Compiler compiler_ = getCompiler();
		CharBuffer buffer_ = getBuffer();
		// In minify mode no leading spaces are written, whatever the current indent is.
		int i = ((compiler_.MINIFY_TS()) ? (0) : getIndent());
		for (;i > 0;i -- )
		{
			buffer_.add(' ');
		}

		// for this target language a trailing ';' is dropped
		if (getLanguage() == 7)
		{
			int count_ = line.length();
			// A line that is just ";" has length 1 and is kept as is; "x = 1;" is written as "x =
			// 1".
			if (count_ > 1)
			{
				char last = line.charAt(count_ - 1);
				if (last == ';')
				{
					count_ -- ;
				}
			}

			for (int i2 = 0;i2 < count_ ;i2 ++ )
			{
				buffer_.add(line.charAt(i2));
			}

		}
		else
		{
			buffer_.append(line);
		}

		// Every line ends with '\n', even in minify mode.
		buffer_.add('\n');
	}

}
