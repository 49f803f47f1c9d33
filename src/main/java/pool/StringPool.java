/*
 * Reads and writes a string pool: five header fields, then offset tables for strings and styles,
 * then the strings and styles they point into. After a full read, each span's tag index is
 * registered as a usage of its tag string and styles are paired with strings by index.
 * updateHeader sets the UTF-8 bit from the strings and recomputes both starts before writing.
 */
package pool;

import melrotor.Node;
import mne.AbstractTextValue;
import mne.IntField;
import mne.SpanItem;
import mne.StyleItem;
import mne.StyledText;
import zenlavio.KeyedEntryArray;
import zenlavio.LinkArray;
import zenlavio.OffsetArray;
import zenlavio.QualifierList;
import zenlavio.TypedList;

/**
 * A string pool chunk: counts, flags and starts in the header, then the string and style offsets,
 * the strings and the styles. Style i belongs to string i.
 */
public class StringPool extends zenberel.BaseRecord implements otvetili.ContainerNode {
    public static final int UTF8_FLAG = 0x100;

    public final IntField stringCount = new IntField(false);
    public final IntField styleCount = new IntField(false);
    public final IntField flags = new IntField(false);
    public final IntField stringsStart = new IntField(false);
    public final IntField stylesStart = new IntField(false);
    public final OffsetArray stringOffsets = new OffsetArray(0, 0);
    public final OffsetArray styleOffsets = new OffsetArray(0, 0);
    public final KeyedEntryArray entries;
    public final LinkArray styles;
    public boolean indexingDisabled;
    public final ixrolio.Holder textIndex = new ixrolio.Holder();

    /**
     * type picks the string class as TypedList does (0 and 1 plain strings, 2 key strings); 3
     * makes a pool of type names.
     */
    public StringPool(int type, boolean utf8) {
        super(new obteza.Attribute((short) 1), 4);
        header.addChild(stringCount);
        header.addChild(styleCount);
        header.addChild(flags);
        header.addChild(stringsStart);
        header.addChild(stylesStart);
        flags.set(utf8 ? UTF8_FLAG : 0);
        // Type 3 makes a QualifierList; every other type goes to TypedList with the type passed
        // on.
        entries = type == 3 ? new QualifierList(stringOffsets, stringCount, stringsStart, utf8)
                : new TypedList(stringOffsets, stringCount, stringsStart, utf8, type);
        styles = new LinkArray(styleOffsets, styleCount, stylesStart);
        addChild(stringOffsets);
        addChild(styleOffsets);
        addChild(entries);
        addChild(styles);
    }

    /** Once the header is read, the strings take its UTF-8 flag before their bytes are read. */
    @Override
    public void childVisited(Node child) {
        if (child == header) {
            entries.setUtf8((flags.value & UTF8_FLAG) != 0);
        }
    }

    /** After reading, span tags become usages of their strings and styles are linked. */
    @Override
    public void acceptVisitor(otvetili.NodeVisitor reader) {
        super.acceptVisitor(reader);
        // Runs after super.acceptVisitor so strings and styles both exist; a tag index with no
        // entry, or an entry that is not StyledText, is skipped.
        for (Object style : styles.children) {
            for (Object span : ((StyleItem) style).spans.children) {
                IntField tag = ((SpanItem) span).tagReference;
                AbstractTextValue text = getEntry(tag.get());
                if (text instanceof StyledText) ((StyledText) text).addUsage(tag);
            }
        }
        refresh();
    }

    @Override
    public void updateHeader() {
        // Sets or clears only the UTF-8 bit, keeping every other flag bit as read.
        flags.set(entries.utf8 ? flags.value | UTF8_FLAG : flags.value & ~UTF8_FLAG);
        // Both starts depend on the sizes of both offset tables, known only now.
        entries.updateStart();
        styles.updateStart();
    }

    public final AbstractTextValue getEntry(int index) {
        return (AbstractTextValue) entries.getChild(index);
    }

    /** The first string with this text, added at the end when there is none. */
    public final StyledText getOrCreate(String text) {
        for (Object entry : entries.children) {
            // Linear scan where the first match wins and null slots are skipped; text must not be
            // null, since equals is called on it.
            if (entry != null && text.equals(((StyledText) entry).text)) return (StyledText) entry;
        }
        StyledText created = (StyledText) entries.createChild();
        created.setText(text, true);
        return created;
    }

    /** Links style i to string i wherever neither has its link yet. */
    public void refresh() {
        // Pairs by index only up to the style count, so later strings stay unstyled; e.g. 5
        // strings and 2 styles link strings 0 and 1 only. Null styles, non-StyledText entries and
        // pairs where either side is already linked are left alone, so a second call changes
        // nothing.
        for (int i = 0, size = styles.size(); i < size; i++) {
            StyleItem style = (StyleItem) styles.getChild(i);
            AbstractTextValue text = getEntry(i);
            if (style != null && style.target == null && text instanceof StyledText
                    && ((StyledText) text).styleItem == null) {
                ((StyledText) text).linkStyleItem(style);
            }
        }
    }
}
