/*
 * Draws solver performance profiles for the results of a Test run, and saves them as an image or
 * as an Octave text file. setResults and selectLibrary store the data and the chosen library, then
 * rebuild the library chooser on the event thread and ask for a repaint. Every paint and every
 * save calls getPerformances. That method reads the profile variables from Config again, so
 * changed settings show at the next drawing. It merges and sorts each solver's values over the
 * chosen libraries, and paintProfile turns the sorted values into axes, step curves and a legend.
 */
package testenvironment.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import testenvironment.model.Config;
import testenvironment.results.ProblemSolutionList;
import testenvironment.results.ResultConstants;

import tools.MyUtils;
import tools.math.interval.real.RealInterval;

/**
 * The performance profiles of the solvers after a Test run. For the library chosen at the top of
 * the panel, or for all libraries, each solver gets a step curve: x is a performance value, y the
 * share of its problems with a value up to x. The values come from
 * ProblemSolutionList.getSolverPerformances with the Config variables PROFILECRITERION,
 * PROFILESCALE, PROFILEFAILFACTOR and PROFILELOGBASE, read at every drawing.
 */
public class ResultsPlot extends JPanel {
    /** the library choice that plots every library. */
    private static final String ALL = "all";

    /** space for the tick labels and axis names, in pixels. */
    private static final int MARGIN = 50;

    /** number of intervals between the labelled ticks of an axis. */
    private static final int TICKS = 5;

    /** the library chooser. */
    private JComboBox<String> libCB;

    /** the zoom toggle. */
    private JToggleButton zoomTB;

    /** the drawing area. */
    private JPanel canvasP;

    /** the problem solution lists of the last Test run, by library name. */
    private volatile TreeMap<String, ArrayList<ProblemSolutionList>> results = new TreeMap<String, ArrayList<ProblemSolutionList>>();

    /** the plotted library, or ALL. */
    private volatile String library = ALL;

    /** whether the title is drawn. */
    private boolean showTitle = true;

    /** true while the chooser is set from the code, not by the user. */
    private boolean updating = false;

    /** Builds the empty plot with its library chooser and zoom toggle. */
    public ResultsPlot() {
        // BorderLayout puts the chooser row at the top and lets the canvas take all the remaining
        // space.
        super(new BorderLayout());

        libCB = new JComboBox<String>(new String[]{ALL});
        libCB.setToolTipText("The library whose profiles are drawn");
        // The chooser only stores the choice in library and repaints; the canvas reads library
        // again on every paint.
        libCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Rebuilding the items in updateChooser can fire action events. The updating flag
                // keeps those events from overwriting library with whatever item the chooser
                // selects for a moment.
                if (!updating && libCB.getSelectedItem() != null) {
                    library = (String)libCB.getSelectedItem();
                    canvasP.repaint();
                }
            }
        });

        // The toggle has no listener of its own; callers attach one with addZoomListener and
        // decide what zooming does.
        zoomTB = new JToggleButton("Zoom");
        zoomTB.setToolTipText("Show the plot in the whole window, or put it back");

        JPanel topP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topP.add(new JLabel("Library:"));
        topP.add(libCB);
        topP.add(zoomTB);

        // The canvas paints through paintProfile with its current size, so resizing the window
        // rescales the axes and curves.
        canvasP = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintProfile((Graphics2D)g, getWidth(), getHeight(), showTitle);
            }
        };
        canvasP.setBackground(Color.white);

        add(topP, BorderLayout.NORTH);
        add(canvasP, BorderLayout.CENTER);
        // The minimum size still leaves room for the 50-pixel margins around the axes.
        setMinimumSize(new Dimension(300, 200));
        setPreferredSize(new Dimension(400, 300));
    }

    /**
     * Adds a listener to the zoom toggle; its events have the toggle as their source.
     *
     * @param l the listener
     */
    public void addZoomListener(ActionListener l) {
        zoomTB.addActionListener(l);
    }

    /**
     * Draws the title above the plot or not.
     *
     * @param b true to draw it
     */
    public void showTitle(boolean b) {
        showTitle = b;
        canvasP.repaint();
    }

    /**
     * Chooses the plotted library.
     *
     * @param lib the library name, "all" for every library
     */
    public void selectLibrary(String lib) {
        // The name is not checked against results. A name with no results matches no list in
        // getPerformances, so only empty axes are drawn.
        library = lib;
        updateChooser();
    }

    /**
     * Takes the results of a Test run and draws them.
     *
     * @param results the problem solution lists by library name
     */
    public void setResults(TreeMap<String, ArrayList<ProblemSolutionList>> results) {
        this.results = results;
        // When a new run no longer holds the plotted library, the plot falls back to all libraries
        // instead of drawing nothing.
        if (!results.containsKey(library)) library = ALL;
        updateChooser();
    }

    /**
     * Shows the library names and the plotted library in the chooser, on the event thread, and
     * draws the plot again. The task thread calls setResults and selectLibrary.
     */
    private void updateChooser() {
        // Swing components are touched only on the event thread, because setResults and
        // selectLibrary are called from the task thread. The items come out as "all" followed by
        // the TreeMap's sorted library names.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The flag is cleared only after setSelectedItem, so every event raised by the
                // rebuild is ignored.
                updating = true;
                libCB.removeAllItems();
                libCB.addItem(ALL);
                for (String name : results.keySet()) libCB.addItem(name);
                libCB.setSelectedItem(library);
                updating = false;
            }
        });
        // This repaint is requested at once and does not wait for the chooser rebuild. The canvas
        // reads results and library directly, not the chooser.
        canvasP.repaint();
    }

    /**
     * Draws the plot with its title into an image of the given size and writes it in the format
     * of the file extension.
     *
     * @param fname the image file
     * @param d the image size
     * @throws IOException if no writer knows the extension or the file cannot be written
     */
    public void savePlot(String fname, Dimension d) throws IOException {
        // TYPE_INT_RGB has no alpha, and the canvas's white background does not apply to an image,
        // so the white fill below gives the saved plot the same white ground.
        BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, d.width, d.height);
        // A saved image always carries the title, whatever showTitle is set to for the screen.
        paintProfile(g, d.width, d.height, true);
        g.dispose();
        File f = new File(fname);
        String ext = MyUtils.getExtension(f);
        // ImageIO.write returns false instead of throwing when no writer handles the extension,
        // for example "xyz". The false result becomes an IOException so callers see a single
        // failure type.
        if (!ImageIO.write(img, ext, f)) {
            throw new IOException("No image writer for " + ext + " files: " + fname);
        }
    }

    /**
     * Writes the plotted values as a text file that Octave loads (its text format): a row vector
     * for each solver with its sorted values, named after the solver, and the string rows
     * "solvers" with the solver names in the same order.
     *
     * @param fname the file
     * @throws IOException if a profile variable is wrong or the file cannot be written
     */
    public void savePerfPlotData(String fname) throws IOException {
        TreeMap<String, ArrayList<Double>> perfs;
        try {
            perfs = getPerformances();
        } catch (ParseException ex) {
            // A wrong profile variable reaches the caller as an IOException, so the signature
            // keeps one checked exception.
            throw new IOException(ex.getMessage());
        }
        StringBuilder sb = new StringBuilder();
        // Lines starting with "#" are headers in the Octave text format; this first one only
        // records the library and the criterion.
        sb.append("# performance profile of ").append(library).append(", ")
          .append(Config.getProperty("PROFILECRITERION")).append("\n");
        for (String solver : perfs.keySet()) {
            ArrayList<Double> values = perfs.get(solver);
            // Characters that cannot appear in an Octave variable name become underscores, for
            // example "my-solver" becomes "my_solver". The "solvers" list below keeps the
            // unchanged name.
            sb.append("# name: ").append(solver.replaceAll("\\W", "_")).append("\n");
            sb.append("# type: matrix\n# rows: 1\n# columns: ").append(values.size()).append("\n");
            for (double v : values) sb.append(" ").append(v);
            sb.append("\n\n");
        }
        // The string matrix lists solvers in the same TreeMap order as the vectors above, so the
        // i-th name belongs to the i-th vector.
        sb.append("# name: solvers\n# type: string\n# elements: ").append(perfs.size()).append("\n");
        for (String solver : perfs.keySet()) {
            // Each element gives its length in characters followed by the text itself, as the
            // string format expects.
            sb.append("# length: ").append(solver.length()).append("\n").append(solver).append("\n");
        }
        MyUtils.writeFile(fname, sb.toString(), false);
    }

    /**
     * Collects the sorted performance values of each solver over the lists of the plotted library.
     *
     * @return the values by solver name
     * @throws ParseException if a profile variable is wrong
     */
    private TreeMap<String, ArrayList<Double>> getPerformances() throws ParseException {
        String criterion = Config.getProperty("PROFILECRITERION").trim();
        // A negative criteria type means the criterion is unknown to ResultConstants. Drawing
        // stops with this message instead of plotting.
        if (ResultConstants.getProfileCriteriaType(criterion) < 0) {
            throw new ParseException("PROFILECRITERION must be objective or time, not " + criterion, 0);
        }
        String scale = Config.getProperty("PROFILESCALE").trim();
        // An empty PROFILESCALE means no scale interval, passed on as null; any other text must
        // parse as a RealInterval.
        RealInterval scaleRange = scale.isEmpty() ? null : RealInterval.parse(scale);
        double failFactor;
        int logBase;
        try {
            // Both numbers are parsed on every call. Their failures are turned into the
            // ParseException that paintProfile shows in red.
            failFactor = Double.parseDouble(Config.getProperty("PROFILEFAILFACTOR").trim());
            logBase = Integer.parseInt(Config.getProperty("PROFILELOGBASE").trim());
        } catch (NumberFormatException ex) {
            throw new ParseException("PROFILEFAILFACTOR or PROFILELOGBASE: " + ex.getMessage(), 0);
        }

        TreeMap<String, ArrayList<Double>> perfs = new TreeMap<String, ArrayList<Double>>();
        // With ALL every library contributes; otherwise only the list stored under the chosen
        // library name does.
        for (String lib : results.keySet()) {
            if (library.equals(ALL) || library.equals(lib)) {
                for (ProblemSolutionList psl : results.get(lib)) {
                    HashMap<String, ArrayList<Double>> p = psl.getSolverPerformances(criterion, true, scaleRange, failFactor, logBase);
                    for (String solver : p.keySet()) {
                        // A solver found in several lists or libraries gets one merged list, so
                        // its curve covers all of its problems.
                        if (!perfs.containsKey(solver)) perfs.put(solver, new ArrayList<Double>());
                        perfs.get(solver).addAll(p.get(solver));
                    }
                }
            }
        }
        // Sorting is required by both users. The x range takes the first and last element, and the
        // step curve needs the values in ascending order.
        for (ArrayList<Double> values : perfs.values()) Collections.sort(values);
        return perfs;
    }

    /**
     * Draws the axes, the curves, the legend and, when asked, the title.
     */
    private void paintProfile(Graphics2D g, int w, int h, boolean title) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        FontMetrics fm = g.getFontMetrics();
        int lh = fm.getHeight();

        // It starts as an empty map, so a ParseException still leaves axes with a 0 to 1 range and
        // a place to draw the error text.
        TreeMap<String, ArrayList<Double>> perfs = new TreeMap<String, ArrayList<Double>>();
        String error = null;
        try {
            perfs = getPerformances();
        } catch (ParseException ex) {
            error = ex.getMessage();
        }

        // range of the x axis: the sorted lists start with their least and end with their largest value
        double xmin = Double.POSITIVE_INFINITY;
        // It starts at negative infinity, so any real value replaces it; when no solver has
        // values, xmin stays above xmax.
        double xmax = Double.NEGATIVE_INFINITY;
        for (ArrayList<Double> values : perfs.values()) {
            if (values.isEmpty()) continue;
            xmin = Math.min(xmin, values.get(0));
            xmax = Math.max(xmax, values.get(values.size() - 1));
        }
        // No values at all means the axis falls back to 0 to 1.
        if (xmin > xmax) {
            xmin = 0;
            xmax = 1;
        } else if (xmin == xmax) {
            // A single distinct value, for example every value 1.0, is widened to 1.0 to 2.0. This
            // keeps xmax - xmin from being zero in the curve and tick formulas.
            xmax = xmin + 1;
        }

        // For a 400 by 300 canvas with the title on, the plot box runs from x 60 to 375 and from y
        // 25 + line height down to 250.
        int left = MARGIN + 10;
        int right = w - MARGIN / 2;
        int top = MARGIN / 2 + (title ? lh : 0);
        int bottom = h - MARGIN;

        // title
        g.setColor(Color.black);
        if (title) {
            String text = "Performance profile: " + library;
            // The title is centred horizontally and drawn with its baseline at y 25, inside the
            // space that top reserves for it.
            g.drawString(text, (w - fm.stringWidth(text)) / 2, MARGIN / 2);
        }

        // axes, ticks and their labels
        g.drawLine(left, bottom, right, bottom);
        g.drawLine(left, top, left, bottom);
        // There are six labelled ticks on each axis, at i/5 of the range. For an x range of 1 to
        // 3, tick 2 is labelled with 1 + 2*2/5 = 1.8, printed as "1.80".
        for (int i = 0; i <= TICKS; i++) {
            int px = left + i * (right - left) / TICKS;
            // Locale.US keeps a decimal point in the labels whatever the default locale is.
            String xl = String.format(Locale.US, "%.3g", xmin + i * (xmax - xmin) / TICKS);
            g.drawLine(px, bottom, px, bottom + 4);
            g.drawString(xl, px - fm.stringWidth(xl) / 2, bottom + 4 + lh);
            int py = bottom - i * (bottom - top) / TICKS;
            String yl = String.format(Locale.US, "%.1f", (double)i / TICKS);
            g.drawLine(left - 4, py, left, py);
            // The label is right-aligned 6 pixels left of the axis and moved down by half the
            // ascent, so it is centred on its tick.
            g.drawString(yl, left - 6 - fm.stringWidth(yl), py + fm.getAscent() / 2);
        }
        g.drawString("share of problems", 4, top - lh / 2 - 2);
        // On a profile variable error, the axes are drawn but no curves, and the method stops
        // before it parses PROFILELOGBASE.
        if (error != null) {
            g.setColor(Color.red);
            g.drawString(error, left + 10, top + lh);
            return;
        }
        String xname = Config.getProperty("PROFILECRITERION").trim();
        // This parse cannot fail here, because getPerformances already parsed the same value
        // without an error.
        int logBase = Integer.parseInt(Config.getProperty("PROFILELOGBASE").trim());
        // A base above 1 marks the axis as logarithmic, for example base 10 gives "log10 time".
        // Bases 0 and 1 leave the name as it is.
        if (logBase > 1) xname = "log" + logBase + " " + xname;
        g.drawString(xname, (left + right - fm.stringWidth(xname)) / 2, bottom + 4 + 2 * lh);

        // a step curve for each solver
        g.setStroke(new BasicStroke(2));
        ArrayList<String> solvers = new ArrayList<String>(perfs.keySet());
        for (int k = 0; k < solvers.size(); k++) {
            ArrayList<Double> values = perfs.get(solvers.get(k));
            g.setColor(getColor(k));
            Path2D.Double path = new Path2D.Double();
            // Each curve starts at the lower left corner. With the values [1, 2] on an axis from 1
            // to 2, it rises at x = left to half height, runs to x = right, and rises there to the
            // top.
            path.moveTo(left, bottom);
            int n = values.size();
            for (int i = 0; i < n; i++) {
                // The value is mapped linearly from the range xmin to xmax onto the pixels from
                // left to right.
                double px = left + (values.get(i) - xmin) / (xmax - xmin) * (right - left);
                // Before the i-th value the curve sits at a share of i/n; the two lineTo calls
                // make a vertical step up to (i+1)/n at that value's x.
                path.lineTo(px, bottom - (double)i / n * (bottom - top));
                path.lineTo(px, bottom - (double)(i + 1) / n * (bottom - top));
            }
            // A full curve is extended flat at share 1 to the right edge. An empty list stays on
            // the x axis instead.
            path.lineTo(right, n > 0 ? top : bottom);
            g.draw(path);
        }

        // the legend on a white box in the upper left corner
        if (solvers.isEmpty()) return;
        // The box is as wide as the longest solver name plus 36 pixels for the colour swatch and
        // the padding.
        int lw = 0;
        for (String solver : solvers) lw = Math.max(lw, fm.stringWidth(solver));
        g.setStroke(new BasicStroke(1));
        g.setColor(Color.white);
        // The white fill hides the curve segments under the legend, so its text stays readable.
        g.fillRect(left + 6, top + 4, lw + 36, solvers.size() * lh + 6);
        g.setColor(Color.gray);
        g.drawRect(left + 6, top + 4, lw + 36, solvers.size() * lh + 6);
        for (int k = 0; k < solvers.size(); k++) {
            // Each entry is one line height below the previous one, with y at the middle of the
            // line, so the swatch and the text line up.
            int ly = top + 7 + k * lh + lh / 2;
            g.setColor(getColor(k));
            g.fillRect(left + 10, ly - 1, 20, 3);
            g.setColor(Color.black);
            g.drawString(solvers.get(k), left + 36, ly + fm.getAscent() / 2 - 1);
        }
    }

    /**
     * Returns a colour for the k-th solver, far from the colours of the others.
     */
    private static Color getColor(int k) {
        // The hue moves by 0.618 of the colour circle per solver, wrapping at 1. Solvers 0, 1 and
        // 2 get hues 0, 0.618 and about 0.236, so neighbouring indices get colours far apart.
        return Color.getHSBColor(k * 0.618f % 1f, 0.9f, 0.8f);
    }
}
