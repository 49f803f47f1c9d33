package resource;

import entries.ResourceEntry;
import entries.ValueType;

import dorronor.EmptyListIterator;
import dorronor.MappingIterator;

import java.util.Iterator;

import zenberel.FileRecord;

import gryppy.TypeRegistry;

import util.Utils;

import types.EntrySelector;
import garlafen.Section;

import mne.AbstractTextValue;
import mne.SortableValue;

/** A resource ID packed as package, type and entry index, resolved within its owning package. */
public final class ResourceId implements Iterable {

	 public final FileRecord owner;
	  public final int packed;

	
	  public ResourceId(FileRecord owner, int packed) {
			    this.packed = packed;
			    this.owner = owner;
			  }

			  /** Returns the name of this resource's type. */
			  public final String getTypeName() {
			    // Bits 16-23 hold the type index, e.g. 0x7f020001 gives type 0x02. The pool lookup
			    // subtracts one and the pool's indexBase from it.
			    int typeIndex = packed >> 16 & 0xFF;
			    TypeRegistry typeNames = owner.typeRegistry;
			    AbstractTextValue type =
			        (SortableValue) typeNames.getEntry(typeIndex - 1 - typeNames.base.value);
			    return (type != null) ? type.text : null;
			  }

			  /**
			   * Only packed is compared, so IDs with equal packed values are equal even when their
			   * owners differ. hashCode matches this.
			   */
			  @Override public final boolean equals(Object o) {
			    if (this == o) return true;
			    if (!(o instanceof ResourceId)) return false;
			    ResourceId that = (ResourceId) o;
			    return this.packed == that.packed;
			  }

			  @Override public final int hashCode() {
			    return packed;
			  }

			  /**
			   * Plain iteration always asks for postprocessed entries.
			   */
			  @Override public final Iterator iterator() {
			    return entries(true);
			  }

			  /** Returns the first entry name found among the entries of this resource. */
			  public final String getEntryName() {
			    Iterator<ResourceEntry> iterator = entries(false);
			    while (iterator.hasNext()) {
			      ResourceEntry entry = iterator.next();
			      // The key index comes from key, else -1. Entries without a key, or whose key string
			      // cannot be found, are skipped in favour of later ones.
			      int keyIndex =
			          entry.key != null ? entry.key.get()
			                  : -1;
			      String name;
			      FileRecord pkg;
			      AbstractTextValue keyString;
			      if (keyIndex >= 0
			          && (pkg = (FileRecord) entry.findNextInstance(FileRecord.class)) != null
			          && (keyString = pkg.keyStrings.getEntry(keyIndex)) != null
			          && keyString.text
			              != null) {
			        name = keyString.text;
			      } else {
			        continue;
			      }
			      return name;
			    }
			    return null;
			  }

			  /** Returns the entries of this resource, or none if it belongs to another package. */
			  public final Iterator entries(boolean postprocess) {
			    int resId = packed;
			    FileRecord owner = this.owner;
			    // The top byte is the package id, e.g. 0x7f020001 is package 0x7f, type 0x02,
			    // entry 0x0001. IDs of any other package yield no entries here.
			    if ((resId >> 24 & 0xFF) == owner.getId()) {
			      int entryId = resId & 0xffff;
			      int typeIndex = resId >> 16 & 0xff;
			      Section section =
			          owner.resourceMap.sections.getByTypeId((byte) typeIndex);
			      if (section != null)
			        return new MappingIterator(
			            section.typeList.children.iterator(),
			            new EntrySelector(entryId, postprocess));
			    }
			    return EmptyListIterator.INSTANCE;
			  }

			  @Override public final String toString() {
			    StringBuilder builder = new StringBuilder();
			    String ownerName = owner.getName();
			    builder.append(Utils.toHex(packed, 8)).append(" @");
			    if (ownerName != null) builder.append(ownerName).append(':');
			    return builder
			        .append(getTypeName())
			        .append('/')
			        .append(getEntryName())
			        .toString();
			  }

			  /** Returns this resource as a reference string, qualified unless it belongs to the caller. */
			  public final String qualifiedName(FileRecord caller, ValueType type) {
			    StringBuilder builder = new StringBuilder();
			    if (type != null) {
			      // REFERENCE gets '@' and any other non-null type gets '?'. A null type adds no
			      // prefix.
			      builder.append(type == ValueType.REFERENCE ? '@' : '?');
			    }
			    // The owner prefix is left out for the caller's own package and for an empty
			    // owner.
			    if (caller == owner || owner.isEmpty()) {
			      // Resolved reference: no need to fully qualify.
			    } else {
			      String ownerName = owner.getName();
			      if (ownerName != null) {
			        builder.append(ownerName).append(':');
			      }
			    }
			    return builder.append(getTypeName()).append('/').append(getEntryName()).toString();
			  }

	
}
