/*
 * Helpers for Content-Type strings: reading one parameter and detecting multipart/mixed.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringList;

public abstract class MimeType
{
	public static final String TEXT_HTML = "text/html;charset=utf-8";
	public static final String TEXT_PLAIN = "text/plain;charset=utf-8";
	private static final String MULTIPART_MIXED = "multipart/mixed";

	/**
	 * Splits on semicolons and skips the first piece, which is the media type. The name must match
	 * exactly, including case, and one pair of surrounding quotes is removed. For
	 * 'multipart/mixed; boundary="b1"' and "boundary" the result is "b1"; a null type or a missing
	 * parameter gives null.
	 */
	public static String getParameter(String type, String name)
	{
		if (type != null)
		{
			StringList paramList = StringList.split(type, ";");

			for (int i = 1, paramsLength = paramList.length(); i < paramsLength; i++)
			{
				String param = paramList.get(i);
				int index = StringFunction.indexOfChar(param, '=');
				if (index != -1)
				{
					String paramName = StringFunction.trim(StringFunction.slice(param, 0, index));
					if (StringOperator.equal(paramName, name))
					{
						String paramValue = StringFunction.trim(StringFunction.slice(param, index + 1));
						paramValue = StringFunction.removeSuffix(StringFunction.removePrefix(paramValue, "\""), "\"");
						return paramValue;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Case-insensitive substring test, so only multipart/mixed counts, with or without parameters,
	 * and other multipart subtypes give false.
	 */
	public static boolean isMultipart(String type)
	{
		if (type != null)
		{
			String lowerCase = StringFunction.toLowerCase(type);
			return StringFunction.includes(lowerCase, MULTIPART_MIXED);
		}
		else
		{
			return false;
		}
	}
}
