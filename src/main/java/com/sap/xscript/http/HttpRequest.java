package com.sap.xscript.http;

import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.BinaryConstant;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.DataCompression;
import com.sap.xscript.core.InstanceLogger;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.LoggerFactory;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.MutableLong;
import com.sap.xscript.core.NullableBinary;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.RuntimeIOException;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.ByteStream;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.RequestOptions;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonPretty;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlPretty;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/** Service for making requests to a remote site. */
public
class HttpRequest
{



//////////////////////////////////////////////////////////////////////////////
//
//  Procedures
//
//////////////////////////////////////////////////////////////////////////////

/**
    Closes the request or response data streams.
///
    This function should be used to close the response from the remote
    web service, especially a streaming response.
///
    It is safe to call this function multiple times.
 */
synchronized
public
void close()
    {
    if (!isActive()) return;

    if(getTraceRequest())
        {
        long rdata = _responseDataCounter.getValue();
        long rgzip = _responseGzipCounter.getValue();

        if (rdata != 0)
            trace(CharBuffer.join2(CharBuffer.join2("Response: data length = ",
                LongFunction.toString(rdata)),
                hasGzippedResponse()
                ? rgzip == 0 ? " (unzipped)" : CharBuffer.join2(", gzip length = ", LongFunction.toString(rgzip))
                : ""));
        }

    if(_responseBytes != null)
        {
        NullableObject.getValue(_responseBytes).close();
        _responseBytes = null;
        }

    if(_responseChars != null)
        {
        NullableObject.getValue(_responseChars).close();
        _responseChars = null;
        }

    if(_inputStream != null)
        {
        _inputStream = null;
        }

    HttpHandler handler_ = getHandler();


    if (handler_ != null)
        handler_.close(this);

    setActive(false);
    }


/**
    Set up to trace a request.
///
    The 'serviceName' is the name of the instance that is tracing for
    logging purposes.
///
    If 'traceRequest' is true, then basic information about the request will
    be written to the log.
    If 'traceHeaders' is true, then the request/response headers will also
    be traced. This option only applies if 'traceRequest' is true.
    If 'traceContent' is true, then the request/response content will also
    be traced. This option only applies if 'traceRequest' is true.
    If 'prettyPrint' is true, then request/response bodies formatted as XML
    and JSON will be traced using the 'pretty print' format.
*/
public
void enableTrace(
    final String serviceName,
    final boolean traceRequest,
    final boolean traceHeaders,
    final boolean traceContent,
    final boolean prettyPrint
    )
    {
    _serviceName = serviceName;
    setTraceRequest(traceRequest);
    setTraceHeaders(traceRequest && traceHeaders);
    setTraceContent(traceRequest && traceContent);
    setPrettyPrint(prettyPrint);
    }


final
Logger getLogger()
    {
    return CheckProperty.isDefined(this, "logger", logger_);
    }


/** Sends the request through the handler if one is set, otherwise via HttpURLConnection. */
void internalSend()
    {
    HttpHandler handler_ = getHandler();


    if (handler_ != null)
        {
        handler_.send(this);
        return;
        }

    try
        {
        int BUFFER_SIZE = 65536;

        URL url = new URL(getUrl());

        HttpURLConnection conn = (HttpURLConnection)(url.openConnection());

        if (_trustAllSocketFactory_ != null && conn instanceof javax.net.ssl.HttpsURLConnection)
            ((javax.net.ssl.HttpsURLConnection)conn).setSSLSocketFactory(_trustAllSocketFactory_);

        conn.setDoInput(true);

        String method = getMethod();

        conn.setRequestMethod(method);

        HttpHeaders requestHeaders = getRequestHeaders();

        for (String name : requestHeaders.keys())
            {
            String value = requestHeaders.get(name);

            conn.setRequestProperty(name, value);
            }

        ByteStream requestBytes = getRequestBytes();
        CharStream requestChars = getRequestChars();

        byte[] requestData = getRequestData();
        String requestText = getRequestText();

        if (requestBytes != null || requestChars != null || requestData != null || requestText != null)
            {
            ByteBuffer traceBuffer = _traceBytes ? new ByteBuffer() : null;

            conn.setDoOutput(true);

            OutputStream output = conn.getOutputStream();

            try
                {
                if (requestBytes != null)
                    {
                    byte[] data;

                    while ((data = requestBytes.readBinary(BUFFER_SIZE)) != null)
                        {
                        output.write(data);

                        if (_traceBytes)
                            HttpTraceContent.traceChunk(getLogger(), traceBuffer, data);
                        }

                    requestBytes.close();
                    }

                if (requestChars != null)
                    {
                    String text;

                    while ((text = requestChars.readString(BUFFER_SIZE)) != null)
                        {
                        byte[] data = UTF8.toBinary(text);

                        output.write(data);

                        if (_traceBytes)
                            HttpTraceContent.traceChunk(getLogger(), traceBuffer, data);
                        }

                    requestChars.close();
                    }


                final byte[] data = requestData;

                if (data != null)
                    {

                    output.write(requestData);

                    if (_traceBytes)
                        HttpTraceContent.traceChunk(getLogger(), traceBuffer, data);
                    }

                final String text = requestText;

                if (text != null)
                    {
                    final byte[] utf8 = UTF8.toBinary(text);

                    output.write(utf8);

                    if (_traceBytes)
                        HttpTraceContent.traceChunk(getLogger(), traceBuffer, utf8);
                    }

                output.flush();

                if (_traceBytes)
                    HttpTraceContent.traceChunk(getLogger(), traceBuffer, null);
                }
            finally
                {
                output.close();
                }
            }

        setStatus(conn.getResponseCode());
        setStatusText(StringDefault.ifNull(conn.getResponseMessage(), HttpStatusText.forCode(getStatus())));

        // collect response headers, joining repeated ones with ','
        for (int i = 1; true; i++)
            {
            String key = conn.getHeaderFieldKey(i);

            if (key == null)
                {
                if (i != 0)
                    break;
                }
            else
                {
                String value = conn.getHeaderField(i);

                if (value != null)
                    {
                    value = value.trim();

                    String oldValue = getResponseHeaders().get(key);

                    if (oldValue != null)
                        value = oldValue + "," + value;

                    getResponseHeaders().set(key, value);
                    }
                else if (i != 0)
                    break;
                }
            }

        setUnzipResponse(hasGzippedResponse());

        if (method.equals("HEAD"))
            {
            _inputStream = null;

            _responseBytes = ByteStream.empty;
            return;
            }

        try
            {
            _inputStream = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
            }
        catch (Exception ex)
            {
            _inputStream = new BufferedInputStream(conn.getErrorStream(), BUFFER_SIZE);
            }

        try
            {
            _inputStream.available();
            }
        catch (IOException __)
            {
            _inputStream = new ByteArrayInputStream (BinaryConstant.empty);
            }
        }

    catch (IOException ex)
        {
        HttpAddress info = HttpAddress.parse(url_);

        throw HttpException.withCauseAndMessage(
            new RuntimeIOException(ex), info.schemeAndAuthority());
        }
    }


/**
    Log in with the specified credentials for 'basic authorization'.
///
    When the request is sent, the 'Authorization' header will be sent.
///
    'username', and 'password' are the username and password to use for
    basic authorization.
 */
public
void login(
    final String username,
    final String password
    )
    {
    setUsername(username);
    setPassword(password);
    }


/**
    Open a new request.
///
    This function sets the request method and URL, and clears the response
    headers and any response content.
///
    'method', and 'url' are the request method and URL.
*/
public
void open(
    final String method,
    final String url
    )
    {
    setMethod(method);
    setUrl(url);
    getResponseHeaders().clear();
    setUnzipResponse(false);
    _responseBytes = null;
    _responseChars = null;
    _responseData = null;
    _responseText = null;
    _inputStream = null;
    }


private
boolean prettyTrace(
    boolean isResponse
    )
    {
    _traceBytes = getTraceContent();

    // pretty print
    if (getPrettyPrint())
        {

        HttpHeaders headers = isResponse ? getResponseHeaders() : getRequestHeaders();
        String ctype = StringFunction.toLowerCase(StringDefault.emptyIfNull(headers.get("Content-Type")));

        // multipart content is not pretty printed
        boolean multipart = StringFunction.includes(ctype, "multipart/mixed");
        if(multipart)
            return false;

        boolean json  = StringFunction.includes(ctype, "json");
        boolean xml   = StringFunction.includes(ctype, "xml");

        if (json || xml)
            {
            _traceBytes = false;

            String value = "";

            if (isResponse)
                {
                byte[] responseData = getResponseData();

                value = UTF8.toString(responseData);
                }
            else
                {
                byte[] requestData = getRequestData();

                if (requestData != null)
                    {
                    String encoding = StringFunction.toLowerCase(StringDefault.emptyIfNull(getRequestHeader("Content-Encoding")));

                    if (StringOperator.equal(encoding, "gzip"))
                        requestData = DataCompression.gunzip(NullableBinary.getValue(requestData));
                    }

                if (requestData != null)
                    value = UTF8.toString(requestData);
                else
                    value = StringDefault.emptyIfNull(getRequestText());
                }

            if (value.length() != 0)
                {
                String prefix = CharBuffer.join3( "", isResponse ? "Response" : "Request", " Content: (pretty printed)\n" );

                if (json)
                    {
                    JsonElement content = JsonElement.parse(value);
                    trace(CharBuffer.join2(prefix, JsonPretty.print(content)));
                    return true;
                    }
                else if (xml)
                    {
                    XmlDocument xmlDocument = XmlDocument.parse(value);
                    trace(CharBuffer.join2(prefix, XmlPretty.printDocument(xmlDocument)));
                    return true;
                    }

                // content is always either JSON or XML here
                throw new UndefinedException();
                }
            }
        } // pretty print

    _traceBytes = getTraceContent();

    return false;
    }



/**
    Execute HTTP request.
///
    If an exception is thrown during the send, then the request stays
    active until 'close' is called.
*/
public
void send()
    {
    if(_serviceName != null)
        {
        setLogger(new InstanceLogger(_serviceName, staticLogger));
        }
    else
        {
        setLogger(staticLogger);
        }

    if(getTraceRequest() && ! getLogger().isTraceEnabled())
        {
        // skip detailed tracing options if the log is not traceable
        setTraceHeaders(false);
        setTraceContent(false);
        setPrettyPrint(false);
        }

    // throw when active
    if (isActive())
        throw HttpException.withMessage(
            "Request is already active from a previous call to 'send' which was not closed.");

    setActive(true);

    long t1 = SystemClock.milliTime();

    _gzipAccepted = false;
    _responseDataCounter.setValue(0);
    _responseGzipCounter.setValue(0);

    if (getCompressResponse())
        {
        _gzipAccepted = true;
        }

    // accept a gzip response if requested
    if(_gzipAccepted)
        {
        setRequestHeader("Accept-Encoding", "gzip");
        }

    // normalize 'requestData' content
    if (getRequestText() != null)
        {
        setRequestData(
            UTF8.toBinary(NullableString.getValue(getRequestText())));
        setRequestText(null);
        }

    boolean gzipRequest = false;

    // compress request data automatically if big enough and available
    if (getCompressRequest()
        && getRequestData() != null
        && DataCompression.gzipAvailable())
        {

        byte[] data = NullableBinary.getValue(getRequestData());

        if (data.length >= 1000)
            {
            gzipRequest = true;
            }
        }


    if(gzipRequest)
        {
        setRequestHeader("Content-Encoding", "gzip");
        }

    // build 'Cookie' header from 'requestCookies'
    HttpCookies cookies = getRequestCookies();

    if (cookies.size() != 0)
        {
        CharBuffer cb = new CharBuffer();

        StringMap.EntryList name_value_list = cookies.entries();
        int name_value_count = name_value_list.length();

        for (int name_value_index = 0
        ;name_value_index < name_value_count
        ;name_value_index++)
            {
            StringMap.Entry name_value = name_value_list.get(name_value_index);

            String name = name_value.getKey();
            String value = name_value.getValue();

            if (cb.getLength() != 0)
                cb.append("; ");

            cb.append(name);
            cb.add('=');
            cb.append(value);
            }

        setRequestHeader("Cookie", cb.toString());
        }


    // if username&password defined, generate a 'Basic' authentication string, using base64 encoding
    if ( getUsername() != null && getPassword() != null )
        {
        String auth = CharBuffer.join3(getUsername(), ":", getPassword());
        String auth64 = Base64Binary.formatPadSafe(UTF8.toBinary(auth), true, false);
        setRequestHeader("Authorization", CharBuffer.join2("Basic ", auth64));
        }


    // trace request
    if (getTraceRequest())
        {
        String xHttpSuffix = "";

        // If X-HTTP-Method is set, display it in the trace.
        final String xHttpMethod = getRequestHeader("X-HTTP-Method");
        if(xHttpMethod != null && !NullableString.hasValue(xHttpMethod, getMethod()))
            xHttpSuffix = CharBuffer.join3(" (", xHttpMethod, ")");

        trace(CharBuffer.join5(
            "Request: ", getMethod(), xHttpSuffix, " ", getUrl()));
        }

    // trace headers
    if (getTraceHeaders())
        {
        // keep credentials out of the log
        HttpHeaders tracedHeaders = new HttpHeaders();

        for (String name : getRequestHeaders().keys())
            tracedHeaders.set(name, getRequestHeaders().get(name));

        if (tracedHeaders.get("Authorization") != null)
            tracedHeaders.set("Authorization", "***");

        trace(CharBuffer.join2("Request Headers:\n", JsonPretty.print(tracedHeaders.toJsonObject())));
        }

    // gzip request data if necessary
    if (gzipRequest)
        {
        byte[] data = NullableBinary.getValue(getRequestData());

        byte[] gzip = DataCompression.gzip(data);

        setRequestData(gzip);

        if (getTraceRequest())
            trace(CharBuffer.join3(
                CharBuffer.join2(
                    "Request: data length = ",
                    IntFunction.toString(data.length)),
                ", gzip length = ",
                IntFunction.toString(gzip.length)));
        }


    if (!gzipRequest && getTraceRequest() && getRequestData() != null)
        {
        byte[] value = NullableBinary.getValue(getRequestData());

        trace(CharBuffer.join2(
            "Request: data length = ",
            IntFunction.toString(value.length)));
        }

    _traceBytes = getTraceContent();
    // trace the request content
    if (getTraceContent() && !prettyTrace(false))
        {
        boolean notStreamed = true;

        if (getRequestBytes() != null || getRequestChars() != null
            || getRequestData() != null || getRequestText() != null)
            {
            trace("Request Content:");
            }

        notStreamed = false;

        if (notStreamed)
            {
            trace("Request Content:");

            byte[] data = NullableBinary.getValue(getRequestData());

            ByteBuffer ext = new ByteBuffer(data.length);

            ext.append(data);

            HttpTraceContent.traceData(getLogger(), ext);
            }
        }

    setStatus(0);
    setStatusText("");


    internalSend();


    if (StringOperator.equal(getStatusText(), ""))
        {
        setStatusText(HttpStatusText.forCode(getStatus()));
        }


    // parse 'Set-Cookie' response header, update 'responseCookies' subobject

    final String type = "Set-Cookie";

    String setCookie = getResponseHeaders().get(type);

    if (setCookie != null)
        {
        int startPos = 0;

        while (true)
            {
            int equalPos = StringFunction.indexOf(setCookie, "=", startPos);

            if (equalPos == -1)
                break;

            int commaPos = StringFunction.indexOf(setCookie, ",", equalPos + 1);
            int endValue = StringFunction.indexOf(setCookie, ";", equalPos + 1);

            if (commaPos != -1 && (endValue == -1 || endValue > commaPos))
                endValue = commaPos;

            if (endValue == -1)
                endValue = setCookie.length();

            String cookieName = StringFunction.trim(StringFunction.substring(setCookie, startPos, equalPos));
            String cookieValue = StringFunction.trim(StringFunction.substring(setCookie, equalPos + 1, endValue));

            getResponseCookies().set(cookieName, cookieValue);

            if (commaPos == -1)
                    break;

            startPos = commaPos + 1;
            }
        }


    // trace data
    if (getTraceRequest())
        {
        long rdata = _requestDataCounter.getValue();

        if (rdata != 0)
            trace(CharBuffer.join2(
                CharBuffer.join2(
                    "Request: data length = ",
                    LongFunction.toString(rdata)),
                ""));
        }

    long t2 = SystemClock.milliTime();
    long ms = t2-t1;


    if(getTraceRequest())
        {
        trace(CharBuffer.join2(
            CharBuffer.join5(
                CharBuffer.join2(
                    "Response: status code = ", 
                    IntFunction.toString(getStatus())),
                ", status text = ",
                getStatusText(),
                ", time = ",
                LongFunction.toString(ms)),
            " ms"));
        }


    if (getTraceHeaders())
        {
        trace(CharBuffer.join2("Response Headers:\n", JsonPretty.print(getResponseHeaders().toJsonObject())));
        }

    _traceBytes = getTraceContent();
    if (getTraceContent())
        {
        boolean deferContent = true;
        boolean contentTraceDone = true;

        // with pretty print and no streaming, read the full response data now
        if (getPrettyPrint() && !getStreamResponse())
            {
            deferContent = false;
            }

        if (contentTraceDone)
            {

            String prefix = "Response Content:";

            if (!deferContent && !prettyTrace(true))
                {
                // not streaming: read the whole response and trace it
                trace("Response Content:");

                byte[] responseData = getResponseData();

                ByteBuffer ext = new ByteBuffer(responseData.length);

                ext.append(responseData);

                HttpTraceContent.traceData(getLogger(), ext);
                }
            else if (deferContent)
                {
                trace("Response Content:");
                }
            }
        }
    }


boolean hasGzippedResponse()
    {
    String contentEncoding = getResponseHeader("Content-Encoding");

    return contentEncoding != null && StringOperator.equal(StringFunction.toLowerCase(NullableString.getValue(contentEncoding)), "gzip");
    }


/**
    Trace a message displayed in the log.
 */
void trace(final String message)
    {
    if(getTraceHeaders() || getTraceContent())
        getLogger().trace(message);
    else
        getLogger().debug(message);
    }


/**
    Disable HTTPS certificate validation for all HTTPS connections of this class.
 */
public static
void trustAllServerCertificates()
    {
     set_canTrustAllServerCertificates(true);

     javax.net.ssl.TrustManager trustAllCerts[] = new javax.net.ssl.TrustManager[]
     { new javax.net.ssl.X509TrustManager()
         {
         public java.security.cert.X509Certificate[] getAcceptedIssuers()
             {
             return null;
             }

         public void checkClientTrusted(
             final java.security.cert.X509Certificate[] certs,
             final String                               authType)
                 {
                 }

         public void checkServerTrusted(
             final java.security.cert.X509Certificate[] certs,
             final String                               authType)
             {
             }
         } };

     try
         {
         javax.net.ssl.SSLContext sc
             = javax.net.ssl.SSLContext.getInstance("SSL");

         sc.init(null, trustAllCerts, new java.security.SecureRandom());

         _trustAllSocketFactory_ = sc.getSocketFactory();
         }

     // transform all checked to unchecked exceptions

     catch (final RuntimeException ex)
         {
         throw ex;
         }
     catch (final Exception ex)
         {
         throw new RuntimeException(ex);
         }
    }



//////////////////////////////////////////////////////////////////////////////
//
//  Properties
//
//////////////////////////////////////////////////////////////////////////////



public static
boolean getCanTrustAllServerCertificates()
    {
    boolean result = false;

    result = get_canTrustAllServerCertificates();

    return result;
    }



public
void setInputStream(final InputStream stream)
    {
    _inputStream = stream;
    }


private static volatile boolean _canTrustAllServerCertificates_ = false;

private static volatile javax.net.ssl.SSLSocketFactory _trustAllSocketFactory_ = null;



/**
    Background file.
 */
private String backgroundFile_;
public final String getBackgroundFile() { return backgroundFile_; }
public final void setBackgroundFile(String value) { backgroundFile_ = value; }


/**
    Background name.
 */
private String backgroundName_;
public final String getBackgroundName() { return backgroundName_; }
public final void setBackgroundName(String value) { backgroundName_ = value; }


private boolean isActive_ = false;


private Logger logger_;

private static Logger staticLogger = LoggerFactory.getLogger("sap.xs.odata.http");

private String _serviceName;


/**
    Indicates whether or not to compress the request data using gzip.
///
    The request data is only compressed if gzip is available and the data
    is at least 1000 bytes long.
 */
private boolean compressRequest_ = false;
public final boolean getCompressRequest() { return compressRequest_; }
public final void setCompressRequest(boolean value) { compressRequest_ = value; }


/**
    Indicates whether or not to accept a gzip compressed response.
/// ===Notes===
    By default this option is enabled.
*/
private boolean compressResponse_ = true;
public final boolean getCompressResponse() { return compressResponse_; }
public final void setCompressResponse(boolean value) { compressResponse_ = value; }


private InputStream _inputStream;


/**
    Optional handler which sends and closes the request instead of
    HttpURLConnection.
 */
private HttpHandler handler_;
public final HttpHandler getHandler() { return handler_; }
public final void setHandler(HttpHandler value) { handler_ = value; }


private int version_ = 11;
public final int getVersion() { return version_; }
public final void setVersion(int value) { version_ = value; }

/**
    Internal logger.
*/
final void setLogger(Logger value) { logger_ = value; }


/**
    The method portion of the request line.
 */
private String method_ = "";
public final String getMethod() { return method_; }
public final void setMethod(String value) { method_ = value; }


/**
    The password for basic authorization.
///
    This can also be set via the 'login' method.
 */
private String password_;
public final String getPassword() { return password_; }
public final void setPassword(String value) { password_ = value; }


/**
    Indicates that JSON/XML request/response content should be 'pretty printed'.
/// ===Notes===
    This flag is only applicable if the 'traceContent' option is turned on and the
    content type is XML or JSON.
///
    During tracing, request and response content bodies of appropriate
    content-types will be formatted in a more human-readable format.
 */
private boolean prettyPrint_ = false;
public final boolean getPrettyPrint() { return prettyPrint_; }
public final void setPrettyPrint(boolean value) { prettyPrint_ = value; }


/** The request body bytes. */
private ByteStream requestBytes_;
public final ByteStream getRequestBytes() { return requestBytes_; }
public final void setRequestBytes(ByteStream value) { requestBytes_ = value; }


/**
    The request body.
 */
private CharStream requestChars_;
public final CharStream getRequestChars() { return requestChars_; }
public final void setRequestChars(CharStream value) { requestChars_ = value; }


/**
    Request cookies.
///
    When the request is sent, the 'Cookie' header is generated from these.
 */
private HttpCookies requestCookies_ = new HttpCookies();
public final HttpCookies getRequestCookies() { return requestCookies_; }
public final void setRequestCookies(HttpCookies value) { requestCookies_ = value; }

public String getRequestCookie(String name) { return getRequestCookies().get(name); }
public void setRequestCookie(String name, String value) { getRequestCookies().set(name, value); }



/**
    The request body binary data.
/// ===Notes===
    When the request is sent, this property is set from 'requestText' if
    that is set.
 */
private byte[] _requestData;
public byte[] getRequestData()
    {
    return _requestData;
    }
public void setRequestData(byte[] value)
    {
    _requestData = value;
    }


/**
    Returns the request headers.
/// ===Notes===
    HttpRequest automatically sets the following headers:
    * 'Accept-Encoding' if 'compressResponse' is set.
    * 'Content-Encoding' if the request data is compressed.
    * 'Cookie' from the request cookies.
    * 'Authorization' from the username and password.
 */
private HttpHeaders requestHeaders_ = new HttpHeaders();
public final HttpHeaders getRequestHeaders() { return requestHeaders_; }
public final void setRequestHeaders(HttpHeaders value) { requestHeaders_ = value; }

public String getRequestHeader(String name) { return getRequestHeaders().get(name); }
public void setRequestHeader(String name, String value) { getRequestHeaders().set(name, value); }


/**
    Indicates the streaming behavior of HttpRequest during request.
 */
private boolean streamRequest_ = true;
public final boolean getStreamRequest() { return streamRequest_; }
public final void setStreamRequest(boolean value) { streamRequest_ = value; }



/**
    Indicates the streaming behavior of HttpRequest during response.
 */
private boolean streamResponse_ = true;
public final boolean getStreamResponse() { return streamResponse_; }
public final void setStreamResponse(boolean value) { streamResponse_ = value; }


/**
    Request options.
 */
private RequestOptions requestOptions_ = RequestOptions.none;
public final RequestOptions getRequestOptions() { return requestOptions_; }
public final void setRequestOptions(RequestOptions value) { requestOptions_ = value; }


/**
    The request body text.
 */
private String requestText_;
public final String getRequestText() { return requestText_; }
public final void setRequestText(String value) { requestText_ = value; }


/**
    Response cookies.
///
    These are generated from the 'Set-Cookie' header returned by the server.
 */
private HttpCookies responseCookies_ = new HttpCookies();
public final HttpCookies getResponseCookies() { return responseCookies_; }
public final void setResponseCookies(HttpCookies value) { responseCookies_ = value; }

public String getResponseCookie(String name) { return getResponseCookies().get(name); }
public void setResponseCookie(String name, String value) { getResponseCookies().set(name, value); }




private MutableLong _requestDataCounter = new MutableLong();


private MutableLong _requestGzipCounter = new MutableLong();



/**
    The response body bytes.
 */
public ByteStream getResponseBytes()
        {
        if (_responseBytes != null)
            {
            return _responseBytes;
            }
        else if (_responseChars != null)
            {
            setResponseBytes(ByteStream.fromText(_responseChars));

            return getResponseBytes();
            }
        else if (_responseData != null)
            {
            setResponseBytes(ByteStream.fromBinary(_responseData));

            return getResponseBytes();
            }
        else if (_responseText != null)
            {
            setResponseBytes(ByteStream.fromBinary(UTF8.toBinary(_responseText)));

            return getResponseBytes();
            }
        else if(_inputStream == null)
            {
            throw HttpException.withMessage("Cannot access response content because input stream is closed.");
            }
        else
            {
            if(unzipResponse_)
                {
                _inputStream = new HttpCountedInput(_inputStream, _responseGzipCounter);

                try
                    {
                    _inputStream = new GZIPInputStream(_inputStream);
                    }
                catch(IOException ex)
                    {
                    throw HttpException.withCause(new RuntimeIOException(ex));
                    }
                }

            _inputStream = new BufferedInputStream(_inputStream);

            if(_traceBytes)
                {
                _responseBytes = HttpInputTracing.wrapAndTrace(
                    getLogger(),
                    ByteStream.fromInput(_inputStream),
                    _responseDataCounter);
                }
            else
                {
                _inputStream = new HttpCountedInput(_inputStream, _responseDataCounter);

                _responseBytes = ByteStream.fromInput(_inputStream);
                }

            return _responseBytes;
            }
        }
public void setResponseBytes(ByteStream value)
        {
        _responseBytes = value;
        }
private ByteStream _responseBytes;


/**
    Response body in character format.
 */
public CharStream getResponseChars()
        {
        if (_responseBytes != null)
            {
            setResponseChars(_responseBytes.asText());

            return getResponseChars();
            }
        else if (_responseChars != null)
            {
            return _responseChars;
            }
        else if (_responseData != null)
            {
            setResponseChars(ByteStream.fromBinary(_responseData).asText());

            return getResponseChars();
            }
        else if (_responseText != null)
            {

            setResponseChars(CharStream.fromString(_responseText));

            return getResponseChars();
            }
        else if(_inputStream == null)
            {
            throw HttpException.withMessage("Cannot access response content because input stream is closed.");
            }
        else
            {

            if(unzipResponse_)
                {
                _inputStream = new HttpCountedInput(_inputStream, _responseGzipCounter);

                try
                    {
                    _inputStream = new GZIPInputStream(_inputStream);
                    }
                catch(IOException ex)
                    {
                    throw HttpException.withCause(new RuntimeIOException(ex));
                    }

                }

            if(_traceBytes)
                {
                _inputStream = ByteStream.toInput(HttpInputTracing.wrapAndTrace(
                    getLogger(),
                    ByteStream.fromInput(_inputStream),
                    _responseDataCounter));
                }
            else
                {
                _inputStream = new HttpCountedInput(_inputStream, _responseDataCounter);
                }

            _responseChars = CharStream.fromInput(_inputStream);

            return _responseChars;
            }
        }
public void setResponseChars(CharStream value)
        {
        _responseBytes = null;
        _responseChars = value;
        _responseData = null;
        _responseText = null;
        }
private CharStream _responseChars;


/**
    The response body binary data.
 */
public byte[] getResponseData()
        {
        if (_responseBytes != null)
            {
            setResponseData(_responseBytes.readAndClose());

            return getResponseData();
            }
        else if (_responseChars != null)
            {
            setResponseData(UTF8.toBinary(_responseChars.readAndClose()));

            return getResponseData();
            }
        else if (_responseData != null)
            {
            return _responseData;
            }
        else if (_responseText != null)
            {
            setResponseData(UTF8.toBinary(_responseText));

            return getResponseData();
            }
        else
            {
            setResponseData(getResponseBytes().readAndClose());

            return getResponseData();
            }
        }
public void setResponseData(byte[] value)
        {
        _responseBytes = null;
        _responseChars = null;
        _responseData = value;
        _responseText = null;
        }
private byte[] _responseData;


public long getResponseDataCount() { return _responseDataCounter.getValue(); }
private MutableLong _responseDataCounter = new MutableLong();


/**
    Number of compressed bytes read from a gzip response.
 */
public long getResponseGzipCount() { return _responseGzipCounter.getValue(); }
private MutableLong _responseGzipCounter = new MutableLong();


/**
    Headers returned by the remote server.
/// ===Notes===
    Use the 'open' method to clear old headers from a previous request.
 */
public final HttpHeaders getResponseHeaders() { return responseHeaders_; }
public final void setResponseHeaders(HttpHeaders value) { responseHeaders_ = value; }
private HttpHeaders responseHeaders_ = new HttpHeaders();

public String getResponseHeader(String name) { return getResponseHeaders().get(name); }
public void setResponseHeader(String name, String value) { getResponseHeaders().set(name, value); }



/**
    The response body.
 */
public String getResponseText()
        {
        if (_responseBytes != null)
            {
            setResponseText(
                UTF8.toString( _responseBytes.readAndClose() )
            );

            return getResponseText();
            }
        else if (_responseChars != null)
            {
            setResponseText(_responseChars.readAndClose());

            return getResponseText();
            }
        else if (_responseData != null)
            {
            setResponseText( UTF8.toString( _responseData ) );

            return getResponseText();
            }
        else if (_responseText != null)
            {
            return _responseText;
            }
        else
            {
            setResponseText(getResponseChars().readAndClose());

            return getResponseText();
            }
        }
public void setResponseText(String value)
        {
        _responseBytes = null;
        _responseChars = null;
        _responseData = null;
        _responseText = value;
        }
private String _responseText;


/**
    Check if the response content is held as bytes.
 */
public boolean hasResponseBytes()
    {
    return _responseBytes != null;
    }


/**
    Check if the response content is held as characters.
 */
public boolean hasResponseChars()
    {
    return _responseChars != null;
    }


/**
    Check if the response content is held as binary data.
 */
public boolean hasResponseData()
    {
    return _responseData != null;
    }


/**
    Check if the response content is held as text or characters.
 */
public boolean hasResponseText()
    {
    return _responseText != null || _responseChars != null;
    }


/**
    The HTTP status code returned by the server in response to the request.
 */
private int status_ = 0;
public final int getStatus() { return status_; }
public final void setStatus(int value) { status_ = value; }


/**
    The HTTP status text returned by the server in response to the
    request.
 */
private String statusText_ = "";
public final String getStatusText() { return statusText_; }
public final void setStatusText(String value) { statusText_ = value; }


/**
    Request destination URL.
 */
private String url_ = "";
public final String getUrl() { return url_; }
public final void setUrl(String value) { url_ = value; }


/**
    The username for basic authorization.
///
    This can also be set via the 'login' method.
 */
private String username_;
public final String getUsername() { return username_; }
public final void setUsername(String value) { username_ = value; }


private boolean traceRequest_ = false;
public final boolean getTraceRequest() { return traceRequest_; }
public final void setTraceRequest(boolean value) { traceRequest_=value; }


private boolean traceHeaders_ = false;
public final boolean getTraceHeaders() { return traceHeaders_; }
public final void setTraceHeaders(boolean value) { traceHeaders_=value; }


private boolean traceContent_ = false;
public final boolean getTraceContent() { return traceContent_; }
public final void setTraceContent(boolean value) { traceContent_=value; }


private boolean _traceBytes = false;


private boolean unzipResponse_ = false;
public final boolean getUnzipResponse() { return unzipResponse_; }
public final void setUnzipResponse(boolean value) { unzipResponse_=value; }


private boolean _gzipAccepted = false;


public final boolean isActive() { return isActive_; }
public final void setActive(boolean value) { isActive_ = value; }


private static boolean get_canTrustAllServerCertificates()
    {
    return _canTrustAllServerCertificates_;
    }

private static void set_canTrustAllServerCertificates(final boolean value)
    {
    _canTrustAllServerCertificates_ = value;
    }

}
