/*
 * A mutable generic holder of two values, filled through either constructor, create or the
 * setters, and passed where one value must travel with another.
 */
package kd.sdk.swc.hcdm.common;

import java.io.Serializable;

/**
 * 键值对：两个值成对传递，如（开始日期，结束日期）、（等级id，档位id）
 */
public class Pair<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private K key;

    private V value;

    public Pair() {
    }

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> Pair<K, V> create(K key, V value) {
        return new Pair<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    /**
     * Pair overrides neither equals nor hashCode, so two pairs with equal parts are distinct as
     * map keys or set members. A null part prints as null: key 3 and value null give (3, null).
     */
    @Override
    public String toString() {
        return "(" + key + ", " + value + ")";
    }
}
