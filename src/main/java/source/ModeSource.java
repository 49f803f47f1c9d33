/*
 * One accessor, so any record can supply mode bits for splitting.
 */
package source;

// Unix mode bits that crazy.Slot of kind 7 splits into octal digits
public interface ModeSource {
    int getMode();
}
