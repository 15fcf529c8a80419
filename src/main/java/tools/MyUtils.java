package tools;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;

public final class MyUtils {
    public static void addComps(GroupLayout layout, JComponent[][] comps, GroupLayout.Alignment align, boolean gaps) { throw new UnsupportedOperationException(); }
    public static File chooseFile(JFrame frame, String startPath, String[] exts, String description, String approveText) { throw new UnsupportedOperationException(); }
    public static boolean confirm(JFrame frame, String title, String question) { throw new UnsupportedOperationException(); }
    public static int[] findIndices(Object[] values, Object[] wanted) { throw new UnsupportedOperationException(); }
    public static Color getColor(String s) { throw new UnsupportedOperationException(); }
    public static String getComputerName() { throw new UnsupportedOperationException(); }
    public static String getExtension(File f) { throw new UnsupportedOperationException(); }
    public static String getFileSep() { return java.io.File.separator; }
    public static double getTotalSpeed() { throw new UnsupportedOperationException(); }
    public static boolean isUnix() { throw new UnsupportedOperationException(); }
    public static boolean isWin() { throw new UnsupportedOperationException(); }
    public static String[] readFile(String fname) throws IOException { throw new UnsupportedOperationException(); }
    public static String[] readFile(InputStream in) throws IOException { throw new UnsupportedOperationException(); }
    public static String[] readFile(InputStream in, String charset) throws IOException { throw new UnsupportedOperationException(); }
    public static boolean stringCompare(String pattern, String s) { throw new UnsupportedOperationException(); }
    public static void writeFile(String fname, String content, boolean append) throws IOException { throw new UnsupportedOperationException(); }
}
