/*
 * Holds the static state of the split-by-ABI flow and the signing routine. sign loads a private
 * key and certificate, rewrites the input through ApkWriter into a temporary ".aligned" file
 * beside out, then signs that file into out with apksig.
 */
package apk;

import android.content.res.Resources;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import align.ApkWriter;

import archive.ZipReader;

import com.android.apksig.ApkSigner;
import com.nh.aex.R;
import com.nh.aex.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;

import lanreria.ZipEntryReader;

import tools.FileUtils;
import tools.KeyUtils;

/**
 * State of the split-by-ABI job (the APK and its base name, the ABI dialog, whether to install
 * the results) and the signing every job shares.
 */
public final class ApkSession {
    public static Pair<String, String> source;
    public static AlertDialog dialog;
    public static boolean autoInstall;

    /**
     * Aligns in, then signs it into out with the key chosen in Settings: sign_type 0 is the test
     * key, any other the user key that the keys folder holds.
     */
    public static void sign(File in, File out) throws Exception {
        PrivateKey key;
        X509Certificate certificate;
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        if (Utils.prefs.getInt("sign_type", 0) == 0) {
            Resources res = Utils.context.get().getResources();
            // The raw testkey resource is read whole and parsed as an unencrypted PKCS#8 RSA key;
            // the certificate comes from testkey_x509.
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(FileUtils.readAllBytes(res.openRawResource(R.raw.testkey))));
            try (InputStream pem = res.openRawResource(R.raw.testkey_x509)) {
                certificate = (X509Certificate) factory.generateCertificate(pem);
            }
        } else {
            // A null pair means no user key is available, and signing stops with ApkException
            // before any file is written.
            KeyPair pair = KeyUtils.loadUserKeyPair();
            if (pair == null) {
                throw new ApkException("No signing key");
            }
            key = pair.getPrivate();
            // The certificate is read from userKey.x509.pem in the keys folder, separately from
            // the loaded pair.
            try (InputStream pem = new FileInputStream(new File(KeyUtils.getKeysDir(), "userKey.x509.pem"))) {
                certificate = (X509Certificate) factory.generateCertificate(pem);
            }
        }

        // The aligned copy sits beside out, on the same storage as the result.
        File aligned = new File(out.getPath() + ".aligned");
        ZipReader zip = new ZipReader(in);
        try {
            ApkEntry[] entries = new ApkEntry[zip.entries.length];
            for (int i = 0; i < entries.length; i++) {
                // Every entry reads through the shared zip.data, so zip must stay open until align
                // has finished, which the finally below ensures.
                entries[i] = new ZipEntryReader(zip.data, zip.entries[i]);
            }
            new ApkWriter(aligned, entries).align();
        } finally {
            zip.close();
        }
        try {
            // In apksig the signer name CERT sets the names of the v1 signature files in META-INF.
            ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("CERT", key, Collections.singletonList(certificate)).build();
            new ApkSigner.Builder(Collections.singletonList(signer)).setInputApk(aligned).setOutputApk(out).build().sign();
        } finally {
            // The aligned file is removed whether signing succeeds or throws.
            aligned.delete();
        }
    }
}
