package News;

import com.nh.aex.R;
import com.nh.aex.Utils;

import dlia.AppInfo;
import apk.ApkEntry;

import java.io.File;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Comparator whose ordering is picked by kind; each kind casts both arguments to its own type, so
 * mixing types throws ClassCastException.
 */
public final class SortComparator implements Comparator {

	public final int kind;

	public SortComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		int c = -1;
		switch (kind) {
		case 0:
			String left = (String) lhs;
			left = left.toLowerCase();
			String right = (String) rhs;
			right = right.toLowerCase();
			// Strings containing "config" in any case sort after the rest; otherwise plain
			// case-insensitive order.
			boolean cl = left.contains("config");
			boolean cr = right.contains("config");
			if (cl && !cr) {
				c = 1;
			} else {
				if (cl || !cr) {
					c = ((String) lhs).compareToIgnoreCase((String) rhs);
				}
			}
			return c;
		
		case 1:
			// Descending by the number before the first ':', so "9:a" sorts before "5:b"; a
			// non-numeric prefix throws NumberFormatException.
			Long start = Long.parseLong(((String) lhs).split(":")[0]);
			Long end = Long.parseLong(((String) rhs).split(":")[0]);
			return end.compareTo(start);

		case 2:
			AppInfo it = (AppInfo) lhs;
			AppInfo er = (AppInfo) rhs;
			// Unselected items come first (false < true); ties go by the stored filter method,
			// falling back to label.
			c = Boolean.compare(it.selected, er.selected);
			if (c == 0) {
				// The preference holds the filter id as a string and defaults to filter_install.
				int method = Integer.parseInt(Utils.prefs.getString("filter_method", String.valueOf(R.id.filter_install)));
				if (method == R.id.filter_package) {
					c = it.packageName.compareTo(er.packageName);
				} else if (method == R.id.filter_size) {
					c = Long.compare(it.totalSize, er.totalSize);
				} else if (method == R.id.filter_install) {
					c = Long.compare(it.lastModified, er.lastModified);
				} else {
					c = it.label.compareTo(er.label);
				}
			}
			return c;
	
		case 3:
			// check normal reference eq; null last
			ApkEntry entry = (ApkEntry) lhs;
			ApkEntry other = (ApkEntry) rhs;
			if (entry == other) {
				return 0;
			} else if (entry == null) {
				return 1;
			} else if (other == null) {
				return -1;
			}
			if (entry.dexIndex == -1 && other.dexIndex == -1) {
				// both unranked: compare parsed version arrays
				String[] v1 = entry.pathParts;
				if (v1 == null) {
					// Parsed parts are cached on the entry, so each name is parsed once.
					v1 = entry.pathParts = entry.path.split("/");
				}

				String[] v2 = other.pathParts;
				if (v2 == null) {
					v2 = other.pathParts = other.path.split("/");
				}

				// compare part counts
				int l1 = ApkEntry.classify(v1);
				int l2 = ApkEntry.classify(v2);
				if (l1 != l2) {
					return Integer.compare(l1, l2);
				}
				if (l1 == 3) {
					// only the first part is checked
					String q1 = v1[0];
					String q2 = v2[0];
					// known indices first, lower index first
					int d1 = ApkEntry.dexIndexOf(q1);
					int d2 = ApkEntry.dexIndexOf(q2);
					if (d1 == d2) {
						return 0;
					} else if (d1 >= 0) {
						if (d2 >= 0) {
							return Integer.compare(d1, d2);
						}
						return -1;
					}
					return 1;
				} else {
					// same reference: equal
					if (v1 == v2) {
						return 0;
					}
					// empty arrays last
					int l5 = v1.length;
					int l7 = v2.length;
					if (l5 == 0 && l7 == 0) {
						return 0;
					} else if (l5 == 0) {
						return 1;
					} else if (l7 == 0) {
						return -1;
					}
					// check each version
					c = l5 > l7 ? l7 : l5;
					l2 = 0;
					while (l2 < c) {
						int p = v1[l2].compareTo(v2[l2]);
						// When lengths differ the last shared position is skipped, so ["1","2"] vs
						// ["1","3","0"] falls through to length and returns -1.
						if (p == 0 || (l5 != l7 && l2 >= c - 1)) {
							l2++;
						} else {
							return p;
						}
					}
					// otherwise the shorter array first
					return Integer.compare(l5, l7);
				}
			} else {
				// unranked entries last; otherwise lower rank first
				if (entry.dexIndex == -1) {
					return 1;
				} else if (other.dexIndex == -1) {
					return -1;
				}
				return Integer.compare(entry.dexIndex, other.dexIndex);
			}
		case 4:
			byte[] a = (byte[]) lhs;
			byte[] b = (byte[]) rhs;
			// Shorter arrays first; equal lengths compare signed bytes, so (byte)0x80 (-128) sorts
			// before 0x01.
			if (a.length == b.length) {
				// compare byte by byte
				for (int i = 0; i < a.length; i++) {
					if (a[i] != b[i]) {
						return a[i] - b[i];
					}
				}
				return 0;
			}
			return a.length - b.length;

		case 5:
			File f = (File) lhs;
			File l = (File) rhs;
			// Case-insensitive order of absolute paths.
			return f.getAbsolutePath().compareToIgnoreCase(l.getAbsolutePath());
		
		default:
			File f1 = (File) lhs;
			File f1l = (File) rhs;
			// names containing "config" last
			boolean cf1 = f1.getName().toLowerCase().contains("config");
			boolean cf1l = f1l.getName().toLowerCase().contains("config");
			if (cf1 && !cf1l) {
				c = 1;
			} else {
				if (cf1 || !cf1l) {
					c = f1.getName().compareToIgnoreCase(f1l.getName());
				}
			}
			return c;
		}
	}
}
