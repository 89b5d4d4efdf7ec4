package com.sap.xscript.data;

/**
 * The numeric values are fixed by the constructor arguments, not by declaration order. Reordering
 * the constants does not change value().
 */
public enum RequestStatus
{
	/** Request failed to execute */
	FAILED(1),
	
	/** Request was sent */
	SENT(2),
	
	/** Request has not been sent yet */
	UNSENT(3);
	
	private int value;
	RequestStatus(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return this.value;
	}
	
	/**
	 * Inverse of value(). Any number outside 1..3, such as 0, throws IllegalArgumentException.
	 */
	public static RequestStatus of(int value)
	{
			switch(value)
		{
			case 1: return FAILED;
			case 2: return SENT;
			case 3: return UNSENT;
			default: throw new IllegalArgumentException("RequestStatus.of(" + value + ")");
		}
	}
}
