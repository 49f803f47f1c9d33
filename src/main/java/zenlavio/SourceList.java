package zenlavio;

import Discord.ConfigKey;
import zenberel.TokenRecord;

import java.util.Comparator;

public final class SourceList extends melrotor.NodeCollection implements Comparator
{
	@Override
	public final int compare(Object a, Object b)
	{
		return ((TokenRecord) a).compareTypeAndConfig((TokenRecord) b);
	}

	@Override
	public final melrotor.Node provideNode()
	{
		// New entries take the list's shared typeId, which is 0 when none is known yet.
		byte typeId = resolveTypeId();
		TokenRecord record = new TokenRecord(false, false);
		((obteza.TypeHeader) record.header).id.set(typeId);
		return record;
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

	public final TokenRecord findOrCreate(ConfigKey config, boolean sparse)
	{
		TokenRecord record = null;
		// A null key never matches, so a new entry is always created for it.
		if (config != null)
		{
			for (TokenRecord candidate : (Iterable<TokenRecord>) (Iterable) this.children)
			{
				if (candidate == null) continue;
				obteza.TypeHeader candidateHeader = (obteza.TypeHeader) candidate.header;
				// bit 0 of the first flag byte has to match sparse
				boolean candidateSparse = (candidateHeader.flags.data[0] & 1) == 1;
				// Entries whose flag bit differs from sparse are skipped even when their key
				// matches.
				if (sparse != candidateSparse) continue;
				if (config.equals(candidate.getConfig()))
				{
					record = candidate;
					break;
				}
			}
		}

		if (record == null)
		{
			byte typeId = resolveTypeId();
			byte firstTypeId = resolveTypeId();
			record = new TokenRecord(sparse, false);
			TokenRecord newRecord = record;
			obteza.Attribute header = newRecord.header;
			((obteza.TypeHeader) header).id.set(firstTypeId);
			// The typeId is set again after addElement, so the final header value is typeId.
			addChild(newRecord);
			((obteza.TypeHeader) header).id.set(typeId);

			ConfigKey newConfig = newRecord.getConfig();
			ConfigKey requested = config;
			if (newConfig != requested && requested != null)
			{
				byte[] keyBytes = config.data.toByteArray();

				// The target gets the source key length plus 4 bytes, and the source bytes are
				// copied from its start. A 6-byte key gives a 10-byte target with bytes 0 to 5
				// filled.
				newConfig.setSize(keyBytes.length + 4);
				byte[] target = newConfig.data.bytes;
				int targetLength = target.length;
				if (targetLength > 0)
				{
					int keyLength = keyBytes.length;
					System.arraycopy(keyBytes, 0, target, 0, keyLength > targetLength ? targetLength : keyLength);
				}
			}
		}

		return record;
	}

	@Override
	public final void acceptVisitor(otvetili.NodeVisitor visitor)
	{
		int position;
		do
		{
			// Reading stops at end of input, at the first chunk not of type 13, or at a header
			// whose typeId differs from a known non-zero list typeId.
			obteza.BaseHeader chunkHeader = obteza.BaseHeader.parseHeader(visitor);
			if (chunkHeader == null) break;
			if (chunkHeader.typeId() != 13) break;
			obteza.TypeHeader typeHeader = obteza.TypeHeader.parseHeader(visitor);
			byte typeId = resolveTypeId();
			if (typeId != 0 && (byte) typeHeader.id.get() != typeId) break;
			// The loop also ends when reading an entry consumes no bytes, so it cannot spin on the
			// same position.
			position = visitor.position;
			createChild().visit(visitor);
		}
		while (visitor.position > position);
	}

	public byte cachedTypeId;

	/**
	 * The lookup order is the enclosing context's spec, then the cached value, then the first
	 * entry with a non-zero typeId. 0 means none was found.
	 */
	public final byte resolveTypeId()
	{
		garlafen.Section section = (garlafen.Section) findNextInstance(garlafen.Section.class);
		SourceList typeList = null;
		zenberel.SourceRecord spec = (section != null ? section.spec : null);
		if (spec != null)
		{
			byte typeId = spec.getTypeId();
			if (typeId != 0) return typeId;
		}

		byte typeId = cachedTypeId;
		if (typeId != 0) return typeId;
		for (TokenRecord candidate : (Iterable<TokenRecord>) (Iterable) children)
		{
			if (candidate == null) continue;
			byte recordTypeId = (byte) candidate.getTypeId();
			if (recordTypeId == 0) continue;

			if (spec != null)
			{
				// share the typeId with the linked list of the spec
				((obteza.IdEntry) spec.header).id.set(recordTypeId);
				garlafen.Section linked = (garlafen.Section) spec.findNextInstance(garlafen.Section.class);
				if (linked != null) typeList = linked.typeList;
				if (typeList != null)
				{
					typeList.cachedTypeId = recordTypeId;
					for (TokenRecord linkedRecord : (Iterable<TokenRecord>) (Iterable) typeList.children)
						((obteza.TypeHeader) linkedRecord.header).id.set(recordTypeId);
				}
			}

			// The value found is cached, so later calls return it without scanning entries.
			cachedTypeId = recordTypeId;
			return recordTypeId;
		}

		return 0;
	}
}
