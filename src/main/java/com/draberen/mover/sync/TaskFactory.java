/*
 * Builds a sync task for a type code: 1 contacts, 2 calendar, 3 notes, 7 account info. Each task
 * gets a task id that TaskPriorityComparator uses to order waiting tasks, higher first, so
 * contacts (6) runs ahead of notes (4). Any other code returns null, which submitTask rejects with
 * -1.
 */
package com.draberen.mover.sync;

import android.content.Context;

public class TaskFactory {
    public static CloudSyncTask create(Context context, int taskType) {
        CloudSyncTask result = null;
        switch (taskType) {
            case 1: {
                result = new ContactsSyncTask(context);
                result.setTaskId(6L);
                break;
            }
            case 2: {
                result = new CalendarTask(context);
                result.setTaskId(5L);
                break;
            }
            case 3: {
                result = new NoteSyncTask(context);
                result.setTaskId(4L);
                break;
            }
            case 7: {
                result = new AccountInfoTask(context);
                result.setTaskId(1L);
                break;
            }
            default:
                break;
        }
        return result;
    }
}
