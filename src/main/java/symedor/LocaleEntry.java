/*
 * Plain mutable holder pairing a long time with a validity flag.
 */
package symedor;

public final class LocaleEntry {
    public long time;
    public boolean valid;
}
