/*
 * Value object for a stream property's links and optional inline bytes, with copying, equality, a
 * UTF-8 text view and a readable summary. Only valuePath_ is guarded, by synchronizing on the
 * instance; the other fields are plain. metricBaseName builds a slash-separated name from the
 * entity set, owning type and property.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.UTF8;

/**
 * <p>{@code StreamLink} stores read and edit links to the stream data of a stream property.
 * <br>It may also hold the stream's content as inline data.
 */
public class StreamLink extends DataValue {
   private byte[] _data;
   private StructureType owningType_;
   private EntitySet entitySet_;
   private StreamProperty streamProperty_;
   private String mediaType_;
   private String entityTag_;
   private String editLink_;
   private String readLink_;
   private String valuePath_;
   private boolean isDeleted_ = false;
   private boolean isOffline_ = false;
   private boolean isChanged_ = false;

   /**
    * Copies the stream property, entity set, both links, owning type, media type, entity tag,
    * offline flag and inline data. valuePath, isDeleted and isChanged start fresh. The byte array
    * is passed by reference, so changing its contents affects both links.
    */
   public StreamLink copyLink() {
      return _new1(getStreamProperty(), getEntitySet(), getReadLink(), getOwningType(), getMediaType(), isOffline(), getInlineData(), getEntityTag(), getEditLink());
   }

   /**
    * Two links are equal when both their read links and their edit links match as nullable
    * strings. Media type, tag and data are ignored. Two nulls are equal; a null and a link are
    * not.
    */
   public static boolean equal(StreamLink a, StreamLink b) {
      if ((a != null) && (b != null)) {
         return (NullableString.equal(a.getReadLink(), b.getReadLink())) && (NullableString.equal(a.getEditLink(), b.getEditLink()));
      }
      return (a == null) == (b == null);
   }

   public DataType getDataType() { return StreamDataType.STREAM_LINK; }

   public final String getEditLink() { return editLink_; }

   public final EntitySet getEntitySet() { return entitySet_; }

   public final String getEntityTag() { return entityTag_; }

   public byte[] getInlineData() { return _data; }

   /**
    * Decodes the stored bytes as UTF-8 on each call. Null data gives null text.
    */
   public String getInlineText() {
      byte[] data = _data;
      if (data != null) {
         return UTF8.toString(data);
      }
      return null;
   }

   public final String getMediaType() { return mediaType_; }

   /**
    * Goes through CheckProperty.isDefined, unlike the entity set and the links, which are returned
    * as stored.
    */
   public final StructureType getOwningType() { return CheckProperty.isDefined(this, "owningType", owningType_); }

   public final String getReadLink() { return readLink_; }

   public final StreamProperty getStreamProperty() { return CheckProperty.isDefined(this, "streamProperty", streamProperty_); }

   /**
    * 55 is the same code that StreamDataType registers for STREAM_LINK.
    */
   public int getTypeCode() { return 55; }

   public final String getValuePath() {
      synchronized (this) {
         return valuePath_;
      }
   }
   final boolean isChanged() { return isChanged_; }

   public final boolean isDeleted() { return isDeleted_; }

   public final boolean isOffline() { return isOffline_; }

   /**
    * Example: with entity set Orders, property Photo and an owning type that is the set's entity
    * type (compared by reference), the result is Orders/Photo. A different owning type, Special,
    * gives Orders/Special/Photo. With no entity set, the result is Special/Photo.
    */
   String metricBaseName() {
      StructureType myType = getOwningType();
      EntitySet mySet = getEntitySet();
      StreamProperty myProp = getStreamProperty();
      if (mySet != null) {
         if (myType == mySet.getEntityType()) {
            return CharBuffer.join3(mySet.getName(), "/", myProp.getName());
         } else {
            return CharBuffer.join5(mySet.getName(), "/", myType.getName(), "/", myProp.getName());
         }
      }
      return CharBuffer.join3(myType.getName(), "/", myProp.getName());
   }

   final void setChanged(boolean value) { isChanged_ = value; }

   public final void setDeleted(boolean value) { isDeleted_ = value; }

   public final void setEditLink(String value) { editLink_ = value; }

   public final void setEntitySet(EntitySet value) { entitySet_ = value; }

   public final void setEntityTag(String value) { entityTag_ = value; }

   public void setInlineData(byte[] value) { _data = value; }

   /**
    * Encodes the text as UTF-8. Null clears the inline data rather than storing an empty array.
    */
   public void setInlineText(String value) {
      if (value != null) {
         _data = UTF8.toBinary(value);
      } else {
         _data = null;
      }
   }

   public final void setMediaType(String value) { mediaType_ = value; }

   public final void setOffline(boolean value) { isOffline_ = value; }

   public final void setOwningType(StructureType value) { owningType_ = value; }

   public final void setReadLink(String value) { readLink_ = value; }

   public final void setStreamProperty(StreamProperty value) { streamProperty_ = value; }

   public final void setValuePath(final String value) {
      synchronized (this) {
         valuePath_ = value;
      }
   }

   public String toString() {
      AnyMap map = new AnyMap();
      map.set("@type", StringValue.of("StreamLink"));
      if (getMediaType() != null) {
         map.set("mediaType", StringValue.ofNullable(getMediaType()));
      }
      if (getEntityTag() != null) {
         map.set("entityTag", StringValue.ofNullable(getEntityTag()));
      }
      if (getReadLink() != null) {
         map.set("readLink", StringValue.ofNullable(getReadLink()));
      }
      if (getEditLink() != null) {
         map.set("editLink", StringValue.ofNullable(getEditLink()));
      }
      if (isOffline()) {
         map.set("isOffline", BooleanValue.of(true));
      }
      return map.toString();
   }

   private static StreamLink _new1(StreamProperty streamProperty, EntitySet entitySet, String readLink, StructureType owningType, String mediaType, boolean offline, byte[] inlineData, String entityTag, String editLink) {
      StreamLink x = new StreamLink();
      x.setStreamProperty(streamProperty);
      x.setEntitySet(entitySet);
      x.setReadLink(readLink);
      x.setOwningType(owningType);
      x.setMediaType(mediaType);
      x.setOffline(offline);
      x.setInlineData(inlineData);
      x.setEntityTag(entityTag);
      x.setEditLink(editLink);
      return x;
   }

}
