/*
 * The scene in which the amounts of an adjustment row are calculated: adding persons, adding them
 * by Excel import, a calculation on the page, a changed ratio or currency of a decision, a changed
 * calculation type. The calculation helpers skip some steps depending on the scene.
 */
package kd.swc.hcdm.common.enums;

/**
 * 计算场景
 */
public enum CalcSceneType {
    /**
     * 添加人员
     */
    ADD_PERSON("1"),
    /**
     * Excel导入添加
     */
    EXCEL_IMPORT_ADD("2"),
    /**
     * 页面计算
     */
    PAGE_CALC("3"),
    /**
     * 定薪修改比例或币种
     */
    DEC_CHANGE_RATIO_OR_CURRENCY("4"),
    /**
     * 修改计算方式
     */
    CHANGE_CALTYPE("5");

    private final String code;

    CalcSceneType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
