/*
 * Keeps an offset-indexed array of StyledText entries whose UTF-8 flag and removal follow the
 * owning StringPool. setUtf8 pushes a changed flag down to each entry that differs and calls its
 * onUtf8Changed. Removing an entry drops it from the pool's text index, a map from text to either
 * one entry or a FixedArrayCollection of entries sharing that text. The removed entry's style item
 * is then released and the entry is detached. Sorting these entries also re-sorts the pool's
 * styles when a pool is found.
 */
package zenlavio;

import dorronor.ArrayCollection;
import dorronor.FixedArrayCollection;
import melrotor.Node;
import mne.IntField;
import mne.StyledText;
import mne.StyleItem;
import ixrolio.Holder;
import util.Utils;
import pool.StringPool;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public abstract class KeyedEntryArray extends OffsetBlockArray {
    public boolean utf8;

    public KeyedEntryArray(OffsetArray offsets, IntField sizeItem, IntField startItem, boolean utf8) {
        super(offsets, sizeItem, startItem);
        this.utf8 = utf8;
    }

    public final void setUtf8(boolean utf8) {
        if (this.utf8 == utf8) return;

        this.utf8 = utf8;
        for (StyledText entry : (Iterable<StyledText>) (Iterable) children) {
            if (entry == null) continue;

            // Only entries whose own flag differs are changed, so onUtf8Changed runs only for an
            // actual switch.
            boolean differs = (utf8 != entry.utf8);
            if (!differs) continue;

            entry.utf8 = utf8;
            entry.onUtf8Changed();
        }
    }

    @Override
    public void onBeforeUpdate() {
        this.sortChildren(Utils.DEFAULT);
    }

    @Override
    public final void onElementRemoved(Node block) {
        StyledText entry = (StyledText) block;
        StringPool stringPool = (StringPool) findNextInstance(StringPool.class);

        // With indexing disabled the text index is left alone, but the entry is still released and
        // detached below.
        boolean flag = !stringPool.indexingDisabled;
        if (flag) {
            Holder textIndex = stringPool.textIndex;
            String key = entry.currentText();
            Object lock = textIndex.payload;

            // All reads and writes of the index map happen while holding the holder's payload
            // object.
            synchronized (lock) {
                if (key != null) {
                    Map map = (HashMap) textIndex.extra;
                    if (map != null) {
                        Object current = map.get(key);
                        if (current != null) {
                            Class currentClass = current.getClass();
                            Class listClass = FixedArrayCollection.class;

                            // A FixedArrayCollection value means several entries share this text.
                            // Any other value is a single entry, which is removed only if it is
                            // this exact entry.
                            flag = currentClass == listClass;
                            if (flag) {
                                ArrayCollection list = (ArrayCollection) current;
                                int index = list.find(entry, 0, true);

                                if (index >= 0) {
                                    list.remove(index);
                                    // The map keeps a list only for two or more entries: an
                                    // emptied list drops the key, and a list left with one entry
                                    // is replaced by that entry itself. For example, with entries
                                    // A and B under one text, removing A stores B directly.
                                    if (list.isEmpty()) {
                                        map.remove(key);
                                    } else if (list.count == 1) {
                                        Object value = list.items[0];
                                        map.remove(key);
                                        map.put(key, value);
                                    }
                                }
                            } else if (current == entry) {
                                map.remove(key);
                            }
                        }
                    }
                }
            }
        }

        StyleItem styleItem = entry.styleItem;

        if (styleItem != null) {
            styleItem.release();
        }

        entry.setNext(null);

        entry.setNext(null);

        entry.setPosition(-1);
    }

    @Override
    public boolean sortChildren(Comparator compare) {
        boolean result = super.sortChildren(compare);
        StringPool stringPool = (StringPool) findNextInstance(StringPool.class);

        // When no pool is found, only this array is sorted.
        if (stringPool != null) stringPool.styles.sortChildren(
                Utils.DEFAULT
        );

        return result;
    }
}
