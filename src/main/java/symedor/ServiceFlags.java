/*
 * Supplies the flag bits LocaleDelegate adds on SDK 24 and above.
 */
package symedor;

public abstract class ServiceFlags {

    public static int metadataFlag() {
        return 512;
    }
}
