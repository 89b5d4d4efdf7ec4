/*
 * String constants for attribute keywords, gathered so callers compare against one shared
 * spelling; each constant's value is the keyword text itself, such as "final" for IS_FINAL or
 * "javaAsync" for JAVA_ASYNC, and the class holds nothing but these constants.
 */
package com.sap.xscript.compiler;

public class AttributeKeyword {
	public static final String CS_ASYNC = "csAsync";
	public static final String IS_FINAL = "final";
	public static final String IS_INLINE = "inline";
	public static final String JAVA_ASYNC = "javaAsync";
	public static final String JAVA_FIELD = "javaField";
	public static final String JAVA_LEGACY_ASYNC = "javaLegacyAsync";
	public static final String JAVA_RESULT_ASYNC = "javaResultAsync";
	public static final String JS_ASYNC = "jsAsync";
	public static final String META_PROPERTY = "metaProperty";
	public static final String OPTIONAL_MUTEX = "optionalMutex";
	public static final String SWIFT_ASYNC = "swiftAsync";
	public static final String SWIFT_ASYNC_AWAIT = "swiftAsyncAwait";
	public static final String SWIFT_LEGACY_ASYNC = "swiftLegacyAsync";
	public static final String SWIFT_RESULT_ASYNC = "swiftResultAsync";
	public static final String SYNC_INTERNAL = "syncInternal";
}
