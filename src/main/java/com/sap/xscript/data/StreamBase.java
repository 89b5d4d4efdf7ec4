/*
 * Base for stream values that carry an entity tag, file name and media type, all null until set.
 * close calls flush, and check and flush are empty hooks for subclasses.
 */
package com.sap.xscript.data;

public abstract class StreamBase extends DataValue {
   private String _tag;
   private String _file;
   private String _type;

   public void check() {
   }

   public void close() {
      flush();
   }

   public void flush() {
   }

   public String getEntityTag() { return _tag; }
   public String getFileName() { return _file; }
   public String getMediaType() { return _type; }

   public void setEntityTag(String value) { _tag = value; }
   public void setFileName(String value) { _file = value; }
   public void setMediaType(String value) { _type = value; }


}
