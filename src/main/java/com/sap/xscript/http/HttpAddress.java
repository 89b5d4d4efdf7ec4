/*
 * Parses and rebuilds HTTP and HTTPS addresses. parse cuts off the fragment, then the query, then
 * the scheme before "://", then the authority up to the next slash, and derives host and port,
 * defaulting to 80 or 443. Relative input keeps only path, query and fragment, with absolute
 * false. relativeTo resolves a relative address against a base. toString joins scheme, authority,
 * path, query and fragment back together.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class HttpAddress{public final boolean getAbsolute(){ return absolute_; }public final String getAuthority(){ return authority_; }public final String getFragment(){ return fragment_; }public final String getHost(){ return host_; }public final String getPath(){ return path_; }public final int getPort(){ return port_; }public final String getQuery(){ return query_; }public final String getScheme(){ return scheme_; }public final void setAbsolute(boolean value_) { absolute_ = value_; }public final void setAuthority(String value_) { authority_ = value_; }public final void setFragment(String value_) { fragment_ = value_; }public final void setHost(String value_) { host_ = value_; }public final void setPath(String value_) { path_ = value_; }public final void setPort(int value_) { port_ = value_; }public final void setQuery(String value_) { query_ = value_; }public final void setScheme(String value_) { scheme_ = value_; }
	private boolean absolute_ = false;
	private String scheme_ = "";
	private String authority_;
	private String host_ = "";
	private int port_ = 0;
	private String path_;
	private String query_;
	private String fragment_;

	public static boolean isAbsolute(String address)
	{
		return StringFunction.indexOf(address, "://") != -1;
	}

	public static boolean isRelative(String address)
	{
		return !isAbsolute(address);
	}

	public static HttpAddress parse(String url)
	{
		return parse(url, true);
	}

	public static HttpAddress parse(String url, boolean absolute)
	{
		if (StringOperator.equal(url, ""))
			throw HttpException.withMessage("URL is an empty string.");

		String u = url;
		String fragment = "";
		int fpos;
		fpos = StringFunction.indexOf(u, "#");

		if (fpos != -1)
		{
			fragment = StringFunction.substring(u, fpos);
			u = StringFunction.substring(u, 0, fpos);
		}

		String query = "";
		int qpos;
		qpos = StringFunction.indexOf(u, "?");

		if (qpos != -1)
		{
			query = StringFunction.substring(u, qpos);
			u = StringFunction.substring(u, 0, qpos);
		}

		int colon;
		// Only "://" marks a scheme, so "mailto:x" counts as relative, and is rejected when an
		// absolute address is required.
		colon = StringFunction.indexOf(u, "://");

		if (colon == -1)
		{
			if (absolute)
				throw HttpException.withMessage("Missing URL scheme.");

			String path = u;
			return _new1(path, fragment, "", 0, false, null, query, "");
		}

		String scheme = StringFunction.substring(u, 0, colon);
		int defaultPort = 0;

		if (scheme.equals("http"))
			defaultPort = 80;
		else if (scheme.equals("https"))
			defaultPort = 443;
		else
			throw HttpException.withMessage(CharBuffer.join3("Unsupported URL scheme: ", scheme, "."));

		int slash;
		// The search starts after "://" so that separator's slashes are not taken as the start of
		// the path.
		slash = StringFunction.indexOf(u, "/", colon + 3);

		if (slash == -1)
			slash = u.length();

		String authority = StringFunction.substring(u, colon + 3, slash);
		String path = StringFunction.substring(u, slash);
		String host = "";
		int port = 0;
		colon = StringFunction.lastIndexOf(authority, ":");

		// A colon inside brackets belongs to an IPv6 literal, not to a port.
		if (colon != -1 && StringFunction.indexOf(authority, "]", colon) == -1)
		{
			host = StringFunction.substring(authority, 0, colon);
			String portStr = StringFunction.substring(authority, colon + 1);
			// A non-numeric port becomes 0 and is rejected below, along with an empty host. "h:80"
			// gives host "h" and port 80, while "h:" and ":80" throw. "[::1]:8080" has no ']'
			// after its last colon, so the host is "[::1]" and the port is 8080.
			port = NumberParser.isInt(portStr) ? SchemaFormat.toInt(portStr) : 0;
			
			if ((host.length() == 0) || (port == 0))
				throw HttpException.withMessage(CharBuffer.join2("Invalid authority: ", authority));
		}
		else
		{
			host = authority;
			port = defaultPort;
		}

		if (path.length() == 0)
		{
			final String pathS = "/";
			path = pathS;
		}

		return _new1(path, fragment, scheme, port, true, authority, query, host);
	}

	public String pathAndQuery()
	{
		return CharBuffer.join2(getPath() == null ? "" : getPath(), getQuery() == null ? "" : getQuery());
	}

	public HttpAddress relativeTo(HttpAddress other)
	{
		if (getAbsolute())
			return this;

		final String path = getPath();

		// A path starting with "/" replaces the base's whole path: only the base's scheme and
		// authority are kept, and this address's fragment is dropped.
		if (path != null && StringFunction.startsWith(path, "/"))
			return HttpAddress.parse(CharBuffer.join2(other.schemeAndAuthority(), pathAndQuery()));

		String prefix = other.toString();
		String suffix = this.toString();
		if (StringFunction.startsWith(suffix, "../"))
		{
			prefix = StringFunction.removeSuffix(prefix, "/");

			while (StringFunction.startsWith(suffix, "../"))
			{
				prefix = StringFunction.beforeLast(prefix, "/");
				suffix = StringFunction.slice(suffix, 3);

				if (StringFunction.endsWith(prefix, ":/"))
					throw HttpException.withMessage(CharBuffer.join2(CharBuffer.join3(CharBuffer.join2("Cannot apply relative URL '", ObjectFunction.toString(this)), "' to '", ObjectFunction.toString(other)), "'."));
			}

			suffix = CharBuffer.join2("/", suffix);
		}

		return HttpAddress.parse(CharBuffer.join2(prefix, suffix));
	}

	public String schemeAndAuthority()
	{
		if (getAbsolute())
			if (getAuthority() != null)
				return CharBuffer.join3(getScheme(), "://", getAuthority());
			else
				return CharBuffer.join5(getScheme(), "://", getHost(), ":", IntFunction.toString(getPort()));
		else
			return "";
	}

	public String toString()
	{
		return CharBuffer.join4(schemeAndAuthority(), getPath() == null ? "" : getPath(), getQuery() == null ? "" : getQuery(), getFragment() == null ? "" : getFragment());
	}

	private static HttpAddress _new1(String path, String fragment, String scheme, int port, boolean absolute, String authority, String query, String host)
	{
		final HttpAddress x = new HttpAddress();
		x.setPath(path);
		x.setFragment(fragment);
		x.setScheme(scheme);
		x.setPort(port);
		x.setAbsolute(absolute);
		x.setAuthority(authority);
		x.setQuery(query);
		x.setHost(host);
		return x;
	}
}
