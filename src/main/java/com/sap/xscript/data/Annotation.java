/*
 * Represents one annotation: a term, an optional qualifier, an explicit value or explicit-null
 * flag, a property name, the source file and line it came from, and a lazily created map of nested
 * annotations. getValue prefers the explicit value and falls back to the term's default value;
 * equal and toString both read values through it. Nested lookups go to AnnotationMap, which throws
 * when a required key is missing.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;

public class Annotation {
	/**
	 * Two nulls are equal, and a null never equals a non-null. Otherwise term, qualifier, resolved
	 * value, explicit-null flag and explicit value must all match; the explicit value is compared
	 * on its own as well as through the resolved value.
	 */
	public static boolean equal(Annotation first, Annotation second) {
		if ((first == null) || (second == null)) {
			return (first == null) == (second == null);
		}

		return (
			AnnotationTerm.equal(first.getTerm(), second.getTerm()) &&
			NullableString.equal(first.getQualifier(), second.getQualifier()) &&
			DataEquality.singleton.equal(first.getValue(), second.getValue()) &&
			first.getExplicitNull() == second.getExplicitNull() &&
			DataEquality.singleton.equal(first.getExplicitValue(), second.getExplicitValue())
		);
	}

	// GETTERS

	public Annotation getAnnotation(String term) {
		// The key must be in AnnotationMap's form: the term's qualified name, followed by # and
		// the qualifier when there is one. A missing key throws UndefinedException naming this
		// annotation.
		return this.getAnnotations().getRequiredForCaller(term, this);
	}

	public AnnotationList getAnnotationList() {
		return this.getAnnotations().values();
	}

	public AnnotationMap getAnnotationMap() {
		return this.getAnnotations();
	}

	/**
	 * Creates and stores an empty map on first use, so this getter never returns null.
	 */
	public AnnotationMap getAnnotations() {
		AnnotationMap map = this.get_annotations();
		if (map == null) {
			map = new AnnotationMap();
			this.set_annotations(map);
		}
		return map;
	}

	public final boolean getExplicitNull() {
		return this.explicitNull_;
	}

	public final DataValue getExplicitValue() {
		return this.explicitValue_;
	}

	public final String getPropertyName() {
		return this.propertyName_;
	}

	public final String getQualifier() {
		return this.qualifier_;
	}

	public final String getSourceFile() {
		return this.sourceFile_;
	}

	public final int getSourceLine() {
		return this.sourceLine_;
	}

	public final AnnotationTerm getTerm() {
		return CheckProperty.isDefined(this, "term", this.term_);
	}

	public DataValue getValue() {
		DataValue value = this.getExplicitValue();
		if (value != null) {
			return value;
		}

		return this.getTerm().getDefaultValue();
	}

	/**
	 * Returns false whenever the resolved value is not a BooleanValue, including when it is null.
	 */
	public boolean valueIsTrue() {
		DataValue value = this.getValue();
		if (value instanceof BooleanValue) {
			BooleanValue booleanValue = (BooleanValue)value;
			return booleanValue.getValue();
		}
		return false;
	}

	// SETTERS

	public final void setExplicitNull(boolean value) {
		this.explicitNull_ = value;
	}

	public final void setExplicitValue(DataValue value) {
		this.explicitValue_ = value;
	}

	public final void setPropertyName(String value) {
		this.propertyName_ = value;
	}

	public final void setQualifier(String value) {
		this.qualifier_ = value;
	}

	public final void setSourceFile(String value) {
		this.sourceFile_ = value;
	}

	public final void setSourceLine(int value) {
		this.sourceLine_ = value;
	}

	public final void setTerm(AnnotationTerm value) {
		this.term_ = value;
	}

	// OTHER

	@Override
	public String toString() {
		com.sap.xscript.data.AnyMap map = new com.sap.xscript.data.AnyMap();
		map.set("@type", StringValue.of("Annotation"));
		map.set("term", this.getTerm());
		if (this.getQualifier() != null) {
			map.set("qualifier", StringValue.ofNullable(this.getQualifier()));
		}
		map.set("value", this.getValue());
		return map.toString();
	}

	private AnnotationMap get_annotations() {
		synchronized (this) {
			return this._annotations_;
		}
	}

	private AnnotationMap _annotations_;

	private void set_annotations(AnnotationMap value) {
		synchronized (this) {
			this._annotations_ = value;
		}
	}

	// MEMBERS

	private AnnotationTerm term_;

	private String qualifier_;

	private boolean explicitNull_ = false;

	private DataValue explicitValue_;

	private String propertyName_;

	private int sourceLine_ = 0;

	private String sourceFile_;
}
