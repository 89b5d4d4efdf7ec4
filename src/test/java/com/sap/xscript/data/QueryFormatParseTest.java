/*
 * Checks QueryFormatter and QueryParser against metadata parsed from an inline CSDL. A built query
 * must format to URL text that parses back to the same query, and operator priority must decide
 * the parentheses. Parsed filters are evaluated on entities, and QueryResult.check either fills in
 * or rejects missing values. The metadata is parsed once for the class and shared through static
 * fields that no test changes. formatParsed clears the source URL so the output comes from the
 * parsed parts.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QueryFormatParseTest {

	/**
	 * The Orders navigation of Customer is bound to the Orders set, which is what lets an expand
	 * of Orders bring in that set's own select.
	 */
	private static final String CSDL = "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">"
			+ "<edmx:DataServices><Schema Namespace=\"Test\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">"
			+ "<EntityType Name=\"Customer\"><Key><PropertyRef Name=\"ID\"/></Key>"
			+ "<Property Name=\"ID\" Type=\"Edm.Int32\" Nullable=\"false\"/>"
			+ "<Property Name=\"Name\" Type=\"Edm.String\"/>"
			+ "<Property Name=\"Age\" Type=\"Edm.Int32\"/>"
			+ "<NavigationProperty Name=\"Orders\" Type=\"Collection(Test.Order)\"/></EntityType>"
			+ "<EntityType Name=\"Order\"><Key><PropertyRef Name=\"OrderID\"/></Key>"
			+ "<Property Name=\"Amount\" Type=\"Edm.Decimal\"/>"
			+ "<Property Name=\"OrderID\" Type=\"Edm.Int32\" Nullable=\"false\"/></EntityType>"
			+ "<EntityContainer Name=\"Svc\">"
			+ "<EntitySet Name=\"Customers\" EntityType=\"Test.Customer\">"
			+ "<NavigationPropertyBinding Path=\"Orders\" Target=\"Orders\"/></EntitySet>"
			+ "<EntitySet Name=\"Orders\" EntityType=\"Test.Order\"/>"
			+ "</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

	private static DataContext context;
	private static EntitySet customers;
	private static Property id, name, age, orders;

	@BeforeAll
	static void metadata() {
		// The second argument to parse names the document.
		CsdlDocument csdl = new CsdlParser().parse(CSDL, "test.xml");
		context = new DataContext(csdl);
		customers = csdl.getEntitySet("Customers");
		EntityType type = customers.getEntityType();
		id = type.getProperty("ID");
		name = type.getProperty("Name");
		age = type.getProperty("Age");
		orders = type.getProperty("Orders");
	}

	/**
	 * A parsed query keeps its source URL, which format would return as it is. Clearing it makes
	 * format write the query from the parsed parts.
	 */
	private static String formatParsed(DataQuery parsed) {
		parsed.setUrl(null);
		return QueryFormatter.format(parsed, context);
	}

	private static String formatFilter(String queryString) {
		DataQuery parsed = new QueryParser(context).parse("Customers", queryString);
		return QueryFormatter.formatDataValue(parsed.getQueryFilter(), context);
	}

	@Test
	void queryFormatsToUrlAndParsesBack() {
		// Filter conditions are built from typed properties, and greaterEqual takes a plain int
		// here.
		DataQuery query = new DataQuery().from(customers).select(age, id, name).expand(orders)
				.filter(age.greaterEqual(18).and(name.equal("Bob")))
				.orderBy(name, SortOrder.DESCENDING).thenBy(id).skip(2).top(5);
		// The parser adjusts what it parses (adds the keys that an expand needs and the expanded
		// set's select) and sorts $select paths, so the built query is adjusted the same way and
		// selects in path order.
		query.adjustItems();
		String url = QueryFormatter.format(query, context);
		// Every binary operation is wrapped in parentheses and spaces are encoded as %20; the
		// expand selects both Order properties.
		assertEquals("Customers?$select=Age,ID,Name&$expand=Orders($select=Amount,OrderID)&$filter=((Age%20ge%2018)%20and%20(Name%20eq%20'Bob'))"
				+ "&$orderby=Name%20desc,ID&$skip=2&$top=5", url);
		// Parsing the URL and formatting it again must give identical text.
		assertEquals(url, formatParsed(new QueryParser(context).parseURL(url)));
	}

	private static DataQuery parse(String queryString) {
		return new QueryParser(context).parse("Customers", queryString);
	}

	@Test
	void postCallBelowVersion400OpensItsOwnQueryString() {
		// A version 1.0 edmx with a version 3.0 data service declares Reorder as a POST function
		// import with one parameter.
		CsdlDocument v3 = new CsdlParser().parse("<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\""
				+ " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"><edmx:DataServices m:DataServiceVersion=\"3.0\">"
				+ "<Schema Namespace=\"Test\" xmlns=\"http://schemas.microsoft.com/ado/2009/11/edm\">"
				+ "<EntityType Name=\"Item\"><Key><PropertyRef Name=\"ID\"/></Key><Property Name=\"ID\" Type=\"Edm.Int32\" Nullable=\"false\"/></EntityType>"
				+ "<EntityContainer Name=\"Svc\" m:IsDefaultEntityContainer=\"true\"><EntitySet Name=\"Items\" EntityType=\"Test.Item\"/>"
				+ "<FunctionImport Name=\"Reorder\" ReturnType=\"Collection(Test.Item)\" EntitySet=\"Items\" m:HttpMethod=\"POST\">"
				+ "<Parameter Name=\"Count\" Type=\"Edm.Int32\"/></FunctionImport></EntityContainer></Schema></edmx:DataServices></edmx:Edmx>", "v3.xml");
		DataQuery call = new DataQuery().invoke(v3.getDataMethod("Reorder"), new ParameterList().with("Count", IntValue.of(2))).top(1);
		// The Count parameter does not appear in the formatted text; the query string holds only
		// $top.
		assertEquals("Reorder?$top=1", QueryFormatter.format(call, new DataContext(v3)));
	}

	@Test
	void operatorPriorityDecidesNesting() {
		// mul binds before add, add before gt, and before or; equal priorities group to the left.
		assertEquals("(((Age%20add%20(1%20mul%202))%20gt%205)%20or%20((Name%20eq%20'x')%20and%20(ID%20lt%203)))",
				formatFilter("$filter=Age add 1 mul 2 gt 5 or Name eq 'x' and ID lt 3"));
		// Equal priorities group to the left, so (Age sub 1) comes first, and -3 stays a negative
		// literal.
		assertEquals("(((Age%20sub%201)%20sub%202)%20eq%20-3)", formatFilter("$filter=Age sub 1 sub 2 eq -3"));
		// "not" is a prefix keyword: its formatted filter parses back to the same text.
		String negated = formatFilter("$filter=not (Age gt 5) and ID lt 3");
		assertEquals("((not%20(Age%20gt%205))%20and%20(ID%20lt%203))", negated);
		// Replacing %20 with spaces turns the formatted text back into input that parses to the
		// same filter.
		assertEquals(negated, formatFilter("$filter=" + negated.replace("%20", " ")));
	}

	@Test
	void parsedFilterEvaluatesOnEntity() {
		EntityValue bob = EntityValue.ofType(customers.getEntityType());
		bob.setDataValue(id, IntValue.of(1));
		bob.setDataValue(name, StringValue.of("Bob"));
		bob.setDataValue(age, IntValue.of(20));
		// With Age 20: 20 + 1 mul 2 = 22 > 21 and the name starts with B, so true; below, 20 mul 2
		// = 40 is not lt 40 and the lowercased name is not 'bo', so false.
		assertEquals(true, QueryInternal.matchFilter(
				parse("$filter=Age add 1 mul 2 gt 21 and startswith(Name,'B')").getQueryFilter(), bob));
		assertEquals(false, QueryInternal.matchFilter(
				parse("$filter=Age mul 2 lt 40 or tolower(Name) eq 'bo'").getQueryFilter(), bob));
	}

	@Test
	void unknownFunctionOrWrongArgumentCountDoesNotParse() {
		// An unknown function name and concat with a single argument both fail at parse time.
		assertThrows(DataQueryException.class, () -> parse("$filter=nofunction(Name) eq 1"));
		assertThrows(DataQueryException.class, () -> parse("$filter=concat(Name) eq 'x'"));
	}

	@Test
	void resultCheckFixesOrRejectsMissingValues() {
		EntityValue bob = EntityValue.ofType(customers.getEntityType());
		bob.setDataValue(id, IntValue.of(1));
		bob.setDataValue(name, StringValue.of("Bob"));
		QueryResult result = new QueryResult(new DataQuery().from(customers).expand(orders),
				new EntityValueList().addThis(bob));
		// Age (not selected away) and the expanded Orders are missing.
		assertThrows(DataServiceException.class, () -> result.check(0));
		// Flags 1 and 2 together make check fill the missing property with null and the missing
		// expansion with an empty list instead of throwing; the single entity is then what
		// getRequiredEntity returns.
		result.check(1 | 2);
		assertEquals(null, bob.getDataValue(age));
		assertEquals(0, ((EntityValueList) bob.getDataValue(orders)).length());
		assertEquals(bob, result.getRequiredEntity());
	}
}
