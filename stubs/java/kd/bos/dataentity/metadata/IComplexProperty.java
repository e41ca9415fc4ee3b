/* Host stand-in: a property holding one referenced object (base data). */
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
    IDataEntityType getComplexType();
}
