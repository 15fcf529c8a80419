/*
 * A worker thread runs process, which gives each task a fresh Outcome as its listener, starts it,
 * and then blocks until that Outcome holds the first report. The report is passed on through fire
 * before the next task is taken. The field running and the flag stopped are shared with stop and
 * skipTaskPart, all under the processor's own lock, and the stop check and the task start share
 * one locked block. So a stop either keeps the next task from starting or finds it in running and
 * interrupts it. Every call to the listener is queued on the event dispatch thread.
 */
package tools.taskprocessor;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.function.BiConsumer;

import javax.swing.JProgressBar;

import tools.console.Console;
import tools.math.interval.real.RealInterval;

/**
 * Runs tasks one after another in a thread of its own. Every task gets the console and an equal
 * part of the progress bar (values 0 to 100), and the next task starts when the running one has
 * told how it ended. The listener is told on the event dispatch thread about every task and,
 * at the end, that all tasks were run or that the processing was stopped.
 */
public class TaskProcessor {

    /** The console of the tasks. */
    private Console con;

    /** The progress bar, may be null. */
    private JProgressBar pb;

    /** The tasks, in the order they are run. */
    private ArrayList<Task> tasks;

    /** The listener, may be null. */
    private volatile TaskProcessorListener listener;

    /** The thread running the tasks, null before start. */
    private Thread worker;

    /** The task running now, null between tasks. */
    private Task running;

    /** Whether stop was called. */
    private boolean stopped = false;

    /**
     * Creates a processor for tasks.
     *
     * @param con the console the tasks write to
     * @param pb the progress bar the tasks move, may be null
     * @param tasks the tasks, in the order they are run
     */
    public TaskProcessor(Console con, JProgressBar pb, ArrayList<Task> tasks) {
        this.con = con;
        this.pb = pb;
        this.tasks = tasks;
    }

    /**
     * Sets the listener told what happens.
     *
     * @param l the listener
     */
    public void setTaskProcessorListener(TaskProcessorListener l) {
        listener = l;
    }

    /**
     * Starts running the tasks and returns at once; it does nothing when already started.
     */
    public synchronized void start() {
        // Checked under the lock so two calls at once cannot make two workers; worker is never
        // reset, so a processor runs its list once.
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    process();
                }
            });
            worker.start();
        }
    }

    /**
     * Stops the processing: interrupts the running task and runs no further one. The listener is
     * told "interrupted" when the running task has ended.
     */
    public synchronized void stop() {
        // Set first: process checks this flag under the same lock before each start, so no further
        // task starts even if the running one reports at once.
        stopped = true;
        // Between tasks running is null, and the flag alone keeps the next task from starting.
        if (running != null) {
            running.interrupt();
        }
    }

    /**
     * Skips the part of the work the running task does now.
     */
    public synchronized void skipTaskPart() {
        // Between tasks this does nothing; the skip is not kept for the next task.
        if (running != null) {
            running.skipPart();
        }
    }

    // runs the tasks one after another, waiting for each to tell how it ended
    private void process() {
        // With no tasks the loop is skipped and the listener is told "finished" at once.
        int n = tasks.size();
        for (int i = 0; i < n; i++) {
            final Task task = tasks.get(i);
            // Task i of n gets the i-th equal slice of 0 to 100; e.g. with n = 3, task 1 gets
            // 33.33 to 66.67.
            final RealInterval pin = new RealInterval(100.0 * i / n, 100.0 * (i + 1) / n);
            // One Outcome per task, so a late report from an earlier task reaches that task's own
            // Outcome and is never taken for this one.
            Outcome outcome = new Outcome();
            // Set before start, so the task has its listener, console and bar when its thread
            // begins.
            task.setTaskListener(outcome);
            task.setConsole(con);
            task.setProgressBar(pb, pin);
            synchronized (this) {
                if (stopped) {
                    break;
                }
                if (pb != null) {
                    // Swing is changed on the event dispatch thread; the bar moves to the start of
                    // the slice, cut to an int, e.g. 33.33 becomes 33.
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            pb.setValue((int) pin.getLower());
                            pb.setString(task.getTaskName());
                        }
                    });
                }
                running = task;
                task.start();
            }
            try {
                // Blocks the worker until the task reports; a task that never calls its listener
                // holds up the processing here.
                outcome.await();
            } catch (InterruptedException ex) {
                // An interrupt of the worker thread acts like stop: the running task is
                // interrupted, its report is not passed on, and the processor reports
                // "interrupted".
                stop();
                break;
            } finally {
                // Cleared in every case, so a later stop or skip never reaches a task that has
                // already ended.
                synchronized (this) {
                    running = null;
                }
            }
            // Passes on the report with the kind the task gave it; after a stop the interrupted
            // task's own report still comes before "interrupted".
            fire(outcome.call, outcome.event.getMessage());
        }
        // Read under the lock, so a stop that came during the last task still ends in
        // "interrupted".
        synchronized (this) {
            if (stopped) {
                fire(TaskProcessorListener::interrupted, "Task processing interrupted.");
            } else {
                fire(TaskProcessorListener::finished, "All tasks processed.");
            }
        }
    }

    // tells the listener on the event dispatch thread
    private void fire(final BiConsumer<TaskProcessorListener,TaskProcessorEvent> call, String message) {
        // The volatile listener is read once, so a listener set meanwhile cannot make this check
        // and the call differ; with none set the event is dropped.
        final TaskProcessorListener l = listener;
        if (l != null) {
            final TaskProcessorEvent e = new TaskProcessorEvent(this, message);
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    call.accept(l, e);
                }
            });
        }
    }

    /**
     * Keeps the first report of a task about how it ended.
     */
    private static class Outcome implements TaskListener {

        /** The listener call that passes the report on, null until reported. */
        private BiConsumer<TaskProcessorListener,TaskProcessorEvent> call;

        /** The event of the report. */
        private TaskEvent event;

        @Override
        public void taskCompleted(TaskEvent e) {
            report(TaskProcessorListener::taskCompleted, e);
        }

        @Override
        public void taskFailed(TaskEvent e) {
            report(TaskProcessorListener::taskFailed, e);
        }

        @Override
        public void taskInterrupt(TaskEvent e) {
            report(TaskProcessorListener::taskInterrupt, e);
        }

        // keeps a report unless one came before
        private synchronized void report(BiConsumer<TaskProcessorListener,TaskProcessorEvent> c, TaskEvent e) {
            // Only the first report counts; e.g. a task that reports failed and then interrupted
            // is passed on as failed.
            if (call == null) {
                call = c;
                event = e;
                // Wakes the worker in await; a report that comes before await is still seen there,
                // since call is then already set.
                notifyAll();
            }
        }

        // waits for the report
        private synchronized void await() throws InterruptedException {
            // The loop guards against a wakeup without a report, and returns at once if the report
            // came first.
            while (call == null) {
                wait();
            }
        }
    }
}
