/* Host stand-in: the kinds of design metadata (a form's controls, an entity's fields). */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form,
    Entity
}
