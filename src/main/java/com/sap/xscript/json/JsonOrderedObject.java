/*
 * Keeps a JSON object's members in insertion order by pairing the base map with an EntryList of
 * the same entries. The set, remove, delete and replace methods update both the map and the list,
 * and set asserts that their counts match. Setting an existing key removes it first, so the key
 * moves to the end. toString and orderedEntries follow the list order, and toDebugString prints
 * the list and the base entries side by side for comparison.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class JsonOrderedObject extends JsonObject {

    public JsonOrderedObject() {
        this(16);
    }

    public JsonOrderedObject(int capacity) {
        super(capacity);
        ordered = new EntryList(capacity);
    }

    @Override
    public boolean delete(String name) {
        // Delegates to remove so that deleting also drops the key from the ordered list.
        return remove(name);
    }

    final boolean getAlreadyCompactDecoded() {
        return alreadyCompactDecoded_;
    }

    @Override
    public JsonObject.EntryList orderedEntries() {
        // Returns the list field itself, not a copy, so callers see later changes to the order.
        return ordered;
    }

    @Override
    public boolean remove(String name) {
        // The ordered list is scanned only when the map actually held the key, and the scan is
        // linear in the entry count.
        boolean result = super.remove(name);

        if (result) {
            final EntryList ordered_ = ordered;
            int n = ordered_.length();
            for (int i = 0; i < n; i++) {
                Entry entry = ordered_.get(i);
                if (StringOperator.equal(entry.getKey(), name)) {
                    // Stopping at the first match is enough because set removes an existing key
                    // before appending it, so no key appears twice.
                    ordered_.removeAt(i);
                    // break out of the iteration loop
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Changes the value of the ordered entry at index and of the same key in the base map.
     */
    public void replaceAtIndex(int index, JsonElement json) {
        Entry entry = ordered.get(index);
        entry.setValue(json);
        // super.set is used so the key keeps its slot in the list; the overridden set would move
        // it to the end. The index must be valid for the ordered list.
        super.set(entry.getKey(), json);
    }

    /**
     * An existing key keeps its position in the ordered list and gets the new value there. A new
     * key is appended as by set.
     */
    public void replaceWithKey(String key, JsonElement json) {
        if (!has(key)) {
            set(key, json);
            return;
        }
        // The base set updates only the map; the loop then changes the list entry in place, so its
        // position is kept.
        super.set(key, json);
        for (Entry entry : ordered) {
            if (StringOperator.equal(entry.getKey(), key)) {
                entry.setValue(json);
                break;
            }
        }
    }

    @Override
    public void set(String name, JsonElement value) {
        // Removing first clears the key from both map and list, so it is appended afresh. Example:
        // with keys a, b, c, set("a", x) leaves the order b, c, a.
        if (has(name)) {
            Ignore.valueOf_boolean(remove(name));
        }

        super.set(name, value);

        JsonObject.Entry entry = createEntry(value, name);

        // The new entry always goes to the end of the list.
        ordered.add(entry);
        // sanity check
        Assert.isTrue(ordered.length() == size(),
                "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/json/JsonElement.xs:1124:9");
    }

    final void setAlreadyCompactDecoded(boolean value) {
        alreadyCompactDecoded_ = value;
    }

    /**
     * Writes the ordered list and the base object's sortedEntries as two members of one JSON-like
     * object, so mismatches between the two views show up.
     */
    String toDebugString() {
        CharBuffer out = new CharBuffer();

        out.append("{\"ordered\":{");

        {
            boolean first = true;
            for (Entry entry : ordered) {
                if (!first) {
                    out.add(',');
                }
                out.append(StringFunction.toJSON(entry.getKey()));
                out.add(':');
                out.append(NullableObject.toString(entry.getValue()));
                first = false;
            }
        }

        out.append("},\"entries\":{");

        {
            boolean first = true;
            for (Entry entry : sortedEntries()) {
                if (!first) {
                    out.add(',');
                }
                out.append(StringFunction.toJSON(entry.getKey()));
                out.add(':');
                out.append(NullableObject.toString(entry.getValue()));
                first = false;
            }
        }

        out.append("}}");

        return out.toString();
    }

    @Override
    public String toString() {
        CharBuffer out = new CharBuffer();

        out.add('{');

        boolean first = true;
        // Keys are quoted by StringFunction.toJSON and values use NullableObject.toString, in list
        // order, with commas and no spaces.
        for (Entry entry : ordered) {
            if (!first) {
                out.add(',');
            }
            out.append(StringFunction.toJSON(entry.getKey()));
            out.add(':');
            out.append(NullableObject.toString(entry.getValue()));
            first = false;
        }

        out.add('}');

        return out.toString();
    }

    private static Entry createEntry(JsonElement json, String name) {
        Entry entry = new Entry();
        entry.setValue(json);
        entry.setKey(name);
        return entry;
    }

    private JsonObject.EntryList ordered = EntryList.empty;
    // Marks whether this object has already been compact-decoded.
    private boolean alreadyCompactDecoded_ = false;
}
