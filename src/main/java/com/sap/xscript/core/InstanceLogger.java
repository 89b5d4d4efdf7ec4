/*
 * Wraps a shared Logger for one instance. Each of the five log methods rewrites the message as
 * "[instance] msg" and passes the same error and detailed flag on; for example, instance "svc" and
 * message "started" give "[svc] started". The level checks go straight to the shared logger, so
 * enabling a level there enables it for every instance that wraps it.
 */
package com.sap.xscript.core;

/**
 * Logger for one instance (e.g. one service): writes through a shared logger, each message
 * prefixed with "[instance] ".
 */
public class InstanceLogger extends Logger
{
	private final String instance;
	private final Logger logger;

	public InstanceLogger(String instance, Logger logger)
	{
		this.instance = instance;
		this.logger = logger;
	}

	private String withInstance(String msg)
	{
		return CharBuffer.join4("[", instance, "] ", msg);
	}

	@Override
	public void debug(String msg, RuntimeException error, boolean detailed)
	{
		logger.debug(withInstance(msg), error, detailed);
	}

	@Override
	public void error(String msg, RuntimeException error, boolean detailed)
	{
		logger.error(withInstance(msg), error, detailed);
	}

	@Override
	public String getName()
	{
		// The name is the shared logger's own; the instance appears only in the message text.
		return logger.getName();
	}

	@Override
	public void info(String msg, RuntimeException error, boolean detailed)
	{
		logger.info(withInstance(msg), error, detailed);
	}

	@Override
	public boolean isDebugEnabled()
	{
		return logger.isDebugEnabled();
	}

	@Override
	public boolean isErrorEnabled()
	{
		return logger.isErrorEnabled();
	}

	@Override
	public boolean isInfoEnabled()
	{
		return logger.isInfoEnabled();
	}

	@Override
	public boolean isTraceEnabled()
	{
		return logger.isTraceEnabled();
	}

	@Override
	public boolean isWarnEnabled()
	{
		return logger.isWarnEnabled();
	}

	@Override
	public void trace(String msg, RuntimeException error, boolean detailed)
	{
		logger.trace(withInstance(msg), error, detailed);
	}

	@Override
	public void warn(String msg, RuntimeException error, boolean detailed)
	{
		logger.warn(withInstance(msg), error, detailed);
	}
}
