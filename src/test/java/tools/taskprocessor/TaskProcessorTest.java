/*
 * Checks that TaskProcessor runs its tasks one after another, reports each outcome to its listener
 * and stops when asked. FakeTask stands in for a real task: it records its progress interval and
 * reports completion or interruption from a new thread, as asynchronous work would. The listener
 * turns each callback into a short string in a blocking queue, and the tests read these back in
 * order through next. This lets the tests assert the order of events across the processor's
 * threads without fixed sleeps.
 */
package tools.taskprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

import tools.console.Console;
import tools.math.interval.real.RealInterval;

class TaskProcessorTest {

    /** What the listener was told, in order. */
    private final BlockingQueue<String> told = new LinkedBlockingQueue<String>();

    /** A task that completes at once, or runs until interrupted. */
    private static class FakeTask implements Task {
        /**
         * When true, start reports nothing, so the task runs until interrupt is called.
         */
        private final boolean endless;
        private TaskListener tl;
        private RealInterval pin;
        /**
         * Volatile because it is written where the processor starts the task and read by the test
         * thread's polling loop.
         */
        private volatile boolean started;

        FakeTask(boolean endless) {
            this.endless = endless;
        }

        public void start() {
            started = true;
            if (!endless) {
                // Completion is reported from a separate thread, so the processor hears of it only
                // after start has returned.
                new Thread(() -> tl.taskCompleted(new TaskEvent(this, "done"))).start();
            }
        }

        public void interrupt() {
            new Thread(() -> tl.taskInterrupt(new TaskEvent(this, "stopped"))).start();
        }

        public void skipPart() {
        }

        public void setTaskListener(TaskListener tl) {
            this.tl = tl;
        }

        public void setProgressBar(JProgressBar pb, RealInterval pin) {
            // The interval is kept so the tests can check each task's share of the progress bar.
            this.pin = pin;
        }

        public void setConsole(Console con) {
        }

        public void setSilent(boolean enabled) {
        }

        public void setDebug(boolean enabled) {
        }

        public String getTaskName() {
            return "==>Fake";
        }

        public String getArguments() {
            return ".";
        }
    }

    private TaskProcessor processor(List<Task> tasks) {
        // No console is given, and the immutable List.of is copied into a mutable ArrayList.
        TaskProcessor tp = new TaskProcessor(null, new JProgressBar(), new ArrayList<Task>(tasks));
        tp.setTaskProcessorListener(new TaskProcessorListener() {
            public void taskCompleted(TaskProcessorEvent e) {
                told.add("completed " + e.getMessage());
            }

            public void taskFailed(TaskProcessorEvent e) {
                told.add("failed " + e.getMessage());
            }

            public void taskTimeout(TaskProcessorEvent e) {
                told.add("timeout " + e.getMessage());
            }

            public void taskInterrupt(TaskProcessorEvent e) {
                told.add("interrupt " + e.getMessage());
            }

            public void interrupted(TaskProcessorEvent e) {
                told.add("interrupted");
            }

            public void finished(TaskProcessorEvent e) {
                told.add("finished " + e.getMessage());
            }
        });
        return tp;
    }

    private String next() throws InterruptedException {
        // Waits up to 10 seconds and returns null on timeout, so a missing event fails the
        // assertion instead of hanging.
        return told.poll(10, TimeUnit.SECONDS);
    }

    @Test
    void runsAllTasksInTurnToFinished() throws InterruptedException {
        FakeTask first = new FakeTask(false);
        FakeTask second = new FakeTask(false);
        processor(List.of(first, second)).start();
        assertEquals("completed done", next());
        assertEquals("completed done", next());
        assertEquals("finished All tasks processed.", next());
        // Two tasks split the bar's 0 to 100 range evenly: 0 to 50 for the first and 50 to 100 for
        // the second.
        assertEquals(0, first.pin.getLower());
        assertEquals(50, first.pin.getUpper());
        assertEquals(50, second.pin.getLower());
        assertEquals(100, second.pin.getUpper());
    }

    @Test
    void stopInterruptsTheRunningTaskAndRunsNoMore() throws InterruptedException {
        FakeTask endless = new FakeTask(true);
        FakeTask never = new FakeTask(false);
        TaskProcessor tp = processor(List.of(endless, never));
        tp.start();
        // Waiting until the endless task has started ensures that stop reaches a task that is
        // running.
        while (!endless.started) {
            Thread.sleep(10);
        }
        tp.stop();
        assertEquals("interrupt stopped", next());
        // The processor reports "interrupted" only after the task's own interruption callback.
        assertEquals("interrupted", next());
        // After a stop the queued second task is never started.
        assertFalse(never.started);
    }
}
