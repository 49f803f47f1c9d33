package TorroZa;

import java.io.Closeable;
import java.util.HashMap;

import dorronor.ArrayCollection;

import tam.Element;
import tam.ManifestParser;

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
       ee.zip.findEntry("AndroidManifest.xml") == null) {
        continue;
      }
      // Parse failures are swallowed and that file is skipped. HashMap order decides which
      // qualifying file is returned; none gives null.
      try {
        ManifestParser a = ee.parseManifest();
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

}//end of class ApkSet
