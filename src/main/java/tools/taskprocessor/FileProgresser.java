/*
 * Drives a Swing progress bar from outside a task by counting how many of its expected output
 * files exist. start spawns a daemon thread that runs the polling loop, and stop clears the thread
 * field that the loop checks. Each change in the count is mapped linearly into the given value
 * range and posted to the event dispatch thread. The loop ends by itself once every file exists.
 */
package tools.taskprocessor;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JProgressBar;

import tools.math.interval.real.RealInterval;

/**
 * Follows the progress of a task by the files it makes: while it runs, it looks every POLLDELAY
 * ms how many of the expected files exist and moves the progress bar across its range by that
 * share.
 */
public class FileProgresser implements Runnable {

    /** The time in ms between two looks at the files. */
    private static final long POLLDELAY = 100;

    /** The files the task makes. */
    private ArrayList<File> files;

    /** The progress bar, may be null. */
    private JProgressBar pb;

    /** The range of values of the progress bar used. */
    private RealInterval pin;

    /** The polling thread; null when not polling. */
    private volatile Thread myThread = null;

    /**
     * Creates a progresser.
     *
     * @param files the files the task makes
     * @param pb the progress bar, null for none
     * @param pin the range of values of the progress bar used
     */
    public FileProgresser(ArrayList<File> files, JProgressBar pb, RealInterval pin) {
        this.files = files;
        this.pb = pb;
        this.pin = pin;
    }

    /**
     * Starts polling in a thread of its own; it does nothing without a progress bar or when
     * already polling.
     */
    public synchronized void start() {
        // The thread field also serves as the running flag. run does not clear it when all files
        // appear, so a new thread is made only after stop.
        if (pb != null && myThread == null) {
            myThread = new Thread(this);
            myThread.setDaemon(true);
            myThread.start();
        }
    }

    /**
     * Ends the polling.
     */
    public synchronized void stop() {
        // The loop notices this at its next check, up to POLLDELAY ms later; the thread is not
        // interrupted.
        myThread = null;
    }

    /**
     * Tells whether all files exist.
     *
     * @return true when every file exists
     */
    public boolean isFinished() {
        // Checks the file system directly, whether or not a polling thread is running.
        return countExisting() == files.size();
    }

    /**
     * Polls the files and moves the progress bar until stop is called or all files exist.
     */
    @Override
    public void run() {
        Thread cThread = Thread.currentThread();
        // Starting at -1 makes the first look always set the bar, even when no file exists yet.
        int done = -1;
        // Comparing with myThread ends this loop after stop, and also after a stop followed by a
        // new start, since the field then holds another thread.
        while (cThread == myThread && done < files.size()) {
            int count = countExisting();
            if (count != done) {
                done = count;
                // Maps the share of existing files into pin. With range 20 to 80 and 1 of 4 files,
                // this gives 20 + 60 * 1 / 4 = 35. The division is done in double, and max avoids
                // dividing by zero, so with no files the bar is set to the lower bound once and
                // the loop ends.
                final int value = (int) Math.round(pin.getLower() + pin.getWidth() * done / Math.max(files.size(), 1));
                // Swing components are updated on the event dispatch thread, so the value is
                // posted there.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        pb.setValue(value);
                    }
                });
            }
            try {
                Thread.sleep(POLLDELAY);
            } catch (InterruptedException ex) {
                // An interrupt ends the polling without further updates.
                return;
            }
        }
    }

    // the number of files that exist
    private int countExisting() {
        int count = 0;
        for (File f : files) {
            if (f.exists()) {
                count++;
            }
        }
        return count;
    }
}
