/*
 * Holds a list of BigDecimal values on top of the untyped storage from ListBase. Each item is
 * wrapped as a DecimalValue on the way in and unwrapped on the way out. Copying, slicing and
 * sorting all build new lists through slice, while share builds a typed list from any ListBase.
 */
package com.sap.xscript.compiler;

import java.math.BigDecimal;

class DecimalList extends ListBase {
public DecimalList() {
this(4);
}
public DecimalList(int capacity_) {
super(capacity_);
}
public final void add(BigDecimal item) {
getUntypedList().add(DecimalValue.of(item));
}
public final void addAll(DecimalList list) {
getUntypedList().addAll(list.getUntypedList());
}
public final DecimalList addThis(BigDecimal item) {
add(item);
return this;
}
public final DecimalList copy() {
return slice(0);
}
public final BigDecimal first() {
// Every read goes through DecimalValue.unwrap, so a stored element that is not a DecimalValue
// raises CastException.
return DecimalValue.unwrap(getUntypedList().first());
}
public final BigDecimal get(int index) {
return DecimalValue.unwrap(getUntypedList().get(index));
}
public final boolean includes(BigDecimal item) {
return indexOf(item) != -1;
}
public final int indexOf(BigDecimal item) {
return indexOf(item, 0);
}
/**
 * The search item is wrapped before the lookup, so whether an entry matches depends on how the
 * untyped list compares DecimalValue objects.
 */
public final int indexOf(BigDecimal item, int start) {
return getUntypedList().indexOf(DecimalValue.of(item), start);
}
public final void insertAll(int index, DecimalList list) {
getUntypedList().insertAll(index, list.getUntypedList());
}
public final void insertAt(int index, BigDecimal item) {
getUntypedList().insertAt(index, DecimalValue.of(item));
}
public final BigDecimal last() {
return DecimalValue.unwrap(getUntypedList().last());
}
public final int lastIndexOf(BigDecimal item) {
return lastIndexOf(item, Integer.MAX_VALUE);
}
public final int lastIndexOf(BigDecimal item, int start) {
return getUntypedList().lastIndexOf(DecimalValue.of(item), start);
}
public static DecimalList of(BigDecimal... items) {
DecimalList restItems = new DecimalList(items.length);
for (BigDecimal itemsItem : items) {
restItems.add(itemsItem);
}
return restItems;
}

public final void set(int index, BigDecimal item) {
getUntypedList().set(index, DecimalValue.of(item));
}
public static DecimalList share(ListBase list) {
UntypedList items = list.getUntypedList();
int count = items.length();
DecimalList result = new DecimalList(count);
// replace becomes true as soon as one element is not a DecimalValue. Such elements are left out of
// result, and the flag is passed to shareWith together with the source list.
boolean replace = false;
for (int i = 0; i < count; i++) {
Object item = items.get(i);
if (item instanceof DecimalValue) {
BigDecimal varItem = DecimalValue.unwrap(item);
result.add(varItem);
} else {
replace = true;
}
}
result.shareWith(list, replace); 
return result;
}
public final BigDecimal single() {
return DecimalValue.unwrap(getUntypedList().single());
}
public final DecimalList slice(int start) {
return slice(start, Integer.MAX_VALUE);
}
public final DecimalList slice(int start, int end) {
UntypedList list = getUntypedList();
// The result is sized from the span between the bounds that startRange and endRange return; copy
// reaches this with 0 and Integer.MAX_VALUE.
int varStart = list.startRange(start);
int varEnd = list.endRange(end);
DecimalList result = new DecimalList(varEnd - varStart);
result.getUntypedList().addRange(list, varStart, varEnd);
return result;
}
/**
 * Sorts a copy, so this list keeps its order.
 */
public DecimalList sorted() {
DecimalList result = this.copy();
result.sort();
return result;
}
public static final DecimalList empty = new DecimalList(Integer.MIN_VALUE);
}
