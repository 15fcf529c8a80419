package testenvironment.model;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class Criteria {
    public String getCriteriaName() { throw new UnsupportedOperationException(); }
    public int getTimeout() { throw new UnsupportedOperationException(); }
    public JPanel getPanel() { throw new UnsupportedOperationException(); }
    public void addSaveButtonListener(ActionListener l) { throw new UnsupportedOperationException(); }
    public void addCancelButtonListener(ActionListener l) { throw new UnsupportedOperationException(); }
}
