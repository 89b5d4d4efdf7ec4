/*
 * Holds a mutable set of independent boolean flags, plus a few strings, token lists and string
 * collections. Each is read through a final getter and written through a final setter that stores
 * the value as given. No method checks or links fields, so combinations such as public and private
 * together are left to callers. A fresh instance has every flag false except isEnabled_, null
 * strings and ifTokens_, and shared empty constants for the three collections.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringSet;

public class Attributes {

	/**
	 * One shared, publicly reachable instance. Since every setter is public, a setter call on it
	 * changes what every holder of DEFAULT sees.
	 */
	public static final Attributes DEFAULT = new Attributes();

	/**
	 * Flags start false, so a fresh instance only reports attributes that a setter has switched
	 * on.
	 */
	private boolean autoRelease_ = false;
	private boolean catchAll_ = false;
	private boolean csAsync_ = false;
	private boolean example_ = false;
	private boolean fatal_ = false;
	/**
	 * Has no initializer, so getIfTokens returns null until setIfTokens is called, unlike
	 * throwsList_, which starts as an empty list.
	 */
	private TokenList ifTokens_;
	private boolean instanceLock_ = false;
	private boolean isAbstract_ = false;
	private boolean isAtomic_ = false;
	private boolean isConst_ = false;
	/**
	 * The only flag that starts true: an instance counts as enabled unless setEnabled(false) is
	 * called.
	 */
	private boolean isEnabled_ = true;
	private boolean isFast_ = false;
	private boolean isFinal_ = false;
	private boolean isGeneric_ = false;
	private boolean isHidden_ = false;
	private boolean isImported_ = false;
	private boolean isInternal_ = false;
	private boolean isInline_ = false;
	private boolean isList_ = false;
	private boolean isMap_ = false;
	private boolean isPrivate_ = false;
	private boolean isPublic_ = false;
	private boolean isReadonly_ = false;
	private boolean isSet_ = false;
	private boolean isStatic_ = false;
	private boolean javaAsync_ = false;
	/**
	 * Null until set. The same holds for swiftAsyncEnqueue_, swiftName_ and testCoverage_.
	 */
	private String javaAsyncEnqueue_;
	private boolean javaBean_ = false;
	private boolean javaField_ = false;
	private boolean javaLegacyAsync_ = false;
	private boolean javaResultAsync_ = false;
	private boolean jsAsync_ = false;
	private boolean main_ = false;
	private boolean merge_ = false;
	private boolean metaProperty_ = false;
	private boolean noCompile_ = false;
	private boolean noThrows_ = false;
	private boolean obsolete_ = false;
	private boolean openEnumeration_ = false;
	/**
	 * A public field with no getter or setter, read and written directly; it is null by default.
	 */
	public String optionalMutex;
	private boolean overloadBasic_ = false;
	/**
	 * Starts as the shared StringSet.empty rather than null, so callers can query it without a
	 * null check unless a caller stores null explicitly.
	 */
	private StringSet overloadBasicTypes_ = StringSet.empty;
	private boolean returnsThis_ = false;
	private boolean staticLock_ = false;
	private boolean swiftAsync_ = false;
	private boolean swiftAsyncAwait_ = false;
	private String swiftAsyncEnqueue_;
	/**
	 * Like overloadBasicTypes_, this starts as a shared empty constant rather than null.
	 */
	private StringList swiftLabels_ = StringList.empty;
	private boolean swiftLegacyAsync_ = false;
	private String swiftName_;
	private boolean swiftResultAsync_ = false;
	private boolean syncInternal_ = false;
	private boolean test_ = false;
	private String testCoverage_;
	private boolean thread_ = false;
	private boolean threadLocal_ = false;
	/**
	 * Starts as the shared TokenList.empty, so a fresh instance reports an empty throws list
	 * rather than null.
	 */
	private TokenList throwsList_ = TokenList.empty;
	private boolean trace_ = false;
	private boolean weakReference_ = false;

	/**
	 * Getters are final and only return the stored field, with no defaulting or validation.
	 */
	public final boolean getAutoRelease() {
		return autoRelease_;
	}

	public final boolean getCatchAll() {
		return catchAll_;
	}

	public final boolean getCsAsync() {
		return csAsync_;
	}

	public final boolean getExample() {
		return example_;
	}

	public final boolean getFatal() {
		return fatal_;
	}

	/**
	 * May be null; see ifTokens_.
	 */
	public final TokenList getIfTokens() {
		return ifTokens_;
	}

	public final boolean getInstanceLock() {
		return instanceLock_;
	}

	public final boolean getJavaAsync() {
		return javaAsync_;
	}

	/**
	 * Null on a fresh instance.
	 */
	public final String getJavaAsyncEnqueue() {
		return javaAsyncEnqueue_;
	}

	public final boolean getJavaBean() {
		return javaBean_;
	}

	public final boolean getJavaField() {
		return javaField_;
	}

	public final boolean getJavaLegacyAsync() {
		return javaLegacyAsync_;
	}

	public final boolean getJavaResultAsync() {
		return javaResultAsync_;
	}

	public final boolean getJsAsync() {
		return jsAsync_;
	}

	public final boolean getMain() {
		return main_;
	}

	public final boolean getMerge() {
		return merge_;
	}

	public final boolean getMetaProperty() {
		return metaProperty_;
	}

	public final boolean getNoCompile() {
		return noCompile_;
	}

	public final boolean getNoThrows() {
		return noThrows_;
	}

	public final boolean getObsolete() {
		return obsolete_;
	}

	public final boolean getOpenEnumeration() {
		return openEnumeration_;
	}

	public final boolean getOverloadBasic() {
		return overloadBasic_;
	}

	/**
	 * Independent of getOverloadBasic: the set can be non-empty while the flag is false, and the
	 * reverse.
	 */
	public final StringSet getOverloadBasicTypes() {
		return overloadBasicTypes_;
	}

	public final boolean getReturnsThis() {
		return returnsThis_;
	}

	public final boolean getStaticLock() {
		return staticLock_;
	}

	public final boolean getSwiftAsync() {
		return swiftAsync_;
	}

	public final boolean getSwiftAsyncAwait() {
		return swiftAsyncAwait_;
	}

	public final String getSwiftAsyncEnqueue() {
		return swiftAsyncEnqueue_;
	}

	public final StringList getSwiftLabels() {
		return swiftLabels_;
	}

	public final boolean getSwiftLegacyAsync() {
		return swiftLegacyAsync_;
	}

	/**
	 * Null unless setSwiftName has been called.
	 */
	public final String getSwiftName() {
		return swiftName_;
	}

	public final boolean getSwiftResultAsync() {
		return swiftResultAsync_;
	}

	public final boolean getSyncInternal() {
		return syncInternal_;
	}

	public final boolean getTest() {
		return test_;
	}

	public final String getTestCoverage() {
		return testCoverage_;
	}

	public final boolean getThread() {
		return thread_;
	}

	public final boolean getThreadLocal() {
		return threadLocal_;
	}

	public final TokenList getThrowsList() {
		return throwsList_;
	}

	public final boolean getTrace() {
		return trace_;
	}

	public final boolean getWeakReference() {
		return weakReference_;
	}

	/**
	 * Fields named isX_ are read through isX() rather than getX().
	 */
	public final boolean isAbstract() {
		return isAbstract_;
	}

	public final boolean isAtomic() {
		return isAtomic_;
	}

	public final boolean isConst() {
		return isConst_;
	}

	/**
	 * True on a fresh instance, including DEFAULT, unless setEnabled(false) has been called on it.
	 */
	public final boolean isEnabled() {
		return isEnabled_;
	}

	public final boolean isFast() {
		return isFast_;
	}

	public final boolean isFinal() {
		return isFinal_;
	}

	public final boolean isGeneric() {
		return isGeneric_;
	}

	public final boolean isHidden() {
		return isHidden_;
	}

	public final boolean isImported() {
		return isImported_;
	}

	public final boolean isInline() {
		return isInline_;
	}

	public final boolean isInternal() {
		return isInternal_;
	}

	public final boolean isList() {
		return isList_;
	}

	public final boolean isMap() {
		return isMap_;
	}

	public final boolean isPrivate() {
		return isPrivate_;
	}

	public final boolean isPublic() {
		return isPublic_;
	}

	public final boolean isReadonly() {
		return isReadonly_;
	}

	public final boolean isSet() {
		return isSet_;
	}

	public final boolean isStatic() {
		return isStatic_;
	}

	/**
	 * Setters assign without checks and touch only their own field, so e.g. setPublic(true) leaves
	 * isPrivate_ as it was.
	 */
	public final void setAbstract(boolean value) {
		isAbstract_ = value;
	}

	public final void setAtomic(boolean value) {
		isAtomic_ = value;
	}

	public final void setAutoRelease(boolean value) {
		autoRelease_ = value;
	}

	public final void setCatchAll(boolean value) {
		catchAll_ = value;
	}

	public final void setConst(boolean value) {
		isConst_ = value;
	}

	public final void setCsAsync(boolean value) {
		csAsync_ = value;
	}

	/**
	 * Passing false is the only way to turn off the flag that starts true.
	 */
	public final void setEnabled(boolean value) {
		isEnabled_ = value;
	}

	public final void setExample(boolean value) {
		example_ = value;
	}

	public final void setFast(boolean value) {
		isFast_ = value;
	}

	public final void setFatal(boolean value) {
		fatal_ = value;
	}

	public final void setFinal(boolean value) {
		isFinal_ = value;
	}

	public final void setGeneric(boolean value) {
		isGeneric_ = value;
	}

	public final void setHidden(boolean value) {
		isHidden_ = value;
	}

	/**
	 * Stores the given list as is. Passing null returns to the initial unset state.
	 */
	public final void setIfTokens(TokenList value) {
		ifTokens_ = value;
	}

	public final void setImported(boolean value) {
		isImported_ = value;
	}

	public final void setInline(boolean value) {
		isInline_ = value;
	}

	public final void setInstanceLock(boolean value) {
		instanceLock_ = value;
	}

	public final void setInternal(boolean value) {
		isInternal_ = value;
	}

	public final void setJavaAsync(boolean value) {
		javaAsync_ = value;
	}

	public final void setJavaAsyncEnqueue(String value) {
		javaAsyncEnqueue_ = value;
	}

	public final void setJavaBean(boolean value) {
		javaBean_ = value;
	}

	public final void setJavaField(boolean value) {
		javaField_ = value;
	}

	public final void setJavaLegacyAsync(boolean value) {
		javaLegacyAsync_ = value;
	}

	public final void setJavaResultAsync(boolean value) {
		javaResultAsync_ = value;
	}

	public final void setJsAsync(boolean value) {
		jsAsync_ = value;
	}

	public final void setList(boolean value) {
		isList_ = value;
	}

	public final void setMain(boolean value) {
		main_ = value;
	}

	public final void setMap(boolean value) {
		isMap_ = value;
	}

	public final void setMerge(boolean value) {
		merge_ = value;
	}

	public final void setMetaProperty(boolean value) {
		metaProperty_ = value;
	}

	public final void setNoCompile(boolean value) {
		noCompile_ = value;
	}

	public final void setNoThrows(boolean value) {
		noThrows_ = value;
	}

	public final void setObsolete(boolean value) {
		obsolete_ = value;
	}

	public final void setOpenEnumeration(boolean value) {
		openEnumeration_ = value;
	}

	/**
	 * Leaves overloadBasicTypes_ untouched; the flag and the set are kept separately.
	 */
	public final void setOverloadBasic(boolean value) {
		overloadBasic_ = value;
	}

	/**
	 * Stores the reference as is. Passing null replaces the empty default, so the getter then
	 * returns null.
	 */
	public final void setOverloadBasicTypes(StringSet value) {
		overloadBasicTypes_ = value;
	}

	public final void setPrivate(boolean value) {
		isPrivate_ = value;
	}

	public final void setPublic(boolean value) {
		isPublic_ = value;
	}

	public final void setReadonly(boolean value) {
		isReadonly_ = value;
	}

	public final void setReturnsThis(boolean value) {
		returnsThis_ = value;
	}

	/**
	 * Sets the isSet_ flag read by isSet(); it is not a general-purpose setter.
	 */
	public final void setSet(boolean value) {
		isSet_ = value;
	}

	public final void setStatic(boolean value) {
		isStatic_ = value;
	}

	public final void setStaticLock(boolean value) {
		staticLock_ = value;
	}

	public final void setSwiftAsync(boolean value) {
		swiftAsync_ = value;
	}

	public final void setSwiftAsyncAwait(boolean value) {
		swiftAsyncAwait_ = value;
	}

	public final void setSwiftAsyncEnqueue(String value) {
		swiftAsyncEnqueue_ = value;
	}

	/**
	 * Stores the reference as is. Passing null replaces the empty default.
	 */
	public final void setSwiftLabels(StringList value) {
		swiftLabels_ = value;
	}

	public final void setSwiftLegacyAsync(boolean value) {
		swiftLegacyAsync_ = value;
	}

	public final void setSwiftName(String value) {
		swiftName_ = value;
	}

	public final void setSwiftResultAsync(boolean value) {
		swiftResultAsync_ = value;
	}

	public final void setSyncInternal(boolean value) {
		syncInternal_ = value;
	}

	public final void setTest(boolean value) {
		test_ = value;
	}

	/**
	 * Stores the string as is; null returns to the initial state.
	 */
	public final void setTestCoverage(String value) {
		testCoverage_ = value;
	}

	public final void setThread(boolean value) {
		thread_ = value;
	}

	public final void setThreadLocal(boolean value) {
		threadLocal_ = value;
	}

	/**
	 * Stores the reference as is. Passing null replaces the empty default, so getThrowsList then
	 * returns null.
	 */
	public final void setThrowsList(TokenList value) {
		throwsList_ = value;
	}

	public final void setTrace(boolean value) {
		trace_ = value;
	}

	public final void setWeakReference(boolean value) {
		weakReference_ = value;
	}

}
