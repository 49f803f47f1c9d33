package apk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;

import lanreria.ChannelFile;

/** Entry in an APK file. */
public abstract class ApkEntry {

  /** Name of the Manifest file in an APK. */
  public static final String manifestName = "AndroidManifest.xml";

  /** Name of the Resources file in an APK. */
  public static final String resourcesName = "resources.arsc";
  
  public ApkEntry(String absolutePath) {
    this.path = absolutePath;
    this.displayName = ApkUtils.displayName(absolutePath);
  }

  /**
   * "classes.dex" is index 0. "classesN.dex" gives N, e.g. "classes3.dex" gives 3 through
   * substring(7, length - 4). A non-numeric middle gives -1.
   */
  public static int dexIndexOf(String name) {
    try {
      return name.equals("classes.dex")
          ? 0
          : name.startsWith("classes") && name.endsWith(".dex")
              ? Integer.parseInt(name.substring(7, name.length() - 4))
              : -1;
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  public int priority = 8;

  public int dexIndex = -1;

  public String[] pathParts;

  /** Path to this entry in the APK. */
  public final String path;

  /** Name of this entry as presented to the user. */
  public String displayName;

  /** Archive the entry is read from, if any. */
  public ChannelFile owner;

  /** Compression method the entry is stored with (0 stored, 8 deflate). */
  public int method = ZipEntry.DEFLATED;

  /**
   * Categories are 0 manifest, 1 resources, 2 meta-inf, 3 root dex, 4 lib, 5 res and 6 assets.
   * Empty paths, ignored first parts and everything else give 10. Names are compared exactly, so
   * "META-INF" matches only if already lowercased.
   */
  public static int classify(String[] pathParts) {
    int pathLength = pathParts.length;

    if (pathLength == 0) {
      return 10;
    } else {
      String name = pathParts[0];

      if (name.isEmpty()) {
        return 10;
      } else if (pathLength == 1) {
        // Look for special files in the root directory.
        return manifestName.equals(name)
            ? 0
            : resourcesName.equals(name)
                ? 1
                : name.startsWith("classes") && name.endsWith(".dex") ? 3 : 10;
      } else if ("meta-inf".equals(name)) {
        return 2;
      } else if ("lib".equals(name)) {
        return 4;
      } else if ("res".equals(name)) {
        return 5;
      } else if ("assets".equals(name)) {
        return 6;
      }
    }
    return 10;
  }

  /**
   * Identity is the path alone, and hashCode follows the same rule.
   */
  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ApkEntry)) {
      return false;
    }
    return this.path.equals(((ApkEntry) other).path);
  }

  @Override
  public final int hashCode() {
    return this.path.hashCode();
  }

  public final String displayName() {
    String displayName = this.displayName;
    // Falls back to the path when no display name is set.
    return displayName != null ? displayName : this.path;
  }

  public abstract InputStream openStream();

  /**
   * Copies this element to the specified output stream.
   *
   * @return number of bytes written
   */
  public long copyTo(OutputStream output) throws IOException {
    InputStream input = openStream();
    // The buffer is 1000 * 1024 = 1,024,000 bytes.
    byte[] buffer = new byte[1000 * 1024];
    long totalSize = 0;
    try {
      while (true) {
        int size = input.read(buffer);
        // -1 marks end of stream. A read of 0 also ends the copy.
        if (size <= 0) {
          break;
        }
        output.write(buffer, 0, size);
        totalSize += size;
      }
    } finally {
      // Goes through closeStream so subclasses can change how the stream is released.
      closeStream(input);
    }
    return totalSize;
  }

  /** Closes the stream after reading the element content. */
  public void closeStream(InputStream stream) throws IOException {
    stream.close();
  }

  @Override
  public final String toString() {
    return getClass().getSimpleName() + ": " + path;
  }
}
