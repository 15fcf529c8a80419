package tools.math.interval.real;

import java.text.ParseException;

public class RealInterval {
    public RealInterval(double lower, double upper) { throw new UnsupportedOperationException(); }
    public double getLower() { throw new UnsupportedOperationException(); }
    public double getUpper() { throw new UnsupportedOperationException(); }
    public double getWidth() { throw new UnsupportedOperationException(); }
    public boolean contains(Object o) { throw new UnsupportedOperationException(); }
    public void setLowerClosed(boolean closed) { throw new UnsupportedOperationException(); }
    public void setUpperClosed(boolean closed) { throw new UnsupportedOperationException(); }
    public static RealInterval parse(String s) throws ParseException { throw new UnsupportedOperationException(); }
}
