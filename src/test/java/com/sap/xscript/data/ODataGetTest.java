/*
 * Runs the ODataGet command-line entry point against an OData service started in-process on a free
 * port and seeded with one customer before each test, then checks the files it writes. Two tests
 * call main directly and read the output from a per-test temporary folder. The usage test starts a
 * separate JVM instead, so that an exit code can be observed without ending the test run.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ODataStandIn;

/** ODataGet from its main, against the OData service started in-process. */
class ODataGetTest {
    @TempDir
    Path dir;

    ODataStandIn host;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the service pick a free port, so getServiceRoot is the base for every
        // request URL; the CSDL is the one OnlineODataProviderTest uses.
        host = ODataStandIn.start(OnlineODataProviderTest.CSDL, 0);
        HttpRequest post = HttpRequest.newBuilder(URI.create(host.getServiceRoot() + "Customers"))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("{\"CustomerID\":7,\"Name\":\"Ann\",\"City\":\"Oslo\"}")).build();
        // Seeding by plain HTTP POST keeps ODataGet's own client out of the setup, and 201
        // confirms the entity exists before any test reads it.
        assertEquals(201, HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void plainGetWritesWhatTheServiceServes() throws Exception {
        Path json = dir.resolve("customers.json");
        ODataGet.main(new String[] {host.getServiceRoot() + "Customers", json.toString(), "-pretty"});
        String text = Files.readString(json);
        // Either spacing of the name pair passes, so the check does not depend on the writer's
        // separator; the line count above three is what proves pretty printing.
        assertTrue(text.contains("\"Name\": \"Ann\"") || text.contains("\"Name\":\"Ann\""), text);
        assertTrue(text.lines().count() > 3, "pretty JSON spans lines: " + text);

        Path xml = dir.resolve("metadata.xml");
        ODataGet.main(new String[] {host.getServiceRoot() + "$metadata", xml.toString()});
        assertTrue(Files.readString(xml).contains("EntitySet Name=\"Customers\""));
    }

    @Test
    void snapshotHoldsEveryEntitySet() throws Exception {
        Path file = dir.resolve("snapshot.json");
        // Given the service root and -snapshot, one call writes every entity set into a single
        // file.
        ODataGet.main(new String[] {host.getServiceRoot(), file.toString(), "-snapshot"});
        String text = Files.readString(file);
        assertTrue(text.contains("Customers\"") && text.contains("Orders\""), text);
        assertTrue(text.contains("Ann"), text);
    }

    @Test
    void badOptionGivesUsageAndExit1() throws Exception {
        // The child JVM reuses the running Java home and the class path location of ODataGet;
        // stderr is merged into stdout so the usage text is read from one stream before waitFor.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", Path.of(ODataGet.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(), ODataGet.class.getName(),
            host.getServiceRoot(), dir.resolve("x").toString(), "-bogus")
            .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertTrue(out.contains("Usage: odata-get"), out);
    }
}
