/*
 * Runs data-service calls against a local OData host that is started from the shop CSDL file
 * before each test and stopped after it, so each test sees only the entities it creates. Setup
 * loads the metadata first and then resolves the sets and properties that the tests share.
 * addProduct calls the AddProduct import and is the only way the tests create products. The tests
 * cover async handlers, function and action imports, media and stream round trips, and $filter
 * with a GUID literal.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xscript.core.AsyncResult;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.ODataStandIn;

/** Function and action imports, media entities and stream properties, and $filter, against the OData stand-in. */
class OnlineMethodsAndMediaTest {
    static final Path CSDL = Path.of(System.getProperty("user.dir"), "src", "test", "resources", "csdl", "shop-service.xml");

    ODataStandIn host;
    DataService service;
    EntitySet products, photos;
    Property name, code, manual, title;

    @BeforeEach
    void start() throws Exception {
        host = ODataStandIn.start(CSDL, 0);
        service = new DataService(new OnlineODataProvider("shop", host.getServiceRoot()));
        // Metadata has to be loaded before the getEntitySet and getProperty lookups below, because
        // they resolve names against it.
        service.loadMetadata();
        products = service.getEntitySet("Products");
        photos = service.getEntitySet("Photos");
        name = products.getEntityType().getProperty("Name");
        code = products.getEntityType().getProperty("Code");
        manual = products.getEntityType().getProperty("Manual");
        title = photos.getEntityType().getProperty("Title");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Calls the AddProduct import with three named parameters and casts the result to an entity.
     * The price goes through BigDecimal, so "3.50" keeps its exact decimal form.
     */
    EntityValue addProduct(String productName, String category, String price) {
        return (EntityValue) service.executeMethod(service.getDataMethod("AddProduct"), new ParameterList()
            .with("Name", StringValue.of(productName)).with("Category", StringValue.of(category)).with("Price", DecimalValue.of(new BigDecimal(price))));
    }

    /**
     * Adds a media type to the UTF-8 bytes so that upload and create calls send a content type
     * with them.
     */
    static ByteStream bytes(String text, String mediaType) {
        ByteStream stream = ByteStream.fromBinary(text.getBytes(StandardCharsets.UTF_8));
        stream.setMediaType(mediaType);
        return stream;
    }

    /**
     * Reads the whole stream, closes it, and decodes it as UTF-8 to mirror bytes().
     */
    static String text(ByteStream stream) {
        return new String(stream.readAndClose(), StandardCharsets.UTF_8);
    }

    @Test
    void asyncResultHandsTheHandlerItsValueOrError() throws Exception {
        // The handler completes the future, so the test thread can wait up to 10 seconds for the
        // AsyncResult the service hands over.
        CompletableFuture<AsyncResult<EntityValue>> added = new CompletableFuture<>();
        service.asyncFunction(() -> addProduct("Tea", "Drinks", "3.50"), added::complete);
        assertEquals("Tea", String.valueOf(added.get(10, TimeUnit.SECONDS).getValue().getDataValue(name)));
        CompletableFuture<AsyncResult<EntitySet>> missing = new CompletableFuture<>();
        // An unknown set name must reach the handler as an error inside the AsyncResult rather
        // than as a value.
        service.asyncFunction(() -> service.getEntitySet("NoSuchSet"), missing::complete);
        assertTrue(missing.get(10, TimeUnit.SECONDS).getError() instanceof RuntimeException);
    }

    @Test
    void functionAndActionImportsReturnWhatTheServiceComputes() {
        assertEquals("Tea", String.valueOf(addProduct("Tea", "Drinks", "3.50").getDataValue(name)));
        addProduct("Cake", "Food", "4.00");
        addProduct("Juice", "Drinks", "2.25");

        EntityValueList drinks = (EntityValueList) service.executeMethod(service.getDataMethod("ProductsInCategory"),
            new ParameterList().with("Category", StringValue.of("Drinks")));
        // Of the three products, Tea and Juice are Drinks, so the result has two entries, with
        // Juice, the one added later, at index 1.
        assertEquals(2, drinks.length());
        assertEquals("Juice", String.valueOf(drinks.get(1).getDataValue(name)));
    }

    @Test
    void mediaAndStreamPropertiesAreCreatedReadAndReplaced() {
        EntityValue photo = EntityValue.ofType(photos.getEntityType());
        photo.setDataValue(title, StringValue.of("Sunset"));
        // createMedia stores the entity together with its first content, and uploadMedia then
        // replaces that content.
        service.createMedia(photo, bytes("first", "image/png"));
        assertEquals("first", text(service.downloadMedia(photo)));
        service.uploadMedia(photo, bytes("second", "image/png"));

        // The photo is read back from the set so that the title, media type and "second" content
        // are checked as the server returns them.
        EntityValue read = service.executeQuery(new DataQuery().from(photos)).getEntityList().get(0);
        assertEquals("Sunset", String.valueOf(read.getDataValue(title)));
        ByteStream content = service.downloadMedia(read);
        assertEquals("image/png", content.getMediaType());
        assertEquals("second", text(content));

        EntityValue tea = addProduct("Tea", "Drinks", "3.50");
        // The link for the Manual stream property comes from the entity that the import returned.
        service.uploadStream(tea, tea.getStreamLink(manual), bytes("Boil water.", "text/plain"));
        assertEquals("Boil water.", text(service.downloadStream(tea, tea.getStreamLink(manual))));
    }

    @Test
    void filterMatchesGuidLiteralsAndRejectsUnknownProperties() {
        EntityValue tea = addProduct("Tea", "Drinks", "3.50");
        addProduct("Cake", "Food", "4.00");
        GuidValue guid = GuidValue.parse("b1f0ca62-8d94-4d82-b7c7-3fb1871d6295");
        tea.setDataValue(code, guid);
        // The GUID must be saved to the server before the filter can match it; Cake's Code is
        // never set.
        service.updateEntity(tea);

        EntityValueList found = service.executeQuery(new DataQuery().from(products).filter(code.equal(guid))).getEntityList();
        assertEquals(1, found.length());
        assertEquals("Tea", String.valueOf(found.get(0).getDataValue(name)));

        // Title is a property of Photos, not Products, so the service rejects the filter with
        // status 400.
        DataServiceException unknown = assertThrows(DataServiceException.class,
            () -> service.executeQuery(new DataQuery().from(products).filter(title.equal(StringValue.of("Sunset")))));
        assertEquals(400, unknown.getStatus());
    }
}
