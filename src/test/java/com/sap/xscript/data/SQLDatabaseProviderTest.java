/*
 * Tests run a DataService over an SQLDatabaseProvider whose H2 database is a file in a JUnit
 * temporary folder, with the tables built from a CSDL file. Every test starts with open(), and
 * openWithFive() also inserts five rows. The product, text and names helpers build and read entity
 * values by property name. Calling open() a second time on the same folder points a new service at
 * the same file, so later checks show that writes reached the database and are not only held in
 * memory.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sap.xscript.csdl.CsdlParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.math.BigDecimal;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DataService + SQLDatabaseProvider on H2, in a temp folder, with metadata from a CSDL file. */
class SQLDatabaseProviderTest {
    /**
     * JUnit fills this field with a temporary directory for each test, so the H2 files of one test
     * never hold another test's rows.
     */
    @TempDir
    Path folder;

    /**
     * The metadata has to be set before createSchema(), because the tables come from it. The
     * reopen test relies on a second call against an existing file keeping the rows already
     * stored.
     */
    DataService open() throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        String csdl = new String(Files.readAllBytes(Paths.get("src/test/resources/sql", "products.xml")), StandardCharsets.UTF_8);
        // The database path is made absolute, so the H2 location does not depend on the working
        // directory.
        String url = "jdbc:h2:" + folder.resolve("shop.h2").toAbsolutePath();
        SQLDatabaseProvider provider = new SQLDatabaseProvider("shop", url);
        provider.setMetadata(new CsdlParser().parse(csdl, "products.xml"));
        provider.createSchema();
        return new DataService(provider);
    }

    /**
     * Each price arrives as a string and goes into BigDecimal, which keeps its exact scale: "3.50"
     * stays 3.50 with scale 2 and does not become a double.
     */
    static EntityValue product(EntitySet set, int id, String name, String category, String price) {
        EntityType type = set.getEntityType();
        EntityValue p = EntityValue.ofType(type);
        p.setDataValue(type.getProperty("ProductID"), IntValue.of(id));
        p.setDataValue(type.getProperty("Name"), StringValue.of(name));
        p.setDataValue(type.getProperty("Category"), StringValue.of(category));
        p.setDataValue(type.getProperty("Price"), DecimalValue.of(new BigDecimal(price)));
        return p;
    }

    static String text(EntityValue e, String property) {
        // String.valueOf turns a null data value into the text "null" rather than throwing.
        return String.valueOf(e.getDataValue(e.getEntityType().getProperty(property)));
    }

    @Test
    void createQueryUpdateDeleteAndReopen() throws Exception {
        DataService service = open();
        EntitySet products = service.getEntitySet("Products");
        EntityType type = products.getEntityType();
        Property id = type.getProperty("ProductID");
        Property name = type.getProperty("Name");
        Property category = type.getProperty("Category");
        Property price = type.getProperty("Price");
        // Three of the four rows are Drinks, which the filtered query below depends on.
        service.createEntity(product(products, 1, "Tea", "Drinks", "3.50"));
        service.createEntity(product(products, 2, "Bread", "Food", "2.20"));
        service.createEntity(product(products, 3, "Coffee", "Drinks", "4.10"));
        service.createEntity(product(products, 4, "Juice", "Drinks", "2.90"));

        // Drinks sorted by descending price give Coffee 4.10, Tea 3.50 and Juice 2.90, the order
        // the asserts check.
        DataQuery drinksByPrice = new DataQuery().from(products)
            .filter(category.equal("Drinks")).orderBy(price, SortOrder.DESCENDING);
        EntityValueList drinks = service.executeQuery(drinksByPrice).getEntityList();
        assertEquals(3, drinks.length());
        assertEquals("Coffee", text(drinks.get(0), "Name"));
        assertEquals("Tea", text(drinks.get(1), "Name"));
        assertEquals("Juice", text(drinks.get(2), "Name"));

        // Index 1 is Tea, whose price is raised to 5.00. Index 2 is Juice (ProductID 4), which is
        // then deleted.
        EntityValue tea = drinks.get(1);
        tea.setDataValue(price, DecimalValue.of(new BigDecimal("5.00")));
        service.updateEntity(tea);
        service.deleteEntity(drinks.get(2));

        DataService reopened = open();
        EntitySet again = reopened.getEntitySet("Products");
        // Ordering by ProductID leaves 1 Tea, 2 Bread and 3 Coffee once Juice is gone, so Coffee
        // is at index 2.
        EntityValueList all = reopened.executeQuery(new DataQuery().from(again).orderBy(again.getEntityType().getProperty("ProductID"))).getEntityList();
        assertEquals(3, all.length());
        assertEquals("Tea", text(all.get(0), "Name"));
        // compareTo is used rather than equals because BigDecimal.equals also compares scale, and
        // the scale read back from the database may differ from 5.00.
        assertEquals(0, new BigDecimal("5.00").compareTo(DecimalValue.unwrap(all.get(0).getDataValue(again.getEntityType().getProperty("Price")))));
        assertEquals("Coffee", text(all.get(2), "Name"));
        // A key lookup of the deleted ProductID 4 must find no entity.
        assertNull(reopened.executeQuery(new DataQuery().from(again).withKey(new EntityKey().with("ProductID", IntValue.of(4)))).getOptionalEntity());
        // Only Bread matches both ProductID >= 2 and Name = Bread.
        assertEquals(1, reopened.executeQuery(new DataQuery().from(again)
            .filter(id.greaterEqual(2).and(name.equal("Bread")))).getEntityList().length());
    }

    /**
     * The helper takes the test instance because open() needs that instance's temporary folder. It
     * adds Apple as a fifth row, which gives an odd count for paging.
     */
    static DataService openWithFive(SQLDatabaseProviderTest test) throws Exception {
        DataService service = test.open();
        EntitySet products = service.getEntitySet("Products");
        service.createEntity(product(products, 1, "Tea", "Drinks", "3.50"));
        service.createEntity(product(products, 2, "Bread", "Food", "2.20"));
        service.createEntity(product(products, 3, "Coffee", "Drinks", "4.10"));
        service.createEntity(product(products, 4, "Juice", "Drinks", "2.90"));
        service.createEntity(product(products, 5, "Apple", "Food", "0.80"));
        return service;
    }

    static String names(EntityValueList list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            // Each name after the first is preceded by a comma, so an empty list gives "".
            text.append(i == 0 ? "" : ",").append(text(list.get(i), "Name"));
        }
        return text.toString();
    }

    @Test
    void pagesFollowTheNextLink() throws Exception {
        DataService service = openWithFive(this);
        EntitySet products = service.getEntitySet("Products");
        // The parser turns each next link back into a DataQuery against the same metadata.
        QueryParser parser = new QueryParser(new DataContext(service.getMetadata()));
        // Sorted by name, the five rows are Apple, Bread, Coffee, Juice and Tea. Pages of two give
        // "Apple,Bread", "Coffee,Juice" and "Tea".
        DataQuery query = new DataQuery().from(products).orderBy(products.getEntityType().getProperty("Name")).page(2);
        StringBuilder seen = new StringBuilder();
        int pages = 0;
        while (true) {
            EntityValueList page = service.executeQuery(query).getEntityList();
            seen.append(pages == 0 ? "" : "|").append(names(page));
            pages++;
            // A null next link marks the last page and ends the loop.
            String next = page.getNextLink();
            if (next == null) {
                break;
            }
            // The link must carry a query string: with no '?', indexOf returns -1 and substring(0,
            // -1) throws.
            int question = next.indexOf('?');
            // The path goes before the '?', and the query part, '?' included, goes after it. The
            // page size is set again on every parsed query.
            query = parser.parse(next.substring(0, question), next.substring(question)).page(2);
        }
        assertEquals("Apple,Bread|Coffee,Juice|Tea", seen.toString());
        assertEquals(3, pages);
    }

    @Test
    void countsIgnoreSkipAndTop() throws Exception {
        DataService service = openWithFive(this);
        EntitySet products = service.getEntitySet("Products");
        Property category = products.getEntityType().getProperty("Category");
        Property price = products.getEntityType().getProperty("Price");
        // count() asks only for the number of matches, which is the three Drinks.
        assertEquals(3, service.executeQuery(new DataQuery().from(products).filter(category.equal("Drinks")).count()).getInlineCount());
        // Drinks by ascending price are Juice, Tea and Coffee. skip(1).top(1) leaves Tea, while
        // the inline count still reports all three matches.
        QueryResult result = service.executeQuery(new DataQuery().from(products).filter(category.equal("Drinks"))
            .orderBy(price).skip(1).top(1).inlineCount());
        assertEquals("Tea", names(result.getEntityList()));
        assertEquals(3, result.getInlineCount());
        assertNotNull(result.getEntityList().getTotalCount());
    }

    @Test
    void storedProcedureTakesParametersAndReturnsItsValue() throws Exception {
        DataService service = open();
        SQLDatabaseProvider provider = (SQLDatabaseProvider) service.getProvider();
        // The connection is released in finally, so a failing statement still gives it back to the
        // provider.
        SQLConnectionWrapper connection = provider.acquireConnection();
        try {
            // H2 CREATE ALIAS maps the SQL function BIGGER onto the static Java method
            // Math.max(int,int).
            connection.executeStatement("CREATE ALIAS BIGGER FOR 'java.lang.Math.max(int,int)'");
        } finally {
            provider.releaseConnection(connection);
        }
        // The return type is set before the call so that the result can be read as an int.
        DataMethod bigger = provider.storedProcedure("BIGGER");
        bigger.setReturnType(BasicType.INT);
        // Math.max is symmetric, so the result of 7 for 3 and 7 does not depend on the order the
        // parameters are bound in.
        DataValue result = provider.executeMethod(bigger, new ParameterList().with("a", IntValue.of(3)).with("b", IntValue.of(7)));
        assertEquals(7, IntValue.unwrap(result));
    }

    @Test
    void storedProcedureWithoutResultRuns() throws Exception {
        DataService service = open();
        EntitySet products = service.getEntitySet("Products");
        service.createEntity(product(products, 1, "Tea", "Drinks", "3.50"));
        SQLDatabaseProvider provider = (SQLDatabaseProvider) service.getProvider();
        SQLConnectionWrapper connection = provider.acquireConnection();
        try {
            // In H2 source aliases, a leading java.sql.Connection parameter is filled in by the
            // database, so callers pass only id. The table and column names are double-quoted
            // because they are mixed case, and unquoted names would be turned to upper case.
            connection.executeStatement("CREATE ALIAS BUMP AS $$ void bump(java.sql.Connection c, int id) throws java.sql.SQLException {"
                + " java.sql.PreparedStatement s = c.prepareStatement(\"UPDATE \\\"Products\\\" SET \\\"Price\\\" = \\\"Price\\\" + 1 WHERE \\\"ProductID\\\" = ?\");"
                + " s.setInt(1, id); s.executeUpdate(); } $$");
        } finally {
            provider.releaseConnection(connection);
        }
        // A procedure with a void body gives null from executeMethod.
        assertNull(provider.executeMethod(provider.storedProcedure("BUMP"), new ParameterList().with("id", IntValue.of(1))));
        EntityValue tea = service.executeQuery(new DataQuery().from(products)).getEntityList().get(0);
        // The procedure adds 1 to Tea's 3.50, giving 4.50.
        assertEquals(0, new BigDecimal("4.50").compareTo(DecimalValue.unwrap(tea.getDataValue(products.getEntityType().getProperty("Price")))));
    }
}
