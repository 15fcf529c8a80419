/*
 * Builds a Swing panel that exports one library's problems into a folder with a chosen converter.
 * The constructor lays out three areas: the converter choice and folder field at the top, a
 * console with a progress bar in the middle, and Start and Cancel at the bottom. Start calls
 * export, which checks the choice and the folder and then hands a single TestEnvTask to a
 * TaskProcessor that writes to the shared console and progress bar. Start stays disabled from
 * launch until the processor reports that it was interrupted or finished. At that point stopped
 * enables it again and resets the bar.
 */
package testenvironment.model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import tools.console.JTextPaneConsole;
import tools.taskprocessor.Task;
import tools.taskprocessor.TaskProcessor;
import tools.taskprocessor.TaskProcessorEvent;
import tools.taskprocessor.TaskProcessorListener;

/**
 * The panel exporting the problems of a library with a converter into a
 * folder. The converters are the CONVERTER_name variables of the settings;
 * each problem is converted into the folder as name.ext, ext given by the
 * CONVERTEREXT_name variable.
 * @see TestEnvTask
 */
public class LibraryConverter extends JPanel {

    private Library lib;
    private JComboBox<String> converterCB;
    private JTextField exportDirTF;
    private JButton startB;
    private JButton cancelB;
    private JProgressBar progressPB;
    private JTextPaneConsole console;

    /**
     * Constructs the converter panel of a library.
     *
     * @param lib The library to export
     */
    public LibraryConverter(Library lib) {
        super(new BorderLayout());
        this.lib = lib;

        // Filled once from the configured converter names. When there are none, the box is empty,
        // its selection is null and export refuses to start; converter names configured later only
        // appear in a new panel.
        converterCB = new JComboBox<String>(Config.getConverterNames().toArray(new String[0]));
        exportDirTF = new JTextField(30);
        JButton browseB = new JButton("Browse...");
        browseB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseExportDir();
            }
        });
        JPanel convP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        convP.add(new JLabel("Export the library " + lib.getLibName() + " with the converter"));
        convP.add(converterCB);
        JPanel dirP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dirP.add(new JLabel("into the folder"));
        dirP.add(exportDirTF);
        dirP.add(browseB);
        JPanel northP = new JPanel(new BorderLayout());
        northP.add(convP, BorderLayout.NORTH);
        northP.add(dirP, BorderLayout.SOUTH);

        console = new JTextPaneConsole();
        progressPB = new JProgressBar(0, 100);
        // With string painting on, the bar shows this text instead of a percentage until the
        // processor changes it; stopped puts the same text back.
        progressPB.setStringPainted(true);
        progressPB.setString("Ready.");
        JPanel centerP = new JPanel(new BorderLayout());
        centerP.add(new JScrollPane(console), BorderLayout.CENTER);
        centerP.add(progressPB, BorderLayout.SOUTH);

        startB = new JButton("Start");
        startB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                export();
            }
        });
        // This class gives Cancel no listener of its own; what it does is left entirely to the
        // listeners added through addCancelButtonListener.
        cancelB = new JButton("Cancel");
        JPanel buttonsP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonsP.add(startB);
        buttonsP.add(cancelB);

        add(northP, BorderLayout.NORTH);
        add(centerP, BorderLayout.CENTER);
        add(buttonsP, BorderLayout.SOUTH);
    }

    /**
     * Adds a listener told when Cancel is pressed.
     *
     * @param l The listener
     */
    public void addCancelButtonListener(ActionListener l) {
        cancelB.addActionListener(l);
    }

    // lets the user choose the export folder
    private void chooseExportDir() {
        // The chooser opens at the folder typed so far, so browsing again starts where the last
        // choice left off.
        JFileChooser fc = new JFileChooser(exportDirTF.getText());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
            exportDirTF.setText(fc.getSelectedFile().getPath());
        }
    }

    // runs the export with the chosen converter into the chosen folder
    private void export() {
        // The checks run in order: converter, then folder text, then folder creation. Each failure
        // prints to the console and returns before Start is disabled, so the user can correct the
        // input and press Start again.
        String converter = (String) converterCB.getSelectedItem();
        String exportDir = exportDirTF.getText().trim();
        if (converter == null) {
            console.printerr("No converter found, please set a CONVERTER_name variable in Config->Variables!");
            return;
        }
        if (exportDir.isEmpty()) {
            console.printerr("Please choose the export folder!");
            return;
        }
        File dir = new File(exportDir);
        // Only a missing path is created, together with any missing parents; an existing path is
        // used as found.
        if (!dir.exists() && !dir.mkdirs()) {
            console.printerr("The folder " + exportDir + " cannot be created!");
            return;
        }
        // No criteria or solver is passed; the converter name and the absolute folder path go to
        // the task instead, so a relative folder resolves against the working directory at this
        // moment.
        TestEnvTask task = new TestEnvTask(lib, null, null, converter, dir.getAbsolutePath());
        task.setDebug(Config.isDebug());
        ArrayList<Task> tasks = new ArrayList<Task>();
        tasks.add(task);
        // Disabled before the processor starts so that Start can't launch a second processor while
        // this one is running.
        startB.setEnabled(false);
        TaskProcessor tp = new TaskProcessor(console, progressPB, tasks);
        // Only the end of the whole run matters here. The per-task callbacks are empty, and both
        // interrupted and finished pass the processor's message to stopped.
        tp.setTaskProcessorListener(new TaskProcessorListener() {
            public void taskCompleted(TaskProcessorEvent e) {
            }
            public void taskFailed(TaskProcessorEvent e) {
            }
            public void taskTimeout(TaskProcessorEvent e) {
            }
            public void taskInterrupt(TaskProcessorEvent e) {
            }
            public void interrupted(TaskProcessorEvent e) {
                stopped(e.getMessage());
            }
            public void finished(TaskProcessorEvent e) {
                stopped(e.getMessage());
            }
        });
        tp.start();
    }

    // reports the end of the export and resets the panel
    private void stopped(String message) {
        // Prints the closing message, then returns the panel to its ready state so that another
        // export can start.
        console.println(message);
        startB.setEnabled(true);
        progressPB.setValue(0);
        progressPB.setString("Ready.");
    }
}
