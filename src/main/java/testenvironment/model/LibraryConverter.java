package testenvironment.model;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class LibraryConverter extends JPanel {
    public LibraryConverter(Library lib) { throw new UnsupportedOperationException(); }
    public void addCancelButtonListener(ActionListener l) { throw new UnsupportedOperationException(); }
}
