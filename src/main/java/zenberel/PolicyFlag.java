/*
 * Defines named option flags, each pairing a text label with a bit mask.
 */
package zenberel;

import java.util.HashMap;

/**
 * Option flag definitions. Each option has a numeric value and text name.
 */
public final class PolicyFlag {
    public final int mask;
    public final String label;

    public PolicyFlag(String label, int mask) {
        this.mask = mask;
        this.label = label;
    }

    /**
     * The nine masks are distinct powers of two from 1 to 256, so each flag takes its own bit and
     * any set of flags ORs into one int without overlap.
     */
    public static final PolicyFlag[] VALUES = {
        new PolicyFlag("public", 1),
        new PolicyFlag("system", 2),
        new PolicyFlag("vendor", 4),
        new PolicyFlag("product", 8),
        new PolicyFlag("signature", 16),
        new PolicyFlag("odm", 32),
        new PolicyFlag("oem", 64),
        new PolicyFlag("actor", 128),
        new PolicyFlag("config", 256),
    };

    static {
        var byLabel = new HashMap<String, PolicyFlag>();
        for (var flag : VALUES) byLabel.put(flag.label, flag);
    }
}
