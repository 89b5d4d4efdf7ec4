// The runtime library's short example: DataService + OnlineODataProvider against an OData service
// whose metadata is stubs/data/example-service.xml (the stand-in stubs.ODataStandIn serves it).
//
//   java -cp target/xscript.jar stubs.ODataStandIn stubs/data/example-service.xml 8090 &
//   java -cp target/xscript.jar example/ODataExample.java http://localhost:8090/odata/

import com.sap.xscript.data.DataQuery;
import com.sap.xscript.data.DataService;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.OnlineODataProvider;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.StringValue;

public class ODataExample {
    public static void main(String[] args) {
        String serviceRoot = args.length > 0 ? args[0] : "http://localhost:8090/odata/";
        DataService service = new DataService(new OnlineODataProvider("example", serviceRoot));
        // Metadata is loaded before the entity set and property lookups below, which resolve names
        // against the schema the service describes.
        service.loadMetadata();
        EntitySet customers = service.getEntitySet("Customers");
        EntityType customerType = customers.getEntityType();
        Property id = customerType.getProperty("CustomerID");
        Property name = customerType.getProperty("Name");
        Property city = customerType.getProperty("City");

        // Create three customers.
        String[][] rows = {{"Ann", "Oslo"}, {"Bob", "Rome"}, {"Cy", "Oslo"}};
        for (int i = 0; i < rows.length; i++) {
            EntityValue customer = EntityValue.ofType(customerType);
            // Keys are i + 1, so the rows get CustomerID 1 Ann, 2 Bob and 3 Cy.
            customer.setDataValue(id, IntValue.of(i + 1));
            customer.setDataValue(name, StringValue.of(rows[i][0]));
            customer.setDataValue(city, StringValue.of(rows[i][1]));
            service.createEntity(customer);
            System.out.println("created " + customer.getDataValue(id) + " " + customer.getDataValue(name));
        }

        // Query with a filter, ordered by name.
        DataQuery inOslo = new DataQuery().from(customers).filter(city.equal(StringValue.of("Oslo"))).orderBy(name);
        // With the rows created above, the Oslo filter matches Ann and Cy, and ordering by Name
        // returns Ann first, then Cy.
        EntityValueList found = service.executeQuery(inOslo).getEntityList();
        for (int i = 0; i < found.length(); i++) {
            System.out.println("in Oslo: " + found.get(i).getDataValue(name));
        }

        // Update the first one, delete the second.
        EntityValue ann = found.get(0);
        // found.get(0) is Ann from the ordered Oslo query, so her city moves from Oslo to Bergen
        // before the entity is sent back through updateEntity.
        ann.setDataValue(city, StringValue.of("Bergen"));
        service.updateEntity(ann);
        System.out.println("updated " + ann.getDataValue(name) + ": " + ann.getDataValue(city));
        // found.get(1) is Cy, the second Oslo match by name.
        service.deleteEntity(found.get(1));
        System.out.println("deleted " + found.get(1).getDataValue(name));

        // Read back what the service now holds.
        EntityValueList all = service.executeQuery(new DataQuery().from(customers).orderBy(id)).getEntityList();
        // If the service started empty, the rows print in key order as 1 Ann Bergen and then 2 Bob
        // Rome.
        for (int i = 0; i < all.length(); i++) {
            EntityValue c = all.get(i);
            System.out.println("now: " + c.getDataValue(id) + " " + c.getDataValue(name) + " " + c.getDataValue(city));
        }
    }
}
