/*
 * Maps an integer status code to its reason phrase with a single switch and keeps no state. Only
 * the exact codes listed have phrases, and the hundreds class of a code is not consulted, so an
 * unlisted code such as 499 falls to the default.
 */
package com.sap.xscript.http;

/**
 * The standard reason phrase of an HTTP status code, as written after the code in a status line.
 */
public abstract class HttpStatusText
{
	/**
	 * A code without a standard phrase gives "Unknown Status", so the result is never empty.
	 */
	public static String forCode(int code)
	{
		switch (code)
		{
			// Informational 1xx codes.
			case 100:
				return "Continue";
			case 101:
				return "Switching Protocols";
			case 102:
				return "Processing";
			case 103:
				return "Early Hints";
			// Successful 2xx codes; 209 through 225 have no phrase here.
			case 200:
				return "OK";
			case 201:
				return "Created";
			case 202:
				return "Accepted";
			case 203:
				return "Non-Authoritative Information";
			case 204:
				return "No Content";
			case 205:
				return "Reset Content";
			case 206:
				return "Partial Content";
			case 207:
				return "Multi-Status";
			case 208:
				return "Already Reported";
			case 226:
				return "IM Used";
			// Redirection 3xx codes; 306 is not listed and gets the default.
			case 300:
				return "Multiple Choices";
			case 301:
				return "Moved Permanently";
			case 302:
				return "Found";
			case 303:
				return "See Other";
			case 304:
				return "Not Modified";
			case 305:
				return "Use Proxy";
			case 307:
				return "Temporary Redirect";
			case 308:
				return "Permanent Redirect";
			// Client error 4xx codes, with gaps such as 418, 420, 427 and 430 that fall to the
			// default.
			case 400:
				return "Bad Request";
			case 401:
				return "Unauthorized";
			case 402:
				return "Payment Required";
			case 403:
				return "Forbidden";
			case 404:
				return "Not Found";
			case 405:
				return "Method Not Allowed";
			case 406:
				return "Not Acceptable";
			case 407:
				return "Proxy Authentication Required";
			case 408:
				return "Request Timeout";
			case 409:
				return "Conflict";
			case 410:
				return "Gone";
			case 411:
				return "Length Required";
			case 412:
				return "Precondition Failed";
			case 413:
				return "Payload Too Large";
			case 414:
				return "URI Too Long";
			case 415:
				return "Unsupported Media Type";
			case 416:
				return "Range Not Satisfiable";
			case 417:
				return "Expectation Failed";
			case 421:
				return "Misdirected Request";
			case 422:
				return "Unprocessable Entity";
			case 423:
				return "Locked";
			case 424:
				return "Failed Dependency";
			case 425:
				return "Too Early";
			case 426:
				return "Upgrade Required";
			case 428:
				return "Precondition Required";
			case 429:
				return "Too Many Requests";
			case 431:
				return "Request Header Fields Too Large";
			case 451:
				return "Unavailable For Legal Reasons";
			// Server error 5xx codes; 509 is not listed.
			case 500:
				return "Internal Server Error";
			case 501:
				return "Not Implemented";
			case 502:
				return "Bad Gateway";
			case 503:
				return "Service Unavailable";
			case 504:
				return "Gateway Timeout";
			case 505:
				return "HTTP Version Not Supported";
			case 506:
				return "Variant Also Negotiates";
			case 507:
				return "Insufficient Storage";
			case 508:
				return "Loop Detected";
			case 510:
				return "Not Extended";
			case 511:
				return "Network Authentication Required";
			// Also reached by zero, negative numbers and anything above 511.
			default:
				return "Unknown Status";
		}
	}
}
