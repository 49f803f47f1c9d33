/*
 * Holds four numeric ZIP entry header attributes and prints them as a map.
 */
package apk;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Objects;

public final class ZipEntryAttributes {

	  public long dosTime;

	  public int cehVersionMadeBy;

	  public int lfhVersionMadeBy;

	  public int versionExtract;

	  /**
	   * The LinkedHashMap keeps insertion order, so keys always print in the same order, such as
	   * {dos_time=0, ceh_version_made_by=20, lfh_version_made_by=20, version_extract=10}.
	   */
	  @Override public final String toString() {
	    AbstractMap fields = new LinkedHashMap();
	    Long time = dosTime;
	    Objects.requireNonNull(time);
	    fields.put("dos_time", time);
	    Integer cehVersion = cehVersionMadeBy;
	    Objects.requireNonNull(cehVersion);
	    fields.put("ceh_version_made_by", cehVersion);
	    Integer lfhVersion = lfhVersionMadeBy;
	    Objects.requireNonNull(lfhVersion);
	    fields.put("lfh_version_made_by", lfhVersion);
	    Integer extractVersion = versionExtract;
	    Objects.requireNonNull(extractVersion);
	    fields.put("version_extract", extractVersion);
	    return fields.toString();
	  }

	
}
