package com.sap.xscript.core;

/**
 * The outcome of an asynchronous call: a value on success, or the error on failure.
 */
public class AsyncResult<T>
{
	/**
	 * Receives the result of an asynchronous call.
	 */
	public interface Handler<T>
	{
		void call(AsyncResult<T> result);
	}

	private final T value;
	private final RuntimeException error;

	private AsyncResult(T value, RuntimeException error)
	{
		this.value = value;
		this.error = error;
	}

	/**
	 * The error of a failed call, or null on success.
	 */
	public RuntimeException getError()
	{
		return error;
	}

	/**
	 * The value of a successful call, or null on failure.
	 */
	public T getValue()
	{
		return value;
	}

	public static <T> AsyncResult<T> failure(RuntimeException error)
	{
		return new AsyncResult<T>(null, error);
	}

	public static <T> AsyncResult<T> success(T value)
	{
		return new AsyncResult<T>(value, null);
	}
}
