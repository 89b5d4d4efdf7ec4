/*
 * Registers four stream data types once, at class load, through DataType.newType with codes 52 to
 * 55.
 */
package com.sap.xscript.data;

abstract class StreamDataType {
   public static final DataType BYTE_STREAM;
   public static final DataType CHAR_STREAM;
   public static final DataType DELTA_STREAM;
   public static final DataType STREAM_LINK;

   static {
      BYTE_STREAM = DataType.newType(52, "ByteStream");
      CHAR_STREAM = DataType.newType(53, "CharStream");
      DELTA_STREAM = DataType.newType(54, "DeltaStream");
      STREAM_LINK = DataType.newType(55, "StreamLink");
   }

}
