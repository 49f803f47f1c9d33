package TorroZa;

import lanreria.ArchiveEntry;
import lanreria.Output;

import ralnozo.Source;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a new path but forwards reads and writes to delegate. Owner and mode are copied once, at
 * construction.
 */
public final class WrappedSource extends Source 
implements Comparable {
  public final static int DEFAULT = 0;
  
  public final Source delegate;
  public WrappedSource(String dep,
   Source a) {
    super(dep);
    delegate = a;
    owner = delegate.owner;
    mode = delegate.mode;
  }///end of constructor of WrappedSource

 
  @Override
  public final int compareTo(Object ee) {
    // Orders by dexIndexOf of each path. A non-WrappedSource argument throws ClassCastException.
    Source other = (WrappedSource) ee;
    return Integer.compare(Source.dexIndexOf(getPath()), Source.dexIndexOf(other.getPath()));
  }

  @Override
  public final InputStream openStream() {
    return delegate.openStream();
  }

  @Override
  public final long writeTo(Output o) throws IOException {
    return delegate.writeTo(o);
  }
  
  /**
   * Walks nested WrappedSource delegates down to an ArchiveEntry. Returns null when the chain ends
   * in any other Source.
   */
  public final Source findEntry() {
    if (ArchiveEntry.class.isInstance(delegate))
      return delegate;
    final Source result;
    if (delegate instanceof WrappedSource) {
      result = ((WrappedSource) delegate).findEntry();
    }else {
      result = null;
    }
    return result;
  }//end of findEntry
  
  @Override
  public final void writeFrom(InputStream in) throws IOException {
    delegate.writeFrom(in);
  }
  
}//end of TorroZa/WrappedSource.java
