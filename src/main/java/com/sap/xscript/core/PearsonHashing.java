/*
 * Computes 32-bit hashes of byte arrays and strings by running four Pearson lanes over the same
 * input, all sharing TABLE. The lanes differ only in their starting index, and each fills one byte
 * of the result; empty input hashes to 0.
 */
package com.sap.xscript.core;

// 32 bit hash built from four 8 bit Pearson hashes, seeded with the first byte plus 0 to 3.
public abstract class PearsonHashing {

// The lookup table: a permutation of 0..255, shuffled with a fixed seed so hashes are stable.
private static final byte[] TABLE = permutation();

/**
 * Fills 0..255 in order, then walks down from the top, swapping table[i] with table[j], where j
 * comes from SimpleRandom modulo i + 1; entries are only swapped, so the table remains a
 * permutation.
 */
private static byte[] permutation() {
  byte[] table = new byte[256];
  for (int i = 0; i < 256; i++) {
    table[i] = (byte) i;
  }
  SimpleRandom random = new SimpleRandom();
  random.setSeed(256);
  for (int i = 255; i > 0; i--) {
    int j = random.nextInt() % (i + 1);
    byte t = table[i];
    table[i] = table[j];
    table[j] = t;
  }
  return table;
}

public static int hashBinary(byte[] value) {
  var len = value.length;
  var i = 0;
  var b = 0;
  var h3 = 0;
  var h2 = 0;
  var h1 = 0;
  var h0 = 0;
  if (len == 0) {
    return 0;
  }
  b = ByteFunction.toUnsigned(value[0]);
  h0 = ByteFunction.toUnsigned(TABLE[b]);
  h1 = ByteFunction.toUnsigned(TABLE[(b + 1) & 255]);
  h2 = ByteFunction.toUnsigned(TABLE[(b + 2) & 255]);
  h3 = ByteFunction.toUnsigned(TABLE[(b + 3) & 255]);
  i = 1;
  while (i < len) {
    b = ByteFunction.toUnsigned(value[i]);
    // Each lane maps its previous value XOR the next byte through TABLE, so byte order affects the
    // hash.
    h0 = ByteFunction.toUnsigned(TABLE[h0 ^ b]);
    h1 = ByteFunction.toUnsigned(TABLE[h1 ^ b]);
    h2 = ByteFunction.toUnsigned(TABLE[h2 ^ b]);
    h3 = ByteFunction.toUnsigned(TABLE[h3 ^ b]);
    i += 1;
  }
  // For the single byte 5 the loop never runs, and the result holds TABLE[8], TABLE[7], TABLE[6],
  // TABLE[5] from high byte to low.
  return (h3 << 24) | (h2 << 16) | (h1 << 8) | h0;
}

// Each char contributes its low byte and, if non-zero, its high byte.
public static int hashString(String value) {
  var len = value.length();
  var i = 0;
  var b = 0;
  var hi = 0;
  var h0 = 0;
  var h1 = 0;
  var h2 = 0;
  var h3 = 0;
  if (len == 0) {
    return 0;
  }
  // For 'A' (0x41) every high byte is 0, so the lanes start at TABLE[0x41] through TABLE[0x44].
  b = value.charAt(0) & 255;
  hi = value.charAt(0) >> 8;
  h0 = ByteFunction.toUnsigned(TABLE[b]);
  if (hi != 0) {
    h0 = ByteFunction.toUnsigned(TABLE[h0 ^ hi]);
  }
  b = (value.charAt(0) + 1) & 255;
  hi = (value.charAt(0) + 1) >> 8;
  h1 = ByteFunction.toUnsigned(TABLE[b]);
  if (hi != 0) {
    h1 = ByteFunction.toUnsigned(TABLE[h1 ^ hi]);
  }
  b = (value.charAt(0) + 2) & 255;
  hi = (value.charAt(0) + 2) >> 8;
  h2 = ByteFunction.toUnsigned(TABLE[b]);
  if (hi != 0) {
    h2 = ByteFunction.toUnsigned(TABLE[h2 ^ hi]);
  }
  b = (value.charAt(0) + 3) & 255;
  hi = (value.charAt(0) + 3) >> 8;
  h3 = ByteFunction.toUnsigned(TABLE[b]);
  if (hi != 0) {
    h3 = ByteFunction.toUnsigned(TABLE[h3 ^ hi]);
  }
  i = 1;
  while (i < len) {
    b = value.charAt(i) & 255;
    hi = value.charAt(i) >> 8;
    h0 = ByteFunction.toUnsigned(TABLE[h0 ^ b]);
    h1 = ByteFunction.toUnsigned(TABLE[h1 ^ b]);
    h2 = ByteFunction.toUnsigned(TABLE[h2 ^ b]);
    h3 = ByteFunction.toUnsigned(TABLE[h3 ^ b]);
    if (hi != 0) {
      h0 = ByteFunction.toUnsigned(TABLE[h0 ^ hi]);
      h1 = ByteFunction.toUnsigned(TABLE[h1 ^ hi]);
      h2 = ByteFunction.toUnsigned(TABLE[h2 ^ hi]);
      h3 = ByteFunction.toUnsigned(TABLE[h3 ^ hi]);
    }
    i += 1;
  }
  return (h3 << 24) | (h2 << 16) | (h1 << 8) | h0;
}

}
