/*
 * Each test starts from the library lib1, which setUp writes into a new temporary folder after
 * pointing Config's library and criteria folders there. The tests drive Library, Criteria, Crit
 * and Config both through files and through the Swing panels of the editors, whose buttons and
 * fields are found by walking the component tree. Dag info is written as .di files with one
 * value%key line per entry, so lib1 holds problems with good, missing and faulty dag info. The
 * last two tests run scripts from the stubs folder and wait until the clicked button is enabled
 * again.
 */
package testenvironment.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Libraries, their problems and dag info, criteria and their editors, and the
 * library and criteria section of Config, on a library written into a temp folder.
 */
class LibraryTest {

    /**
     * Resolved against the working directory when the class loads, so the tests must run from the
     * folder that holds stubs.
     */
    private static final Path STUBS = Path.of("stubs").toAbsolutePath();

    @TempDir
    Path dir;

    private Path libs;
    private Library lib;

    /**
     * Runs before every test, so each starts with a fresh lib1 and Config pointing into its own
     * temporary folder.
     */
    @BeforeEach
    void setUp() throws IOException {
        libs = dir.resolve("libs");
        // Set before loadLib, so the libraries and criteria of this test are read from and written
        // to its temporary folder.
        Config.setProperty("LIBDIR", libs.toString());
        Config.setProperty("CRITDIR", dir.resolve("criteria").toString());
        Path l = Files.createDirectories(libs.resolve("lib1"));
        write(l.resolve("library.cfg"), "");
        // p1 and p2 differ in size and c3 has objective 0; m4 gets no .di, w5 lacks the objective
        // line and w6 has a variable count that is not a number.
        problem(l, "p1", "2%variables\n1%constraints\n1%objective\np1%name\n");
        problem(l, "p2", "12%variables\n8%constraints\n1%objective\np2%name\n");
        problem(l, "c3", "5%variables\n3%constraints\n0%objective\nc3%name\n");
        problem(l, "m4", null);
        problem(l, "w5", "5%variables\n3%constraints\nw5%name\n");
        problem(l, "w6", "x%variables\n3%constraints\n1%objective\nw6%name\n");
        // One reference solution, counted by getInfo as "Reference solutions: 1".
        write(Files.createDirectories(l.resolve("sol")).resolve("p1.res"), "obj = 1\n");
        lib = Config.loadLib("lib1");
    }

    @Test
    void problemListOfCriteriaFiles() throws Exception {
        // At most 10 variables and a name matching p*: of p1 (2) and p2 (12) this leaves only p1.
        crit("small", "variables<=10.0\nname equals p*\n");
        // The blank line is skipped and timeout=7 sets the timeout instead of a criterium;
        // constraints 1 to 5 take c3 (3) and p1 (1) but not p2 (8).
        crit("mid", "constraints in 1.0-5.0\n\ntimeout=7\n");
        crit("all", "variables>=0.0\n");
        assertEquals("[p1]", names(lib.getProblemList(Config.loadCrit("small"), null)));
        Criteria mid = Config.loadCrit("mid");
        assertEquals("[c3, p1]", names(lib.getProblemList(mid, null)));
        assertEquals(7, mid.getTimeout());
        // A file without a timeout line gives -1.
        assertEquals(-1, Config.loadCrit("small").getTimeout());
        // a missing or wrong dag info never meets a criterium on a dag info key
        assertEquals("[c3, p1, p2]", names(lib.getProblemList(Config.loadCrit("all"), null)));
        // Without criteria every problem is listed, also those with missing or faulty dag info.
        assertEquals("[c3, m4, p1, p2, w5, w6]", names(lib.getProblemList(null, null)));
        // the bounds of a half-bounded "not in" interval are not met
        crit("out", "variables not in -Infinity-2.0\nvariables not in 12.0-Infinity\n");
        // variables not in -Infinity to 2 takes out p1 (2) and not in 12 to Infinity takes out p2
        // (12), so only c3 with 5 is left.
        assertEquals("[c3]", names(lib.getProblemList(Config.loadCrit("out"), null)));
        // a criterium on one key is not met by a value of another
        assertFalse(Crit.parse("variables<=10.0").isMet("constraints", 1));
        // A criteria file that does not exist loads as null.
        assertNull(Config.loadCrit("none"));
    }

    @Test
    void criteriaFileLinesThatCannotBeReadAreLeftOut() throws IOException {
        // "nonsense" and "timeout=x" are dropped, leaving variables<=10, which takes c3 (5) and p1
        // (2), and the timeout stays -1.
        crit("bad", "nonsense\nvariables<=10.0\ntimeout=x\n");
        Criteria bad = Config.loadCrit("bad");
        assertEquals("[c3, p1]", names(lib.getProblemList(bad, null)));
        assertEquals(-1, bad.getTimeout());
        // A numeric relation on the name key is met by no problem.
        crit("num", "name<=3.0\n");
        assertEquals("[]", names(lib.getProblemList(Config.loadCrit("num"), null)));
    }

    @Test
    void dagInfoStates() throws IOException {
        List<Problem> probs = lib.getAllProblems();
        // The list is in name order, c3, m4, p1, p2, w5, w6, so p1 is at index 2.
        Problem p1 = probs.get(2);
        assertEquals("p1", p1.getProblemName());
        assertTrue(p1.isDagInfoOk());
        assertEquals(2, p1.getVariableNumber());
        assertEquals(1, p1.getConstraintNumber());
        assertFalse(p1.isCSP());
        assertTrue(probs.get(0).isCSP());
        Problem m4 = probs.get(1);
        // Missing and faulty dag info are separate states, and both give -1 counts.
        assertTrue(m4.isDagInfoMissing());
        assertFalse(m4.isDagInfoWrong());
        assertEquals(-1, m4.getVariableNumber());
        assertEquals(-1, m4.getConstraintNumber());
        // Indices 4 and 5 are w5 and w6, the two with faulty dag info.
        for (Problem w : probs.subList(4, 6)) {
            assertTrue(w.isDagInfoWrong());
            assertFalse(w.isDagInfoMissing() || w.isDagInfoOk());
            assertEquals(-1, w.getVariableNumber());
        }
        String info = lib.getInfo();
        assertTrue(info.contains("Problems: 6"));
        assertTrue(info.contains("Dag info missing: m4\n"));
        assertTrue(info.contains("Dag info wrong: w5 w6\n"));
        assertTrue(info.contains("Reference solutions: 1"));

        // The model files are written b before a, yet the list comes in name order.
        Path models = Files.createDirectories(libs.resolve("models"));
        write(models.resolve("b.mod"), "");
        write(models.resolve("a.mod"), "");
        assertEquals("[a, b]", names(Config.loadLib("models").getAllProblems()));
    }

    @Test
    void criteriaEditorSavesItsLinesAndRefusesAWrongOne() throws IOException {
        Criteria c = new Criteria();
        JPanel p = c.getPanel();
        int[] saved = new int[1];
        c.addSaveButtonListener(e -> {
            if (Config.saveCrit(c, null)) {
                saved[0]++;
            }
        });
        c.addCancelButtonListener(e -> { });
        // Save before any name is entered saves nothing, so the counter stays 0.
        button(p, "Save").doClick();
        assertEquals(0, saved[0]);
        // The fields are taken in tree order: field 0 is the name and field 1 the timeout; the row
        // added below brings combos 0 and 1 and field 2.
        all(p, JTextField.class).get(0).setText("ed");
        all(p, JTextField.class).get(1).setText("9");
        button(p, "Add criterium").doClick();
        all(p, JComboBox.class).get(0).setSelectedItem("constraints");
        all(p, JComboBox.class).get(1).setSelectedItem(Crit.REL_IN);
        all(p, JTextField.class).get(2).setText("1.0-5.0");
        button(p, "Save").doClick();
        // ed now has timeout 9 and constraints in 1.0 to 5.0, which takes c3 (3) and p1 (1).
        assertEquals(1, saved[0]);
        Criteria ed = Config.loadCrit("ed");
        assertEquals(9, ed.getTimeout());
        assertEquals("[c3, p1]", names(lib.getProblemList(ed, null)));

        all(p, JComboBox.class).get(1).setSelectedItem(Crit.REL_LE);
        // A value that is not a number is refused for <=: the count stays 1 and the stored file
        // still takes c3 and p1.
        all(p, JTextField.class).get(2).setText("many");
        button(p, "Save").doClick();
        assertEquals(1, saved[0]);
        assertEquals("[c3, p1]", names(lib.getProblemList(Config.loadCrit("ed"), null)));
    }

    @Test
    void libraryEditorRenamesAndRefusesEmptyOrTakenNames() throws IOException {
        Files.createDirectories(libs.resolve("other"));
        // Loaded twice: edited is changed through its panel, while old keeps lib1, the name that
        // saveLib renames from.
        Library edited = Config.loadLib("lib1");
        Library old = Config.loadLib("lib1");
        JPanel p = edited.getPanel();
        List<String> errors = new ArrayList<String>();
        edited.addSaveButtonListener(e -> {
            try {
                Config.saveLib(edited, old);
            } catch (LibraryException ex) {
                errors.add(ex.getMessage());
            }
        });
        edited.addCancelButtonListener(e -> { });
        JTextField name = all(p, JTextField.class).get(0);
        // An empty name and the taken name "other" each throw LibraryException, and lib1 stays
        // where it was.
        name.setText("");
        button(p, "Save").doClick();
        name.setText("other");
        button(p, "Save").doClick();
        assertEquals(2, errors.size());
        assertTrue(Files.exists(libs.resolve("lib1").resolve("p1.dag")));
        // A free name moves the folder with its problem files; getLibs then lists lib2 but not the
        // bare folder "other".
        name.setText("lib2");
        button(p, "Save").doClick();
        assertEquals(2, errors.size());
        assertFalse(Files.exists(libs.resolve("lib1")));
        assertTrue(Files.exists(libs.resolve("lib2").resolve("p1.dag")));
        assertEquals("[lib2]", Config.getLibs().toString());
    }

    @Test
    void savingCreatesOrConfiguresAndDeletingKeepsTheProblems() throws Exception {
        // Saving a new library without an old one makes its folder and library.cfg; a second save
        // under the same name throws.
        Config.saveLib(new Library("new", Config.getLibDir()), null);
        assertTrue(Files.exists(libs.resolve("new").resolve("library.cfg")));
        assertThrows(LibraryException.class, () -> Config.saveLib(new Library("new", Config.getLibDir()), null));
        Path auto = Files.createDirectories(libs.resolve("auto"));
        write(auto.resolve("a.dag"), "");
        // A folder holding a dag file is set up by saving it over itself, after which getLibs
        // lists it.
        Config.saveLib(Config.loadLib("auto"), Config.loadLib("auto"));
        assertEquals("[auto, lib1, new]", Config.getLibs().toString());

        // Reports true once and false the second time; the folder, its problems and its sol files
        // stay, so lib1 still loads with 6 problems.
        assertTrue(Config.removeLibConfig("lib1"));
        assertFalse(Config.removeLibConfig("lib1"));
        assertEquals("[auto, new]", Config.getLibs().toString());
        assertEquals(6, Config.loadLib("lib1").getAllProblems().size());
        assertTrue(Files.exists(libs.resolve("lib1").resolve("sol").resolve("p1.res")));
    }

    @Test
    void libraryEditorGeneratesDagInfo() throws Exception {
        Library sample = sample();
        // With opt1's .di deleted and DAGINFO naming the script, every problem must have good dag
        // info once the button is enabled again.
        Files.delete(libs.resolve("sample").resolve("opt1.di"));
        Config.setProperty("DAGINFO", STUBS.resolve("daginfo.py").toString());
        AbstractButton generate = button(sample.getPanel(), "Generate Dag Info");
        generate.doClick();
        waitEnabled(generate);
        for (Problem prob : sample.getAllProblems()) {
            assertTrue(prob.isDagInfoOk(), prob.getProblemName());
        }
    }

    @Test
    void converterExportsIntoTheChosenFolder() throws Exception {
        // The converter's script and file extension are keyed by its name "plain", which is then
        // chosen in the combo.
        Config.setProperty("CONVERTER_plain", STUBS.resolve("dag2mod.py").toString());
        Config.setProperty("CONVERTEREXT_plain", "mod");
        LibraryConverter conv = new LibraryConverter(sample());
        all(conv, JComboBox.class).get(0).setSelectedItem("plain");
        // The export folder does not exist yet; opt1.mod must be written into it with some
        // content.
        all(conv, JTextField.class).get(0).setText(dir.resolve("export").toString());
        AbstractButton start = button(conv, "Start");
        start.doClick();
        waitEnabled(start);
        assertTrue(Files.size(dir.resolve("export").resolve("opt1.mod")) > 0);
    }

    // the sample library of the stand-ins, copied into the library root
    private Library sample() throws IOException {
        // Files.walk gives a folder before its contents, so sample and every subfolder are made,
        // as empty folders, before the files copied into them.
        Path from = STUBS.resolve("workspace").resolve("libs").resolve("sample");
        try (Stream<Path> files = Files.walk(from)) {
            // The cast lets for-each run over the stream, which the try closes.
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, libs.resolve("sample").resolve(from.relativize(f).toString()));
            }
        }
        return Config.loadLib("sample");
    }

    private static void waitEnabled(AbstractButton b) throws InterruptedException {
        // Polls at most 600 times every 50 ms, about 30 seconds, before the assertion fails.
        for (int i = 0; i < 600 && !b.isEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(b.isEnabled(), "task not finished");
    }

    private static void problem(Path l, String name, String dagInfo) throws IOException {
        write(l.resolve(name + ".dag"), "");
        // A null leaves out the .di, which gives a problem whose dag info is missing.
        if (dagInfo != null) {
            write(l.resolve(name + ".di"), dagInfo);
        }
    }

    private void crit(String name, String content) throws IOException {
        // The criteria folder is made on every call, which does nothing if it already exists.
        write(Files.createDirectories(dir.resolve("criteria")).resolve(name + ".crit"), content);
    }

    private static void write(Path f, String content) throws IOException {
        Files.writeString(f, content);
    }

    private static String names(List<Problem> probs) {
        List<String> names = new ArrayList<String>();
        for (Problem p : probs) {
            names.add(p.getProblemName());
        }
        return names.toString();
    }

    private static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        // A missing button fails the test, with the text it was looking for.
        throw new AssertionError(text);
    }

    /**
     * Collects depth first in component order, so the indices used in the tests follow that order;
     * a matching container is added and then searched as well.
     */
    private static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component x : c.getComponents()) {
            if (type.isInstance(x)) {
                found.add(type.cast(x));
            }
            if (x instanceof Container) {
                found.addAll(all((Container) x, type));
            }
        }
        return found;
    }
}
