package tools.console;

public interface Console {
    void println(String s);
    void append(String s);
    void printerr(String s);
    void appenderr(String s);
}
