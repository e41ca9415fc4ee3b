/* Host stand-in: the base of the rows a DataSet gives; the stand-in's Row is its one kind. */
package kd.bos.algo.dataset;

public abstract class AbstractRow {
    public abstract Object get(String field);

    public abstract Long getLong(String field);
}
