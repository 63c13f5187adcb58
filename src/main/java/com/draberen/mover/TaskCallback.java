/*
 * Bridges sync task callbacks to the fragment's handler while tracking which tasks are running.
 * Start and progress add the id to pendingIds. Success and error are reported only for ids already
 * in pendingIds, and they remove the id, so a finish for an unknown or already finished id is
 * dropped. Cancel is always forwarded and leaves pendingIds unchanged.
 */
package com.draberen.mover;

import android.os.Message;

import com.draberen.mover.sync.TaskListener;
import com.draberen.mover.util.CloudSyncCommonUtil;

/**
 * Turns task callbacks into settingHandler messages with what = task id and a TaskEvent as obj.
 * pendingIds holds ids seen starting or progressing.
 */
class TaskCallback implements TaskListener {
    final SettingFragment fragment;
    
    TaskCallback(SettingFragment settingfragment)
    {
        super();
        fragment = settingfragment;
    }
    
    /**
     * Auth errors send no message and leave pendingIds unchanged.
     */
    @Override
  	public void onAuthError(int taskId) {
    }

	@Override
	public void onSuccess(int taskId) {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onSuccess() taskId=" + taskId);
        if(!fragment.pendingIds.contains(Integer.valueOf(taskId)))
            return;
        fragment.pendingIds.remove(Integer.valueOf(taskId));
        TaskEvent taskevent = new TaskEvent(fragment, taskId, TaskState.OK);
        Message.obtain(fragment.settingHandler, taskId, taskevent).sendToTarget();

	}

	@Override
	public void onStart(int taskId) {
		
        CloudSyncCommonUtil.logDebug("SettingFragment", "onStart() taskId=" + taskId);
        if(!fragment.pendingIds.contains(Integer.valueOf(taskId)))
        	fragment.pendingIds.add(Integer.valueOf(taskId));
        // START is posted on every call, even when the id was already pending.
        TaskEvent taskevent = new TaskEvent(fragment, taskId, TaskState.START);
        Message.obtain(fragment.settingHandler, taskId, taskevent).sendToTarget();

	}

	@Override
	public void onError(int taskId, int statusCode) {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onError() taskId=" + taskId);
        if(!fragment.pendingIds.contains(Integer.valueOf(taskId)))
            return;
        fragment.pendingIds.remove(Integer.valueOf(taskId));
        TaskEvent taskevent = new TaskEvent(fragment, taskId, TaskState.FAILED);
        
        Message.obtain(fragment.settingHandler, taskId, taskevent).sendToTarget();

	}

	@Override
	public void onProgress(int taskId, long transferred, long total) {
    	CloudSyncCommonUtil.logDebug("SettingFragment", "onProgress() taskId=" + taskId);
    	if(!fragment.pendingIds.contains(Integer.valueOf(taskId)))
    		fragment.pendingIds.add(Integer.valueOf(taskId));
    	TaskEvent event = new TaskEvent(fragment, taskId, TaskState.PROGRESS);
    	// The multiplication is done in long before dividing, so 300 of 1200 gives 100*300/1200 =
    	// 25; the percent goes in arg1 and arg2 is 0. total must be non-zero, or the long division
    	// throws ArithmeticException.
    	int percent = (int)(100L * transferred / total);
    	fragment.settingHandler.obtainMessage(taskId, percent, 0, event).sendToTarget();

	}

	@Override
	public void onCancel(int taskId) {
        CloudSyncCommonUtil.logDebug("SettingFragment", "onCancel() taskId=" + taskId);
        TaskEvent taskevent = new TaskEvent(fragment, taskId, TaskState.CANCEL);
        Message.obtain(fragment.settingHandler, taskId, taskevent).sendToTarget();

	}
}
