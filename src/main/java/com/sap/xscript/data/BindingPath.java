package com.sap.xscript.data;

/**
 * What a query can be bound to (DataQuery.bind): an entity set, an entity value or a data path.
 */
public interface BindingPath {
}
