package tools.help;

import java.io.IOException;
import java.text.ParseException;

import javax.swing.JPanel;

public class Help {
    public Help(String title, HelpResource res, Class<?> cl, boolean b) throws ParseException, IOException { throw new UnsupportedOperationException(); }
    public JPanel getPanel() { throw new UnsupportedOperationException(); }
}
