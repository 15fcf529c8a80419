/*
 * Each start call runs pdflatex as an external process on a new thread, waits up to a time limit,
 * and moves the PDF to the requested name. It then calls every listener with one LatexEvent, on
 * that same thread. Success means exit code 0 and a completed move. Timeouts, non-zero exits and
 * IO failures all go to latexFailed with the reason.
 */
package tools.latex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import tools.MyUtils;

/**
 * Runs pdflatex on a LaTeX file in a thread of its own and tells its listeners how it ended.
 */
public class LatexRunner {

    /** The listeners. */
    private ArrayList<LatexListener> listeners = new ArrayList<LatexListener>();

    /**
     * Adds a listener that is told when a run ends.
     *
     * @param l the listener
     */
    public void addLatexListener(LatexListener l) {
        listeners.add(l);
    }

    /**
     * Runs pdflatex on the LaTeX file in the file's folder, in a thread of its own, and places the
     * PDF at the given name.
     *
     * @param tex the LaTeX file
     * @param pdf the PDF file to create
     * @param timeout the time limit in seconds
     * @param removeHelperFiles true to remove the .aux and .log files pdflatex writes
     */
    public void start(final String tex, final String pdf, final long timeout, final boolean removeHelperFiles) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                runLatex(tex, pdf, timeout, removeHelperFiles);
            }
        });
        t.start();
    }

    /**
     * Runs pdflatex and tells the listeners.
     */
    private void runLatex(String tex, String pdf, long timeout, boolean removeHelperFiles) {
        File texFile = new File(tex).getAbsoluteFile();
        File dir = texFile.getParentFile();
        String base = texFile.getName();
        // Only a dot after the first character ends the base name, so "report.tex" gives "report"
        // while ".tex" stays whole.
        if (base.lastIndexOf('.') > 0) {
            base = base.substring(0, base.lastIndexOf('.'));
        }
        File log = new File(dir, base + ".log");
        String result;
        boolean ok = false;
        try {
            // nonstopmode and -halt-on-error keep pdflatex from waiting for input on errors. The
            // bare file name works because the process runs in the file's own folder, where it
            // also writes its .pdf, .aux and .log.
            ProcessBuilder pb = new ProcessBuilder("pdflatex", "-interaction=nonstopmode", "-halt-on-error",
                    texFile.getName());
            pb.directory(dir);
            pb.redirectErrorStream(true);
            // Output is discarded rather than piped, so a full pipe can't block the process; the
            // error comes from the log file instead.
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            Process p = pb.start();
            p.getOutputStream().close();
            // On timeout the process is killed forcibly. With a limit of 0, waitFor returns at
            // once.
            if (!p.waitFor(timeout, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                result = "pdflatex exceeded the time limit of " + timeout + "s.";
            } else if (p.exitValue() != 0) {
                // For example, exit code 1 with the log line "! Undefined control sequence." gives
                // "pdflatex failed with exit code 1: ! Undefined control sequence."
                result = "pdflatex failed with exit code " + p.exitValue() + getError(log);
            } else {
                File target = new File(pdf).getAbsoluteFile();
                File out = new File(dir, base + ".pdf");
                // No move is made when the requested PDF is the file pdflatex wrote itself;
                // otherwise an existing target is replaced.
                if (!out.toPath().normalize().equals(target.toPath().normalize())) {
                    Files.move(out.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                result = "pdflatex finished.";
                ok = true;
            }
        } catch (IOException ex) {
            result = "Cannot run pdflatex: " + ex.getMessage();
        } catch (InterruptedException ex) {
            result = "pdflatex was interrupted.";
        }
        // Cleanup runs after getError has read the log, whatever the outcome.
        if (removeHelperFiles) {
            new File(dir, base + ".aux").delete();
            log.delete();
        }
        LatexEvent le = new LatexEvent(this, tex, pdf, result);
        for (LatexListener l : listeners) {
            if (ok) {
                l.latexFinished(le);
            } else {
                l.latexFailed(le);
            }
        }
    }

    /**
     * Returns the first error line of the LaTeX log, or an empty text.
     */
    private String getError(File log) {
        try {
            for (String line : MyUtils.readFile(log.getPath())) {
                if (line.startsWith("!")) {
                    return ": " + line;
                }
            }
        } catch (IOException ex) {
        }
        return "";
    }
}
