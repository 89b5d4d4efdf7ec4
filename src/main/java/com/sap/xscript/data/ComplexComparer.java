/*
 * Orders ComplexValue rows by the sort items of the configured DataQuery. For each sort item it
 * evaluates the item's path on both rows and compares the two results with DataComparer.singleton,
 * flipping the sign for descending order; the first non-zero result decides. The query must be set
 * before compare is called.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.DebugConsole;

class ComplexComparer extends Comparer {

  private DataQuery query_;

  public int compare(Object left, Object right) {
    if (left != null && right != null) {
      Comparer comp = DataComparer.singleton;
      ComplexValue left_row = Any_as_data_ComplexValue.cast(left);
      ComplexValue right_row = Any_as_data_ComplexValue.cast(right);
      // A query without sort items makes every pair of non-null rows compare as equal.
      SortItemList items = Default_empty_SortItemList.ifNull(getQuery().getSortItems());
      int item_index;
      int item_count;
      item_count = items.length();
      for (item_index = 0; item_index < item_count; item_index = item_index + 1) {
        {
          SortItem item = items.get(item_index);
          DataPath path = item.getPath();
          DataValue x = null;
          DataValue y = null;
          try {
            // An evaluation failure is logged and rethrown, so the sort stops instead of guessing
            // an order.
            x = QueryInternal.evaluate(path, left_row);
          }
          catch (RuntimeException error) {
            DebugConsole.error("Error in ComplexComparer: left operand evaluation", error);
            throw error;
          }
          try {
            y = QueryInternal.evaluate(path, right_row);
          }
          catch (RuntimeException error2) {
            DebugConsole.error("Error in ComplexComparer: right operand evaluation", error2);
            throw error2;
          }
          {
            int c = comp.compare(x, y);
            // DESCENDING negates the result, so a comparison of 1 becomes -1.
            if (item.getOrder() == SortOrder.DESCENDING) {
              c = -c;
            }
            if (c != 0) {
              return c;
            }
          }
        }
      }
      return 0;
    }
    else {
      // Nulls sort first: a null left with a non-null right gives 0 - 1 = -1, and two nulls give
      // 0.
      return (left == null ? 0 : 1) - (right == null ? 0 : 1);
    }
  }

  public final DataQuery getQuery() {
    return CheckProperty.isDefined(this, "query", query_);
  }

  public final void setQuery(DataQuery query) {
    query_ = query;
  }

  public ComplexComparer() {
  }
}
