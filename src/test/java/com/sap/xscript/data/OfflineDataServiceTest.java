/*
 * Drives an OfflineDataService whose CloudSyncProvider pairs an online OData provider with an H2
 * database in a temporary folder, against an in-process OData service. Setup seeds two customers
 * through a separate online DataService, enables main-thread sync, then opens the offline service.
 * Each test defines a download query, downloads, changes data locally or online, and checks what
 * upload and download carry across. The online service is used to observe what the server really
 * holds after each upload.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ODataStandIn;

/** OfflineDataService + CloudSyncProvider on H2 (temp folder) against the OData service, started in-process. */
class OfflineDataServiceTest {
    /**
     * Resolved from the working directory, so the tests must run from the project root.
     */
    static final Path CSDL = Path.of(System.getProperty("user.dir"), "stubs", "data", "example-service.xml");

    @TempDir
    Path folder;

    ODataStandIn host;
    DataService online;
    OfflineDataService offline;

    @BeforeEach
    void start() throws Exception {
        host = ODataStandIn.start(CSDL, 0);
        online = new DataService(new OnlineODataProvider("example", host.getServiceRoot()));
        online.loadMetadata();
        online.createEntity(customer(online, 1, "Ann", "Oslo"));
        online.createEntity(customer(online, 2, "Bob", "Rome"));
        // The H2 file URL points into the per-test folder, so every test starts with an empty
        // local store.
        SQLDatabaseProvider store = new SQLDatabaseProvider("example", "jdbc:h2:" + folder.resolve("example.h2").toAbsolutePath());
        // Called before the offline service is created and opened; the tests read results right
        // after download and upload without waiting.
        OfflineInternal.enableMainThreadSync();
        offline = new OfflineDataService(new CloudSyncProvider(new OnlineODataProvider("example", host.getServiceRoot()), store));
        offline.open();
    }

    @AfterEach
    void stop() {
        // Setup can fail before offline is assigned; the check lets stop still shut the host down.
        if (offline != null) {
            offline.close();
        }
        host.stop();
    }

    /**
     * Builds the customer from the given service's own metadata, so one helper serves both the
     * online and the offline service.
     */
    static EntityValue customer(DataService service, int key, String name, String city) {
        EntityType type = service.getEntitySet("Customers").getEntityType();
        EntityValue c = EntityValue.ofType(type);
        c.setDataValue(type.getProperty("CustomerID"), IntValue.of(key));
        c.setDataValue(type.getProperty("Name"), StringValue.of(name));
        c.setDataValue(type.getProperty("City"), StringValue.of(city));
        return c;
    }

    static EntityValueList customers(DataService service) {
        EntitySet set = service.getEntitySet("Customers");
        // Ordering by key fixes list positions, e.g. key 1 at index 0, which the tests index into.
        return service.executeQuery(new DataQuery().from(set).orderBy(set.getEntityType().getProperty("CustomerID"))).getEntityList();
    }

    static String text(EntityValue e, String property) {
        return String.valueOf(e.getDataValue(e.getEntityType().getProperty(property)));
    }

    @Test
    void downloadChangeLocallyUploadAndDownloadAgain() {
        EntitySet set = offline.getEntitySet("Customers");
        offline.createDownloadQuery("customers", new DataQuery().from(set));
        // Pulls the two seeded rows into the local store through the query named "customers".
        offline.download();

        EntityValueList local = customers(offline);
        assertEquals(2, local.length());
        assertEquals("Ann", text(local.get(0), "Name"));
        // The filter runs against the local store, matching one of the two downloaded rows.
        EntityValueList inRome = offline.executeQuery(new DataQuery().from(set)
            .filter(set.getEntityType().getProperty("City").equal("Rome"))).getEntityList();
        assertEquals(1, inRome.length());

        offline.createEntity(customer(offline, 3, "Cy", "Lima"));
        EntityValue ann = local.get(0);
        ann.setDataValue(set.getEntityType().getProperty("City"), StringValue.of("Bergen"));
        offline.updateEntity(ann);
        // One create and one update give two queued requests, and the local query already shows
        // three rows before anything is uploaded.
        assertEquals(2, offline.getQueuedRequests().length());
        assertTrue(offline.hasQueuedRequests());
        assertEquals(3, customers(offline).length());

        offline.upload();
        assertFalse(offline.hasQueuedRequests());
        // After upload the server holds keys 1, 2 and 3 in key order, so index 0 carries the
        // changed city and index 2 is the new row.
        EntityValueList served = customers(online);
        assertEquals(3, served.length());
        assertEquals("Bergen", text(served.get(0), "City"));
        assertEquals("Cy", text(served.get(2), "Name"));

        EntityValue bob = served.get(1);
        bob.setDataValue(bob.getEntityType().getProperty("Name"), StringValue.of("Robert"));
        online.updateEntity(bob);
        // A server-side change reaches the local store only through another download.
        offline.download();
        assertEquals("Robert", text(customers(offline).get(1), "Name"));
    }

    @Test
    void rejectedUploadStaysAsFailedRequest() {
        EntitySet set = offline.getEntitySet("Customers");
        offline.createDownloadQuery("customers", new DataQuery().from(set));
        offline.download();
        // The server now has key 5, which the offline store never downloaded, so the local create
        // with the same key collides.
        online.createEntity(customer(online, 5, "Eve", "Kyiv"));

        offline.createEntity(customer(offline, 5, "Fay", "Riga"));
        offline.createEntity(customer(offline, 6, "Gus", "Oslo"));
        // Upload goes on past the rejected request: key 6 succeeds and key 5 fails, and the
        // exception reports one of each.
        UploadException error = assertThrows(UploadException.class, () -> offline.upload());
        assertEquals(1, error.getSuccessCount());
        assertEquals(1, error.getFailureCount());

        PendingRequestList failed = offline.getFailedRequests();
        assertEquals(1, failed.length());
        assertTrue(failed.get(0).getHttpStatus() >= 400);
        EntityValueList served = customers(online);
        // Server rows in key order are 1, 2, 5 and 6; index 2 keeps the server's own name, so the
        // rejected local create wrote nothing.
        assertEquals(4, served.length());
        assertEquals("Eve", text(served.get(2), "Name"));
        assertEquals("Gus", text(served.get(3), "Name"));
    }

    @Test
    void serverChangeAfterDownloadFailsTheLocalUpdate() {
        EntitySet set = offline.getEntitySet("Customers");
        offline.createDownloadQuery("customers", new DataQuery().from(set));
        offline.download();
        EntityValue served = customers(online).get(0);
        served.setDataValue(served.getEntityType().getProperty("City"), StringValue.of("Paris"));
        // The server row changes after the download, so the local copy is older than what the
        // server holds.
        online.updateEntity(served);

        EntityValue local = customers(offline).get(0);
        local.setDataValue(set.getEntityType().getProperty("City"), StringValue.of("Bergen"));
        offline.updateEntity(local);
        assertThrows(UploadException.class, () -> offline.upload());
        // The update based on the older copy is answered 412 and kept as a failed request, while
        // the value set online stays.
        assertEquals(412, offline.getFailedRequests().get(0).getHttpStatus());
        assertEquals("Paris", text(customers(online).get(0), "City"));
    }
}
