package pl.jaldatix.dotdotdot;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
