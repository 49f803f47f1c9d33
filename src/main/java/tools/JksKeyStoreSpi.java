/*
 * Reads a key store as a read-only KeyStoreSpi. engineLoad parses the whole stream into entries,
 * keyed by lower-cased alias in file order, and checks the trailing digest when a password is
 * given. engineGetKey later recovers a private key with the key password on demand. Every lookup
 * lower-cases the alias, so lookups ignore case, and engineAliases returns the lower-case forms.
 * All write operations throw.
 */
package tools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;

import javax.crypto.EncryptedPrivateKeyInfo;

/**
 * Reads keystores of the Sun "JKS" format, which Android has no provider for: magic 0xFEEDFEED,
 * version 1 or 2, private-key entries protected with the SHA-1 keystream scheme, trusted
 * certificates, and a SHA-1 integrity digest keyed with the store password.
 */
public final class JksKeyStoreSpi extends KeyStoreSpi {

    /**
     * The data of one alias: its creation date, and either a protected key with its chain or a
     * trusted certificate as a one-element chain.
     */
    public static final class Entry {
        public Date date;
        // Protected key bytes (EncryptedPrivateKeyInfo); null for a trusted certificate
        public byte[] protectedKey;
        public Certificate[] chain;
    }

    /**
     * Keeps aliases in file order; a repeated alias replaces the earlier entry but keeps its
     * position.
     */
    public final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();

    private static byte[] passwordBytes(char[] password) {
        // Each char becomes two bytes, high byte first: 'A' (0x0041) gives 0x00 then 0x41.
        byte[] bytes = new byte[password.length * 2];
        for (int i = 0; i < password.length; i++) {
            bytes[i * 2] = (byte) (password[i] >> 8);
            bytes[i * 2 + 1] = (byte) password[i];
        }
        return bytes;
    }

    private static Certificate readCertificate(DataInputStream in, int version) throws IOException, CertificateException {
        // Version 1 stores no type string and X.509 is assumed; version 2 stores the type before
        // each certificate.
        String type = version == 2 ? in.readUTF() : "X.509";
        byte[] encoded = new byte[in.readInt()];
        in.readFully(encoded);
        return CertificateFactory.getInstance(type).generateCertificate(new ByteArrayInputStream(encoded));
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        // Cleared first, so a null stream leaves an empty store.
        entries.clear();
        if (stream == null) {
            return;
        }
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        if (password != null) {
            // The digest starts with the password bytes and the fixed string, before any byte of
            // the file.
            md.update(passwordBytes(password));
            md.update("Mighty Aphrodite".getBytes("UTF8"));
        }
        // Every byte read through in also goes into md, so the digest covers the file from the
        // magic number through the last entry.
        DataInputStream in = new DataInputStream(new java.security.DigestInputStream(stream, md));
        if (in.readInt() != 0xFEEDFEED) {
            throw new IOException("Invalid keystore format");
        }
        int version = in.readInt();
        if (version != 1 && version != 2) {
            throw new IOException("Invalid keystore version: " + version);
        }
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int tag = in.readInt();
            String alias = in.readUTF();
            Entry entry = new Entry();
            entry.date = new Date(in.readLong());
            if (tag == 1) {
                entry.protectedKey = new byte[in.readInt()];
                in.readFully(entry.protectedKey);
                entry.chain = new Certificate[in.readInt()];
                for (int j = 0; j < entry.chain.length; j++) {
                    entry.chain[j] = readCertificate(in, version);
                }
            } else if (tag == 2) {
                entry.chain = new Certificate[]{readCertificate(in, version)};
            } else {
                throw new IOException("Unrecognized keystore entry: " + tag);
            }
            entries.put(alias.toLowerCase(), entry);
        }
        // Without a password the trailing 20 bytes are neither read nor checked.
        if (password != null) {
            byte[] computed = md.digest();
            byte[] stored = new byte[20];
            // Read from the plain stream, so the stored digest does not enter the computed one.
            new DataInputStream(stream).readFully(stored);
            if (!MessageDigest.isEqual(computed, stored)) {
                throw new IOException("Keystore was tampered with, or password was incorrect");
            }
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        Entry entry = entries.get(alias.toLowerCase());
        // An unknown alias or a certificate-only entry gives null rather than an exception.
        if (entry == null || entry.protectedKey == null) {
            return null;
        }
        byte[] data;
        try {
            data = new EncryptedPrivateKeyInfo(entry.protectedKey).getEncryptedData();
        } catch (IOException e) {
            throw new UnrecoverableKeyException("Bad key encoding");
        }
        // salt (20) | key xored with the keystream | SHA-1 check (20)
        byte[] passwd = passwordBytes(password);
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // The first 20 bytes are the salt and seed the keystream.
        byte[] digest = Arrays.copyOfRange(data, 0, 20);
        // The plain text is the data less the 20-byte salt and the 20-byte check: 1258 bytes of
        // data give 1218.
        byte[] plain = new byte[data.length - 40];
        // Each round makes the next 20 keystream bytes as SHA-1 of the password and the previous
        // digest; the last round is cut short, so 1218 bytes take 61 rounds, the last using 18
        // bytes.
        for (int off = 0; off < plain.length; off += 20) {
            md.update(passwd);
            md.update(digest);
            digest = md.digest();
            for (int i = 0; i < 20 && off + i < plain.length; i++) {
                plain[off + i] = (byte) (data[20 + off + i] ^ digest[i]);
            }
        }
        md.update(passwd);
        md.update(plain);
        // The check is SHA-1 of the password and the plain text, compared with the last 20 bytes;
        // a wrong password fails here.
        if (!MessageDigest.isEqual(md.digest(), Arrays.copyOfRange(data, data.length - 20, data.length))) {
            throw new UnrecoverableKeyException("Cannot recover key");
        }
        // The PKCS#8 bytes are tried with each factory in turn, and the first that parses them
        // wins.
        for (String algorithm : new String[]{"RSA", "EC", "DSA"}) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(plain));
            } catch (Exception ignored) {
            }
        }
        throw new UnrecoverableKeyException("Unknown key algorithm");
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Entry entry = entries.get(alias.toLowerCase());
        // Certificate-only entries report no chain; for key entries a copy of the array is
        // returned, so callers cannot change the stored chain.
        return entry == null || entry.protectedKey == null ? null : entry.chain.clone();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Entry entry = entries.get(alias.toLowerCase());
        // The first chain element for a key entry, the only certificate for a trusted entry, and
        // null for an empty chain.
        return entry == null || entry.chain.length == 0 ? null : entry.chain[0];
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        Entry entry = entries.get(alias.toLowerCase());
        // A copy, so callers cannot change the stored date.
        return entry == null ? null : new Date(entry.date.getTime());
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Read-only keystore");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Read-only keystore");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new KeyStoreException("Read-only keystore");
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new KeyStoreException("Read-only keystore");
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(entries.keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return entries.containsKey(alias.toLowerCase());
    }

    @Override
    public int engineSize() {
        return entries.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        Entry entry = entries.get(alias.toLowerCase());
        return entry != null && entry.protectedKey != null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        Entry entry = entries.get(alias.toLowerCase());
        return entry != null && entry.protectedKey == null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (java.util.Map.Entry<String, Entry> e : entries.entrySet()) {
            // The first entry in file order whose first certificate equals cert, for key and
            // trusted entries alike.
            if (e.getValue().chain.length > 0 && e.getValue().chain[0].equals(cert)) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException {
        throw new IOException("Read-only keystore");
    }
}
