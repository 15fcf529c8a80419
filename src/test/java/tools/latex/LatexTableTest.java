/*
 * Checks that LaTeX tables lay out their head, rows and pages correctly, and that LaTeX sources
 * are turned into PDFs. The helper twoRowTable builds a head with "a" and "b", where "b" spans
 * "b1" and "b2", so every table built from it has three leaf columns. Both pdflatex tests are
 * skipped, not failed, when the program cannot be started. One drives generation through
 * ResultTable and the configured file creator, then polls the output folder; the other runs
 * LatexRunner directly and waits on a latch until a listener callback arrives.
 */
package tools.latex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testenvironment.model.Config;
import testenvironment.results.ResultTable;

/**
 * Tests the LaTeX tables and their PDF output.
 */
public class LatexTableTest {

    /** Returns a table whose head has two rows: a and b, with b spanning b1 and b2. */
    private static LatexTable twoRowTable() {
        LatexTableHead head = new LatexTableHead();
        head.addSubElement(new LatexTableHeadEntry("a", "c", "|"));
        LatexTableHeadEntry b = new LatexTableHeadEntry("b", "c", "|");
        // The two sub-entries sit under "b" in a second head row, so the leaf columns are a, b1
        // and b2, which is why getCols gives 3.
        b.addSubElement(new LatexTableHeadEntry("b1", "r", ""));
        b.addSubElement(new LatexTableHeadEntry("b2", "r", "|"));
        head.addSubElement(b);
        return new LatexTable(head);
    }

    /** Tells if pdflatex can be run. */
    private static boolean hasPdflatex() {
        try {
            // An exit code of 0 counts as available; any exception, such as pdflatex not being on
            // the path, yields false so the caller's assumeTrue skips the test.
            return new ProcessBuilder("pdflatex", "-version").start().waitFor() == 0;
        } catch (Exception ex) {
            return false;
        }
    }

    @Test
    public void sampleTableWithThreeHeadRowsCompilesToPdf(@TempDir Path dir) throws Exception {
        assumeTrue(hasPdflatex(), "pdflatex is missing");
        LatexFile file = new LatexFile();
        file.setPageStyleDefinitions(Config.getLatexPageStyle());
        file = new ResultTable().addTable(file);
        Config.getLatexFileCreator().generate(file, dir.resolve("out").toString(), "sample", false);
        File pdf = dir.resolve("out/sample.pdf").toFile();
        File log = dir.resolve("out/sample.log").toFile();
        // Checking every 100 ms for up to 60 seconds, the loop waits until the PDF exists and no
        // log file remains.
        long end = System.currentTimeMillis() + 60000;
        while ((!pdf.exists() || log.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(pdf.exists(), "no PDF");
        // ISO-8859-1 maps every byte to a character, so the binary PDF reads without a decoding
        // error before its "%PDF" header is checked.
        assertTrue(Files.readString(pdf.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertTrue(Files.exists(dir.resolve("out/sample.tex")));
    }

    @Test
    public void latexErrorIsReportedAsFailure(@TempDir Path dir) throws Exception {
        assumeTrue(hasPdflatex(), "pdflatex is missing");
        Path tex = dir.resolve("bad.tex");
        // The underscore outside math mode makes LaTeX stop with "! Missing $ inserted", the text
        // the failure result must carry.
        Files.writeString(tex, "\\documentclass{article}\\begin{document}a_b\\end{document}\n");
        // A one-element array lets the anonymous listener store the result, since captured locals
        // must be effectively final.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        LatexRunner runner = new LatexRunner();
        runner.addLatexListener(new LatexListener() {
            public void latexFinished(LatexEvent le) {
                done.countDown();
            }
            public void latexFailed(LatexEvent le) {
                result[0] = le.getResult();
                done.countDown();
            }
        });
        runner.start(tex.toString(), dir.resolve("bad.pdf").toString(), 60, true);
        // Either callback releases the latch, so a wrongly reported success passes here but leaves
        // result[0] null and fails the next check.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertTrue(result[0] != null && result[0].contains("! Missing $ inserted"), result[0]);
        // After the failed run, the log and aux files must be gone from the folder.
        assertTrue(!Files.exists(dir.resolve("bad.log")) && !Files.exists(dir.resolve("bad.aux")));
    }

    @Test
    public void entriesOutsideTheHeadColumnsAreRejected() throws Exception {
        LatexTable tab = twoRowTable();
        assertEquals(3, tab.getCols());
        // Column 3 is one past the last leaf column; negative rows and columns are rejected too.
        assertThrows(LatexTableWrongIndexException.class, () -> tab.setEntry(0, 3, "x"));
        assertThrows(LatexTableWrongIndexException.class, () -> tab.setEntry(0, -1, "x"));
        assertThrows(LatexTableWrongIndexException.class, () -> tab.setEntry(-1, 0, "x"));
        assertEquals(0, tab.getRows());
        // Setting row 2 of an empty table grows it to three rows, so rows need not be filled in
        // order.
        tab.setEntry(2, 2, "x");
        assertEquals(3, tab.getRows());
    }

    @Test
    public void longTableIsSplitIntoPagesRepeatingTheHead() throws Exception {
        LatexTable tab = twoRowTable();
        for (int i = 0; i < 5; i++) {
            tab.setEntry(i, 0, "p" + i);
        }
        tab.addLineSeparatorAfter(1);
        tab.addLineSeparatorAfter(2);
        // Five rows with at most 3 lines per page and a first-page shift of 1 give 2 rows on the
        // first page (p0, p1) and 3 on the second (p2 to p4), hence two pages.
        tab.setMaxLinesPerPage(3);
        tab.setFirstPageLineShift(1);
        String s = tab.toString();
        // The Java literal yields the regex \\newpage\n, which matches the literal text "\newpage"
        // followed by a newline.
        String[] pages = s.split("\\\\newpage\n");
        assertEquals(2, pages.length);
        for (String page : pages) {
            // Every page must repeat the head, with "b" spanning columns 2 and 3 and a cline under
            // it.
            assertTrue(page.contains("\\multicolumn{2}{c|}{b} \\\\ \\cline{2-3}"), page);
        }
        // the first page holds p0 and p1, its last row is closed once
        assertTrue(pages[0].contains("p1 \\\\\n\\hline\n\\end{tabular}"), pages[0]);
        // The separator after row 2 ends p2's line, while the page end closes the last row with
        // one hline.
        assertTrue(pages[1].contains("p2 \\\\ \\hline\np3 \\\\\np4 \\\\\n\\hline"), pages[1]);
    }
}
