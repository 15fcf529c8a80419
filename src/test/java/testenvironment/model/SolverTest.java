/*
 * Checks Solver on its own. One test drives the editor panel's text fields and its Save and Cancel
 * buttons through Swing component lookups, then reads what Save stored back with
 * Config.loadSolver. The other checks how result folders are named and found. Each test points
 * SOLVERDIR or RESULTSDIR at a temporary folder, and restoreFolders resets both after every test
 * from values captured when the instance was made.
 */
package testenvironment.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tools.MyUtils;
import tools.shell.ShellException;

class SolverTest {

    @TempDir
    Path tmp;

    /**
     * Read when JUnit creates the instance for a test, before the test changes the setting.
     */
    private final String solverDir = Config.getSolverDir();

    private final String resultsDir = Config.getResultsDir();

    @AfterEach
    void restoreFolders() {
        Config.setProperty("SOLVERDIR", solverDir);
        Config.setProperty("RESULTSDIR", resultsDir);
    }

    /**
     * Walks the component tree depth first in getComponents order, adding every match to found; a
     * field's index in the result is therefore fixed by the panel layout.
     */
    private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component comp : c.getComponents()) {
            if (type.isInstance(comp)) {
                found.add(type.cast(comp));
            }
            if (comp instanceof Container) {
                find((Container) comp, type, found);
            }
        }
        return found;
    }

    /**
     * Clicks every button whose text equals the label, so two buttons sharing a label would both
     * fire; an unknown label does nothing.
     */
    private static void click(JPanel panel, String text) {
        for (AbstractButton b : find(panel, AbstractButton.class, new ArrayList<AbstractButton>())) {
            if (b.getText().equals(text)) {
                b.doClick();
            }
        }
    }

    @Test
    void editorHandsItsValuesToSaveWhichWritesWhatLoadReads() throws Exception {
        Config.setProperty("SOLVERDIR", tmp.resolve("solvers").toString());
        Solver s = new Solver(Config.getSolverDir(), "", "solver.cfg");
        List<Boolean> saved = new ArrayList<Boolean>();
        // Records the result of each save, so the list shows both how many times Save ran and
        // whether it succeeded.
        s.addSaveButtonListener(e -> saved.add(Config.saveSolver(s, null)));
        JPanel panel = s.getPanel();
        // fields: name, solver path, language path, input and output extension, strategy,
        // Convert, Solve, Analyze
        List<JTextField> fields = find(panel, JTextField.class, new ArrayList<JTextField>());

        fields.get(0).setText("changed");
        // Cancel discards the unsaved edit, so the name stays empty.
        click(panel, "Cancel");
        assertEquals("", s.getSolverName());
        fields.get(0).setText("");
        // Saving without a name returns false and writes no solver.
        click(panel, "Save");
        assertEquals(List.of(false), saved);
        assertTrue(Config.getSolvers().isEmpty());

        fields.get(0).setText("mine");
        fields.get(3).setText("smp");
        fields.get(6).setText("conv %<SOURCEDIR>%/%<PROBLEM>%");
        // Environment lines are KEY=value; the expected map shows spaces around '=' are dropped
        // while the space inside a value stays.
        find(panel, JTextArea.class, new ArrayList<JTextArea>()).get(0).setText("A=1\nB = two words\n");
        click(panel, "Save");
        assertEquals(List.of(false, true), saved);

        Solver l = Config.loadSolver("mine");
        assertEquals("smp", l.getInputExt());
        assertEquals("conv %<SOURCEDIR>%/%<PROBLEM>%", l.getCommand("Convert").getCommand());
        assertEquals("", l.getCommand("Solve").getCommand());
        // Check is not a solver command and throws, while an unset Solve command is an empty
        // string.
        assertThrows(ShellException.class, () -> l.getCommand("Check"));
        assertEquals(Map.of("A", "1", "B", "two words"), l.getEnvironment());
        // An unknown solver name yields null rather than an exception.
        assertNull(Config.loadSolver("other"));
    }

    @Test
    void resultDirectoriesAreNamedAfterLibraryAndComputer() {
        Config.setProperty("RESULTSDIR", tmp.toString());
        Solver s = new Solver(tmp.toString(), "s", "solver.cfg");
        String cpu = MyUtils.getComputerName().toLowerCase().substring(0, 3);
        // The folder name is the library name, an underscore and the first three characters of the
        // lowercased computer name, e.g. lib_abc on a computer named ABCxyz.
        assertEquals(tmp + File.separator + "s" + File.separator + "lib_" + cpu, s.getCurrentSolverResDirForLib("lib"));
        assertTrue(new File(s.getSolverResDir()).isDirectory());
        for (String d : new String[]{"lib_abc", "lib", "lib_abcd", "lib2_abc", "lib_xyz"}) {
            new File(s.getSolverResDir(), d).mkdir();
        }
        // Only the library name plus an underscore and exactly three characters matches, so lib,
        // lib_abcd and lib2_abc are left out.
        assertEquals(List.of("lib_abc", "lib_xyz"), s.getAllSolverResDirsForLib("lib"));
    }
}
