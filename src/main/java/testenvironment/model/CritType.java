/*
 * Pairs a parameter name with an int value kind and gives the pair value equality: equals and
 * hashCode both use the name and the kind, while toString gives only the name, which Criteria
 * trims and compares with "name" and the dag info keys.
 */
package testenvironment.model;

/**
 * The type of a criterium: the name of the parameter it is about (a key of the
 * dag info like "variables", or "name") and the kind of its value (0: a single
 * value, 1: an interval, 2: a String).
 * @see Crit
 */
class CritType {

    private String name; // The parameter name like "variables"
    private int type; // 0: single value, 1: interval, 2: String value

    /**
     * Constructs the CritType instance.
     *
     * @param name The parameter name like "variables" or "name"
     * @param type The kind of the value (0: single value, 1: interval, 2: String)
     */
    public CritType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Gets the kind of the value of the criterium.
     *
     * @return 0 for a single value, 1 for an interval, 2 for a String value
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the parameter name.
     *
     * @return The parameter name
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Two types are equal when their parameter names and kinds are equal.
     *
     * @param o The object to compare with
     * @return true if o is an equal CritType
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CritType)) {
            return false;
        }
        CritType ct = (CritType) o;
        // The name is dereferenced without a null check, so equals and hashCode both need a
        // non-null name.
        return type == ct.type && name.equals(ct.name);
    }

    /**
     * Returns a hash code consistent with equals.
     *
     * @return The hash code
     */
    @Override
    public int hashCode() {
        // Equal types share name and kind, so their hashes agree; the kind is added after tripling
        // the name hash, so a name hashing to 10 with kind 1 gives 31.
        return name.hashCode() * 3 + type;
    }
}
