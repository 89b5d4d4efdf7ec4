/*
 * Bounded first-in first-out queue built as a ring buffer over an UntypedList of maxCount slots.
 * One ReentrantMutex guards the indices and the count, and two condition variables let dequeue
 * wait while the queue is empty and enqueue wait while it is full. Each operation signals the
 * opposite condition so that one waiting thread on the other side can proceed.
 */
package com.sap.xscript.core;

public class BlockingQueue {
    public BlockingQueue() {
        this(16);
    }

    /**
     * size sets both the backing list and maxCount. Both conditions are built on mutex m, which
     * must be held when they are awaited.
     */
    public BlockingQueue(int size) {
        final ReentrantMutex m = new ReentrantMutex();
        setMutex(m);
        count = 0;
        setQueue(new UntypedList(size, null, size));
        getIndex = 0;
        putIndex = 0;
        maxCount = size;
        setNotEmpty(new ConditionVariable(m));
        setNotFull(new ConditionVariable(m));
    }

//----------------------------------------------------------------------
// Operations
//----------------------------------------------------------------------

    public Object dequeue() {
        final int index;
        final Object elem;
        final ReentrantMutex m = getMutex();
        {
            m.lock();
            // A loop rather than an if, because a woken thread must recheck count before taking a
            // slot.
            while (count == 0) {
                getNotEmpty().await();
            }
            index = getIndex;
            elem = getQueue().get(index);
            // Clears the taken slot so the queue no longer references the element.
            getQueue().set(index, null);
            // Wraps the read index: with maxCount 3, index 2 moves to 0.
            getIndex = (index + 1) % maxCount;
            count--;
            // Wakes one producer blocked in enqueue on a full queue.
            getNotFull().signal();
            m.unlock();
        }
        return elem;
    }

    public void enqueue(Object elem) {
        final ReentrantMutex m = getMutex();
        {
            m.lock();
            // Blocks while every slot is filled, waiting uninterruptibly through
            // ConditionVariable.await.
            while (count == maxCount) {
                getNotFull().await();
            }
            final int index = putIndex;
            {
                getQueue().set(index, elem);
                putIndex = (index + 1) % maxCount;
                count++;
                // Wakes one consumer waiting in dequeue.
                getNotEmpty().signal();
            }
            m.unlock();
        }
    }

//----------------------------------------------------------------------
// Properties
//----------------------------------------------------------------------

//##### 'mutex':ReentrantMutex #####
    private ReentrantMutex getMutex() {
        // CheckProperty.isDefined throws UndefinedException if the mutex was never set. The other
        // property getters work the same way.
        return CheckProperty.isDefined(this, "BlockingQueue.mutex", mutex_);
    }
    private void setMutex(ReentrantMutex value) {
        this.mutex_ = value;
    }
    private ReentrantMutex mutex_;

//##### 'notEmpty':ConditionVariable #####
    private ConditionVariable getNotEmpty() {
        return CheckProperty.isDefined(this, "BlockingQueue.notEmpty", notEmpty_);
    }
    private void setNotEmpty(ConditionVariable value) {
        this.notEmpty_ = value;
    }
    private ConditionVariable notEmpty_;

//##### 'notFull':ConditionVariable #####
    private ConditionVariable getNotFull() {
        return CheckProperty.isDefined(this, "BlockingQueue.notFull", notFull_);
    }
    private void setNotFull(ConditionVariable value) {
        this.notFull_ = value;
    }
    private ConditionVariable notFull_;

//##### 'getIndex':Integer #####

    private int getIndex = 0;

//##### 'putIndex':Integer #####

    private int putIndex = 0;

//##### 'maxCount':Integer #####

    private int maxCount = 0;

//##### 'count':Integer #####

    private int count = 0;

//##### 'queue':UntypedList #####
    private UntypedList getQueue() {
        return CheckProperty.isDefined(this, "BlockingQueue.queue", queue_);
    }
    private void setQueue(UntypedList value) {
        this.queue_ = value;
    }
    private UntypedList queue_;

}
