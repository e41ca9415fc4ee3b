/*
 * Host stand-in: the print service. It renders nothing: it takes each task's print template (the
 * bos_printtpl row of tplId; its form serves where the task names none), loads the task's rows of
 * that form, makes one attachment detail per row found, and records the work with the printer it
 * was sent to (none for an export) where a run can read it (printed()).
 */
package kd.bos.print.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.stub.Store;

public final class BosPrintServiceHelper {
    private static final List<Printed> PRINTED = Collections.synchronizedList(new ArrayList<>());

    private BosPrintServiceHelper() {
    }

    /** Exports the work as files; the attachment lists them. */
    public static PrtAttach execPrint(PrintWork work) {
        return run(null, work);
    }

    /** Sends the work to a printer. */
    public static void doPrintDirect(String printerId, PrintWork work) {
        run(printerId, work);
    }

    /** Every work the stand-in got, in order. */
    public static List<Printed> printed() {
        return PRINTED;
    }

    private static PrtAttach run(String printerId, PrintWork work) {
        String taskId = String.valueOf(Store.genId());
        PrtAttach attach = new PrtAttach(taskId);
        String fileType = "1".equals(work.getExpType()) ? "pdf" : work.getExpType();
        for (PrintTask task : work.getTaskList()) {
            List<DynamicObject> tpls = task.getTplId() == null || task.getTplId().trim().isEmpty() ? Collections.emptyList()
                    : Store.load("bos_printtpl", Collections.singletonList(task.getTplId()));
            if (tpls.isEmpty()) {
                throw new KDBizException("print template not found: " + task.getTplId());
            }
            DynamicObject tpl = tpls.get(0);
            String formId = task.getFormId() != null ? task.getFormId() : tpl.getString("formid");
            for (DynamicObject row : Store.load(formId, task.getPkIds())) {
                String attachId = String.valueOf(Store.genId());
                String path = "print/" + taskId + "/" + tpl.getString("number") + "_" + row.getPkValue() + "." + fileType;
                attach.getAttachDetail().add(new PrtAttach.AttachDetail(attachId, path, fileType));
            }
        }
        PRINTED.add(new Printed(printerId, work, attach));
        return attach;
    }

    /** One work the stand-in got: the printer (null for an export), the work and the attachment made. */
    public static final class Printed {
        private final String printerId;
        private final PrintWork work;
        private final PrtAttach attach;

        Printed(String printerId, PrintWork work, PrtAttach attach) {
            this.printerId = printerId;
            this.work = work;
            this.attach = attach;
        }

        public String getPrinterId() {
            return printerId;
        }

        public PrintWork getWork() {
            return work;
        }

        public PrtAttach getAttach() {
            return attach;
        }
    }
}
