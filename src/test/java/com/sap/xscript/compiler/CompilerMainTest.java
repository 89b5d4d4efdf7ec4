/*
 * Runs the xsc compiler (CompilerMain) in a child JVM on small xscript programs held as string
 * constants, then checks exit codes, console output and the text of generated files. source()
 * writes a program into the per-test temp folder, xsc() adds the copied home folder and
 * -export:none to the arguments, and run() starts a java process on classPath() and returns its
 * merged output and exit code. compileAndRunJava() goes further: it compiles the emitted Java with
 * the system javac and runs the named main class, so those tests need a JDK rather than a bare
 * JRE. Each test gets its own temp folder, so home copies, sources and outputs never leak between
 * tests.
 */
package com.sap.xscript.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs xsc (CompilerMain) as the program runs it: in its own JVM, with the shipped home folder
 * (copied to a temp folder, since a -main compile records its arguments in the
 * home folder).
 */
public class CompilerMainTest {

    /**
     * Relative path to the shipped home folder, resolved against the test JVM's working directory
     * by home().
     */
    static final String HOME = "home";

    /**
     * Hello program used by most tests. run() builds "hello 0;hello 1;hello 2;" from three loop
     * passes and then prints shout("done"), which is "DONE!". The writeLine(text) call sits on row
     * 27 of this text, which the first error case relies on.
     */
    static final String PROGRAM = String.join("\n",
        "package hello",
        "{",
        "    java : \"hello\",",
        "}",
        "",
        "//! Greets a few times.",
        "@main",
        "class Hello",
        "{",
        "    //! Returns the text in upper case with an exclamation mark.",
        "    //! @param text Text to shout.",
        "    //! @return The text in upper case.",
        "    function shout(text : string) : string",
        "    {",
        "        return text.toUpperCase() + \"!\";",
        "    }",
        "",
        "    //! Builds the greetings and writes them to the console.",
        "    function run() : void",
        "    {",
        "        let count = 3;",
        "        let text = \"\";",
        "        for (let i = 0; i < count; i++)",
        "        {",
        "            text = text + \"hello \" + i + \";\";",
        "        }",
        "        SystemConsole.writeLine(text);",
        "        SystemConsole.writeLine(this.shout(\"done\"));",
        "    }",
        "}",
        "");

    /**
     * Expected output "b 10000000510 255 2 xz -255": s[1] is 'b'; twice(5000000000L) is
     * 10000000000 and twice(0xFF) is 510, summing to 10000000510; mask prints 255; variable(1)
     * plus one is 2; names becomes x then z; -mask is -255. The try block then prints "caught" and
     * "finally".
     */
    static final String FEATURES = String.join("\n",
        "package feat",
        "{",
        "    java : \"feat\",",
        "}",
        "",
        "@main",
        "class Feat",
        "{",
        "    function twice(n : long) : long",
        "    {",
        "        return n * 2;",
        "    }",
        "",
        "    function run() : void",
        "    {",
        "        let s = \"abc\";",
        "        let c = s[1];",
        "        let big = 5000000000L;",
        "        let mask = 0xFF;",
        "        let v = variable(1);",
        "        v = v + 1;",
        "        let names = new StringList();",
        "        names.add(\"x\");",
        "        names.add(\"y\");",
        "        names[1] = \"z\";",
        "        SystemConsole.writeLine(\"\" + c + \" \" + (this.twice(big) + this.twice(mask)) + \" \" + mask + \" \" + v + \" \" + names[0] + names[1] + \" \" + -mask);",
        "        try",
        "        {",
        "            throw new FatalException();",
        "        }",
        "        catch (e)",
        "        {",
        "            void e;",
        "            SystemConsole.writeLine(\"caught\");",
        "        }",
        "        finally",
        "        {",
        "            SystemConsole.writeLine(\"finally\");",
        "        }",
        "    }",
        "}",
        "");

    /**
     * Outcome of one child process: output holds stdout and stderr together, since run() merges
     * them.
     */
    static final class Result {
        /**
         * Value returned by Process.waitFor(); the compiler tests expect 0 for success and 1 for a
         * reported error.
         */
        int exitCode;
        String output;
    }

    /**
     * JUnit creates a fresh directory for each test, so every test copies its own home folder and
     * writes its own outputs.
     */
    @TempDir
    Path temp;

    /**
     * Copies the shipped home folder into temp/home on the first call in a test and returns that
     * same copy on every later call, so files the compiler writes there (such as xs.build) stay
     * visible to later checks.
     */
    Path home() throws IOException {
        Path home = temp.resolve("home");
        // Copying only when the folder is missing keeps later calls from failing on files that
        // already exist and from undoing what the compiler wrote.
        if (!Files.exists(home)) {
            Path shipped = Paths.get(HOME);
            // Files.walk lists a directory before its entries, so each folder is created before
            // files are copied into it. The first path is the shipped folder itself: its relative
            // path is empty, so home itself is created.
            try (Stream<Path> files = Files.walk(shipped)) {
                for (Path p : files.collect(Collectors.toList())) {
                    // Resolving the relative path as a string builds the target under home rather
                    // than mixing Path objects from the two trees.
                    Path target = home.resolve(shipped.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(p, target);
                    }
                }
            }
        }
        return home;
    }

    /**
     * Writes a program as UTF-8 into the temp folder. An existing file of the same name is
     * overwritten, which lets the error and label tests reuse one name.
     */
    Path source(String name, String text) throws IOException {
        Path file = temp.resolve(name);
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The test's class path, plus where the compiler and commonmark were loaded from (a test
     * launcher may load them through its own class loader).
     */
    static String classPath() throws Exception {
        // LinkedHashSet keeps the class path order and drops entries that appear twice once the
        // code sources are added.
        Set<String> parts = new LinkedHashSet<>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
        for (Class<?> c : new Class<?>[] { CompilerMain.class, org.commonmark.parser.Parser.class }) {
            // The code source is the jar or classes folder the class was loaded from; going
            // through its URI gives a file-system path even when the location has escaped
            // characters.
            parts.add(Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
        }
        return String.join(File.pathSeparator, parts);
    }

    /**
     * Starts a fresh JVM on the given class path and main class and waits for it to finish. A
     * nonzero exit code is returned rather than thrown.
     */
    static Result run(String classPath, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        // Uses the java launcher of the runtime running the tests, so the child runs on the same
        // Java version.
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        command.add(classPath);
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets one read collect both, and error messages show up in
        // Result.output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Result result = new Result();
        // The output is read to the end before waitFor(); waiting first could stall a child whose
        // output fills the pipe buffer.
        result.output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        result.exitCode = process.waitFor();
        return result;
    }

    Result xsc(String... args) throws Exception {
        // -X:home points the compiler at the temp copy of home; the caller's arguments follow
        // these two options.
        List<String> all = new ArrayList<>(Arrays.asList("-X:home", home().toString(), "-export:none"));
        all.addAll(Arrays.asList(args));
        return run(classPath(), CompilerMain.class.getName(), all.toArray(new String[0]));
    }

    /**
     * Returns every regular file under dir at any depth, skipping folders. The list is collected
     * before the walk stream is closed.
     */
    static List<Path> filesIn(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    @Test
    public void versionIsPrinted() throws Exception {
        // Calls run() directly because -version needs neither a home folder nor a source file.
        Result r = run(classPath(), CompilerMain.class.getName(), "-version");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.startsWith("Compiler version "), r.output);
    }

    /** Compiles the program with -java -main, compiles the Java against the runtime and runs it. */
    Result compileAndRunJava(String name, String program, String mainClass) throws Exception {
        // The source file and output folders are named after name, so one test can compile several
        // programs without clashes.
        Path src = source(name + ".xs", program);
        Path out = temp.resolve(name + "-java");
        // -main makes the compiler emit an entry point; without it there would be no class that
        // the final run() could start.
        Result r = xsc("-java", "-main", "-d", out.toString(), src.toString());
        assertEquals(0, r.exitCode, r.output);

        // Only .java files are passed to javac; the output folder may hold other generated files.
        List<String> javaFiles = filesIn(out).stream().map(Path::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList());
        assertFalse(javaFiles.isEmpty(), r.output);
        Path classes = temp.resolve(name + "-classes");
        Files.createDirectories(classes);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // javac compiles against the test class path so the generated code can use the runtime
        // classes.
        List<String> javacArgs = new ArrayList<>(Arrays.asList("-cp", classPath(), "-d", classes.toString()));
        javacArgs.addAll(javaFiles);
        // Passing null streams lets javac write its messages to the test's own console; 0 means
        // every file compiled.
        assertEquals(0, javac.run(null, null, null, javacArgs.toArray(new String[0])));
        // The new classes folder goes first on the class path, ahead of the test's own entries.
        return run(classes + File.pathSeparator + classPath(), mainClass);
    }

    /**
     * The hello program, and one with hex, long and negated literals, indexing, variable(),
     * try/catch/finally and int to long.
     */
    @Test
    public void javaMainCompilesAndRuns() throws Exception {
        Result program = compileAndRunJava("hello", PROGRAM, "hello.Hello");
        assertEquals(0, program.exitCode, program.output);
        // Three loop passes give three "hello i;" pieces joined without spaces.
        assertTrue(program.output.contains("hello 0;hello 1;hello 2;"), program.output);
        assertTrue(program.output.contains("DONE!"), program.output);
        Result features = compileAndRunJava("feat", FEATURES, "feat.Feat");
        assertEquals(0, features.exitCode, features.output);
        // All three lines are checked as one string, so a finally printed before caught would fail
        // the check.
        assertTrue(features.output.contains("b 10000000510 255 2 xz -255\ncaught\nfinally"), features.output);
    }

    @Test
    public void otherTargetsGiveSourceFiles() throws Exception {
        Path src = source("hello.xs", PROGRAM);
        // Pairs of compiler flag and file extension to look for; -js is expected to write
        // TypeScript (.ts) files.
        String[][] targets = { { "-cs", ".cs" }, { "-js", ".ts" }, { "-swift", ".swift" }, { "-oc", ".m" } };
        for (String[] target : targets) {
            // Each target writes to a folder named by its flag without the dash, such as cs or
            // swift.
            Path out = temp.resolve(target[0].substring(1));
            Result r = xsc(target[0], "-d", out.toString(), src.toString());
            assertEquals(0, r.exitCode, target[0] + ": " + r.output);
            // All files with the target's extension are joined, so the check passes no matter
            // which file holds the class.
            String code = filesIn(out).stream().filter(f -> f.toString().endsWith(target[1])).map(f -> read(f)).collect(Collectors.joining());
            // shout is matched case-insensitively because a target may change the case of method
            // names.
            assertTrue(code.contains("Hello") && code.toLowerCase().contains("shout"), target[0] + ": " + filesIn(out));
        }
    }

    /** -cpp declares the class in the package's .hpp and defines its methods in its .cpp. */
    @Test
    public void cppGivesHeaderAndImplementation() throws Exception {
        Path src = source("hello.xs", PROGRAM);
        Path out = temp.resolve("cpp");
        Result r = xsc("-cpp", "-d", out.toString(), src.toString());
        assertEquals(0, r.exitCode, r.output);
        // Header and implementation files are named after the package, hello.
        String hpp = read(out.resolve("hello.hpp"));
        String cpp = read(out.resolve("hello.cpp"));
        assertTrue(hpp.contains("class Hello : public xs_object"), hpp);
        assertTrue(hpp.contains("public: virtual xs_string_ptr shout(const xs_string_ptr& text);"), hpp);
        // The expected text includes the line break and indented brace that open the method body.
        assertTrue(cpp.contains("xs_string_ptr Hello::shout(const xs_string_ptr& text)\n    {"), cpp);
        // The for loop's let initializer is expected to appear before the loop as a declaration,
        // leaving the init clause empty.
        assertTrue(cpp.contains("for (; (i < count); i++)"), cpp);
        assertTrue(cpp.contains("xscript::core::SystemConsole::writeLine(this->shout(\"done\"));"), cpp);
        // The generated main calls the @main class's static main through its package namespace.
        assertTrue(cpp.contains("hello::Hello::main();"), cpp);
    }

    @Test
    public void htmlGivesDocumentation() throws Exception {
        Path src = source("hello.xs", PROGRAM);
        Path out = temp.resolve("html");
        Result r = xsc("-html", "-d", out.toString(), src.toString());
        assertEquals(0, r.exitCode, r.output);
        // The doc comment from shout must reach some generated .html file; on failure the message
        // lists the files produced.
        String html = filesIn(out).stream().filter(f -> f.toString().endsWith(".html")).map(f -> read(f)).collect(Collectors.joining());
        assertTrue(html.contains("Returns the text in upper case with an exclamation mark."), filesIn(out).toString());
    }

    /**
     * A type error gives a located message and exit 1; arguments convert only where no value can
     * be lost, and null only to nullable types.
     */
    @Test
    public void errorIsLocatedAndExitsWithOne() throws Exception {
        // Adds half(int) before run() so the long-to-int case has a function that takes an int.
        String withHalf = FEATURES.replace("    function run() : void", "    function half(n : int) : int\n    {\n        return n / 2;\n    }\n\n    function run() : void");
        // Each case is program text, text to find, its replacement and the message expected. In
        // the first, 27:33 is row 27 and column 33, where count starts after eight spaces and
        // "SystemConsole.writeLine(" (32 characters).
        String[][] cases = {
            { PROGRAM, "SystemConsole.writeLine(text);", "SystemConsole.writeLine(count);", "bad.xs:27:33 TypeError: Incompatible argument type: expected 'string', found 'int'." },
            { withHalf, "this.twice(big)", "this.half(big)", "TypeError: Incompatible argument type: expected 'int', found 'long'." },
            { withHalf, "this.twice(big)", "this.twice(null)", "TypeError: Incompatible argument type: expected 'long', found null value." },
            { withHalf, "this.twice(big)", "this.twice(big, 1)", "TypeError: Wrong argument count for function 'twice' in class 'Feat' (expected 1, found 2)." },
        };
        for (String[] c : cases) {
            // Every case writes bad.xs afresh, so the file name in the first expected message
            // always matches.
            Path src = source("bad.xs", c[0].replace(c[1], c[2]));
            Result r = xsc("-java", "-d", temp.resolve("java").toString(), src.toString());
            // A reported error must end the compiler with exit 1, not 0 and not an uncaught
            // exception.
            assertEquals(1, r.exitCode, r.output);
            assertTrue(r.output.contains(c[3]), c[2] + ": " + r.output);
        }
    }

    @Test
    public void fixSwiftInitCommentsOutExtraInit() throws Exception {
        // Foo has two inits and Bar one, so only Foo's argument-free init() is the extra one.
        Path swift = source("Foo.swift", String.join("\n",
            "open class Foo",
            "{",
            "    public init()",
            "    {",
            "    }",
            "    public init(x: Int)",
            "    {",
            "    }",
            "}",
            "open class Bar",
            "{",
            "    public init()",
            "    {",
            "    }",
            "}",
            ""));
        // FixSwiftInit rewrites the file in place, so the checks read the same path back.
        Result r = run(classPath(), FixSwiftInit.class.getName(), swift.toString());
        assertEquals(0, r.exitCode, r.output);
        List<String> lines = Files.readAllLines(swift);
        // Index 2 of the zero-based list is Foo's public init(), which must be replaced by the
        // marker comment.
        assertEquals("    // bogus init() removed to work around Swift compiler bug", lines.get(2));
        // Bar's only init, at zero-based index 11, must be left as it was.
        assertEquals("    public init()", lines.get(11));
    }

    /**
     * Wraps IOException in an unchecked exception so read can be called inside stream lambdas such
     * as map(f -> read(f)).
     */
    static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expected Java output "redktrue4light": name(RED) is "red", k is 'k', label is null so done
     * is true, apply(2, x * 2) is 4, and Shade.of("light") falls to the default branch, which
     * returns its value "light". Square.cast on the SquareList returned by something() then fails;
     * catch prints the message and finally runs.
     */
    static final String SHAPES = String.join("\n",
        "package shapes",
        "{",
        "    java : \"shapes\",",
        "}",
        "",
        "enum Color : int",
        "{",
        "    RED(1),",
        "    BLUE(2);",
        "}",
        "",
        "enum Shade : string",
        "{",
        "    DARK(\"dark\"),",
        "    LIGHT(\"light\");",
        "}",
        "",
        "class Square",
        "{",
        "}",
        "",
        "class SquareList extends List(Square)",
        "{",
        "}",
        "",
        "@main",
        "class Shapes",
        "{",
        "    property label : string? = null;",
        "",
        "    function name(c : Color) : string",
        "    {",
        "        switch (c)",
        "        {",
        "            case Color.RED:",
        "                return \"red\";",
        "            default:",
        "                return \"blue\";",
        "        }",
        "    }",
        "",
        "    function shade(s : Shade) : string",
        "    {",
        "        switch (s)",
        "        {",
        "            case Shade.DARK:",
        "                return \"-\";",
        "            default:",
        "                return s.value;",
        "        }",
        "    }",
        "",
        "    function apply(n : int, f : (int) => int) : int",
        "    {",
        "        return f(n);",
        "    }",
        "",
        "    function something() : object",
        "    {",
        "        return new SquareList();",
        "    }",
        "",
        "    function run() : void",
        "    {",
        "        let k = 'k';",
        "        let done = this.label == null;",
        "        SystemConsole.writeLine(this.name(Color.RED) + k + done + this.apply(2, (x) => x * 2) + this.shade(Shade.of(\"light\")));",
        "        try",
        "        {",
        "            let s = Square.cast(this.something());",
        "            void s;",
        "        }",
        "        catch (e)",
        "        {",
        "            SystemConsole.writeLine(ErrorFunction.toString(e));",
        "        }",
        "        finally",
        "        {",
        "            SystemConsole.writeLine(\"finally\");",
        "        }",
        "    }",
        "}",
        "");

    /**
     * Enums in a switch (a string enum is a class with a shared instance for each member), compare
     * with null, char and boolean values, a lambda, a List(T) class, finally in a scope guard.
     */
    @Test
    public void cppWritesOrdinaryPrograms() throws Exception {
        Path src = source("shapes.xs", SHAPES);
        Path out = temp.resolve("cpp");
        Result r = xsc("-cpp", "-d", out.toString(), src.toString());
        assertEquals(0, r.exitCode, r.output);
        String hpp = read(out.resolve("shapes.hpp"));
        String cpp = read(out.resolve("shapes.cpp"));
        // The int enum is expected as a C++ enum class with explicit member values.
        assertTrue(hpp.contains("enum class Color : xs_int\n    {\n        RED = 1,\n        BLUE = 2\n    };"), hpp);
        // The function-typed parameter f is expected as a std::function taking and returning
        // xs_int.
        assertTrue(hpp.contains("virtual xs_int apply(xs_int n, std::function<xs_int(xs_int)> f);"), hpp);
        assertTrue(cpp.contains("case shapes::Color::RED:\n                return \"red\";"), cpp);
        // label is read through an accessor call, and the comparison with null becomes a
        // comparison with nullptr.
        assertTrue(cpp.contains("xs_char k = u'k';\n        xs_boolean done = (this->label() == nullptr);"), cpp);
        // The lambda captures by value and spells out its parameter and return types.
        assertTrue(cpp.contains("this->apply(2, [=](xs_int x) -> xs_int { return x * 2; })"), cpp);
        assertTrue(cpp.contains("return f(n);"), cpp);
        // The List(Square) subclass is expected to call the runtime ListBase initializer with a
        // capacity.
        assertTrue(cpp.contains("xscript::data::ListBase::_init(capacity);"), cpp);
        // The cast is expected to test the item with dynamic_cast and compare the result with
        // nullptr.
        assertTrue(cpp.contains("if ((dynamic_cast<shapes::Square_ptr>(item) != nullptr))"), cpp);
        // The string enum becomes a class, and each member is a static const shared instance built
        // from its value.
        assertTrue(hpp.contains("public: static const shapes::Shade_ptr DARK;"), hpp);
        assertTrue(cpp.contains("const shapes::Shade_ptr Shade::DARK = new Shade(\"dark\");"), cpp);
        // A switch on the string enum becomes an if that compares against the shared DARK
        // instance, and s.value becomes an accessor call.
        assertTrue(cpp.contains("if (s == shapes::Shade::DARK)") && cpp.contains("return s->value();"), cpp);
        assertTrue(cpp.contains("this->shade(shapes::Shade::of(\"light\"))"), cpp);
        // The captured indentation must match throughout: an xs_finally guard with a [&] lambda
        // holding the "finally" write is declared and closed at one indent, directly followed by
        // try at that same indent, so the guard exists before the try body starts.
        assertTrue(Pattern.compile("\n( +)xs_finally _finally\\(\\[&\\]\n\\1\\{\n[^\n]*\"finally\"\\);\n\\1\\}\\);\n\\1try\n").matcher(cpp).find(), cpp);
    }

    /**
     * The finally block is deferred in an outer do block, so it runs after a catch. A deferred
     * block cannot throw: an error from the finally block is kept and thrown after the do block.
     * A string enum's raw values are quoted.
     */
    @Test
    public void swiftRunsFinallyAfterCatch() throws Exception {
        Path src = source("shapes.xs", SHAPES);
        Path out = temp.resolve("swift");
        Result r = xsc("-swift", "-d", out.toString(), src.toString());
        assertEquals(0, r.exitCode, r.output);
        String swift = read(out.resolve("shapes.swift"));
        // String enum raw values are quoted and int enum raw values are bare numbers.
        assertTrue(swift.contains("case DARK = \"dark\"") && swift.contains("case RED = 1"), swift);
        // The regex expects this shape at one captured indent: do, inside it a defer holding a
        // nested do/catch that stores any error from the finally code in _finallyError_, then
        // catch let e, then after the closing brace a check that throws the stored error.
        assertTrue(Pattern.compile("\n( +)do \\{\n\\1    defer \\{\n\\1        do \\{\n\\1            try [^\n]*\"finally\"\\)\n\\1        }\n"
            + "\\1        catch let _error_ \\{\n\\1            _finallyError_ = _error_\n(?s:.*)\n\\1    catch let e \\{\n(?s:.*)\n\\1}\n"
            + "\\1if let _error_ = _finallyError_ \\{\n\\1    throw _error_\n").matcher(swift).find(), swift);
    }

    /** A switch on a string enum (a C# class) switches on its value; the labels name its consts. */
    @Test
    public void csSwitchesOnStringEnumValue() throws Exception {
        Path src = source("shapes.xs", SHAPES);
        Path out = temp.resolve("cs");
        Result r = xsc("-cs", "-d", out.toString(), src.toString());
        assertEquals(0, r.exitCode, r.output);
        // The C# output is split into a folder per package and a file per class.
        String cs = read(out.resolve("shapes/Shapes.cs"));
        assertTrue(cs.contains("case shapes.Color.RED:"), cs);
        // The string enum value is cast to string before switching, and the case labels are
        // expected to name its _DARK const.
        assertTrue(cs.contains("switch (((string)s))\n            {\n                case shapes.Shade._DARK:"), cs);
    }

    @Test
    public void failedCastNamesTheType() throws Exception {
        // Runs SHAPES through Java to check the runtime text of a failed cast.
        Result program = compileAndRunJava("shapes", SHAPES, "shapes.Shapes");
        assertEquals(0, program.exitCode, program.output);
        assertTrue(program.output.contains("redktrue4light\n"), program.output);
        // The cast message names the actual type, SquareList, and the target, Square, followed by
        // the finally line.
        assertTrue(program.output.contains("Cannot cast value of type 'shapes.SquareList' to value of type 'shapes.Square'.\nfinally"), program.output);
    }

    /** -build compiles a package on a home folder where no -main compile has recorded itself. */
    @Test
    public void buildWorksOnAFreshHome() throws Exception {
        Path src = source("hello.xs", PROGRAM);
        // Calls run() rather than xsc() so -export:none is left out and the command is a plain
        // -build with no output folder.
        Result r = run(classPath(), CompilerMain.class.getName(), "-X:home", home().toString(), "-build", src.toString());
        assertEquals(0, r.exitCode, r.output);
        // -build writes the generated Java into genfiles/java under the home folder, in folders
        // following the package.
        assertTrue(Files.exists(home().resolve("genfiles/java/hello/Hello.java")), filesIn(home()).toString());
        // home() returns the same copy every time, so xs.build here is the file the build just
        // wrote; it must map the source path to its recorded arguments.
        assertTrue(read(home().resolve("xs.build")).contains(src + "=-X:home|"), read(home().resolve("xs.build")));
    }

    /** Members that documented classes inherit from the runtime take their text from home/docs. */
    @Test
    public void htmlDocumentsInheritedMembers() throws Exception {
        // Each documented class extends a runtime class: an exception, List(string) and
        // xscript.data.EntityValue, so the HTML has inherited members to describe.
        Path src = source("docs.xs", String.join("\n",
            "//! Documented classes that extend runtime classes.",
            "package docs",
            "{",
            "    java : \"docs\",",
            "}",
            "",
            "//! Thrown for a bad value.",
            "@public exception BadValue",
            "{",
            "}",
            "",
            "//! A list of names.",
            "@public class NameList extends List(string)",
            "{",
            "}",
            "",
            "//! An item, as a proxy class holds it.",
            "@public class Item extends xscript.data.EntityValue",
            "{",
            "}",
            ""));
        Path out = temp.resolve("docs-html");
        // The html files are named after the package and class, such as docs.BadValue.html.
        Result r = xsc("-html", "-d", out.toString(), src.toString());
        assertEquals(0, r.exitCode, r.output);
        // The message member's text must come from home/docs, since the source documents only the
        // class.
        assertTrue(read(out.resolve("docs.BadValue.html")).contains("Message that tells what went wrong"), r.output);
        assertTrue(read(out.resolve("docs.Item.html")).contains("Returns a copy of this entity."), r.output);
    }

    /**
     * Expected Java output "0a1a": for i = 0 and 1, n = "a" adds i and "a", then n = "b" continues
     * outer; at i = 2, n = "a" breaks outer before anything is added.
     */
    static final String LABELS = String.join("\n",
        "package labels",
        "{",
        "    java : \"labels\",",
        "}",
        "",
        "@main",
        "class Labels",
        "{",
        "    function run() : void",
        "    {",
        "        let text = \"\";",
        "        let names = new StringList();",
        "        names.add(\"a\");",
        "        names.add(\"b\");",
        "        outer:",
        "        for (let i = 0; i < 4; i++)",
        "        {",
        "            each:",
        "            for (let n of names)",
        "            {",
        "                if (n == \"b\")",
        "                {",
        "                    continue outer;",
        "                }",
        "                if (i == 2)",
        "                {",
        "                    break outer;",
        "                }",
        "                text = text + i + n;",
        "                continue each;",
        "            }",
        "        }",
        "        SystemConsole.writeLine(text);",
        "    }",
        "}",
        "");

    /** A loop's label stands on the loop itself, where a labeled continue needs it. */
    @Test
    public void labeledLoopsContinueAndBreak() throws Exception {
        Result program = compileAndRunJava("labels", LABELS, "labels.Labels");
        assertEquals(0, program.exitCode, program.output);
        assertTrue(program.output.contains("0a1a\n"), program.output);
        // For each target: flag, output file and two fragments that must both appear, showing each
        // label placed directly on its loop.
        String[][] targets = { { "-js", "labels.ts", "outer: for (; (i < 4); i++)", "each: for (n_index = 0;" }, { "-swift", "labels.swift", "outer: while (true) {", "each: for n_index in 0..<n_count {" } };
        for (String[] target : targets) {
            Path out = temp.resolve(target[0].substring(1));
            // labels.xs is written again before each target, with the same text.
            Result r = xsc(target[0], "-d", out.toString(), source("labels.xs", LABELS).toString());
            assertEquals(0, r.exitCode, target[0] + ": " + r.output);
            String code = read(out.resolve(target[1]));
            assertTrue(code.contains(target[2]) && code.contains(target[3]), code);
        }
    }

    static final String MORE = String.join("\n",
        "package more",
        "{",
        "    java : \"more\",",
        "}",
        "",
        "enum Size : long",
        "{",
        "    SMALL(1),",
        "    LARGE(2),",
        "    @other;",
        "}",
        "",
        "@main",
        "class More",
        "{",
        "    function run() : void",
        "    {",
        "        let names = new StringList();",
        "        names.add(\"a\");",
        "        let shouted = [for (n of names) (n + \"!\").toUpperCase()];",
        "        SystemConsole.writeLine(shouted[0] + \" \" + 0xA + \" \" + (Size.of(7L) == Size.SMALL));",
        "    }",
        "}",
        "");

    /**
     * A hex literal whose last digit is a letter, an array comprehension whose value starts with
     * a parenthesis, and of() of an open long enumeration with a value that no member has.
     */
    @Test
    public void javaRunsHexComprehensionAndOpenEnum() throws Exception {
        Result program = compileAndRunJava("more", MORE, "more.More");
        assertEquals(0, program.exitCode, program.output);
        assertTrue(program.output.contains("A! 10 false\n"), program.output);
    }

    /** A static function over an instance function of the superclass is a mismatched override. */
    @Test
    public void staticOverInstanceFunctionIsReported() throws Exception {
        // In the expected message, 16:12 is row 16, the static function line, and column 12, where
        // "function" starts after four spaces and "static ".
        Path src = source("over.xs", String.join("\n",
            "package over",
            "{",
            "    java : \"over\",",
            "}",
            "",
            "class Base",
            "{",
            "    function name() : string",
            "    {",
            "        return \"base\";",
            "    }",
            "}",
            "",
            "class Derived extends Base",
            "{",
            "    static function name() : string",
            "    {",
            "        return \"derived\";",
            "    }",
            "}",
            ""));
        Result r = xsc("-java", "-d", temp.resolve("java").toString(), src.toString());
        // The mismatched override must stop the compile with exit 1.
        assertEquals(1, r.exitCode, r.output);
        assertTrue(r.output.contains("over.xs:16:12 TypeError: Mismatched override of static function name() : string"), r.output);
    }

    /** C++ passes rest arguments, or none, as a braced list that the function copies into a list. */
    @Test
    public void cppRestParameterTakesABracedList() throws Exception {
        // of takes a rest IntList; both() calls it with two arguments and with none.
        Path src = source("rest.xs", String.join("\n",
            "package rest",
            "{",
            "    java : \"rest\",",
            "}",
            "",
            "class Sum",
            "{",
            "    static function of(...xs : IntList) : int",
            "    {",
            "        return xs.length;",
            "    }",
            "",
            "    static function both() : int",
            "    {",
            "        return Sum.of(1, 2) + Sum.of();",
            "    }",
            "}",
            ""));
        Result r = xsc("-cpp", "-d", temp.resolve("cpp").toString(), src.toString());
        assertEquals(0, r.exitCode, r.output);
        String cpp = read(temp.resolve("cpp").resolve("rest.cpp"));
        // The function is expected to take a std::initializer_list, make an IntList sized to it
        // and add each item.
        assertTrue(cpp.contains("xs_int Sum::of(std::initializer_list<xs_int> xs)\n    {\n"
            + "        xscript::data::IntList_ptr rest_xs = new xscript::data::IntList(xs.size());\n"
            + "        for (xs_int xs_item : xs) rest_xs->add(xs_item);"), cpp);
        // Calls pass their rest arguments in braces, and a call with none passes empty braces.
        assertTrue(cpp.contains("return rest::Sum::of({1, 2}) + rest::Sum::of({});"), cpp);
    }

    /** A class left out by a false @if leaves out the classes nested in it. */
    @Test
    public void falseIfLeavesOutNestedClasses() throws Exception {
        // no_such_option is never passed to the compiler, so the @if is false and Outer is
        // dropped.
        Path src = source("gone.xs", String.join("\n",
            "package gone",
            "{",
            "    java : \"gone\",",
            "}",
            "",
            "class Kept",
            "{",
            "}",
            "",
            "@if(no_such_option)",
            "class Outer",
            "{",
            "    class Inner",
            "    {",
            "    }",
            "}",
            ""));
        Result r = xsc("-js", "-d", temp.resolve("js").toString(), src.toString());
        assertEquals(0, r.exitCode, r.output);
        String ts = read(temp.resolve("js").resolve("gone.ts"));
        // Kept must still be written, while Inner, nested in the dropped Outer, must not appear.
        assertTrue(ts.contains("class Kept") && !ts.contains("Inner"), ts);
    }
}
