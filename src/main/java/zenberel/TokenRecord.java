package zenberel;

import Discord.ConfigKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import mne.SortableValue;

public final class TokenRecord extends BaseRecord implements Iterable, Comparable {
    public final zenlavio.IndexedList view;
    public SortableValue cachedTypeName;

    public TokenRecord(boolean sparse, boolean offset16) {
        super(new obteza.TypeHeader(sparse, offset16), 2);
        melrotor.Node component;
        zenlavio.OffsetList index;
        // The sparse layout takes precedence, and offset16 matters only when sparse is false.
        if (sparse) {
            zenlavio.PackedOffsetArray sparseIndex = new zenlavio.PackedOffsetArray(0, 0);
            component = sparseIndex;
            index = sparseIndex;
        } else if (offset16) {
            zenlavio.OffsetList.BaseNameIndex offset16Index = new zenlavio.OffsetList.BaseNameIndex(0, 0);
            component = offset16Index;
            index = offset16Index;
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
        return compareTypeAndConfig((TokenRecord) other);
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
        zenlavio.IndexedList list = view;
        // The count is refreshed from the items before the update, so the header matches the list.
        list.sizeValue.set(list.children.size());
        list.update();
    }

    @Override
    public final void releaseResources() {
        ((obteza.TypeHeader) header).config.reset();
    }

    // Orders by typeId, then by the flag bit followed by the config qualifiers.
    public final int compareTypeAndConfig(TokenRecord other) {
        int typeId = getTypeId();
        int otherTypeId = other.getTypeId();
        if (typeId != otherTypeId) return Integer.compare(typeId, otherTypeId);
        // On equal typeId, bit 0 of the first flags byte, shown as "0" or "1", is compared ahead
        // of the config qualifiers.
        String flag = (((obteza.TypeHeader) header).flags.data[0] & 1) == 1 ? "1" : "0";
        String text = getConfig().getQualifiers();
        String key = flag + text;
        String otherFlag = (((obteza.TypeHeader) other.header).flags.data[0] & 1) == 1 ? "1" : "0";
        String otherText = other.getConfig().getQualifiers();
        return key.compareTo(otherFlag + otherText);
    }

    public final FileRecord getFileRecord() {
        // The file is the FileRecord above the nearest Section. Without a Section the result is
        // null.
        var section = (garlafen.Section) findNextExactClass(garlafen.Section.class);
        return section != null
                ? (FileRecord) section.findNextExactClass(FileRecord.class) : null;
    }

    public final String getTypeName() {
        // The cache is dropped when the raw type byte no longer matches the kind it was loaded
        // for.
        if (cachedTypeName == null || (byte) cachedTypeName.getOrdinal() != getRawType()) {
            cachedTypeName = null;
            FileRecord file = getFileRecord();
            if (file != null) {
                gryppy.TypeRegistry registry = file.typeRegistry;
                // TypeId is 1-based and offset by the registry base. Example: typeId 5 with
                // base 2 reads registry index 2.
                cachedTypeName = (SortableValue) registry.getEntry(getTypeId() - 1 - registry.base.value);
            }
        }
        SortableValue typeName = cachedTypeName;
        return typeName == null ? null : typeName.text;
    }

    @Override
    public final String toString() {
        return getTypeName() + "{" + header + "}";
    }

    public final ConfigKey getConfig() {
        return ((obteza.TypeHeader) header).config;
    }

    public final int getTypeId() {
        return ((obteza.TypeHeader) header).id.get();
    }

    public final byte getRawType() {
        // Only the first byte of the typeId field is returned, and getTypeName uses it as its
        // cache check.
        return ((obteza.TypeHeader) header).id.data[0];
    }
}
