/*
 * Parses the CSDL fixtures and asserts on the resulting CsdlDocument: version codes, entity and
 * enum types, properties and their facets, navigation, entity sets, data methods, annotations and
 * compatibility checks. Each test reads fixture text through read, then parses it either with
 * parse or with a CsdlParser it configures through setters such as setCsdlOptions,
 * setIncludeElements or setCsdlFetcher. Many tests build variants with String.replace on the
 * fixture text, so a replaced snippet must match the fixture exactly or the variant silently
 * equals the original. One parser may be reused across parses within a test, with its options
 * changed between calls.
 */
package com.sap.xscript.csdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.xml.XmlCompression;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElementList;

/**
 * Parses the CSDL files under src/test/resources/csdl (OData V4 and V2) and checks the data model
 * that the OData client, the SQL store and the proxy compiler read.
 */
public class CsdlParserTest {

    /**
     * Resolves the name against a path relative to the working directory, so the tests only find
     * their fixtures when run from the project root; bytes are decoded as UTF-8.
     */
    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/csdl", name)), StandardCharsets.UTF_8);
    }

    /**
     * Uses a fresh parser with default options and passes the fixture name as the second argument,
     * which later shows up as the file prefix of error messages.
     */
    static CsdlDocument parse(String name) throws Exception {
        return new CsdlParser().parse(read(name), name);
    }

    @Test
    public void parsesVersion4Model() throws Exception {
        CsdlDocument doc = parse("demo-v4.xml");
        // Version 4 documents report 400 here, while the V2 fixture reports 200.
        assertEquals(400, doc.getVersionCode());
        assertEquals("Demo.Shop", doc.getMainSchema().getNamespace());
        assertEquals("ShopService", doc.getDefaultContainer().getLocalName());

        EntityType customer = doc.getEntityType("Demo.Shop.Customer");
        EntityType order = doc.getEntityType("Demo.Shop.Order");
        assertEquals("CustomerID", customer.getKeyProperties().get(0).getName());
        assertSame(BasicType.LONG, customer.getProperty("CustomerID").getType());
        assertTrue(customer.getProperty("Address").getType().isComplex());
        assertTrue(customer.getProperty("Tags").getType().isBasicList());
        assertFalse(customer.getProperty("Name").isNullable());
        assertEquals(50, customer.getProperty("Name").getMaxLength());
        // A property's getId is its index into getPropertyArray, so looking it up there must
        // return the very same object.
        assertSame(customer.getProperty("CustomerID"), customer.getPropertyArray().get(customer.getProperty("CustomerID").getId()));

        Property orders = customer.getProperty("Orders");
        assertTrue(orders.getType().isEntityList());
        assertSame(order, orders.getRelatedEntityType());
        assertEquals("Customer", orders.getPartnerPath());
        Property toCustomer = order.getProperty("Customer");
        // Keys and values are equal in this fixture, so this only checks that the constraint
        // exists under CustomerID.
        assertEquals("CustomerID", toCustomer.getReferentialConstraints().get("CustomerID"));
        // Counts only structural properties, so this fails if the fixture gains or loses one; the
        // compatibility test removes Created from a copy of the text, not from the file.
        assertEquals(4, order.getStructuralProperties().length());

        EnumType color = doc.getEnumType("Demo.Shop.Color");
        assertEquals(4L, color.getMember("Blue").longValue());

        EntitySet customers = doc.getEntitySet("Customers");
        // A navigation binding resolves to the Orders entity set object itself, not to a copy or a
        // name.
        assertSame(doc.getEntitySet("Orders"), customers.getPathBindings().get("Orders"));
        // Lookup sets are keyed by the qualified entity type name.
        assertSame(customers, doc.getLookupSets().get("Demo.Shop.Customer"));

        // The function import is found by its unqualified name, while the bound action below needs
        // the qualified name.
        DataMethod top = doc.getDataMethod("TopCustomers");
        assertTrue(top.isImported() && top.isFunction());
        assertSame(customers, top.getEntitySet());
        assertTrue(top.getReturnType().isEntityList());
        DataMethod approve = doc.getDataMethod("Demo.Shop.Approve");
        assertTrue(approve.isBound() && approve.isAction());
        // With a single declaration, the overload map's first value is the method itself.
        assertSame(approve, approve.getOverloadMap().values().get(0));
        assertTrue(doc.getDataMethod("ResetOrders").isAction());
    }

    @Test
    public void parsesVersion2AssociationsAndMedia() throws Exception {
        CsdlDocument doc = parse("demo-v2.xml");
        assertEquals(200, doc.getVersionCode());
        EntityType supplier = doc.getEntityType("Demo.Legacy.Supplier");
        EntityType product = doc.getEntityType("Demo.Legacy.Product");

        Property products = supplier.getProperty("Products");
        // In V2 a navigation property is a LegacyNavigationProperty built from the association
        // rather than a plain property.
        assertTrue(products instanceof LegacyNavigationProperty);
        assertTrue(products.getType().isEntityList());
        assertSame(product, products.getRelatedEntityType());
        assertEquals("Supplier", products.getPartnerPath());
        Property toSupplier = product.getProperty("Supplier");
        assertTrue(toSupplier.getType().isEntity());
        assertTrue(toSupplier.isNullable());
        // Here key and value differ, so this pins the direction of the map: SupplierID is the key
        // and ID the value.
        assertEquals("ID", toSupplier.getReferentialConstraints().get("SupplierID"));
        assertTrue(product.getProperty("Price").isOptimistic());
        assertSame(BasicType.LOCAL_DATE_TIME, supplier.getProperty("Since").getType());

        assertTrue(product.isMedia());
        // The media property reports id -1, unlike declared properties, whose ids index
        // getPropertyArray.
        assertEquals(-1, product.getMediaProperty().getId());

        EntitySet suppliers = doc.getEntitySet("Suppliers");
        assertSame(doc.getEntitySet("Products"), suppliers.getPathBindings().get("Products"));
        // Bindings are checked in both directions, from Suppliers to Products and back.
        assertSame(suppliers, doc.getEntitySet("Products").getPathBindings().get("Supplier"));
        assertEquals(1, doc.getAssociationSets().size());
        // The single association set's local name is read through values(), so index 0 is its only
        // entry.
        assertEquals("Supplier_Products_Set", doc.getAssociationSets().values().get(0).getLocalName());

        DataMethod cheap = doc.getDataMethod("CheapProducts");
        assertTrue(cheap.isImported() && cheap.isFunction());
        // The function import reports GET as its HTTP method.
        assertEquals("GET", cheap.getHttpMethod());
        assertEquals("maxPrice", cheap.getParameters().get(0).getName());
    }

    @Test
    public void parsesCompressedMetadataInProxy() throws Exception {
        XmlDocument xml = XmlDocument.parse(read("demo-v4.xml"));
        // Compresses the parsed XML in place, so toString below yields the compressed form that
        // parseInProxy must accept.
        XmlCompression.compress(xml);
        CsdlParser parser = new CsdlParser();
        parser.setLogWarnings(false);
        // parseInProxy takes the namespace as its second argument instead of a file name.
        CsdlDocument doc = parser.parseInProxy(xml.toString(), "Demo.Shop");
        assertTrue(doc.hasGeneratedProxies());
        assertEquals("Demo.Shop", doc.getMainSchema().getNamespace());
        assertTrue(doc.getEntityType("Demo.Shop.Order").getProperty("Customer").isNavigation());
    }

    @Test
    public void reportsErrorsWithFileAndLine() throws Exception {
        CsdlParser parser = new CsdlParser();
        parser.setLogWarnings(false);
        CsdlException error = assertThrows(CsdlException.class, () -> parser.parse(read("broken.xml"), "broken.xml"));
        // The message passed as the assertion's third argument shows the real text when the prefix
        // check fails.
        assertTrue(error.getMessage().startsWith("broken.xml:7 "), error.getMessage());
        assertTrue(error.getMessage().contains("Demo.Broken.Missing"), error.getMessage());

        // A minimal inline document with Version 9.9 is enough to reach the version check.
        CsdlException version = assertThrows(CsdlException.class, () -> parser.parse("<edmx:Edmx Version=\"9.9\" xmlns:edmx=\"x\"/>", "v.xml"));
        assertTrue(version.getMessage().contains("Unsupported CSDL version"), version.getMessage());
    }

    @Test
    public void undefinedTermsFollowTheOptions() throws Exception {
        // Adds an annotation whose term is defined nowhere in the document, which the default
        // parser rejects.
        String text = read("demo-v4.xml").replace("<Action Name=\"ResetOrders\"/>",
            "<Action Name=\"ResetOrders\"><Annotation Term=\"Other.Vocabulary.Hint\" String=\"x\"/></Action>");
        CsdlParser strict = new CsdlParser();
        strict.setLogWarnings(false);
        CsdlException error = assertThrows(CsdlException.class, () -> strict.parse(text, "terms.xml"));
        assertTrue(error.getMessage().contains("Undefined term"), error.getMessage());

        CsdlParser ignoring = new CsdlParser();
        ignoring.setCsdlOptions(CsdlOption.IGNORE_UNDEFINED_TERMS);
        // Under IGNORE_UNDEFINED_TERMS the annotation is dropped, so the lookup returns null; data
        // methods are keyed by qualified name here.
        assertNull(ignoring.parse(text, "terms.xml").getDataMethods().get("Demo.Shop.ResetOrders").getAnnotations().get("Other.Vocabulary.Hint"));

        CsdlParser resolving = new CsdlParser();
        resolving.setCsdlOptions(CsdlOption.RESOLVE_UNDEFINED_TERMS);
        // Under RESOLVE_UNDEFINED_TERMS the annotation is kept and its String attribute unwraps to
        // "x".
        assertEquals("x", StringValue.unwrap(resolving.parse(text, "terms.xml").getDataMethods().get("Demo.Shop.ResetOrders").getAnnotations().get("Other.Vocabulary.Hint").getValue()));
    }

    @Test
    public void compatibilityCheckRejectsRemovalUnlessAllowed() throws Exception {
        CsdlDocument oldDoc = parse("demo-v4.xml");
        // The new document drops the Created property from Order.
        CsdlDocument newDoc = new CsdlParser().parse(read("demo-v4.xml").replace("<Property Name=\"Created\" Type=\"Edm.DateTimeOffset\"/>", ""), "new.xml");
        // Two separate parses of the same text give distinct documents that must pass the check
        // without an exception.
        new CsdlCompatibilityChecker(parse("demo-v4.xml"), parse("demo-v4.xml")).check();

        CsdlException error = assertThrows(CsdlException.class, () -> new CsdlCompatibilityChecker(oldDoc, newDoc).check());
        assertTrue(error.getMessage().contains("Demo.Shop.Order/Created"), error.getMessage());

        // Allowing removals on the old document lets the check pass and marks the dropped property
        // as removed in the old model.
        oldDoc.setCanRemoveAnything(true);
        new CsdlCompatibilityChecker(oldDoc, newDoc).check();
        assertTrue(oldDoc.getEntityType("Demo.Shop.Order").getProperty("Created").isRemoved());
    }

    @Test
    public void takesIncludedReferencesAndSchemasInOneList() throws Exception {
        CsdlParser merging = new CsdlParser();
        // The merging parser only collects the references and schema elements of the annotations
        // file, which are then joined into one list for a second parser.
        merging.mergeAnnotationsFrom(read("demo-annotations.xml"), "demo-annotations.xml");
        XmlElementList include = new XmlElementList();
        include.addAll(merging.getIncludeReferences());
        include.addAll(merging.getIncludeElements());
        CsdlParser parser = new CsdlParser();
        parser.setIncludeElements(include);
        parser.setCsdlOptions(CsdlOption.IGNORE_UNDEFINED_TERMS);
        CsdlDocument doc = parser.parse(read("demo-v4.xml"), "demo-v4.xml");
        Property name = doc.getEntityType("Demo.Shop.Customer").getProperty("Name");
        // The Demo.Terms.Hint annotation from the annotations file ends up on Customer/Name with
        // the value "Full name".
        assertEquals("Full name", StringValue.unwrap(name.getAnnotations().get("Demo.Terms.Hint").getValue()));
    }

    @Test
    public void parserOptionsChangeTheParse() throws Exception {
        // Drops Nullable from OrderID and adds orderId, which differs from it only by case and
        // carries MaxLength on an Int32, plus a Decimal Total without a Scale.
        String text = read("demo-v4.xml").replace("<Property Name=\"OrderID\" Type=\"Edm.Int32\" Nullable=\"false\"/>",
            "<Property Name=\"OrderID\" Type=\"Edm.Int32\"/><Property Name=\"orderId\" Type=\"Edm.Int32\" MaxLength=\"4\"/><Property Name=\"Total\" Type=\"Edm.Decimal\"/>");
        CsdlParser parser = new CsdlParser();
        parser.setLogWarnings(false);
        // With default options the case conflict is the first error reported.
        CsdlException conflict = assertThrows(CsdlException.class, () -> parser.parse(text, "options.xml"));
        assertTrue(conflict.getMessage().contains("differ only in case"), conflict.getMessage());
        // Options are bit flags combined with |; once conflicts are allowed, strict facet warnings
        // turn the MaxLength on an Int32 into an error.
        parser.setCsdlOptions(CsdlOption.ALLOW_CASE_CONFLICTS | CsdlOption.STRICT_FACET_WARNINGS);
        CsdlException facet = assertThrows(CsdlException.class, () -> parser.parse(text, "options.xml"));
        assertTrue(facet.getMessage().contains("Facet MaxLength"), facet.getMessage());

        parser.setCsdlOptions(CsdlOption.ALLOW_CASE_CONFLICTS | CsdlOption.DEFAULT_VARIABLE_SCALE);
        EntityType order = parser.parse(text, "options.xml").getEntityType("Demo.Shop.Order");
        // OrderID still reads as non-nullable although its Nullable attribute was removed.
        assertFalse(order.getProperty("OrderID").isNullable());
        // DEFAULT_VARIABLE_SCALE gives the unscaled Decimal a scale of Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, order.getProperty("Total").getScale());
        parser.setCsdlOptions(CsdlOption.ALLOW_CASE_CONFLICTS | CsdlOption.ALLOW_INCONSISTENT_NULLABILITY);
        order = parser.parse(text, "options.xml").getEntityType("Demo.Shop.Order");
        // ALLOW_INCONSISTENT_NULLABILITY makes OrderID nullable, and without
        // DEFAULT_VARIABLE_SCALE Total's scale is 0.
        assertTrue(order.getProperty("OrderID").isNullable());
        assertEquals(0, order.getProperty("Total").getScale());

        // Inserts a reference to the V2 fixture so that one parse mixes both OData versions.
        String mixed = read("demo-v4.xml").replace("<edmx:DataServices>",
            "<edmx:Reference Uri=\"demo-v2.xml\"><edmx:Include Namespace=\"Demo.Legacy\"/></edmx:Reference><edmx:DataServices>");
        // Passing 0 clears every flag set by the earlier calls.
        parser.setCsdlOptions(0);
        parser.setCsdlFetcher(new CsdlFetcher() {
            public String fetch(String uri, String ns) {
                try {
                    // The URI is the fixture file name, so the fetcher reads it straight from the
                    // fixture directory; the namespace is ignored.
                    return read(uri);
                } catch (Exception e) {
                    // fetch declares no checked exceptions, so failures from read are wrapped.
                    throw new RuntimeException(e);
                }
            }
        });
        // By default a reference to a document of another version is an error.
        CsdlException version = assertThrows(CsdlException.class, () -> parser.parse(mixed, "mixed.xml"));
        assertTrue(version.getMessage().contains("of another OData version"), version.getMessage());
        parser.setCsdlOptions(CsdlOption.PROCESS_MIXED_VERSIONS);
        // With PROCESS_MIXED_VERSIONS the V2 types from the referenced document become reachable
        // from the V4 document.
        assertTrue(parser.parse(mixed, "mixed.xml").getEntityType("Demo.Legacy.Supplier") != null);
    }
}
