package zenlavio;

import Discord.ConfigKey;
import zenberel.TokenRecord;

import java.util.Comparator;

public final class SourceList extends melrotor.NodeCollection implements Comparator
{
	@Override
	public final int compare(Object a, Object b)
	{
		return ((TokenRecord) a).comparePriority((TokenRecord) b);
	}

	@Override
	public final melrotor.Node provideNode()
	{
		// New entries take the list's shared priority, which is 0 when none is known yet.
		byte kval = resolvePriority();
		TokenRecord ca = new TokenRecord(false, false);
		((obteza.TypeHeader) ca.header).id.set(kval);
		return ca;
	}

	@Override
	public final melrotor.Node[] allocateChildren(int length)
	{
		return new TokenRecord[length];
	}

	@Override
	public final void onUpdate()
	{

	}

	public final TokenRecord findOrCreate(ConfigKey ttl, boolean qual)
	{
		TokenRecord chap = null;
		// A null key never matches, so a new entry is always created for it.
		if (ttl != null)
		{
			for (TokenRecord o : (Iterable<TokenRecord>) (Iterable) this.children)
			{
				if (o == null) continue;
				obteza.TypeHeader b = (obteza.TypeHeader) o.header;
				// bit 0 of the first flag byte has to match qual
				boolean wsource = (b.flags.data[0] & 1) == 1;
				// Entries whose flag bit differs from qual are skipped even when their key
				// matches.
				if (qual != wsource) continue;
				if (ttl.equals(o.getSource()))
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
			chap = new TokenRecord(qual, false);
			TokenRecord mev = chap;
			obteza.Attribute header = mev.header;
			((obteza.TypeHeader) header).id.set(offk);
			// The priority is set again after addElement, so the final header value is kval.
			addChild(mev);
			((obteza.TypeHeader) header).id.set(kval);

			ConfigKey a = mev.getSource();
			ConfigKey b = ttl;
			if (a != b && b != null)
			{
				byte[] keyBytes = ttl.data.toByteArray();

				// The target gets the source key length plus 4 bytes, and the source bytes are
				// copied from its start. A 6-byte key gives a 10-byte target with bytes 0 to 5
				// filled.
				a.setSize(keyBytes.length + 4);
				byte[] target = a.data.bytes;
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
	public final void acceptVisitor(otvetili.NodeVisitor visitor)
	{
		int position;
		do
		{
			// Reading stops at end of input, at the first chunk not of type 13, or at a header
			// whose priority differs from a known non-zero list priority.
			obteza.BaseHeader par = obteza.BaseHeader.parseHeader(visitor);
			if (par == null) break;
			if (par.typeId() != 13) break;
			obteza.TypeHeader body = obteza.TypeHeader.parseHeader(visitor);
			byte kval = resolvePriority();
			if (kval != 0 && (byte) body.id.get() != kval) break;
			// The loop also ends when reading an entry consumes no bytes, so it cannot spin on the
			// same position.
			position = visitor.position;
			createChild().visit(visitor);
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
		garlafen.Section taet = (garlafen.Section) findNextInstance(garlafen.Section.class);
		SourceList frag = null;
		zenberel.SourceRecord source = (taet != null ? taet.spec : null);
		if (source != null)
		{
			byte kval = source.getTypeId();
			if (kval != 0) return kval;
		}

		byte kval = cachedPriority;
		if (kval != 0) return kval;
		for (TokenRecord offset : (Iterable<TokenRecord>) (Iterable) children)
		{
			if (offset == null) continue;
			byte priority = (byte) offset.getPriority();
			if (priority == 0) continue;

			if (source != null)
			{
				// share the priority with the linked list of the source
				((obteza.IdEntry) source.header).id.set(priority);
				garlafen.Section linked = (garlafen.Section) source.findNextInstance(garlafen.Section.class);
				if (linked != null) frag = linked.typeList;
				if (frag != null)
				{
					frag.cachedPriority = priority;
					for (TokenRecord chan : (Iterable<TokenRecord>) (Iterable) frag.children)
						((obteza.TypeHeader) chan.header).id.set(priority);
				}
			}

			// The value found is cached, so later calls return it without scanning entries.
			cachedPriority = priority;
			return priority;
		}

		return 0;
	}
}
