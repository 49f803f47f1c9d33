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

    public void setShort(int pos, int val2)
    {
        melrotor.Node.writeShort(
            data, pos, (short)  val2);
    }

    public void setInt(int pos, int val4)
    {
        melrotor.Node.writeInt(
            data, pos, val4);
    }

    public void setUnsignedInt(int pos, long val4)
    {
        // Only the low 32 bits are stored.
        melrotor.Node.writeInt(
            data, pos, (int) val4);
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

    public void setLongLE(int pos, long val8)
    {
        byte[] m = data;
        int end = pos + 8;
        // Nothing is written unless all 8 bytes fit. The low byte goes first.
        if (end > m.length)
            return;
        while (pos < end)
            {
                m[pos++] = (byte)(val8 & 0xffL);
                val8 >>>= 8;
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
    public int get(int ndx)
    {
        // An out-of-range index returns 0, the same as a stored zero. Bytes 0x34 0x12 read as
        // 0x1234.
        if (ndx >= 0 && ndx < size())
            {
                byte[] b = data;
                ndx <<= 1;
                if (ndx + 2 > b.length)
                    return 0;
                int ret = b[ndx++]&0xff |
                          (b[ndx]&0xff)<<8;
                return ret;
            }
        return 0;
    }

    public int getElement(int ndx)
    {return get(ndx);}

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
            int i, num = size();
            sb.append(num);
            // At most 10 values are listed. For 12 values: "size=12 [v0, ..., v9, +2 more]".
            i = num <= 10 ? num : 10;
            for (int j = 0; j < i; ++j)
            {
                if (j == 0)
                    sb.append(" [");
                else sb.append(", ");
                sb.append(get(j));
            }
            if (num > i)
            {
                sb.append(", +");
                sb.append(num - i);
                sb.append(" more");
            }
            if (num > 0)
                sb.append(']');
            return sb.toString();
        }

        // Any mode other than 0 falls back to the base text.
        return super.toString();
    }
}
