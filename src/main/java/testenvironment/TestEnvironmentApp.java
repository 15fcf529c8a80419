package testenvironment;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.EventObject;

import javax.swing.JFrame;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import testenvironment.gui.MainGui;
import testenvironment.model.Config;

import tools.MyUtils;

/**
 * The main class of the application.
 */
public class TestEnvironmentApp extends SingleFrameApplication {

    // Minimum screen size
    private static final Dimension MIN_SCREEN_SIZE = Config.getMinScreenSize();
    // Current screen size
    private static final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // The frame is shown first, and the stored position and size are applied to it afterwards.
        MainGui mg = new MainGui(this);
        show(mg);
        JFrame f = mg.getFrame();
        Point p = Config.getScreenPos();
        if (p != null) {
            f.setLocation(p);
        }
        Dimension d=Config.getScreenDim();
        if (d != null) {
            f.setSize(d);
        }

        // Keeps the frame between the configured minimum size and the screen size whenever it is
        // resized or shown.
        f.addComponentListener(new ComponentAdapter() {

            //If the window is resized
            @Override
            public void componentResized(ComponentEvent e) {
                // Skipped while check is running, because check resizes the same component itself.
                if (!checking) {
                    check(e.getComponent());
                }
            }

            //If the frame is shown
            @Override
            public void componentShown(ComponentEvent e) {
                if (!checking) {
                    check(e.getComponent());
                }

            }

            //When checking the window is the size
            private boolean checking = false;

            /**
             * If the window has changed size, it check if the new size is
             * either under the minimum size than the default one is set.
             *
             * @param c Component which size is checked
             */
            private void check(Component c) {
                checking = true;
                // The Dimension is adjusted and passed back through setSize.
                Dimension d = c.getSize();
                if (d.width < MIN_SCREEN_SIZE.width) {
                    d.width = MIN_SCREEN_SIZE.width;
                } else if (d.width > SCREEN_SIZE.width + 8) {
                    d.width = SCREEN_SIZE.width;
                }
                if (d.height < MIN_SCREEN_SIZE.height) {
                    d.height = MIN_SCREEN_SIZE.height;
                } else if (d.height > SCREEN_SIZE.height) {
                    d.height = SCREEN_SIZE.height;
                }
                // Called even when nothing was clamped.
                c.setSize(d);
                checking = false;
            }
        });

    }

    /**
     * Configuration of the root frame.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * Asks for confirmation before exiting the application.
     */
    @Override
    public void exit(EventObject event) {
        // If the user declines, the application keeps running.
        boolean exit = MyUtils.confirm(getMainFrame(), "Exit the Test Environment", "Do you want to exit the Test Environment?");
        if (exit) {
            super.exit(event);
        }
    }

    /**
     * A convenient static getter for the application instance.
     *
     * @return the instance of TestEnvironmentApp
     */
    public static TestEnvironmentApp getApplication() {
        return Application.getInstance(TestEnvironmentApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(TestEnvironmentApp.class, args);
    }
}
