/*
 * Keeps archive entries in an insertion-ordered map keyed by each entry's key. After construction,
 * every method that touches the map takes one lock. snapshot copies the values into an array only
 * when no cached copy exists. iterator wraps that same array, and it stays cached until add or
 * update changes the map. The constructor copies time and version fields from one local entry into
 * attributes. compare orders entries by position, with nulls last.
 */
package ralnozo;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

import apk.ZipEntryAttributes;

import dorronor.EmptyListIterator;
import dorronor.FilteredArrayIterator;

import lanreria.ZipEntryReader;

public final class EntryIndex implements Comparator, Iterable {
    /**
     * Guards entries and cache together, so a snapshot never mixes states from a concurrent add or
     * update.
     */
    public final Object lock;
    public final LinkedHashMap entries;
    /**
     * Null means stale: snapshot rebuilds it on next use, and all callers share it until then.
     */
    public ArchiveEntry[] cache;
    /**
     * Null when the map holds no ZipEntryReader.
     */
    public final ZipEntryAttributes attributes;

    public EntryIndex(LinkedHashMap entries) {
        super();
        this.lock = new Object();
        this.entries = entries;
        ZipEntryAttributes attributes = null;
        ZipEntryReader template = null;
        // Take the first local entry outside META-INF, or the last local entry if there is none.
        for (ArchiveEntry entry : (Collection<ArchiveEntry>) entries.values()) {
            if (!(entry instanceof ZipEntryReader)) {
                continue;
            }
            template = (ZipEntryReader) entry;
            if (!entry.path.startsWith("META-INF/")) {
                break;
            }
        }
        // With no LocalEntry in the map, attributes stays null.
        if (template != null) {
            EntryReader reader = template.entry;
            attributes = new ZipEntryAttributes();
            source.CentralHeader central = reader.central();
            // The time is an unsigned int at the central record's offset plus 4. The made-by
            // versions come from offset 4 of the central and local headers, and the extract
            // version from offset 6 of the central header.
            attributes.dosTime = central.getUnsignedInt(central.offset + 4);
            attributes.cehVersionMadeBy = reader.central().getShort(4);
            attributes.lfhVersionMadeBy = reader.header.getShort(4);
            attributes.versionExtract = reader.central().getShort(6);
        }
        this.attributes = attributes;
    }

    /**
     * Uses the same key that add and update store under; returns null when the key is absent.
     */
    public final ArchiveEntry getEntry(String key) {
        synchronized (this.lock) {
            return (ArchiveEntry) this.entries.get(key);
        }
    }

    @Override
    public final int compare(Object o1, Object o2) {
        ArchiveEntry a = (ArchiveEntry) o1;
        ArchiveEntry b = (ArchiveEntry) o2;
        // The identity check comes first, so two nulls compare equal; a single null sorts after
        // any entry.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        // Otherwise entries are ordered by position, e.g. 3 before 7 gives a negative result.
        return Integer.compare(a.position, b.position);
    }

    @Override
    public final Iterator iterator() {
        ArchiveEntry[] items = snapshot();
        // The iterator wraps the cached array itself. An empty map, or a snapshot with only null
        // slots, yields the shared empty iterator instead.
        if (items != null && items.length != 0) {
            for (ArchiveEntry entry : items) {
                if (entry != null) {
                    return new FilteredArrayIterator(items, items.length, null);
                }
            }
        }
        return EmptyListIterator.INSTANCE;
    }

    public final void update(ArchiveEntry[] entries) {
        synchronized (this.lock) {
            int count = entries.length;
            boolean changed = false;
            for (int index = 0; index < count; index++) {
                ArchiveEntry entry = entries[index];
                if (entry != null) {
                    // Removing by path and then by key drops any stale path entry. The removal
                    // also moves an existing key to the end of the insertion order when it is put
                    // back.
                    this.entries.remove(entry.path);
                    String key = entry.key();
                    this.entries.remove(key);
                    this.entries.put(key, entry);
                    if (!changed) {
                        this.cache = null;
                    }
                    changed = true;
                }
            }
            // The cache is dropped only if at least one non-null entry was stored, so an empty or
            // all-null array leaves it valid.
            if (changed) {
                this.cache = null;
            }
        }
    }

    public final ArchiveEntry[] snapshot() {
        synchronized (this.lock) {
            // Built in map iteration order and returned as is, so every caller shares one array
            // and must not modify it.
            if (this.cache == null) {
                ArchiveEntry[] array = new ArchiveEntry[this.entries.size()];
                Iterator it = this.entries.values().iterator();
                int index = 0;
                while (it.hasNext()) {
                    array[index] = (ArchiveEntry) it.next();
                    index++;
                }
                this.cache = array;
            }
            return this.cache;
        }
    }

    public final void add(ArchiveEntry entry) {
        synchronized (this.lock) {
            String key = entry.key();
            // Removing before put moves an existing key to the end; a plain put on a LinkedHashMap
            // would keep its old slot.
            this.entries.remove(key);
            this.entries.put(key, entry);
            this.cache = null;
        }
    }
}
