/*
 * Checks ResultsPlot on small libraries written into a temporary folder. makeList writes problem
 * files and builds verified results of two solvers. The tests hand these results to the plot,
 * choose a library, then check the saved PNG by its size and its coloured pixels and the saved
 * data file by reading its variables back. One test checks the performance table of
 * ProblemSolution on its own, and one changes a static Config property and restores it in finally
 * so the change cannot reach other tests.
 */
package testenvironment.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testenvironment.model.Config;
import testenvironment.model.Library;
import testenvironment.model.Problem;
import testenvironment.results.CheckedSolution;
import testenvironment.results.ProblemSolution;
import testenvironment.results.ProblemSolutionList;
import testenvironment.results.Solution;
import testenvironment.results.VerifiedSolution;

/**
 * The performance profile plot: saving the image and the plotted data, the library choice and
 * the zoom toggle.
 */
class ResultsPlotTest {

    /**
     * JUnit makes a new folder for each test and removes it afterwards, so libraries and saved
     * files never carry over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Makes a library whose problems get the given times of the solvers alpha and beta; a
     * negative time is a result that fails its check.
     */
    private ProblemSolutionList makeList(String lib, double[] alpha, double[] beta) throws IOException {
        // Every library gets its own folder under libs with an empty library.cfg, so the Library
        // made below finds the problem files written here.
        Path libDir = Files.createDirectories(dir.resolve("libs").resolve(lib));
        Files.writeString(libDir.resolve("library.cfg"), "");
        for (int i = 0; i < alpha.length; i++) {
            // Problem i is named from the library, e.g. lib1p0 and lib1p1, and its .di gives 2
            // variables, 1 constraint and an objective.
            String p = lib + "p" + i;
            Files.writeString(libDir.resolve(p + ".dag"), "");
            Files.writeString(libDir.resolve(p + ".di"), "2%variables\n1%constraints\n1%objective\n" + p + "%name\n");
        }
        Library library = new Library(lib, dir.resolve("libs").toString());
        ProblemSolutionList psl = new ProblemSolutionList(library, null);
        for (Problem prob : library.getProblemList(null, null)) {
            // The index is read back from the name after the library and "p", e.g. lib1p1 gives 1,
            // so each problem gets its own times in whatever order the list returns them.
            int i = Integer.parseInt(prob.getProblemName().substring(lib.length() + 1));
            psl.addSolution(verified(prob, "alpha", alpha[i]));
            psl.addSolution(verified(prob, "beta", beta[i]));
        }
        return psl;
    }

    private static VerifiedSolution verified(Problem prob, String solver, double time) {
        Solution s = new Solution(prob, solver, "", 1000, 1.0, "L", time, 0);
        // A negative time chooses the failing form, which holds only the problem and the solver;
        // the time itself is then not used.
        CheckedSolution cs = time < 0 ? new CheckedSolution(prob, solver) : new CheckedSolution(s, 1.0, 0, 0, null);
        return new VerifiedSolution(cs, 0, true, false, false);
    }

    /** Reads the row vector of a variable from the Octave text file. */
    private static double[] readVariable(List<String> lines, String name) {
        // Expects the Octave text layout: the name line, then type, rows and columns, and the
        // values on one line four lines below the name; the rows line is not checked.
        int i = lines.indexOf("# name: " + name);
        assertTrue(i >= 0, name + " missing");
        assertEquals("# type: matrix", lines.get(i + 1));
        // Trimmed before splitting so a leading space gives no empty part; e.g. " 1 3" gives 1 and
        // 3, and the columns line must then say 2.
        String[] parts = lines.get(i + 4).trim().split(" ");
        assertEquals("# columns: " + parts.length, lines.get(i + 3));
        double[] v = new double[parts.length];
        for (int k = 0; k < v.length; k++) v[k] = Double.parseDouble(parts[k]);
        return v;
    }

    /** Counts the pixels that are neither white, black nor gray: the curves and legend marks. */
    private static int colouredPixels(BufferedImage img) {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int rgb = img.getRGB(x, y);
                // Takes the 8-bit red, green and blue out of the packed pixel; a pixel counts when
                // they differ, so white, black and every gray are left out whatever the alpha.
                int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
                if (r != g || g != b) n++;
            }
        }
        return n;
    }

    @Test
    void savesImageAndDataOfTwoSolvers() throws IOException {
        TreeMap<String, ArrayList<ProblemSolutionList>> results = new TreeMap<String, ArrayList<ProblemSolutionList>>();
        // beta fails the second problem: the fail value is 2 times the top of the range of the
        // correct results there, a single value 3 widened to 4
        results.put("lib1", new ArrayList<ProblemSolutionList>(List.of(makeList("lib1", new double[]{1, 3}, new double[]{2, -1}))));
        ResultsPlot plot = new ResultsPlot();
        // Only the chosen library is plotted; "all" joins the lists of every library.
        plot.setResults(results);
        plot.selectLibrary("all");

        String png = dir.resolve("profile.png").toString();
        // The file must have exactly the requested size.
        plot.savePlot(png, new Dimension(320, 240));
        BufferedImage img = ImageIO.read(new File(png));
        assertEquals(320, img.getWidth());
        assertEquals(240, img.getHeight());
        assertTrue(colouredPixels(img) > 0);

        String mat = dir.resolve("profile.mat").toString();
        plot.savePerfPlotData(mat);
        List<String> lines = Files.readAllLines(Path.of(mat));
        // The rows are each solver's values in rising order: alpha's times 1 and 3, beta's time 2
        // and then its fail value.
        assertArrayEquals(new double[]{1, 3}, readVariable(lines, "alpha"));
        assertArrayEquals(new double[]{2, 8}, readVariable(lines, "beta"));
        int names = lines.indexOf("# name: solvers");
        // Octave string layout: the element count, then for every name its length and the name,
        // e.g. "alpha" has length 5.
        assertEquals(List.of("# type: string", "# elements: 2", "# length: 5", "alpha", "# length: 4", "beta"),
                lines.subList(names + 1, names + 7));
    }

    @Test
    void failingSolverLiesAboveNegativeObjectives() {
        // alpha's objective is -5, below zero, and beta fails; the failing solver must still get
        // the higher value.
        Problem prob = new Problem("p", 2, 1, false);
        ProblemSolution ps = new ProblemSolution("p", 2, 1, false);
        Solution s = new Solution(prob, "alpha", "", 1000, -5.0, "L", 1.0, 0);
        ps.addSolution(new VerifiedSolution(new CheckedSolution(s, -5.0, 0, 0, null), 1, true, false, false));
        ps.addSolution(new VerifiedSolution(new CheckedSolution(prob, "beta"), 0, true, false, false));
        HashMap<String, Double> values = ps.getPerformanceTable("objective", null, 2, 0);
        assertTrue(values.get("beta") > values.get("alpha"), values.toString());
    }

    @Test
    void emptyPlotSavesItsAxes() throws IOException {
        // Without setResults there are no curves, so the image has no coloured pixels and the data
        // file names no solvers.
        ResultsPlot plot = new ResultsPlot();
        String png = dir.resolve("empty.png").toString();
        plot.savePlot(png, new Dimension(200, 100));
        BufferedImage img = ImageIO.read(new File(png));
        assertEquals(200, img.getWidth());
        assertEquals(0, colouredPixels(img));

        String mat = dir.resolve("empty.mat").toString();
        plot.savePerfPlotData(mat);
        assertTrue(Files.readAllLines(Path.of(mat)).contains("# elements: 0"));
    }

    @Test
    void allJoinsTheLibrariesAndOneLibraryKeepsItsOwn() throws IOException {
        TreeMap<String, ArrayList<ProblemSolutionList>> results = new TreeMap<String, ArrayList<ProblemSolutionList>>();
        results.put("lib1", new ArrayList<ProblemSolutionList>(List.of(makeList("lib1", new double[]{1, 3}, new double[]{2, 4}))));
        // lib1 has two problems and lib2 one; under "all" alpha's times 1, 3 and 2 merge into one
        // rising row 1, 2, 3.
        results.put("lib2", new ArrayList<ProblemSolutionList>(List.of(makeList("lib2", new double[]{2}, new double[]{1}))));
        ResultsPlot plot = new ResultsPlot();
        plot.setResults(results);
        String mat = dir.resolve("p.mat").toString();

        plot.selectLibrary("all");
        plot.savePerfPlotData(mat);
        List<String> lines = Files.readAllLines(Path.of(mat));
        assertArrayEquals(new double[]{1, 2, 3}, readVariable(lines, "alpha"));
        assertArrayEquals(new double[]{1, 2, 4}, readVariable(lines, "beta"));

        // Choosing one library replaces the joined data, so alpha then has only lib2's time 2.
        plot.selectLibrary("lib2");
        plot.savePerfPlotData(mat);
        lines = Files.readAllLines(Path.of(mat));
        assertArrayEquals(new double[]{2}, readVariable(lines, "alpha"));
    }

    @Test
    void wrongProfileVariableIsReported() throws IOException {
        ResultsPlot plot = new ResultsPlot();
        // Kept to be put back in finally, since Config properties are static and would reach the
        // later tests.
        String old = Config.getProperty("PROFILECRITERION");
        Config.setProperty("PROFILECRITERION", "speed");
        try {
            // An unknown profile criterion makes saving the data fail with an IOException.
            assertThrows(IOException.class, () -> plot.savePerfPlotData(dir.resolve("x.mat").toString()));
            // the plot shows the message instead of curves
            String png = dir.resolve("x.png").toString();
            plot.savePlot(png, new Dimension(300, 200));
            assertTrue(colouredPixels(ImageIO.read(new File(png))) > 0);
        } finally {
            Config.setProperty("PROFILECRITERION", old);
        }
    }

    @Test
    void zoomToggleIsTheEventSource() {
        ResultsPlot plot = new ResultsPlot();
        Object[] source = new Object[1];
        // A one-element array lets the lambda keep the source, since a lambda cannot assign a
        // local variable.
        plot.addZoomListener(e -> source[0] = e.getSource());
        // Found by walking the component tree, so the test does not depend on where the toggle
        // sits.
        JToggleButton zoom = findToggle(plot);
        zoom.doClick();
        // Compared by identity: the source must be the toggle itself, and the first click selects
        // it.
        assertTrue(source[0] == zoom && zoom.isSelected());
        zoom.doClick();
        assertFalse(zoom.isSelected());
    }

    private static JToggleButton findToggle(Container c) {
        // Depth first: returns the first toggle in component order, or null when the tree has
        // none.
        for (Component child : c.getComponents()) {
            if (child instanceof JToggleButton) return (JToggleButton)child;
            if (child instanceof Container) {
                JToggleButton t = findToggle((Container)child);
                if (t != null) return t;
            }
        }
        return null;
    }
}
