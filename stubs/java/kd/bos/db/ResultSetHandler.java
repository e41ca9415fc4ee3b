/* Host stand-in: turns the rows of a SQL query into the caller's result. */
package kd.bos.db;

import java.sql.ResultSet;

@FunctionalInterface
public interface ResultSetHandler<T> {
    T handle(ResultSet resultSet) throws Exception;
}
