/*
 * Uses Gate tasks, which block in readLocalData until their latch is released, to pin the order in
 * which the sync manager runs queued work. Three gates start at once and hold the running places,
 * and three more with ids 1, 6 and 9 then wait. A second task of a queued type is refused with -2,
 * and null with -1. Cancelling one queued and one running task, then releasing gates one at a
 * time, shows the higher id starting first whenever a place frees. A late listener is then
 * replayed one success for each finished type, and after cancelAll it gets none.
 */
package com.draberen.mover.sync;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draberen.accounts.AccountProfile;
import com.draberen.mover.util.CloudAvatarUtil;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sync manager's queue: one task per type, higher ids first, cancel, replay to late listeners. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    /**
     * Synchronized because gates append from worker threads while the test thread reads the list.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    /** A task that runs until released. */
    private class Gate extends CloudSyncTask {
        final int type;
        final CountDownLatch release = new CountDownLatch(1);

        Gate(int type, long id) {
            super(context());
            this.type = type;
            // The id sets queue order among waiting tasks; the first three gates all use 0.
            setTaskId(id);
        }

        @Override
        protected void readLocalData() throws Exception {
            log.add("run " + type);
            // Blocking here keeps the task in its running place until the test counts the latch
            // down.
            release.await();
        }

        @Override
        protected void uploadData() {
        }

        @Override
        protected void recordResult(String msg) {
        }

        @Override
        protected void release() {
        }

        @Override
        public int getTaskType() {
            return type;
        }
    }

    /** Records events as "start 11", "ok 11", "cancel 12", ... */
    private TaskListener recorder(List<String> events) {
        return new TaskListener() {
            public void onStart(int t) { events.add("start " + t); }
            public void onSuccess(int t) { events.add("ok " + t); }
            public void onCancel(int t) { events.add("cancel " + t); }
            public void onError(int t, int code) { events.add("error " + t); }
            public void onProgress(int t, long p, long max) { }
            public void onAuthError(int t) { events.add("auth " + t); }
        };
    }

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void queueTakesHigherIdsFirstKeepsOneTaskPerTypeAndCancels() throws Exception {
        resetApp();
        network(2);
        AccountProfile local = new AccountProfile();
        local.setId("u-queue");
        local.setTicket("t");
        CloudAvatarUtil.getCloudAccountManager(context()).saveProfile(local);
        TaskManager manager = CloudSyncCommonUtil.getSyncManager();
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        manager.addListener(recorder(events));

        Gate a = new Gate(11, 0), b = new Gate(12, 0), c = new Gate(13, 0);
        for (Gate g : new Gate[]{a, b, c}) {
            assertEquals(0, manager.submitTask(g));
        }
        await("three running", () -> log.size() == 3);
        // Submitted while all three running places are held, so they wait; 23 has the highest id
        // but is cancelled before a place frees.
        Gate low = new Gate(21, 1), high = new Gate(22, 6), dropped = new Gate(23, 9);
        for (Gate g : new Gate[]{low, high, dropped}) {
            assertEquals(0, manager.submitTask(g));
        }
        // Type 21 is already queued, so a second one is refused with -2; the six accepted tasks
        // remain counted.
        assertEquals(-2, manager.submitTask(new Gate(21, 1)));
        assertEquals(-1, manager.submitTask(null));
        assertEquals(6, manager.taskCount());

        // 23 is still waiting and 12 is running; both cancels succeed, and 12 leaves the manager
        // at once although its thread stays blocked.
        assertTrue(manager.cancelTask(23));
        assertTrue(manager.cancelTask(12));
        assertFalse(manager.hasTask(12));
        b.release.countDown();
        // Releasing the cancelled gate frees a place: cancel 12 is reported and 22 (id 6) starts
        // ahead of 21 (id 1).
        await("the cancelled task's end", () -> events.contains("cancel 12") && log.size() == 4);
        assertEquals("run 22", log.get(3));
        a.release.countDown();
        await("the low one", () -> log.size() == 5);
        // Freeing a's place starts the last waiting task, 21.
        assertEquals("run 21", log.get(4));
        for (Gate g : new Gate[]{c, low, high, dropped}) {
            g.release.countDown();
        }
        await("all done", () -> manager.taskCount() == 0);
        awaitThreads();
        assertFalse(log.contains("run 23"));
        // Cancelled 12 never reports success and cancelled 23 never starts.
        assertFalse(events.contains("ok 12") || events.contains("start 23"));

        // a late listener gets each type's last event; the cancel cleared those before it
        List<String> late = new ArrayList<String>();
        manager.addListener(recorder(late));
        // Sorted because replay order is not asserted: four successes, none for the cancelled 12
        // or 23.
        Collections.sort(late);
        assertEquals("[ok 11, ok 13, ok 21, ok 22]", late.toString());
        manager.cancelAll();
        List<String> later = new ArrayList<String>();
        manager.addListener(recorder(later));
        // After cancelAll a new listener is replayed nothing.
        assertTrue(later.isEmpty());
    }
}
