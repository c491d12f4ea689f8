// Stand-in for the Kingdee Cosmic class kd.bos.db.tx.TX: starts a transaction on the store.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
