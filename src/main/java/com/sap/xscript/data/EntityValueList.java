/*
 * Holds a typed list of entity values on top of the untyped storage that ListBase supplies,
 * together with the metadata of a query result: total count, next, delta and read links, changed
 * links, delta and reference flags and order-by values. A query is answered in steps:
 * filterWithQuery keeps matching entities, sortWithQuery orders them in place, and skipAndTop or
 * applyPageSize then cut a window into a fresh list. Each of those fresh lists keeps this list's
 * data type and changed links. share and shareNullable build a typed list over another ListBase's
 * items and report, through shareWith, whether any item had to be left out.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntityValueList extends ListBase implements EntityValueOrList, Iterable<EntityValue> {
    /**
     * Shared empty instance built with Integer.MIN_VALUE as its capacity, the same marker that
     * withNulls passes before it attaches existing storage.
     */
    public static final EntityValueList empty = new EntityValueList(Integer.MIN_VALUE);

    /**
     * Starts as CollectionDataType.ENTITY_VALUE_LIST; withType and withItemType replace it in
     * place, and query steps copy it onto their result lists.
     */
    private DataType _type = CollectionDataType.ENTITY_VALUE_LIST;

    public EntityValueList() {
        this(4);
    }

    public EntityValueList(int capacity) {
        super(capacity);
    }

    public final void add(EntityValue item) {
        getUntypedList().add(item);
    }

    public final void addAll(EntityValueList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    /**
     * Appends exactly like add but returns this; shareNullable uses it to keep null slots.
     */
    public EntityValueList addNullable(EntityValue item) {
        getUntypedList().add(item);
        return this;
    }

    public final EntityValueList addThis(EntityValue item) {
        add(item);
        return this;
    }

    /**
     * Keeps at most the query's page size from the front of the list, with no limit when the page
     * size is null. For example, 25 items with a page size of 10 give the first 10 items, copy the
     * total count and changed links, and set needsNextLink; a page size of 30 gives all 25 items
     * and leaves the flag false.
     */
    public EntityValueList applyPageSize(DataQuery query) {
        EntityValueList result = new EntityValueList().withType(getDataType());
        int page = IntDefault.ifNull(query.getPageSize(), Integer.MAX_VALUE);
        int count = length();
        int limit = IntMath.min(count, page);
        result.addAll(slice(0, limit));
        result.setTotalCount(getTotalCount());
        result.setChangedLinks(getChangedLinks());

        // The flag is set only when items were actually cut off, so an exact fit such as 10 items
        // on a page of 10 needs no next link.
        if (limit < count)
            result.setNeedsNextLink(true);

        return result;
    }

    public static EntityValueList castRequired(DataValue value) {
        return Any_as_data_EntityValueList.cast(value);
    }

    /**
     * Copies the items into a new list through slice; the data type, counts, links and flags stay
     * at their defaults in the copy.
     */
    public final EntityValueList copy() {
        return slice(0);
    }

    /**
     * Two null lists are equal and one null list never equals a non-null one. Otherwise the
     * lengths must match and the items are compared position by position. A null item matches only
     * a null at the same index, and non-null items are compared with EntityValue.equal.
     */
    public static boolean equal(EntityValueList a, EntityValueList b) {
        if (a == null || b == null)
            return (a == null) == (b == null);

        int n = a.length();

        if (n != b.length())
            return false;

        for (int i = 0; i < n; i++) {
            EntityValue x = a.getNullable(i);
            EntityValue y = b.getNullable(i);

            if (x == null || y == null) {
                if ((x == null) == (y == null))
                    continue;

                return false;
            }

            if (!(EntityValue.equal(x, y)))
                return false;
        }

        return true;
    }

    /**
     * The starting capacity is capped at 4 whatever the source length, and the result keeps the
     * default data type rather than this list's type.
     */
    public final EntityValueList filter(Function1<EntityValue, Boolean> predicate) {
        int n = length();
        if (n > 4)
            n = 4;

        EntityValueList result = new EntityValueList(n);

        for (EntityValue item : this) {
            if (predicate.call(item))
                result.add(item);
        }

        return result;
    }

    /**
     * Because the count is taken after filtering but before any skip or top, the total count
     * reflects every match. For example, 40 entities of which 12 match give a total count of 12.
     */
    public EntityValueList filterAndSort(DataQuery query) {
        EntityValueList result = filterWithQuery(query);
        result.sortWithQuery(query);

        if (query.getCountInline())
            result.setTotalCount((long) result.length());

        return result;
    }

    /**
     * Builds a new list holding only the entities that pass each check in turn: derived type,
     * entity key, delta time or deletion, and then the query filter. The changed links are also
     * trimmed against the query delta time. Entities that lack an entity set receive the query's
     * set, which modifies those entities in place.
     */
    public EntityValueList filterWithQuery(DataQuery query) {
        EntitySet entitySet = query.getEntitySet();
        EntityKey entityKey = query.getEntityKey();
        StructureType derivedType = query.getDerivedType();
        GlobalDateTime queryDeltaTime = query.getDeltaTime();

        EntityValueList result = new EntityValueList().withType(getDataType());

        for (EntityValue entity : this) {
            // With a derived type in the query, entities whose data type does not match are
            // skipped before any other check.
            if (derivedType != null && !entity.hasDataType(derivedType))
                continue;

            if (entityKey != null) {
                boolean matchKey = true;
                PropertyList keyProperties = entity.getEntityType().getKeyProperties();
                int n = keyProperties.length();

                // Every key property of the entity's own type must equal the value stored under
                // that property's name in the query key; the first mismatch stops the loop.
                for (int i = 0; i < n; i++) {
                    Property property = keyProperties.get(i);
                    DataValue a = entityKey.getMap().get(property.getName());
                    DataValue b = entity.getOptionalValue(property);
                    if (!DataEquality.singleton.equal(a, b)) {
                        matchKey = false;
                        break;
                    }
                }

                if (!matchKey)
                    continue;
            }

            // Evaluate delta
            if (queryDeltaTime != null) {
                // If query and entity has deltaToken we only return entities
                // with a delta time greater equal to the query delta time
                GlobalDateTime entityDeltaTime = entity.getDeltaTime();
                // An entity with no delta time is kept. Otherwise it is kept only when its delta
                // time is not earlier than the query's, so with a query delta of 10:00 an entity
                // changed at 09:59 is dropped and one changed at 10:00 is kept.
                if (entityDeltaTime != null && entityDeltaTime.lessThan(queryDeltaTime))
                    continue;
            } else {
                // No query delta time, skip entities marked as deleted
                if (entity.isDeleted())
                    continue;
            }

            // The filter check runs last, after the cheaper type, key and delta checks have
            // already rejected entities.
            if (!QueryInternal.matchFilter(query.getQueryFilter(), entity))
                continue;

            // Inject entity set into entity:
            if (entity.getEntitySet() == EntitySet.undefined && entitySet != null)
                entity.inSet(entitySet);

            // Add the entity to the result list:
            result.add(entity);
        }

        // Filter the changed links
        if (getChangedLinks().length() != 0) {
            // Without a query delta time this list stays empty, so the result carries no changed
            // links at all. With one, a link is kept if it has no delta time or if its delta time
            // is greater than or equal to the query's.
            ChangedLinkList filteredLinks = new ChangedLinkList();
            if (queryDeltaTime != null) {
                for (ChangedLink link : getChangedLinks()) {
                    GlobalDateTime linkDeltaTime = link.getDeltaTime();
                    if (linkDeltaTime != null) {
                        if (linkDeltaTime.greaterEqual(queryDeltaTime)) {
                            filteredLinks.add(link);
                        }
                    } else {
                        filteredLinks.add(link);
                    }
                }
            }

            result.setChangedLinks(filteredLinks);
        } else {
            // Reached only when the source has no changed links, so the empty list is passed on as
            // it is.
            result.setChangedLinks(getChangedLinks());
        }

        // Note that we don't do inlineCount / sorting here, but return a partial result
        return result;
    }

    public final EntityValue first() {
        return Any_as_data_EntityValue.cast(getUntypedList().first());
    }

    /**
     * Wraps a Java list as an untyped list and shares it; any item that is not an EntityValue,
     * null included, is left out and marks the share as needing replacement.
     */
    public static EntityValueList from(List<EntityValue> list) {
        return share(new GenericList<>(list).toAnyList());
    }

    /**
     * Same as from, except that null entries are kept as null slots.
     */
    public static EntityValueList fromNullable(List<EntityValue> list) {
        return shareNullable(new GenericList<>(list).toAnyList());
    }

    public final EntityValue get(int index) {
        return Any_as_data_EntityValue.cast(getUntypedList().get(index));
    }

    public final ChangedLinkList getChangedLinks() {
        return changedLinks_;
    }

    @Override
    public DataType getDataType() {
        return _type;
    }

    public final String getDeltaLink() {
        return deltaLink_;
    }

    /**
     * Package-private flag that applyPageSize sets when it truncated the list.
     */
    final boolean getNeedsNextLink() {
        return needsNextLink_;
    }

    public final String getNextLink() {
        return nextLink_;
    }

    /**
     * Reads through the nullable cast rather than the one get uses, so it suits lists that
     * shareNullable filled with null slots.
     */
    public EntityValue getNullable(int index) {
        return Any_asNullable_data_EntityValue.cast(getUntypedList().get(index));
    }

    final DataValueList getOrderByValues() {
        return orderByValues_;
    }

    public final String getReadLink() {
        return readLink_;
    }

    public final Long getTotalCount() {
        return totalCount_;
    }

    public final boolean includes(EntityValue item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(EntityValue item) {
        return indexOf(item, 0);
    }

    public final int indexOf(EntityValue item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, EntityValueList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, EntityValue item) {
        getUntypedList().insertAt(index, item);
    }

    public final boolean isDelta() {
        return isDelta_;
    }

    public final boolean isReference() {
        return isReference_;
    }

    @Override
    public Iterator<EntityValue> iterator() {
        // Wraps this list in a new GenericList on every call.
        return toGeneric().iterator();
    }

    public final EntityValue last() {
        return Any_as_data_EntityValue.cast(getUntypedList().last());
    }

    public final int lastIndexOf(EntityValue item) {
        // Uses Integer.MAX_VALUE as the start, the same open-ended bound that slice(start) passes
        // as its end.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(EntityValue item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static EntityValueList of(EntityValue... items) {
        EntityValueList rest_items = new EntityValueList(items.length);
        for (EntityValue items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, EntityValue item) {
        getUntypedList().set(index, item);
    }

    public final void setChangedLinks(ChangedLinkList value) {
        changedLinks_ = value;
    }

    public final void setDelta(boolean value) {
        isDelta_ = value;
    }

    public final void setDeltaLink(String value) {
        deltaLink_ = value;
    }

    final void setNeedsNextLink(boolean value) {
        needsNextLink_ = value;
    }

    public final void setNextLink(String value) {
        nextLink_ = value;
    }

    public void setNullable(int index, EntityValue item) {
        getUntypedList().set(index, item);
    }

    final void setOrderByValues(DataValueList value) {
        orderByValues_ = value;
    }

    public final void setReadLink(String value) {
        readLink_ = value;
    }

    public final void setReference(boolean value) {
        isReference_ = value;
    }

    public final void setTotalCount(Long value) {
        totalCount_ = value;
    }

    /**
     * Copies only EntityValue items into the new typed list. A non-entity item, including null
     * because instanceof fails on null, is dropped and sets replace. For example, [e1, "x", e2]
     * yields [e1, e2] with replace true. shareWith then ties the result to the source list using
     * that flag.
     */
    public static EntityValueList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        EntityValueList result = new EntityValueList(n);

        boolean replace = false;

        for (int i = 0; i < n; i++) {
            Object item = items.get(i);

            if (item instanceof EntityValue) {
                EntityValue entityItem = (EntityValue) item;
                result.add(entityItem);
            } else {
                replace = true;
            }
        }

        result.shareWith(list, replace);
        return result;
    }

    // nullable version of 'share'
    public static EntityValueList shareNullable(ListBase list) {
        // Like share, except that null items are kept through addNullable; only non-null items
        // that are not entities set replace.
        int n = list.length();
        UntypedList items = list.getUntypedList();
        EntityValueList result = new EntityValueList(n);

        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);

            if (item == null) {
                result.addNullable(null);
            } else if (item instanceof EntityValue) {
                EntityValue entityItem = (EntityValue) item;
                result.add(entityItem);
            } else {
                replace = true;
            }
        }

        result.shareWith(list, replace);
        return result;
    }

    public final EntityValue single() {
        return Any_as_data_EntityValue.cast(getUntypedList().single());
    }

    /**
     * Cuts a window out of the list. For example, with 10 items, skip 3 and top 4 give from 3 and
     * to 7, so items 3 to 6 are kept. A skip of 12 is clamped to from 10, giving an empty result.
     * A null skip counts as 0.
     */
    public EntityValueList skipAndTop(DataQuery query) {
        EntityValueList result = new EntityValueList().withType(getDataType());
        int skip = IntDefault.zeroIfNull(query.getSkipCount());
        int top = IntDefault.ifNull(query.getTopCount(), Integer.MAX_VALUE);
        int count = length();
        int from = IntMath.min(skip, count);

        // A null top becomes Integer.MAX_VALUE, and this branch slices to the end so that skip is
        // never added to that maximum.
        if (top == Integer.MAX_VALUE) {
            result.addAll(slice(from));
        } else {
            int to = IntMath.min(skip + top, count);
            result.addAll(slice(from, to));
        }


        // With an inline count, the total is the length before skip and top were applied, so 10
        // items with top 4 still report 10.
        if (query.getCountInline())
            result.setTotalCount((long) count);

        result.setChangedLinks(getChangedLinks());
        return result;
    }

    public final EntityValueList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * startRange and endRange turn the requested bounds into indices of the untyped list. The
     * result is sized to exactly that span and filled by addRange, with no metadata carried over.
     */
    public final EntityValueList slice(int start, int end) {
        UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        EntityValueList result = new EntityValueList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    /**
     * Sorts in place, and only when the query has at least one sort item; the comparer reads its
     * ordering from the query.
     */
    public void sortWithQuery(DataQuery query) {
        SortItemList sortItems = query.getSortItems();
        if (sortItems != null && sortItems.length() != 0)
            sortWith(createComparer(query));
    }

    public List<EntityValue> toGeneric() {
        return new GenericList<>(this);
    }

    /**
     * Mutates this list's data type to a list of the given item type and returns this, so calls
     * can be chained.
     */
    public EntityValueList withItemType(DataType type) {
        _type = DataType.listOf(type);
        return this;
    }


    /**
     * Creates an EntityValueListWithNulls with the Integer.MIN_VALUE marker and hands it this
     * list's untyped list through useUntypedList instead of copying the items here.
     */
    public EntityValueListWithNulls withNulls() {
        EntityValueListWithNulls withNulls = new EntityValueListWithNulls(Integer.MIN_VALUE);
        withNulls.useUntypedList(getUntypedList());
        return withNulls;
    }

    public EntityValueList withType(DataType type) {
        _type = type;
        return this;
    }

    private static EntityComparer createComparer(DataQuery query) {
        EntityComparer comparer = new EntityComparer();
        comparer.setQuery(query);
        return comparer;
    }

    private boolean isDelta_ = false;

    private boolean isReference_ = false;

    private String deltaLink_;
    private String nextLink_;
    private String readLink_;
    private Long totalCount_;
    /**
     * Defaults to the shared empty ChangedLinkList until a setter or query step assigns one.
     */
    private ChangedLinkList changedLinks_ = ChangedLinkList.empty;
    private boolean needsNextLink_ = false;

    /**
     * Package-private slot read and written through getOrderByValues and setOrderByValues.
     */
    private DataValueList orderByValues_;

    /**
     * Comparer that orders entity values by their keys.
     */
    public static final Comparer compareKeys = new KeyComparer();

    static class KeyComparer extends Comparer {
        @Override
        public int compare(Object left, Object right) {
            // Both sides are cast to EntityValue before EntityValue.compareKeys compares them.
            EntityValue leftValue = Any_as_data_EntityValue.cast(left);
            EntityValue rightValue = Any_as_data_EntityValue.cast(right);
            return EntityValue.compareKeys(leftValue, rightValue);
        }
    }
}
