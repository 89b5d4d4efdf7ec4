/*
 * A string token whose only difference is that hasAnnotation returns true.
 */
package com.sap.xscript.json;

class JsonStringTokenWithAnnotation extends JsonStringToken {
	public JsonStringTokenWithAnnotation(String value) {
		super(value);
	}	
    @Override
	boolean hasAnnotation() {
		return true;
	}

}
