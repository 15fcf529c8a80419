package tools.math;

public final class MathTools {
    public static String format(double d) { throw new UnsupportedOperationException(); }
    public static String format(double d, int prec) { throw new UnsupportedOperationException(); }
    public static String sciFormat(double d, int prec) { throw new UnsupportedOperationException(); }
    public static double parseDouble(String s) { throw new UnsupportedOperationException(); }
}
