/*
 * Turns compiled package, class and member definitions into HTML reference pages: one page per
 * package, one per visible class, and a shared index. generate drives a run: it picks the target
 * languages and writes the package page. It then calls generateClass for each class, exception and
 * interface that ignoreClass accepts, and finally refreshes the package list and index. Every page
 * is built through the HtmlWriter held in html, which each page replaces, while inClass and
 * notInClass tell the doc helpers whether class-relative features such as [ThisType] and bare
 * member links apply. Doc text flows from docText, which fills in inherited or default text and
 * records docLocation, through printDesc or shortDesc for tag handling and then through
 * processText for link resolution and Markdown conversion.
 */
package com.sap.xscript.compiler;

public class DocGenerator {

	/**
	 * Compiler used for type resolution, class lookup, error reporting and output paths.
	 * getCompiler routes the read through CheckProperty.isDefined under the name "compiler", so
	 * set it before calling generate.
	 */
	private Compiler compiler_;
	public final Compiler getCompiler() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", this.compiler_);
	}
	public final void setCompiler(Compiler value) {
		this.compiler_ = value;
	}

	/**
	 * Writer for the page currently being built. generate, generateClass and updateIndex each
	 * install a fresh HtmlWriter here, and every helper that emits markup writes to whichever
	 * writer is current. A page's text must therefore be taken with toString before the next page
	 * replaces the writer.
	 */
	private HtmlWriter html_;
	public final HtmlWriter getHtml() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "html", this.html_);
	}
	public final void setHtml(HtmlWriter value) {
		html_ = value;
	}

	/**
	 * Package being documented; generate sets it first, and resolveType and resolveItemType use
	 * its location when resolving type names.
	 */
	private PackageDef inPackage_;
	public final PackageDef getInPackage() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "inPackage", this.inPackage_); 
	}
	public final void setInPackage(PackageDef value) {
		inPackage_ = value;
	}

	/**
	 * Class whose page is being generated, or briefly its parent while docText looks up an
	 * inherited description. It is only consulted while notInClass_ is false.
	 */
	private ClassDef inClass_;
	public final ClassDef getInClass() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "inClass", this.inClass_); 
	}
	public final void setInClass(ClassDef value) {
		inClass_ = value;
	}

	/**
	 * True outside generateClass. While it is false, docText inherits text from the superclass and
	 * replaces [ThisType], and processText resolves bare [name] links against inClass_ and reports
	 * undefined references. generateClass clears it first and sets it back to true after writing
	 * its file.
	 */
	private boolean notInClass_ = true;
	public final boolean getNotInClass() {
		return this.notInClass_;
	}
	public final void setNotInClass(boolean value) {
		notInClass_ = value;
	}

	/**
	 * Function currently being summarised or detailed; generateClass updates it in both of its
	 * function loops.
	 */
	private FunctionDef inFunction_;
	public final FunctionDef getInFunction() {
		return this.inFunction_; 
	}
	public final void setInFunction(FunctionDef value) {
		inFunction_ = value;
	}

	/**
	 * Source location of the element whose doc text docText read last. printDesc and shortDesc
	 * pass it to getConditionalDoc as a source name, and processText reports undefined references
	 * at it, so docText has to run before those steps read it.
	 */
	private Location docLocation_;
	public final Location getDocLocation() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "docLocation", this.docLocation_); 
	}
	public final void setDocLocation(Location value) {
		docLocation_ = value;
	}

	/**
	 * One of class, enum, exception or interface, set by generateClass; printDesc puts it into the
	 * missing-documentation error for the class itself.
	 */
	private String kindOfClass_ = "";
	public final String getKindOfClass() {
		return this.kindOfClass_; 
	}
	public final void setKindOfClass(String value) {
		kindOfClass_ = value;
	}

	/**
	 * Label shown on the right of every page header; generate sets it before any page is built.
	 */
	private String classLibrary_ = "";
	public final String getClassLibrary() {
		return this.classLibrary_; 
	}
	public final void setClassLibrary(String value) {
		classLibrary_ = value;
	}

	private String genSelection_ = "";
	public final String getGenSelection() {
		return this.genSelection_; 
	}
	public final void setGenSelection(String value) {
		genSelection_ = value;
	}

	/**
	 * Per-language switches that generate derives from the compiler's HTML targets. Each one
	 * enables that language's row in the class, property and function definition tables and its
	 * entry in the example links.
	 */
	private boolean generateJava_ = false;
	public final boolean getGenerateJava() {
		return this.generateJava_; 
	}
	public final void setGenerateJava(boolean value) {
		generateJava_ = value;
	}

	private boolean generateCPP_ = false;
	public final boolean getGenerateCPP() {
		return this.generateCPP_; 
	}
	public final void setGenerateCPP(boolean value) {
		generateCPP_ = value;
	}

	private boolean generateCS_ = false;
	public final boolean getGenerateCS() {
		return this.generateCS_; 
	}
	public final void setGenerateCS(boolean value) {
		generateCS_ = value;
	}

	private boolean generateJS_ = false;
	public final boolean getGenerateJS() {
		return this.generateJS_; 
	}
	public final void setGenerateJS(boolean value) {
		generateJS_ = value;
	}

	private boolean generateOC_ = false;
	public final boolean getGenerateOC() {
		return this.generateOC_; 
	}
	public final void setGenerateOC(boolean value) {
		generateOC_ = value;
	}

	private boolean generateSwift_ = false;
	public final boolean getGenerateSwift() {
		return this.generateSwift_; 
	}
	public final void setGenerateSwift(boolean value) {
		generateSwift_ = value;
	}

	private com.sap.xscript.data.StringSet inheritedPropertySet_ = new com.sap.xscript.data.StringSet();
	public final com.sap.xscript.data.StringSet getInheritedPropertySet() {
		return this.inheritedPropertySet_; 
	}
	public final void setInheritedPropertySet(com.sap.xscript.data.StringSet value) {
		inheritedPropertySet_ = value;
	}

	private com.sap.xscript.data.StringSet inheritedFunctionSet_ = new com.sap.xscript.data.StringSet();
	public final com.sap.xscript.data.StringSet getInheritedFunctionSet() {
		return this.inheritedFunctionSet_; 
	}
	public final void setInheritedFunctionSet(com.sap.xscript.data.StringSet value) {
		inheritedFunctionSet_ = value;
	}

	public static final String AT_HIDDEN = "@hidden";
	/**
	 * Default for an undocumented function named new. docText later turns [ThisType] into
	 * [ClassName], which processText resolves into a link to the class page.
	 */
	public static final String NEW_DESCRIPTION = "Construct a new instance of [ThisType].";
	public static final String TO_STRING_DESCRIPTION = "@return A string representation of this object.";
	public static final String WITH_CAUSE_DESCRIPTION =
		"@return A new exception with the specified root cause.\n"+
		"@param cause Root cause.";
	public static final String WITH_MESSAGE_DESCRIPTION =
		"@return A new exception with the specified message text.\n"+
		"@param message Message text.";
	public static final String WITH_CAUSE_AND_MESSAGE_DESCRIPTION =
		"@return A new exception with the specified root cause and message text.\n"+
		"@param cause Root cause.\n"+
		"@param message Message text.";
	
	/**
	 * Writes an anchor to #name for the part of text before the first " (" and writes the rest as
	 * plain text after it. For "MAX (private)" the link reads "MAX" and " (private)" follows
	 * outside the link. A non-null title becomes the anchor's title attribute.
	 */
	public void addConstantHashLink(ConstantDef c, String text, String title) {
		HtmlWriter html = this.getHtml();
		String prefix = text;
		String suffix = "";
		int paren = com.sap.xscript.core.StringFunction.indexOf(text, " (");
		if (paren != -1) {
			prefix = com.sap.xscript.core.StringFunction.substring(text, 0, paren);
			suffix = com.sap.xscript.core.StringFunction.substring(text, paren);
		}
		if (title == null) {
			html.text1("a", prefix, "href", com.sap.xscript.core.CharBuffer.join2("#", c.getName()));
		} else {
			html.text2("a", prefix, "href", com.sap.xscript.core.CharBuffer.join2("#", c.getName()), "title", title);
		}
		html.write(suffix);
	}
	
	/**
	 * Appends a link to ref's example page in one target language, but only when that page already
	 * exists in the output directory. ref must contain a dot: "Demo.run" with code "oc" gives the
	 * page name "Demo.m", because Objective-C uses "m" while the others use their code as is, and
	 * the link target "Demo.m.html#run". Without a dot nothing is added.
	 */
	public void addExampleLink(String ref, String languageCode, String languageName, com.sap.xscript.data.StringList links) {
		int lastDot = com.sap.xscript.core.StringFunction.lastIndexOf(ref, ".");
		if (lastDot == -1) {
			return;
		}
		String theClass = com.sap.xscript.core.StringFunction.substring(ref, 0, lastDot);
		String theFunction = com.sap.xscript.core.StringFunction.substring(ref, lastDot+1);
		String suffix = com.sap.xscript.core.StringOperator.equal(languageCode, "oc") ? "m" : languageCode;
		String name = com.sap.xscript.core.CharBuffer.join3(theClass, ".", suffix);
		String file = this.getHtmlFile(name);
		if (com.sap.xscript.file.FileManager.fileExists(file)) {
			String link = com.sap.xscript.core.CharBuffer.join7(
				" &nbsp;&nbsp;<a href=\"", name, ".html#", theFunction, "\">", languageName, "</a>");
			links.add(link);
		}
	}
	
	/**
	 * Uses the same prefix and suffix split as addConstantHashLink. The #name it links to is the
	 * anchor that sectionTitle writes when generateClass emits the function's detail section under
	 * the function's name.
	 */
	public void addFunctionHashLink(FunctionDef f, String text) {
		HtmlWriter html = this.getHtml();
		String prefix = text;
		String suffix = "";
		int paren = com.sap.xscript.core.StringFunction.indexOf(text, " (");
		if (paren != -1) {
			prefix = com.sap.xscript.core.StringFunction.substring(text, 0, paren);
			suffix = com.sap.xscript.core.StringFunction.substring(text, paren);
		}
		html.text1("a", prefix, "href", com.sap.xscript.core.CharBuffer.join2("#", f.getName()));
		html.write(suffix);
	}
	
	/**
	 * Links to the page name built by getLink, relative to the output directory, such as
	 * "util.Map.html".
	 */
	public void addLink(PackageDef pkg, ClassDef cls, String text) {
		HtmlWriter html = this.getHtml();
		html.text1("a", text, "href", this.getLink(pkg, cls));
	}
	
	/**
	 * Property version of the split link. generateClass writes a detail section anchored by
	 * p.getName(), which is where this #name lands.
	 */
	public void addPropertyHashLink(PropertyDef p, String text) {
		HtmlWriter html = this.getHtml();
		String prefix = text;
		String suffix = "";
		int paren = com.sap.xscript.core.StringFunction.indexOf(text, " (");
		if (paren != -1) {
			prefix = com.sap.xscript.core.StringFunction.substring(text, 0, paren);
			suffix = com.sap.xscript.core.StringFunction.substring(text, paren);
		}
		html.text1("a", prefix, "href", com.sap.xscript.core.CharBuffer.join2("#", p.getName()));
		html.write(suffix);
	}
	
	/**
	 * Emits the CSS for the code and data table classes that all pages use; call it inside head.
	 */
	public void addStyle() {
		HtmlWriter html = this.getHtml();
		html.begin("style");
		html.writeln("table.code { border-collapse: collapse; }");
		html.writeln("table.data { border-collapse: collapse; }");
		html.writeln("th.code { background-color: white; padding-left: 1ex; padding-right: 1ex; }");
		html.writeln(
			"td.code { background-color: #D5DEE3; padding: 1ex; border: 1px solid black; }");
		html.writeln("th.data { background-color: #FFFF99; padding: 1ex; border: 1px solid black; }");
		html.writeln("td.data { padding: 1ex; border: 1px solid black; }");
		html.end("style");
	}
	
	/**
	 * Writes a type name, linked when it resolves to a class. The link text omits the package when
	 * the class lives in pkg and is qualified otherwise, and a trailing "?" on the source type is
	 * kept after the link. Function types are spaced out instead, so "int,string=>bool" becomes
	 * "int, string => bool". Any other type is written as escaped text.
	 */
	public void addTypeLink(PackageDef pkg, String type) {
		HtmlWriter html = this.getHtml();
		Type t = this.getCompiler().resolveType(type, pkg.getLocation());
		ClassDef cls = null;
		if (t instanceof ClassType) {
			ClassType classType = (ClassType) t;
			cls = classType.classType().getDefinition();
		}
		if (cls != null) {
			String text = "";
			if (com.sap.xscript.core.NullableString.hasValue(cls.getPackageName(), pkg.getName())) {
				text = cls.getName();
			} else {
				text = com.sap.xscript.core.CharBuffer.join3(cls.getPackageName(), ".", cls.getName());
			}
			html.writelnNoEscape(
				com.sap.xscript.core.CharBuffer.join6(
					"<a href=\"", this.getLink(com.sap.xscript.core.NullableObject.getValue(cls.getMyPackage()), cls), "\">", text, "</a>",
					(com.sap.xscript.core.StringFunction.endsWith(type, "?") ? "?" : "")));
		} else if (com.sap.xscript.core.StringFunction.includes(type, "=>")) {
			String prefix = com.sap.xscript.core.StringFunction.beforeFirst(type, "=>");
			String suffix = com.sap.xscript.core.StringFunction.afterFirst(type, "=>");
			html.writeln(
				com.sap.xscript.core.CharBuffer.join3(
					com.sap.xscript.core.StringFunction.replaceAll(prefix, ",", ", "), " => ", suffix));
		} else {
			html.writeln(type);
		}
	}
	
	public Location atLocation(String file, int line) {
		return newLocation(file, line, 0);
	}
	
	public void checkHtml(String fileName, String htmlText, Location location) {
		com.sap.xscript.core.Ignore.valueOf_string(fileName);
		com.sap.xscript.core.Ignore.valueOf_string(htmlText);
		com.sap.xscript.core.Ignore.valueOf_any(location);
	}
	
	/**
	 * Returns the attribute suffix for a class title via joinAtts, such as " (abstract, static)",
	 * or "" when none applies.
	 */
	public String classAtts(ClassDef cls) {
		com.sap.xscript.data.StringList atts = new com.sap.xscript.data.StringList();
		if (cls.getAttributes().isInternal()) {
			atts.add("internal");
		}
		if (cls.getAttributes().isAbstract()) {
			atts.add("abstract");
		}
		if (cls.getAttributes().isStatic()) {
			atts.add("static");
		}
		return this.joinAtts(atts);
	}
	
	/**
	 * Constants show only the private and internal markers.
	 */
	public String constantAtts(ConstantDef c) {
		com.sap.xscript.data.StringList atts = new com.sap.xscript.data.StringList();
		if (c.getAttributes().isPrivate()) {
			atts.add("private");
		}
		if (c.getAttributes().isInternal()) {
			atts.add("internal");
		}
		return this.joinAtts(atts);
	}
	
	/**
	 * Splits doc text on newlines and drops blank or whitespace-only lines from both ends while
	 * keeping inner blank lines. For "\n  \nA\n\nB\n" the split gives "", "  ", "A", "", "B", "",
	 * and the result is A, empty, B.
	 */
	public static com.sap.xscript.data.StringList docLines(String docText) {
		com.sap.xscript.data.StringList lines = com.sap.xscript.data.StringList.split(docText, "\n");
		while (! lines.isEmpty()) {
			String first = com.sap.xscript.core.StringFunction.trim(lines.first());
			if (first.length() != 0) {
				break;
			}
			lines.removeFirst();
		}
		while (! lines.isEmpty()) {
			String last = com.sap.xscript.core.StringFunction.trim(lines.last());
			if (last.length() != 0) {
				break;
			}
			lines.removeLast();
		}
		return lines;
	}
	
	/**
	 * Returns an element's doc text ready for parsing, with side effects: it records the element's
	 * location in docLocation and stores the resolved text back into the element. Empty text is
	 * filled first from a same-named property or function of the superclass, inside a class page
	 * only, and then from the built-in defaults. Finally [ThisType] becomes [ClassName], tabs
	 * become spaces and the result is trimmed.
	 */
	public String docText(Object element) {
		String text = "";
		if (element instanceof PackageDef) {
			PackageDef pkg = (PackageDef) element;
			text = pkg.getDocText();
			this.setDocLocation(pkg.getLocation());
		} else if (element instanceof ClassDef) {
			ClassDef cls = (ClassDef) element;
			text = cls.getDocText();
			this.setDocLocation(cls.getLocation());
		} else if (element instanceof MemberDef) {
			MemberDef member = (MemberDef) element;
			text = member.getDocText();
			this.setDocLocation(member.getLocation());
		} else if (element instanceof ConstantDef) {
			ConstantDef constant = (ConstantDef) element;
			text = constant.getDocText();
			this.setDocLocation(constant.getLocation());
		} else if (element instanceof PropertyDef) {
			PropertyDef prop = (PropertyDef) element;
			text = prop.getDocText();
			this.setDocLocation(prop.getLocation());
		} else if (element instanceof FunctionDef) {
			FunctionDef func = (FunctionDef) element;
			text = func.getDocText();
			this.setDocLocation(func.getLocation());
		}
		// inClass is switched to the parent for the recursive call, so a parent whose own text is
		// empty can climb another level. The finally block restores it even if the lookup throws.
		// The text returned from the recursion already has [ThisType] replaced with the parent's
		// name.
		if (((text.length() == 0) && (! this.getNotInClass()))) {
			ClassDef cls = this.getInClass();
			String parentName = cls.getSuperName();
			if (parentName != null) {
				ClassDef parentClass = this.getCompiler().findRequiredClass(parentName, cls.getLocation());
				if (element instanceof PropertyDef) {
					PropertyDef prop = (PropertyDef) element;
					PropertyDef parentProp = parentClass.findProperty(prop.getName());
					if (parentProp != null) {
						this.setInClass(parentClass);
						try {
							text = this.docText(parentProp);
						} finally {
							this.setInClass(cls);
						}
					}
				} else if (element instanceof FunctionDef) {
					FunctionDef func = (FunctionDef) element;
					FunctionDef parentFunc = parentClass.findFunction(func.getName());
					if (parentFunc != null) {
						this.setInClass(parentClass);
						try {
							text = this.docText(parentFunc);
						} finally {
							this.setInClass(cls);
						}
					}
				}
			}
		}
		// Defaults apply after inheritance, so a documented parent's text takes precedence over
		// them. The exception check, which needs getInClass, is reached only for names other than
		// new and toString.
		if (((text.length() == 0) && (element instanceof FunctionDef))) {
			FunctionDef func = (FunctionDef) element;
			if (com.sap.xscript.core.StringOperator.equal(func.getName(), "new")) {
				text = NEW_DESCRIPTION;
			} else if (com.sap.xscript.core.StringOperator.equal(func.getName(), "toString")) {
				text = TO_STRING_DESCRIPTION;
			} else if (this.getInClass().isException()) {
				if (com.sap.xscript.core.StringOperator.equal(func.getName(), "withCause")) {
					text = WITH_CAUSE_DESCRIPTION;
				} else if (com.sap.xscript.core.StringOperator.equal(func.getName(), "withMessage")) {
					text = WITH_MESSAGE_DESCRIPTION;
				} else if (com.sap.xscript.core.StringOperator.equal(func.getName(), "withCauseAndMessage")) {
					text = WITH_CAUSE_AND_MESSAGE_DESCRIPTION;
				}
			}
		}
		// Storing the text back means later reads of getDocText, such as generateClass's @return
		// check and inheritDescription, see the inherited or default text. The stored copy still
		// contains [ThisType]; only the returned copy has it replaced.
		if (element instanceof PackageDef) {
			PackageDef pkg = (PackageDef) element;
			pkg.setDocText(text);
		} else if (element instanceof ClassDef) {
			ClassDef cls = (ClassDef) element;
			cls.setDocText(text);
		} else if (element instanceof MemberDef) {
			MemberDef member = (MemberDef) element;
			member.setDocText(text);
		} else if (element instanceof ConstantDef) {
			ConstantDef constant = (ConstantDef) element;
			constant.setDocText(text);
		} else if (element instanceof PropertyDef) {
			PropertyDef prop = (PropertyDef) element;
			prop.setDocText(text);
		} else if (element instanceof FunctionDef) {
			FunctionDef func = (FunctionDef) element;
			func.setDocText(text);
		}
		if (! this.getNotInClass()) {
			ClassDef cls = this.getInClass();
			// In class Queue, "Construct a new instance of [ThisType]." becomes "... of [Queue].",
			// which processText then links to Queue's page.
			text = com.sap.xscript.core.StringFunction.replaceAll(text, "[ThisType]", com.sap.xscript.core.CharBuffer.join3("[", cls.getName(), "]"));
		}
		return com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.replaceAll(text, "\t", " "));
	}
	
	/**
	 * Builds the suffix for function titles and links, such as " (static, constructor)".
	 * overridden and inherited exclude each other with overridden taking precedence; both come
	 * from flags that getFunctions sets on the definitions.
	 */
	public String functionAtts(FunctionDef f) {
		com.sap.xscript.data.StringList atts = new com.sap.xscript.data.StringList();
		if (f.getAttributes().isPrivate()) {
			atts.add("private");
		}
		if (f.getAttributes().isInternal()) {
			atts.add("internal");
		}
		if (f.getAttributes().isAbstract()) {
			atts.add("abstract");
		}
		if (f.getAttributes().isStatic()) {
			atts.add("static");
		}
		if (com.sap.xscript.core.StringOperator.equal(f.getName(), "new")) {
			atts.add("constructor");
		}
		if (f.isOverridden()) {
			atts.add("overridden");
		} else if (f.isInherited()) {
			atts.add("inherited");
		}
		return this.joinAtts(atts);
	}
	
	/**
	 * Entry point for one package. It writes the package page, then the page for each class,
	 * exception and interface that ignoreClass accepts, then refreshes the package list and index,
	 * then updates the code-completion snippets. The package page goes to disk before the class
	 * pages are generated because generateClass replaces the shared html writer.
	 */
	public void generate(PackageDef pkg) {
		Compiler compiler = this.getCompiler();
		this.setInPackage(pkg);
		// With the merge attribute, classes that the compiler's class map holds under this
		// package's name are added to pkg's own list before any listing is built.
		if (pkg.getAttributes().getMerge()) {
			this.mergeClasses(pkg);
		}
		this.setClassLibrary("XScript Class Library");
		com.sap.xscript.data.StringList htmlTargets = compiler.getHtmlTargets();
		// When no HTML targets are configured, Java, C#, Objective-C and Swift are documented and
		// C++ and JavaScript stay off.
		if (htmlTargets.length() == 0) {
			htmlTargets = com.sap.xscript.data.StringList.split("java,cs,oc,swift", ",");
		}
		this.setGenerateJava(htmlTargets.includes("java"));
		this.setGenerateCPP(htmlTargets.includes("cpp"));
		this.setGenerateCS(htmlTargets.includes("cs"));
		this.setGenerateJS(htmlTargets.includes("js"));
		this.setGenerateOC(htmlTargets.includes("oc"));
		this.setGenerateSwift(htmlTargets.includes("swift"));
		String packageTitle = com.sap.xscript.core.CharBuffer.join2("Package ", pkg.getName());
		HtmlWriter html = new HtmlWriter();
		this.setHtml(html);
		html.begin("html");
		html.begin("head");
		html.text("title", packageTitle);
		this.addStyle();
		html.end("head");
		html.begin("body");
		// Header bar: a link to the index on the left and the library label on the right.
		html.begin3("table", "border", "0", "cellspacing", "0", "width", "100%");
		html.begin("tr");
		html.begin3("td", "align", "left", "width", "50%", "style", "padding-left: 0;");
		html.text1("a", "Index", "href", "index.html");
		html.end("td");
		html.text3("td", this.getClassLibrary(), "align", "right", "width", "50%", "style", "padding-right: 0;");
		html.end("tr");
		html.end("table");
		this.sectionTitle(packageTitle, "package");
		html.empty("p");
		this.printDesc(pkg);
		// getClasses, getExceptions and getInterfaces return sorted but unfiltered lists, so every
		// loop below applies ignoreClass itself.
		ClassDefList classes = this.getClasses(pkg);
		if (classes.length() != 0) {
			html.empty("p");
			html.begin2("table", "class", "data", "width", "100%");
			html.begin("tr");
			html.text3("th", "Class", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Description", "align", "left", "width", "80%", "class", "data");
			html.end("tr");
			int classCount_1 = classes.length();
			for (int classIndex_1 = 0; classIndex_1 < classCount_1; classIndex_1 += 1) {
				ClassDef cls = classes.get(classIndex_1);
				if (! this.ignoreClass(cls)) {
					html.begin("tr");
					html.begin1("td", "class", "data");
					this.addLink(pkg, cls, cls.getName());
					html.end("td");
					// The short description is inserted unescaped because shortDesc already
					// returns HTML produced by processText.
					html.textNoEscape1("td", this.shortDesc(cls), "class", "data");
					html.end("tr");
				}
			}
			html.end("table");
		}
		ClassDefList exceptions = this.getExceptions(pkg);
		if (exceptions.length() != 0) {
			html.empty("p");
			html.begin2("table", "class", "data", "width", "100%");
			html.begin("tr");
			html.text3("th", "Exception", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Description", "align", "left", "width", "80%", "class", "data");
			html.end("tr");
			int classCount_2 = exceptions.length();
			for (int classIndex_2 = 0; classIndex_2 < classCount_2; classIndex_2 += 1) {
				ClassDef cls = exceptions.get(classIndex_2);
				if (! this.ignoreClass(cls)) {
					html.begin("tr");
					html.begin1("td", "class", "data");
					this.addLink(pkg, cls, cls.getName());
					html.end("td");
					html.textNoEscape1("td", this.shortDesc(cls), "class", "data");
					html.end("tr");
				}
			}
			html.end("table");
		}
		ClassDefList interfaces = this.getInterfaces(pkg);
		if (interfaces.length() != 0) {
			html.empty("p");
			html.begin2("table", "class", "data", "width", "100%");
			html.begin("tr");
			html.text3("th", "Interface", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Description", "align", "left", "width", "80%", "class", "data");
			html.end("tr");
			int classCount_3 = interfaces.length();
			for (int classIndex_3 = 0; classIndex_3 < classCount_3; classIndex_3 += 1) {
				ClassDef cls = interfaces.get(classIndex_3);
				if (! this.ignoreClass(cls)) {
					html.begin("tr");
					html.begin1("td", "class", "data");
					this.addLink(pkg, cls, cls.getName());
					html.end("td");
					html.textNoEscape1("td", this.shortDesc(cls), "class", "data");
					html.end("tr");
				}
			}
			html.end("table");
		}
		html.end("body");
		html.end("html");
		// The page goes to outputDir/<package>.html. A write failure is reported through
		// systemError and generation continues with the class pages.
		String fileName = this.getHtmlFile(pkg.getName());
		if (compiler.VERBOSE()) {
			compiler.writing(fileName);
		}
		try {
			com.sap.xscript.file.FileManager.createParent(fileName);
			com.sap.xscript.file.TextFileWriter.writeFile(fileName, html.toString());
		} catch (RuntimeException ex) {
			compiler.systemError(com.sap.xscript.core.ErrorFunction.toString(ex), pkg.getLocation());
		}
		// Class pages are produced in the same order as the tables: classes, then exceptions, then
		// interfaces, each skipping what ignoreClass rejects.
		int classCount_4 = classes.length();
		for (int classIndex_4 = 0; classIndex_4 < classCount_4; classIndex_4 += 1) {
			ClassDef cls = classes.get(classIndex_4);
			if (! this.ignoreClass(cls)) {
				this.generateClass(pkg, cls);
			}
		}
		int classCount_5 = exceptions.length();
		for (int classIndex_5 = 0; classIndex_5 < classCount_5; classIndex_5 += 1) {
			ClassDef cls = exceptions.get(classIndex_5);
			if (! this.ignoreClass(cls)) {
				this.generateClass(pkg, cls);
			}
		}
		int classCount_6 = interfaces.length();
		for (int classIndex_6 = 0; classIndex_6 < classCount_6; classIndex_6 += 1) {
			ClassDef cls = interfaces.get(classIndex_6);
			if (! this.ignoreClass(cls)) {
				this.generateClass(pkg, cls);
			}
		}
		// updateIndex installs its own html writer, so it runs only after every class page has
		// been written.
		this.updateIndex(pkg);
		com.sap.xscript.compiler.CodeCompletion.updatePackageSnippets(pkg);
	}
	
	/**
	 * Builds and writes the page for one class. It sets inClass and clears notInClass so the doc
	 * helpers work relative to this class. It then writes the header, extends and implements
	 * lines, description, a per-language declaration table, and summary tables of members,
	 * constants, properties and functions, followed by a detail section with per-language
	 * signatures for each property and each function. The file is
	 * outputDir/<package>.<class>.html, and notInClass is set back to true at the end.
	 */
	public void generateClass(PackageDef pkg, ClassDef cls) {
		Compiler compiler = this.getCompiler();
		// catchAll adds a second Objective-C signature with an error out-parameter to each
		// non-constructor function row.
		boolean catchAll = cls.getAttributes().getCatchAll();
		this.setInClass(cls);
		this.setNotInClass(false);
		// enum is tested before exception and interface, so the first matching kind names the
		// page. The value also goes into printDesc's missing-documentation message.
		String kindOfClass = "class";
		if (cls.isEnum()) {
			kindOfClass = "enum";
		} else if (cls.isException()) {
			kindOfClass = "exception";
		} else if (cls.isInterface()) {
			kindOfClass = "interface";
		}
		this.setKindOfClass(kindOfClass);
		// An abstract class Shape gets the title "Class Shape (abstract)".
		String classTitle = com.sap.xscript.core.CharBuffer.join4(CamelCase.upperFirst(kindOfClass), " ", cls.getName(), this.classAtts(cls));
		HtmlWriter html = new HtmlWriter();
		this.setHtml(html);
		html.begin("html");
		html.begin("head");
		html.text("title", com.sap.xscript.core.CharBuffer.join4(classTitle, " (", pkg.getName(), ")"));
		this.addStyle();
		html.end("head");
		html.begin("body");
		html.begin3("table", "border", "0", "cellspacing", "0", "width", "100%");
		html.begin("tr");
		html.begin3("td", "align", "left", "width", "50%", "style", "padding-left: 0;");
		html.text1("a", pkg.getName(), "href", com.sap.xscript.core.CharBuffer.join2(pkg.getName(), ".html"));
		html.end("td");
		html.text3("td", this.getClassLibrary(), "align", "right", "width", "50%", "style", "padding-right: 0;");
		html.end("tr");
		html.end("table");
		this.sectionTitle(classTitle, "class");
		html.empty("p");
		if (cls.getSuperName() != null) {
			html.textNoEscape("b", "&nbsp;&nbsp;extends ");
			this.addTypeLink(pkg, com.sap.xscript.core.NullableString.getValue(cls.getSuperName()));
			html.empty("p");
		}
		// Each interface after the first is preceded by a comma written on its own line.
		if (cls.getXsImplements().length() != 0) {
			html.textNoEscape("b", "&nbsp;&nbsp;implements ");
			String commaAfterFirst = "";
			com.sap.xscript.data.StringList icName_list = cls.getXsImplements();
			int icName_count = icName_list.length();
			for (int icName_index = 0; icName_index < icName_count; icName_index += 1) {
				String icName = icName_list.get(icName_index);
				html.writeln(commaAfterFirst);
				this.addTypeLink(pkg, icName);
				commaAfterFirst = ",";
			}
			html.empty("p");
		}
		// The class description is printed before any member. printDesc marks an undocumented
		// class with noDocumentation, and the member paths check that flag to skip their own
		// missing-documentation errors.
		this.printDesc(cls);
		html.empty("p");
		html.begin2("table", "class", "data", "width", "100%");
		html.begin("tr");
		html.text3("th", "Language", "align", "left", "width", "20%", "class", "data");
		html.text3("th", "Definition", "align", "left", "width", "80%", "class", "data");
		html.end("tr");
		// docTarget uses the same language numbers as speak and resolveType: 1 C++, 2 C#, 4 Java,
		// 5 JavaScript, 6 Objective-C and 7 Swift. For C++, a target "a::b::Item" splits into
		// namespace "a::b" and class "Item" via namePrefix and nameSuffix.
		if (this.getGenerateCPP()) {
			String targetName = cls.docTarget(1);
			String nameSuffix = this.nameSuffix(targetName);
			String ns = this.namePrefix(targetName);
			html.begin("tr");
			html.text1("td", "C++", "class", "data");
			html.text1(
				"td",
				com.sap.xscript.core.CharBuffer.join5(
					"namespace ", ns, " { class ", nameSuffix, " { ... } }"),
				"class",
				"data");
			html.end("tr");
		}
		if (this.getGenerateCS()) {
			String kind = cls.isInterface() ? "interface" : "class";
			String targetName = cls.docTarget(2);
			String nameSuffix = this.nameSuffix(targetName);
			String ns = this.namePrefix(targetName);
			html.begin("tr");
			html.text1("td", "C#", "class", "data");
			html.text1(
				"td",
				com.sap.xscript.core.CharBuffer.join7(
					"namespace ", ns, " { public ", kind, " ", nameSuffix, " { ... } }"),
				"class",
				"data");
			html.end("tr");
		}
		if (this.getGenerateJava()) {
			String kind = cls.isInterface() ? "interface" : "class";
			String targetName = cls.docTarget(4);
			String nameSuffix = this.nameSuffix(targetName);
			String ns = this.namePrefix(targetName);
			html.begin("tr");
			html.text1("td", "Java", "class", "data");
			html.text1(
				"td",
				com.sap.xscript.core.CharBuffer.join7(
					"package ", ns, "; public ", kind, " ", nameSuffix, " { ... }"),
				"class",
				"data");
			html.end("tr");
		}
		if (this.getGenerateJS()) {
			String kind = cls.isInterface() ? "interface" : "class";
			String targetName = cls.docTarget(5);
			html.begin("tr");
			html.text1("td", "JavaScript", "class", "data");
			html.text1("td", com.sap.xscript.core.CharBuffer.join4(kind, " ", targetName, " { ... }"), "class", "data");
			html.end("tr");
		}
		if (this.getGenerateOC()) {
			String property = cls.isInterface() ? "@protocol" : "@interface";
			String targetName = cls.docTarget(6);
			html.begin("tr");
			html.text1("td", "Objective-C", "class", "data");
			html.text1("td", com.sap.xscript.core.CharBuffer.join4(property, " ", targetName, ";"), "class", "data");
			html.end("tr");
		}
		if (this.getGenerateSwift()) {
			String kind = cls.isInterface() ? "protocol" : "class";
			String targetName = cls.docTarget(7);
			String nameSuffix = this.nameSuffix(targetName);
			html.begin("tr");
			html.text1("td", "Swift", "class", "data");
			html.text1(
				"td",
				com.sap.xscript.core.CharBuffer.join5(
					"public ", kind, " ", nameSuffix, " { ... }"),
				"class",
				"data");
			html.end("tr");
		}
		html.end("table");
		// Members are listed in their stored order without filtering, each with its full
		// description.
		MemberDefList members = cls.getMemberList();
		if (members.length() != 0) {
			html.empty1("a", "name", "members");
			html.empty("p");
			html.begin2("table", "class", "data", "width", "100%");
			html.begin("tr");
			html.text3("th", "Member", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Description", "align", "left", "width", "80%", "class", "data");
			html.end("tr");
			int memberCount = members.length();
			for (int memberIndex = 0; memberIndex < memberCount; memberIndex += 1) {
				MemberDef m = members.get(memberIndex);
				html.begin("tr");
				html.text1("td", m.getName(), "class", "data");
				html.begin1("td", "class", "data");
				this.printDesc(m);
				html.end("td");
				html.end("tr");
			}
			html.end("table");
		}
		// getConstants, getProperties and getFunctions return sorted, filtered lists. The last two
		// also include inherited entries and set the inherited and overridden flags that the
		// attribute suffixes show.
		ConstantDefList constants = this.getConstants(cls);
		if (constants.length() != 0) {
			html.empty1("a", "name", "constants");
			html.empty("p");
			html.begin2("table", "class", "data", "width", "100%");
			html.begin("tr");
			html.text3("th", "Constant", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Type", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Description", "align", "left", "width", "60%", "class", "data");
			html.end("tr");
			int constantCount = constants.length();
			for (int constantIndex = 0; constantIndex < constantCount; constantIndex += 1) {
				ConstantDef c = constants.get(constantIndex);
				html.begin("tr");
				html.begin1("td", "class", "data");
				// A null title leaves the anchor without a title attribute.
				this.addConstantHashLink(c, com.sap.xscript.core.CharBuffer.join2(c.getName(), this.constantAtts(c)), null);
				html.end("td");
				html.begin1("td", "class", "data");
				this.addTypeLink(pkg, c.getTypeName());
				html.end("td");
				html.begin1("td", "class", "data");
				this.printDesc(c);
				html.end("td");
				html.end("tr");
			}
			html.end("table");
		}
		PropertyDefList properties = this.getProperties(cls, true);
		if (properties.length() != 0) {
			html.empty1("a", "name", "properties");
			html.empty("p");
			html.begin2("table", "class", "data", "width", "100%");
			html.begin("tr");
			html.text3("th", "Property", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Type", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Description", "align", "left", "width", "60%", "class", "data");
			html.end("tr");
			int propertyCount_1 = properties.length();
			for (int propertyIndex_1 = 0; propertyIndex_1 < propertyCount_1; propertyIndex_1 += 1) {
				PropertyDef p = properties.get(propertyIndex_1);
				html.begin("tr");
				html.begin1("td", "class", "data");
				this.addPropertyHashLink(p, com.sap.xscript.core.CharBuffer.join2(p.getName(), this.propertyAtts(p)));
				html.end("td");
				html.begin1("td", "class", "data");
				this.addTypeLink(pkg, p.getTypeName());
				html.end("td");
				html.textNoEscape1("td", this.shortDesc(p), "class", "data");
				html.end("tr");
			}
			html.end("table");
		}
		FunctionDefList functions = this.getFunctions(cls, true);
		if (functions.length() != 0) {
			html.empty1("a", "name", "functions");
			html.empty("p");
			html.begin2("table", "class", "data", "width", "100%");
			html.begin("tr");
			html.text3("th", "Function", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Return Type", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Description", "align", "left", "width", "60%", "class", "data");
			html.end("tr");
			int functionCount = functions.length();
			for (int functionIndex = 0; functionIndex < functionCount; functionIndex += 1) {
				FunctionDef f = functions.get(functionIndex);
				// inFunction is kept current for each function while its summary row is produced.
				this.setInFunction(f);
				String desc = this.shortDesc(f);
				html.begin("tr");
				html.begin1("td", "class", "data");
				this.addFunctionHashLink(f, com.sap.xscript.core.CharBuffer.join2(f.getName(), this.functionAtts(f)));
				html.end("td");
				html.begin1("td", "class", "data");
				this.addTypeLink(pkg, f.getTypeName());
				html.end("td");
				html.textNoEscape1("td", desc, "class", "data");
				html.end("tr");
			}
			html.end("table");
		}
		// Detail sections, one per property, each anchored by the property name so that the
		// summary table's #name links land here.
		int propertyCount_2 = properties.length();
		for (int propertyIndex_2 = 0; propertyIndex_2 < propertyCount_2; propertyIndex_2 += 1) {
			PropertyDef p = properties.get(propertyIndex_2);
			this.sectionTitle(com.sap.xscript.core.CharBuffer.join3("Property ", p.getName(), this.propertyAtts(p)), p.getName());
			html.begin("p");
			html.text("b", "Type: ");
			this.addTypeLink(pkg, p.getTypeName());
			html.end("p");
			this.printDesc(p);
			html.empty("p");
			html.begin2("table", "class", "data", "width", "100%");
			html.begin("tr");
			html.text3("th", "Language", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Definition", "align", "left", "width", "80%", "class", "data");
			html.end("tr");
			// speak switches the compiler to C++ before the getter, setter and type names are
			// requested. With type T and getter g the line reads "public: T g();", and a property
			// that is not readonly also gets a void setter line taking "T value".
			if (this.getGenerateCPP()) {
				this.speak(1);
				String getter = compiler.targetGetter(p);
				String setter = compiler.targetSetter(p);
				String cppType = this.resolveType(1, p.getTypeName());
				String staticPrefix = p.getAttributes().isStatic() ? "static " : "";
				String accessMode = "public: ";
				if (p.getAttributes().isPrivate()) {
					accessMode = "private: ";
				}
				html.begin("tr");
				html.text1("td", "C++", "class", "data");
				html.begin1("td", "class", "data");
				html.writeln(
					com.sap.xscript.core.CharBuffer.join6(
						accessMode, staticPrefix, cppType, " ", getter, "();"));
				if (! p.getAttributes().isReadonly()) {
					html.empty("br");
					html.writeln(
						com.sap.xscript.core.CharBuffer.join7(
							accessMode, staticPrefix, "void ", setter, "(", cppType, " value);"));
				}
				html.end("td");
				html.end("tr");
			}
			// C# shows a single property line ending in "{ get; }" or "{ get; set; }"; internal
			// maps to the internal modifier.
			if (this.getGenerateCS()) {
				this.speak(2);
				String getter = compiler.targetGetter(p);
				String csType = this.resolveType(2, p.getTypeName());
				String staticPrefix = p.getAttributes().isStatic() ? "static " : "";
				String accessMode = "public ";
				if (p.getAttributes().isPrivate()) {
					accessMode = "private ";
				} else if (p.getAttributes().isInternal()) {
					accessMode = "internal ";
				}
				html.begin("tr");
				html.text1("td", "C#", "class", "data");
				html.begin1("td", "class", "data");
				if (p.getAttributes().isReadonly()) {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join6(
							accessMode, staticPrefix, csType, " ", getter, " { get; }"));
				} else {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join6(
							accessMode, staticPrefix, csType, " ", getter, " { get; set; }"));
				}
				html.end("td");
				html.end("tr");
			}
			// In Java an internal property gets no modifier, which means package-private access,
			// while private stays private.
			if (this.getGenerateJava()) {
				this.speak(4);
				String getter = compiler.targetGetter(p);
				String setter = compiler.targetSetter(p);
				String javaType = this.resolveType(4, p.getTypeName());
				String staticPrefix = p.getAttributes().isStatic() ? "static " : "";
				String accessMode = "public ";
				if (p.getAttributes().isPrivate()) {
					accessMode = "private ";
				} else if (p.getAttributes().isInternal()) {
					accessMode = "";
				}
				html.begin("tr");
				html.text1("td", "Java", "class", "data");
				html.begin1("td", "class", "data");
				html.writeln(
					com.sap.xscript.core.CharBuffer.join6(
						accessMode, staticPrefix, javaType, " ", getter, "();"));
				if (! p.getAttributes().isReadonly()) {
					html.empty("br");
					html.writeln(
						com.sap.xscript.core.CharBuffer.join7(
							accessMode, staticPrefix, "void ", setter, "(", javaType, " value);"));
				}
				html.end("td");
				html.end("tr");
			}
			// JavaScript shows no types. Accessors are attached to the class object for static
			// properties and to its prototype otherwise, as in "C.prototype.g = function() { ...
			// }".
			if (this.getGenerateJS()) {
				this.speak(5);
				String getter = compiler.targetGetter(p);
				String setter = compiler.targetSetter(p);
				String jsClass = cls.docTarget(5);
				String prototypeOrStatic = (p.getAttributes().isStatic() ? "." : ".prototype.");
				html.begin("tr");
				html.text1("td", "JavaScript", "class", "data");
				html.begin1("td", "class", "data");
				html.writeln(
					com.sap.xscript.core.CharBuffer.join4(
						jsClass, prototypeOrStatic, getter, " = function() { ... }"));
				if (! p.getAttributes().isReadonly()) {
					html.empty("br");
					html.writeln(
						com.sap.xscript.core.CharBuffer.join4(
							jsClass, prototypeOrStatic, setter, " = function(value) { ... }"));
				}
				html.end("td");
				html.end("tr");
			}
			// Objective-C type names that start with "@" are turned into pointer names, so
			// "@pkg.Item" becomes "pkg_Item*". Static members use "+" and instance members "-",
			// and an @property line, readonly or readwrite to match, is added only for instance
			// properties.
			if (this.getGenerateOC()) {
				this.speak(6);
				String getter = compiler.targetGetter(p);
				String setter = compiler.targetSetter(p);
				String ocType = this.resolveType(6, p.getTypeName());
				if (com.sap.xscript.core.StringFunction.startsWith(ocType, "@")) {
					ocType = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.StringFunction.replaceAll(com.sap.xscript.core.StringFunction.substring(ocType, 1), ".", "_"), "*");
				}
				String staticPrefix = p.getAttributes().isStatic() ? "+" : "-";
				html.begin("tr");
				html.text1("td", "Objective-C", "class", "data");
				html.begin1("td", "class", "data");
				html.writeln(com.sap.xscript.core.CharBuffer.join6(staticPrefix, " (", ocType, ") ", getter, ";"));
				if (p.getAttributes().isReadonly()) {
					if (! p.getAttributes().isStatic()) {
						html.empty("br");
						html.writeln(
							com.sap.xscript.core.CharBuffer.join5(
								"@property(readonly) ", ocType, " ", getter, ";"));
					}
				} else {
					html.empty("br");
					html.writeln(
						com.sap.xscript.core.CharBuffer.join6(
							staticPrefix, " (void) ", setter, " :(", ocType, ")value;"));
					if (! p.getAttributes().isStatic()) {
						html.empty("br");
						html.writeln(
							com.sap.xscript.core.CharBuffer.join5(
								"@property(readwrite) ", ocType, " ", getter, ";"));
					}
				}
				html.end("td");
				html.end("tr");
			}
			// Swift uses the computed-property form "var g: T { get }" or "{ get set }", with the
			// same access mapping as C#.
			if (this.getGenerateSwift()) {
				this.speak(7);
				String getter = compiler.targetGetter(p);
				String swiftType = this.resolveType(7, p.getTypeName());
				String staticPrefix = p.getAttributes().isStatic() ? "static " : "";
				String accessMode = "public ";
				if (p.getAttributes().isPrivate()) {
					accessMode = "private ";
				} else if (p.getAttributes().isInternal()) {
					accessMode = "internal ";
				}
				html.begin("tr");
				html.text1("td", "Swift", "class", "data");
				html.begin1("td", "class", "data");
				if (p.getAttributes().isReadonly()) {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join7(
							accessMode, staticPrefix, "var ", getter, ": ", swiftType, " { get }"));
				} else {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join7(
							accessMode, staticPrefix, "var ", getter, ": ", swiftType, " { get set }"));
				}
				html.end("td");
				html.end("tr");
			}
			html.end("table");
		}
		// Detail sections for functions, anchored by function name.
		int functionCount_1 = functions.length();
		for (int functionIndex_1 = 0; functionIndex_1 < functionCount_1; functionIndex_1 += 1) {
			FunctionDef f = functions.get(functionIndex_1);
			this.setInFunction(f);
			this.sectionTitle(com.sap.xscript.core.CharBuffer.join3("Function ", f.getName(), this.functionAtts(f)), f.getName());
			html.empty("p");
			// printDesc runs before the @return check because the docText call inside it stores
			// default and inherited text into the function, and the check then reads getDocText.
			// For an undocumented function it also sets the flag that keeps paramDesc silent about
			// its parameters.
			this.printDesc(f);
			// A void function must not document @return and any other function must. Both problems
			// are reported through markdownErrorCanContinue, and the page is still written.
			if (f.getType() == Type.VOID) {
				if (com.sap.xscript.core.StringFunction.includes(f.getDocText(), "@return")) {
					compiler.markdownErrorCanContinue(compiler.getErrorMessages().docAtReturnUnexpected(), f.getLocation());
				}
			} else if (! com.sap.xscript.core.StringFunction.includes(f.getDocText(), "@return")) {
				compiler.markdownErrorCanContinue(compiler.getErrorMessages().docAtReturnMissing(), f.getLocation());
			}
			// The parameter table appears when the function has a return value or at least one
			// parameter. The return row comes first under the label (return).
			if ((f.getType() != Type.VOID || f.getParameters().length() != 0)) {
				html.empty("p");
				html.begin2("table", "class", "data", "width", "100%");
				html.begin("tr");
				html.text3("th", "Parameter", "align", "left", "width", "20%", "class", "data");
				html.text3("th", "Type", "align", "left", "width", "20%", "class", "data");
				html.text3("th", "Description", "align", "left", "width", "60%", "class", "data");
				html.end("tr");
				if (f.getType() != Type.VOID) {
					html.begin("tr");
					html.text1("td", "(return)", "class", "data");
					html.begin1("td", "class", "data");
					this.addTypeLink(pkg, f.getTypeName());
					html.end("td");
					html.textNoEscape1("td", this.returnDesc(f), "class", "data");
					html.end("tr");
				}
				CodeParameterList paramList = f.getParameters();
				int paramCount = paramList.length();
				for (int paramIndex = 0; paramIndex < paramCount; paramIndex += 1) {
					CodeParameter param = paramList.get(paramIndex);
					html.begin("tr");
					// A rest parameter is shown with a leading "...", and a parameter with
					// default-value tokens gets " (optional)" from parameterAtts.
					html.text1(
						"td",
						com.sap.xscript.core.CharBuffer.join3((param.getRest() ? "..." : ""), param.getName(), this.parameterAtts(param)),
						"class",
						"data");
					html.begin1("td", "class", "data");
					this.addTypeLink(pkg, param.getTypeName());
					html.end("td");
					html.textNoEscape1("td", this.paramDesc(f, param), "class", "data");
					html.end("tr");
				}
				html.end("table");
			}
			html.empty("p");
			html.begin2("table", "class", "data", "width", "100%");
			html.begin("tr");
			html.text3("th", "Language", "align", "left", "width", "20%", "class", "data");
			html.text3("th", "Definition", "align", "left", "width", "80%", "class", "data");
			html.end("tr");
			// In the C++ signature a constructor uses the class name and no return type. A
			// parameter whose resolved type ends in "_ptr" is passed as a const reference, so
			// "x_ptr" yields "const x_ptr& name".
			if (this.getGenerateCPP()) {
				this.speak(1);
				String method = compiler.targetMethod(f);
				String cppType = this.resolveType(1, f.getTypeName());
				String staticPrefix = f.getAttributes().isStatic() ? "static " : "";
				String accessMode = "public: ";
				if (f.getAttributes().isPrivate()) {
					accessMode = "private: ";
				}
				com.sap.xscript.core.CharBuffer cppParams = new com.sap.xscript.core.CharBuffer();
				CodeParameterList paramList = f.getParameters();
				int paramCount = paramList.length();
				for (int paramIndex = 0; paramIndex < paramCount; paramIndex += 1) {
					CodeParameter param = paramList.get(paramIndex);
					String paramType = this.resolveType(1, param.getTypeName());
					if (cppParams.getLength() != 0) {
						cppParams.append(", ");
					}
					boolean isPtr = com.sap.xscript.core.StringFunction.endsWith(paramType, "_ptr");
					if (isPtr) {
						cppParams.append("const ");
					}
					cppParams.append(paramType);
					if (isPtr) {
						cppParams.append("&");
					}
					cppParams.append(" ");
					cppParams.append(param.getName());
				}
				html.begin("tr");
				html.text1("td", "C++", "class", "data");
				html.begin1("td", "class", "data");
				if (f.isConstructor()) {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join4(
								accessMode, cls.getName(), "(", com.sap.xscript.core.ObjectFunction.toString(cppParams)), ");"));
				} else {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join7(
								accessMode, staticPrefix, cppType, " ", method, "(",
								com.sap.xscript.core.ObjectFunction.toString(cppParams)), ");"));
				}
				html.end("td");
				html.end("tr");
			}
			// C# turns a rest parameter into a params array of its item type, "params T[] name".
			if (this.getGenerateCS()) {
				this.speak(2);
				String method = compiler.targetMethod(f);
				String csType = this.resolveType(2, f.getTypeName());
				String staticPrefix = f.getAttributes().isStatic() ? "static " : "";
				String accessMode = "public ";
				if (f.getAttributes().isPrivate()) {
					accessMode = "private ";
				} else if (f.getAttributes().isInternal()) {
					accessMode = "internal ";
				}
				com.sap.xscript.core.CharBuffer csParams = new com.sap.xscript.core.CharBuffer();
				CodeParameterList paramList = f.getParameters();
				int paramCount = paramList.length();
				for (int paramIndex = 0; paramIndex < paramCount; paramIndex += 1) {
					CodeParameter param = paramList.get(paramIndex);
					if (csParams.getLength() != 0) {
						csParams.append(", ");
					}
					if (param.getRest()) {
						String itemType = this.resolveItemType(2, param.getTypeName());
						csParams.append("params ");
						csParams.append(itemType);
						csParams.append("[] ");
						csParams.append(param.getName());
					} else {
						String paramType = this.resolveType(2, param.getTypeName());
						csParams.append(paramType);
						csParams.append(" ");
						csParams.append(param.getName());
					}
				}
				html.begin("tr");
				html.text1("td", "C#", "class", "data");
				html.begin1("td", "class", "data");
				if (f.isConstructor()) {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join4(
								accessMode, cls.getName(), "(", com.sap.xscript.core.ObjectFunction.toString(csParams)), ");"));
				} else {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join7(
								accessMode, staticPrefix, csType, " ", method, "(",
								com.sap.xscript.core.ObjectFunction.toString(csParams)), ");"));
				}
				html.end("td");
				html.end("tr");
			}
			// Java renders a rest parameter as varargs of its item type, "T... name"; internal
			// functions again get no modifier.
			if (this.getGenerateJava()) {
				this.speak(4);
				String method = compiler.targetMethod(f);
				String javaType = this.resolveType(4, f.getTypeName());
				String staticPrefix = f.getAttributes().isStatic() ? "static " : "";
				String accessMode = "public ";
				if (f.getAttributes().isPrivate()) {
					accessMode = "private ";
				} else if (f.getAttributes().isInternal()) {
					accessMode = "";
				}
				com.sap.xscript.core.CharBuffer javaParams = new com.sap.xscript.core.CharBuffer();
				CodeParameterList paramList = f.getParameters();
				int paramCount = paramList.length();
				for (int paramIndex = 0; paramIndex < paramCount; paramIndex += 1) {
					CodeParameter param = paramList.get(paramIndex);
					if (javaParams.getLength() != 0) {
						javaParams.append(", ");
					}
					if (param.getRest()) {
						String itemType = this.resolveItemType(4, param.getTypeName());
						javaParams.append(itemType);
						javaParams.append("... ");
						javaParams.append(param.getName());
					} else {
						String paramType = this.resolveType(4, param.getTypeName());
						javaParams.append(paramType);
						javaParams.append(" ");
						javaParams.append(param.getName());
					}
				}
				html.begin("tr");
				html.text1("td", "Java", "class", "data");
				html.begin1("td", "class", "data");
				if (f.isConstructor()) {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join4(
								accessMode, cls.getName(), "(", com.sap.xscript.core.ObjectFunction.toString(javaParams)), ");"));
				} else {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join7(
								accessMode, staticPrefix, javaType, " ", method, "(",
								com.sap.xscript.core.ObjectFunction.toString(javaParams)), ");"));
				}
				html.end("td");
				html.end("tr");
			}
			// JavaScript lists parameter names only. A constructor appears as "function C(a, b) {
			// ... }" and any other function as an assignment on the class or its prototype.
			if (this.getGenerateJS()) {
				this.speak(5);
				String method = compiler.targetMethod(f);
				String jsClass = cls.docTarget(5);
				String prototypeOrStatic = (f.getAttributes().isStatic() ? "." : ".prototype.");
				com.sap.xscript.core.CharBuffer jsParams = new com.sap.xscript.core.CharBuffer();
				CodeParameterList paramList = f.getParameters();
				int paramCount = paramList.length();
				for (int paramIndex = 0; paramIndex < paramCount; paramIndex += 1) {
					CodeParameter param = paramList.get(paramIndex);
					if (jsParams.getLength() != 0) {
						jsParams.append(", ");
					}
					jsParams.append(param.getName());
				}
				html.begin("tr");
				html.text1("td", "JavaScript", "class", "data");
				html.begin1("td", "class", "data");
				if (f.isConstructor()) {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join4(
								"function ", jsClass, "(", com.sap.xscript.core.ObjectFunction.toString(jsParams)), ") { ... }"));
				} else {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join5(
								jsClass, prototypeOrStatic, method, " = function(",
								com.sap.xscript.core.ObjectFunction.toString(jsParams)), ") { ... }"));
				}
				html.end("td");
				html.end("tr");
			}
			if (this.getGenerateOC()) {
				this.speak(6);
				String method = compiler.targetMethod(f);
				String ocType = this.resolveType(6, f.getTypeName());
				// Every dot is replaced here: "@a.b.Foo" gives "a_b_Foo*".
				if (com.sap.xscript.core.StringFunction.startsWith(ocType, "@")) {
					ocType = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.StringFunction.replaceAll(com.sap.xscript.core.StringFunction.substring(ocType, 1), ".", "_"), "*");
				}
				// Objective-C parameters become " :(type)name" segments appended to the method
				// name. Pointer and id< types get nonnull, or nullable when the source type ends
				// in "?", and a rest parameter becomes a nonnull NSArray of its item type.
				String staticPrefix = f.getAttributes().isStatic() ? "+" : "-";
				com.sap.xscript.core.CharBuffer ocParams = new com.sap.xscript.core.CharBuffer();
				CodeParameterList paramList = f.getParameters();
				int paramCount = paramList.length();
				for (int paramIndex = 0; paramIndex < paramCount; paramIndex += 1) {
					CodeParameter param = paramList.get(paramIndex);
					if (param.getRest()) {
						String itemType = this.resolveItemType(6, param.getTypeName());
						ocParams.append(" :(nonnull NSArray<");
						ocParams.append(itemType);
						ocParams.append(">*)");
						ocParams.append(param.getName());
					} else {
						String paramType = this.resolveType(6, param.getTypeName());
						ocParams.append(" :(");
						if ((com.sap.xscript.core.StringFunction.endsWith(paramType, "*") || com.sap.xscript.core.StringFunction.startsWith(paramType, "id<"))) {
							ocParams.append((com.sap.xscript.core.StringFunction.endsWith(param.getTypeName(), "?") ? "nullable " : "nonnull "));
						}
						ocParams.append(paramType);
						ocParams.append(")");
						ocParams.append(param.getName());
					}
				}
				html.begin("tr");
				html.text1("td", "Objective-C", "class", "data");
				html.begin1("td", "class", "data");
				// A constructor is shown as the class factory "+ (Target*) new" followed by the
				// parameter segments.
				if (f.isConstructor()) {
					String targetName = cls.docTarget(6);
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join4("+ (", targetName, "*) new", com.sap.xscript.core.ObjectFunction.toString(ocParams)), ";"));
				} else {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join6(
								staticPrefix, " (", ocType, ") ", method, com.sap.xscript.core.ObjectFunction.toString(ocParams)), ";"));
					// For catch-all classes an error-returning variant follows. With no
					// parameters, "load" becomes "- (T) loadWithError :(xs_out_NSError)error;".
					// With parameters the name is unchanged and " error:(xs_out_NSError)error"
					// follows the last segment.
					if (catchAll) {
						String methodWithError = com.sap.xscript.core.CharBuffer.join2(method, ((f.getParameters().length() == 0) ? "WithError" : ""));
						String namedErrorParam = ((f.getParameters().length() == 0) ? "" : "error");
						html.empty("br");
						html.writeln(
							com.sap.xscript.core.CharBuffer.join4(
								com.sap.xscript.core.CharBuffer.join6(
									staticPrefix, " (", ocType, ") ", methodWithError, com.sap.xscript.core.ObjectFunction.toString(ocParams)), " ", namedErrorParam, ":(xs_out_NSError)error;"));
					}
				}
				html.end("td");
				html.end("tr");
			}
			if (this.getGenerateSwift()) {
				this.speak(7);
				String method = compiler.targetMethod(f);
				String swiftType = this.resolveType(7, f.getTypeName());
				String staticPrefix = f.getAttributes().isStatic() ? "static " : "";
				String accessMode = "public ";
				if (f.getAttributes().isPrivate()) {
					accessMode = "private ";
				} else if (f.getAttributes().isInternal()) {
					accessMode = "internal ";
				}
				com.sap.xscript.core.CharBuffer swiftParams = new com.sap.xscript.core.CharBuffer();
				com.sap.xscript.core.Ignore.valueOf_any(f.getParameters().forFunction(f));
				CodeParameterList paramList = f.getParameters();
				int paramCount = paramList.length();
				for (int paramIndex = 0; paramIndex < paramCount; paramIndex += 1) {
					CodeParameter param = paramList.get(paramIndex);
					String name = param.getName();
					// A missing Swift label defaults to "_". A parameter shows "label name: T"
					// when the label differs from the name and "name: T" otherwise, so a null
					// label, name x and type Int give "_ x: Int". A rest parameter is written "_
					// name: T...".
					String label = com.sap.xscript.core.StringDefault.ifNull(param.getSwiftLabel(), "_");
					if (swiftParams.getLength() != 0) {
						swiftParams.append(", ");
					}
					if (param.getRest()) {
						String itemType = this.resolveItemType(7, param.getTypeName());
						swiftParams.append("_ ");
						swiftParams.append(name);
						swiftParams.append(": ");
						swiftParams.append(itemType);
						swiftParams.append("...");
					} else {
						String paramType = this.resolveType(7, param.getTypeName());
						if (com.sap.xscript.core.StringOperator.notEqual(label, name)) {
							swiftParams.append(label);
							swiftParams.append(" ");
							swiftParams.append(name);
						} else {
							swiftParams.append(name);
						}
						swiftParams.append(": ");
						swiftParams.append(paramType);
					}
				}
				html.begin("tr");
				html.text1("td", "Swift", "class", "data");
				html.begin1("td", "class", "data");
				if (f.isConstructor()) {
					html.writeln(
						com.sap.xscript.core.CharBuffer.join2(
							com.sap.xscript.core.CharBuffer.join3(
								accessMode, "init(", com.sap.xscript.core.ObjectFunction.toString(swiftParams)), ");"));
				} else {
					// Swift functions are marked throws unless the noThrows attribute is set, and
					// the return type follows " -> ".
					html.writeln(
						com.sap.xscript.core.CharBuffer.join5(
							com.sap.xscript.core.CharBuffer.join6(
								accessMode, staticPrefix, "func ", method, "(",
								com.sap.xscript.core.ObjectFunction.toString(swiftParams)), ")",
							(f.getAttributes().getNoThrows() ? "" : " throws"),
							" -> ",
							swiftType));
				}
				html.end("td");
				html.end("tr");
			}
			html.end("table");
		}
		html.end("body");
		html.end("html");
		// The file name matches the page name getLink builds for this class; write failures go to
		// systemError.
		String fileName = this.getHtmlFile(com.sap.xscript.core.CharBuffer.join3(pkg.getName(), ".", cls.getName()));
		if (compiler.VERBOSE()) {
			compiler.writing(fileName);
		}
		try {
			com.sap.xscript.file.FileManager.createParent(fileName);
			String text = html.toString();
			this.checkHtml(fileName, text, cls.getLocation());
			com.sap.xscript.file.TextFileWriter.writeFile(fileName, text);
		} catch (RuntimeException ex) {
			compiler.systemError(com.sap.xscript.core.ErrorFunction.toString(ex), cls.getLocation());
		}
		// Restores the outside-class state for later helpers such as updateIndex.
		this.setNotInClass(true);
	}
	
	/**
	 * Plain classes of the package, excluding exceptions and interfaces, sorted by name. Hidden
	 * and internal ones are kept here and filtered by the callers.
	 */
	public ClassDefList getClasses(PackageDef pkg) {
		ClassDefList list = new ClassDefList();
		ClassDefList classList = pkg.getClassList();
		int classCount = classList.length();
		for (int classIndex = 0; classIndex < classCount; classIndex += 1) {
			ClassDef cls = classList.get(classIndex);
			if (! (cls.isException() || cls.isInterface())) {
				list.add(cls);
			}
		}
		ClassNameComparer.sort(list);
		return list;
	}
	
	public static String getConditionalDoc(Compiler compiler, String location, String text) {
		int n = text.length();
		int level = 0;
		int beginTest = -1;
		for (int i = 0; i < n; i += 1) {
			char c = text.charAt(i);
			if (c == '(') {
				if ((level += 1) == 1) {
					beginTest = i;
				}
			} else if (c == ')') {
				if ((level -= 1) == 0) {
					String test = com.sap.xscript.core.StringFunction.slice(text, beginTest, i+1);
					// The source name given to parseText is the location followed by the whole
					// line, so diagnostics show which doc line held the test. If parsing yields no
					// lines, the scan goes on to the next group.
					LineList testLines = compiler.parseText(com.sap.xscript.core.CharBuffer.join3(location, ": ", text), test);
					if (testLines.length() != 0) {
						TokenList testTokens = testLines.get(0).getTokens();
						boolean testMatched = compiler.checkOptions(testTokens);
						if (testMatched) {
							if (com.sap.xscript.core.StringFunction.startsWith(text, " ", i+1)) {
								return com.sap.xscript.core.StringFunction.slice(text, i+2);
							}
							return com.sap.xscript.core.StringFunction.slice(text, i+1);
						}
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * The class's own constants that ignoreConstant accepts, sorted by name; unlike properties and
	 * functions, no inherited constants are gathered.
	 */
	public ConstantDefList getConstants(ClassDef cls) {
		ConstantDefList list = new ConstantDefList();
		ConstantDefList constantList = cls.getConstantList();
		int constantCount = constantList.length();
		for (int constantIndex = 0; constantIndex < constantCount; constantIndex += 1) {
			ConstantDef c = constantList.get(constantIndex);
			if (! this.ignoreConstant(c)) {
				list.add(c);
			}
		}
		ConstantNameComparer.sort(list);
		return list;
	}
	
	public String getExampleCode(String ref, com.sap.xscript.core.CharBuffer heading) {
		heading.clear();
		heading.append("Example");
		Compiler compiler = this.getCompiler();
		int dot = com.sap.xscript.core.StringFunction.lastIndexOf(ref, ".");
		if (dot == -1) {
			return "";
		}
		String egClass = com.sap.xscript.core.StringFunction.substring(ref, 0, dot);
		String egFunction = com.sap.xscript.core.StringFunction.substring(ref, dot+1);
		String sourceFile = this.prettyFile(com.sap.xscript.core.CharBuffer.join4(compiler.getHomeDir(), "/examples/xs/", egClass, ".xs"));
		// checkExists reports against the current class's location, so this needs a class page in
		// progress.
		compiler.checkExists(sourceFile, this.getInClass().getLocation());
		com.sap.xscript.file.TextFileReader input = com.sap.xscript.file.TextFileReader.open(sourceFile);
		String findFun = com.sap.xscript.core.CharBuffer.join3("function ", egFunction, "(");
		int lineNumber = 0;
		boolean found = false;
		boolean inFunction = false;
		int functionLine = 0;
		com.sap.xscript.core.CharBuffer functionBody = new com.sap.xscript.core.CharBuffer();
		int nestingLevel = 0;
		String docLine = null;
		while (true) {
			String line = input.readLine();
			if (line == null) {
				break;
			}
			String code = line;
			lineNumber += 1;
			String text = com.sap.xscript.core.StringFunction.trim(code);
			// Only the first //! line is kept, because docLine is set only while it is still null.
			if (com.sap.xscript.core.StringFunction.startsWith(text, "//!")) {
				if (docLine == null) {
					docLine = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(text, 3));
				}
			} else if (com.sap.xscript.core.StringFunction.indexOf(text, findFun) != -1) {
				// The match is by substring on the trimmed line, and the "@test " marker is
				// removed from that line before it is copied.
				found = true;
				inFunction = true;
				code = com.sap.xscript.core.StringFunction.replaceFirst(code, "@test ", "");
				if (docLine != null) {
					heading.clear();
					heading.append(docLine);
				}
			}
			if (! inFunction) {
				continue;
			}
			// Nesting counts only lines that are exactly "{" or "}" after trimming, so braces that
			// share a line with code do not change the level. A function line, a lone "{", body
			// lines and a lone "}" take the level from 1 back to 0 and end the copy.
			if (com.sap.xscript.core.StringOperator.equal(text, "{")) {
				nestingLevel += 1;
			}
			code = com.sap.xscript.core.StringFunction.replaceAll(code, "\t", "    "); // tab, 4 spaces
			if (com.sap.xscript.core.StringFunction.startsWith(code, "    ")) { // 4 spaces
				code = com.sap.xscript.core.StringFunction.substring(code, 4); // 4 spaces
			}
			functionBody.append(com.sap.xscript.core.StringFunction.xmlEscape(code));
			functionBody.append("\n");
			if (com.sap.xscript.core.StringOperator.equal(text, "}")) {
				nestingLevel -= 1;
				if (nestingLevel == 0) {
					inFunction = false;
					docLine = null;
					break;
				}
			}
		}
		input.close();
		if (! found) {
			compiler.syntaxError(compiler.getErrorMessages().missingExampleStart(findFun), this.atLocation(sourceFile, 0));
		}
		if (inFunction) {
			compiler.syntaxError(compiler.getErrorMessages().missingExampleEnd(findFun), this.atLocation(sourceFile, 0));
		}
		return functionBody.toString();
	}
	
	/**
	 * Concatenates the links for each enabled target whose generated example page exists, in the
	 * order C++, C#, Java, JavaScript, Objective-C, Swift.
	 */
	public String getExampleLinks(String ref) {
		com.sap.xscript.data.StringList links = new com.sap.xscript.data.StringList();
		if (this.getGenerateCPP()) {
			this.addExampleLink(ref, "cpp", "C++", links);
		}
		if (this.getGenerateCS()) {
			this.addExampleLink(ref, "cs", "C#", links);
		}
		if (this.getGenerateJava()) {
			this.addExampleLink(ref, "java", "Java", links);
		}
		if (this.getGenerateJS()) {
			this.addExampleLink(ref, "js", "JavaScript", links);
		}
		if (this.getGenerateOC()) {
			this.addExampleLink(ref, "oc", "Objective-C", links);
		}
		if (this.getGenerateSwift()) {
			this.addExampleLink(ref, "swift", "Swift", links);
		}
		return links.concat();
	}
	
	public String getExampleRef(String exampleTag) {
		return com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.afterFirst(exampleTag, " "));
	}
	
	/**
	 * Exception classes of the package, sorted by name and left for callers to filter.
	 */
	public ClassDefList getExceptions(PackageDef pkg) {
		ClassDefList list = new ClassDefList();
		ClassDefList classList = pkg.getClassList();
		int classCount = classList.length();
		for (int classIndex = 0; classIndex < classCount; classIndex += 1) {
			ClassDef cls = classList.get(classIndex);
			if (cls.isException()) {
				list.add(cls);
			}
		}
		ClassNameComparer.sort(list);
		return list;
	}
	
	/**
	 * Lists a class's documented functions, optionally with inherited ones. Own functions are
	 * entered in both seen and topSeen. Each class from superAndInterfaces then contributes its
	 * own non-static, non-constructor functions that ignoreFunction accepts; the recursive call
	 * passes false, so that class is not expanded further. An unseen name is added and flagged
	 * inherited, while a seen name passes its description to the earlier definition if that one
	 * has none. The list is sorted by name.
	 */
	public FunctionDefList getFunctions(ClassDef cls, boolean withInherited) {
		FunctionDefList list = new FunctionDefList();
		FunctionDefMap seenMap = new FunctionDefMap();
		FunctionDefMap topSeen = new FunctionDefMap();
		FunctionDefList functionList = cls.getFunctionList();
		int functionCount = functionList.length();
		for (int functionIndex = 0; functionIndex < functionCount; functionIndex += 1) {
			FunctionDef f = functionList.get(functionIndex);
			if (! this.ignoreFunction(f)) {
				// The flags live on the definition objects themselves, so they are reset here for
				// own functions and remain set after the call.
				f.setInherited(false);
				list.add(f);
				seenMap.set(f.getName(), f);
				topSeen.set(f.getName(), f);
			}
		}
		if (withInherited) {
			ClassDefList superList = cls.superAndInterfaces();
			int superCount = superList.length();
			for (int superIndex = 0; superIndex < superCount; superIndex += 1) {
				ClassDef sc = superList.get(superIndex);
				FunctionDefList superFunctions = this.getFunctions(sc, false);
				int superFunctionCount = superFunctions.length();
				for (int superFunctionIndex = 0; superFunctionIndex < superFunctionCount; superFunctionIndex += 1) {
					FunctionDef superFunction = superFunctions.get(superFunctionIndex);
					if (!superFunction.getAttributes().isStatic() &&
						! this.ignoreFunction(superFunction) && !superFunction.isConstructor()) {
						FunctionDef seen = seenMap.get(superFunction.getName());
						if (seen == null) {
							superFunction.setInherited(true);
							list.add(superFunction);
							seenMap.set(superFunction.getName(), superFunction);
						} else {
							this.inheritDescription(superFunction, seen);
						}
						// When the class itself declares the name, the ancestor's definition is
						// flagged overridden.
						FunctionDef top = topSeen.get(superFunction.getName());
						if (top != null) {
							superFunction.setOverridden(true);
						}
					}
				}
			}
		}
		FunctionNameComparer.sort(list);
		return list;
	}
	
	/**
	 * Returns outputDir/<name>.html after FileManager.resolveName.
	 */
	public String getHtmlFile(String name) {
		Compiler compiler = this.getCompiler();
		return this.prettyFile(com.sap.xscript.core.CharBuffer.join4(compiler.getOutputDir(), "/", name, ".html"));
	}
	
	public ClassDefList getInterfaces(PackageDef pkg) {
		ClassDefList list = new ClassDefList();
		ClassDefList classList = pkg.getClassList();
		int classCount = classList.length();
		for (int classIndex = 0; classIndex < classCount; classIndex += 1) {
			ClassDef cls = classList.get(classIndex);
			if (cls.isInterface()) {
				list.add(cls);
			}
		}
		ClassNameComparer.sort(list);
		return list;
	}
	
	/**
	 * Relative page name for a class, made of package, dot, class name and ".html", such as
	 * "util.Map.html". It matches the file that generateClass writes.
	 */
	public String getLink(PackageDef pkg, ClassDef cls) {
		return com.sap.xscript.core.CharBuffer.join4(pkg.getName(), ".", cls.getName(), ".html");
	}
	
	/**
	 * Returns outputDir/<name>.list after FileManager.resolveName; updateIndex keeps package.list
	 * here.
	 */
	public String getListFile(String name) {
		Compiler compiler = this.getCompiler();
		return this.prettyFile(com.sap.xscript.core.CharBuffer.join4(compiler.getOutputDir(), "/", name, ".list"));
	}
	
	/**
	 * Same scheme as getFunctions, for properties. Static inherited properties are skipped, and
	 * the inherited flag is cleared for every own property, including ignored ones, before
	 * filtering.
	 */
	public PropertyDefList getProperties(ClassDef cls, boolean withInherited) {
		PropertyDefList list = new PropertyDefList();
		PropertyDefMap seenMap = new PropertyDefMap();
		PropertyDefMap topSeen = new PropertyDefMap();
		PropertyDefList propertyList = cls.getPropertyList();
		int propertyCount = propertyList.length();
		for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex += 1) {
			PropertyDef p = propertyList.get(propertyIndex);
			p.setInherited(false);
			if (! this.ignoreProperty(p)) {
				list.add(p);
				seenMap.set(p.getName(), p);
				topSeen.set(p.getName(), p);
			}
		}
		if (withInherited) {
			ClassDefList superList = cls.superAndInterfaces();
			int superCount = superList.length();
			for (int superIndex = 0; superIndex < superCount; superIndex += 1) {
				ClassDef sc = superList.get(superIndex);
				PropertyDefList superProperties = this.getProperties(sc, false);
				int superPropertyCount = superProperties.length();
				for (int superPropertyIndex = 0; superPropertyIndex < superPropertyCount; superPropertyIndex += 1) {
					PropertyDef superProperty = superProperties.get(superPropertyIndex);
					if (!superProperty.getAttributes().isStatic() && ! this.ignoreProperty(superProperty)) {
						PropertyDef seen = seenMap.get(superProperty.getName());
						if (seen == null) {
							superProperty.setInherited(true);
							list.add(superProperty);
							seenMap.set(superProperty.getName(), superProperty);
						} else {
							this.inheritDescription(superProperty, seen);
						}
						PropertyDef top = topSeen.get(superProperty.getName());
						if (top != null) {
							superProperty.setOverridden(true);
						}
					}
				}
			}
		}
		PropertyNameComparer.sort(list);
		return list;
	}
	
	/**
	 * True when the class, or one of the interfaces it lists by name that is found in the
	 * compiler's class map, declares the function. Interfaces that are not in the map are skipped.
	 */
	public boolean hasFunction(ClassDef cls, String name) {
		FunctionDef f = cls.findFunction(name);
		if (f != null) {
			return true;
		}
		com.sap.xscript.data.StringList icNames = cls.getXsImplements();
		int icCount = icNames.length();
		for (int icIndex = 0; icIndex < icCount; icIndex += 1) {
			String icName = icNames.get(icIndex);
			ClassDef ic = this.getCompiler().getClassMap().get(icName);
			if (ic != null) {
				FunctionDef icFunc = ic.findFunction(name);
				if (icFunc != null) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Property counterpart of hasFunction, with the same lookup through directly listed
	 * interfaces.
	 */
	public boolean hasProperty(ClassDef cls, String name) {
		PropertyDef p = cls.findProperty(name);
		if (p != null) {
			return true;
		}
		com.sap.xscript.data.StringList icNames = cls.getXsImplements();
		int icCount = icNames.length();
		for (int icIndex = 0; icIndex < icCount; icIndex += 1) {
			String icName = icNames.get(icIndex);
			ClassDef ic = this.getCompiler().getClassMap().get(icName);
			if (ic != null) {
				PropertyDef icProp = ic.findProperty(name);
				if (icProp != null) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Hidden and internal classes get no page and no table row.
	 */
	public boolean ignoreClass(ClassDef cls) {
		if (this.isHidden(cls)) {
			return true;
		}
		return cls.getAttributes().isInternal();
	}
	
	/**
	 * Hidden, private and internal constants are left out.
	 */
	public boolean ignoreConstant(ConstantDef c) {
		if (this.isHidden(c)) {
			return true;
		}
		return (c.getAttributes().isPrivate() || c.getAttributes().isInternal());
	}
	
	/**
	 * Leaves out hidden, dealloc, private and internal functions, plus functions tied to a
	 * property through getForProperty; the property itself appears in the property tables.
	 */
	public boolean ignoreFunction(FunctionDef f) {
		if (this.isHidden(f) || com.sap.xscript.core.StringOperator.equal(f.getName(), "dealloc")) {
			return true;
		}
		return f.getAttributes().isPrivate() ||
		f.getAttributes().isInternal() || f.getForProperty() != null;
	}
	
	/**
	 * Hidden, private and internal properties are left out.
	 */
	public boolean ignoreProperty(PropertyDef p) {
		if (this.isHidden(p)) {
			return true;
		}
		return p.getAttributes().isPrivate() || p.getAttributes().isInternal();
	}
	
	/**
	 * Copies from's doc text into to when docText finds none for to. Because docText fills in
	 * defaults first, a function named new or toString already has text and keeps it. Only class,
	 * property and function targets are written.
	 */
	public void inheritDescription(Object from, Object to) {
		String toText = this.docText(to);
		if (toText.length() == 0) {
			String fromText = this.docText(from);
			if (to instanceof ClassDef) {
				ClassDef toClass = (ClassDef) to;
				toClass.setDocText(fromText);
			} else if (to instanceof PropertyDef) {
				PropertyDef toProperty = (PropertyDef) to;
				toProperty.setDocText(fromText);
			} else if (to instanceof FunctionDef) {
				FunctionDef toFunction = (FunctionDef) to;
				toFunction.setDocText(fromText);
			}
		}
	}
	
	public boolean isHidden(Object element) {
		if (element instanceof ClassDef) {
			ClassDef cls = (ClassDef) element;
			if (cls.getAttributes().isHidden()) {
				return true;
			}
		} else if (element instanceof ConstantDef) {
			ConstantDef constant = (ConstantDef) element;
			if (constant.getAttributes().isHidden()) {
				return true;
			}
		} else if (element instanceof PropertyDef) {
			PropertyDef prop = (PropertyDef) element;
			if (prop.getAttributes().isHidden()) {
				return true;
			}
		} else if (element instanceof FunctionDef) {
			FunctionDef func = (FunctionDef) element;
			if (func.getAttributes().isHidden()) {
				return true;
			}
		}
		String text = this.docText(element);
		return com.sap.xscript.core.StringFunction.startsWith(text, "@hidden");
	}
	
	/**
	 * An empty list gives "" and [static, readonly] gives " (static, readonly)".
	 */
	public String joinAtts(com.sap.xscript.data.StringList atts) {
		return (atts.length() == 0 ? "" : com.sap.xscript.core.CharBuffer.join3(" (", atts.join(", "), ")"));
	}
	
	/**
	 * Lowercases the first character only when it is upper case and the second is a space or lower
	 * case. "The size" becomes "the size" and "A list" becomes "a list", while "URL of" and text
	 * shorter than two characters are returned unchanged.
	 */
	public String lowerInitial(String text) {
		if (text.length() >= 2) {
			char a = text.charAt(0);
			char b = text.charAt(1);
			if (com.sap.xscript.core.CharFunction.isUpperCase(a)) {
				if (b == ' ' || com.sap.xscript.core.CharFunction.isLowerCase(b)) {
					return com.sap.xscript.core.StringFunction.lowerFirst(text);
				}
			}
		}
		return text;
	}
	
	/**
	 * Adds to pkg's class list every class in the compiler's class map whose package name matches
	 * pkg and whose simple name is not there yet. seen is updated as classes are added, so each
	 * name enters once.
	 */
	public void mergeClasses(PackageDef pkg) {
		Compiler compiler = this.getCompiler();
		com.sap.xscript.data.StringSet seen = new com.sap.xscript.data.StringSet();
		ClassDefList classList = pkg.getClassList();
		int classCount = classList.length();
		for (int classIndex = 0; classIndex < classCount; classIndex += 1) {
			ClassDef cls = classList.get(classIndex);
			seen.add(cls.getName());
		}
		ClassDefList mapList = compiler.getClassMap().values();
		int mapCount = mapList.length();
		for (int mapIndex = 0; mapIndex < mapCount; mapIndex += 1) {
			ClassDef candidate = mapList.get(mapIndex);
			if (com.sap.xscript.core.NullableString.hasValue(candidate.getPackageName(), pkg.getName()) && ! seen.has(candidate.getName())) {
				pkg.getClassList().add(candidate);
				seen.add(candidate.getName());
			}
		}
	}
	
	/**
	 * Everything before the last "::", or failing that before the last ".". "a::b::Item" gives
	 * "a::b", "a.b.Item" gives "a.b", and a name with neither separator is returned whole.
	 */
	public String namePrefix(String name) {
		int lastColons = com.sap.xscript.core.StringFunction.lastIndexOf(name, "::");
		if (lastColons != -1) {
			return com.sap.xscript.core.StringFunction.substring(name, 0, lastColons);
		}
		int lastDot = com.sap.xscript.core.StringFunction.lastIndexOf(name, ".");
		return (lastDot == -1 ? name : com.sap.xscript.core.StringFunction.substring(name, 0, lastDot));
	}
	
	/**
	 * Counterpart of namePrefix: "a::b::Item" and "a.b.Item" both give "Item", and a name without
	 * a separator is returned whole.
	 */
	public String nameSuffix(String name) {
		int lastColons = com.sap.xscript.core.StringFunction.lastIndexOf(name, "::");
		if (lastColons != -1) {
			return com.sap.xscript.core.StringFunction.substring(name, lastColons+2);
		}
		int lastDot = com.sap.xscript.core.StringFunction.lastIndexOf(name, ".");
		return (lastDot == -1 ? name : com.sap.xscript.core.StringFunction.substring(name, lastDot+1));
	}
	
	public String paramDesc(FunctionDef f, CodeParameter p) {
		String text = this.docText(f);
		com.sap.xscript.data.StringSet atParamSet = new com.sap.xscript.data.StringSet();
		if (text.length() != 0) {
			com.sap.xscript.data.StringList lines = com.sap.xscript.data.StringList.split(text, "\n");
			int lineCount = lines.length();
			for (int lineIndex = 0; lineIndex < lineCount; lineIndex += 1) {
				String line = lines.get(lineIndex);
				String trimmed = com.sap.xscript.core.StringFunction.trim(line);
				if (com.sap.xscript.core.StringFunction.startsWith(trimmed, "@param ")) {
					// substring(7) skips "@param "; the first word is the name and the rest is the
					// description.
					String suffix = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.substring(trimmed, 7));
					String name = com.sap.xscript.core.StringFunction.beforeFirst(suffix, " ");
					String desc = com.sap.xscript.core.StringFunction.afterFirst(suffix, " ");
					if (com.sap.xscript.core.StringOperator.equal(name, p.getName())) {
						if (desc.length() != 0) {
							return this.processText(desc);
						}
					}
					atParamSet.add(name);
				}
			}
		}
		if (! f.hasNoDocumentation() && ! f.getAttributes().getObsolete()) {
			this.getCompiler().markdownErrorCanContinue(this.getCompiler().getErrorMessages().docAtParamMissing(p.getName()), f.getLocation());
		}
		CodeParameterList paramList = f.getParameters();
		int paramCount = paramList.length();
		for (int paramIndex = 0; paramIndex < paramCount; paramIndex += 1) {
			CodeParameter param = paramList.get(paramIndex);
			atParamSet.remove(param.getName());
		}
		com.sap.xscript.data.StringList atParamList = atParamSet.values();
		atParamList.sort();
		int unmatchedCount = atParamList.length();
		for (int unmatchedIndex = 0; unmatchedIndex < unmatchedCount; unmatchedIndex += 1) {
			String unmatchedName = atParamList.get(unmatchedIndex);
			this.getCompiler().markdownErrorCanContinue(this.getCompiler().getErrorMessages().docAtParamUnmatched(unmatchedName), f.getLocation());
		}
		return "";
	}
	
	/**
	 * A parameter with default-value tokens is marked optional, giving " (optional)".
	 */
	public String parameterAtts(CodeParameter param) {
		com.sap.xscript.data.StringList atts = new com.sap.xscript.data.StringList();
		if (param.getValueTokens() != null) {
			atts.add("optional");
		}
		return this.joinAtts(atts);
	}
	
	/**
	 * Normalises an output or example path through FileManager.resolveName.
	 */
	public String prettyFile(String file) {
		return com.sap.xscript.file.FileManager.resolveName(file);
	}
	
	public void printDesc(Object element) {
		HtmlWriter html = this.getHtml();
		String docText = this.docText(element);
		if (docText.length() != 0) {
			com.sap.xscript.data.StringList lines = com.sap.xscript.data.StringList.split(docText, "\n");
			boolean first = true;
			com.sap.xscript.data.StringList modifiedLines = new com.sap.xscript.data.StringList(lines.length());
			int lineCount = lines.length();
			for (int lineIndex = 0; lineIndex < lineCount; lineIndex += 1) {
				String line = lines.get(lineIndex);
				if (com.sap.xscript.core.StringFunction.startsWith(line, " ")) {
					line = com.sap.xscript.core.StringFunction.substring(line, 1);
				}
				String text = com.sap.xscript.core.StringFunction.trim(line);
				if (com.sap.xscript.core.StringFunction.startsWith(text, "@if")) {
					String conditional = getConditionalDoc(this.getCompiler(), this.getDocLocation().toString(), text);
					if (conditional == null) {
						continue;
					}
					text = conditional;
					line = text;
					text = com.sap.xscript.core.StringFunction.trim(text);
				}
				if (com.sap.xscript.core.StringFunction.startsWith(text, "@throw ")) {
					String suffix = com.sap.xscript.core.StringFunction.substring(text, 7);
					text = com.sap.xscript.core.CharBuffer.join2("\n**Throws:** ", this.lowerInitial(suffix));
				} else if (com.sap.xscript.core.StringFunction.startsWith(text, "@return ")) {
					// A leading @return, as in the default toString text, becomes "Return a string
					// representation of this object." followed by an empty line. Later @return
					// lines are left to the return row built by returnDesc.
					if (! first) {
						continue;
					}
					String suffix = com.sap.xscript.core.StringFunction.substring(text, 8);
					text = com.sap.xscript.core.CharBuffer.join3("Return ", this.lowerInitial(suffix), "\n");
				} else if (com.sap.xscript.core.StringFunction.startsWith(text, "@param ")) {
					continue;
				} else if (com.sap.xscript.core.StringOperator.equal(text, "@see") || com.sap.xscript.core.StringFunction.startsWith(text, "@see ")) {
					String suffix = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.substring(text, 4));
					text = com.sap.xscript.core.CharBuffer.join2("\n**See Also:** ", this.lowerInitial(suffix));
				} else if (com.sap.xscript.core.StringFunction.startsWith(text, "@example ")) {
					com.sap.xscript.core.CharBuffer theHeading = new com.sap.xscript.core.CharBuffer();
					String exampleRef = this.getExampleRef(text);
					String exampleCode = this.getExampleCode(exampleRef, theHeading);
					String exampleLinks = this.getExampleLinks(exampleRef);
					text = com.sap.xscript.core.CharBuffer.join6(
						com.sap.xscript.core.CharBuffer.join2(
							"\n<table class=\"code\"><tr><td align=\"left\" class=\"code\" style=\"background-color: white\"><b>", com.sap.xscript.core.ObjectFunction.toString(theHeading)), "</b>", exampleLinks, "</td></tr><tr><td class=\"code\"><pre>", exampleCode, "</pre></td></tr></table></p>\n");
				} else {
					text = line;
				}
				modifiedLines.add(text);
				first = false;
			}
			html.writeNoEscape(this.processText(modifiedLines.joinLines()));
			return;
		}
		// With no text, the class itself gets noDocumentation and, unless it is obsolete, a
		// missing-documentation error. Constants, properties and functions report their own error
		// only when their class was documented, so an undocumented class yields one error instead
		// of one per member. Obsolete elements print a fixed note instead.
		if (element instanceof ClassDef && element == this.getInClass()) {
			ClassDef cls = (ClassDef) element;
			cls.setNoDocumentation(true);
			if (cls.getAttributes().getObsolete()) {
				html.writeNoEscape(this.processText("Obsolete class."));
				return;
			}
			this.getCompiler().markdownErrorCanContinue(this.getCompiler().getErrorMessages().docMissing(this.getKindOfClass(), this.getInClass().getName()), cls.getLocation());
		} else if (element instanceof ConstantDef) {
			ConstantDef constant = (ConstantDef) element;
			if (constant.getAttributes().getObsolete()) {
				html.writeNoEscape(this.processText("Obsolete constant."));
				return;
			}
			if (! this.getInClass().hasNoDocumentation()) {
				this.getCompiler().markdownErrorCanContinue(this.getCompiler().getErrorMessages().docMissing("constant", com.sap.xscript.core.CharBuffer.join3(this.getInClass().getName(), ".", constant.getName())), constant.getLocation());
			}
		} else if (element instanceof PropertyDef) {
			PropertyDef prop = (PropertyDef) element;
			if (prop.getAttributes().getObsolete()) {
				html.writeNoEscape(this.processText("Obsolete property."));
				return;
			}
			if (! this.getInClass().hasNoDocumentation()) {
				this.getCompiler().markdownErrorCanContinue(this.getCompiler().getErrorMessages().docMissing("property", com.sap.xscript.core.CharBuffer.join3(this.getInClass().getName(), ".", prop.getName())), prop.getLocation());
			}
		} else if (element instanceof FunctionDef) {
			FunctionDef func = (FunctionDef) element;
			if (func.getAttributes().getObsolete()) {
				html.writeNoEscape(this.processText("Obsolete function."));
				return;
			}
			if (! this.getInClass().hasNoDocumentation()) {
				this.getCompiler().markdownErrorCanContinue(this.getCompiler().getErrorMessages().docMissing("function", com.sap.xscript.core.CharBuffer.join3(this.getInClass().getName(), ".", func.getName())), func.getLocation());
			}
			// paramDesc checks this flag on the function before reporting a missing @param.
			func.setNoDocumentation(true);
		}
	}
	
	/**
	 * Turns doc Markdown into HTML after rewriting bracket references into links. Lines indented
	 * by four spaces and lines inside ``` fences are kept as they are. On other lines, each [name]
	 * that is not followed by (, < or [ is resolved: built-in type names are wrapped in backticks,
	 * known classes and members become anchors to their pages, and unresolved names are reported.
	 * The joined text then goes to Markdown.toHtml.
	 */
	public String processText(String text) {
		Compiler compiler = this.getCompiler();
		com.sap.xscript.data.StringList lines = com.sap.xscript.data.StringList.split(text, "\n");
		com.sap.xscript.data.StringList modifiedLines = new com.sap.xscript.data.StringList(lines.length());
		boolean inExample = false;
		int lineCount = lines.length();
		for (int lineIndex = 0; lineIndex < lineCount; lineIndex += 1) {
			String line = lines.get(lineIndex);
			boolean done = false;
			if ((! done)) {
				if (com.sap.xscript.core.StringFunction.startsWith(line, "    ")) { // 4 spaces
					modifiedLines.add(line);
					done = true;
				}
			}
			if ((! done)) {
				if (com.sap.xscript.core.StringFunction.startsWith(com.sap.xscript.core.StringFunction.trim(line), "```")) {
					inExample = ! inExample;
					modifiedLines.add(line);
					done = true;
				}
			}
			if ((! done)) {
				if (! inExample) {
					int start = 0;
					done = false;
					while (! done) {
						int pos = com.sap.xscript.core.StringFunction.indexOf(line, "[", start);
						if (pos == -1) {
							done = true;
							break;
						}
						// A bracket preceded by a backslash counts as escaped; the search start
						// moves forward by one and the scan repeats.
						if (pos > 0 && (line.charAt(pos-1) == '\\')) {
							start += 1;
							continue;
						}
						int end = com.sap.xscript.core.StringFunction.indexOf(line, "]", pos+1);
						if (end == -1) {
							done = true;
							break;
						}
						// For "[text][target]" the first bracket is skipped. When "[target]" is
						// handled next, its prefix ends with "]", and the inner text becomes the
						// label.
						if (end+1 < line.length() && line.charAt(end+1) == '[') {
							start = pos+1;
							continue;
						}
						String prefix = com.sap.xscript.core.StringFunction.slice(line, 0, pos);
						String link = com.sap.xscript.core.StringFunction.substring(line, pos+1, end);
						String suffix = com.sap.xscript.core.StringFunction.slice(line, end+1);
						// Brackets followed by (, < or [ are left for Markdown, as in
						// "[text](url)".
						if ((com.sap.xscript.core.StringFunction.startsWith(suffix, "(") || com.sap.xscript.core.StringFunction.startsWith(suffix, "<")) || com.sap.xscript.core.StringFunction.startsWith(suffix, "[")) {
							start = end+1;
							continue;
						}
						// "[string]" becomes "`string`" when string is a built-in type, and
						// scanning resumes after the inserted text.
						Type bit = BuiltinTypes.get(link);
						if (bit != null) {
							link = com.sap.xscript.core.CharBuffer.join3("`", link, "`");
							line = com.sap.xscript.core.CharBuffer.join3(prefix, link, suffix);
							start = prefix.length() + link.length();
							continue;
						}
						// Lookup order: first a class with the full name; then, inside a class
						// page and for names without a dot, a member of the current class; then
						// the part before the last dot as a class and the rest as its member.
						ClassDef cls = compiler.getClassMap().get(link);
						String member = null;
						if (cls == null && ! com.sap.xscript.core.StringFunction.includes(link, ".") && ! this.getNotInClass()) {
							cls = this.getInClass();
							member = link;
						}
						if (cls == null) {
							int dot = com.sap.xscript.core.StringFunction.lastIndexOf(link, ".");
							if (dot != -1) {
								String beforeDot = com.sap.xscript.core.StringFunction.slice(link, 0, dot);
								String afterDot = com.sap.xscript.core.StringFunction.slice(link, dot+1);
								cls = compiler.getClassMap().get(beforeDot);
								if (cls != null) {
									member = afterDot;
								}
							}
						}
						boolean memberNotFound = false;
						// A member name is accepted if it is "constants" or names a member,
						// constant, function or property of the class; functions and properties
						// also count when declared by directly listed interfaces.
						if (cls != null && (member != null && (com.sap.xscript.core.StringOperator.notEqual(member, "constants") && ((((cls.findMember(member) == null && cls.findConstant(member) == null) && ! hasFunction(cls, member)) && ! hasProperty(cls, member)))))) {
							memberNotFound = true;
						}
						if (cls != null && ! memberNotFound) {
							if (member != null) {
								// For "[the size][List.length]" with List known and length one of
								// its members, the line becomes "<a href='Q.html#length'>the
								// size</a>", where Q is List's qualified name. Without the leading
								// bracket pair the label would be "List.length".
								String label = com.sap.xscript.core.CharBuffer.join3(cls.getName(), ".", member);
								if (com.sap.xscript.core.StringFunction.endsWith(prefix, "]")) {
									label = com.sap.xscript.core.StringFunction.beforeLast(com.sap.xscript.core.StringFunction.afterLast(prefix, "["), "]");
									prefix = com.sap.xscript.core.StringFunction.slice(prefix, 0, -(label.length()+2));
								}
								link = com.sap.xscript.core.CharBuffer.join7(
									"<a href='", cls.qualifiedName(), ".html#", member,
									"'>", label, "</a>");
							} else {
								String label = cls.getName();
								if (com.sap.xscript.core.StringFunction.endsWith(prefix, "]")) {
									label = com.sap.xscript.core.StringFunction.beforeLast(com.sap.xscript.core.StringFunction.afterLast(prefix, "["), "]");
									prefix = com.sap.xscript.core.StringFunction.slice(prefix, 0, -(label.length()+2));
								}
								link = com.sap.xscript.core.CharBuffer.join5("<a href='", cls.qualifiedName(), ".html'>", label, "</a>");
							}
							line = com.sap.xscript.core.CharBuffer.join3(prefix, link, suffix);
							start = prefix.length() + link.length();
						} else {
							// An unresolved name is reported only inside a class page, and only
							// when the line does not define it as a reference target "[name]:".
							// The scan resumes at the closing bracket.
							if (com.sap.xscript.core.StringFunction.indexOf(line, com.sap.xscript.core.CharBuffer.join3("[", link, "]:")) == -1 && ! this.getNotInClass()) {
								this.getCompiler().markdownErrorCanContinue(this.getCompiler().getErrorMessages().undefinedReference(link), this.getDocLocation());
							}
							start = end;
						}
					}
					modifiedLines.add(line);
				} else {
					modifiedLines.add(line);
				}
			}
		}
		// Lines are joined with plain newlines before conversion, so Markdown paragraphs and
		// fences can span lines.
		String joined = modifiedLines.join("\n");
		joined = Markdown.toHtml(joined);
		return joined;
	}
	
	/**
	 * Order of markers is private, internal, abstract, static, readonly, then overridden or
	 * inherited, so a static readonly inherited property gives " (static, readonly, inherited)".
	 */
	public String propertyAtts(PropertyDef p) {
		com.sap.xscript.data.StringList atts = new com.sap.xscript.data.StringList();
		if (p.getAttributes().isPrivate()) {
			atts.add("private");
		}
		if (p.getAttributes().isInternal()) {
			atts.add("internal");
		}
		if (p.getAttributes().isAbstract()) {
			atts.add("abstract");
		}
		if (p.getAttributes().isStatic()) {
			atts.add("static");
		}
		if (p.getAttributes().isReadonly()) {
			atts.add("readonly");
		}
		if (p.isOverridden()) {
			atts.add("overridden");
		} else if (p.isInherited()) {
			atts.add("inherited");
		}
		return this.joinAtts(atts);
	}
	
	/**
	 * Like resolveType, but for the element type of a collection type, as used for rest
	 * parameters. The type is resolved in the current package, getRequiredItemType takes its item
	 * type, and the language-specific name comes back XML-escaped. Language numbers other than 1,
	 * 2, 4, 5, 6 and 7 raise UndefinedException.
	 */
	public String resolveItemType(int language, String type) {
		Compiler compiler = this.getCompiler();
		Type t = compiler.resolveType(type, this.getInPackage().getLocation());
		t = t.getRequiredItemType(compiler, this.getInPackage().getLocation());
		if (t.isClass()) {
			ClassDef cls = t.classType().getRequiredClassDefinition();
			// For a class type, the class's qualified target and its package's target name are
			// reset to null before the language-specific name is read.
			cls.setMyQualifiedTarget(null);
			com.sap.xscript.core.NullableObject.getValue(cls.getMyPackage()).setMyTargetName(null);
		}
		String rt = "";
		switch (language) {
			case 1: rt = t.cppName(); break;
		case 2: rt = t.csName(); break;
		case 4: rt = t.javaName(); break;
		case 5: rt = t.jsName(); break;
		case 6: rt = t.ocName(); break;
		case 7: rt = t.swiftName(); break;
			default: throw new com.sap.xscript.core.UndefinedException();
		}
		return com.sap.xscript.core.StringFunction.xmlEscape(rt);
	}
	
	/**
	 * Static lookup from reference text to a class, function or property. A full class name takes
	 * precedence; otherwise the text splits at its last dot into class and member, with functions
	 * tried before properties. A name without a dot is tried as a class, then as a member of the
	 * class the compiler is currently writing. Null means no match.
	 */
	public static ResolvedLink resolveReferenceLink(Compiler compiler, String link) {
		int memberDot;
		if (compiler.getClassMap().has(link)) {
			memberDot = -1;
		} else {
			memberDot = com.sap.xscript.core.StringFunction.lastIndexOf(link, ".");
		}
		if (memberDot != -1) {
			String beforeDot = com.sap.xscript.core.StringFunction.slice(link, 0, memberDot);
			String afterDot = com.sap.xscript.core.StringFunction.slice(link, memberDot+1);
			ClassDef cls = compiler.getClassMap().get(beforeDot);
			if (cls != null) {
				FunctionDef func = cls.findFunction(afterDot);
				if (func != null) {
					return newFunctionLink(func, cls);
				}
				PropertyDef prop = cls.findProperty(afterDot);
				if (prop != null) {
					return newPropertyLink(prop, cls);
				}
			}
		} else {
			ClassDef cls = compiler.getClassMap().get(link);
			if (cls != null) {
				return newClassLink(cls);
			}
			ClassWriter cw = compiler.getWritingClass();
			if (cw != null) {
				cls = cw.getDefinition();
			}
			if (cls != null) {
				FunctionDef func = cls.findFunction(link);
				if (func != null) {
					return newFunctionLink(func, cls);
				}
				PropertyDef prop = cls.findProperty(link);
				if (prop != null) {
					return newPropertyLink(prop, cls);
				}
			}
		}
		return null;
	}
	
	/**
	 * Resolves a source type name in the current package and returns its name in the given target
	 * language. The name is XML-escaped because callers write it into HTML, and the class's target
	 * names are reset first as in resolveItemType.
	 */
	public String resolveType(int language, String type) {
		Compiler compiler = this.getCompiler();
		Type t = compiler.resolveType(type, this.getInPackage().getLocation());
		if (t.isClass()) {
			ClassDef cls = t.classType().getRequiredClassDefinition();
			cls.setMyQualifiedTarget(null);
			com.sap.xscript.core.NullableObject.getValue(cls.getMyPackage()).setMyTargetName(null);
		}
		String rt = "";
		switch (language) {
			case 1: rt = t.cppName(); break;
		case 2: rt = t.csName(); break;
		case 4: rt = t.javaName(); break;
		case 5: rt = t.jsName(); break;
		case 6: rt = t.ocName(); break;
		case 7: rt = t.swiftName(); break;
			default: throw new com.sap.xscript.core.UndefinedException();
		}
		return com.sap.xscript.core.StringFunction.xmlEscape(rt);
	}
	
	public String returnDesc(Object element) {
		String text = this.docText(element);
		if (text.length() != 0) {
			com.sap.xscript.data.StringList lines = com.sap.xscript.data.StringList.split(text, "\n");
			int lineCount = lines.length();
			for (int lineIndex = 0; lineIndex < lineCount; lineIndex += 1) {
				String line = lines.get(lineIndex);
				String trimmed = com.sap.xscript.core.StringFunction.trim(line);
				if (com.sap.xscript.core.StringFunction.startsWith(trimmed, "@return ")) {
					return this.processText(CamelCase.upperFirst(com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.substring(trimmed, 8))));
				}
			}
		}
		return "";
	}
	
	/**
	 * Writes an anchor named anchor, a spacer and a full-width coloured title bar. Property and
	 * function sections pass their own name as anchor, which is where the #name links in the
	 * summary tables point.
	 */
	public void sectionTitle(String title, String anchor) {
		HtmlWriter html = this.getHtml();
		html.empty1("a", "name", anchor);
		html.writelnNoEscape("&nbsp;");
		html.empty("br");
		html.begin3("table", "border", "0", "cellspacing", "0", "width", "100%");
		html.begin("tr");
		html.begin3(
			"th",
			"align", "left", "width", "100%", "style", "padding: 0.5ex 1ex 0.5ex 1ex; color: white; background-color: #4863A0");
		html.text1("span", title, "style", "font-size: 125%");
		html.end("th");
		html.end("tr");
		html.end("table");
	}

	public String shortDesc(Object element) {
		String docText = this.docText(element);
		if (docText.length() != 0) {
			com.sap.xscript.data.StringList lines = com.sap.xscript.data.StringList.split(docText, "\n");
			int lineCount = lines.length();
			for (int lineIndex = 0; lineIndex < lineCount; lineIndex += 1) {
				String line = lines.get(lineIndex);
				if (com.sap.xscript.core.StringFunction.startsWith(line, " ")) {
					line = com.sap.xscript.core.StringFunction.substring(line, 1);
				}
				String text = com.sap.xscript.core.StringFunction.trim(line);
				if (com.sap.xscript.core.StringFunction.startsWith(text, "@if")) {
					String conditional = getConditionalDoc(this.getCompiler(), this.getDocLocation().toString(), text);
					if (conditional == null) {
						continue;
					}
					text = conditional;
					line = text;
					text = com.sap.xscript.core.StringFunction.trim(text);
				}
				if (com.sap.xscript.core.StringFunction.startsWith(text, "@throw ")) {
					continue;
				} else if (com.sap.xscript.core.StringFunction.startsWith(text, "@return ")) {
					String suffix = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.substring(text, 8));
					text = com.sap.xscript.core.CharBuffer.join2("Return ", this.lowerInitial(suffix));
				} else if (com.sap.xscript.core.StringFunction.startsWith(text, "@param ") &&
					! com.sap.xscript.core.StringFunction.startsWith(text, "@see ")) {
					continue;
				}
				if (text.length() != 0) {
					text = this.processText(text);
				}
				if (com.sap.xscript.core.StringFunction.endsWith(text, ",")) {
					text = com.sap.xscript.core.CharBuffer.join2(text, " ...");
				}
				return text;
			}
		}
		return "";
	}
	
	/**
	 * Sets the compiler's language number and turns on only the generate flag that matches it (4
	 * Java, 1 C++, 2 C#, 5 JavaScript, 6 Objective-C, 7 Swift), clearing the others. It is called
	 * before each language's getter, setter, method and type names are requested.
	 */
	public void speak(int language) {
		Compiler compiler = this.getCompiler();
		compiler.setLanguage(language);
		compiler.setGenerateJava(language == 4);
		compiler.setGenerateCPP(language == 1);
		compiler.setGenerateCS(language == 2);
		compiler.setGenerateJS(language == 5);
		compiler.setGenerateOC(language == 6);
		compiler.setGenerateSwift(language == 7);
	}
	
	/**
	 * Keeps a package.list file of name=description lines in the output directory, shared across
	 * runs. Existing entries are read, this package's entry is replaced with its shortDesc, the
	 * list is rewritten, and index.html is rebuilt from all entries sorted by name. Read and write
	 * failures go to systemError, and the index is still written from the entries that were
	 * loaded.
	 */
	public void updateIndex(PackageDef pkg) {
		Compiler compiler = this.getCompiler();
		String indexHtmlFile = this.getHtmlFile("index");
		String packageListFile = this.getListFile("package");
		com.sap.xscript.data.StringMap packageMap = new com.sap.xscript.data.StringMap();
		if (com.sap.xscript.file.FileManager.fileExists(packageListFile)) {
			try {
				com.sap.xscript.data.StringList lines = com.sap.xscript.file.TextFileReader.readLines(packageListFile);
				int lineCount = lines.length();
				for (int lineIndex = 0; lineIndex < lineCount; lineIndex += 1) {
					String line = lines.get(lineIndex);
					// The split is at the first "=", so a description may itself contain "=":
					// "core=Core a=b" gives the name core and the description "Core a=b".
					String name = com.sap.xscript.core.StringFunction.beforeFirst(line, "=");
					String desc = com.sap.xscript.core.StringFunction.afterFirst(line, "=");
					packageMap.set(name, desc);
				}
			} catch (RuntimeException ex) {
				compiler.systemError(com.sap.xscript.core.ErrorFunction.toString(ex), pkg.getLocation());
			}
		}
		packageMap.set(pkg.getName(), this.shortDesc(pkg));
		try {
			com.sap.xscript.file.TextFileWriter listOut = com.sap.xscript.file.TextFileWriter.open(packageListFile);
			com.sap.xscript.data.StringList keys = packageMap.keys();
			int keyCount = keys.length();
			for (int keyIndex = 0; keyIndex < keyCount; keyIndex += 1) {
				String key = keys.get(keyIndex);
				// Newlines in descriptions become spaces because each entry has to fit on one line
				// of the list file.
				String desc = com.sap.xscript.core.StringFunction.replaceAll(packageMap.getRequired(key), "\n", " ");
				listOut.writeString(com.sap.xscript.core.CharBuffer.join4(key, "=", desc, "\n"));
			}
			listOut.close();
		} catch (RuntimeException ex) {
			compiler.systemError(com.sap.xscript.core.ErrorFunction.toString(ex), pkg.getLocation());
		}
		HtmlWriter html = new HtmlWriter();
		this.setHtml(html);
		html.begin("html");
		html.begin("head");
		html.text("title", "Index - XScript Class Library");
		this.addStyle();
		html.end("head");
		html.begin("body");
		html.begin3("table", "border", "0", "cellspacing", "0", "width", "100%");
		html.begin("tr");
		html.begin3("td", "align", "left", "width", "50%", "style", "padding-left: 0;");
		html.text1("a", "XScript Language Reference", "href", "SAP-XScript-TOC.html");
		html.end("td");
		html.text3("td", this.getClassLibrary(), "align", "right", "width", "50%", "style", "padding-right: 0;");
		html.end("tr");
		html.end("table");
		this.sectionTitle("Index", "index");
		html.empty("p");
		html.begin2("table", "class", "data", "width", "100%");
		html.begin("tr");
		html.text3("th", "Package", "align", "left", "width", "20%", "class", "data");
		html.text3("th", "Description", "align", "left", "width", "80%", "class", "data");
		html.end("tr");
		com.sap.xscript.data.StringList packageNames = packageMap.keys();
		packageNames.sort();
		int nameCount = packageNames.length();
		for (int nameIndex = 0; nameIndex < nameCount; nameIndex += 1) {
			String name = packageNames.get(nameIndex);
			// The description is inserted unescaped because it is HTML that shortDesc produced or
			// that was stored in the list file.
			String desc = com.sap.xscript.core.NullableString.getValue(packageMap.get(name));
			html.begin("tr");
			html.begin1("td", "class", "data");
			html.begin1("a", "href", com.sap.xscript.core.CharBuffer.join2(name, ".html"));
			html.writeln(name);
			html.end("a");
			html.end("td");
			html.textNoEscape1("td", desc, "class", "data");
			html.end("tr");
		}
		html.end("table");
		html.end("body");
		html.end("html");
		try {
			com.sap.xscript.file.TextFileWriter htmlOut = com.sap.xscript.file.TextFileWriter.open(indexHtmlFile);
			htmlOut.writeString(html.toString());
			htmlOut.close();
		} catch (RuntimeException ex) {
			compiler.systemError(com.sap.xscript.core.ErrorFunction.toString(ex), pkg.getLocation());
		}
	}
	
	/**
	 * Builds a Location from file, line and column.
	 */
	private static Location newLocation(String p1, int p2, int p3) {
		Location x = new Location();
		x.setFile(p1);
		x.setLine(p2);
		x.setColumn(p3);
		return x;
	}
	
	/**
	 * Builds a ResolvedLink that carries a function and its owning class.
	 */
	private static ResolvedLink newFunctionLink(FunctionDef p1, ClassDef p2) {
		ResolvedLink x = new ResolvedLink();
		x.setFunc(p1);
		x.setCls(p2);
		return x;
	}
	
	/**
	 * Builds a ResolvedLink that carries a property and its owning class.
	 */
	private static ResolvedLink newPropertyLink(PropertyDef p1, ClassDef p2) {
		ResolvedLink x = new ResolvedLink();
		x.setProp(p1);
		x.setCls(p2);
		return x;
	}
	
	/**
	 * Builds a ResolvedLink that carries only a class.
	 */
	private static ResolvedLink newClassLink(ClassDef p1) {
		ResolvedLink x = new ResolvedLink();
		x.setCls(p1);
		return x;
	}
}
