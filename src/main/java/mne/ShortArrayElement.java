package mne;

import java.io.InputStream;

public abstract class ShortArrayElement extends ArrayBlock
{
    public final int mode;

    public ShortArrayElement(int length, int mode)
    {
        super(length, 0);
        this.mode = mode;
    }

    @Override
    public int size()
    {
        // Counts whole 16-bit units; a trailing odd byte is ignored, so 5 bytes give 2.
        return data.length / 2;
    }

    public void setShort(int pos, int value)
    {
        melrotor.Node.writeShort(
            data, pos, (short)  value);
    }

    public void setInt(int pos, int value)
    {
        melrotor.Node.writeInt(
            data, pos, value);
    }

    public void setUnsignedInt(int pos, long value)
    {
        // Only the low 32 bits are stored.
        melrotor.Node.writeInt(
            data, pos, (int) value);
    }

    public int getUnsignedShort(int pos)
    {
        // The mask gives 0 to 65535.
        return melrotor.Node.readShort(
            pos, data) & 0xffFF;
    }

    public long getUnsignedInt(int pos)
    {
        // The mask gives 0 to 4294967295 as a long.
        return melrotor.Node.readInt(
            pos, data) & 0xffff_ffffL;
    }

    public void setLongLE(int pos, long value)
    {
        byte[] bytes = data;
        int end = pos + 8;
        // Nothing is written unless all 8 bytes fit. The low byte goes first.
        if (end > bytes.length)
            return;
        while (pos < end)
            {
                bytes[pos++] = (byte)(value & 0xffL);
                value >>>= 8;
            }
    }

    @Override
    public void resize(int count)
    {
        if (count < 0)
            count = 0;
        // The count is in 16-bit units, so 3 gives 6 bytes; a negative count empties the data.
        resize(count * 2, true);
    }

    @Override
    public int get(int index)
    {
        // An out-of-range index returns 0, the same as a stored zero. Bytes 0x34 0x12 read as
        // 0x1234.
        if (index >= 0 && index < size())
            {
                byte[] b = data;
                index <<= 1;
                if (index + 2 > b.length)
                    return 0;
                int value = b[index++]&0xff |
                          (b[index]&0xff)<<8;
                return value;
            }
        return 0;
    }

    public int getElement(int index)
    {return get(index);}

    /** Читает данные из потока */
    public abstract int readFrom(InputStream is);

    /** Копирует len байт из src[off] в позицию pos, при необходимости увеличивая массив */
    public void writeBytes(byte[] src, int off, int pos, int len)
    {
        // Grows the data without calling onChanged and never shrinks it.
        if (len <= 0 || src.length == 0)
            return;
        int end = pos + len;
        if (end > byteSize())
            resize(end, false);
        System.arraycopy(src, off, data, pos, len);
    }

    @Override
    public void acceptVisitor(otvetili.NodeVisitor visitor)
    {
        switch (mode)
        {
        // Mode 1 reads from the visitor instead of handing data to it.
        case 1:
            readFrom(visitor);
            break;

        default:
            super.acceptVisitor(visitor);
        }
    }

    @Override
    public String toString()
    {
        switch (mode)
        {
        case 0:
            StringBuilder sb = new StringBuilder("size=");
            int shown, count = size();
            sb.append(count);
            // At most 10 values are listed. For 12 values: "size=12 [v0, ..., v9, +2 more]".
            shown = count <= 10 ? count : 10;
            for (int j = 0; j < shown; ++j)
            {
                if (j == 0)
                    sb.append(" [");
                else sb.append(", ");
                sb.append(get(j));
            }
            if (count > shown)
            {
                sb.append(", +");
                sb.append(count - shown);
                sb.append(" more");
            }
            if (count > 0)
                sb.append(']');
            return sb.toString();
        }

        // Any mode other than 0 falls back to the base text.
        return super.toString();
    }
}
