/*
 * Wraps java.lang.ThreadLocal so each thread has its own Object slot; get returns null until that
 * thread calls set.
 */
package com.sap.xscript.core;

public class ThreadLocal {

    private final java.lang.ThreadLocal<Object> _value;

    public ThreadLocal()
    {
        super();
        _value = new java.lang.ThreadLocal<Object>();
    }

    public Object get()
    {
        return _value.get();
    }

    public void set(Object value)
    {
        _value.set(value);
    }
}
