package testenvironment.model;

class CritType {
    public CritType(String name, int type) { throw new UnsupportedOperationException(); }
    public int getType() { throw new UnsupportedOperationException(); }
}
