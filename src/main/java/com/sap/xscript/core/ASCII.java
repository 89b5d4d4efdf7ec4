/*
 * Makes byte data ASCII-only by percent-escaping every byte of 128 or above as two hex digits.
 * fromString first encodes the text as UTF-8 and then applies the same escaping.
 */
package com.sap.xscript.core;

public abstract class ASCII {

  public static byte[] fromBinary(byte[] data) {
    int n = data.length;
    ByteBuffer encoded = new ByteBuffer(n);
    boolean percent = false;
    for (int i = 0; i < n; i ++) {
      int b = ByteFunction.toUnsigned(data[i]);
      if (b < 128)
        encoded.add((byte)b);
      else {
        // The high and low nibbles become the two digits. For example, byte 195 gives 195 / 16 =
        // 12 and 195 % 16 = 3, written after a '%'.
        char x = Base16Binary.getIntAsChar(b / 16);
        char y = Base16Binary.getIntAsChar(b % 16);
        encoded.add((byte)'%');
        encoded.add((byte)x);
        encoded.add((byte)y);
        percent = true;
      }
    }
    // When no byte needed escaping, the input array itself is returned rather than a copy.
    if (percent) return encoded.toBinary(); else return data;
  }

  public static String fromString(String text) {
    return BinaryFunction.toString(ASCII.fromBinary(UTF8.toBinary(text)));
  }

}
