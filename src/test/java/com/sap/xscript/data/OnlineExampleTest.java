package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ODataStandIn;

/** The library's example (example/ODataExample.java) runs against the service, which then holds its changes. */
class OnlineExampleTest {
    @TempDir
    Path dir;

    @Test
    void exampleRunsAndTheServiceHoldsItsChanges() throws Exception {
        String classPath = Path.of(DataService.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + java.io.File.pathSeparator
            + Path.of(ODataStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path source = Path.of(System.getProperty("user.dir"), "example", "ODataExample.java");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d", dir.toString(), source.toString()));

        ODataStandIn host = ODataStandIn.start(OnlineODataProviderTest.CSDL, 0);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (URLClassLoader loader = new URLClassLoader(new java.net.URL[] {dir.toUri().toURL()}, getClass().getClassLoader())) {
            System.setOut(new PrintStream(printed, true));
            loader.loadClass("ODataExample").getMethod("main", String[].class).invoke(null, (Object) new String[] {host.getServiceRoot()});
            System.setOut(out);
            assertTrue(printed.toString().contains("in Oslo: Cy"), printed.toString());
            String held = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(host.getServiceRoot() + "Customers?$orderby=CustomerID")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(held.contains("\"CustomerID\":1,\"Name\":\"Ann\",\"City\":\"Bergen\""), held);
            assertTrue(held.contains("\"Name\":\"Bob\"") && !held.contains("\"Name\":\"Cy\""), held);
        } finally {
            System.setOut(out);
            host.stop();
        }
    }
}
