package zenberel;

import Discord.Binding;
import Discord.Entry;
import Discord.TypeRef;

import java.util.Iterator;

import mne.ConfigEntry;
import mne.Container;

/**
 * File record holding a type registry, a config table and a resource map.
 */
public class FileRecord extends BaseRecord implements ConfigOwner, Comparable {
    public final gryppy.TypeRegistry typeRegistry;
    public final gryppy.ConfigTable configs;
    public final garlafen.ResourceMap resourceMap;

    // Cleared whenever the name or the id changes.
    public String cachedName;

    public FileRecord() {
        super(new obteza.FileHeader(), 3);
        typeRegistry = new gryppy.TypeRegistry(((obteza.FileHeader) header).registryStart);
        configs = new gryppy.ConfigTable(0, true, true);
        resourceMap = new garlafen.ResourceMap();
        // This child order fixes the indices that updateHeader writes for the registry and the
        // config table.
        addChild(typeRegistry);
        addChild(configs);
        addChild(resourceMap);
    }

    @Override
    public gryppy.Table getPayload() { return configs; }

    /**
     * Rebinds the type reference of every token in this file to the matching entry of the
     * given config table; references without a matching entry are unbound.
     */
    public final void applyConfigs(gryppy.ConfigTable configTable) {
        Iterator sections = resourceMap.sections.items.iterator();
        while (sections.hasNext()) {
            for (TokenRecord record : (Iterable<TokenRecord>) (garlafen.Section) sections.next()) {
                Iterator tokens = record.view.iterate(true);
                while (tokens.hasNext()) {
                    TypeRef typeRef = ((Discord.Token) tokens.next()).value.typeRef;
                    Container config = (ConfigEntry) configTable.get(typeRef.getKey());
                    // When no config matches the key, the reference is left unbound and no config
                    // is changed.
                    if (config == null) {
                        typeRef.binding = null;
                    } else {
                        // The old binding is removed from the matched config before the new
                        // binding replaces it on the reference.
                        Binding oldBinding = typeRef.binding;
                        if (oldBinding != null) {
                            config.removeBinding(oldBinding);
                        }
                        Binding binding = new Binding(typeRef, 0);
                        typeRef.binding = binding;
                        config.addBinding(binding);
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
        ((obteza.FileHeader) header).name.setText(name);
        cachedName = null;
    }

    /**
     * Rebuilds the entry list of every section, then the section list itself.
     */
    public final void refreshAll() {
        zenlavio.ListNode sections = resourceMap.sections;
        Iterator iterator = sections.iterate(false);
        while (iterator.hasNext()) {
            zenlavio.EntryList entries = ((garlafen.Section) iterator.next()).entries;
            entries.rebuild(entries);
        }
        sections.rebuild(sections);
    }

    @Override
    public final void prepare() {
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
            && map.entryGroups.items.size() == 0
            && map.extraGroups.items.size() == 0
            && map.otherGroups.items.size() == 0;
    }

    @Override
    public final void updateHeader() {
        // Indices are positions among this record's children, so they follow the addChild order in
        // the constructor.
        int registryIndex = childIndex(typeRegistry);
        ((obteza.FileHeader) header).registryIndex.set(registryIndex);
        ((obteza.FileHeader) header).registryCount.set(typeRegistry.entries.items.size());

        int configsIndex = childIndex(configs);
        ((obteza.FileHeader) header).configsIndex.set(configsIndex);
        ((obteza.FileHeader) header).configsCount.set(configs.entries.items.size());
    }

    // Finds the entry of the resource map's entry groups whose first int equals the key.
    public final Entry findEntryByKey(int key) {
        Iterator groups = resourceMap.entryGroups.items.iterator();
        while (groups.hasNext()) {
            EntryGroup group = (EntryGroup) groups.next();
            Iterator<Entry> entries = group.slot.items.iterator();
            while (entries.hasNext()) {
                Entry entry = entries.next();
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
    public final void cleanUp() {
        // Drops filtered entries from each section and removes sections left empty.
        var sections = resourceMap.sections;
        Iterator<garlafen.Section> sectionIter = sections.childIterator();
        while (sectionIter.hasNext()) {
            garlafen.Section section = sectionIter.next();
            // Filtering runs first, so a section that the filter empties is removed in the same
            // pass.
            section.entries.removeIf(new togo.RecordFilter(2));
            if (section.isEmpty()) sections.removeSection(section);
        }
    }

    public int getId() { return ((obteza.FileHeader) header).id.value; }

    @Override
    public final FileRecord getFileRecord() { return this; }

    /** Finds the nearest ancestor RecordGroup by walking up the object tree. */
    public RecordGroup findListAncestor() {
        // The walk starts at the parent, so this record itself is never returned. The result is
        // null when no ancestor matches.
        melrotor.Node node = this.parent;
        while (node != null) {
            if (node instanceof RecordGroup) return (RecordGroup) node;
            node = node.parent;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder(super.toString());
        // The id is cast to a byte, so only its low 8 bits are printed.
        append.append(", id=").append(mogli.Hex.byteToHex((byte) getId()));
        append.append(", name=").append(getName());
        int size = ((zenlavio.NodeSlot) resourceMap.libraries.slot).items.size();
        // The library count is shown only when there is at least one library.
        if (size > 0) append.append(", libraries=").append(size);
        return append.toString();
    }

    // Resolves a packed reference: file id in the top byte, section in the next byte and
    // token index in the low 16 bits. Falls back to the reference stored at offset 4 of
    // the matching entry.
    public final cozdat.Reference resolveRef(int ref) {
        // Example: 0x02030010 gives file id 2, section 3 and token index 16. A file id of 0 means
        // there is no reference.
        int fileId = (ref >> 24) & 0xFF;
        if (fileId == 0) return null;

        // Only references into this file are looked up directly. A miss, or a reference to another
        // file, falls through to the entry lookup.
        if (fileId == getId()) {
            cozdat.Reference reference = findTypeEntry((ref >> 16) & 0xFF, ref & 0xFFFF);
            if (reference != null) return reference;
        }

        // The whole packed value is the key, not only the file id.
        mne.BinaryRecord entry = findEntryByKey(ref);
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

    public String getName() { return ((obteza.FileHeader) header).name.text; }

    // Looks up the token in the given section, preferring one that is not a placeholder.
    public final cozdat.Reference findTypeEntry(int sectionId, int index) {
        // Only the low 8 bits of the section id are used.
        var section = resourceMap.sections.find((byte) sectionId);
        if (section != null) {
            // The index is cut to 16 bits and read back as unsigned. Example: 0x12345 becomes
            // 0x2345.
            short s = (short) index;
            Discord.Token placeholder = null;
            for (TokenRecord record : (Iterable<TokenRecord>) section.entries.items) {
                Discord.Token token = record.view.findToken(s & 0xFFFF);
                if (token == null) continue;
                // The first non-placeholder token wins. Otherwise the first placeholder found is
                // used.
                if (!token.isPlaceholder()) return new cozdat.Reference(this, token.getTarget());
                if (placeholder == null) placeholder = token;
            }
            if (placeholder != null) return new cozdat.Reference(this, placeholder.getTarget());
        }
        return null;
    }

    public void setId(int id) {
        ((obteza.FileHeader) header).id.set(id);
        cachedName = null;
    }
}
