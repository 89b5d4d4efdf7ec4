/*
 * Orders two entities by the sort items of the query given to setQuery. For each item in turn it
 * evaluates the path on both entities, compares the values with DataComparer.singleton and negates
 * the result for descending order. The first nonzero result decides.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.DebugConsole;

class EntityComparer extends Comparer {

	public int compare(Object left, Object right)
	{
		// Nulls sort first. Both null gives 0, a null left gives -1 and a null right gives 1.
		if (left == null || right == null)
			return (left == null ? 0 : 1) - (right == null ? 0 : 1);

		Comparer comp = DataComparer.singleton;
		EntityValue leftEntity = Any_as_data_EntityValue.cast(left);
		EntityValue rightEntity = Any_as_data_EntityValue.cast(right);
		// A query with no sort items makes every pair of entities compare equal.
		SortItemList items = Default_empty_SortItemList.ifNull(getQuery().getSortItems());
		int item_count = items.length();

		for (int item_index = 0; item_index < item_count; item_index++) {
			SortItem item = items.get(item_index);
			DataPath path = item.getPath();
			DataValue x = null;
			DataValue y = null;

			// An evaluation failure is reported to the debug console and then rethrown, so sorting
			// stops.
			try {
				x = QueryInternal.evaluate(path, leftEntity);
			}
			catch (RuntimeException error) {
				DebugConsole.error("Error in EntityComparer: left operand evaluation", error);
				throw error;
			}

			try {
				y = QueryInternal.evaluate(path, rightEntity);
			}
			catch (RuntimeException error) {
				DebugConsole.error("Error in EntityComparer: right operand evaluation", error);
				throw error;
			}

			int c = (comp.compare(x, y));

			if (item.getOrder() == SortOrder.DESCENDING)
				c = -c;

			if (c != 0)
				return c;
		}

		return 0;
	}

	public final DataQuery getQuery()
	{
		return CheckProperty.isDefined(this, "query", query_);
	}

	public final void setQuery(DataQuery value)
	{
		query_ = value;
	}

	private DataQuery query_;
}
