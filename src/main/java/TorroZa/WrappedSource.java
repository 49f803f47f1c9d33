/*
 * Presents a delegate ApkEntry under another path, forwarding reads and copying to the delegate.
 * Wrappers sort by the dex index derived from each path. findEntry walks nested wrappers down to
 * an ArchiveEntry, and returns null if the chain ends in any other entry type.
 */
package TorroZa;

import apk.ApkEntry;

import ralnozo.ArchiveEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class WrappedSource extends ApkEntry 
implements Comparable {
  public final static int DEFAULT = 0;
  
  public final ApkEntry delegate;
  public WrappedSource(String path,
   ApkEntry target) {
    super(path);
    delegate = target;
    // The owner and method are copied once here, so later changes to the delegate's owner or
    // method are not picked up.
    owner = delegate.owner;
    method = delegate.method;
  }///end of constructor of WrappedSource

 
  @Override
  public final int compareTo(Object object) {
    // The cast means a comparison against a plain ApkEntry throws ClassCastException.
    ApkEntry other = (WrappedSource) object;
    return Integer.compare(ApkEntry.dexIndexOf(path), ApkEntry.dexIndexOf(other.path));
  }

  @Override
  public final InputStream openStream() {
    return delegate.openStream();
  }

  @Override
  public final long copyTo(OutputStream output) throws IOException {
    return delegate.copyTo(output);
  }
  
  public final ApkEntry findEntry() {
    if (ArchiveEntry.class.isInstance(delegate))
      return delegate;
    final ApkEntry result;
    if (delegate instanceof WrappedSource) {
      result = ((WrappedSource) delegate).findEntry();
    }else {
      result = null;
    }
    return result;
  }//end of findEntry
  
}//end of TorroZa/WrappedSource.java
