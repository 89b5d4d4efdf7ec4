package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringList;

public class SwiftDocGenerator {

	private Compiler compiler_;

	private String location_ = "";

	/**
	 * Adds document comments and inserts them at the current position.
	 */
	public void generate(CodeWriter code, String docText, CodeParameterList parameters) {
		final StringList lines = DocGenerator.docLines(docText);
		if (lines.isEmpty()) {
			return;
		}

		// n can shrink when @hidden is met, which ends the loop after the current line.
		int n = lines.length();
		// Cleared by the first tag line, so at most one "///" separator is written before the tag
		// block.
		boolean firstDash = true;
		boolean firstLine = true;
		String line = "";
		for (int i = 0; i < n; i++) {
			line = lines.get(i);

			// skip lines referring to the table of contents
			if (StringFunction.includes(line, "(SAP-XScript-TOC.html"))
				continue;

			String t = StringFunction.trim(line);

			// @if cases are presented depending on their validity for the
			// specified platform
			if (StringFunction.startsWith(t, "@if")) {
				String conditional = DocGenerator.getConditionalDoc(getCompiler(), getLocation(), t);
				// Null means the condition does not apply here, and the line is dropped.
				if (conditional == null) {
					continue;
				}

				line = conditional;
				// t is derived again so the tag checks below see the rewritten line.
				t = StringFunction.trim(line);
			}

			// @hidden cases are presented as body-less lines; the remaining
			// content of a documentation is ignored at that point.
			if (StringFunction.includes(t, "@hidden")) {
				line = ":nodoc: For internal use only.";
				// Setting n to i ends the loop after this line and also bounds the @throw
				// lookahead.
				n = i;
			}

			// special case handling for Swift-doc formatting
			if (StringFunction.startsWith(t, "@throw ")) {
				String desc = StringFunction.trim(StringFunction.slice(t, "@throw ".length()));
				line = CharBuffer.join2("- Throws: ", desc);

				// Consecutive @throw lines merge into one entry: "@throw A." and "@throw B."
				// become "- Throws: A, B.".
				while (i + 1 < n && StringFunction.startsWith(StringFunction.trim(lines.get(i + 1)), "@throw ")) {
					i++;

					t = StringFunction.trim(StringFunction.slice(lines.get(i), "@throw ".length()));
					if (StringFunction.endsWith(line, ".")) {
						line = StringFunction.slice(line, 0, -1);
					}
					line = CharBuffer.join3(line, ", ", t);
				}

				// Called after the lookahead, so the separator comes before the merged line.
				firstDash = secondParagraph(code, firstDash, firstLine);
			}
			else if (StringFunction.startsWith(t, "@return ")) {
				String result = StringFunction.trim(StringFunction.slice(t, "@return ".length()));

				firstDash = secondParagraph(code, firstDash, firstLine);

				line = CharBuffer.join2("- Returns: ", result);
			}
			else if (StringFunction.startsWith(t, "@param ")) {
				StringList parts = StringList.split(StringFunction.slice(t, "@param ".length()), " ").dropEmpty();
				// A missing name becomes "", which matches only a parameter with an empty name.
				String name = parts.length() < 1 ? "" : parts.get(0);
				String description = parts.length() < 1 ? "" : parts.slice(1).join(" ");

				// safety belt: skip parameters that are not documented within the method signature
				boolean found = false;

				for (int param_index = 0, param_count = parameters.length(); param_index < param_count; param_index++) {
					final CodeParameter param = parameters.get(param_index);
					if (!StringOperator.equal(param.getName(), name))
						continue;

					if (param.getPrefix() != null) {
						// The prefix is joined directly to the name, with no separator.
						name = CharBuffer.join2(param.getPrefix(), name);
					}

					found = true;
					break;
				}
	
				// @param lines for names that are not in the signature are dropped entirely.
				if (found == false) {
					continue;
				}

				firstDash = secondParagraph(code, firstDash, firstLine);
				line = CharBuffer.join4("- Parameter ", name, ": ", description);
			}
			else if (StringOperator.equal(t, "@see") || StringFunction.startsWith(t, "@see ")) {
				String also = StringFunction.trim(StringFunction.slice(t, "@see".length()));

				firstDash = secondParagraph(code, firstDash, firstLine);
				line = CharBuffer.join2("- SeeAlso: ", also);
			}
			else if (StringFunction.startsWith(t, "@example ")) {
				String exampleName = StringFunction.trim(StringFunction.slice(t, "@example ".length()));

				firstDash = secondParagraph(code, firstDash, firstLine);
				// Refers to an example file named "<name>.swift.mdpp".
				line = CharBuffer.join3("!EXAMPLE ", exampleName, ".swift.mdpp");
			}

			// format symbol references for Swift documentation
			line = resolveLinks(line, docText);

			// leading empty lines are skipped
			if (firstLine == true && line.length() == 0) {
				continue;
			}

			code.writeln(CharBuffer.join2("/// ", line));
			firstLine = false;
		}
	}

	public static void generateClassDoc(ClassWriter cw) {
		// safetybelt: only when using Swift
		if (!cw.getCompiler().getGenerateSwiftDoc()) return;

		// An empty parameter list is passed, so every @param line in class docs is dropped.
		SwiftDocGenerator.newGenerator(cw.getName(), cw.getCompiler()).generate(cw, cw.getDocText(), CodeParameterList.empty);
	}

	public static void generateFieldDoc(ClassWriter cw, Field field, String targetName) {
		Ignore.valueOf_string(targetName);

		// safetybelt: only when using Swift
		if (!cw.getCompiler().getGenerateSwiftDoc()) return;

		String docText = field.getDocText();
		// Fields with no doc text produce no output.
		if (docText.length() == 0) return;

		SwiftDocGenerator.newGenerator(CharBuffer.join3(cw.getName(), ".", field.getName()), cw.getCompiler()).generate(cw, docText, CodeParameterList.empty);
	}

	public static void generateMethodDoc(MethodWriter mw, String targetName, boolean isAsync) {
		Ignore.valueOf_string(targetName);

		// safetybelt: only when using Swift
		if (!mw.getCompiler().getGenerateSwiftDoc()) return;

		String docText = mw.getDocText();
		if (docText.length() == 0) {
			// Undocumented methods with these four names get standard text; other names keep the
			// empty text.
			switch (mw.getName()) {
				case "toString":
					docText = "@return A string representation of this object.";
					break;

				case "withCause":
					docText = "@return A new exception with the specified root cause.\n@param cause Root cause.";
					break;

				case "withMessage":
					docText = "@return A new exception with the specified message text.\n@param message Message text.";
					break;

				case "withCauseAndMessage":
					docText = "@return A new exception with the specified root cause and message text.\n@param cause Root cause.\n@param message Message text.";
					break;
			}
		}

		if (isAsync) {
			// The prefix goes before the first line, so it heads the summary.
			docText = CharBuffer.join2("(Asynchronous) ", docText);
		}

		// The location "Class.method" is what getConditionalDoc receives.
		SwiftDocGenerator.newGenerator(CharBuffer.join3(mw.getParent().getName(), ".", mw.getName()), mw.getCompiler()).generate(mw, docText, mw.getParameters());
	}

	public final Compiler getCompiler() {
		return CheckProperty.isDefined(this, "compiler", compiler_);
	}

	public final String getLocation() {
		return location_;
	}

	/**
	 * Rewrites `[&lt;symbol&gt;]`-formatted links in a documentation line for
	 * Swift. The following rules apply:
	 * 
	 * <ol>
	 * <li>Links followed by "(" or "&lt;" are left unchanged.</li>
	 * <li>If the link starts with "xscript.", the package part is dropped.</li>
	 * <li>If the link is defined somewhere in the documentation text (as
	 * <code>[&lt;link&gt;]:</code>), use <code>[&lt;link&gt;]</code>, otherwise
	 * default to <code>`&lt;link&gt;`</code>.</li>
	 * </ol>
	 * 
	 * @param line
	 *            Document line that should be processed.
	 * @param text
	 *            (Full) Document text; required for identifying known symbols.
	 * @return Document line with evaluated references.
	 */
	public String resolveLinks(String line, String text) {
		// Only the backquoted forms are replaced; bare null and this stay as they are.
		line = StringFunction.replaceAll(line, "`null`", "`nil`");
		line = StringFunction.replaceAll(line, "`this`", "`self`");

		int start = 0;
		while (true) {
			final int pos = StringFunction.indexOf(line, "[", start);
			if (pos == -1)
				break;

			// safety belt: check if the text was quoted and ignore it if that is
			// the case
			if (pos > 0 && line.charAt(pos - 1) == '\\') {
				// An escaped "[" is passed over; the search resumes one position further on.
				start++;
				continue;
			}

			final int end = StringFunction.indexOf(line, "]", pos + 1);
			// An unmatched "[" stops processing for the rest of the line.
			if (end == -1)
				break;

			String prefix = StringFunction.slice(line, 0, pos);
			String link = StringFunction.substring(line, pos + 1, end);
			String suffix = StringFunction.slice(line, end + 1);

			// links that are already followed by a target are left as they are
			if (StringFunction.startsWith(suffix, "(") || StringFunction.startsWith(suffix, "<")) {
				start = end + 1;
				continue;
			}
			
			// reference-style link: "[label][link]"
			String label = null;
			if (StringFunction.startsWith(suffix, "[")) {
				// In "[label][link]", the second bracket holds the link and the first holds the
				// label.
				label = link;
				
				String rest = StringFunction.slice(suffix, 1);
				link = StringFunction.beforeFirst(rest, "]");
				suffix = StringFunction.afterFirst(rest, "]");
			}

			if (StringFunction.startsWith(link, "xscript.")) {
				// Example: "xscript.data.StringList" sliced at 9 gives "ata.StringList", and the
				// text after the first "." gives "StringList".
				link = StringFunction.afterFirst(StringFunction.slice(link, 9), ".");
			}

			// The link stays a reference only when the text defines "[link]:". Otherwise it
			// becomes a code span and any label is dropped.
			if (StringFunction.includes(text, CharBuffer.join3("[", link, "]:"))) {
				link = CharBuffer.join3("[", link, "]") ;

				if (label != null) {
					link = CharBuffer.join4("[", label, "]", link);
				}
			}
			else {
				link = CharBuffer.join3("`", link, "`");
			}

			line = CharBuffer.join3(prefix, link, suffix);
			// Scanning resumes after the rewritten link, so the brackets just inserted are not
			// scanned again.
			start = prefix.length() + link.length();
		}

		return line;
	}

	public boolean secondParagraph(CodeWriter code, boolean firstDash, boolean firstLine) {
		// A "///" separator is written only before the first tag, and only after a doc line has
		// been emitted into a non-empty writer.
		if (firstDash && !code.isEmpty() && !firstLine) {
			code.writeln("///");
		}
		// Always returns false, so the caller's firstDash is cleared after the first tag.
		return false;
	}

	public final void setCompiler(Compiler value) {
		compiler_ = value;
	}

	public final void setLocation(String value) {
		location_ = value;
	}

	private static SwiftDocGenerator newGenerator(String location, Compiler compiler) {
		final SwiftDocGenerator generator = new SwiftDocGenerator();
		generator.setLocation(location);
		generator.setCompiler(compiler);
		return generator;
	}
}
