/*
 * Wraps a ByteStream and adds one to a caller-supplied MutableLong for each byte actually read,
 * leaving the end-of-input result -1 uncounted. Because the counter is passed in, the caller keeps
 * a reference and can read the total after the stream is consumed.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MutableLong;
import com.sap.xscript.data.ByteStream;

class HttpInputCounter extends ByteStream
{

  private ByteStream input_;
  private MutableLong count_;

  HttpInputCounter()
  {

  }

  final MutableLong getCount()
  {
    return CheckProperty.isDefined(this, "count", this.count_);
  }

  final ByteStream getInput()
  {
    return CheckProperty.isDefined(this, "input", this.input_);
  }

  @Override
  public int readByte()
  {
    ByteStream input = this.getInput();
    int b = input.readByte();
    // -1 marks the end of input and is passed through without counting.
    if (b != -1)
    {
      MutableLong count = this.getCount();
      count.add(1l);
    }
    return b;
  }

  final void setCount(MutableLong count)
  {
    this.count_ = count;
  }

  final void setInput(ByteStream input)
  {
    this.input_ = input;
  }

  /**
   * Input and counter are only stored here; both must be set before readByte runs.
   */
  public static HttpInputCounter wrapAndCount(ByteStream passthrough_input,
      MutableLong count)
  {
    return create(passthrough_input, count);
  }

  private static HttpInputCounter create(final ByteStream input,
      final MutableLong count)
  {
    HttpInputCounter x = new HttpInputCounter();
    x.setInput(input);
    x.setCount(count);
    return x;
  }

}
