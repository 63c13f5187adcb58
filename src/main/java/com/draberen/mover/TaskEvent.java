package com.draberen.mover;

/**
 * Sent as Message.obj to settingHandler. The same task id is also Message.what.
 */
public class TaskEvent {
    int taskId;
    TaskState state;
    final SettingFragment fragment;
    
    public TaskEvent(SettingFragment settingfragment, int taskId, TaskState taskstate)
    {
    	fragment = settingfragment;
        this.taskId = taskId;
        state = taskstate;
    }
}
