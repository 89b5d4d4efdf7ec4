/*
 * Keeps three parallel lists that add always fills together, so index i in each list refers to the
 * same request. Each getter reads one list, and length counts requestIDs_, which stays equal to
 * the other two.
 */
package com.sap.xscript.data;

import com.sap.xscript.http.HttpRequest;

/**
 * The requests of one batch upload, in the order they are added, each with its pending request
 * ID and its atomicity group (null when it has none).
 */
class UploadBatch {
   private LongList requestIDs_ = new LongList();
   private ObjectList httpRequests_ = new ObjectList();
   private ObjectList transactionIDs_ = new ObjectList();

   public void add(long requestID, HttpRequest httpRequest, String transactionID) {
      requestIDs_.add(requestID);
      httpRequests_.add(httpRequest);
      transactionIDs_.add(transactionID);
   }

   final HttpRequest getHttpRequest(int index) { return Any_as_http_HttpRequest.cast(httpRequests_.get(index)); }

   final long getRequestID(int index) { return requestIDs_.get(index); }

   /**
    * Reading the untyped list and casting to String lets a request with no group come back as
    * null.
    */
   final String getTransactionID(int index) { return (String) transactionIDs_.getUntypedList().get(index); }

   final int length() { return requestIDs_.length(); }

}
