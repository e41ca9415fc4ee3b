/* Host stand-in: an open transaction scope; markRollback undoes its work when it closes. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private final java.sql.Savepoint savepoint;
    private boolean rollback;
    private boolean closed;

    TXHandle(java.sql.Savepoint savepoint) {
        this.savepoint = savepoint;
    }

    public void markRollback() {
        rollback = true;
    }

    /** Ends the scope's work as done; closing it later changes nothing more. */
    public void commit() {
        if (!closed) {
            close();
        }
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.close(this, savepoint, rollback);
    }
}
