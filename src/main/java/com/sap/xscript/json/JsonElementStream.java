/*
 * Reads JSON elements from a token stream, either as whole values through readElement or piece by
 * piece through the begin, end and expect methods. The piecewise methods let a caller such as the
 * delta stream walk an envelope by hand and pull out only the items. Each expect method reads one
 * token and raises an expected-token error if its type does not match. readElement builds arrays
 * and objects recursively and remembers, for each nesting depth, how many entries the last array
 * or object at that depth held, so it can size the next one. With retainOrder set, objects are
 * built as ordered objects.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntArray;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.CharStream;

public class JsonElementStream {


	private static JsonElementStream create(
		JsonTokenStream tokenStream, boolean retainOrder)
	{
		JsonElementStream jes = new JsonElementStream();

		jes.setTokenStream(tokenStream);
		jes.retainOrder = retainOrder;

		return jes;
	}

	/**
	 * Depth of the structure currently being built; -1 means none, so the outermost array or
	 * object is at level 0.
	 */
	private int nestingLevel = -1;

	/**
	 * Last array length seen at each nesting level, used as the starting capacity of the next
	 * array at that level; nestedObjects does the same for objects.
	 */
	private IntArray nestedArrays = IntArray.empty;

	private IntArray nestedObjects = IntArray.empty;

	private JsonTokenStream tokenStream_;

	private boolean retainOrder = false;

	private JsonElementStream()
	{
	}

	public void beginArray()
	{
		JsonToken jt = this.getTokenStream().read();

		if (jt.getType() != 6) {
			jt.throwExpected("[");
			throw new UndefinedException();
		}
	}

	public void beginObject()
	{
		JsonToken jt = this.getTokenStream().read();

		if (jt.getType() != 8) {
			jt.throwExpected("{");
			throw new UndefinedException();
		}
	}

	public void endArray()
	{
		JsonToken jt = this.getTokenStream().read();

		if (jt.getType() != 7)
			jt.throwExpected("]");
	}

	public void endObject()
	{
		JsonToken jt = this.getTokenStream().read();

		if (jt.getType() != 9)
			jt.throwExpected("}");
	}

	/**
	 * Returns a copy whose capacity is at least 4, at least double the old length and above ndx,
	 * doubling until ndx fits; for example, length 4 and ndx 9 give 8 and then 16.
	 */
	private IntArray expandArray(IntArray array, int ndx)
	{
		int cnt = array.length();

		int cap = IntMath.max(4, cnt * 2);

		while (ndx >= cap)
			cap *= 2;

		IntArray ret = new IntArray(cap);

		for (int i = 0; i < cnt; i++)
			ret.set(i, array.get(i));

		return ret;
	}

	public JsonBooleanToken expectBoolean()
	{
		JsonToken jt = this.getTokenStream().read();

		if (jt.getType() != 1)
			jt.throwExpected("boolean");

		return Any_as_json_JsonBooleanToken.cast(jt);
	}

	public void expectColon()
	{
		JsonToken jt = this.getTokenStream().read();

		if (jt.getType() != 4)
			jt.throwExpected(":");
	}

	public void expectComma()
	{
		JsonToken jt = this.getTokenStream().read();

		if (jt.getType() != 5)
			jt.throwExpected(",");
	}

	public JsonNumberToken expectNumber()
	{
		JsonToken jt = this.getTokenStream().read();

		if (jt.getType() != 2)
			jt.throwExpected("number");

		return Any_as_json_JsonNumberToken.cast(jt);
	}

	public JsonStringToken expectString()
	{
		JsonToken jt = this.getTokenStream().read();

		if (jt.getType() != 3)
			jt.throwExpected("string");

		return Any_as_json_JsonStringToken.cast(jt);
	}

	/**
	 * Loop condition for the structure loops in readElement, which leave only by returning.
	 */
	private boolean forever()
	{
		return true;
	}

	public static JsonElementStream fromStream(CharStream stream)
	{
		return JsonElementStream.fromStream(stream, false);
	}

	public static JsonElementStream fromStream(CharStream stream,
		boolean withOrderedObjects)
	{
		return JsonElementStream.create(JsonTokenStream.fromStream(stream),
			withOrderedObjects);
	}

	public static JsonElementStream fromString(java.lang.String text)
	{
		return JsonElementStream.fromString(text, false);
	}

	public static JsonElementStream fromString(java.lang.String text,
		boolean withOrderedObjects)
	{
		return JsonElementStream.create(JsonTokenStream.fromString(text),
			withOrderedObjects);
	}

	public static JsonElementStream fromTokens(JsonTokenStream tok_stream)
	{
		return JsonElementStream.fromTokens(tok_stream, false);
	}

	public static JsonElementStream fromTokens(JsonTokenStream tok_stream,
		boolean withOrderedObjects)
	{
		return JsonElementStream.create(tok_stream, withOrderedObjects);
	}

	private final JsonTokenStream getTokenStream()
	{
		return CheckProperty.isDefined(this, "tokenStream", this.tokenStream_);
	}

	public boolean isEndArray()
	{
		return this.getTokenStream().nextIs(7);
	}

	public boolean isEndObject()
	{
		return this.getTokenStream().nextIs(9);
	}

	/**
	 * Compares the type of the peeked token, so nothing is consumed.
	 */
	public boolean lookingAt(int tty)
	{
		return this.getTokenStream().peek().getType() == tty;
	}

	public JsonArray readArray()
	{
		return Any_as_json_JsonArray.cast(this.readElement());
	}

	/**
	 * Reads one complete element. It returns null for token type 0, returns scalars directly and
	 * builds arrays and objects recursively; any token that cannot start an element raises an
	 * expected-element error.
	 */
	public JsonElement readElement()
	{
		JsonTokenStream jts = this.getTokenStream();

		JsonToken jt = jts.read();

		switch (jt.getType()) {

		case 0:
			
			return null;
			

		case 1: // boolean
		case 2: // number
		case 3: // string

			return jt.toElement();
			

		case 6: { // '['
			
			// Start at capacity 4, or at the length of the last array closed at this depth when
			// one was recorded.
			int theCap = 4;
			IntArray lastCnts = null;

			int savedLevel = this.nestingLevel;

			int theLevel = savedLevel + 1;

			this.nestingLevel = theLevel;

			lastCnts = this.nestedArrays;

			if (theLevel < lastCnts.length()) {

				// ... use saved last cnt value at the next bracket-level:
				theCap = lastCnts.get(theLevel);
			} else {

				// Expand the saved-array list:
				lastCnts = this.expandArray(lastCnts, theLevel);
					
				this.nestedArrays = lastCnts;
			}

			JsonArray ret = new JsonArray(theCap);

			// Each pass checks for the closing bracket first, so an empty array returns at once.
			do {

				if (jts.endArray()) {

					// Store the (maybe more precise) size for future re-use.

					lastCnts.set(theLevel, ret.length());

					// Continue outer structure.

					this.nestingLevel = savedLevel;
						
					return ret;
				}

				JsonElement elem = this.readElement();

				ret.add(elem);

				// A comma is required after each element unless the next token, which is only
				// peeked here, is the closing bracket.
				if (!(this.lookingAt(7)))
					this.expectComma();
			} while (this.forever());

			throw new UndefinedException();
		}

		case 8: { // '{'
			
			// Objects start at capacity 16 unless a size was recorded for this depth.
			int theCap = 16;
			IntArray lastCnts = null;

			int savedLevel = this.nestingLevel;

			int theLevel = savedLevel + 1;

			this.nestingLevel = theLevel;

			lastCnts = this.nestedObjects;

			if (theLevel < lastCnts.length()) {

				// ... use saved last cnt value at the next brace-level:
				theCap = lastCnts.get(theLevel);
			} else {

				// Expand the saved-array list:
				lastCnts = this.expandArray(lastCnts, theLevel);
					
				this.nestedObjects = lastCnts;
			}

			// With retainOrder set the object is a JsonOrderedObject; otherwise it is a plain
			// JsonObject.
			JsonObject ret = (this.retainOrder == true ? Any_as_json_JsonObject
				.cast(new JsonOrderedObject(theCap)) : new JsonObject(theCap));

			do {

				if (jts.endObject()) {

					// Store the (maybe more precise) size for future reuse.

					lastCnts.set(theLevel, ret.size());

					// Continue outer structure.

					this.nestingLevel = savedLevel;
						
					return ret;
				}

				// Each member is a string name, a colon and a value, and ret.set stores the value
				// under that name.
				JsonStringToken fld = this.expectString();
				String aname = fld.getValue();

				this.expectColon();

				JsonElement avalue = this.readElement();

				ret.set(aname, avalue);

				if (!(this.lookingAt(9)))
					this.expectComma();
			} while (this.forever());

			throw new UndefinedException();
		}

		
		default:
			jt.throwExpected("element");
			throw new UndefinedException();

		}

	}

	public JsonObject readObject()
	{
		return Any_as_json_JsonObject.cast(this.readElement());
	}

	/**
	 * Reads a whole element and converts it with JsonValue.toString, rather than expecting a
	 * string token.
	 */
	public String readString()
	{
		return JsonValue.toString(this.readElement());
	}

	private final void setTokenStream(JsonTokenStream value)
	{
		this.tokenStream_ = value;
	}

}
