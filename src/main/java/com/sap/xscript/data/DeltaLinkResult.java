/*
 * Plain holder written through setters; only downloadQuery and entitySet are read through
 * CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * Queued by EntityDownloadThread once a download query's response has been handed on: the
 * delta link and next link the service returned for it (either may be null).
 */
class DeltaLinkResult {
   private DownloadQuery downloadQuery_;
   private EntitySet entitySet_;
   private String deltaLink_;
   private String nextLink_;

   /**
    * Unlike getDownloadQuery and getEntitySet, this getter and getNextLink skip
    * CheckProperty.isDefined and return the field as stored.
    */
   public final String getDeltaLink() { return deltaLink_; }

   public final DownloadQuery getDownloadQuery() { return CheckProperty.isDefined(this, "downloadQuery", downloadQuery_); }

   public final EntitySet getEntitySet() { return CheckProperty.isDefined(this, "entitySet", entitySet_); }

   public final String getNextLink() { return nextLink_; }

   public final void setDeltaLink(String value) { deltaLink_ = value; }

   public final void setDownloadQuery(DownloadQuery value) { downloadQuery_ = value; }

   public final void setEntitySet(EntitySet value) { entitySet_ = value; }

   public final void setNextLink(String value) { nextLink_ = value; }

}
