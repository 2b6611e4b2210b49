package app.datamodel;

public class FlagHolder {
    public FlagHolder(boolean flag) {
    }
}
