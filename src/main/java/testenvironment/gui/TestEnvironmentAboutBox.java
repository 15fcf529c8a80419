/*
 * Builds the modal about box. Its labels and button are created empty and only named;
 * resourceMap.injectComponents then fills their texts and other properties from the application
 * resources by component name. pack runs after the injection, so the dialog is sized to the
 * injected texts.
 */
package testenvironment.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import testenvironment.TestEnvironmentApp;

/**
 * The about box: the program's name, description, version and vendor from the application
 * resources, and a close button. The texts are injected by component name.
 */
public class TestEnvironmentAboutBox extends JDialog {

    /**
     * Builds the about box.
     *
     * @param parent the main frame
     */
    public TestEnvironmentAboutBox(JFrame parent) {
        // Passing true makes the dialog modal, so showing it blocks the main frame until it is
        // closed.
        super(parent, true);
        setName("aboutBox");
        ResourceMap resourceMap = Application.getInstance(TestEnvironmentApp.class).getContext()
                .getResourceMap(TestEnvironmentAboutBox.class);

        JLabel appTitleL = new JLabel();
        // Each name must match the keys in the resources of this class; a label whose name has no
        // entry stays empty.
        appTitleL.setName("appTitleL");
        appTitleL.setFont(appTitleL.getFont().deriveFont(Font.BOLD, appTitleL.getFont().getSize2D() + 4));
        JLabel appDescL = new JLabel();
        appDescL.setName("appDescL");
        JLabel versionL = new JLabel();
        versionL.setName("versionL");
        JLabel appVersionL = new JLabel();
        appVersionL.setName("appVersionL");
        JLabel vendorL = new JLabel();
        vendorL.setName("vendorL");
        JLabel appVendorL = new JLabel();
        appVendorL.setName("appVendorL");

        JButton closeB = new JButton();
        closeB.setName("closeB");
        closeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closing only hides the dialog, so the same instance can be shown again.
                setVisible(false);
            }
        });

        JPanel headP = new JPanel(new GridLayout(0, 1));
        headP.add(appTitleL);
        headP.add(appDescL);
        JPanel infoP = new JPanel(new GridLayout(0, 2, 10, 0));
        infoP.add(versionL);
        infoP.add(appVersionL);
        infoP.add(vendorL);
        infoP.add(appVendorL);
        JPanel closeP = new JPanel();
        closeP.add(closeB);

        JPanel contentP = new JPanel(new BorderLayout(0, 10));
        contentP.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        contentP.add(headP, BorderLayout.NORTH);
        contentP.add(infoP, BorderLayout.CENTER);
        contentP.add(closeP, BorderLayout.SOUTH);
        setContentPane(contentP);
        // Enter pressed anywhere in the dialog activates the close button.
        getRootPane().setDefaultButton(closeB);

        // Injection has to come before pack, because the sizes depend on the injected texts and
        // fonts.
        resourceMap.injectComponents(this);
        pack();
    }
}
