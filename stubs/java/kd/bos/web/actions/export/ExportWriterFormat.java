/*
 * Host stand-in: the export/import layout of one entity or entry, as the metadata service sends it
 * in JSON: its key and caption, its fields in column order (field key -> "name", "mustinput" and,
 * for decimal fields, "DecimalFormat" with its "precision") and the layouts of its entries.
 */
package kd.bos.web.actions.export;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportWriterFormat {
    public String key;
    public String name;
    public LinkedHashMap<String, Map<String, Object>> properties = new LinkedHashMap<>();
    public List<ExportWriterFormat> next;
}
