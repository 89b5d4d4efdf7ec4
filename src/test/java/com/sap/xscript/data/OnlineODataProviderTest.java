/*
 * Runs DataService with OnlineODataProvider against an in-process OData service, covering create,
 * query, update and delete, batches, change sets, error statuses and delta reads on the Customers
 * set. Each test starts a fresh service, so data never leaks between tests. Setup loads metadata
 * before looking up the set and its properties. Helpers build customers from those properties and
 * read every customer ordered by key, so tests can address results by index. ODataGetTest starts
 * its service from this CSDL too.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.ODataStandIn;

/** DataService + OnlineODataProvider against the OData service, started in-process. */
class OnlineODataProviderTest {
    /**
     * Resolved against the working directory, so the tests must run from the project root.
     */
    static final Path CSDL = Path.of(System.getProperty("user.dir"), "stubs", "data", "example-service.xml");

    ODataStandIn host;
    DataService service;
    EntitySet customers;
    Property id, name, city;

    @BeforeEach
    void start() throws Exception {
        host = ODataStandIn.start(CSDL, 0);
        service = new DataService(new OnlineODataProvider("example", host.getServiceRoot()));
        service.loadMetadata();
        customers = service.getEntitySet("Customers");
        id = customers.getEntityType().getProperty("CustomerID");
        name = customers.getEntityType().getProperty("Name");
        city = customers.getEntityType().getProperty("City");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    EntityValue customer(int key, String customerName, String customerCity) {
        EntityValue c = EntityValue.ofType(customers.getEntityType());
        c.setDataValue(id, IntValue.of(key));
        c.setDataValue(name, StringValue.of(customerName));
        c.setDataValue(city, StringValue.of(customerCity));
        return c;
    }

    EntityValueList all() {
        // Ordering by key fixes positions, e.g. key 1 at index 0.
        return service.executeQuery(new DataQuery().from(customers).orderBy(id)).getEntityList();
    }

    static String text(EntityValue e, Property p) {
        return String.valueOf(e.getDataValue(p));
    }

    @Test
    void createQueryUpdateDelete() {
        service.createEntity(customer(1, "Ann", "Oslo"));
        service.createEntity(customer(2, "Bob", "Rome"));
        service.createEntity(customer(3, "Cy", "Oslo"));
        service.createEntity(customer(4, "Di", "Oslo"));

        // Three of the four customers match the city; sorting by name descending and taking two
        // keeps the two last names, largest first.
        DataQuery query = new DataQuery().from(customers).filter(city.equal(StringValue.of("Oslo")))
            .orderBy(name, SortOrder.DESCENDING).top(2);
        EntityValueList found = service.executeQuery(query).getEntityList();
        assertEquals(2, found.length());
        assertEquals("Di", text(found.get(0), name));
        assertEquals("Cy", text(found.get(1), name));

        EntityValue cy = found.get(1);
        cy.setDataValue(city, StringValue.of("Bergen"));
        service.updateEntity(cy);
        // The first match, key 4, is deleted while key 3 was moved to another city.
        service.deleteEntity(found.get(0));

        // Keys 1, 2 and 3 remain in key order, so the moved customer is at index 2 and key 1 keeps
        // its city.
        EntityValueList now = all();
        assertEquals(3, now.length());
        assertEquals("Bergen", text(now.get(2), city));
        assertEquals("Oslo", text(now.get(0), city));
    }

    @Test
    void batchSendsChangeSetAndQueryTogether() {
        service.createEntity(customer(1, "Ann", "Oslo"));
        EntityValue ann = all().get(0);
        ann.setDataValue(city, StringValue.of("Paris"));
        // The query is added after the change set in the same batch, so its result already shows
        // the new customer and the update.
        ChangeSet changes = new ChangeSet();
        changes.createEntity(customer(2, "Bob", "Rome"));
        changes.updateEntity(ann);
        DataQuery query = new DataQuery().from(customers).orderBy(id);
        RequestBatch batch = new RequestBatch();
        batch.addChanges(changes);
        batch.addQuery(query);
        service.processBatch(batch);

        // Results are looked up in the batch by the same DataQuery object that was added.
        EntityValueList inBatch = batch.getQueryResult(query).getEntityList();
        assertEquals(2, inBatch.length());
        assertEquals("Paris", text(inBatch.get(0), city));
        assertEquals("Bob", text(inBatch.get(1), name));
    }

    @Test
    void changeSetDeletesAnEntityDeletedTwice() {
        service.createEntity(customer(1, "Ann", "Oslo"));
        EntityValue ann = all().get(0);
        ChangeSet changes = new ChangeSet();
        changes.deleteEntity(ann);
        changes.deleteEntity(ann);
        // Deleting one entity twice in a change set must not fail the set; afterwards the entity
        // is gone.
        service.applyChanges(changes);
        assertEquals(0, all().length());
    }

    @Test
    void changeSetAfterAQueryCreatesUnderAnEntityItCreates() {
        EntitySet orders = service.getEntitySet("Orders");
        EntityType orderType = orders.getEntityType();
        EntityValue ann = customer(1, "Ann", "Oslo");
        EntityValue order = EntityValue.ofType(orderType);
        order.setDataValue(orderType.getProperty("OrderID"), IntValue.of(10));
        order.setDataValue(orderType.getProperty("Quantity"), IntValue.of(3));
        ChangeSet changes = new ChangeSet();
        changes.createEntity(ann);
        // The order is created through the Orders navigation of a customer created earlier in the
        // same change set, so the link must reach an entity not yet on the server; the query comes
        // first in the batch, so changes must also work when they are not the first part.
        changes.createRelatedEntity(order, ann, customers.getEntityType().getProperty("Orders"));
        RequestBatch batch = new RequestBatch();
        batch.addQuery(new DataQuery().from(customers));
        batch.addChanges(changes);
        service.processBatch(batch);

        Property customer = orderType.getProperty("Customer");
        // Expanding Customer brings the linked customer inline, where getEntity reads it from the
        // order.
        EntityValueList served = service.executeQuery(new DataQuery().from(orders).expand(customer)).getEntityList();
        assertEquals(1, served.length());
        assertEquals("Ann", text(customer.getEntity(served.get(0)), name));
    }

    @Test
    void failedRequestsRaiseTheServiceStatus() {
        service.createEntity(customer(1, "Ann", "Oslo"));
        // A second create with key 1 is answered 409, and DataServiceException carries that HTTP
        // status.
        DataServiceException duplicate = assertThrows(DataServiceException.class, () -> service.createEntity(customer(1, "Ann", "Oslo")));
        assertEquals(409, duplicate.getStatus());

        EntityValue gone = all().get(0);
        service.deleteEntity(gone);
        // Deleting an entity that is already gone is answered 404.
        DataServiceException missing = assertThrows(DataServiceException.class, () -> service.deleteEntity(gone));
        assertEquals(404, missing.getStatus());
    }

    @Test
    void deltaReadListsChangedAndDeletedRows() {
        service.createEntity(customer(1, "Ann", "Oslo"));
        service.createEntity(customer(2, "Bob", "Rome"));
        // withChangeTracking without a link asks for a first read whose list carries a delta link.
        EntityValueList first = service.executeQuery(new DataQuery().from(customers).withChangeTracking()).getEntityList();
        EntityValue ann = first.get(0);
        ann.setDataValue(city, StringValue.of("Bergen"));
        service.updateEntity(ann);
        service.deleteEntity(first.get(1));

        // Reading through that delta link returns only changes since the first read: the updated
        // row, and the deleted row as a deleted entry that still has its key.
        EntityValueList delta = service.executeQuery(new DataQuery().from(customers).withChangeTracking(first.getDeltaLink())).getEntityList();
        assertEquals(2, delta.length());
        assertEquals("Bergen", text(delta.get(0), city));
        assertTrue(delta.get(1).isDeleted());
        assertEquals("2", text(delta.get(1), id));
    }
}
