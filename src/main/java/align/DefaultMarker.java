package align;

// Marker for entry options that keep the default settings
public final class DefaultMarker {
    /**
     * One shared instance, so callers can compare against it by identity.
     */
    public static final DefaultMarker INSTANCE = new DefaultMarker();
}
