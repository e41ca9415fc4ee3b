/* Host stand-in: an open transaction scope; markRollback undoes its work when it closes. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private final java.sql.Savepoint savepoint;
    private boolean rollback;

    TXHandle(java.sql.Savepoint savepoint) {
        this.savepoint = savepoint;
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        TX.close(this, savepoint, rollback);
    }
}
