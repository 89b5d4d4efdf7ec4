/*
 * Growable list of CsdlAssociationMap_Entry objects on ListBase, presized by
 * CsdlAssociationMap.entries; get casts each stored element back and throws CastException if it is
 * anything else.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.ListBase;

class CsdlAssociationMap_EntryList extends ListBase {
  // constructors and static methods
    public CsdlAssociationMap_EntryList(int capacity) {
        super(capacity);
    }

  // APIs
    public CsdlAssociationMap_EntryList add(CsdlAssociationMap_Entry item) {
        getUntypedList().add(item);
        return this;
    }

    public CsdlAssociationMap_Entry get(int index) {
        return Any_as_xscript_csdl_CsdlAssociationMap_Entry.cast(getUntypedList().get(index));
    }

    public void set(int index, CsdlAssociationMap_Entry item) {
        getUntypedList().set(index, item);
    }

}
