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
     * Signs a fixed payload with the private key and checks it with the public key. True only for
     * a matching RSA pair; any error gives false.
     */
    public static boolean verifySignature(KeyPair keyPair){
        try {
            // Generate signature from the keys
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(payload);
            byte[] bt = signature.sign();

            // Test the generated keys
            signature.initVerify(keyPair.getPublic());
            signature.update(payload);
            return signature.verify(bt);
        } catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Private key comes from keys/userKey.pk8, decoded into PKCS#8 RSA; public key from
     * keys/userKey.x509.pem. Returns null on any failure, including a missing file.
     */
    public static KeyPair loadUserKeyPair() {

        try {
            File encodedPrivateKey = new File(getKeysDir(), "userKey.pk8");

            int offset = (int) encodedPrivateKey.length();

            decoding.KeyDecoder input = new decoding.KeyDecoder(new FileInputStream(encodedPrivateKey), offset, offset);
            input.strict = true;

            input.read();
            input.decode();

            byte[] bytes = input.output;


            PKCS8EncodedKeySpec pkcsSpec = new PKCS8EncodedKeySpec(bytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = kf.generatePrivate(pkcsSpec);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate theCert; 
            try (FileInputStream publicKeyStream = new FileInputStream(new File(getKeysDir(), "userKey.x509.pem"))) {
                Collection<? extends Certificate> col = cf.generateCertificates(publicKeyStream);
                Iterator<? extends Certificate> iterator = col.iterator();
                // Only the first certificate is used; an empty file makes next() throw, which
                // yields null.
                theCert = iterator.next();

            }
            PublicKey publicKey = theCert.getPublicKey();
            return new KeyPair(publicKey, privateKey);

        } catch (Exception e) {

            e.printStackTrace();
            return null;

        }

    }

    /**
     * Creates the directory if missing; the mkdirs result is not checked.
     */
    public static File getKeysDir() {
        File dir = new File(Utils.context.get().getFilesDir(), "keys");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
        
    
}
