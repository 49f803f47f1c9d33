package resource;

import entries.ResourceEntry;
import entries.ResourceValue;
import entries.ValueType;

import java.util.HashSet;
import java.util.Iterator;

import loader.ValueLoader;

import pkg.ResourceList;

import mne.DefaultTextValue;
import values.ReferencedTextValue;

import dorronor.ArrayCollection;
import iter.FlatMapIterator;
import dorronor.SingletonIterator;
import iter.EmptyIterator;

/** Expands resource entries into their string values (mode 0) or key strings into entries (mode 1). */
public final class ResourceValueIterator extends FlatMapIterator{
  /**
   * 0 for the entry constructor and 1 for the field-name constructor. It decides both the branch
   * in expand and what payload holds.
   */
  public final int mode;
  
  public ResourceValueIterator(ResourceId holder, Iterator encrypted) {
    super(encrypted);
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
          ResourceEntry data = (ResourceEntry) element;
          ResourceId holder = (ResourceId) payload;
          ResourceValue encryptedResource = data.value();
          if (encryptedResource == null) {
            return EmptyIterator.INSTANCE;
          }
          // Strings are returned directly.
          ValueType type = encryptedResource.type();
          if (type == ValueType.STRING) {
            String string = encryptedResource.stringValue();
            return SingletonIterator.of(string);
          }
          // Other indexed values are read through the list's loader.
          if (!type.isIndexed()) {
            // Only STRING and indexed value types produce output. Every other type yields nothing.
            return EmptyIterator.INSTANCE;
          }
          ResourceList encryptedResources = holder.owner.findListAncestor();
          if (encryptedResources == null) {
            return EmptyIterator.INSTANCE;
          }
          int index = encryptedResource.index();
          ValueLoader encryptedValues = encryptedResources.loader;
          // The loader is created once per list and stored there, so all iterators over that list
          // share it.
          if (encryptedValues == null) {
            encryptedValues = new ValueLoader(encryptedResources);
            encryptedResources.loader = encryptedValues;
          }
          ArrayCollection iter;
          // The shared loader is read and reset under its own lock. Results are copied before
          // clearing, so the next read starts with empty results, an empty visited set and
          // position -1.
          synchronized (encryptedValues) {
            encryptedValues.read(index);
            iter = new ArrayCollection((ArrayCollection) encryptedValues.results);
            ((ArrayCollection) encryptedValues.results).clear();
            ((HashSet) encryptedValues.visited).clear();
            encryptedValues.position = -1;
          }
          Iterator transformed = iter.iterator();
          // Loaded items are expanded again with the same holder, so nested indexed values flatten
          // recursively.
          return new ResourceValueIterator(holder, transformed);
        }
      default:
        {
          ReferencedTextValue type = (DefaultTextValue) element;
          String fieldName = (String) payload;
          return type.referencesOf(ResourceEntry.class, new androidx.emoji2.text.novyi_2(fieldName));
        }
    }
  }
  
  public final Object payload;
}
