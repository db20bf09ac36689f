/*
 * Counts releases so that each acquire consumes one, and blocks the caller while none is left.
 */
package com.webdunia.core;

/**
 * A counting semaphore: CLDC has no java.util.concurrent. Each release lets one acquire through.
 */
public final class Semaphore {

    private int permits;

    public synchronized void release() {
        permits++;
        // One permit was added, so waking one waiting acquire is enough.
        notify();
    }

    public synchronized void acquire() {
        while (permits == 0) {
            try {
                wait();
            } catch (InterruptedException ex) {
                // An interrupted waiter returns without taking a permit.
                return;
            }
        }
        permits--;
    }
}
