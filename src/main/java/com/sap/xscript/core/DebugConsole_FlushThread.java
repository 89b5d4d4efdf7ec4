/*
 * Runs one background loop that calls DebugConsole.flush once per second; startOnce makes sure
 * repeated open or append calls create only one such thread.
 */
package com.sap.xscript.core;

class DebugConsole_FlushThread implements Runnable {
    private static boolean started = false;
    
    public DebugConsole_FlushThread() { 
    }

    public void run() {

        while(true) {
            // flush the log writer once per second
            DebugConsole.flush();

            ThreadSleep.forSeconds(1L);
        }
    }
    
    public void start() {
        ThreadStart.inBackground(this);
    }
    
    /**
     * started is set only after start returns, so if start throws, a later call tries again.
     */
    public static void startOnce() {
        synchronized(DebugConsole_FlushThread.class) {
            if (!started) {
                DebugConsole_FlushThread thread = new DebugConsole_FlushThread();
                thread.start();
                
                started = true;
            }
        }
    }    
}
