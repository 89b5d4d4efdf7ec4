/*
 * Typed list of Annotation items over ListBase's untyped list, using the same forwarding, casting
 * and sharing pattern as the other typed lists here, plus an ordering. SortByName orders
 * annotations by term name and then by qualifier, getComparer hands that comparer out for this
 * list type, and sorted applies ordering to a copy. AnnotationMap's values and sortedValues return
 * lists of this type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AnnotationList extends ListBase implements Iterable<Annotation> {
	/**
	 * Compares by the term's getName(), not its qualified name, and uses the qualifier only to
	 * break ties. A null qualifier is read as the empty string, so a null qualifier and an empty
	 * one compare as equal.
	 */
	static class SortByName extends Comparer {
		public int compare(Object left, Object right) {
			Annotation x = Any_as_data_Annotation.cast(left);
			Annotation y = Any_as_data_Annotation.cast(right);

			int c = StringFunction.compareTo(x.getTerm().getName(), y.getTerm().getName());
			if (c == 0) {
				String leftQualifier = StringDefault.emptyIfNull(x.getQualifier());
				String rightQualifier = StringDefault.emptyIfNull(y.getQualifier());
				return StringFunction.compareTo(leftQualifier, rightQualifier);
			}
			return c;
		}

		public static final SortByName singleton;

		static {
			singleton = new SortByName();
		}
	}

	public final void add(Annotation item) {
		getUntypedList().add(item);
	}

	public final void addAll(AnnotationList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public final AnnotationList addThis(Annotation item) {
		this.add(item);
		return this;
	}

	public final AnnotationList copy() {
		return this.slice(0);
	}

	/**
	 * Matching annotations keep their original order; the initial capacity is at most 4 and the
	 * list grows through add.
	 */
	public final AnnotationList filter(Function1<Annotation,Boolean> predicate) {
		int n = this.length();
		if (n > 4) n = 4;

		AnnotationList result = new AnnotationList(n);
		AnnotationList list = this;
		int count = list.length();

		for (int index = 0; index < count; index += 1) {
			Annotation item = list.get(index);
			if (predicate.call(item)) {
				result.add(item);
			}
		}

		return result;
	}

	public final Annotation first() {
		return Any_as_data_Annotation.cast(getUntypedList().first());
	}

	public static AnnotationList from(List<Annotation> list) {
		return share(new GenericList<Annotation>(list).toAnyList());
	}

	public final Annotation get(int index) {
		return Any_as_data_Annotation.cast(getUntypedList().get(index));
	}

	public final boolean includes(Annotation item) {
		return this.indexOf(item) != -1;
	}

	public final int indexOf(Annotation item) {
		return this.indexOf(item, 0);
	}

	public final int indexOf(Annotation item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, AnnotationList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, Annotation item) {
		getUntypedList().insertAt(index, item);
	}

	public Iterator<Annotation> iterator() {
		return this.toGeneric().iterator();
	}

	public final Annotation last() {
		return Any_as_data_Annotation.cast(getUntypedList().last());
	}

	public final int lastIndexOf(Annotation item) {
		return this.lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(Annotation item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public static AnnotationList of(Annotation... items) {
		AnnotationList result = new AnnotationList(items.length);

		for (Annotation element : items) {
			result.add(element);
		}

		return result;
	}

	public final void set(int index, Annotation item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Keeps only Annotation instances from the source's untyped items. A null or other item is
	 * skipped and sets replace, which shareWith receives along with the source.
	 */
	public static AnnotationList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		AnnotationList result = new AnnotationList(n);

		boolean replace = false;
		// Set to true if any item doesn't match exactly the expected type.

		for (int i = 0; i < n; i += 1) {
			Object item = items.get(i);
			if (item instanceof Annotation) {
				Annotation typed = (Annotation) item;
				result.add(typed);
			}
			else {
				replace = true;
			}
		}

		result.shareWith(list, replace);

		return result;
	}

	public final Annotation single() {
		return Any_as_data_Annotation.cast(getUntypedList().single());
	}

	public final AnnotationList slice(int start) {
		return this.slice(start, Integer.MAX_VALUE);
	}

	/**
	 * startRange and endRange normalize the bounds before the result is sized to endIndex -
	 * startIndex and filled by addRange.
	 */
	public final AnnotationList slice(int start, int end) {
		UntypedList list = getUntypedList();
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		AnnotationList result = new AnnotationList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	/**
	 * Sorts a copy made by slice(0), so the receiver keeps its existing order.
	 */
	public AnnotationList sorted() {
		AnnotationList result = this.copy();
		result.sort();
		return result;
	}

	public List<Annotation> toGeneric() {
		return new GenericList<Annotation>(this);
	}

	/**
	 * Supplies SortByName (term name, then qualifier) as the comparer for lists of this type.
	 */
	@Override
	public Comparer getComparer() {
		return SortByName.singleton;
	}

	public AnnotationList() {
		this(4);
	}

	public AnnotationList(int capacity) {
		super(capacity);
	}

	/**
	 * Shared empty instance; Integer.MIN_VALUE is passed straight to ListBase as its capacity.
	 */
	public static final AnnotationList empty;

	static {
		empty = new AnnotationList(Integer.MIN_VALUE);
	}
}
