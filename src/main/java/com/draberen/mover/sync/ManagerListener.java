/*
 * Adapter given to each submitted task. It turns each TaskListener callback into
 * TaskManager.dispatchEvent with ids 0 start, 1 success, 2 error, 3 progress, 4 cancel and 5 auth
 * error. onError drops the error code. onAuthError then deletes that type's stored event under the
 * manager's lock, so listeners added later are not replayed it.
 */
package com.draberen.mover.sync;

class ManagerListener implements TaskListener {
    final TaskManager manager;

    ManagerListener(TaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStart(int taskId) {
        manager.dispatchEvent(0, taskId);
    }

    @Override
    public void onSuccess(int taskId) {
        manager.dispatchEvent(1, taskId);
    }

    @Override
    public void onError(int taskId, int errorCode) {
        manager.dispatchEvent(2, taskId);
    }

    @Override
    public void onProgress(int taskId, long value, long total) {
        manager.dispatchEvent(3, taskId, value, total);
    }

    @Override
    public void onCancel(int taskId) {
        manager.dispatchEvent(4, taskId);
    }

    @Override
    public void onAuthError(int taskId) {
        manager.dispatchEvent(5, taskId);
        synchronized (manager) {
            manager.pendingEvents.remove(taskId);
        }
    }
}
