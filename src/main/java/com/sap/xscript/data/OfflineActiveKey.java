/*
 * A DataValue that holds one entity's key. With a single key property it is that property's value;
 * otherwise it is a DataValueList in key-property order. The key is also kept as JSON text in
 * keyString, which toEntity parses back to rebuild a non-new entity with only its key properties
 * set. currentSet queries the offline store for the keys of the entity set on top of the context
 * and wraps each key in this class.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;

class OfflineActiveKey extends DataValue
{
    private DataValue key_;
    private String keyString = "";

    public OfflineActiveKey(EntityValue entity, DataContext context)
    {
        EntityType entityType = entity.getEntityType();
        PropertyList keyProperties = entityType.getKeyProperties();
        int n = keyProperties.length();
        // A single key is stored bare, not in a list. toEntity repeats this count check to decide
        // whether to parse a scalar or an array.
        if (n == 1)
        {
            Property property = keyProperties.single();
            DataValue key = entity.getRequiredValue(property);
            setKey(key);
            keyString = NullableObject.toString(JsonValue.fromDataValue(getKey(), context));
        }
        else
        {
            DataValueList values = new DataValueList(n);
            int names_count = keyProperties.length();
            for (int names_index = 0;names_index < names_count; names_index++)
            {
                Property keyProperty = keyProperties.get(names_index);
                values.add(entity.getRequiredValue(keyProperty));
            }
            setKey(values);
            // A composite key is serialized as a JSON array whose elements follow the order of
            // getKeyProperties().
            keyString = ObjectFunction.toString(JsonValue.fromBasicList(values, context));
        }
    }

    public static OfflineActiveKeySet currentSet(CloudSyncProvider provider, DataContext context)
    {
        EntitySet entitySet = context.topExpected().getEntitySet();
        // Entity sets without downloadWithoutDeltaLinks get the shared empty set, and no query is
        // run.
        if (! entitySet.getDownloadWithoutDeltaLinks()) return OfflineActiveKeySet.empty;
        OfflineActiveKeySet result = _new1(context);
        SQLDatabaseProvider database = provider.getOfflineStore();
        EntityType entityType = entitySet.getEntityType();
        PropertyList keyProperties = entityType.getKeyProperties();
        // A sparse query that selects only the key properties, which are all the constructor
        // reads.
        DataQuery query = new DataQuery().from(entitySet).sparse();
        int property_count = keyProperties.length();
        for (int property_index = 0;property_index < property_count; property_index++)
        {
            Property property = keyProperties.get(property_index);
            query.select(property);
        }
        EntityValueList entities = database.executeQuery(query).getEntityList();
        int entity_count = entities.length();
        for (int entity_index = 0;entity_index < entity_count; entity_index++)
        {
            EntityValue entity = entities.get(entity_index);
            // Entities whose system key is greater than 0 are skipped and do not appear in the
            // result.
            if (entity.getSystemKey() > 0) continue;
            OfflineActiveKey activeKey = new OfflineActiveKey(entity, context);
            result.add(activeKey);
        }
        return result;
    }

    public DataType getDataType()
    {
        // The key carries no specific data type of its own.
        return BasicType.UNKNOWN;
    }

    private final DataValue getKey()
    {
        return CheckProperty.isDefined(this, "key", key_);
    }

    private final void setKey(DataValue value)
    {
        key_ = value;
    }

    public EntityValue toEntity(DataContext context)
    {
        EntitySet entitySet = context.topExpected().getEntitySet();
        EntityType entityType = entitySet.getEntityType();
        EntityValue entity = EntityValue.ofType(entityType).inSet(entitySet).notNew();
        PropertyList keyProperties = entityType.getKeyProperties();
        int n = keyProperties.length();
        if (n == 1)
        {
            Property property = keyProperties.single();
            // keyString holds the JSON form of the single key value. It is converted back using
            // the property's declared type.
            JsonElement element = JsonElement.parse(keyString);
            DataValue value = JsonValue.toDataValue(element, property.getType(), context);
            entity.setDataValue(property, value);
        }
        else
        {
            JsonArray array = JsonElement.parseArray(keyString);
            // Array element i is taken as the value of key property i, which relies on the order
            // the constructor used.
            for (int i = 0; i < n; i++)
            {
                Property keyProperty = keyProperties.get(i);
                JsonElement keyElement = array.get(i);
                DataValue keyValue = JsonValue.toDataValue(keyElement, keyProperty.getType(), context);
                entity.setDataValue(keyProperty, keyValue);
            }
        }
        return entity;
    }

    public String toString()
    {
        // The text comes from the key value itself, not from the JSON text in keyString.
        return ObjectFunction.toString(getKey());
    }

    private static OfflineActiveKeySet _new1(DataContext context)
    {
        OfflineActiveKeySet x = new OfflineActiveKeySet();
        x.setContext(context);
        return x;
    }

}
