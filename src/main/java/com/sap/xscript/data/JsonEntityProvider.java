/*
 * Turns JSON text into data values without calling a service. executeQuery handles only FromJSON
 * queries: it picks the item type, wraps it in a list unless a single result is expected, and
 * parses the JSON through JsonValue.parseDocument in a response context built from this provider's
 * metadata, returning the value in a QueryResult. Any other query goes to the superclass. Both
 * factories copy in a name and metadata.
 */
package com.sap.xscript.data;

import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;

/**
 * A provider that holds only metadata and answers FromJSON queries by parsing their JSON text
 * against that metadata. Every other operation is refused as by MetadataOnlyProvider.
 */
public class JsonEntityProvider extends MetadataOnlyProvider
{
    public JsonEntityProvider(String name)
    {
        super(name);
    }

    public static JsonEntityProvider withMetadata(CsdlDocument metadata)
    {
        // The provider is named after the default container's local name.
        JsonEntityProvider provider = new JsonEntityProvider(metadata.getDefaultContainer().getLocalName());
        provider.setMetadata(metadata);
        return provider;
    }

    /**
     * A provider with the name and metadata of another provider.
     */
    public static JsonEntityProvider withProvider(DataServiceProvider other)
    {
        JsonEntityProvider provider = new JsonEntityProvider(other.getServiceName());
        provider.setMetadata(other.getMetadata());
        return provider;
    }

    @Override
    public QueryResult executeQuery(DataQuery query, HttpHeaders headers, RequestOptions options)
    {
        if (!(query instanceof FromJSON))
        {
            return super.executeQuery(query, headers, options);
        }
        FromJSON fromJSON = (FromJSON)query;
        EntitySet entitySet = fromJSON.getEntitySet();
        // An entity type given on the query takes precedence over the entity set's own type.
        DataType itemType = fromJSON.getEntityType() != null ? fromJSON.getEntityType() : entitySet.getEntityType();
        // A query that does not expect a single item parses into a list of itemType.
        DataType resultType = fromJSON.getExpectSingle() ? itemType : DataType.listOf(itemType);
        // The context carries the entity set as the expected target and is marked as a response
        // before parsing.
        DataContext context = new DataContext(getMetadata()).withExpected(entitySet).inResponse();
        DataValue result = JsonValue.parseDocument(JsonElement.parse(fromJSON.getJson()), resultType, context);
        return new QueryResult(query, result);
    }
}
