/*
 * Checks that AtomValue turns an entity or a list into Atom XML and reads that XML back into equal
 * values, using metadata parsed once from the inline CSDL. A shared Customers set and its ID, Name
 * and Born properties are set up before any test and feed a helper that builds sample customers.
 * Each test formats a value, checks fragments of the XML text, then parses the text with
 * XmlDocument and converts it back under a DataContext whose expected set is Customers. Two more
 * tests cover how related entities are written and how an entry with no content is rejected.
 */
package com.sap.xscript.atom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.LocalDate;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Atom entries and feeds as OnlineODataProvider uses them: entryDocument / formatDocument to send,
 * XmlDocument.parse then toEntityValue / parseDocument to read the answer.
 */
class AtomValueTest {

	/**
	 * Customer has a non-nullable Int32 key ID, a String Name and a Date Born. Order has an Int32
	 * key, a single Buyer and a Contacts collection, and the container binds both to Customers, so
	 * related entities belong to that set.
	 */
	private static final String CSDL = "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">"
			+ "<edmx:DataServices><Schema Namespace=\"Test\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">"
			+ "<EntityType Name=\"Customer\"><Key><PropertyRef Name=\"ID\"/></Key>"
			+ "<Property Name=\"ID\" Type=\"Edm.Int32\" Nullable=\"false\"/>"
			+ "<Property Name=\"Name\" Type=\"Edm.String\"/>"
			+ "<Property Name=\"Born\" Type=\"Edm.Date\"/></EntityType>"
			+ "<EntityType Name=\"Order\"><Key><PropertyRef Name=\"ID\"/></Key>"
			+ "<Property Name=\"ID\" Type=\"Edm.Int32\" Nullable=\"false\"/>"
			+ "<NavigationProperty Name=\"Buyer\" Type=\"Test.Customer\"/>"
			+ "<NavigationProperty Name=\"Contacts\" Type=\"Collection(Test.Customer)\"/></EntityType>"
			+ "<EntityContainer Name=\"Svc\"><EntitySet Name=\"Customers\" EntityType=\"Test.Customer\"/>"
			+ "<EntitySet Name=\"Orders\" EntityType=\"Test.Order\"><NavigationPropertyBinding Path=\"Buyer\" Target=\"Customers\"/>"
			+ "<NavigationPropertyBinding Path=\"Contacts\" Target=\"Customers\"/></EntitySet>"
			+ "</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

	/**
	 * Filled once by metadata() and only read afterwards; a test that changed the shared type or
	 * set would change what the later tests see.
	 */
	private static CsdlDocument csdl;
	private static EntitySet customers;
	private static EntityType type;
	private static Property id, name, born;

	/**
	 * Runs once, before any test, because the helper and every test read the static fields it
	 * fills.
	 */
	@BeforeAll
	static void metadata() {
		csdl = new CsdlParser().parse(CSDL, "test.xml");
		customers = csdl.getEntitySet("Customers");
		type = customers.getEntityType();
		id = type.getProperty("ID");
		name = type.getProperty("Name");
		born = type.getProperty("Born");
	}

	/**
	 * Builds a customer in Customers with the given key and name and a fixed Born of 1990-05-17,
	 * which the first test expects back as the text 1990-05-17.
	 */
	private static EntityValue customer(int key, String text) {
		EntityValue entity = EntityValue.ofType(type).inSet(customers);
		entity.setDataValue(id, IntValue.of(key));
		entity.setDataValue(name, StringValue.of(text));
		entity.setDataValue(born, LocalDate.of(1990, 5, 17));
		return entity;
	}

	@Test
	void entryFormatsAndParsesBack() {
		// The ampersand in "Bob & Co" must come out as &amp; in the element text and be unescaped
		// again on reading; the Int32 and Date values carry an m:type attribute, the string does
		// not.
		String text = AtomValue.entryDocument(customer(7, "Bob & Co"), new DataContext(csdl)).toString();
		assertTrue(text.contains("<d:ID m:type=\"Int32\">7</d:ID>"), text);
		assertTrue(text.contains("<d:Name>Bob &amp; Co</d:Name>"), text);
		assertTrue(text.contains("<d:Born m:type=\"Date\">1990-05-17</d:Born>"), text);

		// The expected set lets the reader build the entity ID from the set name and the key, for
		// example Customers and 7 give odata:entry:Customers(7).
		DataContext context = new DataContext(csdl).withExpected(customers);
		EntityValue back = AtomValue.toEntityValue(XmlDocument.parse(text).getRootElement(), type, context);
		assertEquals(7, IntValue.unwrap(back.getDataValue(id)));
		assertEquals("Bob & Co", StringValue.unwrap(back.getDataValue(name)));
		assertEquals("1990-05-17", back.getDataValue(born).toString());
		assertEquals("odata:entry:Customers(7)", back.getEntityID());
	}

	@Test
	void feedFormatsAndParsesBackWithCountAndNextLink() {
		DataType listType = DataType.listOf(type);
		EntityValueList list = new EntityValueList().withType(listType);
		list.add(customer(1, "Ann"));
		list.add(customer(2, "Ben"));
		// A total of 5 with only two items, as in one page of a larger result; it is written as
		// m:count, and the next link has to come back unchanged.
		list.setTotalCount(5L);
		list.setNextLink("Customers?$skiptoken=2");
		String text = AtomValue.formatDocument(list, new DataContext(csdl).withExpected(customers)).toString();
		assertTrue(text.contains("<m:count>5</m:count>"), text);

		XmlElement feed = XmlDocument.parse(text).getRootElement();
		// parseDocument returns a general value and is cast back; it is read with the same list
		// type that was used for writing.
		EntityValueList back = (EntityValueList) AtomValue.parseDocument(feed, listType, new DataContext(csdl).withExpected(customers));
		assertEquals(2, back.length());
		assertEquals("Ben", StringValue.unwrap(back.get(1).getDataValue(name)));
		assertEquals(Long.valueOf(5), back.getTotalCount());
		assertEquals("Customers?$skiptoken=2", back.getNextLink());
	}

	@Test
	void newEntryInlinesNewRelatedEntitiesAndLinksExistingOnes() {
		EntitySet orders = csdl.getEntitySet("Orders");
		EntityType orderType = orders.getEntityType();
		EntityValue order = EntityValue.ofType(orderType).inSet(orders);
		order.setDataValue(orderType.getProperty("ID"), IntValue.of(1));
		EntityValue buyer = customer(7, "Bob");
		// Buyer 7 and contact 8 are marked as not new, so the entry links them by href
		// Customers(key) and leaves out their properties; customer 9 keeps the helper's setting
		// and is written inline with its ID.
		buyer.setNew(false);
		order.setDataValue(orderType.getProperty("Buyer"), buyer);
		EntityValue contact = customer(8, "Eve");
		contact.setNew(false);
		EntityValueList contacts = new EntityValueList().withType(DataType.listOf(type));
		contacts.add(contact);
		contacts.add(customer(9, "Ann"));
		order.setDataValue(orderType.getProperty("Contacts"), contacts);
		String text = AtomValue.entryDocument(order, new DataContext(csdl)).toString();
		assertTrue(text.contains("related/Buyer\" href=\"Customers(7)\""), text);
		assertTrue(text.contains("related/Contacts\" href=\"Customers(8)\""), text);
		assertTrue(text.contains("<d:ID m:type=\"Int32\">9</d:ID>"), text);
		assertFalse(text.contains("<d:ID m:type=\"Int32\">7</d:ID>"), text);
		assertFalse(text.contains("<d:ID m:type=\"Int32\">8</d:ID>"), text);
	}

	@Test
	void entryWithoutContentThrowsAtomException() {
		// An Atom entry with an id but no content element; toEntityValue must throw AtomException
		// with a message that names the missing element.
		XmlElement entry = XmlElement.parse("<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>x</id></entry>");
		AtomException error = assertThrows(AtomException.class,
				() -> AtomValue.toEntityValue(entry, type, new DataContext(csdl).withExpected(customers)));
		assertTrue(error.getMessage().contains("missing content element"), error.getMessage());
	}
}
