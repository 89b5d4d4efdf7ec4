package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.MutableBoolean;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

/**
 * A local variable or parameter in compiled code.
 */
public class LocalVariable extends Value {
	// -------------------------------------------------------------------------
	// Core properties
	// -------------------------------------------------------------------------

	/**
	 * The name of the local variable in the generated code.
	 */
	private String name = "";
	
	/**
	 * If minification is enabled, this is the minified name.
	 */
	private String minifiedName;
	
	/**
	 * The value assigned to the variable, unless it is a parameter.
	 */
	private Value value;

	/**
	 * If this variable is a parameter, this property is 'true'.
	 */
	private boolean isParameter = false;

	/**
	 * If this variable is an exception, this flag is 'true'.
	 */
	private boolean isException = false;
	
	/**
	 * Shared flag telling whether the variable has been written to. Keep this
	 * reference around when copying the object.
	 */
	private MutableBoolean isModified = new MutableBoolean();
	
	/**
	 * Flag telling whether the variable has been read from.
	 */
	private boolean isReferenced = false;

	/**
	 * For a value variable containing the value of a counter variable (or
	 * similar), this points to the counter variable.
	 */
	private LocalVariable isValueOf;
	
	
	// -------------------------------------------------------------------------
	// Internal properties
	// -------------------------------------------------------------------------
	
	/**
	 * If set, the variable is rendered as the variable it is a value of.
	 */
	private boolean isVirtual = false;

	/**
	 * This flag is set to true as soon as the local variable is required to
	 * contain an index or count value during runtime.
	 */
	private boolean indexOrCount = false;
	
	/**
	 * If this variable has been renamed, the original name is stored here.
	 */
	private String originalName;
	
	/**
	 * If this variable is a parameter, then this property references the
	 * parameter that became this local variable.
	 */
	private CodeParameter originalParam;
	
	/**
	 * If this variable is a copy of another variable, {@code originalVar}
	 * holds a reference to its original variable.
	 */
	private LocalVariable originalVar;
	
	/**
	 * If this variable represents a bound property, that property is kept
	 * here.
	 */
	private PropertyDef bindProperty;
	
	
	/**
	 * Returns the identity hash code of this object.
	 */
	public int systemIdentity() {return System.identityHashCode(this);}

	
	/**
	 * Returns the code for this local variable: the code of the variable it is
	 * a value of if virtual, otherwise its minified name if any, otherwise its
	 * target name.
	 */
	@Override
	public String toCode() {
		// Virtual is checked first, so a virtual variable's own name and minified name are never
		// used. The isValueOf chain must end in a non-virtual variable, and isValueOf must be set
		// whenever the variable is virtual.
		if (isVirtual()) {
			// The variable is virtual; use the variable it is a value of.
			return isValueOf().toCode();
		}
		
		// A null minified name means minification did not touch this variable. In that case the
		// name goes through targetVar.
		String s = getMinifiedName();
		if (s != null)
			return s;
		
		return targetVar(getName());
	}
	
	/**
	 * Adds the given prefix to the name and minified name of this variable,
	 * keeping the previous name as original name if none is set yet.
	 */
	public void addPrefix(String prefix) {
		// Only an existing minified name gets the prefix, so a null one stays null and toCode
		// keeps falling back to the name.
		if (getMinifiedName() != null) {
			setMinifiedName(CharBuffer.join2(prefix, getMinifiedName()));
		}
		// Only the first rename records the original name. Prefixing "i" with "a_" and then "b_"
		// gives name "b_a_i" with original name "i".
		if (getOriginalName() == null) {
			setOriginalName(getName());
		}
		setName(CharBuffer.join2(prefix, getName()));
	}
	
	public final PropertyDef getBindProperty() {
		return this.bindProperty;
	}
	
	public final boolean getIndexOrCount() {
		return this.indexOrCount;
	}
	
	public final String getMinifiedName() {
		return this.minifiedName;
	}
	
	public final String getName() {
		return this.name;
	}
	
	public final String getOriginalName() {
		return this.originalName;
	}
	
	public final CodeParameter getOriginalParam() {
		return this.originalParam;
	}
	
	public final LocalVariable getOriginalVar() {
		return this.originalVar;
	}
	
	public final Value getValue() {
		return this.value;
	}
	
	/**
	 * This function checks whether the index-or-count property has been set on
	 * this variable, its original parameter, or (recursively) its original
	 * variable.
	 */
	public boolean hasIndexOrCountRecursive() {
		// Check flag:
		if (getIndexOrCount())
			return true;
		
		// Special case for parameters:
		CodeParameter param = getOriginalParam();
		// The parameter keeps its own index-or-count flag. That flag counts even when this
		// variable's flag is false.
		if (param != null && param.getIndexOrCount())
			return true;
		
		// No, check the original variable (if any):
		LocalVariable var = getOriginalVar();
		// This recurses along the originalVar chain, which must be acyclic or the call never
		// returns.
		if (var != null && var.hasIndexOrCountRecursive())
			return true;
		
		// No:
		return false;
	}
	
	/**
	 * Returns 'true' if the variable given by the provided name is assigned any
	 * value within the given range.
	 */
	public static boolean isAssignedInRange(String name, TokenList code, TokenRange range) {
		// Check:
		int toIndex = range.getTo();
		// Each step reads the pair at i and i+1, so the loop stops one short of the range end. A
		// name in the last slot is never treated as assigned.
		for (int i=range.getFrom() ; i+1 < toIndex ; i++) {
			Token t1 = code.get(i+0);
			if (t1.isName() && StringOperator.equal(t1.getText(), name)) {
				Token t2 = code.get(i+1);
				if (t2.isSymbol("=")) {
					// The preceding token is only looked at inside the range. When the name is the
					// first token, a "let" before it is not seen and the match counts as an
					// assignment.
					if (i-1 >= range.getFrom()) {
						Token t0 = code.get(i-1);
						if (t0.isKeyword("let"))
							continue; // Declaration!
					}
					return true;
				}
			}
		}

		// Variable is not assigned within the given range:
		return false;
	}
	
	/**
	 * Returns 'true' if the variable given by the provided name, or a dotted
	 * name starting with it, occurs within the given range.
	 */
	public static boolean isReferencedInRange(String name, TokenList code, TokenRange range) {
		// Check:
		String nameDot = CharBuffer.join2(name, ".");
		int toIndex = range.getTo();
		for (int i=range.getFrom() ; i<toIndex ; i++) {
			Token t = code.get(i);
			// The trailing dot lets "a" match "a.b" but not "ab".
			if (t.isName() && (StringOperator.equal(t.getText(), name) || StringFunction.startsWith(t.getText(), nameDot))) {
				return true;
			}
		}
		
		// Variable is never read within the given range:
		return false;
	}

	public final boolean isException() {
		return this.isException;
	}
	
	/**
	 * This returns the shared holder itself. Writing through it is seen by every copy that shares
	 * the same MutableBoolean.
	 */
	public final MutableBoolean isModified() {
		return this.isModified;
	}
	
	public final boolean isParameter() {
		return this.isParameter;
	}
	
	@Override
	public boolean isParameterOrVariable() {return true;}
	
	public final boolean isReferenced() {
		return this.isReferenced;
	}
	
	public final LocalVariable isValueOf() {
		return this.isValueOf;
	}
	
	public final boolean isVirtual() {
		return this.isVirtual;
	}
	
	/**
	 * Marks this variable as holding index or count values, together with its
	 * original parameter (if any) and, recursively, its original variable
	 * (if any).
	 */
	public void markForIndexOrCount() {
		// Set on self:
		setIndexOrCount(true);
		
		// Set on parameter, if any:
		CodeParameter param = getOriginalParam();
		// Flags the parameter as well, so hasIndexOrCountRecursive finds the mark from either
		// side.
		if (param != null) param.setIndexOrCount(true);
		
		// Set on original local variable, if any:
		LocalVariable var = getOriginalVar();
		if (var != null) var.markForIndexOrCount();
	}
	
	/**
	 * Used for error diagnosis. Returns something like:
	 * 
	 * 	" original @ 123 original @ 456 ..."
	 *  
	 * Returns the empty string if there is no original variable.
	 */
	public String myOriginal() {
		// Each step down the originalVar chain appends one identity hash. Two levels give "
		// original @ 111 original @ 222".
		LocalVariable var = getOriginalVar();
		if (var == null)
			return "";
		else
			return CharBuffer.join2(" original @ ",
						CharBuffer.join2(IntFunction.toString(var.systemIdentity()),
								 var.myOriginal()));
	}

	public final void setBindProperty(PropertyDef value) {
		this.bindProperty = value;
	}
	
	public final void setException(boolean value) {
		this.isException = value;
	}
	
	public final void setIndexOrCount(boolean value) {
		this.indexOrCount = value;
	}
	
	public final void setMinifiedName(String value) {
		this.minifiedName = value;
	}
	
	/**
	 * Replacing the holder cuts this variable off from the flag it shared with its copies.
	 */
	public final void setModified(MutableBoolean value) {
		this.isModified = value;
	}
	
	public final void setName(String value) {
		this.name = value;
	}
	
	public final void setOriginalName(String value) {
		this.originalName = value;
	}
	
	public final void setOriginalParam(CodeParameter value) {
		this.originalParam = value;
	}
	
	public final void setOriginalVar(LocalVariable value) {
		this.originalVar = value;
	}
	
	public final void setParameter(boolean value) {
		this.isParameter = value;
	}
	
	public final void setReferenced(boolean value) {
		this.isReferenced = value;
	}
	
	public final void setValue(Value value) {
		this.value = value;
	}
	
	public final void setValueOf(LocalVariable value) {
		this.isValueOf = value;
	}
	
	public final void setVirtual(boolean value) {
		this.isVirtual = value;
	}
	
	/**
	 * Returns a very simple XS fragment: the original name if set, otherwise
	 * the name.
	 */
	@Override
	public String simpleXS() {
		// Same order as xsName: the name from before any prefix wins over the current one.
		if (getOriginalName() != null)
			return getOriginalName();
		else
			return getName();
	}
	
	/**
	 * Renders the local variable to XS. This function returns the original
	 * name, or the generated name as a fall back.
	 */
	public String xsName() {
		return (getOriginalName() != null ? getOriginalName() : getName());
	}
}
