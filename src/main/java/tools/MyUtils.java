/*
 * Static helpers shared by the rest of the program: shortcuts for Swing layout and dialogs,
 * matching of arrays and '*' patterns, colour parsing, reading and writing UTF-8 text files, and
 * probes of the host such as its name, OS and processor speed. No method holds state. The three
 * readFile overloads all end in the charset overload, and getTotalSpeed reads /proc and sysfs
 * files through readFile.
 */
package tools;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Small helpers used all over the program: layout, dialogs, files, strings and facts about the
 * computer it runs on.
 */
public final class MyUtils {

    /**
     * Lays out a grid of components in a GroupLayout: every row of the array is a row of the
     * layout, and the components with the same index in their rows form a column. Null entries
     * leave their cell empty.
     *
     * @param layout the layout of the container
     * @param comps the rows of components
     * @param align the alignment of the components in their rows and columns
     * @param gaps true to put the preferred gaps between the components
     */
    public static void addComps(GroupLayout layout, JComponent[][] comps, GroupLayout.Alignment align, boolean gaps) {
        // Both groups built below hold exactly the same non-null components, which GroupLayout
        // requires because every component must be placed in both dimensions.
        layout.setAutoCreateGaps(gaps);
        // Rows may differ in length, so the column count is the longest row. For {{a, b}, {c}} it
        // is 2, giving columns [a, c] and [b] and rows [a, b] and [c].
        int cols = 0;
        for (JComponent[] row : comps) {
            cols = Math.max(cols, row.length);
        }
        GroupLayout.SequentialGroup hgroup = layout.createSequentialGroup();
        for (int c = 0; c < cols; c++) {
            GroupLayout.ParallelGroup col = layout.createParallelGroup(align);
            for (JComponent[] row : comps) {
                // Short rows and null cells are skipped, so a column may become an empty parallel
                // group that still keeps its place in the sequence.
                if (c < row.length && row[c] != null) {
                    col.addComponent(row[c]);
                }
            }
            hgroup.addGroup(col);
        }
        GroupLayout.SequentialGroup vgroup = layout.createSequentialGroup();
        for (JComponent[] row : comps) {
            GroupLayout.ParallelGroup r = layout.createParallelGroup(align);
            for (JComponent comp : row) {
                if (comp != null) {
                    r.addComponent(comp);
                }
            }
            vgroup.addGroup(r);
        }
        layout.setHorizontalGroup(hgroup);
        layout.setVerticalGroup(vgroup);
    }

    /**
     * Lets the user choose a file with one of the given extensions.
     *
     * @param frame the parent of the dialog
     * @param startPath the folder or file the dialog starts from
     * @param exts the extensions shown, without the dot
     * @param description the description of these files
     * @param approveText the text of the approve button
     * @return the chosen file, null when the dialog was cancelled
     */
    public static File chooseFile(JFrame frame, String startPath, String[] exts, String description, String approveText) {
        JFileChooser chooser = new JFileChooser(startPath);
        chooser.setFileFilter(new FileNameExtensionFilter(description, exts));
        if (chooser.showDialog(frame, approveText) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }

    /**
     * Asks a yes or no question.
     *
     * @param frame the parent of the dialog
     * @param title the title of the dialog
     * @param question the question
     * @return true when the answer is yes
     */
    public static boolean confirm(JFrame frame, String title, String question) {
        // Closing the dialog without answering gives CLOSED_OPTION, which counts as no.
        return JOptionPane.showConfirmDialog(frame, question, title, JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION;
    }

    /**
     * Finds where the wanted values are.
     *
     * @param values the values searched
     * @param wanted the values looked for
     * @return the indices, ascending, of the values that are equal to one of the wanted ones
     */
    public static int[] findIndices(Object[] values, Object[] wanted) {
        // Matching uses equals through List.contains, so a null in wanted finds null values, and
        // wanted is scanned once for every value.
        List<Object> w = Arrays.asList(wanted);
        ArrayList<Integer> found = new ArrayList<Integer>();
        // Every value is tested once, so duplicates in wanted don't repeat an index: values {"a",
        // "b", "a"} with wanted {"a", "a"} give {0, 2}.
        for (int i = 0; i < values.length; i++) {
            if (w.contains(values[i])) {
                found.add(i);
            }
        }
        int[] ind = new int[found.size()];
        for (int i = 0; i < ind.length; i++) {
            ind[i] = found.get(i);
        }
        return ind;
    }

    /**
     * Reads a colour: the name of one of the colours of java.awt.Color (e.g. "red", "LIGHT_GRAY"),
     * "#rrggbb" or "r,g,b".
     *
     * @param s the text
     * @return the colour, null when the text is none of these
     */
    public static Color getColor(String s) {
        // A null text throws here. Only the trimmed form is tried below, so " red " reads as red.
        s = s.trim();
        try {
            // A bad hex value raises NumberFormatException, an IllegalArgumentException, which the
            // catch turns into null.
            if (s.startsWith("#")) {
                return Color.decode(s);
            }
            String[] rgb = s.split(",");
            // Exactly three comma parts are read as red, green and blue in 0 to 255. "10, 20, 300"
            // makes the Color constructor throw, so the result is null and the colour names are
            // never tried.
            if (rgb.length == 3) {
                return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
                        Integer.parseInt(rgb[2].trim()));
            }
        } catch (IllegalArgumentException ex) {
            return null;
        }
        // Names are tried as written, then upper-cased, so "red", "lightGray" and "light_gray"
        // (found as LIGHT_GRAY) all match public static fields of Color.
        for (String name : new String[]{s, s.toUpperCase()}) {
            try {
                Object c = Color.class.getField(name).get(null);
                // getField also finds public fields that are not colours, such as the int
                // constants Color inherits through Transparency, so the type is checked before the
                // cast.
                if (c instanceof Color) {
                    return (Color) c;
                }
            } catch (ReflectiveOperationException ex) {
                // not a colour name in this spelling
            }
        }
        return null;
    }

    /**
     * Returns the name of the computer: the HOSTNAME or COMPUTERNAME environment variable, else the
     * name of the local host.
     *
     * @return the name, null when it cannot be found
     */
    public static String getComputerName() {
        // HOSTNAME is tried before COMPUTERNAME, and an empty value counts as unset.
        for (String var : new String[]{"HOSTNAME", "COMPUTERNAME"}) {
            String name = System.getenv(var);
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        try {
            // The local host name is looked up only when neither variable is set; if it can't be
            // resolved, the result is null.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            return null;
        }
    }

    /**
     * Returns the extension of a file.
     *
     * @param f the file
     * @return the text after the last dot of its name, empty when there is none
     */
    public static String getExtension(File f) {
        String name = f.getName();
        // The last dot decides: "report.tar.gz" gives "gz", "notes." gives an empty text, and
        // ".profile", whose dot is at index 0, gives "profile".
        int ind = name.lastIndexOf('.');
        return ind == -1 ? "" : name.substring(ind + 1);
    }

    /**
     * Returns the separator of the parts of a path.
     *
     * @return the file separator
     */
    public static String getFileSep() {
        return File.separator;
    }

    /**
     * Returns the clock speed of the processor in MHz: "cpu MHz" of /proc/cpuinfo, else the
     * highest frequency the kernel gives for the first processor, else its BogoMIPS.
     *
     * @return the speed, -1 when it is unknown
     */
    public static double getTotalSpeed() {
        // Any read or parse failure, including a missing /proc/cpuinfo, skips all the remaining
        // sources and gives -1.
        try {
            String bogomips = null;
            // Lines have the form "key : value", and keys are trimmed and lower-cased. So "cpu
            // MHz\t: 2400.000" returns 2400.0 at the first such line, which belongs to the first
            // processor listed.
            for (String line : readFile("/proc/cpuinfo")) {
                int ind = line.indexOf(':');
                if (ind == -1) {
                    continue;
                }
                String key = line.substring(0, ind).trim().toLowerCase();
                if (key.equals("cpu mhz")) {
                    return Double.parseDouble(line.substring(ind + 1).trim());
                }
                // Only the first BogoMIPS value is kept. It is used last, when there is no MHz
                // line and no readable frequency file.
                if (key.equals("bogomips") && bogomips == null) {
                    bogomips = line.substring(ind + 1).trim();
                }
            }
            File max = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            if (max.canRead()) {
                // The kernel gives this value in kHz, so 3600000 becomes 3600.0. An empty file
                // makes [0] throw ArrayIndexOutOfBoundsException, which is caught.
                return Double.parseDouble(readFile(max.getPath())[0].trim()) / 1000;
            }
            if (bogomips != null) {
                return Double.parseDouble(bogomips);
            }
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            // the speed stays unknown
        }
        return -1;
    }

    /**
     * Tells whether the program runs on a Unix-like system.
     *
     * @return true on Unix-like systems
     */
    public static boolean isUnix() {
        return File.separatorChar == '/';
    }

    /**
     * Tells whether the program runs on Windows.
     *
     * @return true on Windows
     */
    public static boolean isWin() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * Reads the lines of a UTF-8 text file.
     *
     * @param fname the name of the file
     * @return the lines
     * @throws IOException if the file cannot be read
     */
    public static String[] readFile(String fname) throws IOException {
        return readFile(new FileInputStream(fname));
    }

    /**
     * Reads the lines of a UTF-8 text and closes the stream.
     *
     * @param in the stream
     * @return the lines
     * @throws IOException if the stream cannot be read
     */
    public static String[] readFile(InputStream in) throws IOException {
        return readFile(in, StandardCharsets.UTF_8.name());
    }

    /**
     * Reads the lines of a text and closes the stream.
     *
     * @param in the stream
     * @param charset the name of the character set of the text
     * @return the lines
     * @throws IOException if the stream cannot be read
     */
    public static String[] readFile(InputStream in, String charset) throws IOException {
        ArrayList<String> lines = new ArrayList<String>();
        // Closing the reader also closes the given stream, even when readLine throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset))) {
            String line;
            // readLine drops the line ends \n, \r\n and \r, and a final line end adds no empty
            // line. An empty input gives a zero-length array.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Compares a text with a pattern in which '*' stands for any sequence of characters.
     *
     * @param pattern the pattern
     * @param s the text
     * @return true when the whole text matches the pattern
     */
    public static boolean stringCompare(String pattern, String s) {
        // The limit -1 keeps empty parts, so a '*' at either end still splits: "*" gives two empty
        // parts and matches any text, and "abc*" gives "abc" and "".
        String[] parts = pattern.split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            // Each literal part is quoted, so characters such as '.' or '?' match only themselves.
            // "a*c" matches "abc" and "ac" but not "abcd".
            regex.append(Pattern.quote(parts[i]));
        }
        // matches needs the whole text, and DOTALL lets '*' span line ends. A pattern without '*'
        // is a plain equality test.
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(s).matches();
    }

    /**
     * Writes a text into a UTF-8 file.
     *
     * @param fname the name of the file
     * @param content the text
     * @param append true to add the text at the end of the file, false to replace its content
     * @throws IOException if the file cannot be written
     */
    public static void writeFile(String fname, String content, boolean append) throws IOException {
        // FileOutputStream creates a missing file and, with append false, empties an existing one.
        // Closing the writer at the end of the block flushes its buffer.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(fname, append), StandardCharsets.UTF_8)) {
            out.write(content);
        }
    }
}
