/*
 * Orders EntityType objects by name using StringFunction.compareTo; EntityTypeList.getComparer
 * returns the shared singleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

class EntityTypeList_SortByName extends Comparer {

	public static final EntityTypeList_SortByName singleton = new EntityTypeList_SortByName();

	public EntityTypeList_SortByName() {
		// Empty
	}

	@Override
	public int compare(Object left, Object right) {
		EntityType x = Any_as_data_EntityType.cast(left);
		EntityType y = Any_as_data_EntityType.cast(right);
		return StringFunction.compareTo(x.getName(), y.getName());
	}

}
