/*
 * Mutable holder for one MIME part: its headers, a content reader, a content id, and fields for an
 * embedded HTTP request (method and URI) or response (status code and text). The defaults are the
 * shared HttpHeaders.empty, empty strings, false flags and status 0, while content and contentID
 * start unset.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.CheckProperty;

public class MimePart
{

  private HttpHeaders headers_;
  private MimeStreamReader content_;
  private String contentID_;
  private boolean isMultipart_;
  private boolean isRequest_;
  private boolean isResponse_;
  private String httpMethod_;
  private String requestURI_;
  private int statusCode_;
  private String statusText_;

  public MimePart()
  {
    // getHeaders returns this shared instance until setHeaders is called, so a part that needs its
    // own headers should be given a new HttpHeaders.
    this.headers_ = HttpHeaders.empty;
    this.isMultipart_ = false;
    this.isRequest_ = false;
    this.isResponse_ = false;
    this.httpMethod_ = "";
    this.requestURI_ = "";
    this.statusCode_ = 0;
    this.statusText_ = "";

  }

  /**
   * Goes through CheckProperty.isDefined with the property name, unlike getContentID, which
   * returns its field as it is, null included.
   */
  public final MimeStreamReader getContent()
  {
    return CheckProperty.isDefined(this, "content",
      this.content_);
  }

  public final String getContentID()
  {
    return this.contentID_;
  }

  public final HttpHeaders getHeaders()
  {
    return this.headers_;
  }

  public final String getHttpMethod()
  {
    return this.httpMethod_;
  }

  public final String getRequestURI()
  {
    return this.requestURI_;
  }

  public final int getStatusCode()
  {
    return this.statusCode_;
  }

  public final String getStatusText()
  {
    return this.statusText_;
  }

  public final boolean isMultipart()
  {
    return this.isMultipart_;
  }

  /**
   * isRequest and isResponse are separate flags, and nothing in this class keeps them exclusive.
   */
  public final boolean isRequest()
  {
    return this.isRequest_;
  }

  public final boolean isResponse()
  {
    return this.isResponse_;
  }

  public final void setContent(MimeStreamReader prm_content)
  {
    this.content_ = prm_content;
  }

  public final void setContentID(String prm_contentID)
  {
    this.contentID_ = prm_contentID;
  }

  public final void setHeaders(HttpHeaders prm_headers)
  {
    this.headers_ = prm_headers;
  }

  public final void setHttpMethod(String prm_httpMethod)
  {
    this.httpMethod_ = prm_httpMethod;
  }

  public final void setMultipart(boolean prm_isMultipart)
  {
    this.isMultipart_ = prm_isMultipart;
  }

  public final void setRequest(boolean prm_isRequest)
  {
    this.isRequest_ = prm_isRequest;
  }

  public final void setRequestURI(String prm_requestURI)
  {
    this.requestURI_ = prm_requestURI;
  }

  public final void setResponse(boolean prm_isResponse)
  {
    this.isResponse_ = prm_isResponse;
  }

  public final void setStatusCode(int prm_statusCode)
  {
    this.statusCode_ = prm_statusCode;
  }

  public final void setStatusText(String prm_statusText)
  {
    this.statusText_ = prm_statusText;
  }

}
