/*
 * Extension point of the confirmation letter print: a plug-in may name the downloaded file and may
 * give the final text of each confirmation person. Both answers go back through the event; a
 * method a plug-in leaves alone keeps the application's default.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AdjConfirmPrintEvent;

/**
 * 调薪确认打印扩展
 */
public interface IAdjConfirmPrintExtService {

    /**
     * 设置下载文件名：写入事件的 fileName，为空时使用默认文件名
     *
     * @param event 打印参数及文件名
     */
    default void setDownLoadFileName(AdjConfirmPrintEvent event) {
    }

    /**
     * 获取最终打印内容：写入事件的 textContentMap（调薪确认人员id -> 文本），为空时使用生成的文本
     *
     * @param event 打印参数及文本内容
     */
    default void getLastPrintContent(AdjConfirmPrintEvent event) {
    }
}
