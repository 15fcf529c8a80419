package testenvironment.gui;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class TestEnvironmentAboutBox extends JDialog {
    public TestEnvironmentAboutBox(JFrame parent) { super(parent); throw new UnsupportedOperationException(); }
}
