/*
 * Holds one of five unrelated helpers, picked by the constructor, and reuses payload, extra, aux
 * and position differently for each. Kind 0 walks a copied argument array: nextOption advances
 * position and stashes the option text in aux and any inline value in extra, which nextValue,
 * nextInt and nextBoolean consume before remainingArgs returns the rest. Kind 2 keeps a lazily
 * built HashMap in extra, locked on payload, whose repeated keys collect values into a
 * FixedArrayCollection ordered by an optional Comparator in aux. Kind 3 hands out 1 MiB chunks of
 * data sources through an atomic counter, kind 4 gathers resource values by following references,
 * and kind 5 paints a blurred two-layer shadow.
 */
package ixrolio;

import entries.ResourceEntry;
import entries.ResourceValue;
import entries.ValueType;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import zenberel.RecordGroup;

import com.android.apksig.util.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import dorronor.FixedArrayCollection;

/**
 * Multi-purpose holder whose fields mean different things per kind: 0 parses command-line
 * arguments, 2 is a locked multimap, 3 hands out byte chunks, 4 walks entry references, 5 paints
 * shadows.
 */
public final class Holder {
	/**
	 * Only toString branches on this; other methods do not check it and cast the shared fields to
	 * the types their own kind expects.
	 */
	public final int kind;

	public final Object payload;

	public Object extra;

	public Object aux;

	/**
	 * Per kind: next argument index (0), initial map capacity (2), total chunk count (3),
	 * collection limit with -1 meaning none (4), or the size given to the constructor (5).
	 */
	public int position;

	public Holder(String[] args) {
		this.kind = 0;
		// Copied so later changes to the caller's array do not affect parsing; position starts at
		// 0.
		this.payload = args.clone();
	}

	public Holder() {
		this.kind = 2;
		// A private lock object; the map in extra is created by putEntry, and the Comparator in
		// aux stays null until assigned.
		this.payload = new Object();
	}

	public Holder(RecordGroup table) {
		this.kind = 4;
		this.payload = table;
		// extra collects the found values, aux remembers visited ids, and a position of -1 leaves
		// the count unbounded.
		this.extra = new dorronor.ArrayCollection(0);
		this.aux = new HashSet<Integer>();
		this.position = -1;
	}

	public Holder(int size) {
		this.kind = 5;
		this.position = size;
		// Flag 3 combines anti-aliasing and bitmap filtering; payload extracts the alpha mask and
		// extra draws the layers.
		this.payload = new Paint(3);
		this.extra = new Paint(3);
		// The blur radius is size/96, so a size of 96 gives a radius of 1.
		this.aux = new BlurMaskFilter(size * 0.010416667f, BlurMaskFilter.Blur.NORMAL);
	}

	public Holder(DataSource[] sources) {
		this.kind = 3;
		this.payload = sources;
		// extra records each source's chunk count so readChunk can map a global index back to its
		// source.
		this.extra = new int[sources.length];
		int numChunks = 0;
		for (int k = 0; k < sources.length; ++k) {
			// Round up to whole 1 MiB chunks.
			long numberOfChunksInSource =
					(sources[k].size() + 1048575L) / 1048576L;
			// Example: 3 MiB plus one byte gives 4 chunks, and an empty source gives 0 and is
			// never read.
			if (numberOfChunksInSource > Integer.MAX_VALUE) {
				throw new RuntimeException(
						String.format("Number of chunks in dataSource[%d] is greater than max int.", k));
			}
			((int[]) extra)[k] = (int) numberOfChunksInSource;
			numChunks += numberOfChunksInSource;
		}
		this.position = numChunks;
		// aux is the next chunk index, shared by every readChunk caller.
		this.aux = new AtomicInteger(0);
	}

	/**
	 * Claims the next index atomically so concurrent callers each get a distinct chunk, and
	 * returns null once all position chunks are handed out.
	 */
	public krychyc.Chunk readChunk() {
		final DataSource[] sources = (DataSource[]) payload;
		final AtomicInteger nextChunkIndexAtomic = (AtomicInteger) aux;

		final int chunkIndex = nextChunkIndexAtomic.getAndIncrement();
		if (chunkIndex < 0 || chunkIndex >= position) {
			return null;
		}
		int sum = 0;
		int sourceIndex = 0;
		// Finds the source whose cumulative chunk range holds the index; sum ends as that source's
		// first global index.
		for (sourceIndex = 0; sourceIndex < sources.length; ++sourceIndex) {
			final int chunksInSrc = ((int[]) extra)[sourceIndex];
			if (chunkIndex < sum + chunksInSrc) {
				break;
			}
			sum += chunksInSrc;
		}

		final DataSource source = sources[sourceIndex];
		final long sourceSize = source.size();
		// Example: sources of 3 MiB plus one byte and 1 MiB give chunk 3 at offset 3 MiB with
		// length 1, and chunk 4 at offset 0 of the second source with a full 1 MiB.
		final long chunkOffset = (chunkIndex - sum) * 1048576L;
		final long remaining = sourceSize - chunkOffset;
		final int len = (int) Math.min(remaining, 1048576L);
		final ByteBuffer byteBuffer = ByteBuffer.allocate(len);
		try {
			source.copyTo(chunkOffset, len, byteBuffer);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to read chunk", e);
		}
		// Moves the buffer back to position 0 after copyTo filled it, so the chunk reads from the
		// start.
		byteBuffer.rewind();
		return new krychyc.Chunk(chunkIndex, len, byteBuffer);
	}

	/**
	 * Returns the next option's name without dashes, or null at the end, at a non-dash argument
	 * (left unconsumed), or after consuming a '--' terminator.
	 */
	public String nextOption() {
		if (position >= ((String[]) payload).length) {
			return null;
		}

		final String arg = ((String[]) payload)[position];
		if (!arg.startsWith("-")) {
			return null;
		}
		position += 1;
		// aux keeps the option as written for error messages, and extra, which holds any inline
		// value, is cleared so a value from the previous option is not reused.
		aux = arg;
		//clear
		extra = null;

		if (arg.startsWith("--")) {
			if ("--".equals(arg)) {
				// The end of options.
				return null;
			}
			// Example: '--out=a.txt' sets extra to 'a.txt' and aux to '--out' and returns 'out';
			// '-v' returns 'v'.
			final int equalsIndex = arg.indexOf('=');
			if (equalsIndex != -1) {
				extra = arg.substring(equalsIndex + 1);
				aux = arg.substring(0, equalsIndex);
				return arg.substring(2, equalsIndex);
			}
			return arg.substring(2);
		}
		return arg.substring(1);
	}

	/**
	 * Takes the inline '=' value first; otherwise it consumes the next argument, refusing '--' so
	 * the terminator is never taken as a value.
	 */
	public String nextValue(String option) throws ArgumentException {
		if (extra != null) {
			final String value = (String) extra;
			extra = null;
			return value;
		}

		if (position >= ((String[]) payload).length) {
			throw new ArgumentException(option + " missing after " + ((String) aux));
		}

		final String value = ((String[]) payload)[position];
		if ("--".equals(value)) {
			throw new ArgumentException(option + " missing after " + ((String) aux));
		}

		position += 1;
		return value;
	}

	public int nextInt(String option) throws ArgumentException {
		final String value = nextValue(option);
		try {
			// Accepts only what Integer.parseInt accepts, so an overflowing or non-decimal value
			// becomes an ArgumentException naming the option.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ArgumentException(option + " (" + ((String) aux) +
					") must be a decimal number: " + value);
		}
	}

	/**
	 * An inline value must be exactly true or false or it fails; a following argument is consumed
	 * only when it is one of those, so '--flag foo' returns defaultValue and leaves 'foo' in
	 * place.
	 */
	public boolean nextBoolean(boolean defaultValue) throws ArgumentException {
		// If a value has already been extracted return it.
		if (extra != null) {
			final String value = (String) extra;
			extra = null;
			if ("true".equals(value)) {
				return true;
			}
			if ("false".equals(value)) {
				return false;
			}
			throw new ArgumentException("Unsupported value for " + ((String) aux)
					+ ": " + value + ". Only true or false supported.");
		}

		// Check if there's a value.
		if (position < ((String[]) payload).length) {
			final String value = ((String[]) payload)[position];
			if ("true".equals(value)) {
				position += 1;
				return true;
			}
			if ("false".equals(value)) {
				position += 1;
				return false;
			}
		}

		// Fall back to the default if no value is available.
		return defaultValue;
	}

	/**
	 * Returns a new array of the unconsumed arguments, skipping a '--' still at position; after
	 * nextOption has consumed the terminator, position is already past it.
	 */
	public String[] remainingArgs() {
		if (position >= ((String[]) payload).length) {
			return new String[]{};
		}
		// With or without option terminator.
		if ("--".equals(((String[]) payload)[position])) {
			return Arrays.copyOfRange((String[]) payload, position + 1, ((String[]) payload).length);
		}
		return Arrays.copyOfRange((String[]) payload, position, ((String[]) payload).length);
	}

	// Passes every run of elements that are equal by the default order and have more than one member to the sink.
	public void partition(Consumer sink, FixedArrayCollection values) {
		if (values.count < 2) {
			return;
		}
		// Sorts a copy by the Comparator in aux when one is set, otherwise by natural order with
		// nulls last; runs are then split by natural order either way.
		dorronor.ArrayCollection sorted = new dorronor.ArrayCollection(values);
		final int count = sorted.count;
		boolean ordered = applyOrdering(sorted);
		Comparator comparator = Comparator.nullsLast(Comparator.naturalOrder());
		if (!ordered) {
			sorted.sort(comparator);
		}
		Object[] items = sorted.items;
		Object previous = items[0];
		// When the first and last compare equal, the whole sorted copy is one run and goes to the
		// sink as it is.
		if (comparator.compare(previous, items[count - 1]) == 0) {
			sink.accept(sorted);
			return;
		}
		// One group object is reused for every run and cleared in place when a run ends, so a sink
		// that keeps it must copy its contents.
		dorronor.ArrayCollection group = new dorronor.ArrayCollection(count);
		group.add(previous);
		int i = 1;
		// Example: [b, a, b, c, a] sorts to [a, a, b, b, c], giving runs [a, a] and [b, b]; c
		// alone is not passed on.
		while (i < count) {
			Object current = sorted.items[i];
			if (comparator.compare(previous, current) != 0) {
				if (group.count > 1) {
					sink.accept(group);
				}
				int groupCount = group.count;
				// Resets the group in place, nulling the used slots so they hold no references and
				// resetting inBatch and cachedHash.
				group.count = 0;
				Object[] groupItems = group.items;
				group.inBatch = false;
				for (int k = 0; k < groupCount; k++) {
					groupItems[k] = null;
				}
				group.cachedHash = 0;
			}
			group.add(current);
			i++;
			previous = current;
		}
		if (group.count > 1) {
			sink.accept(group);
		}
	}

	/**
	 * Null keys or values are ignored. The first value is stored bare, a second distinct value
	 * turns the entry into a FixedArrayCollection through merge, and later values are appended
	 * unless the same instance is already there.
	 */
	public void putEntry(Object key, Object value) {
		if (key == null || value == null) {
			return;
		}
		HashMap<Object, Object> map = (HashMap<Object, Object>) extra;
		if (map == null) {
			// Capacity comes from position, which setPosition changes; 0 means HashMap's default.
			map = position == 0 ? new HashMap<>() : new HashMap<>(position);
			extra = map;
		}
		final Object current = map.get(key);
		if (current == null) {
			map.put(key, value);
		} else if (current.getClass() == FixedArrayCollection.class) {
			final dorronor.ArrayCollection collection = (FixedArrayCollection) current;
			// Don't add duplicate event.
			if (!collection.containsIdentity(value)) {
				collection.add(value);
				applyOrdering(collection);
			}
		} else {
			// Prev value is returned.
			Object previous = map.remove(key);
			Object merge = merge(previous, value);
			map.put(key, merge);
		}
	}

	/**
	 * Keys each item by its current text and holds the payload lock for the whole batch; the cast
	 * fails on items that are not StyledText.
	 */
	public void putAllEntries(Consumer sink, Iterator iterator) {
		synchronized (payload) {
			while (iterator.hasNext()) {
				Object item = iterator.next();
				putEntry(((mne.StyledText) item).currentText(), item);
			}
		}
	}

	/**
	 * Identity decides: the same instance or a null side returns the other unchanged, two singles
	 * become a new ordered pair, and a collection takes in the instances it lacks and is changed
	 * in place.
	 */
	public Object merge(Object existing, Object other) {
		if (existing == other) {
			return existing;
		}
		if (existing == null) {
			return other;
		}
		if (other == null) {
			return existing;
		}
		final boolean existingIsCollection = existing.getClass() == FixedArrayCollection.class;
		final boolean otherIsCollection = other.getClass() == FixedArrayCollection.class;
		if (!existingIsCollection && !otherIsCollection) {
			final FixedArrayCollection pair = new FixedArrayCollection(new Object[]{existing, other});
			applyOrdering(pair);
			return pair;
		}
		if (existingIsCollection && !otherIsCollection) {
			final dorronor.ArrayCollection collection = (FixedArrayCollection) existing;
			if (!collection.containsIdentity(other)) {
				collection.add(other);
				applyOrdering(collection);
			}
			return collection;
		}
		if (!existingIsCollection) {
			final dorronor.ArrayCollection collection = (FixedArrayCollection) other;
			if (!collection.containsIdentity(existing)) {
				collection.add(existing);
				applyOrdering(collection);
			}
			return collection;
		}
		final dorronor.ArrayCollection collection = (FixedArrayCollection) existing;
		boolean modified = false;
		// Only added items trigger a re-sort; existing is returned and other is left unchanged.
		for (Object obj : (FixedArrayCollection) other) {
			if (!collection.containsIdentity(obj)) {
				collection.add(obj);
				modified = true;
			}
		}
		if (modified) {
			applyOrdering(collection);
		}
		return collection;
	}

	/**
	 * Returns whether it sorted, which is false with no Comparator in aux or fewer than two
	 * elements; partition then falls back to natural order.
	 */
	public boolean applyOrdering(dorronor.ArrayCollection collection) {
		Comparator ordering = (Comparator) aux;
		if (ordering == null || collection == null || collection.count < 2)
			return false;

		collection.sort(ordering);
		return true;
	}

	/**
	 * Returns 0 until the first putEntry, or after setPosition has dropped an empty map.
	 */
	public int size() {
		synchronized (payload) {
			if (extra != null) {
				return ((HashMap<Object, Object>) extra).size();
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		switch (kind) {
			case 2:
				return "size = " + size();
			default:
				return super.toString();
		}
	}

	/**
	 * Sets the capacity for the next map and drops an empty one so it is rebuilt with that
	 * capacity; a non-empty map keeps its size.
	 */
	public void setPosition(int capacity) {
		synchronized (payload) {
			position = capacity;
			if (((HashMap<Object, Object>) extra) != null && ((HashMap<Object, Object>) extra).isEmpty()) {
				// All mappings are removed, free some space
				extra = null;
			}
		}
	}

	/**
	 * Collects depth-first the values reachable from id, stopping at id 0, at the position limit
	 * or at an id seen before, which breaks reference cycles.
	 */
	public void visit(int id) {
		dorronor.ArrayCollection collected = (dorronor.ArrayCollection) extra;
		final HashSet<Integer> visited = (HashSet<Integer>) aux;
		if (id == 0) {
			return;
		}
		if (position >= 0 && collected.count >= position) {
			return;
		}
		if (visited.contains(id)) {
			// cycle detected, we should not visit same value again
			return;
		}
		visited.add(id);
		dorronor.ArrayCollection entryValues = new dorronor.ArrayCollection(0);

		// Collect the values of the entry.
		ResourceEntry entry = ((RecordGroup) payload).findEntry(id);
		// A missing entry leaves the list empty, so the loop below never calls isComplex on null.
		if (entry != null) {
			Iterator iterator = entry.valueIterator(true);
			while (iterator.hasNext()) {
				entryValues.add((ResourceValue) iterator.next());
			}
		}

		for (Object value : entryValues) {
			ResourceValue entryValue = (ResourceValue) value;
			// The limit is checked for each value because recursive calls also grow collected.
			if (position >= 0 && collected.count >= position) {
				return;
			}
			// Duplicates are judged by contains, unlike the identity checks used by the map kind.
			if (collected.contains(entryValue)) {
				// already has, skip
				continue;
			}
			// The values of a complex (bag) entry are kept as they are.
			if (entry.isComplex()) {
				collected.add(entryValue);
				continue;
			}
			// Follow references, keep everything else.
			if (entryValue.type() == ValueType.REFERENCE) {
				// A reference is replaced by the values it reaches, and visited keeps the same id
				// from being expanded twice.
				visit(entryValue.index());
			} else {
				collected.add(entryValue);
			}
		}
	}

	/**
	 * Synchronized because both Paints are shared and their mask filter and alpha change on each
	 * call.
	 */
	public synchronized void drawShadow(Bitmap bitmap, BlurMaskFilter filter, Canvas canvas) {
		int[] offset = new int[2];
		((Paint) payload).setMaskFilter(filter);
		// offset receives where the blurred mask sits relative to the bitmap, since blurring
		// spreads it past the original bounds.
		Bitmap alpha = bitmap.extractAlpha((Paint) payload, offset);

		//translucency

		((Paint) extra).setAlpha(30);
		canvas.drawBitmap(alpha, offset[0], offset[1], (Paint) extra);

		((Paint) extra).setAlpha(61);
		// The second layer drops by size/48 pixels, so a size of 96 moves it down 2.
		canvas.drawBitmap(alpha, offset[0], offset[1] + position * 0.020833334f, (Paint) extra);

		((Paint) extra).setAlpha(255);
		// The bitmap itself is drawn last at full opacity, over both shadow layers.
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, (Paint) extra);
	}
}
