package mne;

import java.io.IOException;
import java.io.OutputStream;

/** Элемент, хранящий свои данные в массиве байт */
public abstract class ByteArrayElement
extends melrotor.Node
{
    /** Суммирует размеры элементов, пока не встретится искомый */
    @Override
    public final void walk(listva.NodeSearch counter)
    {
        // The offset is the sum of element sizes visited before the target; nothing is added after
        // it is found.
        if (counter.found)
            return;
        if (counter.target == this)
        {
            counter.found = true;
            return;
        }
        int size = byteSize();
        if (!counter.found && size != 0)
            counter.offset += size;
    }

    @Override
    public final int byteSize()
    {return disabled ? 0 : data.length;}

    /**
     * Возвращает this.data, если не выставлено removed;
     * иначе - возвращает null.
     */
    @Override
    public final byte[] serialize()
    {return disabled ? null : data;}

    /**
     * Изменяет размер this.data без затирания данных.
     * <br />length: новый размер this.data;
     * <br />notify: вызывать ли onChanged
     * <br />Обрезка ведётся с конца, новые байты заполнены нулями.
     */
    public final void resize(int length, boolean notify)
    {
        if (length < 0)
            length = 0;
        // Zero length shares EMPTY and calls onChanged even when already empty.
        if (length == 0)
        {
            // Нулевой размер
            this.data = EMPTY;
            if (notify)
                onChanged();
        }
        else
        {
            final byte[] oldData = this.data;
            int oldLength = oldData.length;
            // An unchanged length copies nothing and never calls onChanged.
            if (length == oldLength)
                ;
            else
            {
                byte[] newData = new byte[length];
                // Growing from 4 to 6 keeps 4 bytes and adds two zeros; shrinking from 6 to 4
                // drops the last two.
                System.arraycopy(oldData, 0, newData, 0,
                    length >= oldLength ? oldLength : length);
                this.data = newData;
                if (notify)
                    onChanged();
            }
        }
    }

    /** Передаёт данные элемента посетителю */
    @Override
    public void acceptVisitor(otvetili.NodeVisitor visitor)
    {if (data.length != 0) {
        visitor.readFully(data);
        // onChanged runs after every visit of non-empty data.
        onChanged();
    }}

    /**
     * Пишет данные элемента в поток
     * @see #serialize
     */
    @Override
    public final int writeBody(OutputStream os)
    throws IOException
    {
        // Removed elements write nothing; otherwise the return value is the number of bytes
        // written.
        if (disabled) return 0;
        int len = this.data.length;
        if (len != 0)
            os.write(this.data, 0, len);
        return len;
    }

    /** Вызывается после изменения данных */
    public void onChanged()
    {}

    public ByteArrayElement(int length)
    {
        // Zero length shares EMPTY instead of allocating.
        if (length == 0)
            data = EMPTY;
        else
            data = new byte[length];
    }

    /** Данные элемента */
    public byte[] data;

    /** Узнаёт об изменении значения (IntField, ShortField) */
    public otvetili.ContainerNode listener;

    /** Общий пустой массив */
    public static final byte[] EMPTY = {};
}
