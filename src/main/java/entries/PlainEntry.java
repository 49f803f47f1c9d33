/*
 * Fixed node with two children, written in this order: the id field, then a fixed-length name
 * field sized 256.
 */
package entries;

/**
 * A shared library a package refers to: its package id and its name.
 */
public final class PlainEntry extends garlafen.FixedCompoundNode {
    public final mne.IntField id = new mne.IntField(false);
    public final mne.FixedTextValue name = new mne.FixedTextValue(256);

    public PlainEntry() {
        super(2);
        addChild(id);
        addChild(name);
    }
}
