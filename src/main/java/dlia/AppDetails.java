/*
 * Plain mutable record of an app's display strings; every field is public and starts null.
 */
package dlia;

public final class AppDetails {
	public String label;
	public String name;
	public String versionName;
	public String versionCode;
	public String architecture;
	public String date;
	public String size;
	public String installer;
	public String packageName;
	public String note;
	public String abi;
}
