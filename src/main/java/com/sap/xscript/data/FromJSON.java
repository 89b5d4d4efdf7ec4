/*
 * Carries JSON text in place of a service request. The text starts empty, and entity fills it and
 * marks the query as expecting one result.
 */
package com.sap.xscript.data;

/**
 * A query whose result is not fetched from a service but read from JSON text, e.g. an entity
 * written out earlier with its full metadata. DataService runs it through a JsonEntityProvider.
 */
public class FromJSON extends DataQuery
{
    private String json_ = "";

    /**
     * A query for one entity, read from the given JSON text.
     */
    public static FromJSON entity(String json)
    {
        FromJSON query = new FromJSON();
        query.setJson(json);
        // A single entity is expected here, not a list.
        query.setExpectSingle(true);
        return query;
    }

    public final String getJson()
    {
        return json_;
    }

    public final void setJson(String value)
    {
        json_ = value;
    }
}
