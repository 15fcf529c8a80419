/*
 * Builds a sample LaTeX table with a nested two-level header, writes it to a .tex file under
 * tools/test, and can run LaTeX on a given .tex file to make a PDF. start creates the directory,
 * then calls createLatexFile, which takes the page style from Config, fills the file through
 * addTable, prints it and writes it. createPdf is separate from start and stores its runner in a
 * field so the listener can match event sources against it.
 */
package testenvironment.results;

import java.io.IOException;

import testenvironment.model.Config;

import tools.MyUtils;
import tools.latex.LatexEvent;
import tools.latex.LatexFile;
import tools.latex.LatexListener;
import tools.latex.LatexRunner;
import tools.latex.LatexTable;
import tools.latex.LatexTableHead;
import tools.latex.LatexTableHeadEntry;
import tools.latex.LatexTableWrongIndexException;

/**
 * A class that writes a sample latex table and converts it to
 * a pdf document.
 *
 */
public class ResultTable {
	
//INSTANCE VARIABLES
	/** A runner used for running Latex. */
	private LatexRunner latexrunner;
	
	/** The name of the pdf file produced. */
	private String pdffname;
	
//INSTANCE METHODS
	public void start() {
		// Creates the folder so the write below has a directory; an existing folder is left as it
		// is.
		new java.io.File("tools//test").mkdirs();
		createLatexFile("tools//test//LatexTest.tex");
	}
	
//LATEX METHODS

	/**
	 * Creates a Latex file containing the sample table.
	 */
	public void createLatexFile(String fname) {
		LatexFile file=new LatexFile();
		file.setPageStyleDefinitions(Config.getLatexPageStyle());
		// addTable adds the table to this same file and returns it.
		file=addTable(file);
		System.out.println("* Tex file contents:");
		System.out.println(file);
		try {
			MyUtils.writeFile(fname,file.toString(),false);
			System.out.println("Tex file "+fname+" created.");
		} catch (IOException e) {
			// A failed write only prints the stack trace, so callers see no error.
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a sample LaTex table to the given file.
	 */
	public LatexFile addTable(LatexFile file) {
		LatexTableHeadEntry e1=new LatexTableHeadEntry("DONLP2? on {\\tt Lib3 }","c","|");
		LatexTableHeadEntry e2=new LatexTableHeadEntry("stat","c","|");
		e1.addSubElement(e2);
		LatexTableHeadEntry e3=new LatexTableHeadEntry("acc","r","|");
		e1.addSubElement(e3);
		LatexTableHeadEntry e4=new LatexTableHeadEntry("wrong","r","|");
		e1.addSubElement(e4);
		LatexTableHeadEntry e5=new LatexTableHeadEntry("easy location","c","|");
		e1.addSubElement(e5);
		LatexTableHeadEntry e6=new LatexTableHeadEntry("hard location","c","|");
		e1.addSubElement(e6);
		// e7, e8 and e9 are each added under both e5 and e6, so the same entry objects appear
		// beneath both location headings.
		LatexTableHeadEntry e7=new LatexTableHeadEntry("+G","r","");
		e5.addSubElement(e7);
		e6.addSubElement(e7);
		LatexTableHeadEntry e8=new LatexTableHeadEntry("-G","r","");
		e5.addSubElement(e8);
		e6.addSubElement(e8);
		LatexTableHeadEntry e9=new LatexTableHeadEntry("I","r","|");
		e5.addSubElement(e9);
		e6.addSubElement(e9);
		LatexTableHead head=new LatexTableHead();
		head.addSubElement(e1);
		LatexTable tab=new LatexTable(head);
		try {
		 tab.setEntry(2,3,"0.112 &aa");
		 tab.setEntry(0,1,"$0.1^2$");
		} catch (LatexTableWrongIndexException ex) {
			ex.printStackTrace();
		}
		tab.addLineSeparatorAfter(0);
		file.add(tab);
		return file;
	}
	
	/**
	 * Creates the pdf file. 
	 */
	public void createPdf(String texfname) {
		// The output path is fixed and does not depend on texfname.
		pdffname="tools//test//LatexTest.pdf";
		latexrunner=new LatexRunner();
		latexrunner.addLatexListener(new LatexListener() {
			public void latexFinished(LatexEvent le) {
				// Events from other runners are ignored.
				if (le.getSource()==latexrunner) {
					System.out.println("* Pdf file "+le.getOutputFilename()+" created from "+le.getLatexFilename()+".");
					System.out.println("  Status: "+le.getResult());
				}
			}
			public void latexFailed(LatexEvent le) {
				if (le.getSource()==latexrunner) {
					System.out.println("* Pdf file "+le.getOutputFilename()+" creation failed!");	
					System.out.println("  Status: "+le.getResult());
				}				
			}
		});
		latexrunner.start(texfname,pdffname,25L,true);
	}

}
