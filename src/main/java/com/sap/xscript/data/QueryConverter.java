/*
 * Rewrites a query expression from a source type's properties to a target type's, using the
 * name-keyed PropertyPathMap. convertDataValue recurses through filters, function calls and
 * operator calls and rebuilds each node with converted children. It replaces a bare property with
 * its mapped path, re-roots a data path whose root property is mapped, and returns any other value
 * unchanged. The filter, query value and sort item methods all go through it, and sourceType and
 * targetType only label the error thrown for an unmapped property.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;

public class QueryConverter {

  public DataValue convertDataValue(final DataValue value) {
    DataValue result = null;
    if (value == null) {
      //nothing - nop
    } else if (value instanceof Property) {
      final Property property = (Property)value;
    	// The lookup uses the property name only. A bare property with no mapping raises a
    	// DataQueryException.
    	PropertyPath convertedProperty = this.getPropertyMap().get(property.getName());
    	if (convertedProperty != null) {
    		result = convertedProperty;
    	} else {
        throw DataQueryException.withMessage(CharBuffer.join7(
            "Cannot map ", this.getSourceType(), " property '", property.getName(),
            "' to a ", this.getTargetType(), " property."));
      }
    } else if (value instanceof DataPath) {
      final DataPath dataPath = (DataPath)value;
      final Property rootProperty = dataPath.getRootProperty();
      result = dataPath;
      // Unlike a bare property, a data path whose root is missing or unmapped is kept as it is
      // rather than rejected.
      if (rootProperty != null) {
        final PropertyPath convertedRoot = this.getPropertyMap().get(rootProperty.getName());
        if (convertedRoot != null) {
          result = dataPath.changeRoot(convertedRoot.toPath());
        } 
      }
    } else if (value instanceof QueryFilter) {
      final QueryFilter queryFilter = (QueryFilter)value;
      final DataValue convertedValue = NullableObject.getValue(this.convertDataValue(queryFilter.getValue()));
      final QueryFilter convertedFilter = QueryConverter.createQueryFilter(convertedValue);
      result = convertedFilter;
    } else if (value instanceof QueryFunctionCall) {
      final QueryFunctionCall functionCall = (QueryFunctionCall)value;
      final DataValueList callArguments = functionCall.getCallArguments();
      final DataValueList convertedArguments = new DataValueList(callArguments.length());
      final int argument_count = callArguments.length();
      for (int argument_index = 0; argument_index < argument_count; ++argument_index) {
        final DataValue argument = callArguments.get(argument_index);
        // addNullable is used because converting an argument can return null, for example when the
        // argument itself is null.
        convertedArguments.addNullable(this.convertDataValue(argument));
      }
      // A new call node is built with the same function and converted arguments, so the input tree
      // is never modified.
      result = new QueryFunctionCall(functionCall.getQueryFunction(), convertedArguments);
    } else if (value instanceof QueryOperatorCall) {
      final QueryOperatorCall operatorCall = (QueryOperatorCall)value;
      final DataValueList callArguments = operatorCall.getCallArguments();
      final DataValueList convertedArguments = new DataValueList(callArguments.length());
      final int argument_count = callArguments.length();
      for (int argument_index = 0; argument_index < argument_count; ++argument_index) {
        final DataValue argument = callArguments.get(argument_index);
        convertedArguments.addNullable(this.convertDataValue(argument));
      }
      result = new QueryOperatorCall(operatorCall.getQueryOperator(), convertedArguments);
    } else {
      //keep = nop
      result = value;
    }
    return result;
  }

  public QueryFilter convertQueryFilter(final QueryFilter filter) {
    // A null filter converts to null, so the cast allows a nullable result.
    return Any_asNullable_data_QueryFilter.cast(this.convertDataValue(filter));
  }

  public QueryValue convertQueryValue(final QueryValue value) {
    return QueryValue.wrap(NullableObject.getValue(this.convertDataValue(value.unwrap())));
  }

  public SortItem convertSortItem(final SortItem item) {
    return QueryConverter.createSortItem(this.convertQueryValue(item.getValue()), item.getOrder());
  }

  public SortItemList convertSortItems(final SortItemList items) {
    // A null list passes through as null. Otherwise each sort item is converted in order, keeping
    // its sort order.
    if (items != null) {
      final SortItemList convertedItems = new SortItemList();
      final int item_count = items.length();
      for (int item_index = 0; item_index < item_count; ++item_index) {
        final SortItem item = items.get(item_index);
        convertedItems.add(this.convertSortItem(item));
      }
      return convertedItems;
    } else {
      return null;
    }
  }

  public final PropertyPathMap getPropertyMap() {
    return this.propertyMap_;
  }

  public final String getSourceType() {
    return this.sourceType_;
  }

  public final String getTargetType() {
    return this.targetType_;
  }

  public final void setPropertyMap(final PropertyPathMap value) {
    this.propertyMap_ = value;
  }

  public final void setSourceType(final String value) {
    this.sourceType_ = value;
  }

  public final void setTargetType(final String value) {
    this.targetType_ = value;
  }

  // Implementation --------------------------------------------------------------------------------

  private static QueryFilter createQueryFilter(final DataValue value) {
    final QueryFilter x = new QueryFilter();
    x.setValue(value);
    return x;
  }

  private static SortItem createSortItem(final QueryValue value, final SortOrder order) {
    final SortItem x = new SortItem();
    x.setValue(value);
    x.setOrder(order);
    return x;
  }

  private String sourceType_ = "source";
  private String targetType_ = "target";
  /**
   * Until setPropertyMap is called, lookups go against the shared empty map.
   */
  private PropertyPathMap propertyMap_ = PropertyPathMap.empty;

}
