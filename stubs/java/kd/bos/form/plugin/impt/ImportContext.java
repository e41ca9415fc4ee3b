/* Host stand-in: the context of an import run; the project reads nothing from it. */
package kd.bos.form.plugin.impt;

public class ImportContext {
}
