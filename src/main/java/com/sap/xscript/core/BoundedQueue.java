package com.sap.xscript.core;

public class BoundedQueue
{
    /**
     * Ring buffer of maxCount slots; getIndex is the next slot to read, putIndex the next to
     * write, and count (0 to maxCount) is how many slots hold items.
     */
    private UntypedList queue;
    private int getIndex;
    private int putIndex;
    private int maxCount;
    private int count;
    /**
     * Guards every field below; both condition variables are built on this same mutex.
     */
    private ReentrantMutex mutex;
    private ConditionVariable notEmpty;
    private ConditionVariable notFull;

    private BoundedQueue()
    {
    }

    /**
     * Blocks until an item exists, then takes the oldest one in first-in, first-out order.
     */
    public Object dequeue()
    {
        ReentrantMutex m = getMutex();
        m.lock();
        // Rechecks after each wakeup, since another consumer may have emptied the queue first.
        while (getCount() == 0)
        {
            getNotEmpty().await();
        }
        int index = getGetIndex();
        Object item = getQueue().get(index);
        // Clears the slot so the buffer no longer references a taken item.
        getQueue().set(index, null);
        // Wraps around the buffer: with maxCount 3, index 2 advances to 0.
        setGetIndex((index + 1) % getMaxCount());
        setCount(getCount() - 1);
        // Wakes one producer that is blocked on a full queue.
        getNotFull().signal();
        m.unlock();
        return item;
    }

    /**
     * Blocks while all maxCount slots are filled, then stores the item at putIndex.
     */
    public void enqueue(Object item)
    {
        ReentrantMutex m = getMutex();
        m.lock();
        while (getCount() == getMaxCount())
        {
            getNotFull().await();
        }
        int index = getPutIndex();
        getQueue().set(index, item);
        // Same wraparound as dequeue, so putIndex trails getIndex by count slots modulo maxCount.
        setPutIndex((index + 1) % getMaxCount());
        setCount(getCount() + 1);
        // Wakes one consumer that is blocked on an empty queue.
        getNotEmpty().signal();
        m.unlock();
    }

    private int getCount()
    {
        return count;
    }

    private int getGetIndex()
    {
        return getIndex;
    }

    /**
     * Starts empty, with both indexes at 0 and both condition variables tied to one new mutex.
     */
    public static BoundedQueue getInstance(int size)
    {
        ReentrantMutex m = new ReentrantMutex();
        return create(
            new ConditionVariable(m),
            new UntypedList(size, null, size),
            0,
            0,
            m,
            size,
            0,
            new ConditionVariable(m));
    }

    private int getMaxCount()
    {
        return maxCount;
    }

    private ReentrantMutex getMutex()
    {
        return mutex;
    }

    private ConditionVariable getNotEmpty()
    {
        return notEmpty;
    }

    private ConditionVariable getNotFull()
    {
        return notFull;
    }

    private int getPutIndex()
    {
        return putIndex;
    }

    private UntypedList getQueue()
    {
        return queue;
    }

    private void setCount(int value)
    {
        count = value;
    }

    private void setGetIndex(int value)
    {
        getIndex = value;
    }

    private void setMaxCount(int value)
    {
        maxCount = value;
    }

    private void setMutex(ReentrantMutex value)
    {
        mutex = value;
    }

    private void setNotEmpty(ConditionVariable value)
    {
        notEmpty = value;
    }

    private void setNotFull(ConditionVariable value)
    {
        notFull = value;
    }

    private void setPutIndex(int value)
    {
        putIndex = value;
    }

    private void setQueue(UntypedList value)
    {
        queue = value;
    }

    /**
     * Takes its arguments in a different order from the fields, so getInstance must pass notFull
     * first and notEmpty last.
     */
    private static BoundedQueue create(
        ConditionVariable notFull,
        UntypedList queue,
        int count,
        int getIndex,
        ReentrantMutex mutex,
        int maxCount,
        int putIndex,
        ConditionVariable notEmpty)
    {
        BoundedQueue q = new BoundedQueue();
        q.setNotFull(notFull);
        q.setQueue(queue);
        q.setCount(count);
        q.setGetIndex(getIndex);
        q.setMutex(mutex);
        q.setMaxCount(maxCount);
        q.setPutIndex(putIndex);
        q.setNotEmpty(notEmpty);
        return q;
    }
}
