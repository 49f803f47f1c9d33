/*
 * Serves an APK entry's content from a ZipSource, either as a stream or by having the source write
 * itself out. A lazily loaded source is loaded first on every access.
 */
package apk;

import java.io.IOException;
import java.io.InputStream;

import output.EntryOutput;

import stream.SourceInputStream;

import zip.LazyZipSource;
import zip.ZipSource;

public final class SourceEntry extends ApkEntry {

	  public final ZipSource source;
	  
	  public SourceEntry(String absolutePath, ZipSource input) {
		    super(absolutePath);
		    this.source = input;
		  }

		  @Override
		  public final InputStream openStream() {
		    return new SourceInputStream(getSource().open());
		  }

		  /**
		   * Hands the whole copy to the source instead of the base class's read loop, returning
		   * whatever writeTo reports.
		   */
		  @Override
		  public final long copyTo(EntryOutput output)
		      throws IOException {
		    return getSource().writeTo(output);
		  }

		  /**
		   * All reads go through here, so a LazyZipSource is loaded before open or writeTo is
		   * called on it.
		   */
		  public final ZipSource getSource() {
		    ZipSource source = this.source;
		    if (source instanceof LazyZipSource) {
		      ((LazyZipSource) source).ensureLoaded();
		    }
		    return source;
		  }
		
		
}
