package testenvironment.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import tools.MyUtils;

/**
 * This class is responsible for containing the information for the instance. Such
 * information is like the number of variables or the problem name. The information
 * is formatted as value%KeyWord. In that situation, the value should always
 * be an integer. For example:
 * <p>
 * 60%variables
 * <p>
 * Where the number of variables is 60 in the CSP or Optimisation problem.
 * <p>
 * Exception to the previous statement is the name of the problem. It is structured
 * like:
 * <p>
 * quasi36-10%name
 * @see Config
 */
public final class DagInfo implements Comparable<DagInfo> {

    // Sample DagInfo
    private static final String SAMPLEDINAME="resources/sample.di";
    /**
     * Loaded on the first getSample call and shared by later calls.
     */
    private static DagInfo SAMPLEDI;
    private static final String NVARS="variables";
    private static final String NCONSTR="constraints";
    private static final String OBJ="objective";
    private String probname;
    /**
     * Maps each keyword to its integer value. The name line is kept in probname instead.
     */
    private HashMap<String,Integer> tab;

    {tab=new HashMap<String,Integer>();}

    /**
     * Gets the name of the problem.
     *
     * @return The problem name
     */
    public String getProblemName() {
        return probname;
    }
    
    /**
     * Gets all keys.
     *
     * @return The keys
     */
    public ArrayList<String> getKeys() {
        // A new list each call, in HashMap order, which is unspecified.
        return new ArrayList<String>(tab.keySet());
    }

    /**
     * Gets the value of the parameter key.
     *
     * @param key The parameter name
     * @return The obtained value
     * @throws ParseException If the instance does not contain
     *              the parameter value: key
     */
    public int getValue(String key) throws ParseException{
        if (tab.containsKey(key))return tab.get(key);
        throw new ParseException(probname+".di: required field '"+key+"' is missing!",0);
    }

    /**
     * Gets the number of variables in the problem.
     *
     * @return The number of variables in the problem
     * @throws ParseException If the instance does not contain
     *              the variable number
     */
    public int getVariableNumber() throws ParseException {
        return getValue(NVARS);
    }

    /**
     * Gets the number of constraints in the problem.
     *
     * @return The number of constraints in the problem
     * @throws ParseException If the instance does not contain
     *              the constraint number
     */
    public int getConstraintNumber() throws ParseException{
        return getValue(NCONSTR);
    }

    /**
     * Returns true, if the current instance is a CSP.
     *
     * @return true, if the current instance is a CSP
     * @throws ParseException If the instance does not contain
     *              the cost function
     */
    public boolean isCSP() throws ParseException{
        // An objective value of 0 marks a CSP, and any other value an optimisation problem. A
        // missing objective field throws rather than returning false.
        return getValue(OBJ)==0;
    }

    /**
     * Compare the DagInfo instance in lexicographical terms with the input
     * DagInfo. If the current instance is bigger lexicographically than the
     * input instance, than it returns a positive number. The same is for a
     * smaller lexicographically than a negative number and zero if the input
     * instance is equal to the current input.
     *
     * @param di an input DagInfo to compare with the current instance
     * @return zero if the two instance is equal, a positive number if the
     * current instance is bigger lexicographically, and a negative number if
     * the current instance is smaller lexicographically than the input instance
     */
    @Override
    public int compareTo(DagInfo di){
        // Orders by problem name only, so two instances with the same name compare as 0 whatever
        // their values. probname is non-null for anything made by load.
        return probname.compareTo(di.probname);
    }

    /**
     * Static constructor which gets the DagInfo (instance) from the library
     * for the specified library and problem name.
     *
     * @param lib The library
     * @param probname The problem name
     * @return The corresponding Dag Info instance
     * @throws IOException If it cannot read from the repository
     * @throws ParseException If it cannot create from the library an instance
     */
    public static DagInfo getDagInfo(Library lib, String probname) throws IOException, ParseException {
        // Path is the library directory, the file separator, then the problem name plus ".di".
        File f=new File(lib.getLibDir()+MyUtils.getFileSep()+probname+".di");
        return load(new FileInputStream(f));
    }

    /**
     * Static constructor which creates a Dag Info instance from an input stream.
     *
     * @param in The input stream which is read
     * @return The obtained Dag Info instance
     * @throws IOException If it cannot read from the repository
     * @throws ParseException If it cannot create from the library an instance
     */
    public static DagInfo load(InputStream in) throws IOException, ParseException {
        DagInfo di = new DagInfo();
        String[] content = MyUtils.readFile(in);
        for (String line : content) {
            if (!line.isEmpty()) {
                // Splits at the first '%'. A line holding only spaces is not empty and, lacking
                // '%', is rejected.
                int ind=line.indexOf("%");
                if(ind==-1){
                    throw new ParseException("Warning: The dag info file has wrong format!",0);
                }
                // For "60%variables" the key is "variables" and the value 60.
                String key=line.substring(ind+1);
                if(!key.equals("name")){
                    // A non-integer value such as "6.5%variables" throws NumberFormatException,
                    // not ParseException. A repeated key keeps the last value.
                    int value=Integer.parseInt(line.substring(0, line.indexOf("%")));
                    di.tab.put(key, value);
                }
                else{
                    // If several name lines appear, the last one is used.
                    di.probname=line.substring(0, line.indexOf("%"));
                }
            }
        }
        // A file without a name line is rejected even if all other lines are valid.
        if(di.probname==null){
            throw new ParseException("Warning: The dag info file has wrong format!",0);
        }
        return di;
    }

    /**
     * Gets a sample Dag Info instance.
     * 
     * @return The sample Dag Info instance
     * @throws IOException If crashes
     * @throws ParseException  If crashes
     */
    public static DagInfo getSample() throws IOException, ParseException {
        if (SAMPLEDI==null){
            // A relative resource path resolves against Config's package.
            InputStream is=Config.class.getResourceAsStream(SAMPLEDINAME);
            SAMPLEDI=load(is);
            is.close();
        }
        return SAMPLEDI;
    }
    
    /**
     * Returns a String containing all parameters of the instance.
     *
     * @return A String containing all parameters
     */
    @Override
    public String toString(){
        StringBuilder buf=new StringBuilder();
        buf.append("[").append(probname).append(", ");
        for (String s : this.tab.keySet()) {
            buf.append(s).append(":").append(this.tab.get(s)).append(", ");
        }
        // Drops the trailing ", ". With no keys it drops the one after the name, giving "[name]".
        buf.delete(buf.length()-2, buf.length());
        buf.append("]");
        return buf.toString();
    }

}
