package zl.puzzle.riveriq;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
