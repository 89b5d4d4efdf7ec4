/*
 * Splits an HTTP or HTTPS URL into scheme, authority, host, port, path, query and fragment, and
 * rebuilds text from those parts. parse removes the fragment first, then the query, then reads the
 * scheme and authority. It fills in a default port of 80 or 443 and a "/" path. Relative input is
 * accepted only when absolute is false. The query and fragment keep their leading "?" and "#", so
 * toString and pathAndQuery join the parts without adding separators.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class HttpAddress {

	private boolean absolute_ = false;
	private String scheme_ = "";
	private String authority_;
	private String host_ = "";
	private int port_ = 0;
	private String path_;
	private String query_;
	private String fragment_;

	public boolean getAbsolute() {
		return absolute_;
	}

	public String getAuthority() {
		return authority_;
	}

	public String getFragment() {
		return fragment_;
	}

	public String getHost() {
		return host_;
	}

	public String getPath() {
		return path_;
	}

	public int getPort() {
		return port_;
	}

	public String getQuery() {
		return query_;
	}

	public String getScheme() {
		return scheme_;
	}

	public static boolean isAbsolute(String address) {
		return StringFunction.indexOf(address, "://") != -1;
	}

	public static boolean isRelative(String address) {
		return !HttpAddress.isAbsolute(address);
	}

	public static HttpAddress parse(String url) {
		return parse(url, true);
	}

	public static HttpAddress parse(String url, boolean absolute) {
		String remaining = url;
		String fragment = "";
		int fragmentPos = StringFunction.indexOf(remaining, "#");

		if (fragmentPos != -1) {
			fragment = StringFunction.substring(remaining, fragmentPos);
			remaining = StringFunction.substring(remaining, 0, fragmentPos);
		}
		String query = "";
		int queryPos = StringFunction.indexOf(remaining, "?");

		if (queryPos != -1) {
			query = StringFunction.substring(remaining, queryPos);
			remaining = StringFunction.substring(remaining, 0, queryPos);
		}
		// The first "://" marks the end of the scheme. Without one, the remaining text is kept as
		// a relative path with an empty host, port 0, an empty scheme and a null authority.
		int colon = StringFunction.indexOf(remaining, "://");

		if (colon == -1) {
			if (absolute) {
				throw HttpException.withMessage("Missing URL scheme.");
			}
			String path = remaining;

			return create(path, false, "", null, query, 0, "", fragment);
		}

		String scheme = StringFunction.substring(remaining, 0, colon);
		int defaultPort;

		if (StringOperator.equal(scheme, "http")) {
			defaultPort = 80;
		} else if (StringOperator.equal(scheme, "https")) {
			defaultPort = 443;
		} else {
			throw HttpException.withMessage(CharBuffer.append3(
					"Unsupported URL scheme: ", scheme, "."));
		}

		// The authority runs from just after "://" to the next "/", or to the end of the text when
		// there is no further slash.
		int slash = StringFunction.indexOf(remaining, "/", colon + 3);

		if (slash == -1) {
			slash = remaining.length();
		}
		String authority = StringFunction.substring(remaining, colon + 3, slash);
		String path = StringFunction.substring(remaining, slash);
		String host = "";
		int port = 0;

		// A ":" counts as a port separator only if no "]" follows it. So "[::1]" keeps its
		// bracketed colons as the host and takes the default port, while "[::1]:8080" gives host
		// "[::1]" and port 8080.
		colon = StringFunction.lastIndexOf(authority, ":");
		if (colon != -1
				&& StringFunction.indexOf(authority, "]", colon) == -1) {
			host = StringFunction.substring(authority, 0, colon);
			String portStr = StringFunction.substring(authority, colon + 1);

			port = NumberParser.isInt(portStr) ? SchemaFormat.toInt(portStr)
					: 0;
			// A missing host, a non-numeric port or a port of 0 all end here, because a port that
			// fails to parse is set to 0.
			if (host.length() == 0 || port == 0) {
				throw HttpException.withMessage(CharBuffer.append2(
						"Invalid authority: ", authority));
			}
		} else {
			host = authority;
			port = defaultPort;
		}
		if (path.length() == 0) {
			path = "/";
		}
		return create(path, true, host, authority, query, port, scheme,
				fragment);
	}

	public String pathAndQuery() {
		return CharBuffer.append2(this.getPath() == null ? "" : this.getPath(),
				this.getQuery() == null ? "" : this.getQuery());
	}

	public String schemeAndAuthority() {
		if (this.getAbsolute()) {
			if (this.getAuthority() != null) {
				return CharBuffer.append3(this.getScheme(), "://",
						this.getAuthority());
			} else {
				return CharBuffer.append5(this.getScheme(), "://",
						this.getHost(), ":",
						IntFunction.toString(this.getPort()));
			}
		}
		return "";
	}

	public void setAbsolute(boolean value) {
		absolute_ = value;
	}

	public void setAuthority(String value) {
		authority_ = value;
	}

	public void setFragment(String value) {
		fragment_ = value;
	}

	public void setHost(String value) {
		host_ = value;
	}

	public void setPath(String value) {
		path_ = value;
	}

	public void setPort(int value) {
		port_ = value;
	}

	public void setQuery(String value) {
		query_ = value;
	}

	public void setScheme(String value) {
		scheme_ = value;
	}

	public String toString() {
		return CharBuffer.append4(this.schemeAndAuthority(),
				this.getPath() == null ? "" : this.getPath(),
				this.getQuery() == null ? "" : this.getQuery(),
				this.getFragment() == null ? "" : this.getFragment());
	}

	private static HttpAddress create(String path, boolean absolute,
			String host, String authority, String query, int port,
			String scheme, String fragment) {
		HttpAddress address = new HttpAddress();

		address.setPath(path);
		address.setAbsolute(absolute);
		address.setHost(host);
		address.setAuthority(authority);
		address.setQuery(query);
		address.setPort(port);
		address.setScheme(scheme);
		address.setFragment(fragment);
		return address;
	}

}
