package com.draberen.mover.sync;

/**
 * Listener for task events
 */
public interface TaskListener {

    /**
     * Listener:start
     *
     * @param taskId -execute task's id
     */
    void onStart(int taskId);

    /**
     * Listener:cancel
     *
     * @param taskId -task to be canceled
     */
    void onCancel(int taskId);

    /**
     * Listener:error
     *
     * @param taskId    -errored task's id
     * @param errorCode
     */
    void onError(int taskId, int errorCode);

    /**
     * Listener:success
     *
     * @param taskId -success task's id
     */
    void onSuccess(int taskId);

    /**
     * Listener:progress
     *
     * @param taskId      -progress changed task id
     * @param progress    -progress value
     * @param progressMax -max
     */
    void onProgress(int taskId, long progress, long progressMax);

    /**
     * Sent instead of onError or onCancel when the result contains ";401001". As with the other
     * callbacks, the argument is the task type.
     */
    void onAuthError(int taskId);
}
