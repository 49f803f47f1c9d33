package mne;

/** Запись: имя из таблицы строк и два целых значения */
public final class NamedRecord
extends ByteArrayElement
implements cvoe.ElementInfo
{
    @Override
    public final int getIndex()
    {
        return this.index;
    }

    @Override
    public final cvoe.AttributeSet getAttributes()
    {
        cvoe.AttributeSet i = new cvoe.AttributeSet();
        i.setName(getName());

        FieldRef nameRef = this.name;
        // The name's parent is cast to NamedRecord; a missing table or entry gives null text and
        // no attributes.
        gryppy.StringTable table = (gryppy.StringTable)
            ((NamedRecord) nameRef.parent).findByClass(gryppy.StringTable.class);
        AbstractTextValue entry = table != null ? table.getEntry(nameRef.get()) : null;
        String s = entry != null ? entry.text : null;
        // A leading space is trimmed first, so it is not taken as the separator.
        if (s == null || s.length() == 0)
            s = "";
        else if (s.charAt(0) == ' ')
            s = s.trim();
        int off = s.indexOf(';');
        int off2 = s.indexOf(' ');
        // Attributes start after whichever of ';' and ' ' comes first. In "A b;c" that is the
        // space, so "b;c" is parsed.
        if (off < 0 || off2 >= 0 && off2 < off)
            off = off2;
        if (off >= 0)
            s = s.substring(off + 1);
        else s = "";

        if (s == null || s.length() == 0)
            return i;
        StringBuilder sb = new StringBuilder();

        // Определение пар "ключ=значение" после первого ";" или " "
        int max = s.length();
        boolean off3 = false;
        cvoe.Attribute bufferItem = null;

        // For example, a=1 b="x y" gives a=1 and b=x y; words without '=' are dropped.
        for (int pos = 0; pos < max; ++pos)
        {
            char c = s.charAt(pos);

            // Имя значения
            if (c == '=' && bufferItem == null)
            {
                // An '=' with no key text before it adds nothing, and the text after it is
                // discarded.
                if (sb != null)
                {
                    bufferItem = i.addAttribute();
                    bufferItem.key = sb.toString();
                    bufferItem.value = "";
                }
                sb = null;
                off3 = false;
            }
            // Взять значение в кавычки
            else if (c == '"' && bufferItem != null)
            {
                // A quote after value text has begun is kept literally: a=x"y gives x"y.
                if (!off3) // открыть кавычки
                {
                    if (sb == null)
                    {
                        sb = new StringBuilder();
                        off3 = true;
                    }
                    else sb.append(c);
                }

                else
                {
                    bufferItem.value = sb.toString();
                    sb = null;
                    bufferItem = null;
                    off3 = false;
                }
            }

            else if (c == ' ' || c == ';')
            {
                if (bufferItem != null && sb != null)
                {
                    // В кавычках
                    if (off3)
                        sb.append(c);
                    else
                    {
                        bufferItem.value = sb.toString();
                        sb = null;
                        bufferItem = null;
                        off3 = false;
                    }
                }
                else
                {
                    // A separator outside a pending pair drops the collected text.
                    sb = null;
                    bufferItem = null;
                    off3 = false;
                }
            }
            else
            {
                if (sb == null)
                    sb = new StringBuilder();
                sb.append(c);
            }
        }

        // The last value has no closing separator and is stored here, even inside an unclosed
        // quote.
        if (bufferItem != null && sb != null)
            bufferItem.value = sb.toString();
        return i;
    }

    @Override
    public final int getFirstValue()
    {
        return this.firstValue.get();
    }

    @Override
    public final int getSecondValue()
    {
        return this.secondValue.get();
    }

    @Override
    public final String getName()
    {
        FieldRef nameRef = this.name;
        gryppy.StringTable table = (gryppy.StringTable)
            ((NamedRecord) nameRef.parent).findByClass(gryppy.StringTable.class);
        AbstractTextValue entry = table != null ? table.getEntry(nameRef.get()) : null;
        String s = entry != null ? entry.text : null;
        // The name ends at the first ';', and only at a space when there is no ';'. So "A b;c" is
        // named "A b", while getAttributes parses "b;c".
        if (s == null) return null;
        int off = s.indexOf(';');
        if (off < 0) off = s.indexOf(' ');
        if (off < 0) return s;
        return s.substring(0, off);
    }

    @Override
    public final String toString()
    {
        int first = this.firstValue.get();
        int second = this.secondValue.get();
        // The name prints through StringRef.toString, as its text or as the index in NULL{ }.
        return name + " [" + first + ", " + second + ']';
    }

    public NamedRecord()
    {
        // Twelve bytes: the name index at offset 0 and the two ints at 4 and 8.
        super(0x0000_000C);

        StringRef isName;
        isName = new
            StringRef(this, 0x0000_0000);
        isName.set(-1);
        name = isName;

        firstValue = new IntField(
            this, 0x0000_0004, 0);

        secondValue = new IntField(
            this, 0x0000_0008, 0);
    }

    public final StringRef name;
    public final IntField firstValue;
    public final IntField secondValue;
}
