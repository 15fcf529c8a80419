package tools.latex;

import java.io.IOException;

public class LatexFileCreator {
    public void generate(LatexFile file, String dir, String name, boolean show) throws IOException { throw new UnsupportedOperationException(); }
}
