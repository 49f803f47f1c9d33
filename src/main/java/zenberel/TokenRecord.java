package zenberel;

import Discord.SourceField;

import News.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import mne.SortableValue;

public final class TokenRecord extends BaseRecord implements Iterable, Comparable {
    public final zenlavio.TokenList view;
    public SortableValue cachedSource;

    public TokenRecord(boolean isElf32, boolean byBaseName) {
        super(new obteza.TokenHeader(isElf32, byBaseName), 2);
        mne.Component component;
        zenlavio.TokenIndex index;
        // The ELF32 layout takes precedence, and byBaseName matters only when isElf32 is false.
        if (isElf32) {
            zenlavio.Elf32Index elf32Index = new zenlavio.Elf32Index(0, 0);
            component = elf32Index;
            index = elf32Index;
        } else if (byBaseName) {
            zenlavio.BaseNameIndex baseNameIndex = new zenlavio.BaseNameIndex(0, 0);
            component = baseNameIndex;
            index = baseNameIndex;
        } else {
            zenlavio.DefaultIndex defaultIndex = new zenlavio.DefaultIndex(0, 0);
            component = defaultIndex;
            index = defaultIndex;
        }
        view = new zenlavio.TokenList(index, ((obteza.TokenHeader) header).tokenCount, ((obteza.TokenHeader) header).tokenFlags);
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
    public final byte[] toBytes() {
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
        zenlavio.TokenList view1 = view;
        // The count is refreshed from the items before commit, so the header matches the list.
        view1.count.set(view1.items.size());
        view1.commit();
    }

    @Override
    public final void cleanUp() {
        ((obteza.TokenHeader) header).source.reset();
    }

    // Orders by priority, then by the flag bit followed by the source text.
    public final int comparePriority(TokenRecord other) {
        int priority = getPriority();
        int otherPriority = other.getPriority();
        if (priority != otherPriority) return Integer.compare(priority, otherPriority);
        // On equal priority, bit 0 of the first flags byte, shown as "0" or "1", is compared ahead
        // of the source text.
        String s = (((obteza.TokenHeader) header).flags.bytes[0] & 1) == 1 ? "1" : "0";
        String text = getSource().getText();
        String key = StringUtil.join(s, text);
        String s2 = (((obteza.TokenHeader) other.header).flags.bytes[0] & 1) == 1 ? "1" : "0";
        String otherText = other.getSource().getText();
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
        if (cachedSource == null || cachedSource.getKind() != getRawType()) {
            cachedSource = null;
            FileRecord file = getFileRecord();
            if (file != null) {
                gryppy.TypeRegistry registry = file.typeRegistry;
                // Priority is 1-based and offset by the registry base. Example: priority 5 with
                // base 2 reads registry index 2.
                cachedSource = (SortableValue) registry.get(getPriority() - 1 - registry.base.value);
            }
        }
        SortableValue path = cachedSource;
        return path == null ? null : path.text;
    }

    @Override
    public final String toString() {
        return getSourcePath() + "{" + header + "}";
    }

    public final SourceField getSource() {
        return ((obteza.TokenHeader) header).source;
    }

    public final int getPriority() {
        return ((obteza.TokenHeader) header).priority.get();
    }

    public final byte getRawType() {
        // Only the first byte of the priority field is returned, and getSourcePath uses it as its
        // cache check.
        return ((obteza.TokenHeader) header).priority.bytes[0];
    }
}
