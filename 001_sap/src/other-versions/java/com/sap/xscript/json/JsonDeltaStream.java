/*
 * Reads a JSON delta response one item at a time. fromStream consumes the envelope up to the start
 * of the item array. Each next call parses one item into an entity or a changed link. close reads
 * the trailing metadata fields and releases the character stream. Version codes of 300 and below
 * expect a {"d": {..., "results": [...]}} wrapper, while codes of 400 and above expect a top-level
 * "value" array preceded by "@" annotations. The element stream, data context and char stream set
 * in create are shared by all steps, and the element stream must be advanced in this order:
 * fromStream, any number of next calls, then close or abort.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.ChangedLink;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DeltaStream;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.UrlConventions;

public class JsonDeltaStream extends DeltaStream
{
    /**
     * Closes the character stream and marks the stream closed without reading the rest of the
     * array or the trailing metadata, so no delta, next or read link is picked up here; a second
     * call, or a call after close, returns at once.
     */
    public void abort()
    {
        if (isClosed())
            return;

        getCharStream().close();
        setDeltaItem(null);
        setClosed(true);
    }

    public void close()
    {
        if (isClosed())
            return;

        // Finish up the iteration through "value" array.

        JsonElementStream json = getJsonStream();
        DataContext context = getDataContext();
        int version = context.getVersionCode();

        // endArray checks that the top frame is the array opened in fromStream and consumes its
        // "]"; it also consumes the following comma when another field follows, which is why the
        // loop below expects a comma only before its second and later fields.
        json.endArray();

        boolean metaFirst = true;

        while (!json.isEndObject())
        {
            if (metaFirst)
                metaFirst = false;
            else
                json.expectComma();

            String metaField = json.readString();
            json.expectColon();

            // With version code 400 this matches "@odata.deltaLink"; with 300 it matches
            // "__delta". Each link URL is stored after context.makeRelative.
            if (StringOperator.equal(metaField, version >= 400 ? "@odata.deltaLink" : "__delta"))
            {
                String url = json.readString();

                setDeltaLink(context.makeRelative(url));
                continue;
            }

            if (StringOperator.equal(metaField, version >= 400 ? "@odata.nextLink" : "__next"))
            {
                String url = json.readString();

                setNextLink(context.makeRelative(url));
                continue;
            }

            // Lower version codes have no readLink name, so for them such a field falls through
            // and is skipped.
            if (version >= 400 && StringOperator.equal(metaField, "@odata.readLink"))
            {
                String url = json.readString();

                setReadLink(context.makeRelative(url));
                continue;
            }

            // Any other trailing field is read as one whole element and discarded.
            Ignore.valueOf_any(json.readElement());
        }

        // Version codes of 300 and below also close the "d" wrapper object opened in fromStream,
        // before the outer object is closed.
        if (version <= 300)
            json.endObject();

        json.endObject();
        // The character stream is closed only after the envelope is fully consumed, and the
        // current item is cleared so nothing stale is returned.
        getCharStream().close();
        setDeltaItem(null);
        setClosed(true);
    }

    /**
     * Leaves the element stream positioned just inside the item array, with one frame per opened
     * object plus one for the array. The stream is created with firstItem true, so the first next
     * call does not expect a comma.
     */
    public static JsonDeltaStream fromStream(CharStream stream, DataContext context)
    {
        int version = context.getVersionCode();
        JsonElementStream json;

        json = JsonElementStream.fromStream(stream);
        // Opens the outer object and pushes the frame that the final endObject in close pops.
        Ignore.valueOf_any(json.beginObject());

        String field;

        // Old layout: only fields starting with "__" may come before "results", and each one is
        // skipped. Any other name throws, with the field name quoted in the message.
        if (version <= 300)
        {
            // First field should be "d".

            JsonStringToken d = json.expectString();

            if (StringOperator.notEqual(d.getValue(), "d"))
                throw JsonException.withMessage("Expected \"d\" field.");

            json.expectColon();

            // The "d" object gets its own frame, which is why close calls endObject twice for
            // these versions.
            Ignore.valueOf_any(json.beginObject());

            for (;;)
            {
                field = json.expectString().getValue();

                if (StringOperator.equal(field, "results"))
                {
                    json.expectColon();
                    break;
                }

                if (!StringFunction.startsWith(field, "__"))
                    throw JsonException.withMessage(CharBuffer.append2(CharBuffer.append2("Expected \"results\" field, found: ", ObjectFunction.toString(JsonString.of(field))), "."));

                // Skip value of "__" metadata field.

                json.expectColon();
                // A comma must follow each skipped field, because "results" is still to come.
                Ignore.valueOf_any(json.readElement());
                json.expectComma();
            }
        }
        else
        {
            // New layout: fields starting with "@" may come before "value". Any other field name
            // before it throws.
            while (true)
            {
                field = json.expectString().getValue();

                if (StringOperator.equal(field, "value"))
                {
                    json.expectColon();
                    break;
                }

                if (!StringFunction.startsWith(field, "@"))
                    throw JsonException.withMessage(CharBuffer.append2(CharBuffer.append2("Expected \"value\" field, found: ", ObjectFunction.toString(JsonString.of(field))), "."));

                // Skip value of all fields up to "value", except that the
                // context URL is used to infer the entity set.

                json.expectColon();
                JsonElement value = json.readElement();
                json.expectComma();

                // Only "@context" and "@odata.context" are passed to context.inferEntitySet; its
                // boolean result is ignored. Other annotations are read and dropped.
                if (!StringOperator.equal(field, "@context") && !StringOperator.equal(field, "@odata.context"))
                    continue;

                String url = JsonValue.getString(value);

                Ignore.valueOf_boolean(context.inferEntitySet(url));
            }
        }

        // Consumes "[" and pushes the array frame that endArray in close later checks and pops.
        Ignore.valueOf_any(json.beginArray());
        return JsonDeltaStream.create(json, true, context, stream);
    }

    /**
     * Each private getter passes its field through CheckProperty.isDefined together with a
     * qualified property name, instead of returning the field directly.
     */
    private CharStream getCharStream()
    {
        return (CharStream) CheckProperty.isDefined(this, "JsonDeltaStream.charStream", this.charStream_);
    }

    private DataContext getDataContext()
    {
        return (DataContext) CheckProperty.isDefined(this, "JsonDeltaStream.dataContext", this.dataContext_);
    }

    private JsonElementStream getJsonStream()
    {
        return (JsonElementStream) CheckProperty.isDefined(this, "JsonDeltaStream.jsonStream", this.jsonStream_);
    }

    /**
     * Returns false with no current item once the stream is closed, or when the next token closes
     * the item array.
     */
    public boolean next()
    {
        if (isClosed())
            return false;

        JsonElementStream json = getJsonStream();

        if (!json.isEndArray())
        {
            // A comma separator is expected only before the second and later items.
            if (firstItem)
                firstItem = false;
            else
                json.expectComma();

            // Each item is read as one complete object with readElement, which does not use the
            // frame stack, and is then converted by parseItem.
            JsonObject jsonObject = json.readObject();
            Object deltaItem = parseItem(jsonObject, getDataContext());
            setDeltaItem(deltaItem);
            return true;
        }
        else
        {
            setDeltaItem(null);
            return false;
        }
    }

    static Object parseItem(JsonObject item, DataContext context)
    {
        EntitySet entitySet = null;
        String contextES;
        String sourceID;
        String propName;
        String targetID;

        // The top expected set supplies only the default entity type. The variable is then reset,
        // so an explicit set is used below only when a "/$entity" context names one.
        entitySet = context.topExpected();

        EntityType entityType = entitySet.getEntityType();
        boolean deletedEntity = false;
        entitySet = null;

        // Handle @odata.context

        String contextURL = item.getNullableString("@odata.context");

        if (contextURL != null)
        {
            String decodedURL = StringFunction.percentDecode(contextURL);

            if (StringFunction.endsWith(decodedURL, "/$deletedEntity"))
            {
                deletedEntity = true;
            }
            else if (StringFunction.endsWith(decodedURL, "/$entity"))
            {
                // Drops the 8 characters of "/$entity". For example, "$metadata#Customers/$entity"
                // becomes "$metadata#Customers", and keeping only the text after "#" leaves
                // "Customers".
                contextES = StringFunction.substring(decodedURL, 0, decodedURL.length() - 8);

                int hashPos = StringFunction.indexOf(contextES, "#");

                if (hashPos != -1)
                    contextES = StringFunction.substring(contextES, hashPos + 1);

                entitySet = context.getEntitySet(contextES);
            }

            else
            {
                // Links

                ChangedLink changedLink = null;

                // A context URL that has no link suffix leaves changedLink null. In that case null
                // is returned and no entity is parsed.
                contextES = "";

                if (StringFunction.endsWith(decodedURL, "/$deletedLink"))
                {
                    changedLink = createChangedLink(true);

                    // 13 is the length of "/$deletedLink", as 6 is the length of "/$link" below.
                    contextES = StringFunction.substring(decodedURL, 0, decodedURL.length() - 13);
                }
                else if (StringFunction.endsWith(decodedURL, "/$link"))
                {
                    changedLink = new ChangedLink();

                    contextES = StringFunction.substring(decodedURL, 0, decodedURL.length() - 6);
                }

                if (changedLink != null)
                {
                    int hashPos = StringFunction.indexOf(contextES, "#");

                    if (hashPos != -1)
                        contextES = StringFunction.substring(contextES, hashPos + 1);

                    EntitySet sourceSet = context.getEntitySet(contextES);
                    EntityType sourceET = sourceSet.getEntityType();

                    sourceID = item.getString("source");
                    propName = item.getString("relationship");
                    targetID = item.getString("target");

                    // The source set is pushed as the expected set only around the canonical
                    // parse, and popped right after, before the target is handled.
                    context.pushExpected(sourceSet);
                    EntityValue sourceEV = UrlConventions.parseCanonical(sourceID, context);
                    context.popExpected();

                    if (sourceEV == null)
                    {
                        // The source URL could not be parsed as canonical;
                        // create an empty entity in the source set instead.

                        sourceEV = EntityValue.ofType(sourceET).inSet(sourceSet);
                    }

                    EntityValue sourceValue = (EntityValue) NullableObject.getValue(sourceEV);

                    // Whether it was parsed or created empty, the source is marked not new; the
                    // target gets the same treatment below.
                    sourceValue.setNew(false);

                    PropertyInfo sourcePI = sourceET.getProperty(propName);

                    // A link that is not deleted counts as created when the source property's type
                    // is an entity list, and as updated otherwise.
                    if (!changedLink.isDeleted())
                    {
                        if (sourcePI.getType().isEntityList())
                            changedLink.setCreated(true);
                        else
                            changedLink.setUpdated(true);
                    }

                    // The target set is looked up in the source set's path bindings under the
                    // relationship name. If there is no binding, a JsonException names both the
                    // property and the decoded context URL.
                    EntitySet targetES = sourceSet.getPathBindings().get(propName);

                    if (targetES == null)
                        throw JsonException.withMessage(CharBuffer.append4("Cannot determine target entity set for relationship '", propName, "' with Context URL: ", decodedURL));

                    EntitySet targetSet = (EntitySet) NullableObject.getValue(targetES);
                    EntityType targetET = targetSet.getEntityType();

                    context.pushExpected(targetSet);
                    EntityValue targetEV = UrlConventions.parseCanonical(targetID, context);
                    context.popExpected();

                    if (targetEV == null)
                    {
                        // See above.

                        targetEV = EntityValue.ofType(targetET).inSet(targetSet);
                    }

                    EntityValue targetValue = (EntityValue) NullableObject.getValue(targetEV);

                    targetValue.setNew(false);

                    // The source and target ids are stored as they appear in the item, without the
                    // makeRelative step used for deleted entities.
                    sourceValue.setEntityId(sourceID);
                    targetValue.setEntityId(targetID);

                    changedLink.setSource(sourceValue);
                    changedLink.setSourceProperty(sourcePI);
                    changedLink.setTarget(targetValue);
                }

                return changedLink;
            }
        }

        // Handle an entity.

        EntityValue entity = null;

        // Only a "/$entity" context yields an entity set; that set is pushed as expected while the
        // item is read. Otherwise the default type from topExpected is used.
        if (entitySet != null)
        {
            context.pushExpected(entitySet);

            entity = JsonValue.getEntity(item, entitySet.getEntityType(), context);

            context.popExpected();
        }
        else
        {
            entity = JsonValue.getEntity(item, entityType, context);
        }

        EntityValue entityValue = (EntityValue) NullableObject.getValue(entity);

        // A deleted entity takes its id from "id", made relative to the context. It is also
        // flagged updated when NullableString.hasValue matches its "reason" against "changed".
        if (deletedEntity)
        {
            entityValue.setDeleted(true);

            String id = item.getString("id");

            entityValue.setEntityId(context.makeRelative(id));

            String reason = item.getNullableString("reason");

            if (NullableString.hasValue(reason, "changed"))
                entityValue.setUpdated(true);
        }

        // An entity that lacks key values gets them by parsing its entity id as a canonical URL
        // within its own set. If the id or the set is missing, or the parse gives null, the entity
        // is returned without a key.
        if (!entityValue.hasKey())
        {
            String entityId = entityValue.getEntityId();
            EntitySet canonSet = entityValue.getEntitySet();

            if (entityId != null && canonSet != null)
            {
                context.pushExpected(canonSet);

                EntityValue evKeyOnly = UrlConventions.parseCanonical(entityId, context);

                context.popExpected();

                if (evKeyOnly != null)
                    entityValue.copyKey(evKeyOnly);
            }
        }

        return entityValue;
    }
    private JsonDeltaStream()
    {
    }

    private DataContext dataContext_;

    private CharStream charStream_;

    private JsonElementStream jsonStream_;
    private void setCharStream(CharStream value)
    {
        this.charStream_ = value;
    }
    private void setDataContext(DataContext value)
    {
        this.dataContext_ = value;
    }
    private void setJsonStream(JsonElementStream value)
    {
        this.jsonStream_ = value;
    }
    /**
     * The only construction path. fromStream passes first as true, so next skips the comma before
     * the first item.
     */
    private static JsonDeltaStream create(JsonElementStream json, boolean first, DataContext context, CharStream charStream)
    {
        JsonDeltaStream x = new JsonDeltaStream();

        x.setJsonStream(json);
        x.firstItem = first;
        x.setDataContext(context);
        x.setCharStream(charStream);

        return x;
    }

    // ---------------- Static API ----------------

    private static ChangedLink createChangedLink(boolean deleted)
    {
        ChangedLink x = new ChangedLink();

        x.setDeleted(deleted);

        return x;
    }
    /**
     * True until next reads the first item; after that, each item must be preceded by a comma.
     */
    private boolean firstItem = false;
}
