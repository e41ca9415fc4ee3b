/*
 * Host stand-in: transactions on the stand-in's one connection. The outermost scope begins and
 * commits; inner scopes (required or requiresNew alike) are savepoints, so a rolled back inner
 * scope undoes only its own work.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.stub.Store;

public final class TX {
    private static int depth;

    private TX() {
    }

    public static synchronized TXHandle required() {
        return begin();
    }

    public static synchronized TXHandle required(String name) {
        return begin();
    }

    public static synchronized TXHandle requiresNew() {
        return begin();
    }

    public static synchronized TXHandle requiresNew(String name) {
        return begin();
    }

    private static TXHandle begin() {
        try {
            Connection connection = Store.connection();
            if (depth++ == 0) {
                connection.setAutoCommit(false);
            }
            return new TXHandle(connection.setSavepoint());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void close(TXHandle handle, java.sql.Savepoint savepoint, boolean rollback) {
        try {
            Connection connection = Store.connection();
            if (rollback) {
                connection.rollback(savepoint);
            }
            if (--depth == 0) {
                connection.commit();
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
