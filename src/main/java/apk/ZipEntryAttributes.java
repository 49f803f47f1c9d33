package apk;

import format.Checks;
import format.KeyValueFormatter;

import java.util.AbstractMap;

public final class ZipEntryAttributes {

	  public long dosTime;

	  public int cehVersionMadeBy;

	  public int lfhVersionMadeBy;

	  public int versionExtract;

	  /**
	   * Each primitive is boxed before going into the formatter's map, so these null checks always
	   * pass.
	   */
	  @Override public final String toString() {
	    KeyValueFormatter formatter = new KeyValueFormatter();
	    Long time = dosTime;
	    Checks.requireNonNull(time);
	    AbstractMap fields = formatter.fields;
	    fields.put("dos_time", time);
	    Integer cehVersion = cehVersionMadeBy;
	    Checks.requireNonNull(cehVersion);
	    fields.put("ceh_version_made_by", cehVersion);
	    Integer lfhVersion = lfhVersionMadeBy;
	    Checks.requireNonNull(lfhVersion);
	    fields.put("lfh_version_made_by", lfhVersion);
	    Integer extractVersion = versionExtract;
	    Checks.requireNonNull(extractVersion);
	    fields.put("version_extract", extractVersion);
	    return formatter.toString();
	  }

	
}
