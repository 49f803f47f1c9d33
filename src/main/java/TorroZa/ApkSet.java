/*
 * Holds a set of open APK files keyed in a map and treats one of them as the base. findBase
 * chooses it, and mergeModules starts from that choice: it copies every other file's extra entries
 * and the resource-table type chunks that match into the base, then returns the base. The choice
 * follows HashMap iteration order. close must come last: it empties the map, after which findBase
 * returns null and mergeModules throws.
 */
package TorroZa;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import dorronor.ArrayCollection;

import entries.ResourceEntry;
import entries.ResourceValue;
import entries.ValueType;
import garlafen.Section;
import mne.StyledText;
import otvetili.NodeVisitor;
import ralnozo.ArchiveEntry;
import tam.Element;
import tam.PackageNode;
import zenberel.FileRecord;
import zenberel.RecordGroup;
import zenberel.TokenRecord;

public final class ApkSet implements Closeable {
  /**
   * Every method casts the values to ApkFile, so a value of any other type fails with
   * ClassCastException. The keys are never read here.
   */
  public final HashMap files = new HashMap();

  @Override
  public final void close() {
    // Each file is closed before the map is cleared, so no closed file stays reachable through the
    // set.
    for(Object value: files.values()) {
      ApkFile file = (ApkFile) value;
      file.close();
    }
    files.clear();
  }

    public final ApkFile findBase() {
         ArrayCollection candidates = new ArrayCollection(files.values());
    for (Object value: candidates) {
      ApkFile file = (ApkFile) value;
      // A file with neither manifest nor an AndroidManifest.xml entry is skipped.
      if (file.manifest == null &&
       file.archive.getEntry("AndroidManifest.xml") == null) {
        continue;
      }
      // Any exception thrown while parsing or inspecting the manifest is caught, and the loop
      // moves on to the next candidate.
      try {
        PackageNode document = file.parseManifest();
        boolean result = false;
        Element xmlManifest = document.findElement("manifest");
        if (xmlManifest != null) {
          // A manifest element with any split attribute marks a split module. With no manifest
          // element, result stays false, so the file still counts as the base if its document has
          // a root.
          result = xmlManifest.getAttributeValue("split") != null;
        }
        if (!result && document.getRoot() != null) {
          // When several files qualify, the HashMap's iteration order decides which one is
          // returned.
          return file;
        }
      }catch (Exception e){}
    }//end of for
    // Null when no file qualifies, and also when the set is empty.
    return null;
  }///end of findBase

  /**
   * Moves every other module into the base: the files the base lacks (not manifests, tables or
   * signatures), and the type chunks of their resources.arsc, with keys and string values moved
   * to the base's pools. Types the base does not have are left out.
   */
  public final ApkFile mergeModules() throws IOException {
    ApkFile base = findBase();
    if (base == null) {
      throw new IOException("No base APK");
    }
    // A null base table does not stop the copying of archive entries. It only skips the resource
    // merge for every module.
    RecordGroup table = base.getTable();
    for (Object item: files.values()) {
      ApkFile module = (ApkFile) item;
      if (module == base) continue;
      for (ArchiveEntry entry : module.archive.snapshot()) {
        String path = entry.path;
        // Paths the base already has are skipped. So when two modules hold the same path, the
        // first module visited supplies it.
        if (path.equals("AndroidManifest.xml") || path.equals("resources.arsc") || path.startsWith("META-INF/")
            || base.archive.getEntry(path) != null) continue;
        base.archive.add(entry);
      }
      RecordGroup split = module.getTable();
      if (table == null || split == null) continue;
      for (Object p: split.packages.children) {
        FileRecord from = (FileRecord) p;
        FileRecord to = null;
        for (Object q: table.packages.children) {
          // Packages are matched by id, and if several base packages share an id the last one
          // wins.
          if (((FileRecord) q).getId() == from.getId()) to = (FileRecord) q;
        }
        if (to == null) continue;
        for (Object s: from.resourceMap.sections.children) {
          Section section = (Section) s;
          Section target = to.resourceMap.sections.getByTypeId((byte) section.spec.getTypeId());
          if (target == null) continue;
          for (Object r: section.typeList.children) {
            TokenRecord record = (TokenRecord) r;
            // Bit 0 of the first flags byte marks a sparse chunk, and the target chunk for the
            // same config is found or created with that same sparseness.
            boolean sparse = (((obteza.TypeHeader) record.header).flags.data[0] & 1) == 1;
            TokenRecord into = target.typeList.findOrCreate(record.getConfig(), sparse);
            Iterator entries = record.view.iterate(true);
            while (entries.hasNext()) {
              ResourceEntry entry = (ResourceEntry) entries.next();
              ResourceEntry copy = into.view.resolve((short) entry.getResourceId());
              copy.visit(new NodeVisitor(entry.serialize()));
              // The copied key is moved into the target package's key pool. The usage of the old
              // key string is dropped first, so that string no longer counts this reference.
              StyledText key = to.keyStrings.getOrCreate(entry.getKey());
              StyledText old = (StyledText) to.keyStrings.getEntry(copy.key.get());
              if (old != null) old.removeUsage(copy.key);
              copy.key.set(key.position);
              key.addUsage(copy.key);
              // The two value iterators advance in lockstep, which relies on the copy holding the
              // same value sequence as the entry it was filled from.
              Iterator values = entry.valueIterator(false);
              Iterator copies = copy.valueIterator(false);
              while (values.hasNext()) {
                ResourceValue value = (ResourceValue) values.next();
                ResourceValue copied = (ResourceValue) copies.next();
                if (value.type() != ValueType.STRING) continue;
                StyledText text = copied.string();
                if (text != null) text.removeUsage(copied.data);
                // Each string value is re-pointed into the base table's global pool, and its data
                // becomes that string's position there.
                text = table.pool.getOrCreate(value.stringValue());
                copied.data.set(text.position);
                text.addUsage(copied.data);
              }
            }
          }
        }
      }
    }
    // The modules stay in the map and open, and only the base has been changed.
    return base;
  }

}//end of class ApkSet
