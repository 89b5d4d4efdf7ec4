/*
 * Builds entity keys by name or by property and checks how QueryFormatter writes them as key
 * predicates. The model is a small inline one: type One has a single Int64 key, and type Two has a
 * compound key of an Int32 and a String.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;

/**
 * Entity keys as the OData client, the SQL store and queries build and write them.
 */
public class EntityKeyTest {

    private static final String CSDL =
        "<edmx:Edmx xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\" Version=\"4.0\">"
        + "<edmx:DataServices><Schema xmlns=\"http://docs.oasis-open.org/odata/ns/edm\" Namespace=\"K\">"
        + "<EntityType Name=\"One\"><Key><PropertyRef Name=\"ID\"/></Key>"
        + "<Property Name=\"ID\" Type=\"Edm.Int64\" Nullable=\"false\"/></EntityType>"
        + "<EntityType Name=\"Two\"><Key><PropertyRef Name=\"A\"/><PropertyRef Name=\"B\"/></Key>"
        + "<Property Name=\"A\" Type=\"Edm.Int32\" Nullable=\"false\"/>"
        + "<Property Name=\"B\" Type=\"Edm.String\" Nullable=\"false\"/></EntityType>"
        + "<EntityContainer Name=\"C\"><EntitySet Name=\"Ones\" EntityType=\"K.One\"/>"
        + "<EntitySet Name=\"Twos\" EntityType=\"K.Two\"/></EntityContainer>"
        + "</Schema></edmx:DataServices></edmx:Edmx>";

    @Test
    public void keyHoldsValuesByPropertyNameAndChains() {
        EntityKey key = new EntityKey().with("ID", LongValue.of(7));
        // with changes the key in place and returns it for chaining, so a repeated name replaces
        // the earlier value.
        assertSame(key, key.with("ID", LongValue.of(8)));
        assertEquals(LongValue.of(8), key.getMap().get("ID"));
        assertEquals(1, key.getMap().size());
    }

    @Test
    public void keyOfAnEntityIsWrittenAsKeyPredicate() {
        CsdlDocument doc = new CsdlParser().parse(CSDL, "keys.xml");
        DataContext context = new DataContext(doc);
        EntityType one = doc.getEntityType("K.One");
        EntityType two = doc.getEntityType("K.Two");

        EntityKey single = new EntityKey().withProperty(one.getProperty("ID"), LongValue.of(42));
        // A single-property key is written as the bare value in parentheses, with no property
        // name.
        assertEquals("(42)", QueryFormatter.formatEntityKey(single, one, context));

        EntityValue entity = EntityValue.ofType(two).withKey(new EntityKey().with("A", IntValue.of(1)).with("B", StringValue.of("x'y")));
        EntityKey compound = entity.getEntityKey();
        assertEquals(IntValue.of(1), compound.getMap().get("A"));
        // A compound key lists name=value pairs in key order, and a quote inside a string value is
        // doubled, so x'y is written 'x''y'.
        assertEquals("(A=1,B='x''y')", QueryFormatter.formatEntityKey(compound, two, context));
    }
}
