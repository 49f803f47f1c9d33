package zenberel;

import Discord.ConfigKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import mne.SortableValue;

public final class TokenRecord extends BaseRecord implements Iterable, Comparable {
    public final zenlavio.IndexedList view;
    public SortableValue cachedSource;

    public TokenRecord(boolean isElf32, boolean byBaseName) {
        super(new obteza.TypeHeader(isElf32, byBaseName), 2);
        melrotor.Node component;
        zenlavio.OffsetList index;
        // The ELF32 layout takes precedence, and byBaseName matters only when isElf32 is false.
        if (isElf32) {
            zenlavio.PackedOffsetArray elf32Index = new zenlavio.PackedOffsetArray(0, 0);
            component = elf32Index;
            index = elf32Index;
        } else if (byBaseName) {
            zenlavio.OffsetList.BaseNameIndex baseNameIndex = new zenlavio.OffsetList.BaseNameIndex(0, 0);
            component = baseNameIndex;
            index = baseNameIndex;
        } else {
            zenlavio.OffsetArray defaultIndex = new zenlavio.OffsetArray(0, 0);
            component = defaultIndex;
            index = defaultIndex;
        }
        view = new zenlavio.IndexedList(index, ((obteza.TypeHeader) header).count, ((obteza.TypeHeader) header).entriesStart);
        // The index is added as a child ahead of the token list, so it comes first in child order.
        addChild(component);
        addChild(view);
    }

    // Strips leading '*', '+' and '^' characters.
    public static String stripPrefixes(String name) {
        // Prefixes are stripped repeatedly, so "*+^name" becomes "name". A string made only of
        // prefix characters becomes empty.
        while (name.length() > 0) {
            char ch = name.charAt(0);
            if (ch != '*' && ch != '+' && ch != '^') break;
            name = name.substring(1);
        }
        return name;
    }

    @Override
    public final int compareTo(Object other) {
        return comparePriority((TokenRecord) other);
    }

    @Override
    public final byte[] serialize() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // The stream is in memory. An IOException is ignored, and whatever bytes were written
            // are returned.
            writeTo(outputStream);
            outputStream.close();
        } catch (IOException ignored) {
        }
        return outputStream.toByteArray();
    }

    @Override
    public final Iterator iterator() {
        return view.iterate(false);
    }

    @Override
    public final void updateHeader() {
        zenlavio.IndexedList view1 = view;
        // The count is refreshed from the items before the update, so the header matches the list.
        view1.sizeValue.set(view1.children.size());
        view1.update();
    }

    @Override
    public final void releaseResources() {
        ((obteza.TypeHeader) header).config.reset();
    }

    // Orders by priority, then by the flag bit followed by the source text.
    public final int comparePriority(TokenRecord other) {
        int priority = getPriority();
        int otherPriority = other.getPriority();
        if (priority != otherPriority) return Integer.compare(priority, otherPriority);
        // On equal priority, bit 0 of the first flags byte, shown as "0" or "1", is compared ahead
        // of the source text.
        String s = (((obteza.TypeHeader) header).flags.data[0] & 1) == 1 ? "1" : "0";
        String text = getSource().getQualifiers();
        String key = s + text;
        String s2 = (((obteza.TypeHeader) other.header).flags.data[0] & 1) == 1 ? "1" : "0";
        String otherText = other.getSource().getQualifiers();
        return key.compareTo(s2 + otherText);
    }

    public final FileRecord getFileRecord() {
        // The file is the FileRecord above the nearest Section. Without a Section the result is
        // null.
        var section = (garlafen.Section) findNextExactClass(garlafen.Section.class);
        return section != null
                ? (FileRecord) section.findNextExactClass(FileRecord.class) : null;
    }

    public final String getSourcePath() {
        // The cache is dropped when the raw type byte no longer matches the kind it was loaded
        // for.
        if (cachedSource == null || (byte) cachedSource.getOrdinal() != getRawType()) {
            cachedSource = null;
            FileRecord file = getFileRecord();
            if (file != null) {
                gryppy.TypeRegistry registry = file.typeRegistry;
                // Priority is 1-based and offset by the registry base. Example: priority 5 with
                // base 2 reads registry index 2.
                cachedSource = (SortableValue) registry.getEntry(getPriority() - 1 - registry.base.value);
            }
        }
        SortableValue path = cachedSource;
        return path == null ? null : path.text;
    }

    @Override
    public final String toString() {
        return getSourcePath() + "{" + header + "}";
    }

    public final ConfigKey getSource() {
        return ((obteza.TypeHeader) header).config;
    }

    public final int getPriority() {
        return ((obteza.TypeHeader) header).id.get();
    }

    public final byte getRawType() {
        // Only the first byte of the priority field is returned, and getSourcePath uses it as its
        // cache check.
        return ((obteza.TypeHeader) header).id.data[0];
    }
}
