/*
 * Loads and checks the user's RSA signing key pair, kept in the app's "keys" directory.
 * loadUserKeyPair builds the private key from userKey.pk8 and the public key from the first
 * certificate in userKey.x509.pem. verifySignature confirms the two belong together by signing and
 * verifying a fixed payload.
 */
package tools;

import com.nh.aex.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.Iterator;

public abstract class KeyUtils {

    public final static byte[] payload = "v_str_eeq".getBytes();
    
    /**
     * Returns true only when a SHA256withRSA signature over payload, made with the private key,
     * verifies with the public key. A mismatched pair or any exception, such as a null pair, gives
     * false.
     */
    public static boolean verifySignature(KeyPair keyPair){
        try {
            // Generate signature from the keys
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(payload);
            byte[] signed = signature.sign();

            // Test the generated keys
            signature.initVerify(keyPair.getPublic());
            signature.update(payload);
            return signature.verify(signed);
        } catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }
    
    public static KeyPair loadUserKeyPair() {

        try {
            File privateKeyFile = new File(getKeysDir(), "userKey.pk8");

            // The file length is cast to int and passed as both size arguments; the decoder's
            // output is then taken as PKCS#8 bytes.
            int size = (int) privateKeyFile.length();

            decoding.KeyDecoder decoder = new decoding.KeyDecoder(new FileInputStream(privateKeyFile), size, size);
            decoder.strict = true;

            decoder.read();
            decoder.decode();

            byte[] bytes = decoder.output;


            PKCS8EncodedKeySpec pkcsSpec = new PKCS8EncodedKeySpec(bytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = kf.generatePrivate(pkcsSpec);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate certificate; 
            try (FileInputStream publicKeyStream = new FileInputStream(new File(getKeysDir(), "userKey.x509.pem"))) {
                Collection<? extends Certificate> certificates = cf.generateCertificates(publicKeyStream);
                Iterator<? extends Certificate> iterator = certificates.iterator();
                // Only the first certificate is used; an empty file makes next() throw, which ends
                // in a null return.
                certificate = iterator.next();

            }
            PublicKey publicKey = certificate.getPublicKey();
            return new KeyPair(publicKey, privateKey);

        } catch (Exception e) {

            e.printStackTrace();
            return null;

        }

    }

    public static File getKeysDir() {
        // Creates the directory on demand, so callers get an existing path unless mkdirs fails.
        File dir = new File(Utils.context.get().getFilesDir(), "keys");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
        
    
}
