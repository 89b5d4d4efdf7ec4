/*
 * Sets a bean property from text by reflection. It finds a public one-argument setter by name,
 * converts the text to the setter's parameter type and invokes it.
 */
package com.sap.xscript.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class JavaBean
{
	/**
	 * Calls the bean's public one-argument setter for name (e.g. "url" calls setUrl), with value
	 * converted to the setter's parameter type: String, int, long or boolean (or their boxes).
	 * Throws UsageException when the bean has no such setter.
	 */
	public static void setProperty(Object bean, String name, String value)
	{
		String setter = CharBuffer.join2("set", StringFunction.upperFirst(name));
		// getMethods lists public methods, including inherited ones, in no set order, so among
		// several matching overloads the first supported one found wins.
		for (Method method : bean.getClass().getMethods())
		{
			if (!method.getName().equals(setter) || method.getParameterCount() != 1)
				continue;
			Class<?> type = method.getParameterTypes()[0];
			// Setters with other parameter types are skipped so that an overload with a supported
			// type can still match. If none matches, the loop ends in UsageException.
			Object argument;
			// Integer.valueOf and Long.valueOf throw NumberFormatException for bad text, and that
			// exception escapes as it is. Boolean.valueOf gives true only for "true" in any case.
			if (type == String.class)
				argument = value;
			else if (type == int.class || type == Integer.class)
				argument = Integer.valueOf(value);
			else if (type == long.class || type == Long.class)
				argument = Long.valueOf(value);
			else if (type == boolean.class || type == Boolean.class)
				argument = Boolean.valueOf(value);
			else
				continue;
			try
			{
				method.invoke(bean, argument);
				return;
			}
			catch (IllegalAccessException ex)
			{
				throw UnexpectedException.withCause(new RuntimeException(ex));
			}
			catch (InvocationTargetException ex)
			{
				Throwable cause = ex.getCause();
				// A runtime exception thrown by the setter itself is rethrown unchanged; checked
				// exceptions and errors are wrapped as UnexpectedException.
				throw cause instanceof RuntimeException ? (RuntimeException) cause : UnexpectedException.withCause(new RuntimeException(cause));
			}
		}
		throw UsageException.withMessage(CharBuffer.join4("No setter for property '", name, "' in ", ClassName.of(bean)));
	}
}
