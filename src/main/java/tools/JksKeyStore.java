/*
 * Wraps a JksKeyStoreSpi and provider as a KeyStore reporting type "jks".
 */
package tools;

import java.security.KeyStore;
import java.security.Provider;

public final class JksKeyStore extends KeyStore
{
	
	public JksKeyStore(JksKeyStoreSpi keyStoreSpi, Provider provider)
    {
        super(keyStoreSpi, provider, "jks");
    }
}
