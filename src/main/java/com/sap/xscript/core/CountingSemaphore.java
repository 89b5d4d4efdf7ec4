/*
 * Limits concurrent access with a fair java.util.concurrent Semaphore, which hands out permits in
 * arrival order. Interrupts while waiting surface as unchecked RuntimeExceptions.
 */
package com.sap.xscript.core;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

//#################### CountingSemaphore ####################
public class CountingSemaphore {
    public CountingSemaphore(int permits) {
        // Rejects zero or negative permit counts through Assert.isTrue.
        Assert.isTrue(permits > 0, "CountingSemaphore.xs:17:9");
        semaphore = new Semaphore(permits, true);
    }

    public void acquire() {
        try {
            semaphore.acquire();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void release() {
        // A release need not follow an acquire. Each call adds a permit, so the count can exceed
        // the initial value.
        semaphore.release();
    }

    public boolean tryAcquire(int timeout) {
        try {
            // timeout is in milliseconds. Returns false if no permit came free in time.
            return semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

//----------------------------------------------------------------------
// Properties
//----------------------------------------------------------------------

//##### 'semaphore':Semaphore #####

    private Semaphore semaphore;
}
