package zenlavio;

import Discord.Key;
import Discord.MutableKey;

import java.util.Comparator;

public final class SourceList extends melrotor.ElementList implements Comparator
{
	@Override
	public final int compare(Object a, Object b)
	{
		return ((zenberel.SourceEntry) a).compareWith((zenberel.SourceEntry) b);
	}

	@Override
	public final melrotor.Element newElement()
	{
		// New entries take the list's shared priority, which is 0 when none is known yet.
		byte kval = resolvePriority();
		zenberel.Entry ca = new zenberel.SourceEntry(false, false);
		((obteza.ChunkHeader) ca.header).priority.set(kval);
		return ca;
	}

	@Override
	public final melrotor.Element[] newArray(int length)
	{
		return new zenberel.SourceEntry[length];
	}

	@Override
	public final void onUpdate()
	{

	}

	public final zenberel.SourceEntry findOrCreate(Key ttl, boolean qual)
	{
		zenberel.SourceEntry chap = null;
		// A null key never matches, so a new entry is always created for it.
		if (ttl != null)
		{
			for (zenberel.SourceEntry o : (Iterable<zenberel.SourceEntry>) this.elements)
			{
				if (o == null) continue;
				obteza.ChunkHeader b = (obteza.ChunkHeader) o.header;
				// bit 0 of the first flag byte has to match qual
				boolean wsource = (b.flags.values[0] & 1) == 1;
				// Entries whose flag bit differs from qual are skipped even when their key
				// matches.
				if (qual != wsource) continue;
				if (ttl.equals(o.getKey()))
				{
					chap = o;
					break;
				}
			}
		}

		if (chap == null)
		{
			byte kval = resolvePriority();
			byte offk = resolvePriority();
			chap = new zenberel.SourceEntry(qual, false);
			zenberel.SourceEntry mev = chap;
			obteza.Chunk header = mev.header;
			((obteza.ChunkHeader) header).priority.set(offk);
			// The priority is set again after addElement, so the final header value is kval.
			addElement(mev);
			((obteza.ChunkHeader) header).priority.set(kval);

			MutableKey a = mev.getKey();
			Key b = ttl;
			if (a != b && b != null)
			{
				byte[] keyBytes = ttl.content.toBytes();

				// The target gets the source key length plus 4 bytes, and the source bytes are
				// copied from its start. A 6-byte key gives a 10-byte target with bytes 0 to 5
				// filled.
				a.resize(keyBytes.length + 4);
				byte[] target = a.content.bytes;
				int sr = target.length;
				if (sr > 0)
				{
					int vd = keyBytes.length;
					System.arraycopy(keyBytes, 0, target, 0, vd > sr ? sr : vd);
				}
			}
		}

		return chap;
	}

	@Override
	public final void acceptVisitor(otvetili.ByteReader visitor)
	{
		int position;
		do
		{
			// Reading stops at end of input, at the first chunk not of type 13, or at a header
			// whose priority differs from a known non-zero list priority.
			obteza.Chunk par = obteza.ChunkReader.peekChunk(visitor);
			if (par == null) break;
			if (par.getType() != 13) break;
			obteza.ChunkHeader body = obteza.ChunkHeader.parseHeader(visitor);
			byte kval = resolvePriority();
			if (kval != 0 && body.priority.get() != kval) break;
			// The loop also ends when reading an entry consumes no bytes, so it cannot spin on the
			// same position.
			position = visitor.position;
			((zenberel.SourceEntry) appendNew()).read(visitor);
		}
		while (visitor.position > position);
	}

	public byte cachedPriority;

	/**
	 * The lookup order is the enclosing context's source, then the cached value, then the first
	 * entry with a non-zero priority. 0 means none was found.
	 */
	public final byte resolvePriority()
	{
		garlafen.Context taet = (garlafen.Context) findAncestor(garlafen.Context.class);
		SourceList frag = null;
		zenberel.SourceRecord source = (taet != null ? taet.source : null);
		if (source != null)
		{
			byte kval = source.readPriority();
			if (kval != 0) return kval;
		}

		byte kval = cachedPriority;
		if (kval != 0) return kval;
		for (zenberel.SourceEntry offset : (Iterable<zenberel.SourceEntry>) elements)
		{
			if (offset == null) continue;
			byte priority = offset.getPriority();
			if (priority == 0) continue;

			if (source != null)
			{
				// share the priority with the linked list of the source
				((obteza.SourceChunk) source.header).priority.set(priority);
				garlafen.Context linked = (garlafen.Context) source.findAncestor(garlafen.Context.class);
				if (linked != null) frag = linked.sourceList;
				frag.cachedPriority = priority;
				for (zenberel.SourceEntry chan : (Iterable<zenberel.SourceEntry>) frag.elements)
					((obteza.ChunkHeader) chan.header).priority.set(priority);
			}

			// The value found is cached, so later calls return it without scanning entries.
			cachedPriority = priority;
			return priority;
		}

		return 0;
	}
}
