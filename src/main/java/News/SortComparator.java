/*
 * Orders values by one of several rules, chosen by the kind set at construction. Names containing
 * "config" go after the others, and leading numbers before ':' run in descending order. Apps sort
 * by selection and then by a stored preference, ApkEntry values by rank or split path, and byte
 * arrays and files by their own rules. Comparing ApkEntry values also caches their split paths in
 * the entries.
 */
package News;

import com.nh.aex.R;
import com.nh.aex.Utils;

import dlia.AppInfo;
import apk.ApkEntry;

import java.io.File;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

public final class SortComparator implements Comparator {

	public final int kind;

	public SortComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		// The -1 default is kept when only the right name contains "config", which places the left
		// name first.
		int c = -1;
		switch (kind) {
		case 0:
			String left = (String) lhs;
			left = left.toLowerCase();
			String right = (String) rhs;
			right = right.toLowerCase();
			boolean leftConfig = left.contains("config");
			boolean rightConfig = right.contains("config");
			if (leftConfig && !rightConfig) {
				c = 1;
			} else {
				// Reached when both or neither contain "config". For example "base" against
				// "Config.x" keeps -1.
				if (leftConfig || !rightConfig) {
					c = ((String) lhs).compareToIgnoreCase((String) rhs);
				}
			}
			return c;
		
		case 1:
			// For "20:x" against "5:y" this returns 5.compareTo(20), which is negative, so larger
			// numbers come first.
			Long start = Long.parseLong(((String) lhs).split(":")[0]);
			Long end = Long.parseLong(((String) rhs).split(":")[0]);
			return end.compareTo(start);

		case 2:
			AppInfo leftApp = (AppInfo) lhs;
			AppInfo rightApp = (AppInfo) rhs;
			// Unselected apps come before selected ones because false compares below true.
			c = Boolean.compare(leftApp.selected, rightApp.selected);
			if (c == 0) {
				// The preference holds a view id as a string, with the install id as the fallback.
				// Any other id sorts by label.
				int method = Integer.parseInt(Utils.prefs.getString("filter_method", String.valueOf(R.id.filter_install)));
				if (method == R.id.filter_package) {
					c = leftApp.packageName.compareTo(rightApp.packageName);
				} else if (method == R.id.filter_size) {
					c = Long.compare(leftApp.totalSize, rightApp.totalSize);
				} else if (method == R.id.filter_install) {
					c = Long.compare(leftApp.lastModified, rightApp.lastModified);
				} else {
					c = leftApp.label.compareTo(rightApp.label);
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
				// The split is cached in pathParts, so each entry's path is split at most once.
				if (v1 == null) {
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
					// Two negative indices count as equal here. For example 2 against -1 gives -1,
					// and -1 against 4 gives 1.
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
					int len1 = v1.length;
					int len2 = v2.length;
					if (len1 == 0 && len2 == 0) {
						return 0;
					} else if (len1 == 0) {
						return 1;
					} else if (len2 == 0) {
						return -1;
					}
					// check each version
					c = len1 > len2 ? len2 : len1;
					l2 = 0;
					while (l2 < c) {
						int p = v1[l2].compareTo(v2[l2]);
						// When lengths differ, a mismatch at the last shared position is passed
						// over and length decides. For ["a","b"] against ["a","c","d"], c=2, the
						// "b"/"c" mismatch is skipped and the result is compare(2,3) = -1.
						if (p == 0 || (len1 != len2 && l2 >= c - 1)) {
							l2++;
						} else {
							return p;
						}
					}
					// otherwise the shorter array first
					return Integer.compare(len1, len2);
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
			// Arrays of different length order by length alone, shorter first.
			if (a.length == b.length) {
				// compare byte by byte
				for (int i = 0; i < a.length; i++) {
					if (a[i] != b[i]) {
						// Bytes are signed, so 0x80 (-128) sorts before 0x01.
						return a[i] - b[i];
					}
				}
				return 0;
			}
			return a.length - b.length;

		case 5:
			File leftFile = (File) lhs;
			File rightFile = (File) rhs;
			return leftFile.getAbsolutePath().compareToIgnoreCase(rightFile.getAbsolutePath());
		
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
