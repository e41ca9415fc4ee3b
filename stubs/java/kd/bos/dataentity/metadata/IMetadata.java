/* Host stand-in: the platform's metadata root interface (name only). */
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
