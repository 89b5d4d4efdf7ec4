/*
 * Typed list of AnnotationTermMap_Entry items backed by ListBase's untyped list.
 */
package com.sap.xscript.data;

public class AnnotationTermMap_EntryList extends ListBase {

  public AnnotationTermMap_EntryList(int capacity) {
    super(capacity);
  }

  public AnnotationTermMap_EntryList add(AnnotationTermMap_Entry item) {
    getUntypedList().add(item);
    return this;
  }

  public AnnotationTermMap_Entry get(int index) {
    // Narrows the stored item with a cast that throws CastException when the item is not an
    // AnnotationTermMap_Entry.
    return Any_as_xscript_data_AnnotationTermMap_Entry.cast(getUntypedList().get(index));
  }

  public void set(int index, AnnotationTermMap_Entry item) {
    getUntypedList().set(index, item);
  }
} // AnnotationTermMap_EntryList
