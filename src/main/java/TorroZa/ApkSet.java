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
  public final HashMap files = new HashMap();

  @Override
  public final void close() {
    // Closes every file, then empties the map, so the set is empty afterwards.
    for(Object g: files.values()) {
      ApkFile ee = (ApkFile) g;
      ee.close();
    }
    files.clear();
  }

    public final ApkFile findBase() {
         ArrayCollection d = new ArrayCollection(files.values());
    for (Object g: d) {
      ApkFile ee = (ApkFile) g;
      // A file with neither splitInfo nor an AndroidManifest.xml entry is skipped.
      if (ee.splitInfo == null &&
       ee.archive.getEntry("AndroidManifest.xml") == null) {
        continue;
      }
      // Parse failures are swallowed and that file is skipped. HashMap order decides which
      // qualifying file is returned; none gives null.
      try {
        PackageNode a = ee.parseManifest();
        boolean result = false;
        Element xmlManifest = a.findElement("manifest");
        if (xmlManifest != null) {
          result = xmlManifest.getAttributeValue("split") != null;
        }
        if (!result && a.getRoot() != null) {
          return ee;
        }
      }catch (Exception e){}
    }//end of for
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
    RecordGroup table = base.getTable();
    for (Object g: files.values()) {
      ApkFile module = (ApkFile) g;
      if (module == base) continue;
      for (ArchiveEntry entry : module.archive.snapshot()) {
        String path = entry.path;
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
          if (((FileRecord) q).getId() == from.getId()) to = (FileRecord) q;
        }
        if (to == null) continue;
        for (Object s: from.resourceMap.sections.children) {
          Section section = (Section) s;
          Section target = to.resourceMap.sections.getByTypeId((byte) section.spec.getTypeId());
          if (target == null) continue;
          for (Object r: section.typeList.children) {
            TokenRecord record = (TokenRecord) r;
            boolean sparse = (((obteza.TypeHeader) record.header).flags.data[0] & 1) == 1;
            TokenRecord into = target.typeList.findOrCreate(record.getSource(), sparse);
            Iterator entries = record.view.iterate(true);
            while (entries.hasNext()) {
              ResourceEntry entry = (ResourceEntry) entries.next();
              ResourceEntry copy = into.view.resolve((short) entry.getResourceId());
              copy.visit(new NodeVisitor(entry.serialize()));
              StyledText key = to.configs.getOrCreate(entry.getKey());
              StyledText old = (StyledText) to.configs.getEntry(copy.key.get());
              if (old != null) old.removeUsage(copy.key);
              copy.key.set(key.position);
              key.addUsage(copy.key);
              Iterator values = entry.valueIterator(false);
              Iterator copies = copy.valueIterator(false);
              while (values.hasNext()) {
                ResourceValue value = (ResourceValue) values.next();
                ResourceValue copied = (ResourceValue) copies.next();
                if (value.type() != ValueType.STRING) continue;
                StyledText text = copied.string();
                if (text != null) text.removeUsage(copied.data);
                text = table.pool.getOrCreate(value.stringValue());
                copied.data.set(text.position);
                text.addUsage(copied.data);
              }
            }
          }
        }
      }
    }
    return base;
  }

}//end of class ApkSet
