/*
 * Encodes a password into a hex string prefixed with HPS: and turns it back, with a command line
 * for both directions. hide appends a newline and offsets each byte by a value from a SimpleRandom
 * seeded with a random number. It then writes the seed, the offset bytes and random padding.
 * unhide reseeds from the first four bytes, undoes the offsets and stops at the newline.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.SimpleRandom;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.SystemConsole;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UsageException;

public abstract class PasswordHiding
{
  /**
   * The first argument picks encode or decode. With exactly two arguments the second one is the
   * text; otherwise the text is read from the console, hidden when encoding.
   */
  public static void main(String[] args)
  {
    if (args.length < 1) usage();

    boolean encode = args[0].equals("encode");
    boolean decode = args[0].equals("decode");
    if (!(encode || decode)) usage();
    String text = (args.length == 2) ? args[1] : null;
    if (text == null)
    {
      SystemConsole.write(encode ? "Password: " : "Encoded Password: ");
      text = encode ? SystemConsole.readPassword() : SystemConsole.readLine();
    }

    SystemConsole.writeLine(encode ? hide(text) : unhide(text));
  }

  private static void usage()
  {
    throw UsageException.withMessage("Usage: [ decode | encode ] [ <text> ]");
  }

  public static String hide(String password)
  {
    // Masking with 2147483647 clears the sign bit, so the seed is never negative.
    int seed = (int)(DoubleMath.random() * 2147483647) & 2147483647;
    int padding = 0, n;
    byte[] line = UTF8.toBinary(CharBuffer.join2(password, CharFunction.toString('\n')));
    /* Pad lines shorter than 16 bytes up to a multiple of 8 bytes */
    n = line.length;
    // Pads to the next multiple of 8 only when the line is under 16 bytes. abc plus a newline is 4
    // bytes and gets 4 bytes of padding, and 12 bytes also gets 4, while 8 or 20 bytes get none.
    while ((n < 16) && (n % 8) != 0)
    {
      n++;
      padding++;
    }

    SimpleRandom simpleRandom = new SimpleRandom();
    simpleRandom.setSeed(seed);
    n = line.length;
    ByteBuffer data = new ByteBuffer(n);
    for (int i = 0; i < n; i++)
    {
      byte b = line[(i)];
      int r = simpleRandom.nextInt() % 256;
      // The byte cast wraps modulo 256, so unhide gets b back by subtracting the same r.
      byte e = (byte)(b + r);
      data.add(e);
    }

    ByteBuffer encoded = new ByteBuffer(4 + n + padding);
    encoded.add((byte)((seed >>> 24) & 255));
    encoded.add((byte)((seed >>> 16) & 255));
    encoded.add((byte)((seed >>> 8) & 255));
    encoded.add((byte)((seed) & 255));
    encoded.append(data.toBinary());
    encoded.append(randomBinary(padding));

    return CharBuffer.join2("HPS:", Base16Binary.format(encoded.toBinary()));
  }

  private static byte[] randomBinary(int count)
  {
    ByteBuffer data = new ByteBuffer(count);
    while (data.getLength() < count)
    {
      int x = IntMath.min(6, count - data.getLength());
      data.append(BinaryFunction.slice(GUID.newRandom().toBinary(), 0, x));
    }

    return data.toBinary();
  }

  /**
   * Returns the trimmed text unchanged when it lacks the prefix, holds fewer than five bytes, or
   * never decodes to a newline. Padding after the newline is never read.
   */
  public static String unhide(String text)
  {
    String trimmed = StringFunction.trim(text);
    if (StringFunction.startsWith(trimmed, "HPS:"))
    {
      byte[] encoded = Base16Binary.parse(StringFunction.slice(trimmed, 4));
      if ((encoded != null) && (encoded.length > 4))
      {
        SimpleRandom simpleRandom = new SimpleRandom();
        simpleRandom.setSeed(IntFunction.fromBytes(encoded[(0)], encoded[(1)], encoded[(2)], encoded[(3)]));
        int n = encoded.length;
        ByteBuffer data = new ByteBuffer(n);
        for (int i = 4; i < n; i++)
        {
          int r;
          byte e = encoded[(i)];
          r = simpleRandom.nextInt() % 256;
          byte b = (byte)(e - r);
          if ((char)(b & 255) == '\n')
          {
            return UTF8.toString(data.toBinary());
          }

          data.add(b);
        }
      }
    }

    return trimmed;
  }
}
