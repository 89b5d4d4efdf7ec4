/*
 * Maps the integer format codes below to short names and UTF-8 media types, and picks a format
 * from an HTTP Accept header by substring search. Unknown codes make getName and mediaType throw
 * through bad.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UnexpectedException;

public abstract class DataFormat {
	public static final int ATOM = 1;
	public static final int JSON = 2;
	public static final int HTML = 3;
	public static final int TEXT = 4;
	public static final int XML = 5;
	public static final int XMLC = 6;
	
	/**
	 * The method throws the exception itself and only declares a return type. That lets callers
	 * write "throw bad(code)", so the compiler sees that the calling method never falls through.
	 */
	static UndefinedException bad (int code) {
		throw UndefinedException.withMessage("Bad format: " + IntFunction.toString(code));
	}
	
	static UnexpectedException unexpected (int code) {
		throw UnexpectedException.withMessage("Unexpected format: " + DataFormat.getName(code));
	}
	
	public static String getName (int code) {
		switch (code) {
			case ATOM: {
				return "atom";
			}
			case JSON: {
				return "json";
			}
			case HTML: {
				return "html";
			}
			case TEXT: {
				return "text";
			}
			case XML: {
				return "xml";
			}
			case XMLC: {
				return "xmlc";
			}
		}
		throw bad(code);
	}
	
	public static String mediaType (int code) {
		switch (code) {
			case ATOM: {
				return "application/atom+xml;charset=utf-8";
			}
			case JSON: {
				return "application/json;charset=utf-8";
			}
			case HTML: {
				return "text/html;charset=utf-8";
			}
			case TEXT: {
				return "text/plain;charset=utf-8";
			}
			case XML:
			// XMLC shares the plain XML media type, so only getName tells the two codes apart.
			case XMLC: {
				return "application/xml;charset=utf-8";
			}
		}
		throw bad(code);
	}
	
	static int parseAccept (String accept, int otherwise) {
		if (accept == null) {
			return otherwise;
		}
		
		// Lower-casing first lets mixed-case headers such as "Application/JSON" match the
		// lower-case keys below.
		String s = StringFunction.toLowerCase(accept);
		
		// The order of the checks settles headers that match more than one key.
		// "application/atom+xml" contains both "atom" and "xml" and yields ATOM, and "text/html"
		// yields HTML before "text" is tried. XMLC is never returned here.
		if (StringFunction.indexOf(s, "json") != -1) {
			return JSON;
		}
		if (StringFunction.indexOf(s, "atom") != -1) {
			return ATOM;
		}
		if (StringFunction.indexOf(s, "html") != -1) {
			return HTML;
		}
		if (StringFunction.indexOf(s, "xml") != -1) {
			return XML;
		}
		if (StringFunction.indexOf(s, "text") != -1) {
			return TEXT;
		}
		
		return otherwise;
	}
	
	/**
	 * A null header, or one matching none of the keys, falls back to JSON.
	 */
	static int parseAccept (String accept) {
		return parseAccept(accept, JSON);
	}
	
}
