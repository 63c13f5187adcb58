package com.draberen.settings;

/**
 * Simple interface for progress callbacks.
 */
public interface ProgressCallback {

    /**
     * An implementation of the callback interface that does nothing.
     */
    static final ProgressCallback NO_OP = new NoOpProgress();
}
