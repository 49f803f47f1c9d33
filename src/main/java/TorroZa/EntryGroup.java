/*
 * Pairs an ApkEntry with a list of items and an owner ResourceEntry that can be set later, and
 * iteration runs over that list. Equality, hashing and toString depend only on the source path. So
 * two groups with the same path but different items are equal, and a hash set keeps only one of
 * them.
 */
package TorroZa;

import entries.ResourceEntry;

import apk.ApkEntry;

import java.util.Iterator;
import java.util.List;

public final class EntryGroup implements Iterable {
  public final ApkEntry source;
  public final List items;
  public ResourceEntry owner;

  public EntryGroup(ApkEntry entry, List list) {
    source = entry;
    items = list;
  }//end of constructor of EntryGroup

  @Override
  public final Iterator iterator() {
    return items.iterator();
  }

  /**
   * "res/a/b.xml" gives ["res", "a", "b.xml"]. A leading slash yields an empty first segment,
   * while trailing empty segments are dropped.
   */
  public final String[] toSegments() {
    return source.path.split("/");
  }

  @Override
  public final int hashCode() {
    return source.path.hashCode();
  }

  @Override
  public final String toString() {
    return source.path;
  }

  @Override
  public final boolean equals(Object another) {
    final boolean result;
    if (another == this) {
      result = true;
    } else if (another instanceof EntryGroup) {
      EntryGroup that = (EntryGroup) another;
      String path = source.path;
      String otherPath = that.source.path;
      result = path.equals(otherPath);
    } else {
      result = false;
    }
    return result;
  }

}//end of class EntryGroup
