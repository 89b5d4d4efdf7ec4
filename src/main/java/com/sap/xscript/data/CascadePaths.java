/*
 * Collects the qualified names of an entity's cascade paths into a StringSet. Only paths that are
 * Property instances contribute, and every other PropertyPath kind is skipped. An entity with no
 * cascade path list gets the shared StringSet.empty.
 */
package com.sap.xscript.data;

abstract class CascadePaths {
	
	public static StringSet pathSet(com.sap.xscript.data.EntityValue entity) {
		final PropertyPathList cascadePaths = entity.getCascadePaths();
		if (cascadePaths != null) {
			// Sized for every path, even though non-Property paths add nothing.
			StringSet qualifiedPaths = new StringSet(cascadePaths.length());
			final PropertyPathList path_list_1 = cascadePaths;
			final int path_index_bound_1 = path_list_1.length();
			int path_index_1 = 0;
			com.sap.xscript.data.PropertyPath path_1;
			com.sap.xscript.data.Property property;
			while (path_index_1 < path_index_bound_1) {
				path_1 = path_list_1.get(path_index_1);
				if (path_1 instanceof Property) {
					Property Property_value = (Property)(path_1);
					property = Property_value;
					qualifiedPaths.add(property.getQualifiedName());
				}
				++path_index_1;
			}
			return qualifiedPaths;
		}
		else {
			return com.sap.xscript.data.StringSet.empty;
		}
	}
}
