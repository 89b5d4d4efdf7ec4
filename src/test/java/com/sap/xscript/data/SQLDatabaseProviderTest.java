package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sap.xscript.csdl.CsdlParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.math.BigDecimal;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: DataService + SQLDatabaseProvider on H2, in a temp folder, with metadata from a CSDL file. */
class SQLDatabaseProviderTest {
    @TempDir
    Path folder;

    DataService open() throws Exception {
        String csdl = new String(Files.readAllBytes(Paths.get("src/test/resources/sql", "products.xml")), StandardCharsets.UTF_8);
        String url = "jdbc:h2:" + folder.resolve("shop.h2").toAbsolutePath();
        SQLDatabaseProvider provider = new SQLDatabaseProvider("shop", url);
        provider.setMetadata(new CsdlParser().parse(csdl, "products.xml"));
        provider.createSchema();
        return new DataService(provider);
    }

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
        service.createEntity(product(products, 1, "Tea", "Drinks", "3.50"));
        service.createEntity(product(products, 2, "Bread", "Food", "2.20"));
        service.createEntity(product(products, 3, "Coffee", "Drinks", "4.10"));
        service.createEntity(product(products, 4, "Juice", "Drinks", "2.90"));

        DataQuery drinksByPrice = new DataQuery().from(products)
            .filter(category.equal("Drinks")).orderBy(price, SortOrder.DESCENDING);
        EntityValueList drinks = service.executeQuery(drinksByPrice).getEntityList();
        assertEquals(3, drinks.length());
        assertEquals("Coffee", text(drinks.get(0), "Name"));
        assertEquals("Tea", text(drinks.get(1), "Name"));
        assertEquals("Juice", text(drinks.get(2), "Name"));

        EntityValue tea = drinks.get(1);
        tea.setDataValue(price, DecimalValue.of(new BigDecimal("5.00")));
        service.updateEntity(tea);
        service.deleteEntity(drinks.get(2));

        DataService reopened = open();
        EntitySet again = reopened.getEntitySet("Products");
        EntityValueList all = reopened.executeQuery(new DataQuery().from(again).orderBy(again.getEntityType().getProperty("ProductID"))).getEntityList();
        assertEquals(3, all.length());
        assertEquals("Tea", text(all.get(0), "Name"));
        assertEquals(0, new BigDecimal("5.00").compareTo(DecimalValue.unwrap(all.get(0).getDataValue(again.getEntityType().getProperty("Price")))));
        assertEquals("Coffee", text(all.get(2), "Name"));
        assertNull(reopened.executeQuery(new DataQuery().from(again).withKey(new EntityKey().with("ProductID", IntValue.of(4)))).getOptionalEntity());
        assertEquals(1, reopened.executeQuery(new DataQuery().from(again)
            .filter(id.greaterEqual(2).and(name.equal("Bread")))).getEntityList().length());
    }
}
