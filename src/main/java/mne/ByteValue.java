package mne;

public class ByteValue extends ByteArrayElement implements IntValue
{
    public final int mode;

    public ByteValue(int length, int mode)
    {
        super(length);
        this.mode = mode;
    }

    public void setByte(byte value)
    {
        this.data[0] = value;
    }

    @Override
    public int get()
    {
        int value =
            data[0];
        // The byte is read as unsigned, so a stored -1 comes back as 255, in the range 0 to 255.
        return value&0xff;
    }

    @Override
    public void set(int value)
    {
        setByte((byte) value);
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
    public static byte[] trimTrailingZeros(byte[] bytes)
    {
        // Null gives an empty array. The result is always a new array, and inner zeros are kept:
        // {1,0,2,0,0} gives {1,0,2}.
        if (bytes == null)
            return new byte[0];
        int length = 0, size = bytes.length;
        for (int i = 0; i < size; ++i)
            if (bytes[i] != 0)
                length = i + 1;
        byte[] trimmed = new byte[length];
        if (length > 0)
            System.arraycopy(bytes, 0, trimmed, 0, length);
        return trimmed;
    }

    public static boolean bytesEqual(byte[] first, byte[] second)
    {
        // The same reference, including two nulls, is equal; otherwise both arguments must be
        // non-null.
        if (first == second)
            return true;
        if (first.length == 0)
            return second.length == 0;
        if (second.length == 0)
            return false;
        if (first.length != second.length)
            return false;
        for (int i = 0; i < first.length; ++i)
            if (first[i] != second[i])
                return false;
        return true;
    }
}
