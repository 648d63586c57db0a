package ro.rallenia.radar.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
