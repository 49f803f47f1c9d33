/*
 * Mutable set of preformatted strings, one per detail row. Each field stays null until it is
 * filled.
 */
package dlia;

/**
 * Certificate details of one signed file, as shown in the signatures dialog.
 */
public final class SignatureInfo {
	public String fileName;
	public String scheme;
	public String versionName;
	public String created;
	public String expires;
	public String author;
	public String hash;
	public String crc32;
	public String md5;
	public String sha1;
	public String sha256;
}
