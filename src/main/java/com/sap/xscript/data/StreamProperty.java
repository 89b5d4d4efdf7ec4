/*
 * Stream property that refers to two companion properties, one for the entity tag and one for the
 * media type. Both getters go through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class StreamProperty extends Property {
   private Property entityTag_;
   private Property mediaType_;

   public final Property getEntityTag() { return CheckProperty.isDefined(this, "entityTag", entityTag_); }

   public final Property getMediaType() { return CheckProperty.isDefined(this, "mediaType", mediaType_); }

   public final void setEntityTag(Property value) { entityTag_ = value; }

   public final void setMediaType(Property value) { mediaType_ = value; }

}
