/*
 * Writes a LatexFile to dir/name.tex on the calling thread, then starts a LatexRunner. The
 * runner's listener reports the result through Config.out or Config.outerr and, when asked, opens
 * the PDF with the viewer command from Config. Only writing the .tex file can throw to the caller;
 * everything after it runs on the runner's own thread.
 */
package tools.latex;

import java.io.File;
import java.io.IOException;

import testenvironment.model.Config;

import tools.MyUtils;
import tools.shell.Shell;
import tools.shell.ShellCommand;
import tools.shell.ShellException;

/**
 * Writes a LatexFile and makes its PDF with pdflatex, reporting on the program's console.
 */
public class LatexFileCreator {

    /** The time limit of pdflatex in seconds. */
    private static final long TIMEOUT = 60;

    /**
     * Writes the LaTeX file dir/name.tex and makes dir/name.pdf from it in the background. The
     * result is reported on the console; with show the PDF is then opened in the PDF viewer.
     *
     * @param file the LaTeX document
     * @param dir the folder, created if missing
     * @param name the file name without extension
     * @param show true to open the PDF in the PDF viewer
     * @throws IOException if the LaTeX file cannot be written
     */
    public void generate(LatexFile file, String dir, String name, final boolean show) throws IOException {
        File d = new File(dir);
        if (!d.exists()) {
            // The result of mkdirs is not checked; a folder that could not be made shows up as the
            // IOException from writeFile.
            d.mkdirs();
        }
        String tex = dir + MyUtils.getFileSep() + name + ".tex";
        String pdf = dir + MyUtils.getFileSep() + name + ".pdf";
        // The .tex file is replaced, not appended to, so a rerun with the same name overwrites it.
        MyUtils.writeFile(tex, file.toString(), false);
        LatexRunner runner = new LatexRunner();
        runner.addLatexListener(new LatexListener() {
            public void latexFinished(LatexEvent le) {
                // Listener methods run on the runner's thread, so view is also called from there.
                Config.out(le.getOutputFilename() + " created!");
                if (show) {
                    view(le.getOutputFilename());
                }
            }
            public void latexFailed(LatexEvent le) {
                Config.outerr(le.getOutputFilename() + " not created: " + le.getResult());
            }
        });
        runner.start(tex, pdf, TIMEOUT, true);
    }

    /**
     * Opens a PDF file in the PDF viewer of the settings.
     */
    private void view(String pdf) {
        String viewer = Config.getPdfViewer();
        if (viewer == null) {
            Config.outerr("No pdf viewer is set, please select one in the Config->Variables!");
            return;
        }
        Shell shell = new Shell();
        shell.setTimeout(0L);
        try {
            shell.exec(new ShellCommand(viewer + " " + pdf));
            shell.start();
        } catch (ShellException ex) {
            Config.outerr(pdf + " error:" + ex.getMessage());
        }
    }
}
