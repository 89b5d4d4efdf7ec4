/*
 * Turns the requests gathered in an UploadBatch into a single POST whose body is a multipart/mixed
 * document. batchRequest walks the requests in the order they were added and writes each one as a
 * MIME request part. Runs of requests with the same transaction ID are nested inside a change-set
 * part. The whole body is buffered in memory and then attached, so the caller gets back a request
 * that is ready to send.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.http.MimePart;
import com.sap.xscript.http.MimeStreamWriter;

/**
 * Writes the batch's requests as one multipart/mixed "$batch" POST. Each request is a part whose
 * Content-ID is its pending request ID; adjacent requests of one atomicity group form a change
 * set. The server is asked to continue after a failed request.
 */
class UploadMimeBatch extends UploadBatch {

   public HttpRequest batchRequest(OnlineODataProvider onlineProvider, RequestOptions options) {
      String batchURL = CharBuffer.join2(onlineProvider.currentServiceRoot(), "$batch");
      HttpRequest httpRequest = onlineProvider.getHttpRequest("POST", batchURL, options);
      // A random GUID keeps the boundary from appearing inside any part body, and the Content-Type
      // header below must carry the same boundary.
      String batchBoundary = CharBuffer.join2("B_", StringFunction.toUpperCase(GuidValue.random().toString32()));
      ByteBuffer batchBuffer = new ByteBuffer();
      MimeStreamWriter batchStream = MimeStreamWriter.newMultipart(batchBoundary, ByteStream.toBuffer(batchBuffer));
      httpRequest.setRequestHeader("Accept", "multipart/mixed");
      httpRequest.setRequestHeader("Content-Type", CharBuffer.join2("multipart/mixed; boundary=", batchBoundary));
      httpRequest.setRequestHeader("Prefer", "odata.continue-on-error");
      // Request parts go to the top-level stream, or to the nested stream of the change set while
      // a group is open.
      MimeStreamWriter partStream = batchStream;
      String inTransaction = null;
      int count = length();
      for (int index = 0; index < count; index++) {
         String transactionID = getTransactionID(index);
         // A change of atomicity group closes the open change set; a group opens a new one.
         if (inTransaction != null && NullableString.notEqual(inTransaction, transactionID)) {
            partStream.close();
            partStream = batchStream;
            inTransaction = null;
         }
         // Example: groups null, A, A, B give a bare part, then a change set with two parts, then
         // a second change set that opens once A's is closed.
         if (transactionID != null && inTransaction == null) {
            MimePart changeSetPart = new MimePart();
            changeSetPart.setHeaders(new HttpHeaders());
            changeSetPart.setMultipart(true);
            batchStream.writePart(changeSetPart);
            partStream = batchStream.nestedStream();
            inTransaction = transactionID;
         }
         HttpRequest request = getHttpRequest(index);
         MimePart part = new MimePart();
         part.setHeaders(request.getRequestHeaders());
         part.setRequest(true);
         part.setContentID(LongFunction.toString(getRequestID(index)));
         part.setRequestURI(request.getUrl());
         part.setHttpMethod(request.getMethod());
         partStream.writePart(part);
         byte[] data = request.getRequestData();
         if (data != null) {
            partStream.writeBinary(data);
         }
      }
      // The last change set is still open after the loop and must be closed before the outer
      // stream.
      if (inTransaction != null) {
         partStream.close();
      }
      batchStream.close();
      onlineProvider.setODataVersion(httpRequest);
      httpRequest.setRequestData(batchBuffer.toBinary());
      return httpRequest;
   }

}
