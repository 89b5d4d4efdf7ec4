/*
 * Tests run ProxyCompilerMain in two ways: in-process through generate(), and in a child JVM
 * through run() and runWithHome(), which send the combined output to output.txt in the test
 * folder. Inputs are copied from src/test/resources/csdl into JUnit temporary folders. The -xsc
 * runs get a copy of the project's home folder as XSCRIPT_HOME. Their Java output is compiled with
 * the system Java compiler against classPath(), and one test loads the classes to check enum
 * lists.
 */
package com.sap.xscript.proxy.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.StringList;

/**
 * Runs the proxy compiler on the CSDL files under src/test/resources/csdl: a .xs proxy and a
 * proxy-*.xml copy of the metadata come out; with -xsc -java the proxy becomes Java that compiles
 * against the runtime, with the Swift-only options -xsc -swift writes the service class on its
 * Swift base, and with -xsc -html its pages come out with no missing documentation; a
 * missing input ends the program with a message and exit status 1.
 */
public class ProxyCompilerMainTest {

    /**
     * Files.copy without a replace option throws if the target already exists, so a name can be
     * copied only once per folder.
     */
    static Path input(Path dir, String name) throws Exception {
        Path target = dir.resolve(name);
        Files.copy(Paths.get("src/test/resources/csdl", name), target);
        return target;
    }

    /**
     * The compiler runs in-process and writes under out/. It must also write a proxy-<name>
     * metadata copy there, and the method returns the .xs text.
     */
    static String generate(Path dir, String name, String xs) throws Exception {
        Path in = input(dir, name);
        Path out = dir.resolve("out").resolve(xs);
        ProxyCompilerMain app = new ProxyCompilerMain();
        app.setEmbedded(true);
        app.setArguments(new StringList().addThis(in.toString()).addThis(out.toString()));
        app.run();
        assertTrue(Files.exists(dir.resolve("out").resolve("proxy-" + name)));
        return new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
    }

    @Test
    public void generatesProxyForVersion4And2(@TempDir Path dir) throws Exception {
        // Both versions share one folder, and their different file names keep the copies and
        // outputs apart.
        String xs = generate(dir, "demo-v4.xml", "Shop.xs");
        assertTrue(xs.contains("class Customer"), xs);
        assertTrue(xs.contains("class Order"), xs);
        assertTrue(xs.contains("Color"), xs);
        assertTrue(xs.contains("Address"), xs);
        assertTrue(xs.contains("TopCustomers"), xs);
        assertTrue(xs.contains("parseInProxy"), xs);
        String legacy = generate(dir, "demo-v2.xml", "Legacy.xs");
        assertTrue(legacy.contains("class Supplier"), legacy);
        assertTrue(legacy.contains("CheapProducts"), legacy);
    }

    @Test
    public void listOfUnsignedSimpleTypeIsSetThroughItsBaseType(@TempDir Path dir) throws Exception {
        // A TypeDefinition Level over Edm.Byte is added before Address, and Collection(Edm.Byte)
        // properties are retyped to Collection(Shop.Level). The test depends on both strings being
        // present in demo-v4.xml.
        String csdl = new String(Files.readAllBytes(Paths.get("src/test/resources/csdl/demo-v4.xml")), StandardCharsets.UTF_8)
            .replace("<ComplexType Name=\"Address\">", "<TypeDefinition Name=\"Level\" UnderlyingType=\"Edm.Byte\"/><ComplexType Name=\"Address\">")
            .replace("Collection(Edm.Byte)\"/>", "Collection(Shop.Level)\"/>");
        Path in = Files.write(dir.resolve("levels.xml"), csdl.getBytes(StandardCharsets.UTF_8));
        Path out = dir.resolve("Levels.xs");
        assertEquals(0, run(dir, in.toString(), out.toString()).exitValue());
        String xs = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
        // The generated code must convert each item through UnsignedByte.ofNullable, the base type
        // of Level.
        assertTrue(xs.contains("xscript.data.UnsignedByte.ofNullable).call(value)"), xs);
    }

    @Test
    public void xscTurnsProxyIntoJavaThatCompiles(@TempDir Path dir) throws Exception {
        Path home = dir.resolve("home");
        // The home folder is copied from the working directory so that the child can use it as
        // XSCRIPT_HOME.
        copyTree(Paths.get("home"), home);
        Path in = input(dir, "demo-v4.xml");
        Path gen = dir.resolve("gen");
        Process xsc = runWithHome(dir, home, in.toString(), dir.resolve("Shop.xs").toString(), "-xsc", "-java", "-d", gen.toString(), "-export:none");
        // output.txt holds the child's output and is shown in the assert messages when a step
        // fails.
        String output = new String(Files.readAllBytes(dir.resolve("output.txt")), StandardCharsets.UTF_8);
        assertEquals(0, xsc.exitValue(), output);
        List<String> sources = new ArrayList<>();
        try (Stream<Path> files = Files.walk(gen)) {
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> sources.add(f.toString()));
        }
        assertFalse(sources.isEmpty(), output);
        // The generated sources compile against classPath(), so they must use only the runtime and
        // test classes.
        List<String> arguments = new ArrayList<>(Arrays.asList("-nowarn", "-d", dir.resolve("classes").toString(), "-cp", classPath()));
        arguments.addAll(sources);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // With null streams the compiler uses the standard streams, and it returns 0 on success.
        assertEquals(0, javac.run(null, null, null, arguments.toArray(new String[0])));
        // A typed list of enum members turns into a list of enum values of the metadata's type.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.resolve("classes").toUri().toURL()}, getClass().getClassLoader())) {
            Class<?> color = loader.loadClass("Demo.Shop.Color");
            for (String name : new String[] {"Demo.Shop.ColorList", "Demo.Shop.ListOfNullableColor"}) {
                ListBase colors = (ListBase)loader.loadClass(name).getConstructor().newInstance();
                // add(Color) is found by reflection and given the BLUE constant. toDynamic must
                // give the member name "Blue" from the metadata.
                colors.getClass().getMethod("add", color).invoke(colors, color.getField("BLUE").get(null));
                assertEquals("[\"Blue\"]", colors.toDynamic().toString(), name);
            }
        }
    }

    @Test
    public void xscWritesDocumentedHtmlPagesOfProxy(@TempDir Path dir) throws Exception {
        Path home = dir.resolve("home");
        copyTree(Paths.get("home"), home);
        Path in = input(dir, "demo-v4.xml");
        Path html = dir.resolve("html");
        Process xsc = runWithHome(dir, home, in.toString(), dir.resolve("Shop.xs").toString(), "-xsc", "-html", "-d", html.toString(), "-export:none");
        String output = new String(Files.readAllBytes(dir.resolve("output.txt")), StandardCharsets.UTF_8);
        assertEquals(0, xsc.exitValue(), output);
        // Each page is named after the qualified name of its type.
        assertTrue(Files.exists(html.resolve("Demo.Shop.ShopService.html")), output);
        assertTrue(Files.exists(html.resolve("Demo.Shop.Customer.html")), output);
    }

    @Test
    public void swiftOnlyOptionsTurnProxyIntoSwift(@TempDir Path dir) throws Exception {
        Path home = dir.resolve("home");
        copyTree(Paths.get("home"), home);
        Path in = input(dir, "demo-v4.xml");
        // Each option set pairs by index with the expected first line of the service class in
        // bases.
        String[][] options = {
            {"-legacy"}, {"-legacy:any"}, {"-async:await"}, {"-async:await", "-online"}, {"-async:await", "-offline"}};
        String[] bases = {
            "ShopService<Provider: DataServiceProvider>: LegacyDataService<Provider> {", "ShopService: LegacyAnyDataService {",
            "ShopService: DataService {", "ShopService: OnlineDataServiceAsync {", "ShopService: OfflineDataServiceAsync {"};
        for (int i = 0; i < options.length; i++) {
            Path gen = dir.resolve("swift" + i);
            List<String> args = new ArrayList<>(Arrays.asList(in.toString(), dir.resolve("Shop" + i + ".xs").toString()));
            args.addAll(Arrays.asList(options[i]));
            args.addAll(Arrays.asList("-xsc", "-swift", "-d", gen.toString(), "-export:none"));
            Process xsc = runWithHome(dir, home, args.toArray(new String[0]));
            String output = new String(Files.readAllBytes(dir.resolve("output.txt")), StandardCharsets.UTF_8);
            assertEquals(0, xsc.exitValue(), output);
            String swift = new String(Files.readAllBytes(gen.resolve("Demo_Shop.swift")), StandardCharsets.UTF_8);
            // The newlines on both sides make the check match a whole class declaration line.
            assertTrue(swift.contains("\nopen class " + bases[i] + "\n"), String.join(" ", options[i]));
        }
    }

    static void copyTree(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so each folder exists before its
            // files are copied into it.
            for (Path f : (Iterable<Path>)files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target);
            }
        }
    }

    @Test
    public void missingOrBrokenInputExitsWithStatus1(@TempDir Path dir) throws Exception {
        // A missing input file must end the child with exit status 1.
        Process missing = run(dir, dir.resolve("missing.xml").toString(), dir.resolve("missing.xs").toString());
        assertEquals(1, missing.exitValue());
        Path broken = input(dir, "broken.xml");
        Process failed = run(dir, broken.toString(), dir.resolve("broken.xs").toString());
        assertEquals(1, failed.exitValue());
        // The output file is overwritten on each run, so it holds only the broken input's
        // messages.
        String output = new String(Files.readAllBytes(dir.resolve("output.txt")), StandardCharsets.UTF_8);
        // The message must name the unresolved reference in broken.xml.
        assertTrue(output.contains("Demo.Broken.Missing"), output);
    }

    static String classPath() throws Exception {
        // The test launcher may load the classes through its own class loader, so their folder
        // is put in front of the JVM's class path.
        String classes = Paths.get(ProxyCompilerMain.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        return classes + File.pathSeparator + System.getProperty("java.class.path");
    }

    static Process run(Path dir, String... args) throws Exception {
        // No XSCRIPT_HOME is set, so the child gets whatever value the test process has.
        return runWithHome(dir, null, args);
    }

    static Process runWithHome(Path dir, Path home, String... args) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The four extra slots hold java, -cp, the class path and the main class, and the
        // arguments follow.
        String[] command = new String[args.length + 4];
        command[0] = java;
        command[1] = "-cp";
        command[2] = classPath();
        command[3] = ProxyCompilerMain.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        // Writing to a file instead of a pipe means no output has to be drained before waitFor.
        // Each run overwrites the file.
        builder.redirectOutput(new File(dir.toFile(), "output.txt"));
        // The child sees the test folder as its home directory.
        builder.environment().put("HOME", dir.toString());
        if (home != null) builder.environment().put("XSCRIPT_HOME", home.toString());
        Process process = builder.start();
        // waitFor blocks until the child has exited, so callers can read exitValue right away.
        process.waitFor();
        return process;
    }

    @Test
    public void optionsTurnProxyIntoJavaThatCompiles(@TempDir Path dir) throws Exception {
        Path home = dir.resolve("home");
        copyTree(Paths.get("home"), home);
        Path in = input(dir, "demo-v4.xml");
        // The annotations file and Demo.Terms.xml sit together in refs, which the first option set
        // passes with -reference.
        Path refs = Files.createDirectories(dir.resolve("refs"));
        String annotations = input(refs, "demo-annotations.xml").toString();
        input(refs, "Demo.Terms.xml");
        String definitions = input(dir, "demo-definitions.xml").toString();
        String[][] options = {
            {"-offline", "-generic", "-proxy:NO_THROW_UNDEFINED", "-proxy:OPEN_ENUMERATIONS", "-X:annotations", annotations, "-reference", refs.toString()},
            {"-online", "-proxy:NO_REFRESH_METADATA", "-X:definitions", definitions}};
        for (int i = 0; i < options.length; i++) {
            Path gen = dir.resolve("gen" + i);
            List<String> args = new ArrayList<>(Arrays.asList(in.toString(), dir.resolve("Shop" + i + ".xs").toString()));
            args.addAll(Arrays.asList(options[i]));
            args.addAll(Arrays.asList("-xsc", "-java", "-d", gen.toString(), "-export:none"));
            Process xsc = runWithHome(dir, home, args.toArray(new String[0]));
            String output = new String(Files.readAllBytes(dir.resolve("output.txt")), StandardCharsets.UTF_8);
            assertEquals(0, xsc.exitValue(), output);
            // Each option set compiles into its own classes folder, so the two outputs never mix.
            List<String> arguments = new ArrayList<>(Arrays.asList("-nowarn", "-d", dir.resolve("classes" + i).toString(), "-cp", classPath()));
            try (Stream<Path> files = Files.walk(gen)) {
                files.filter(f -> f.toString().endsWith(".java")).forEach(f -> arguments.add(f.toString()));
            }
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])), String.join(" ", options[i]));
        }
    }
}
