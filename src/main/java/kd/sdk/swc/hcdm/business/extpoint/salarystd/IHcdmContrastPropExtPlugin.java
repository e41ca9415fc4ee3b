package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEvent;

/**
 * 对照属性扩展点：按调薪档案取对照属性值，以及选择、下载模板、导入校验时对照属性的附加过滤条件
 */
public interface IHcdmContrastPropExtPlugin {

    /**
     * 取值写回事件的 propValues
     */
    default void loadContrastPropValue(ContrastPropLoadEvent event) {
    }

    /**
     * 过滤条件写入事件的 customerQFilter（配置id -> 过滤条件）
     */
    default void onGetCustomerQFilter(OnGetCustomerQFilterEvent event) {
    }
}
