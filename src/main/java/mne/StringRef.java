package mne;

import News.TextUtil;

/** Ссылка на строку в таблице строк */
public final class StringRef
extends FieldRef
{
    @Override
    public final String toString()
    {
        // The parent must be a NamedRecord or the cast fails. With no table or entry, the raw
        // index is shown enclosed in NULL{ and }.
        gryppy.StringTable table;
        table = (gryppy.StringTable)
            ((NamedRecord) parent)
                .findByClass(gryppy.StringTable.class);
        AbstractTextValue entry;
        entry = table == null ? (AbstractTextValue) null :
            table.getEntry(get());
        String s;
        s = entry == null ? null : entry.text;
        return s != null ? s : TextUtil.enclose(
            get(), "NULL{", "}");
    }

    public StringRef(ByteArrayElement parent, int offset)
    {super(parent, offset);}
}
