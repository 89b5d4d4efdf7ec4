/*
 * Wraps a Condition created from the lock in the given ReentrantMutex, so waits and signals pair
 * with that mutex's lock and unlock.
 */
package com.sap.xscript.core;

import java.util.concurrent.locks.Condition;

//#################### ConditionVariable ####################
public class ConditionVariable {
    public ConditionVariable(ReentrantMutex mutex) {
        setMutex(mutex);
        my_condition = mutex.mutex.newCondition();
    }

    /**
     * Must be called while holding the mutex. It releases the mutex while waiting, ignores
     * interrupts, and reacquires it before returning.
     */
    public void await() {
        my_condition.awaitUninterruptibly();
    }

    /**
     * Wakes at most one waiting thread.
     */
    public void signal() {
        my_condition.signal();
    }

//----------------------------------------------------------------------
// Properties
//----------------------------------------------------------------------

//##### 'mutex':ReentrantMutex #####
    private ReentrantMutex getMutex() {
        return CheckProperty.isDefined(this, "ConditionVariable.mutex", mutex_);
    }
    private void setMutex(ReentrantMutex value) {
        this.mutex_ = value;
    }
    private ReentrantMutex mutex_;

    private Condition my_condition;
}
