/*
 * Plain holder filled through setters and read back through getters; getDownloadQuery,
 * getEntitySet and the entity list all go through CheckProperty.isDefined with their property
 * names.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * Queued by EntityDownloadThread: the entities one download query's response brought, with the
 * entity set and download query they belong to, to be persisted by the downloading thread.
 */
class BatchFromDownload {
   private DownloadQuery downloadQuery_;
   private EntitySet entitySet_;
   private EntityValueList entities_;

   /**
    * get and length both read the list through getEntities, so they share its
    * CheckProperty.isDefined check on entities.
    */
   public final EntityValue get(int index) { return getEntities().get(index); }

   public final DownloadQuery getDownloadQuery() { return CheckProperty.isDefined(this, "downloadQuery", downloadQuery_); }

   private final EntityValueList getEntities() { return CheckProperty.isDefined(this, "entities", entities_); }

   public final EntitySet getEntitySet() { return CheckProperty.isDefined(this, "entitySet", entitySet_); }

   public final int length() { return getEntities().length(); }

   public final void setDownloadQuery(DownloadQuery value) { downloadQuery_ = value; }

   public final void setEntities(EntityValueList value) { entities_ = value; }

   public final void setEntitySet(EntitySet value) { entitySet_ = value; }

}
