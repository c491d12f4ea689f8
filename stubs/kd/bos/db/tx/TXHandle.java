// Stand-in for the Kingdee Cosmic class kd.bos.db.tx.TXHandle: commits on close unless marked for rollback.
package kd.bos.db.tx;

import kd.bos.standin.Store;

public class TXHandle implements AutoCloseable {
    TXHandle() {
        Store.begin();
    }

    public void markRollback() {
        Store.markRollback();
    }

    @Override
    public void close() {
        Store.end();
    }
}
