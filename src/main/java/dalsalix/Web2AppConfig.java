/*
 * Mutable settings for one generated web app. Besides the properties file, the name, package,
 * versions, theme, orientation, launch mode, deep-link flag and permission switches also patch the
 * binary manifest.
 */
package dalsalix;

/**
 * Settings of one Web2App build, filled from the form by CreateAppClickListener. Each field is
 * also written under its own name into the built app's assets/config.properties.
 */
public final class Web2AppConfig {
    public String name;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String link;
    public String userAgent;
    public int orientation = -1; // 10 - full sensor, 1 - portrait, 0 - landscape, -1 - unspecified
    public int textSize;
    public String listClasses;
    public String listIds;
    public boolean lightAppTheme;
    public boolean forceDarkAllowed;
    public boolean fullscreen;
    public boolean zoom;
    public boolean javascript;
    public boolean download;
    public boolean fullVersion;
    public boolean swipeRefresh;
    public boolean excludeFromRecents;
    public boolean maxBrightness;
    public boolean keepScreenOn;
    public boolean blockScreenshot;
    /**
     * When false, the manifest's link intent filter is dropped. When true, link must parse as a
     * URL, because its scheme and host go into that filter.
     */
    public boolean deepLinkSupport;
    public boolean cacheMode;
    public boolean launchMode;
    public boolean geolocation;
    public boolean camera;
    public boolean microphone;
}
