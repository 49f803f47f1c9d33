/*
 * Holds three values fixed at construction: owner, a kind number and pool, with no behaviour of
 * its own.
 */
package Abd;

/**
 * Binds a node list to the node that owns it and to the pool that supplies its nodes and arrays.
 */
public final class PoolBinding {
    public final int kind;
    public final Object owner;
    public final Object pool;

    public PoolBinding(Object owner, int kind, Object pool) {
        this.owner = owner;
        this.kind = kind;
        this.pool = pool;
    }
}
