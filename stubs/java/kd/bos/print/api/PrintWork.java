/* Host stand-in: a print work handed to the print service: language, export type ("1" = PDF), extra parameters and its tasks. */
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrintWork {
    private String printLang;
    private String expType;
    private Map<String, Object> extParam;
    private final List<PrintTask> taskList = new ArrayList<>();

    public void add(PrintTask task) {
        taskList.add(task);
    }

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public String getPrintLang() {
        return printLang;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public Map<String, Object> getExtParam() {
        return extParam;
    }

    public void setExtParam(Map<String, Object> extParam) {
        this.extParam = extParam;
    }
}
