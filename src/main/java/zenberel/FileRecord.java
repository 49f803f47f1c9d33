package zenberel;

import java.util.Iterator;

import mne.ByteValue;
import mne.IntField;
import mne.StyledText;
import obteza.HuffmanTable;

/**
 * File record holding a type registry, a config table and a resource map.
 */
public class FileRecord extends BaseRecord implements ConfigOwner, Comparable {
    public final gryppy.TypeRegistry typeRegistry;
    public final gryppy.ConfigTable keyStrings;
    public final garlafen.ResourceMap resourceMap;

    // Cleared whenever the name or the id changes.
    public String cachedName;

    public FileRecord() {
        super(new HuffmanTable(), 3);
        typeRegistry = new gryppy.TypeRegistry(((HuffmanTable) header).typeIdOffset);
        keyStrings = new gryppy.ConfigTable(0, true, true);
        resourceMap = new garlafen.ResourceMap();
        // This child order fixes the indices that updateHeader writes for the registry and the
        // config table.
        addChild(typeRegistry);
        addChild(keyStrings);
        addChild(resourceMap);
    }

    @Override
    public pool.StringPool getKeyStrings() { return keyStrings; }

    /**
     * Rebinds the key reference of every entry in this file to the matching key string of the
     * given config table; references without a matching key are left as they are.
     */
    public final void applyKeyStrings(gryppy.ConfigTable keyTable) {
        Iterator sections = resourceMap.sections.children.iterator();
        while (sections.hasNext()) {
            for (TokenRecord record : (Iterable<TokenRecord>) (garlafen.Section) sections.next()) {
                Iterator tokens = record.view.iterate(true);
                while (tokens.hasNext()) {
                    entries.ResourceEntry token = (entries.ResourceEntry) tokens.next();
                    IntField keyRef = token.key;
                    StyledText keyString = keyTable.get(token.getKey());
                    // When no key string matches, the reference and the config table are left
                    // unchanged.
                    if (keyString != null) {
                        // The reference leaves its old key string and follows the matched one.
                        StyledText old = (StyledText) keyStrings.getEntry(keyRef.get());
                        if (old != null) {
                            old.removeUsage(keyRef);
                        }
                        keyRef.set(keyString.position);
                        keyString.addUsage(keyRef);
                    }
                }
            }
        }
    }

    @Override
    public int compareTo(Object other) {
        // Ordering uses only the id, so records with equal ids compare as equal.
        return Integer.compare(getId(), ((FileRecord) other).getId());
    }

    public void setName(String name) {
        ((HuffmanTable) header).name.setText(name, false);
        cachedName = null;
    }

    /**
     * Rebuilds the entry list of every section, then the section list itself.
     */
    public final void refreshAll() {
        zenlavio.TypeGroupArray sections = resourceMap.sections;
        Iterator iterator = sections.iterate(false);
        while (iterator.hasNext()) {
            zenlavio.SourceList entries = ((garlafen.Section) iterator.next()).typeList;
            entries.update();
        }
        sections.update();
    }

    @Override
    public final void onBeforeUpdate() {
    }

    /**
     * True when the id is 0 and all sections and lists of the resource map are empty.
     */
    public boolean isEmpty() {
        // A nonzero id alone makes the file non-empty, whatever its content.
        if (getId() != 0) return false;
        var map = resourceMap;
        Iterator iterator = map.sections.iterate(true);
        while (iterator.hasNext())
            if (!((garlafen.Section) iterator.next()).isEmpty()) return false;
        return !map.libraries.iterator().hasNext()
            && map.stagedAliases.children.size() == 0
            && map.otherChunks.children.size() == 0
            && map.overlayables.children.size() == 0;
    }

    @Override
    public final void updateHeader() {
        // Indices are positions among this record's children, so they follow the addChild order in
        // the constructor.
        int registryIndex = offsetOf(typeRegistry);
        ((HuffmanTable) header).typeStringsOffset.set(registryIndex);
        ((HuffmanTable) header).typeCount.set(typeRegistry.entries.children.size());

        int keyStringsIndex = offsetOf(keyStrings);
        ((HuffmanTable) header).keyStringsOffset.set(keyStringsIndex);
        ((HuffmanTable) header).keyCount.set(keyStrings.entries.children.size());
    }

    // Finds the entry of the resource map's staged aliases whose first int equals the key.
    public final ByteValue findEntryByKey(int key) {
        Iterator groups = resourceMap.stagedAliases.children.iterator();
        while (groups.hasNext()) {
            EntryGroup group = (EntryGroup) groups.next();
            Iterator<ByteValue> entries = group.slot.children.iterator();
            while (entries.hasNext()) {
                ByteValue entry = entries.next();
                // The key is compared with the little-endian int at offset 0. The first match
                // wins, with groups and entries scanned in order.
                if (key == entry.readIntLE(0)) {
                    return entry;
                }
            }
        }
        return null;
    }

    @Override
    public final void releaseResources() {
        // Drops filtered entries from each section and removes sections left empty.
        var sections = resourceMap.sections;
        Iterator<garlafen.Section> sectionIter = sections.childIterator();
        while (sectionIter.hasNext()) {
            garlafen.Section section = sectionIter.next();
            // Filtering runs first, so a section that the filter empties is removed in the same
            // pass.
            section.typeList.removeIf(record -> !((TokenRecord) record).view.iterate(true).hasNext());
            if (section.isEmpty()) sections.removeChild(section);
        }
    }

    public int getId() { return ((HuffmanTable) header).id.value; }

    @Override
    public final FileRecord getFileRecord() { return this; }

    /** Finds the nearest ancestor RecordGroup by walking up the object tree. */
    public RecordGroup findListAncestor() {
        // The walk starts at the parent, so this record itself is never returned. The result is
        // null when no ancestor matches.
        melrotor.Node node = this.next;
        while (node != null) {
            if (node instanceof RecordGroup) return (RecordGroup) node;
            node = node.next;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        // The id is cast to a byte, so only its low 8 bits are printed.
        builder.append(", id=").append(util.Utils.toHex(getId() & 0xFF, 2));
        builder.append(", name=").append(getName());
        int size = ((zenlavio.NodeSlot) resourceMap.libraries.storage).children.size();
        // The library count is shown only when there is at least one library.
        if (size > 0) builder.append(", libraries=").append(size);
        return builder.toString();
    }

    // Resolves a packed reference: file id in the top byte, section in the next byte and
    // token index in the low 16 bits. Falls back to the reference stored at offset 4 of
    // the matching entry.
    public final resource.ResourceId resolveRef(int ref) {
        // Example: 0x02030010 gives file id 2, section 3 and token index 16. A file id of 0 means
        // there is no reference.
        int fileId = (ref >> 24) & 0xFF;
        if (fileId == 0) return null;

        // Only references into this file are looked up directly. A miss, or a reference to another
        // file, falls through to the entry lookup.
        if (fileId == getId()) {
            resource.ResourceId reference = findTypeEntry((ref >> 16) & 0xFF, ref & 0xFFFF);
            if (reference != null) return reference;
        }

        // The whole packed value is the key, not only the file id.
        ByteValue entry = findEntryByKey(ref);
        if (entry == null) return null;

        int target = entry.readIntLE(4);
        // A zero target, or a target equal to the reference, ends the lookup, so at most one
        // redirection is followed.
        if (target == 0 || target == ref) return null;
        fileId = (target >> 24) & 0xFF;
        // The redirected target must belong to this file, since a reference into another file is
        // never resolved here.
        if (fileId != getId()) return null;

        return findTypeEntry((target >> 16) & 0xFF, target & 0xFFFF);
    }

    public String getName() { return ((HuffmanTable) header).name.text; }

    // Looks up the token in the given section, preferring one that is not a placeholder.
    public final resource.ResourceId findTypeEntry(int sectionId, int index) {
        // Only the low 8 bits of the section id are used.
        var section = resourceMap.sections.getByTypeId((byte) sectionId);
        if (section != null) {
            // The index is cut to 16 bits and read back as unsigned. Example: 0x12345 becomes
            // 0x2345.
            short entryIndex = (short) index;
            entries.ResourceEntry placeholder = null;
            for (TokenRecord record : (Iterable<TokenRecord>) (Iterable) section.typeList.children) {
                entries.ResourceEntry token = record.view.findByIndex(entryIndex & 0xFFFF);
                if (token == null) continue;
                // The first entry that is not disabled wins. Otherwise the first disabled one
                // found is used.
                if (!token.isDisabled()) return new resource.ResourceId(this, token.getResourceId());
                if (placeholder == null) placeholder = token;
            }
            if (placeholder != null) return new resource.ResourceId(this, placeholder.getResourceId());
        }
        return null;
    }

    public void setId(int id) {
        ((HuffmanTable) header).id.set(id);
        cachedName = null;
    }
}
