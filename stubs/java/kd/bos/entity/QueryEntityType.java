/* Host stand-in: the type of a query entity. */
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {
    public QueryEntityType(String name) {
        super(name);
    }
}
