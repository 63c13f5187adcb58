package com.draberen.mover.sync;

/**
 * Enumeration to define several used states.
 */
public enum TaskState {
    /**
     * cancel() moves a task to CANCELLED; finish() always ends in FINISHED.
     */
    IDLE, RUNNING, CANCELLED, FINISHED
}
