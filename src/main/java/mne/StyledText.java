/*
 * Text value stored with a length header, as UTF-8 or UTF-16LE with a zero terminator, optionally
 * carrying a StyleItem of spans and a set of ElementRef usages. Reading goes through
 * acceptVisitor, which sizes data from the header via getEncodedLength, reads it and decodes it
 * into text; writing goes through setText and encodeText. Text changes update the text index of
 * the nearest StringPool, keyed by currentText. Ordering compares span presence, then formatted
 * text, then usage count.
 */
package mne;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

public abstract class StyledText extends AbstractTextValue implements Comparable
{
	public static final CharsetDecoder utf16Decoder = StandardCharsets.UTF_16LE.newDecoder();
	/**
	 * Used only after strict UTF-8 decoding fails; it replaces bad input instead of throwing.
	 */
	public static final CharsetDecoder fallbackDecoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
	public StyleItem styleItem;
	/**
	 * ElementRefs pointing at this text; onPositionChanged pushes new positions to each, and
	 * usageCount is its size.
	 */
	public final HashSet usages;
	public boolean utf8;

	public StyledText(boolean utf8)
	{
		super(0);
		text = "";
		this.utf8 = utf8;
		usages = new HashSet<>();
	}

	/**
	 * first may be null and is then skipped; second and third must not be null.
	 */
	public static byte[] concat3(final byte[] first, final byte[] second, final byte[] third)
	{
		int firstLength = first!=null ? first.length : 0;
		final byte[] combined = new byte[firstLength + second.length + third.length];
		int nextIndex;
		if (first!=null) {
			System.arraycopy(first, 0, combined, 0, nextIndex = first.length);
		}
		else nextIndex = 0;
		System.arraycopy(second, 0, combined, nextIndex, second.length);
		System.arraycopy(third, 0, combined, nextIndex + second.length, third.length);
		return combined;
	}

	/**
	 * Reads a little-endian 16-bit count; if its top bit is set, the other 15 bits are the high
	 * part and the next two bytes the low part. Returns header size and byte length (units times
	 * two): 05 00 gives {2, 10}, and 01 80 45 23 gives {4, 0x2468A}.
	 */
	public static int[] readUtf16Header(byte[] header)
	{
		int length = (header[1] & 0xFF) << 8 | header[0] & 0xFF,
				headerLength = 2,
				charCount;
		if ((length & 0x8000) != 0) {
			charCount = (((header[3] & 0xFF) << 8) + (header[2] & 0xFF) + (length &= 0x7FFF)*0x10000);
			headerLength += 2;
		}
		else {
			charCount = length;
		}
		charCount <<= 1;
		return new int[]{headerLength, charCount};
	}

	/**
	 * Skips one byte, or two if the first has its top bit set, then reads the payload byte length,
	 * which takes two big-endian bytes when its first byte has the top bit set. For 02 02 68 69 00
	 * it returns {2, 2}; for 80 C8 80 C8 it returns {4, 200}.
	 */
	public static int[] readUtf8Header(byte[] header)
	{
		int offset = (header[0] & 0x80)!=0 ? 2 : 1, charCount = header[offset];
		if ((charCount & 0x80)!=0)
		{
			charCount = ((charCount & 0x7F) << 8) + (header[++offset] & 0xFF);
		}
		offset++;
		return new int[]{offset, charCount};
	}

	public boolean assignFrom(final StyledText copyFrom)
	{
		if (copyFrom!=this)
		{
			final melrotor.Node thisOwner = findNextInstance(container.StringPoolOwner.class),
					copyOwner = copyFrom.findNextInstance(container.StringPoolOwner.class);
			// Copies only between two different StringPoolOwner parents. Otherwise nothing changes and
			// false is returned.
			if (thisOwner!=null && copyOwner!=null && thisOwner!=copyOwner)
			{
				final String oldText = currentText();
				final StyleItem oldStyle = styleItem;
				if (oldStyle!=null)
				{
					oldStyle.release();
				}
				// Set without notifying, so the old style is released and spans copied before a
				// single onTextChanged with the old formatted text.
				setText(copyFrom.text, false);
				final StyleItem fromStyle = copyFrom.styleItem;
				if (fromStyle!=null && fromStyle.hasSpans())
				{
					final StyleItem newStyle = getStyleItem();
					if (fromStyle!=newStyle)
					{
						for (final Iterator i = fromStyle.spans.iterator(); i.hasNext();)
						{
							final SpanItem span = (SpanItem) i.next();
							// A span's tag is stored as an index into its StringPool, so it is
							// resolved to text before being added to this string's style.
							final IntField tag = span.tagReference;

							final pool.StringPool tagPool = (pool.StringPool) ((SpanItem) tag.next).findNextInstance(pool.StringPool.class);
							final AbstractTextValue tagText = tagPool!=null ?
								tagPool.getEntry(tag.get()) : null;
							newStyle.addSpan((tagText!=null) ? (tagText.text) : null, span.start.get(), span.end.get());
						}
					}
				}
				currentText();
				onTextChanged(oldText);
				return true;
			}
		}
		return false;
	}

	/**
	 * Differs from currentText only in calling format with false instead of true.
	 */
	public final String getPlainText()
	{
		final String plainText = text;
		if (plainText==null) {
			return null;
		}
		final StyleItem style = styleItem;
		if (style!=null)
		{
			final styling.StyledString result = style.buildStyledString(plainText);
			if (result!=null) {
				return result.format(false);
			}
		}
		return plainText;
	}

	@Override
	public void onTextChanged(String oldText)
	{
		final pool.StringPool stringPool = (pool.StringPool) findNextInstance(pool.StringPool.class);
		// Nothing is indexed without an enclosing StringPool or while that pool has indexing
		// disabled.
		if (stringPool!=null && !stringPool.indexingDisabled)
		{
			final ixrolio.Holder textIndex = stringPool.textIndex;
			final String newText = currentText();
			// Index updates are serialised on the monitor of the index payload.
			synchronized (textIndex.payload)
			{
				if (oldText!=null || newText!=null)
				{
					Map entries = (HashMap) textIndex.extra;
					if (entries==null)
					{
						// The map is created on first use, presized from the holder's position
						// when that is non-zero.
						final int capacity = textIndex.position;
						if (capacity==0) {
							entries = new HashMap<>();
						}
						else {
							entries = new HashMap<>(capacity);
						}
						textIndex.extra = entries;
					}
					// This value leaves the bucket under the old key, where the other values stay,
					// and is merged into the bucket under the new key.
					Object others = entries.remove(oldText);
					if (others instanceof dorronor.FixedArrayCollection) {
						final dorronor.ArrayCollection bucket = (dorronor.ArrayCollection) others;
						bucket.remove(this);
						// With one value left, the bucket is replaced by that value itself.
						others = bucket.count==1 ? bucket.items[0] : bucket;
					}
					if (others!=null && others!=this) {
						entries.put(oldText, others);
					}
					entries.put(newText, textIndex.merge(entries.remove(newText), this));
				}
			}
		}
	}

	@Override
	public int compareTo(final Object to)
	{
		return compareOrder((StyledText) to);
	}

	@Override
	public String decodeBytes(byte[] bytes)
	{
		final boolean utf8 = this.utf8;
		if (bytes!=null && bytes.length >= 2)
		{
			// The header is parsed only if some byte past index 1 is non-zero; otherwise null or
			// empty input gives null and anything else "".
			for (int i = 2, size = bytes.length; i < size; ++i) if (bytes[i]!=0)
			{
				final int headerAndCharCount[] = utf8 ? readUtf8Header(bytes) : readUtf16Header(bytes);
				final CharsetDecoder decoder = utf8 ? utf8Decoder : utf16Decoder;
				try {
					// The buffer covers just the payload, skipping the header and leaving out the
					// terminator.
					return decoder.decode(ByteBuffer.wrap(bytes, headerAndCharCount[0], headerAndCharCount[1])).toString();
				}
				catch (CharacterCodingException e)
				{
					// UTF-8 retries with the replacing decoder and then String's decoder; UTF-16
					// goes straight to String's decoder, which substitutes malformed sequences.
					String s;
					if (utf8) {
						try {
							s = fallbackDecoder.decode(ByteBuffer.wrap(bytes, headerAndCharCount[0], headerAndCharCount[1])).toString();
						}
						catch (CharacterCodingException ce) {
							s = new String(bytes, headerAndCharCount[0], headerAndCharCount[1], StandardCharsets.UTF_8);
						}
					}
					else {
						s = new String(bytes, headerAndCharCount[0], headerAndCharCount[1], StandardCharsets.UTF_16LE);
					}
					return s;
				}
			}
		}
		return (bytes==null || bytes.length==0) ? null : "";
	}

	/**
	 * Calls refreshStyle before reading usages; an empty set yields the shared empty iterator,
	 * otherwise they are filtered by type and predicate.
	 */
	public final Iterator usagesOf(final Class<?> type, final Predicate only)
	{
		refreshStyle();
		final HashSet usages = this.usages;
		if (usages.size()==0) {
			return dorronor.EmptyListIterator.INSTANCE;
		}
		return new dorronor.ChainedFilterIterator(usages.iterator(), type, only);
	}

	/**
	 * This formatted string is the key in the pool's text index and what compareStyle compares.
	 */
	public final String currentText()
	{
		final String plainText = text;
		if (plainText==null) {
			return null;
		}
		final StyleItem style = styleItem;
		if (style==null) {
			return plainText;
		}
		String result = plainText;
		if (plainText!=null)
		{
			final styling.StyledString segments = style.buildStyledString(plainText);
			if (segments!=null) {
				result = segments.format(true);
			}
		}
		return result;
	}

	@Override
	public final void onPositionChanged(final int value)
	{
		// Iterating an array copy keeps the loop valid if a set call changes usages.
		for (ElementRef item: (ElementRef[])(usages.toArray(new ElementRef[0])))
		{
			item.set(value);
		}
	}

	public final boolean hasStyleUsages() {
		final StyleItem style = styleItem;
		return (style!=null && style.spans.children.size()>0);
	}

	public final void replaceText(final String text)
	{
		// A null text also releases the linked style before setText turns it into "" and notifies.
		if (text==null) {
			StyleItem style = styleItem;
			if (style!=null) {
				style.release();
			}
		}
		setText(text, true);
	}

	public final void addUsage(final ElementRef usage)
	{
		if (usage!=null) {
			usages.add(usage);
		}
	}

	/**
	 * Requires an enclosing StringPool: on first use a new child of its style list is created and
	 * linked.
	 */
	public StyleItem getStyleItem()
	{
		final StyleItem item = styleItem;
		if (item!=null) {
			return item;
		}
		linkStyleItem((StyleItem) ((pool.StringPool) findNextInstance(pool.StringPool.class)).styles.createChild());
		return styleItem;
	}

	/**
	 * Linking the same item again does nothing, a different item throws, and a new link is also
	 * told about this string.
	 */
	public final void linkStyleItem(final StyleItem link)
	{
		if (link==null) {
			throw new NullPointerException("Can not link null style item");
		}
		else if (styleItem==link) {
			return;
		}
		else if (styleItem!=null) {
			throw new IllegalStateException("Style item is already linked");
		}
		styleItem = link;
		link.linkString(this);
	}

	/**
	 * Reads four header bytes, skips back four, and returns header plus payload plus a one-byte
	 * (UTF-8) or two-byte (UTF-16) terminator; with fewer than four bytes left it returns what
	 * remains. For 02 02 68 69 00 that is 2 + 2 + 1 = 5.
	 */
	public int getEncodedLength(otvetili.NodeVisitor reader)
	{
		final int available = reader.available();
		if (available < 4) {
			return available;
		}
		final byte[] header = new byte[4];
		int terminatorLength;
		reader.readFully(header);
		reader.skip(-4);
		final int[] headerAndCharCount = utf8 ? readUtf8Header(header) : readUtf16Header(header);
		terminatorLength = utf8 ? 1 : 2;
		return headerAndCharCount[0] + headerAndCharCount[1] + terminatorLength;
	}

	@Override
	public byte[] encodeText(String toEncode)
	{
		if (utf8)
		{
			final byte[] utf8Bytes = toEncode.getBytes(StandardCharsets.UTF_8);
			int length = utf8Bytes.length;

			final byte[] header;

			// Byte counts of 128 and up use four bytes: 2-3 hold the byte count and 0-1 the UTF-16
			// unit count, each big-endian with 0x80 set in the high byte, so 200 ASCII chars give
			// 80 C8 80 C8.
			if ((length & 0xFF80)!=0)
			{
				header = new byte[4];
				int low = length & 0xFF;
				header[3] = (byte)(low);
				header[2] = (byte)(((length - low) >> 8) | 0x80);
				length = toEncode.length();
				low = length & 0xFF;
				header[1] = (byte)(low);
				header[0] = (byte)(((length - low) >> 8) | 0x80);
			}
			else
			{
				// Byte 0 becomes the unit count and the ShortField's first byte moves to byte 1;
				// since units never exceed UTF-8 bytes (<128), byte 0 keeps its top bit clear, as
				// readUtf8Header needs.
				header = new ShortField((short)length).data;
				length = toEncode.length();
				header[1] = header[0];
				header[0] = (byte) length;
			}

			// One zero byte ends UTF-8 text, matching the terminator getEncodedLength adds.
			final byte[] result = concat3(header, utf8Bytes, new byte[1]);
			return result;
		}
		else
		{
			int length;
			byte[] header;
			final byte[] utf16bytes = toEncode.getBytes(StandardCharsets.UTF_16LE);


			// Counts of 0x8000 units or more use the four-byte form readUtf16Header expects:
			// 0x12345 units give 01 80 45 23.
			if (((length = utf16bytes.length >> 1) & (~0x7FFF))!=0)
			{
				header = new byte[4];
				final int low = length & 0xFF;
				final int rest = length - low;
				final int middle = rest & 0xFF00;
				final int high = (rest - middle) >> 16;
				header[3] = (byte)(middle >> 8);
				header[2] = (byte)(low);
				header[1] = (byte)(((high & 0xFF00) >> 8) | 0x80);
				header[0] = (byte)(high & 0xFF);
			}
			else {
				header = new ShortField((short)length).data;
			}

			// Two zero bytes end UTF-16 text, matching getEncodedLength.
			final byte result[] = concat3(header, utf16bytes, new byte[2]);
			return result;
		}
	}

	public int compareStyle(final StyledText another)
	{
		// The boolean comparison is negated, reversing span-presence order before texts are
		// compared.
		int result = util.Utils.compareBooleans(hasStyleUsages(), another.hasStyleUsages()) * -1;
		if (result==0)
		{
			result = util.Utils.compareStrings(currentText(), another.currentText());
		}
		return result;
	}

	public boolean hasAnyUsage()
	{
		refreshStyle();
		final HashSet usages = this.usages;
		if (usages.size()==0) {
			return false;
		}
		final Iterator i = usages.iterator();
		// StyleItemHolder entries do not count, so this is true only if some other usage exists.
		final java.util.function.Predicate predicate = usage -> !(usage instanceof StyleItemHolder);
		return (i!=null && i.hasNext() ? new dorronor.FilteringIterator(i, predicate)
				: dorronor.EmptyListIterator.INSTANCE).hasNext();
	}

	/** Encodes the text again after utf8 was switched. */
	public final void onUtf8Changed() {
		if (text != null) {
			data = encodeText(text);
		}
	}

	public final boolean removeUsage(final ElementRef usage) {
		return usages.remove(usage);
	}

	public void refreshStyle()
	{
		final pool.StringPool stringPool = (pool.StringPool) findNextInstance(pool.StringPool.class);
		if (stringPool!=null)
			{
				stringPool.refresh();
			}
	}

	@Override
	public String toString()
	{
		String text = currentText();
		if (text==null)
		{
			return position + ": NULL";
		}
		else
		{
			final pool.StringPool stringPool = (pool.StringPool) findNextInstance(pool.StringPool.class);
			// Usage counts are shown only while the pool indexes text.
			if (stringPool==null || stringPool.indexingDisabled)
				{
					return position + ":" + text;
				}
			return position + ": USED BY=" + usageCount() + '{' + text + '}';
		}
	}

	public final void setFromDescription(styling.StyledString desc)
	{
		// Like assignFrom: old style released, text set silently, spans cleared and reapplied,
		// then one notification with the old text, null when no bytes were held.
		String oldText = currentText();

		if (byteSize()==0) // if not initialized
		{
			oldText = null;
		}

		final StyleItem oldItemHolder = styleItem, newItemHolder;
		if (oldItemHolder!=null) {
			oldItemHolder.release();
		}
		setText(desc.getText(), false);
		if (desc.getSpans(null).hasNext())
		{
			(newItemHolder = getStyleItem()).clearSpans();

			for (final Iterator i = desc.getSpans(null); i.hasNext();) {
				newItemHolder.applySpan((styling.SpanDescription) i.next());
			}
		}
		currentText();
		onTextChanged(oldText);
	}

	public int compareOrder(final StyledText another)
	{
		if (another==null) {
			return -1;
		}
		else if (another==this) {
			return 0;
		}
		final int i = compareStyle(another);
		// Ties are broken by usage count with the operands swapped, reversing that order.
		return i != 0 ? i : util.Utils.compareInts(another.usageCount(), usageCount());
	}

	@Override
	public final void acceptVisitor(final otvetili.NodeVisitor reader)
	{
		// With fewer than four bytes no header can be read, so data stays as it is.
		if (reader.available() < 4) {
			return;
		}
		// Sizes data to the encoded length, reads exactly that many bytes, then onChanged decodes
		// them into text.
		resize(getEncodedLength(reader), false);
		reader.readFully(data);
		onChanged();
	}

	public int usageCount() {
		return usages.size();
	}
}
