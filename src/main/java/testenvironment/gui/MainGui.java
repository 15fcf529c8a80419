package testenvironment.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import testenvironment.TestEnvironmentApp;
import testenvironment.model.Config;
import testenvironment.model.Criteria;
import testenvironment.model.Library;
import testenvironment.model.LibraryConverter;
import testenvironment.model.LibraryException;
import testenvironment.model.Problem;
import testenvironment.model.Selection;
import testenvironment.model.Solver;
import testenvironment.results.ResultConstants;
import testenvironment.results.SolverResultList;

import tools.MyUtils;
import tools.console.JTextPaneConsole;
import tools.console.JTextPaneConsoleAction;
import tools.help.Help;
import tools.help.HelpResource;
import tools.shell.Shell;
import tools.shell.ShellCommand;
import tools.shell.ShellException;
import tools.taskprocessor.Task;
import tools.taskprocessor.TaskProcessor;
import tools.taskprocessor.TaskProcessorEvent;
import tools.taskprocessor.TaskProcessorListener;

/**
 * The MainGUI class, label and other visual components definitions, and the event.
 */
public class MainGui extends FrameView implements ActionListener {
    /** the file guide if the is inside a jar. */
    private static final String JARHELPFILE = "resources/help.txt";

    /** the file guide. */
    private static final String HELPFILE = System.getProperty("user.dir")+MyUtils.getFileSep()+
                                  "src"+MyUtils.getFileSep()+
                                  "testenvironment"+MyUtils.getFileSep()+
                                  "model"+MyUtils.getFileSep()+
                                  "resources"+MyUtils.getFileSep()+
                                  "help.txt";

    /** decoration for the panels. */
    private static final Border BEVELB = BorderFactory.createBevelBorder(BevelBorder.RAISED);

    /** panel name. */
    private static final String TEP = "Main";

    /** panel name. */
    private static final String SOLVERP = "Solver";

    /** panel name. */
    private static final String CRITP = "Criteria";

    /** panel name. */
    private static final String PLOTP = "Plot";

    /** resize helpframe width to the 80% of the main frame. */
    private static final double HELPXR = 0.8;

    /** resize helpframe height to the 80% of the main frame. */
    private static final double HELPYR = 0.8;

    /**
     * Foreground of an unselected toggle button. It can be overridden by
     * GUI_UnselectedToggleButtonColor.
     */
    private Color unselTBColor = Color.black;

    /**
     * Foreground of a selected toggle button. It can be overridden by
     * GUI_SelectedToggleButtonColor.
     */
    private Color selTBColor = Color.red;

    /** main frame. */
    private JFrame mainF;

    /**
     * Resource source for the component texts, looked up by component name.
     */
    private ResourceMap resourceMap;

    /** frame for the help. */
    private JFrame helpF;

    /** the main panel. */
    private JPanel mainP;

    /** first panel of the mainframe. */
    private JPanel teP;

    /** the library chooser panel. */
    private JPanel libP;

    /** the criteria editor panel. */
    private JPanel critP;

    /** the card layout. */
    private CardLayout mainPCL;

    /**
     * Kept so the editor and zoom cards can remove the menu bar and put it back.
     */
    private JMenuBar menuB;

    /** the file menu. */
    private JMenu fileM;

    /** config menu. */
    private JMenu configM;

    /** help menu. */
    private JMenu helpM;

    /** exit the application. */
    private JMenuItem exitMI;

    /** vars item. */
    private JMenuItem varsMI;

    /** problem/solution table configuration. */
    private JMenuItem tableconfMI;

    /** plot configuration. */
    private JMenuItem plotconfMI;

    /** Shekel 5 test menu item. */
    private JMenuItem shekeMI;

    /** the Help contents. */
    private JMenuItem contentsMI;

    /** automatic lookup for candidate libraries. */
    private JCheckBoxMenuItem autoFindLibsCBMI;

    /** debug on. */
    private JCheckBoxMenuItem debugCBMI;

    /** about dialog item. */
    private JMenuItem aboutMI;

    /** about box. */
    private JDialog aboutBox;

    /** solvers panel. */
    private JPanel solversP;

    /** selected solvers panel. */
    private JPanel ssolversP;

    /** solvers button panel. */
    private JPanel solversBP;

    /** libraries panel. */
    private JPanel libsP;

    /** selected libraries panel. */
    private JPanel slibsP;

    /** libraries button panel. */
    private JPanel libsBP;


    /** Criteria panel. */
    private JPanel critsP;

    /** selected criteria panel. */
    private JPanel scritsP;

    /** Criteria button panel. */
    private JPanel critsBP;

    /** solvers list text label. */
    private JLabel solversL;

    /** solvers list text label. */
    private JLabel solverscL;

    /** selected solvers list text label. */
    private JLabel ssolversL;

    /** libraries list text label. */
    private JLabel libsL;

    /** libraries list text label. */
    private JLabel libscL;

    /** selected libraries list text label. */
    private JLabel slibsL;

    /** Criteria list text label. */
    private JLabel critsL;

    /** Criteria list text label. */
    private JLabel critscL;

    /** selected Criteria list text label. */
    private JLabel scritsL;

    /** options label. */
    private JLabel optL;

    /** actions label. */
    private JLabel actL;

    /** commands label. */
    private JLabel commL;

    /** available solvers. */
    private JList<String> solversJL;

    /** solvers to test. */
    private JList<String> ssolversJL;

    /** available libraries. */
    private JList<String> libsJL;

    /** libraries to test. */
    private JList<String> slibsJL;

    /** available criterias. */
    private JList<String> critsJL;

    /** Criterias to analyze and to check. */
    private JList<String> scritsJL;

    /** add solvers button. */
    private JButton addsolverB;

    /** remove solvers button. */
    private JButton remsolverB;

    /** create a new solver button. */
    private JButton newsolverB;

    /** edit a solver button. */
    private JButton editsolverB;

    /** delete a solver from list and from file too. */
    private JButton delsolverB;

    /** set the selected solver to be referenced as the best for the given libs and crits. */
    private JButton refsolverB;

    /** add Criteria button. */
    private JButton addcritB;

    /** remove criterias button. */
    private JButton remcritB;

    /** create a new criteria button. */
    private JButton newcritB;

    /** edit a criteria button. */
    private JButton editcritB;

    /** delete a criteria from list and from file too. */
    private JButton delcritB;

    /** write the list of problems. */
    private JButton showlistB;

    /** add libs button. */
    private JButton addlibB;

    /** remove libs button. */
    private JButton remlibB;

    /** create a new library button. */
    private JButton newlibB;

    /** edit a library button. */
    private JButton editlibB;

    /** delete a library from list and from file too. */
    private JButton dellibB;

    /** start a library export. */
    private JButton exportlibB;

    /** test all results. */
    private JCheckBox testAllCB;

    /** minimize the output text. */
    private JCheckBox minOutCB;

    /** overwrite the created files. */
    private JCheckBox overwriteCB;

    /** delete the old files. */
    private JCheckBox deloldCB;

    /** show the result files automatically. */
    private JCheckBox showResCB;

    /** view results. */
    private JButton browseResB;

    /** actions panel. */
    private JPanel actBP;

    /** commands panel. */
    private JPanel commBP;

    /** start the selected tasks. */
    private JButton startB;

    /** stop. */
    private JButton stopB;

    /** clear the old results for the selected tasks. */
    private JButton clearresB;

    /** skip current task. */
    private JButton skipprobB;

    /** select and deselect all tasks. */
    private JButton selectallB;

    /** Convert task. */
    private JToggleButton convertTB;

    /** Solve task. */
    private JToggleButton solveTB;

    /** Analyze task. */
    private JToggleButton analyzeTB;

    /** Check task. */
    private JToggleButton checkTB;

    /** create Hitlists task. */
    private JToggleButton hitlistTB;

    /** Test task. */
    private JToggleButton testTB;

    /** text output. */
    private JTextPaneConsole outC;

    /** plot panel.*/
    private JPanel plotContainerP;

    /** plot panel.*/
    private ResultsPlot plotPP;

    /** progress bar.*/
    private JProgressBar progrPB;

    /**split pane between the left panel and the right panel. */
    private JSplitPane centerSP;

    /**split pane between the top panel the console and the right panel. */
    private JSplitPane rightSP;

    /** relative divider location of the content splitter. */
    private double centerSPDivider;

    /** relative divider location of the console splitter. */
    private double rightSPDivider;

    /** the current selection. */
    private Selection sel;

    /** executor class. */
    private TaskProcessor tp;

    /**
     * The library in the open editor or converter.
     */
    private Library library;

    /** based on this library structure, there will be a new one. */
    private Library oldlibrary;

    /**
     * The converter panel shown by exportLibrary.
     */
    private LibraryConverter libconv;

    /** the edited solver. */
    private Solver solver;

    /**
     * The criteria in the open editor.
     */
    private Criteria crit;

    /** the help. */
    private Help help;

    /** reference dir for the chooser. */
    private String lastFileName;

    /** constructor. Loads the configurations and assemble the GUI components */
    public MainGui(SingleFrameApplication app) {
        super(app);

        // init the components and load the stored states
        this.initComponents();
        // set the logo
        getFrame().setIconImage(Config.getLogoImage());
        // Must run after initComponents, because it sets state on the components built there. It
        // must also run before the frame is shown, because the ancestor listeners on the split
        // panes read centerSPDivider and rightSPDivider at that moment.
        loadGUIState();
        getFrame().addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                saveGUIState();
            }
        });
    }

    /**
     * Builds the menus, the library, solver and criteria selection panels, the command and option
     * panels, the console, the plot, the split panes and the help frame.
     */
    private void initComponents() {

        sel = new Selection();
        resourceMap = Application.getInstance(TestEnvironmentApp.class).getContext().getResourceMap(MainGui.class);
        // menu //////////////////////

        mainF = this.getFrame();

        menuB = new JMenuBar();

        fileM = new JMenu();
        // The resource map finds texts and icons by component name, so setName must come before
        // injectComponent.
        fileM.setName("fileM"); // NOI18N
        resourceMap.injectComponent(fileM);
        menuB.add(fileM);

        exitMI = new JMenuItem();
        exitMI.setName("exitMI"); // NOI18N
        resourceMap.injectComponent(exitMI);
        exitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        exitMI.addActionListener(this);
        fileM.add(exitMI);

        // config menu //////////////////////

        configM = new JMenu();
        configM.setName("configM");
        resourceMap.injectComponent(configM);
        menuB.add(configM);

        debugCBMI = new JCheckBoxMenuItem();
        debugCBMI.setName("debugCBMI");
        resourceMap.injectComponent(debugCBMI);
        debugCBMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
        debugCBMI.addActionListener(this);
        configM.add(debugCBMI);

        varsMI = new JMenuItem();
        varsMI.setName("varsMI");
        resourceMap.injectComponent(varsMI);
        varsMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        varsMI.addActionListener(this);
        configM.add(varsMI);

        tableconfMI = new JMenuItem();
        tableconfMI.setName("tableconfMI");
        resourceMap.injectComponent(tableconfMI);
        tableconfMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK));
        tableconfMI.addActionListener(this);
        configM.add(tableconfMI);

        shekeMI = new JMenuItem();
        shekeMI.setName("shekeMI");
        resourceMap.injectComponent(shekeMI);
        shekeMI.addActionListener(this);
        configM.add(shekeMI);

        autoFindLibsCBMI = new JCheckBoxMenuItem();
        // This item's resources are looked up under "autoLibCBMI".
        autoFindLibsCBMI.setName("autoLibCBMI");
        resourceMap.injectComponent(autoFindLibsCBMI);
        autoFindLibsCBMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
        autoFindLibsCBMI.addActionListener(this);
        configM.add(autoFindLibsCBMI);

        // help menu //////////////////////

        helpM = new JMenu();
        helpM.setName("helpM");
        resourceMap.injectComponent(helpM);
        menuB.add(helpM);

        contentsMI = new JMenuItem();
        contentsMI.setName("contentsMI");
        resourceMap.injectComponent(contentsMI);
        contentsMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        contentsMI.addActionListener(this);
        helpM.add(contentsMI);

        aboutMI = new JMenuItem();
        aboutMI.setName("aboutMI");
        resourceMap.injectComponent(aboutMI);
        aboutMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
        aboutMI.addActionListener(this);
        helpM.add(aboutMI);

        ///////////////////////////////////////
        setMenuBar(menuB);

        // componens for the selection panel //////////////////////

        // solvers panel
        // two text, six buttons, two lists
        // this is the panel components
        solversL = new JLabel();
        solversL.setName("solversL");
        resourceMap.injectComponent(solversL);

        // this is the panel components
        solversJL = new JList<String>();
        solversJL.setName("solversJL");
        resourceMap.injectComponent(solversJL);
        solversJL.setListData(getSolversWithRefsol());

        solversJL.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        // A single click reloads the list, so the reference marker and file
                        // changes appear. A double click adds the solver under the pointer to the
                        // selection, without its marker.
                        if (e.getClickCount() == 1){
                            // refresh the list elements with the sign of the reference solver
                            updateSolversJL();
                        }else{
                            // add to the current selection
                            sel.addSolverName(getSelectedSolverName());
                            // and refresh the selected elements of the ssolversJL
                            updateSSolversJL();
                        }
                        // refresh the selection of the ssolversJL from the selection of the solversJL
                        syncListSelection(solversJL , ssolversJL);
                    }
                });

        solversJL.addMouseMotionListener(new MouseAdapter() {
                    public void mouseDragged(MouseEvent e) {
                        // refresh the selection of the ssolversJL from the selection of the solversJL
                        syncListSelection(solversJL , ssolversJL);
                    }
                });

        // when we have the JList, we can create the container JPanel
        solversP = new JPanel(new BorderLayout());
        solversP.add(new JScrollPane(solversJL), BorderLayout.CENTER);

        // this is the panel components
        ssolversL = new JLabel();
        ssolversL.setName("ssolversL");
        resourceMap.injectComponent(ssolversL);

        // this is the panel components
        ssolversJL = new JList<String>();
        ssolversJL.setName("ssolversJL");
        resourceMap.injectComponent(ssolversJL);

        ssolversJL.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        // A double click removes the clicked entry from the selection. A single
                        // click only mirrors the selection into the other list.
                        if (e.getClickCount() == 2){
                            sel.removeSolverName(ssolversJL.getSelectedValue());
                            updateSSolversJL();
                        }
                        syncListSelection(ssolversJL , solversJL);
                    }
                });
        ssolversJL.addMouseMotionListener(new MouseAdapter() {
                    public void mouseDragged(MouseEvent e) {
                        syncListSelection(ssolversJL , solversJL);
                    }
                });

        // when we have the JList, we can create the container JPanel
        ssolversP = new JPanel(new BorderLayout());
        ssolversP.add(new JScrollPane(ssolversJL), BorderLayout.CENTER);

        // this is the panel components
        solverscL = new JLabel();
        solverscL.setName("solverscL");
        resourceMap.injectComponent(solverscL);

        addsolverB = new JButton();
        addsolverB.setName("addsolverB");
        resourceMap.injectComponent(addsolverB);
        addsolverB.addActionListener(this);

        remsolverB = new JButton();
        remsolverB.setName("remsolverB");
        resourceMap.injectComponent(remsolverB);
        remsolverB.addActionListener(this);

        newsolverB = new JButton();
        newsolverB.setName("newsolverB");
        resourceMap.injectComponent(newsolverB);
        newsolverB.addActionListener(this);

        editsolverB = new JButton();
        editsolverB.setName("editsolverB");
        resourceMap.injectComponent(editsolverB);
        editsolverB.addActionListener(this);

        delsolverB = new JButton();
        delsolverB.setName("delsolverB");
        resourceMap.injectComponent(delsolverB);
        delsolverB.addActionListener(this);

        refsolverB = new JButton();
        refsolverB.setName("refsolverB");
        resourceMap.injectComponent(refsolverB);
        refsolverB.addActionListener(this);

        // when we have the buttons, we can create the container JPanel
        solversBP = new JPanel();
        solversBP.setLayout(new GridLayout(0,1));
        solversBP.add(addsolverB);
        solversBP.add(remsolverB);
        solversBP.add(newsolverB);
        solversBP.add(editsolverB);
        solversBP.add(delsolverB);
        solversBP.add(refsolverB);
        // preferred size calculation with buttons on top of each other
        solversBP.setMaximumSize(new java.awt.Dimension(90,10));

        // layout the panel
        // this is the general panel of the common components
        JPanel solP = new JPanel();
        GroupLayout solLayout = new GroupLayout(solP);
        solP.setLayout(solLayout);
        solLayout.setAutoCreateGaps(true);
        solLayout.setAutoCreateContainerGaps(true);

        // Create a horizontal group
        GroupLayout.SequentialGroup hGroup = solLayout.createSequentialGroup();
        // Create a parallel group for the available list and add it to the horizontal group.
        GroupLayout.ParallelGroup pg = solLayout.createParallelGroup();
        pg.addComponent(solversL).addComponent(solversP);
        hGroup.addGroup(pg);

        // Create a parallel group for the buttons and add it
        // to the horizontal group.
        pg = solLayout.createParallelGroup();
        pg.addComponent(solverscL).addComponent(solversBP);
        hGroup.addGroup(pg);

        // Create a parallel group for the selected list and add it
        // to the horizontal group.
        pg = solLayout.createParallelGroup();
        pg.addComponent(ssolversL).addComponent(ssolversP);
        hGroup.addGroup(pg);

        solLayout.setHorizontalGroup(hGroup);

        // Create a group for the vertical axis.
        GroupLayout.SequentialGroup vGroup = solLayout.createSequentialGroup();

        // Create a baseline group for the first row of components.
        pg = solLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        pg.addComponent(solversL).addComponent(solverscL).addComponent(ssolversL);
        vGroup.addGroup(pg);

        // Create a baseline group for the second row of components.
        pg = solLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        pg.addComponent(solversP).addComponent(solversBP).addComponent(ssolversP);

        vGroup.addGroup(pg);

        solLayout.setVerticalGroup(vGroup);

        // criteria panel
        // two text, six buttons, two lists
        // this is the panel components
        critsL = new JLabel();
        critsL.setName("critsL");
        resourceMap.injectComponent(critsL);

        // this is the panel components
        critsJL = new JList<String>();
        critsJL.setName("critsJL");
        resourceMap.injectComponent(critsJL);
        // the length can vary in the JList
        TreeSet<String> crs = Config.getCrits();
        critsJL.setListData(crs.toArray(new String[crs.size()]));
        // A fixed cell width keeps long names from setting the list's preferred width, so the
        // three columns keep their proportions.
        critsJL.setFixedCellWidth(20);

        critsJL.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (e.getClickCount() == 1){
                            updateCritsJL();
                        }else{
                            // A double click adds the criterion as it is, since criteria names are
                            // shown without markers.
                            sel.addCritName(critsJL.getSelectedValue());
                            updateSCritsJL();
                        }
                        syncListSelection(critsJL , scritsJL);
                    }
                });
        critsJL.addMouseMotionListener(new MouseAdapter() {
                    public void mouseDragged(MouseEvent e) {
                        syncListSelection(critsJL , scritsJL);
                    }
                });

        // when we have the JList, we can create the container JPanel
        critsP = new JPanel(new BorderLayout());
        critsP.add(new JScrollPane(critsJL), BorderLayout.CENTER);

        // this is the panel components
        scritsL = new JLabel();
        scritsL.setName("scritsL");
        resourceMap.injectComponent(scritsL);

        // this is the panel components
        scritsJL = new JList<String>();
        scritsJL.setName("scritsJL");
        resourceMap.injectComponent(scritsJL);

        scritsJL.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (e.getClickCount() == 2){
                            sel.removeCritName(scritsJL.getSelectedValue());
                            updateSCritsJL();
                        }
                        syncListSelection(scritsJL, critsJL);
                    }
                });
        scritsJL.addMouseMotionListener(new MouseAdapter() {
                    public void mouseDragged(MouseEvent e) {
                        syncListSelection(scritsJL, critsJL);
                    }
                });

        // when we have the JList, we can create the container JPanel
        scritsP = new JPanel(new BorderLayout());
        scritsP.add(new JScrollPane(scritsJL), BorderLayout.CENTER);

        // this is the panel components
        critscL = new JLabel();
        critscL.setName("critscL");
        resourceMap.injectComponent(critscL);

        addcritB = new JButton();
        addcritB.setName("addcritB");
        resourceMap.injectComponent(addcritB);
        addcritB.addActionListener(this);

        remcritB = new JButton();
        remcritB.setName("remcritB");
        resourceMap.injectComponent(remcritB);
        remcritB.addActionListener(this);

        newcritB = new JButton();
        newcritB.setName("newcritB");
        resourceMap.injectComponent(newcritB);
        newcritB.addActionListener(this);

        editcritB = new JButton();
        editcritB.setName("editcritB");
        resourceMap.injectComponent(editcritB);
        editcritB.addActionListener(this);

        delcritB = new JButton();
        delcritB.setName("delcritB");
        resourceMap.injectComponent(delcritB);
        delcritB.addActionListener(this);

        showlistB = new JButton();
        showlistB.setName("showlistB");
        resourceMap.injectComponent(showlistB);
        showlistB.addActionListener(this);

        // this is the panel components
        critsBP = new JPanel(new GridLayout(0,1));
        critsBP.add(addcritB);
        critsBP.add(remcritB);
        critsBP.add(newcritB);
        critsBP.add(editcritB);
        critsBP.add(delcritB);
        critsBP.add(showlistB);
        // preferred sizes will be the maximum, except for the width
        critsBP.setMaximumSize(new java.awt.Dimension(90,10));

        // layout the panel
        // this is the general panel of the common components
        JPanel crP = new JPanel();
        GroupLayout crLayout = new GroupLayout(crP);
        crP.setLayout(crLayout);
        crLayout.setAutoCreateGaps(true);
        crLayout.setAutoCreateContainerGaps(true);


        // Create a horizontal group
        hGroup = crLayout.createSequentialGroup();
        // Create a parallel group for the available list and add it to the horizontal group.
        pg = crLayout.createParallelGroup();
        pg.addComponent(critsL).addComponent(critsP);
        hGroup.addGroup(pg);

        // Create a parallel group for the buttons and add it
        // to the horizontal group.
        pg = crLayout.createParallelGroup();
        pg.addComponent(critscL).addComponent(critsBP);
        hGroup.addGroup(pg);

        // Create a parallel group for the selected list and add it
        // to the horizontal group.
        pg = crLayout.createParallelGroup();
        pg.addComponent(scritsL).addComponent(scritsP);

        hGroup.addGroup(pg);
        crLayout.setHorizontalGroup(hGroup);

        // Create a group for the vertical axis.
        vGroup = crLayout.createSequentialGroup();

        // Create a baseline group for the first row of components.
        pg = crLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        pg.addComponent(critsL).addComponent(critscL).addComponent(scritsL);
        vGroup.addGroup(pg);

        // Create a baseline group for the second row of components.
        pg = crLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        pg.addComponent(critsP).addComponent(critsBP).addComponent(scritsP);
        vGroup.addGroup(pg);

        crLayout.setVerticalGroup(vGroup);


        // libraries panel
        // two text, six buttons, two lists
        // this is the panel components
        libsL = new JLabel();
        libsL.setName("libsL");
        resourceMap.injectComponent(libsL);

        // this is the panel components
        libsJL = new JList<String>();
        libsJL.setName("libsJL");
        resourceMap.injectComponent(libsJL);
        // the length can vary in the JList
        TreeSet<String> lbs = Config.getLibsWithPostfix();
        libsJL.setListData(lbs.toArray(new String[lbs.size()]));
        libsJL.setFixedCellWidth(20);

        libsJL.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (e.getClickCount() == 1){
                            updateLibsJL();
                        }else{
                            // A double click adds the library without its "+" postfix.
                            sel.addLibName(getSelectedLibName());
                            updateSLibsJL();
                        }
                        syncListSelection(libsJL , slibsJL);
                    }
                });
        libsJL.addMouseMotionListener(new MouseAdapter() {
                    public void mouseDragged(MouseEvent e) {
                        syncListSelection(libsJL , slibsJL);
                    }
                });

        // when we have the JList, we can create the container JPanel
        libsP = new JPanel(new BorderLayout());
        libsP.add(new JScrollPane(libsJL), BorderLayout.CENTER);

        slibsL = new JLabel();
        slibsL.setName("slibsL");
        resourceMap.injectComponent(slibsL);

        // this is the panel components
        slibsJL = new JList<String>();
        slibsJL.setName("slibsJL");
        resourceMap.injectComponent(slibsJL);

        slibsJL.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (e.getClickCount() == 2){
                            sel.removeLibName(slibsJL.getSelectedValue());
                            updateSLibsJL();
                        }
                        syncListSelection(slibsJL, libsJL);
                    }
                });
        slibsJL.addMouseMotionListener(new MouseAdapter() {
                    public void mouseDragged(MouseEvent e) {
                        syncListSelection(slibsJL, libsJL);
                    }
                });

        // when we have the JList, we can create the container JPanel
        slibsP = new JPanel(new BorderLayout());
        slibsP.add(new JScrollPane(slibsJL), BorderLayout.CENTER);

        // this is the panel components
        libscL = new JLabel();
        libscL.setName("libscL");
        resourceMap.injectComponent(libscL);

        addlibB = new JButton();
        addlibB.setName("addlibB");
        resourceMap.injectComponent(addlibB);
        addlibB.addActionListener(this);

        remlibB = new JButton();
        remlibB.setName("remlibB");
        resourceMap.injectComponent(remlibB);
        remlibB.addActionListener(this);

        newlibB = new JButton();
        newlibB.setName("newlibB");
        resourceMap.injectComponent(newlibB);
        newlibB.addActionListener(this);

        editlibB = new JButton();
        // This button's resources are looked up under "renamelibB", not under the field name.
        editlibB.setName("renamelibB");
        resourceMap.injectComponent(editlibB);
        editlibB.addActionListener(this);

        dellibB = new JButton();
        dellibB.setName("dellibB");
        resourceMap.injectComponent(dellibB);
        dellibB.addActionListener(this);

        exportlibB = new JButton();
        exportlibB.setName("exportlibB");
        resourceMap.injectComponent(exportlibB);
        exportlibB.addActionListener(this);

        // this is the panel components
        libsBP = new JPanel(new GridLayout(0,1));
        libsBP.add(addlibB);
        libsBP.add(remlibB);
        libsBP.add(newlibB);
        libsBP.add(editlibB);
        libsBP.add(dellibB);
        libsBP.add(exportlibB);
        // preferred size calculation with buttons on top of each other
        libsBP.setMaximumSize(new java.awt.Dimension(90,10));

        // layout the panel
        // this is the general panel of the common components
        libP = new JPanel();
        GroupLayout libLayout = new GroupLayout(libP);
        libP.setLayout(libLayout);
        libLayout.setAutoCreateGaps(true);
        libLayout.setAutoCreateContainerGaps(true);

        // Create a horizontal group
        hGroup = libLayout.createSequentialGroup();
        // Create a parallel group for the available list and add it to the horizontal group.
        pg = libLayout.createParallelGroup();
        pg.addComponent(libsL).addComponent(libsP);
        hGroup.addGroup(pg);

        // Create a parallel group for the buttons and add it
        // to the horizontal group.
        pg = libLayout.createParallelGroup();
        pg.addComponent(libscL).addComponent(libsBP);
        hGroup.addGroup(pg);

        // Create a parallel group for the selected list and add it
        // to the horizontal group.
        pg = libLayout.createParallelGroup();
        pg.addComponent(slibsL).addComponent(slibsP);
        hGroup.addGroup(pg);

        libLayout.setHorizontalGroup(hGroup);

        // Create a group for the vertical axis.
        vGroup = libLayout.createSequentialGroup();

        // Create a baseline group for the first row of components.
        pg = libLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        pg.addComponent(libsL).addComponent(libscL).addComponent(slibsL);
        vGroup.addGroup(pg);

        // Create a baseline group for the second row of components.
        pg = libLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        pg.addComponent(libsP).addComponent(libsBP).addComponent(slibsP);
        vGroup.addGroup(pg);

        libLayout.setVerticalGroup(vGroup);


        // actions panel
        // one text, 5 buttons
        actL = new JLabel();
        actL.setName("actL");
        resourceMap.injectComponent(actL);

        startB = new JButton();
        startB.setName("startB");
        resourceMap.injectComponent(startB);
        startB.addActionListener(this);

        stopB = new JButton();
        stopB.addActionListener(this);
        stopB.setName("stopB");
        resourceMap.injectComponent(stopB);

        skipprobB = new JButton();
        skipprobB.addActionListener(this);
        skipprobB.setName("skipprobB");
        resourceMap.injectComponent(skipprobB);

        selectallB = new JButton();
        selectallB.addActionListener(this);
        selectallB.setName("selectallB");
        resourceMap.injectComponent(selectallB);

        clearresB = new JButton();
        clearresB.addActionListener(this);
        clearresB.setName("clearresB");
        resourceMap.injectComponent(clearresB);

        // this is the panel components
        actBP = new JPanel(new GridLayout(0,1));
        actBP.add(startB);
        actBP.add(stopB);
        actBP.add(skipprobB);
        actBP.add(selectallB);
        actBP.add(clearresB);
        // preferred sizes will be the maximum
        actBP.setMaximumSize(new java.awt.Dimension(10,10));


        // commands panel
        // one text, six toggle buttons
        // this is the panel components
        commL = new JLabel();
        commL.setName("commL");
        resourceMap.injectComponent(commL);

        // convert toggle button
        convertTB = new JToggleButton();
        convertTB.setName("convertTB");
        convertTB.addActionListener(this);
        resourceMap.injectComponent(convertTB);

        // Solve toggle button
        solveTB = new JToggleButton();
        solveTB.setName("solveTB");
        resourceMap.injectComponent(solveTB);
        solveTB.addActionListener(this);

        // Analyze toggle button
        analyzeTB = new JToggleButton();
        analyzeTB.setName("analyzeTB");
        resourceMap.injectComponent(analyzeTB);
        analyzeTB.addActionListener(this);

        // check toggle button
        checkTB = new JToggleButton();
        checkTB.setName("checkTB");
        resourceMap.injectComponent(checkTB);
        checkTB.addActionListener(this);

        // hit lists toggle button
        hitlistTB = new JToggleButton();
        hitlistTB.setName("hitlistTB");
        resourceMap.injectComponent(hitlistTB);
        hitlistTB.addActionListener(this);

        // test toggle button
        testTB = new JToggleButton();
        testTB.setName("testTB");
        resourceMap.injectComponent(testTB);
        testTB.addActionListener(this);

        // this is the panel components
        commBP = new JPanel(new GridLayout(0,1));
        commBP.add(convertTB);
        commBP.add(solveTB);
        commBP.add(analyzeTB);
        commBP.add(checkTB);
        commBP.add(hitlistTB);
        commBP.add(testTB);
        // preferred sizes will be the maximum
        commBP.setMaximumSize(new java.awt.Dimension(10,10));


        // options panel
        // one text, five check boxes, one button
        optL = new JLabel();
        optL.setName("optL");
        resourceMap.injectComponent(optL);

        minOutCB = new JCheckBox();
        minOutCB.setName("minOutCB");
        resourceMap.injectComponent(minOutCB);

        overwriteCB = new JCheckBox();
        overwriteCB.setName("overwriteCB");
        resourceMap.injectComponent(overwriteCB);

        deloldCB = new JCheckBox();
        deloldCB.setName("deloldCB");
        resourceMap.injectComponent(deloldCB);

        testAllCB = new JCheckBox();
        testAllCB.setName("testAllCB");
        resourceMap.injectComponent(testAllCB);

        showResCB = new JCheckBox();
        showResCB.setName("showResCB");
        resourceMap.injectComponent(showResCB);

        browseResB = new JButton();
        browseResB.setName("browseResB");
        resourceMap.injectComponent(browseResB);
        browseResB.addActionListener(this);

        // layout the options panel

        JPanel optP1 = new JPanel();

        //this is the new layout of the panel
        GroupLayout optsBPL = new GroupLayout(optP1);
        optP1.setLayout(optsBPL);
        optsBPL.setAutoCreateGaps(true);
        optsBPL.setAutoCreateContainerGaps(false);

        // add the elements
        MyUtils.addComps(optsBPL,new JComponent[][]{{minOutCB},
                                                    {deloldCB},
                                                    {showResCB}},
                                                         GroupLayout.Alignment.CENTER, true);

        JPanel optP2 = new JPanel();

        //this is the new layout of the panel
        GroupLayout opts2BPL = new GroupLayout(optP2);
        optP2.setLayout(opts2BPL);
        opts2BPL.setAutoCreateGaps(true);
        opts2BPL.setAutoCreateContainerGaps(false);

        // add the elements
        MyUtils.addComps(opts2BPL,new JComponent[][]{{overwriteCB},
                                                    {testAllCB},
                                                    {browseResB}},
                                                         GroupLayout.Alignment.CENTER, true);


        // ---------------------------
        //   resizeable container
        // ---------------------------

        // first we create a panel to keep the content
        // layout the commands panel
        JPanel commP = new JPanel();
        commP.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        JPanel comm2P = new JPanel();
        comm2P.setBorder(BEVELB);
        commP.add(comm2P);

        // this is the new layout of the panel
        GroupLayout commLayout = new GroupLayout(comm2P);
        comm2P.setLayout(commLayout);
        commLayout.setAutoCreateGaps(true);
        commLayout.setAutoCreateContainerGaps(false);

        /*
         *                ^
         *                |
         *                |
         * 1st column     |     2nd column
         *                |
         * commL , actL   |
         * commBP    actBP|
         * optL , empty   |
         * optP1, optP2   |
         */

        // add the elements
        MyUtils.addComps(commLayout,
                         new JComponent[][]{{commL, actL},
                                            {commBP, actBP},
                                            {optL, new JLabel()},
                                            {optP1, optP2}},
                                                         GroupLayout.Alignment.CENTER, true);


        // ================= output =========================================

        //////////
        // Console
        //////////

        outC = Config.getConsole();

        // console (wrapped by scroll panel)
        // config console
        Config.setConsoleIsShowing(true);

        // layout the output panel
        JPanel outP = new JPanel(new BorderLayout());
        outP.add(new JScrollPane(outC), BorderLayout.CENTER);

        JPanel conP = new JPanel();
        GroupLayout conLayout = new GroupLayout(conP);
        conP.setLayout(conLayout);
        conLayout.setAutoCreateGaps(true);
        conLayout.setAutoCreateContainerGaps(true);
        MyUtils.addComps(conLayout,new JComponent[][]{{outP}}, GroupLayout.Alignment.CENTER, true);

        // ================= paint panel =========================================

        plotContainerP = new JPanel();
        plotContainerP.setLayout(new BorderLayout());

        // plot panel
        plotPP = new ResultsPlot();
        plotPP.addZoomListener(getZoomListener());
        plotPP.showTitle(false);

        plotContainerP.add(plotPP, BorderLayout.CENTER);

        // layout the paint panel
        JPanel paintP = new JPanel();
        GroupLayout paintLayout = new GroupLayout(paintP);
        paintP.setLayout(paintLayout);
        paintLayout.setAutoCreateGaps(true);
        paintLayout.setAutoCreateContainerGaps(true);

        MyUtils.addComps(paintLayout,new JComponent[][]{{plotContainerP}}, GroupLayout.Alignment.CENTER, true);

        // ================== progressbar =====================================

        // component for progress bar
        progrPB = new JProgressBar();
        // set the progress bar
        resetProgressBar();

        // selectP is in the left side
        JPanel selectP = new JPanel(new GridLayout(3,1));
        selectP.add(libP);
        selectP.add(solP);
        selectP.add(crP);

        // upperP is in the right top side
        JPanel upperP = new JPanel();

        GroupLayout upperLayout = new GroupLayout(upperP);
        upperP.setLayout(upperLayout);

        // Capping commP at its preferred size stops GroupLayout from stretching the command block.
        // Extra width goes to the plot.
        commP.setMaximumSize(commP.getPreferredSize());
        JSeparator sep = new JSeparator(JSeparator.VERTICAL);
        // A 3 px wide separator with a large height so it spans the whole top area.
        sep.setMaximumSize(new java.awt.Dimension(3, 3000));
        sep.setPreferredSize(new java.awt.Dimension(3, 3000));
        MyUtils.addComps(upperLayout,new JComponent[][]{{commP, sep , paintP}}, GroupLayout.Alignment.CENTER, true);

        // layout the verical split pane layout for upper and down panels
        // this is the modified content pane (rightSP)
        rightSP = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        // The top pane must fit the command block plus the plot's minimum height plus 40 px. A 300
        // px command block and a 200 px plot give a 540 px minimum.
        upperP.setMinimumSize(new java.awt.Dimension(commP.getPreferredSize().width,
                                                     commP.getPreferredSize().height + plotPP.getMinimumSize().height + 40));
        // hack
        conP.setMinimumSize(new java.awt.Dimension(0,50));

        rightSP.setTopComponent(upperP);
        rightSP.setBottomComponent(conP);

        // Extra height is split evenly between the top area and the console. The stored fraction
        // is applied separately when the pane is shown.
        rightSP.setResizeWeight(0.5);

        // split pane divider size
        rightSP.setDividerSize(5);

        // restore the stored divider location when rightSP is shown
        rightSP.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                // Same as for centerSP. The fraction is applied when the pane is shown, not at
                // construction, where a zero height would put the divider at 0. It runs again
                // whenever the main card is shown, resetting the divider to the fraction read in
                // loadGUIState. rightSP lies inside centerSP, which gives it its height only when it
                // lays out its children, so the fraction is applied after that.
                java.awt.EventQueue.invokeLater(() -> rightSP.setDividerLocation(rightSPDivider));
            }

            @Override
            public void ancestorRemoved(AncestorEvent arg0) {
            }

            @Override
            public void ancestorMoved(AncestorEvent arg0) {
            }
        });

        // this is the modified content pane (center)
        // layout the horizontal split pane layout with the left side columns and the right side output canvas
        centerSP = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        // The selection column cannot shrink below 290 px. Height is left free.
        selectP.setMinimumSize(new java.awt.Dimension(290, 0));
        // hack
        rightSP.setMinimumSize(new java.awt.Dimension(plotPP.getMinimumSize().width + 50, 0));

        centerSP.setLeftComponent(selectP);
        centerSP.setRightComponent(rightSP);

        centerSP.setResizeWeight(0.5);

        // split pane divider size
        centerSP.setDividerSize(5);
        centerSP.addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }

            @Override
            public void ancestorAdded(AncestorEvent event) {
                // Restores the divider from the stored fraction. A proportional location only
                // takes effect once the pane has a real size, so it is set when the pane is shown.
                // It also fires each time the main card becomes visible again, for example after
                // an editor card closes. The divider then returns to the fraction loaded at
                // startup, because centerSPDivider is written only by loadGUIState.
                centerSP.setDividerLocation(centerSPDivider);
           }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }
        });

        // this is the main panel
        teP = new JPanel(new BorderLayout());
        teP.add(centerSP, BorderLayout.CENTER);
        teP.add(progrPB, BorderLayout.SOUTH);

        // this is the window of the help contens
        helpF = new JFrame();

        helpF.setName("helpF");
        resourceMap.injectComponent(helpF);

        Container helpPane = helpF.getContentPane();
        helpPane.setLayout(new BorderLayout());

        if (help == null){
            try {
                help = new Help("Help", new HelpResource() {
                    @Override
                    public String[] getHelpText() throws IOException {
                            InputStream is;
                            // A help file in the source tree under the working directory takes
                            // precedence. Otherwise the copy packaged next to Config is used.
                            if ( new File(HELPFILE).exists() ){
                                is = new FileInputStream(HELPFILE);
                            }else{
                                is = Config.class.getResourceAsStream(JARHELPFILE);
                            }
                            if (is != null){
                                // The help text is read as UTF-8. A missing resource becomes an
                                // IOException, which is reported on the console, and the help
                                // panel is then not added.
                                return MyUtils.readFile(is,"utf8");
                            }else{
                                throw new IOException("The help file '"+JARHELPFILE+"' is missing in the jar!");
                            }
                        }
                    }, Config.class, false);

                helpPane.add(help.getPanel(),BorderLayout.CENTER);
            }catch (ParseException | IOException ex){Config.outerr(ex);}

        }

        //CardLayout
        mainPCL = new CardLayout();
        // this is the main panel
        mainP = new JPanel(mainPCL);
        // At startup only the TEP card exists. Editor and zoom cards are added on demand and
        // removed again.
        mainP.add(teP,TEP);

        this.setComponent(mainP);
        this.setMenuBar(menuB);

    }

    /**
     * Writes the toggles, the three selected lists, the options and the divider fractions to
     * Config and saves it. It is called from the window-closing listener and by File→Exit.
     */
    private void saveGUIState() {
        // toggle bottons
        Config.setProperty("GUI_convertTB.selected", ""+convertTB.isSelected());
        Config.setProperty("GUI_solveTB.selected", ""+solveTB.isSelected());
        Config.setProperty("GUI_analyzeTB.selected", ""+analyzeTB.isSelected());
        Config.setProperty("GUI_checkTB.selected", ""+checkTB.isSelected());
        Config.setProperty("GUI_hitlistTB.selected", ""+hitlistTB.isSelected());
        Config.setProperty("GUI_testTB.selected", ""+testTB.isSelected());

        //selected list fields
        String str = "";
        // Each name is followed by ';', so {"a","b"} is saved as "a;b;" and an empty selection as
        // "".
        for (String s : sel.getLibNames()) {
            str += s + ";";
        }
        Config.setProperty("GUI_slibsJL.content", str);
        str = "";
        for (String s : sel.getCritNames()) {
            str += s + ";";
        }
        Config.setProperty("GUI_scritsJL.content", str);
        str = "";
        for (String s : sel.getSolverNames()) {
            str += s + ";";
        }
        Config.setProperty("GUI_ssolversJL.content", str);

        // check boxes in the options
        Config.setProperty("GUI_minOutCB.selected", ""+minOutCB.isSelected());
        Config.setProperty("GUI_overwriteCB.selected", ""+overwriteCB.isSelected());
        Config.setProperty("GUI_deloldCB.selected", ""+deloldCB.isSelected());
        Config.setProperty("GUI_testAllCB.selected", ""+testAllCB.isSelected());
        Config.setProperty("GUI_showResCB.selected", ""+showResCB.isSelected());

        // dividers for the two split panels
        Config.setProperty("GUI_centerSP.divider", ""+centerSP.getDividerLocation()*1./centerSP.getSize().width);
        // Both dividers are stored as fractions of the pane size, not as pixels, so they still fit
        // after the window size changes. A 350 px divider in a 1000 px wide centerSP is stored as
        // 0.35, and a 480 px divider in an 800 px high rightSP as 0.6.
        Config.setProperty("GUI_rightSP.divider", ""+rightSP.getDividerLocation()*1./rightSP.getSize().height);

        // position and size of the main frame, read by Config.getScreenPos and getScreenDim
        Config.setProperty("GUI_mainF.x", ""+mainF.getX());
        Config.setProperty("GUI_mainF.y", ""+mainF.getY());
        Config.setProperty("GUI_mainF.width", ""+mainF.getWidth());
        Config.setProperty("GUI_mainF.height", ""+mainF.getHeight());

        Config.save();
    }

    /**
     * Restores what saveGUIState wrote. Every missing property leaves the component at its
     * default. The colours are read first, because setForeground below uses them.
     */
    private void loadGUIState(){
        debugCBMI.setSelected(Config.isDebug());
        autoFindLibsCBMI.setSelected(Config.isAutoFindLibs());

        // The default colours can be overridden in Config. A value that MyUtils.getColor cannot
        // turn into a colour (null) keeps the default.
        String s = Config.getProperty("GUI_UnselectedToggleButtonColor");
        if (s != null){
            Color c = MyUtils.getColor(s);
            if (c != null) unselTBColor = c;
        }
        s = Config.getProperty("GUI_SelectedToggleButtonColor");
        if (s != null){
            Color c = MyUtils.getColor(s);
            if (c != null) selTBColor = c;
        }

        // toggle buttons
        s = Config.getProperty("GUI_convertTB.selected");
        if (s != null){
            convertTB.setSelected(Boolean.parseBoolean(s));
        }
        // Called even when no property was stored, so each toggle's colour always matches its
        // state.
        setForeground(convertTB);
        s = Config.getProperty("GUI_solveTB.selected");
        if (s != null){
            solveTB.setSelected(Boolean.parseBoolean(s));
        }
        setForeground(solveTB);
        s = Config.getProperty("GUI_analyzeTB.selected");
        if (s != null){
            analyzeTB.setSelected(Boolean.parseBoolean(s));
        }
        setForeground(analyzeTB);
        s = Config.getProperty("GUI_checkTB.selected");
        if (s != null){
            checkTB.setSelected(Boolean.parseBoolean(s));
        }
        setForeground(checkTB);
        s = Config.getProperty("GUI_hitlistTB.selected");
        if (s != null){
            hitlistTB.setSelected(Boolean.parseBoolean(s));
        }
        setForeground(hitlistTB);
        s = Config.getProperty("GUI_testTB.selected");
        if (s != null){
            testTB.setSelected(Boolean.parseBoolean(s));
        }
        setForeground(testTB);

        //selected list fields
        s = Config.getProperty("GUI_slibsJL.content");
        if (s != null){
             // Names are stored as "a;b;". StringTokenizer skips empty tokens, so the trailing
             // separator does no harm. A name that contains ';' cannot be stored in one piece.
             StringTokenizer tok = new StringTokenizer(s,";");
             TreeSet<String> ts = Config.getLibs();
             while (tok.hasMoreTokens()){
                 String ss = tok.nextToken();
                 // Only names that still exist in Config are restored. Libraries, criteria or
                 // solvers deleted since the last session are dropped silently.
                 if (ts.contains(ss)) sel.addLibName(ss);
             }
             updateSLibsJL();
        }
        // Selecting the first available entry and mirroring it gives both lists a defined
        // selection at startup. An empty list is left unselected.
        if (libsJL.getModel().getSize() > 0){
            libsJL.setSelectedIndex(0);
            syncListSelection(libsJL, slibsJL);
        }

        s = Config.getProperty("GUI_scritsJL.content");
        if (s != null){
             StringTokenizer tok = new StringTokenizer(s,";");
             TreeSet<String> ts = Config.getCrits();
             while (tok.hasMoreTokens()){
                 String ss = tok.nextToken();
                 if (ts.contains(ss)) sel.addCritName(ss);
             }
             updateSCritsJL();
        }
        if (critsJL.getModel().getSize() > 0){
            critsJL.setSelectedIndex(0);
            syncListSelection(critsJL, scritsJL);
        }

        s = Config.getProperty("GUI_ssolversJL.content");
        if (s != null){
             StringTokenizer tok = new StringTokenizer(s,";");
             TreeSet<String> ts = Config.getSolvers();
             while (tok.hasMoreTokens()){
                 String ss = tok.nextToken();
                 if (ts.contains(ss)) sel.addSolverName(ss);
             }
             updateSSolversJL();
        }
        if (solversJL.getModel().getSize() > 0){
            solversJL.setSelectedIndex(0);
            syncListSelection(solversJL, ssolversJL);
        }

        // check boxes in the options
        s = Config.getProperty("GUI_minOutCB.selected");
        if (s != null){
            minOutCB.setSelected(Boolean.parseBoolean(s));
        }
        s = Config.getProperty("GUI_overwriteCB.selected");
        if (s != null){
            overwriteCB.setSelected(Boolean.parseBoolean(s));
        }
        s = Config.getProperty("GUI_deloldCB.selected");
        if (s != null){
            deloldCB.setSelected(Boolean.parseBoolean(s));
        }
        s = Config.getProperty("GUI_testAllCB.selected");
        if (s != null){
            testAllCB.setSelected(Boolean.parseBoolean(s));
        }
        s = Config.getProperty("GUI_showResCB.selected");
        if (s != null){
            showResCB.setSelected(Boolean.parseBoolean(s));
        }

        // dividers for the two split panels
        s = Config.getProperty("GUI_centerSP.divider");
        if (s != null){
            try{
                centerSPDivider = Double.parseDouble(s);
            }catch (NumberFormatException nfe){}
        }
        // A missing property or an unparsable value leaves the field at 0, so it falls into this
        // range check. Any value not strictly between 0 and 1 is replaced by the default fraction
        // 0.35.
        if (centerSPDivider <= 0. || centerSPDivider >= 1.0) centerSPDivider = 0.35;
        s = Config.getProperty("GUI_rightSP.divider");
        if (s != null){
            try{
                rightSPDivider = Double.parseDouble(s);
            }catch (NumberFormatException nfe){}
        }
        // Same rule as above. Anything outside (0, 1), including a missing or unparsable value
        // that leaves 0, becomes 0.6.
        if (rightSPDivider <= 0. || rightSPDivider >= 1.0) rightSPDivider = 0.6;
    }

    /**
     * Colours a toggle button by its state. It must be called after any programmatic setSelected,
     * which does not trigger actionPerformed.
     */
    private void setForeground(JToggleButton tb){
        if (tb.isSelected()){
            tb.setForeground(selTBColor);
        }else{
            tb.setForeground(unselTBColor);
        }
    }

    /**
     * Returns the sorted solver names for solversJL, with the reference solver marked by "* ". As
     * a side effect, this may change the configured reference solver.
     */
    private String[] getSolversWithRefsol(){
        TreeSet<String> sols = Config.getSolvers();
        String solvers[] = sols.toArray(new String[sols.size()]);
        boolean reffound = false;
        for(int i=0;i<solvers.length;i++){
            String snam = solvers[i];
            // The reference solver is shown with a "* " prefix in solversJL. Only the first name
            // that matches is marked.
            if (snam.equals(Config.getReferenceSolver())){
                solvers[i] = "* " + snam;
                reffound = true;
                break;
            }
        }
        // If no listed solver matches the configured reference, the first one in sorted order
        // becomes the reference and is written back to Config. An empty solver list leaves the
        // reference untouched.
        if (solvers.length > 0 &&  ! reffound){
            String snam = solvers[0];
            Config.setReferenceSolver(snam);
            solvers[0] = "* " + snam;
        }
        return solvers;
    }

    /** delete the sign of the reference solver. */
    private String getSelectedSolverName(){
        String name = solversJL.getSelectedValue();
        // Removes the "* " marker so the name matches the plain names kept in Config and in the
        // selection. For example, "* abc" becomes "abc". It returns null when nothing is selected.
        if (name != null && name.startsWith("* ")) name = name.substring("* ".length());
        return name;
    }

    /** delete the postfix of a library. */
    private String getSelectedLibName() {
        String name = libsJL.getSelectedValue();
        // libsJL shows names from getLibsWithPostfix, which may end in "+". Only that last
        // character is removed: "lib1+" gives "lib1" and "a+b+" gives "a+b". A null selection is
        // returned as null.
        if (name != null && name.endsWith("+")){
            name = name.substring(0,name.lastIndexOf("+"));
        }
        return name;
    }

    /**
     * Reloads solversJL from Config, so the reference marker and any added or deleted solver files
     * show up.
     */
    private void updateSolversJL(){
        Object[] svals = solversJL.getSelectedValues();

        String[] newvals = getSolversWithRefsol();
        solversJL.setListData(newvals);
        // Keeps the user's selection across the reload by matching the previously selected values
        // against the new data. A value that no longer exists, for example a deleted solver,
        // simply drops out of the selection.
        solversJL.setSelectedIndices(MyUtils.findIndices(newvals, svals));
    }

    /**
     * Rebuilds ssolversJL from the selection and keeps the previous selection where the names
     * still exist.
     */
    private void updateSSolversJL(){
        Object[] svals = ssolversJL.getSelectedValues();

        String[] newvals = sel.getSolverNames();
        ssolversJL.setListData(newvals);
        ssolversJL.setSelectedIndices(MyUtils.findIndices(newvals, svals));
    }

    /**
     * Selects in target the entries that match the selection in source. Both sides are normalised
     * first, because the available lists show markers ("* " prefix, "+" postfix) and the selected
     * lists do not. Every element is cast to String, so both models must hold only non-null
     * strings.
     */
    private void syncListSelection(JList<String> source , JList<String> target){
        // copy the selection into an array
        Object[] oarr = source.getSelectedValues();
        String svals[] = new String[oarr.length];
        for(int i=0;i<oarr.length;i++){
            String s = (String)oarr[i];
            // The trailing "+" is removed before the "* " prefix is checked, so a name carrying
            // both markers reduces to the plain name.
            if (s.endsWith("+")){
                s = s.substring(0,s.lastIndexOf("+"));
            }
            if (s.startsWith("* ")) s = s.substring("* ".length());
            svals[i] = s;
        }
        // copy the elements of target
        ListModel mod = target.getModel();
        String tvals[] = new String[mod.getSize()];
        for(int i=0;i<mod.getSize();i++){
            String s = (String)mod.getElementAt(i);
            if (s.endsWith("+")){
                s = s.substring(0,s.lastIndexOf("+"));
            }
            if (s.startsWith("* ")) s = s.substring("* ".length());
            tvals[i] = s;
        }
        // find elements from target that are in the selection
        int[] sind = MyUtils.findIndices(tvals,svals);
        // When no source value appears in target, the old target selection is cleared rather than
        // left in place.
        if (sind.length > 0){
            target.setSelectedIndices(sind);
        }else{
            target.clearSelection();
        }
    }

    /**
     * Reloads libsJL from Config, including the postfixes, and keeps the selected values that
     * still exist.
     */
    private void updateLibsJL(){
          Object[] svals = libsJL.getSelectedValues();
        // the length can vary in the JList
        TreeSet<String> lbs = Config.getLibsWithPostfix();
        String[] newvals = lbs.toArray(new String[lbs.size()]);
        libsJL.setListData(newvals);
        libsJL.setSelectedIndices(MyUtils.findIndices(newvals, svals));
    }

    /**
     * Rebuilds slibsJL from the selection and keeps the previous selection where the names still
     * exist.
     */
    private void updateSLibsJL(){
        Object[] svals = slibsJL.getSelectedValues();
        String[] newvals = sel.getLibNames();
        slibsJL.setListData(newvals);
        slibsJL.setSelectedIndices(MyUtils.findIndices(newvals, svals));
    }

    /**
     * Reloads critsJL from Config and keeps the selected values that still exist.
     */
    private void updateCritsJL(){
        Object[] svals = critsJL.getSelectedValues();
        // the length can vary in the JList
        TreeSet<String> crs = Config.getCrits();
        String[] newvals = crs.toArray(new String[crs.size()]);
        critsJL.setListData(newvals);
        critsJL.setSelectedIndices(MyUtils.findIndices(newvals, svals));
    }

    /**
     * Rebuilds scritsJL from the selection and keeps the previous selection where the names still
     * exist.
     */
    private void updateSCritsJL(){
        Object[] svals = scritsJL.getSelectedValues();
        String[] newvals = sel.getCritNames();
        scritsJL.setListData(newvals);
        scritsJL.setSelectedIndices(MyUtils.findIndices(newvals, svals));
    }

    /**
     * Implements all actions
     * @param e event
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == debugCBMI) {
            Config.setDebug(debugCBMI.isSelected());
        } else if (e.getSource() == autoFindLibsCBMI) {
            Config.setAutoFindLibs(autoFindLibsCBMI.isSelected());
        } else if (e.getSource() == varsMI) {
            Config.edit(getRootPane());
            plotPP.repaint();
        } else if (e.getSource() == tableconfMI) {
            Config.editProblemSolutionTableConfig(getRootPane());
        } else if (e.getSource() == shekeMI) {
            Config.out("Shekel 5 Test: time for 1.0E+8 points is "
                                + Config.getShekel5TestResult(true) + " seconds.");
        } else if (e.getSource() == contentsMI) {
            // An already visible help frame is left as it is, not resized or moved.
            if (!helpF.isVisible()) {
                // dynamic size of helpframe
                Dimension siz = mainF.getSize();
                Point pos = mainF.getLocation();

                // The help frame gets 80% of the main frame's size. For a 1000x800 main frame that
                // is 800x640.
                helpF.setSize(new Dimension((int)(siz.width*HELPXR), (int)(siz.height*HELPYR)));
                // Moves the help frame right by the remaining 20% of the width, so the right edges
                // line up. For a main frame at (100,50) that is 1000 wide, the help frame goes to
                // (300,50).
                helpF.setLocation(new Point((int)(pos.x + siz.width*(1-HELPXR)),pos.y));

                // display the frame with the help
                helpF.setVisible(true);
            }
        } else if (e.getSource() == aboutMI) {
            // The about box is created once and reused, so its position is set only the first
            // time.
            if (aboutBox == null) {
                aboutBox = new TestEnvironmentAboutBox(mainF);
                aboutBox.setLocationRelativeTo(mainF);
            }
            TestEnvironmentApp.getApplication().show(aboutBox);

        } else if (e.getSource() == exitMI) {
            saveGUIState();
            this.getApplication().exit();


        } else if (e.getSource() == addsolverB) {
            Object[] sols = solversJL.getSelectedValues();
            for(Object sol : sols){
                String name = (String)sol;
                // Removes the reference marker, because the selection holds plain solver names.
                if (name != null && name.startsWith("* ")) name = name.substring("* ".length());
                sel.addSolverName(name);
            }
            updateSSolversJL();

        } else if (e.getSource() == remsolverB) {
            Object[] sols = ssolversJL.getSelectedValues();
            for(Object sol : sols){
                sel.removeSolverName((String)sol);
            }
            updateSSolversJL();

        } else if (e.getSource() == newsolverB) {
            // A new solver starts with an empty name in the solver directory.
            editSolver(new Solver(Config.getSolverDir(),"","solver.cfg"));

        } else if (e.getSource() == editsolverB) {
            String name = getSelectedSolverName();
            if (name != null) {
                Solver s = Config.loadSolver(name);
                // Only a solver with a non-empty name is opened in the editor. A null result or a
                // nameless solver is ignored.
                if (s != null && s.getSolverName().length() > 0){
                    editSolver(s);
                }
            }
        } else if (e.getSource() == delsolverB) {
            String nam = getSelectedSolverName();
            if (nam != null){
                // The list and the selection are updated only when Config reports that the solver
                // was deleted. The name is removed from the selection after the reload, so
                // ssolversJL cannot keep it.
                if (Config.delSolver(nam, mainF)){
                    updateSolversJL();
                    sel.removeSolverName(nam);
                    updateSSolversJL();
                }
            }

        } else if (e.getSource() == refsolverB) {
            Config.setReferenceSolver(getSelectedSolverName());
            updateSolversJL();

        } else if (e.getSource() == addlibB) {
            // I have here the clicked elements of the JList, from these I will take the substring what is the i-th library name
            Object[] libs = libsJL.getSelectedValues();
            for(Object lib : libs){
                String name = (String)lib;
                // Removes the trailing "+", because the selection holds plain library names.
                if (name != null && name.endsWith("+")) name = name.substring(0,name.lastIndexOf("+"));
                sel.addLibName(name);
            }
            updateSLibsJL();

        } else if (e.getSource() == remlibB) {
            Object[] libs = slibsJL.getSelectedValues();
            for(Object lib : libs){
                sel.removeLibName((String)lib);
            }
            updateSLibsJL();

        } else if (e.getSource() == newlibB) {
            editLibrary(new Library("", Config.getLibDir()), null);


        } else if (e.getSource() == editlibB) {
            String name = getSelectedLibName();
            if (name != null){
                Library lib = Config.loadLib(name);
                // The library is loaded a second time to serve as the pre-edit structure that
                // saveLib receives as the old library. editLibrary treats a null old library as a
                // new one.
                Library olib = Config.loadLib(name);
                if (lib != null && lib.getLibName().length() > 0){
                    editLibrary(lib,olib);
                }
            }

        } else if (e.getSource() == dellibB) {
            String nam = getSelectedLibName();
            if (nam != null){
                if (Config.delLib(nam, mainF)){
                    updateLibsJL();
                    sel.removeLibName(nam);
                    updateSLibsJL();
                }
            }

        } else if (e.getSource() == exportlibB) {
            String name = getSelectedLibName();
            if (name != null){
                Library lib = Config.loadLib(name);
                if (lib != null && lib.getLibName().length() > 0){
                    exportLibrary(lib);
                }
            }

        } else if (e.getSource() == addcritB) {
            Object[] crits = critsJL.getSelectedValues();
            for(Object cri : crits){
                // Criteria names carry no markers, so the list values are added as they are.
                sel.addCritName((String)cri);
            }
            updateSCritsJL();

        } else if (e.getSource() == remcritB) {
            Object[] crits = scritsJL.getSelectedValues();
            for(Object cri : crits){
                sel.removeCritName((String)cri);
            }
            updateSCritsJL();

        } else if (e.getSource() == newcritB) {
            editCriteria(new Criteria());

        } else if (e.getSource() == editcritB) {
            String cnam = critsJL.getSelectedValue();
            if (cnam != null) {
                Criteria cr = Config.loadCrit(cnam);
                if (cr != null && cr.getCriteriaName() != null
                        && cr.getCriteriaName().length() > 0){
                    editCriteria(cr);
                }
            }
        } else if (e.getSource() == delcritB) {
            String cnam = critsJL.getSelectedValue();
            if (cnam != null) {
                if (Config.delCrit(cnam, mainF)){
                    updateCritsJL();
                    sel.removeCritName(cnam);
                    updateSCritsJL();
                }
            }
         } else if (e.getSource() == showlistB) {

            // write out the selected problems
             int totest = 0;
             // for each selected criteria
             for(String cri : sel.getCritNames()){
                 Criteria c = Config.loadCrit(cri);
                 String head = "* PROBLEMS - criteria: " + cri;
                 // for each selected library
                 for(String lib : sel.getLibNames()){
                     Library libr = Config.loadLib(lib);
                     String head2 = head + ", library:"+lib;
                     // search with each selected solver, or without solver if none is selected
                     String sols[] = sel.getSolverNames();
                     // With no solver selected, a single null entry makes the loop run once. The
                     // header then has no solver part, and getProblemList receives a null solver.
                     if (sols.length == 0) sols = new String[1];
                     // for each selected solver
                     for(String sol : sols){
                         Solver solv = null;
                         String head3 = head2;
                         if (sol != null){
                             head3 = head3 + ", solver:" + sol;
                             solv = Config.loadSolver(sol);
                         }
                         head3 = head3 + ".";
                         // execute search according to the given solver and criteria
                         ArrayList<Problem> problist = libr.getProblemList(c, solv);
                         // totest adds up the problems found for every criterion, library and
                         // solver combination. With 2 libraries of 10 matching problems each and 3
                         // solvers, it grows by up to 60, while the count below gives 20.
                         totest += problist.size();

                         Config.out("**********************************************************");
                         Config.out(head3);
                         if (problist.isEmpty()){
                             Config.out("No problems found!");
                         }else{
                             Iterator<Problem> it = problist.iterator();
                             while (it.hasNext()) {
                                 Problem prob = it.next();
                                 // here we can define a local action
                                 // that perform the DAG shower
                                 String dagPath = libr.getLibDir() + MyUtils.getFileSep() + prob.getProblemName() + ".dag";
                                     // Each problem name is printed as a console action. Running
                                     // it opens the library's "<problem>.dag" file through
                                     // Config.viewDag, and a missing file is reported on the
                                     // console.
                                     Config.appendAction(prob.getProblemName(),dagPath, new JTextPaneConsoleAction() {
                                         public void execute(String command) {
                                             try {
                                                 Config.viewDag(mainF, command);
                                             } catch (FileNotFoundException ex) {Config.outerr(ex);}
                                         }
                                     });
                                 // Names are separated by ", ", and the last one ends the line
                                 // with ".".
                                 if (it.hasNext()) {Config.append(", ");} else {Config.out(".");}
                             }
                         }
                         Config.out("**********************************************************");
                     }
                 }// for libnames
                // count the number of all problems
                 int totalprobs = 0;
                 // The total is counted per library with a null solver, so it does not depend on
                 // how many solvers are selected.
                 int libnum = sel.getLibNames().length;
                 for(String lib : sel.getLibNames()){
                     Library l = Config.loadLib(lib);
                     totalprobs += l.getProblemList(c, null).size();
                 }
                 String s = "Total problems: "+totalprobs+" in ";
                 if (libnum > 1){
                    s += libnum+" libraries.";
                 }else{
                    s += "one library.";
                 }
                 Config.out(s);
                 Config.out("This library, solver and criteria selection will process " + totest + " problems.");
             } // criteria loop
        } else if (e.getSource() == startB) {
            updateSelection();
            start();
        } else if (e.getSource() == stopB) {
            // tp is null when nothing is running.
            if (tp != null) {
                tp.stop();
            }
        } else if (e.getSource() == skipprobB) {
            if (tp != null) {
                tp.skipTaskPart();
            }
        } else if (e.getSource() == selectallB) {
            // if all selected
            boolean b = true;
            // If convert, solve, analyze, hitlist and test are all on, every toggle, check
            // included, is switched off. Otherwise every toggle is switched on. Each change is
            // followed by setForeground, because setSelected fires no action event and so the
            // colour would not follow.
            if (convertTB.isSelected() && solveTB.isSelected() && analyzeTB.isSelected()
                                && hitlistTB.isSelected() && testTB.isSelected()) {
                b = false;
            }
            convertTB.setSelected(b);
            setForeground(convertTB);
            solveTB.setSelected(b);
            setForeground(solveTB);
            analyzeTB.setSelected(b);
            setForeground(analyzeTB);
            checkTB.setSelected(b);
            setForeground(checkTB);
            hitlistTB.setSelected(b);
            setForeground(hitlistTB);
            testTB.setSelected(b);
            setForeground(testTB);
        } else if (e.getSource() == clearresB) {
            boolean clr = MyUtils.confirm(mainF, "Clear the old results","Do you want to clear the old results of the selected tasks?");
            if (clr) {
                updateSelection();
                // The order matters here. updateSelection sets the delete mode from deloldCB (2 or
                // 0), so mode 1 has to be set afterwards or it would be overwritten. The next
                // start from startB calls updateSelection again, which sets the mode back from the
                // check box.
                sel.setDeleteMode(1);
                start();
            }
        } else if (e.getSource() == browseResB) {
            // browse and show the solver results
            browseResults();

        } else if (e.getSource() instanceof JToggleButton) {
            // the toggle buttons change color when clicked
            setForeground((JToggleButton)e.getSource());
        }

    }


    /**
     * Shows the library editor as the SOLVERP card, with the menu bar removed. A null olib means a
     * new library is being created. The save and cancel handlers switch back to TEP and restore
     * menuB.
     */
    private void editLibrary(Library lib, Library olib) {
        library = lib;
        oldlibrary = olib;
        libP = lib.getPanel();
        mainP.add(libP,SOLVERP);

        if (olib != null){
            library.out(library.getInfo());
        }else{
            library.out("Creating a new library...");
        }

        // On a LibraryException the editor stays open and shows the message. Only a successful
        // save returns to the main card.
        library.addSaveButtonListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try{
                        Config.saveLib(library,oldlibrary);
                        updateLibsJL();
                        mainPCL.show(mainP,TEP);
                        // Removes the editor from the card layout, so the next editor can be added
                        // under the same card name.
                        mainPCL.removeLayoutComponent(libP);
                        setMenuBar(menuB);
                        mainF.validate();
                        Config.out("Library configuration saved.");
                    }catch(LibraryException ex){
                        library.outerr(ex.getMessage());
                    }
                }
            });
        library.addCancelButtonListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    mainPCL.show(mainP,TEP);
                    mainPCL.removeLayoutComponent(libP);
                    setMenuBar(menuB);
                    mainF.validate();
               }
            });

        // The menu bar is removed while an editor card is shown. Every save, cancel or un-zoom
        // path restores menuB.
        setMenuBar(null);
        mainPCL.show(mainP, SOLVERP);
        mainF.validate();
    }

    /**
     * Shows the converter for lib as the SOLVERP card. It offers only a cancel path back to the
     * main card.
     */
    private void exportLibrary(Library lib) {
        library = lib;
        libconv = new LibraryConverter(lib);
        mainP.add(libconv,SOLVERP);
        libconv.addCancelButtonListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    mainPCL.show(mainP,TEP);
                    mainPCL.removeLayoutComponent(libconv);
                    setMenuBar(menuB);
                    mainF.validate();
               }
            });
        setMenuBar(null);
        mainPCL.show(mainP, SOLVERP);
        mainF.validate();
    }

    /**
     * Shows the solver editor as the SOLVERP card. It reuses the libP field for the editor panel.
     */
    private void editSolver(Solver sol) {
        solver = sol;
        libP = solver.getPanel();
        mainP.add(libP,SOLVERP);
        solver.addSaveButtonListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The editor closes whether or not the save succeeded. The list is reloaded
                    // only on success.
                    if (Config.saveSolver(solver, mainF)){
                        updateSolversJL();
                    }
                    mainPCL.show(mainP,TEP);
                    mainPCL.removeLayoutComponent(libP);
                    setMenuBar(menuB);
                    mainF.validate();
                }
            });
        solver.addCancelButtonListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    mainPCL.show(mainP,TEP);
                    mainPCL.removeLayoutComponent(libP);
                    setMenuBar(menuB);
                    mainF.validate();
                }
            });

        setMenuBar(null);
        mainPCL.show(mainP, SOLVERP);
        mainF.validate();
    }

    /**
     * Returns the listener for the plot's zoom toggle. Zooming moves plotPP out of plotContainerP
     * into its own full-window card with a title and no menu. Un-zooming moves it back.
     */
    private ActionListener getZoomListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The event source is assumed to be a JToggleButton, and its state decides the
                // direction.
                if (((JToggleButton)e.getSource()).isSelected()){
                    // A component can have only one parent, so the plot is removed from its
                    // container before it is added as a card.
                    plotContainerP.remove(plotPP);
                    mainP.add(plotPP,PLOTP);
                    plotPP.showTitle(true);
                    setMenuBar(null);
                    mainPCL.show(mainP, PLOTP);
                    mainF.validate();
                }else{
                    // The card is taken out of both the layout and mainP before the plot goes back
                    // into plotContainerP.
                    mainPCL.removeLayoutComponent(plotPP);
                    mainP.remove(plotPP);
                    plotContainerP.add(plotPP, BorderLayout.CENTER);
                    plotPP.setVisible(true);
                    plotPP.showTitle(false);
                    setMenuBar(menuB);
                    mainPCL.show(mainP, TEP);
                    mainF.validate();
                }
            }
        };
    }

    /**
     * Shows the criteria editor as the CRITP card. Save reloads critsJL only when Config reports
     * success.
     */
    private void editCriteria(Criteria c) {
        crit = c;
        critP = crit.getPanel();
        mainP.add(critP,CRITP);
        crit.addSaveButtonListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (Config.saveCrit(crit,mainF)){
                        updateCritsJL();
                    }
                    mainPCL.show(mainP,TEP);
                    mainPCL.removeLayoutComponent(critP);
                    setMenuBar(menuB);
                    mainF.validate();
                }
            });
        crit.addCancelButtonListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    mainPCL.show(mainP,TEP);
                    mainPCL.removeLayoutComponent(critP);
                    setMenuBar(menuB);
                    mainF.validate();
                }
            });

        setMenuBar(null);
        mainPCL.show(mainP, CRITP);
        mainF.validate();
    }

    /**
     * Start, select-all and clear work only while idle. Stop and skip work only while a run is
     * active.
     */
    private void setTaskProcessorRunning(boolean running) {
        startB.setEnabled(!running);
        stopB.setEnabled(running);
        skipprobB.setEnabled(running);
        selectallB.setEnabled(!running);
        clearresB.setEnabled(!running);
    }

    /**
     * put the tasks together.
     */
    private void updateSelection() {
        // Copies the option boxes and toggles into sel just before a run. The commands are both
        // added and removed because sel keeps them from the previous run.
        sel.setSilentMode(minOutCB.isSelected());
        sel.setOverwriteResults(overwriteCB.isSelected());

        // The delete mode is 2 when deloldCB is ticked and 0 otherwise. Mode 1 is set only by
        // clearresB.
        sel.setDeleteMode((deloldCB.isSelected())? 2 : 0);

        sel.setTestAllResults(testAllCB.isSelected());

        // The command strings have to match what Selection expects, including "Generate Hitlist"
        // with its space.
        if (convertTB.isSelected()) {
            sel.addCommand("Convert");
        } else {
            sel.removeCommand("Convert");
        }
        if (solveTB.isSelected()) {
            sel.addCommand("Solve");
        } else {
            sel.removeCommand("Solve");
        }
        if (analyzeTB.isSelected()) {
            sel.addCommand("Analyze");
        } else {
            sel.removeCommand("Analyze");
        }
        if (checkTB.isSelected()) {
            sel.addCommand("Check");
        } else {
            sel.removeCommand("Check");
        }
        if (hitlistTB.isSelected()) {
            sel.addCommand("Generate Hitlist");
        } else {
            sel.removeCommand("Generate Hitlist");
        }
        if (testTB.isSelected()) {
            sel.addCommand("Test");
        } else {
            sel.removeCommand("Test");
        }

        // The reference solver is taken from Config at start time, so a change made later applies
        // only to the next run.
        sel.setReferenceSolverName(Config.getReferenceSolver());

        sel.setPaintPanel(plotPP);
    }

    /**
     * Builds the tasks from sel and runs them in a TaskProcessor that drives the console and
     * progrPB.
     */
    private void start() {
        // check that there are commands selected
        if (sel.getCommands().length == 0) {
            // Without a command nothing is started, and no task list is built.
            Config.outerr("No tasks selected!");
            return;
        }

        // create the tasks to be processed
        ArrayList<Task> tasks = sel.getTasks();
        // No tasks means no TaskProcessor is created, so the buttons stay in the idle state.
        if (tasks.isEmpty()) {
            Config.outerr("No valid tasks can be generated, please select libraries, solvers and criterias!");
        } else {
            Config.out("Processing the tasks...");
        }

        // are there tasks to process
        if (tasks.size() > 0) {
            // The buttons are switched before the processor starts. interrupted and finished
            // switch them back and clear tp.
            setTaskProcessorRunning(true);
            tp = new TaskProcessor(Config.getConsole(), progrPB, tasks);
            tp.setTaskProcessorListener(new TaskProcessorListener() {
                    public void taskCompleted(TaskProcessorEvent se) {
                    }
                    public void taskFailed(TaskProcessorEvent se) {
                    }
                    public void taskTimeout(TaskProcessorEvent se) {
                    }
                    public void taskInterrupt(TaskProcessorEvent se) {
                    }
                    // A stop ends here instead of in finished, so no summary or profile is
                    // written.
                    public void interrupted(TaskProcessorEvent se) {
                        Config.out(se.getMessage());
                        setTaskProcessorRunning(false);
                        // Dropping tp makes the stop and skip handlers do nothing until the next
                        // start.
                        tp = null;
                        resetProgressBar();
                    }
                    // The summary, profile image and .mat data are written only when the run
                    // produced a non-empty solver summary. The console message and the button
                    // reset always happen.
                    public void finished(TaskProcessorEvent se) {
						// process the results
                        SolverResultList srl = sel.getSolverSummary();
                        if (srl != null && !srl.isEmpty()){
                            // construct file name from the date
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                            // get a unique part for the summary's names
                            String date = sdf.format(new Date(Calendar.getInstance().getTimeInMillis()));
                            // The name carries a timestamp to the second, in the form
                            // year_month_day_hour_minute_second, so two runs finishing within the
                            // same second get the same file names.
                            String sumname = ResultConstants.SOLVERSUMMARYTABNAME+date;
                            // directory of the summary files
                            String sumdir = Config.getResultsDir() + MyUtils.getFileSep() + ResultConstants.SUMMARYDIR;

                            // generate the results summary
                            try{
                                // The LaTeX summary goes to the "summary" subfolder of the results
                                // directory. showResCB decides whether the result is shown
                                // automatically.
                                Config.getLatexFileCreator().generate(srl.toLatexFile(),sumdir,sumname, showResCB.isSelected());
                            }catch (IOException ex){
                                Config.getConsole().printerr(ex.getMessage());
                            }

							// save the performance profile
                            String fname = ResultConstants.SUMMARYPROFILENAME+date;
                            // set the plot attribute to the 'all' library
							plotPP.selectLibrary("all");
							// get the image save extension from the config.
							String ext = Config.getPlotSaveExtension();
							// and check if it is valid
							if (Config.isValidPlotSaveExtension(ext)){
								try {
									Dimension saveres = Config.getPlotSaveResolution();
									plotPP.savePlot(sumdir+MyUtils.getFileSep()+fname+"."+ext, saveres);
									Config.out(fname + "." + ext + " created!");
								} catch (IOException ex) {
									Config.outerr(ex);
								}
							}else{
								Config.outerr("Performace profile image extension " + ext + " is unknown, please set another by using the "
												+ "Config->Variables!");
							}

                            // The .mat data is written even when the image extension was rejected
                            // or the image could not be saved.
                            try {
                                plotPP.savePerfPlotData(sumdir+MyUtils.getFileSep()+fname+".mat");
                                Config.out(fname+".mat created!");
                            } catch (IOException ex) {
                                Config.outerr(ex);
                            }
                        }

                        Config.out(se.getMessage());
                        setTaskProcessorRunning(false);
                        tp = null;
                        resetProgressBar();
                    }
                });

            tp.start();
        }
    }

    /**
     * Puts the bar back into its idle state: 0, determinate, showing "Ready.".
     */
    private synchronized void resetProgressBar() {
        progrPB.setValue(0);
        progrPB.setStringPainted(true);
        progrPB.setIndeterminate(false);
        progrPB.setString("Ready.");
    }

    /**
     * Lets the user pick a PDF and opens it with the viewer set in the config variables. With no
     * viewer set, an error is printed.
     */
    private void browseResults() {
        // The chooser starts in the results directory until a file has been opened successfully.
        if (lastFileName == null) lastFileName = Config.getResultsDir();

        File f = MyUtils.chooseFile(mainF, lastFileName, new String[]{"pdf"}, "Pdf files", "Open");

        if (f != null) {
            String newext = MyUtils.getExtension(f);
            // Only an extension equal to "pdf" is opened. Other files are ignored without a
            // message.
            if (newext.equals("pdf")) {

                String fn = f.getPath();

                // hack for space in the path and filname
                if (MyUtils.isWin()) fn = "\"" + fn + "\"";

                if (f.canRead()) {
                    // get the pdfViewer name preset in the config variables
                    String viewer = Config.getPdfViewer();
                    // view the pdf file only if a pdfViewer is selected
                    if (viewer != null)	{
                        Shell browsershell = new Shell();
                        browsershell.setTimeout(0L);
                        try {
                            browsershell.exec(new ShellCommand(viewer + " "+fn));
                            browsershell.start();
                            Config.out(fn + " opened.");
                            // The start folder is remembered only after the viewer command was
                            // started without a ShellException.
                            lastFileName = f.getPath();
                        } catch (ShellException ex) {
                            Config.outerr(fn+" error:"+ex.getMessage());
                        }
                    }else{
                        Config.outerr("For this OP system no pdf viewer is known, please selecta a pdf viewer in the config->variables!");
                    }
                }
            }
        }
    }


}
