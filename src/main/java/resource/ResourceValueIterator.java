/*
 * Flattens resource data through FlatMapIterator's expand hook, in one of two modes fixed by the
 * constructor. Mode 0 turns a ResourceId's entries or values into strings. Strings are yielded as
 * they are. Indexed values are loaded through a Holder cached on the owning RecordGroup and
 * expanded again. Mode 1 maps each StyledText key's usages to the ResourceEntry that follows each
 * usage. It yields that entry only when its type name equals the given field name, and null
 * otherwise.
 */
package resource;

import entries.ResourceEntry;
import entries.ResourceValue;
import entries.ValueType;

import java.util.HashSet;
import java.util.Iterator;

import ixrolio.Holder;

import zenberel.FileRecord;
import zenberel.RecordGroup;

import mne.StyledText;

import dorronor.ArrayCollection;
import dorronor.FlatMapIterator;
import dorronor.MappingIterator;
import dorronor.SingletonIterator;
import dorronor.EmptyListIterator;

/** Expands resource entries into their string values (mode 0) or key strings into entries (mode 1). */
public final class ResourceValueIterator extends FlatMapIterator{
  /**
   * Set to 0 by the value constructor and to 1 by the key constructor. The switch in expand treats
   * any value other than 0 as mode 1.
   */
  public final int mode;
  
  public ResourceValueIterator(ResourceId holder, Iterator values) {
    super(values);
    this.mode = 0;
    this.payload = holder;
  }

  public ResourceValueIterator(Iterator group, String fieldName) {
    super(group);
    this.mode = 1;
    this.payload = fieldName;
  }

  @Override
  public final Iterator expand(Object element) {
    switch (mode) {
      case 0:
        {
          // The loader below hands back values, not entries, so both are taken.
          ResourceId holder = (ResourceId) payload;
          ResourceValue value = element instanceof ResourceEntry ? ((ResourceEntry) element).value() : (ResourceValue) element;
          if (value == null) {
            return EmptyListIterator.INSTANCE;
          }
          // Strings are returned directly.
          ValueType type = value.type();
          if (type == ValueType.STRING) {
            String string = value.stringValue();
            return SingletonIterator.of(string);
          }
          // Other indexed values are read through the list's loader.
          if (!type.isIndexed()) {
            return EmptyListIterator.INSTANCE;
          }
          RecordGroup group = holder.owner.findListAncestor();
          if (group == null) {
            return EmptyListIterator.INSTANCE;
          }
          int index = value.index();
          Holder loader = group.loader;
          // The loader is created on first use and stored on the group, so later expansions in the
          // same group reuse it.
          if (loader == null) {
            loader = new Holder(group);
            group.loader = loader;
          }
          ArrayCollection iter;
          // Locking the loader serialises use of its shared extra, aux and position state. Results
          // are copied out before extra and aux are cleared and position is reset to -1, which
          // leaves the loader ready for the next visit.
          synchronized (loader) {
            loader.visit(index);
            iter = new ArrayCollection((ArrayCollection) loader.extra);
            ((ArrayCollection) loader.extra).clear();
            ((HashSet) loader.aux).clear();
            loader.position = -1;
          }
          Iterator transformed = iter.iterator();
          // The loaded items go back through mode 0 with the same holder, so nested entries or
          // values also end up as strings.
          return new ResourceValueIterator(holder, transformed);
        }
      default:
        {
          // The entries keyed by this string (its usages are their key fields) whose type is
          // fieldName.
          StyledText key = (StyledText) element;
          String fieldName = (String) payload;
          return new MappingIterator(key.usages.iterator(), usage -> {
            melrotor.Node entry = ((melrotor.Node) usage).next;
            if (!(entry instanceof ResourceEntry)) return null;
            FileRecord pkg = (FileRecord) entry.findNextInstance(FileRecord.class);
            return pkg != null && fieldName.equals(new ResourceId(pkg, ((ResourceEntry) entry).getResourceId()).getTypeName()) ? entry : null;
          });
        }
    }
  }
  
  /**
   * Holds a ResourceId in mode 0 and the field-name String in mode 1. Expand casts it to match.
   */
  public final Object payload;
}
