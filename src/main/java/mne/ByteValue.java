package mne;

public class ByteValue extends ByteArrayElement implements IntValue
{
    public final int mode;

    public ByteValue(int length, int mode)
    {
        super(length);
        this.mode = mode;
    }

    public void setByte(byte val)
    {
        this.data[0] = val;
    }

    @Override
    public int get()
    {
        int val =
            data[0];
        // The byte is read as unsigned, so a stored -1 comes back as 255, in the range 0 to 255.
        return val&0xff;
    }

    @Override
    public void set(int val)
    {
        setByte((byte) val);
    }

    public int readIntLE(int offset)
    {
        // Fewer than four bytes from offset gives 0, the same as four stored zero bytes.
        if (offset + 4 > this.data.length)
            return 0;
        // Little-endian: bytes 01 02 03 04 read as 0x04030201.
        return
            (
                data[offset]&0xff |
                (data[offset+1]&0xff)<<8 |
                (data[offset+2]&0xff)<<16 |
                (data[offset+3]&0xff)<<24);
    }

    public void setLength(int length)
    {
        if (length < 0)
            length = 0;
        resize(length, true);
    }

    @Override
    public String toString()
    {
        switch (mode)
        {
        case 0:
            return "size=" + data.length;

        default:
            // The char-or-byte result is a sign-extended int, so a stored 0xff prints as -1, while
            // get() returns 255.
            return String.valueOf('\0'|data[0]);
        }
    }

    /**
     * Обрезка нулевых байт с конца
     * @param bs Массив байт для обрезки
     * @return Новый обрезанный массив байт
     */
    public static byte[] trimTrailingZeros(byte[] bs)
    {
        // Null gives an empty array. The result is always a new array, and inner zeros are kept:
        // {1,0,2,0,0} gives {1,0,2}.
        if (bs == null)
            return new byte[0];
        int c = 0, num = bs.length;
        for (int i = 0; i < num; ++i)
            if (bs[i] != 0)
                c = i + 1;
        byte[] r = new byte[c];
        if (c > 0)
            System.arraycopy(bs, 0, r, 0, c);
        return r;
    }

    public static boolean bytesEqual(byte[] bs1, byte[] bs2)
    {
        // The same reference, including two nulls, is equal; otherwise both arguments must be
        // non-null.
        if (bs1 == bs2)
            return true;
        if (bs1.length == 0)
            return bs2.length == 0;
        if (bs2.length == 0)
            return false;
        if (bs1.length != bs2.length)
            return false;
        for (int i = 0; i < bs1.length; ++i)
            if (bs1[i] != bs2[i])
                return false;
        return true;
    }
}
