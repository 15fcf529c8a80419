package tools.taskprocessor;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JProgressBar;

import tools.math.interval.real.RealInterval;

public class FileProgresser {
    public FileProgresser(ArrayList<File> files, JProgressBar pb, RealInterval pin) { throw new UnsupportedOperationException(); }
    public void start() { throw new UnsupportedOperationException(); }
    public void stop() { throw new UnsupportedOperationException(); }
    public boolean isFinished() { throw new UnsupportedOperationException(); }
}
