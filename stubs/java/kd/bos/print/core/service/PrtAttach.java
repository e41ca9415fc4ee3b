/* Host stand-in: the attachment a print service run produced: its task id and one detail per printed file. */
package kd.bos.print.core.service;

import java.util.ArrayList;
import java.util.List;

public class PrtAttach {
    private final String taskId;
    private final List<AttachDetail> attachDetail = new ArrayList<>();

    public PrtAttach(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }

    public static class AttachDetail {
        private final String attachId;
        private final String filePath;
        private final String fileType;

        public AttachDetail(String attachId, String filePath, String fileType) {
            this.attachId = attachId;
            this.filePath = filePath;
            this.fileType = fileType;
        }

        public String getAttachId() {
            return attachId;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFileType() {
            return fileType;
        }
    }
}
