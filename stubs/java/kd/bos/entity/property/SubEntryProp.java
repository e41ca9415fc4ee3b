/* Host stand-in: a sub-entry (rows below an entry row). */
package kd.bos.entity.property;

public class SubEntryProp extends EntryProp {
}
