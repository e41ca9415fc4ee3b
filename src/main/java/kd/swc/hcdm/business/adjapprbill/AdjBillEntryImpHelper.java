/*
 * Supports importing rows into the salary adjustment approval bill's entry: it reshapes the
 * generated Excel import template and runs the batch queries that the import needs to match and
 * check rows. reDrawColProperty works on the active sheet of a streaming workbook. It reads field
 * keys from row 2 and display names from row 4, centres row 3, and sets text format on the
 * columns. It also attaches cell comments taken from an annotation enum or from control tips found
 * by reflection. The other static methods are lookups through SWCDataServiceHelper instances bound
 * to entity names, or calls into domain services from DomainFactory, returning arrays or id-keyed
 * maps. No mutable state is shared; the helpers in static fields are built once when the class
 * loads.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.ReflectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.LastDecAdjSalaryParam;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.enums.AdjImportAnnotationType;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.formplugin.imports.DynamicEntryImportStartEdit;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFDrawing;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * @description:调薪审批单行数据导入帮助类
 */
public class AdjBillEntryImpHelper {

    private static Log logger = LogFactory.getLog(AdjBillEntryImpHelper.class);

    /**
     * Prefix that template field keys carry; setTipsFromAdjapprperson strips the same literal to
     * reach the keys of the controls.
     */
    private static String preFix = "dy_";

    private static String showNameCol = "dy_standarditem,dy_grade,dy_rank";

    /**
     * Field whose header gets a leading '*' and red font; it is tested with String.contains, so
     * the field key must appear inside this string.
     */
    private static String changeToMustInputField = "dy_number";

    /**
     * Comma-separated fields whose '*' mark is removed and whose font is set to black; matched
     * with contains against each field key.
     */
    private static String noMustInputField = "dy_salbsed,dy_frequency";

    //fields that get an annotation in the import template
    private static String annotationField = "dy_frequency,dy_grade,dy_rank," +
            "dy_calctype,dy_actualrange,dy_actualamount,dy_amount,dy_currency";

    //hrpi_employee service helper
    private static SWCDataServiceHelper employeeService = new SWCDataServiceHelper("hrpi_employee");

    //hcdm_salaystructure service helper
    private static SWCDataServiceHelper structService = new SWCDataServiceHelper("hcdm_salaystructure");

    //hcdm_salarystandard service helper
    private static SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_salarystandard");

    //hcdm_adjfileinfo
    private static SWCDataServiceHelper adjFileService = new SWCDataServiceHelper("hcdm_adjfileinfo");

    //hsbs_calfrequency
    private static SWCDataServiceHelper frequencyService = new SWCDataServiceHelper("hsbs_calfrequency");

    /**
     * Comma-separated entry column keys without the dy_ prefix, named for fixed salary: it has
     * grade and rank but no calctype or range columns.
     */
    private static String fixSalaryCol = "number,name,adjfile,standarditem,grade,rank,amount,"
            + "issend,salbsed,remark,frequency,currency";

    /**
     * Comma-separated column keys named for adjusted salary: it adds calctype, suggested and
     * actual range and amount, and reason, but has no grade or rank.
     */
    private static String adjSalaryCol = "number,name,adjfile,standarditem,calctype,currency,"
            + "suggestminrange,suggestmaxrange,suggestminamount,suggestmaxamount,"
            + "actualrange,actualamount,amount,salbsed,reason,frequency";

    /**
     * Property list for both adjustment file queries, so getAdjFileList and
     * getAdjFileVersionWithPerm return rows of the same shape; the dotted paths load fields of the
     * referenced employee, person, structure and standard scheme in one query.
     */
    private static String adjfileInfoProp = "id,employee,employee.empnumber,employee.id,person,person.name,"
            + "person.id,depemp,depemp.id,status,iscurrentversion,datastatus,number,empposorgrel,empposorgrel.company,"
            + "empposorgrel.adminorg,boid,bsled,org,salaystructure,salaystructure.id,"
            + "stdscm,stdscm.id,stdscm.name,stdscm.sourcevid,country,country.id,empgroup,depcytype,assoadminorg,sourcevid";

    /**
     * Empty body: calling it leaves the containers unchanged.
     */
    @Deprecated
    public static void importTempleExcludeCol(String salaryadjrsnType, List<EntryColumnContainer> containers) {
    }

    /**
     * get the salaryadjrsnType
     *
     * @param event
     * @return salaryadjrsnType
     */
    public static String getSalaryadjrsnType(EventObject event) {
        // The event source must be a DynamicEntryImportStartEdit, or the cast throws
        // ClassCastException.
        IFormView view = ((DynamicEntryImportStartEdit) event.getSource()).getView();
        // The bill page id arrives as the custom param entryview of the import form; it finds the
        // parent view, which holds salaryadjrsn.
        String billPageId = (String) ((DynamicEntryImportStartEdit) event.getSource()).getView().getFormShowParameter()
                .getCustomParam("entryview");
        // The adjustment reason is read from the bill's model, not from the import view's own
        // model.
        DynamicObject salaryAdjRsn = (DynamicObject) view.getViewNoPlugin(billPageId).getModel()
                .getValue("salaryadjrsn");
        if (salaryAdjRsn == null) {
            // With no reason selected the DECATTRTYPE code is returned, which makes
            // reDrawColProperty pick the _dec annotations and write the frequency note.
            return AdjAttributionType.DECATTRTYPE.getCode();
        }
        return salaryAdjRsn.getString("attributiontype");
    }


    /**
     * get getSalayStructure
     * @param structIds
     * @return DynamicObject[]
     */
    public static DynamicObject[] getSalayStructure(Set<Long> structIds) {
        // Loads structures together with their entry rows' standard items, so callers can see
        // which standard items each structure holds.
        QFilter filter = new QFilter("id", "in", structIds);
        return structService.query("id,name,entryentity,entryentity.standarditem", new QFilter[]{filter});
    }

    /**
     * get getStdTableIdToNameMap
     * @param ids
     * @return Map<Long , String>
     */
    public static Map<Long, String> getStdTableIdToNameMap(Set<Long> ids) {
        DynamicObject[] dyns = stdTableService.query("id,name",
                new QFilter[]{new QFilter("id", "in", ids)});
        // When an id repeats, the first name is kept; without the merge function, toMap would
        // throw IllegalStateException on a duplicate key.
        Map<Long, String> resultMap = Arrays.stream(dyns).collect(Collectors.toMap(obj -> obj.getLong("id"),
                obj -> obj.getString("name"), (k1, k2) -> k1));
        return resultMap;
    }

    /**
     * @param names
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @Description get the frequency
     */
    public static DynamicObject[] getFrequencyByName(Set<String> names) {
        QFilter filter = new QFilter("name", "in", names);
        // Only enabled frequencies match, so a disabled frequency name in the file brings back no
        // row.
        filter.and("enable", "=", "1");
        DynamicObject[] dynamicObjects = frequencyService.query("name,type,coefficient,areatype,country,country.id",
                new QFilter[]{filter});
        return dynamicObjects;
    }

    /**
     * get getUseRankFlag
     * @param resultMap
     * @return Map<Long, Map<Long, Boolean>>
     */
    public static Map<Long, Map<Long, Boolean>> getUseRankFlag(Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        // Regroups the match results by standard table vid into lists of inner keys, skipping null
        // results and null or non-positive vids. Example: {1:{10:vid 7}, 2:{11:vid 7, 12:vid 0}}
        // gives {7:[10,11]}; key 12 is dropped.
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(resultMap.size());
        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> entry : resultMap.entrySet()) {
            Map<Long, SalaryStdMatchResultNew> subMap = entry.getValue();
            for (Map.Entry<Long, SalaryStdMatchResultNew> subEntry : subMap.entrySet()) {
                SalaryStdMatchResultNew ssr = subEntry.getValue();
                if (ObjectUtils.isNotEmpty(ssr) && ObjectUtils.isNotEmpty(ssr.getStdTableVid()) && ssr.getStdTableVid() > 0) {
                    List<Long> list = stdItemMap.computeIfAbsent(ssr.getStdTableVid(), val->Lists.newArrayListWithCapacity(8));
                    list.add(subEntry.getKey());
                }
            }
        }
        SalaryStdApplicationService saStdService =
                DomainFactory.getInstance(SalaryStdApplicationService.class);
        // The rank flags themselves come from the salary standard service; the nesting of the
        // returned map is defined there.
        Map<Long, Map<Long, Boolean>> isOpenRankMap = saStdService.getSalaryItemUseRankFlag(stdItemMap);
        return isOpenRankMap;
    }

    public static DynamicObject[] getEmployeeByEmpnumber(Set<String> employeeNumbers) {
        // No version filter is applied, so every version row for an employee number comes back,
        // each carrying iscurrentversion and datastatus.
        QFilter filter = new QFilter("empnumber", "in", employeeNumbers);
        DynamicObject[] dynamicObjects = employeeService.query("empnumber, person.id, person.name,iscurrentversion,datastatus",
                new QFilter[]{filter});
        return dynamicObjects;
    }

    /**
     * Loads the current-version adjustment files, with a status in VALIDATE_STATUS, of the given
     * employees, plus any permission filters the caller passes.
     */
    public static DynamicObject[] getAdjFileList(Long orgId, Set<Long> employeeIds, QFilter[] adjFilePermFilter) {
        // Starts empty so the base filter comes first and permission filters are appended after
        // it; each element of the array is applied as a further condition of the query.
        QFilter[] allFilter = new QFilter[]{};
        // 查询当前版本
        QFilter qFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        qFilter.and("employee.id", "in", employeeIds);
        qFilter.and("status", "in", CommonHcdmBizHelper.VALIDATE_STATUS);

        logger.info("import adjFileNumber qFilter:{}", JSON.toJSONString(qFilter));
        allFilter = ArrayUtils.addAll(allFilter, new QFilter[]{qFilter});
        // A null or empty permission array leaves only the base filter.
        if (ArrayUtils.isNotEmpty(adjFilePermFilter)) {
            logger.info("import adjFileNumber permissionFilter:{}", JSON.toJSONString(adjFilePermFilter));
            allFilter = (QFilter[]) ArrayUtils.addAll(allFilter, adjFilePermFilter);
        }
        logger.info("import adjFileNumber allFilter:{}", JSON.toJSONString(allFilter));
        return adjFileService.query(adjfileInfoProp, allFilter);
    }

    /**
     * 获取除了当前版本外的调薪档案，并增加了权限过滤
     * @param orgId
     * @param employeeIds
     * @param adjFilePermFilter
     * @return
     */
    public static DynamicObject[] getAdjFileVersionWithPerm(Long orgId, Set<Long> employeeIds, QFilter[] adjFilePermFilter) {
        // Same pattern as getAdjFileList, but for non-current versions with status C or D,
        // datastatus 1, 0 or 2, and enable 1.
        QFilter[] allFilter = new QFilter[]{};
        // 查询已失效版本
        QFilter qFilter = new QFilter("iscurrentversion", "=", Boolean.FALSE);
        qFilter.and("employee.id", "in", employeeIds);
        qFilter.and("status", "in", new String[] {"C","D"});
        qFilter.and("datastatus", "in", new String[]{"1", "0", "2"});
        // 只取已启用的版本
        qFilter.and("enable", "=", "1");
        allFilter = ArrayUtils.addAll(allFilter, new QFilter[] {qFilter});
        if (ArrayUtils.isNotEmpty(adjFilePermFilter)) {
            allFilter = ArrayUtils.addAll(allFilter, adjFilePermFilter);
        }
        return adjFileService.query(adjfileInfoProp, allFilter);
    }

    /**
     * Must run on a template that has already been written: rows 1 to 4 of the active sheet must
     * exist, and row 2 must hold a key in every column that row 4 counts, or a
     * NullPointerException follows. salaryadjrsnType chooses between the _dec and _adj annotations
     * and decides whether the frequency note is written.
     */
    public static void reDrawColProperty(SXSSFWorkbook wb, String salaryadjrsnType) {

        // Controls of the entry grid keyed by field key, used below to copy their tips into header
        // comments.
        Map<String, ControlAp> controlMap = DecAdjApprCreateGridHelper.getControlApMap();
        // create userdefined font
        Font redFont = wb.createFont();
        redFont.setColor(IndexedColors.RED.getIndex());
        Font blackFont = wb.createFont();
        blackFont.setColor(IndexedColors.BLACK.getIndex());
        blackFont.setBold(false);
        blackFont.setFontName(ResManager.loadKDString("宋体", "AdjBillEntryImpHelper_2",
                "swc-hcdm-business",
                new Object[0]));

        SXSSFSheet sheet = wb.getSheetAt(wb.getActiveSheetIndex());
        //add annotation
        SXSSFDrawing drawingPatriarch = sheet.createDrawingPatriarch();
        SXSSFRow twoRow = sheet.getRow(1);
        // set HorizontalAlign center style
        setVerticalAndHorizonStyle(sheet);
        setColStyle(wb, sheet);

        // row 4 holds the column display names, row 2 the field keys
        SXSSFRow fieldNameRow = sheet.getRow(4);
        SXSSFRow fieldRow = sheet.getRow(2);
        // The column count comes from the field-key row; name cells beyond that count are never
        // visited.
        int cellColNum = fieldRow.getPhysicalNumberOfCells();
        String annotationKey;
        for (int i = 0; i < cellColNum; i++) {

            SXSSFCell cell = fieldNameRow.getCell(i);
            if (cell != null) {
                String colName = cell.getStringCellValue();
                // Assumes that a field-key cell exists wherever a display-name cell exists.
                String field = fieldRow.getCell(i).getStringCellValue();
                //init annotation
                if (StringUtils.isNotBlank(colName) && StringUtils.isNotBlank(field)
                        && annotationField.contains(field)) {

                    annotationKey = field;
                    //固定工资项，薪档和薪级需要根据调薪原因的调薪属性，来判断使用不同的注释
                    if ("dy_grade,dy_rank".contains(field) && AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)) {
                        annotationKey = field + "_dec";
                    }
                    if ("dy_grade,dy_rank".contains(field)  && AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)) {
                        annotationKey = field + "_adj";
                    }
                    String comStr = AdjImportAnnotationType.getDisplayNameByCode(annotationKey);

                    // The comment box is anchored at the header cell and spans 3 columns and 6
                    // rows from it.
                    Comment comment = drawingPatriarch.createCellComment(new XSSFClientAnchor(cell.getColumnIndex(),
                            cell.getRowIndex(), cell.getColumnIndex() + 3, cell.getRowIndex() + 6,
                            cell.getColumnIndex(), cell.getRowIndex(), cell.getColumnIndex() + 3, cell.getRowIndex() + 6));

                    comment.setString(new XSSFRichTextString(comStr));
                    comment.setAuthor("example");
                    cell.setCellComment(comment);
                }

                //set a note in row 1 for the dy_frequency column
                if ( AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType) &&
                        StringUtils.isNotBlank(field)
                        && field.equals("dy_frequency")) {
                    SXSSFCell twoCell = twoRow.getCell(i);
                    if (twoCell == null){
                        twoCell = twoRow.createCell(i);
                    }
                    twoCell.setCellValue(ResManager.loadKDString("频度、薪等、薪档是否必填请参考批注信息。",
                            "AdjBillEntryImpHelper_3",
                            "swc-hcdm-business",
                            new Object[0]));
                }

                // red font to must input field
                if (StringUtils.isNotBlank(colName) && changeToMustInputField.contains(field) && !colName.contains("*")) {
                    CellStyle cellStyle = cell.getCellStyle();
                    cell.setCellValue("*" + colName);
                    cellStyle.setFont(redFont);
                }

                //black font and no required mark for optional fields
                if (StringUtils.isNotBlank(colName) && noMustInputField.contains(field) && colName.contains("*")) {
                    CellStyle cellStyle = cell.getCellStyle();
                    // Drops the first character, which is the required mark when it leads, so
                    // "*Frequency" becomes "Frequency".
                    cell.setCellValue(colName.substring(1));
                    cellStyle.setFont(blackFont);
                }

                //金额栏位取消必填标识
                if (StringUtils.isNotBlank(colName) && "dy_amount".contains(field) && colName.contains("*")) {
                    CellStyle cellStyle = cell.getCellStyle();
                    cell.setCellValue(colName.substring(1));
                    cellStyle.setFont(blackFont);
                }
                // set tips for cell
                setTipsFromAdjapprperson(field, cell, controlMap, drawingPatriarch);
            }
        }
    }

    private static void setTipsFromAdjapprperson(String field, SXSSFCell cell,
            Map<String, ControlAp> controlMap, SXSSFDrawing drawingPatriarch) {
        // Removes the template prefix so the key matches the control map, e.g. dy_amount becomes
        // amount.
        String key = field.startsWith("dy_")
                ? field.substring("dy_".length()) : field;
        // 补充帮助窗口
        if (MapUtils.isNotEmpty(controlMap) && controlMap.containsKey(key)) {
            try {
                ControlAp controlAp = controlMap.get(key);

                // getMethod throws NoSuchMethodException instead of returning null, so a control
                // with no getCtlTips ends in the log entry below.
                final Method apMethod = controlAp.getClass().getMethod("getCtlTips");
                if (apMethod != null) {
                    Object apTip = apMethod.invoke(controlAp);
                    if (apTip instanceof Tips) {
                        String tips = ((Tips) apTip).getContent().getLocaleValue();
                        if (StringUtils.isNotBlank(tips)) {
                            Comment comment = cell.getCellComment();
                            if (comment == null) {
                                comment = drawingPatriarch.createCellComment(new XSSFClientAnchor(cell.getColumnIndex(),
                                        cell.getRowIndex(),
                                        cell.getColumnIndex() + 3, cell.getRowIndex() + 6,
                                        cell.getColumnIndex(), cell.getRowIndex(),
                                        cell.getColumnIndex() + 3, cell.getRowIndex() + 6));
                                cell.setCellComment(comment);
                            }
                            // Turns the literal backslash-r backslash-n text stored in the tip
                            // into a real line break, so the comment shows separate lines.
                            tips = tips.replaceAll("\\\\r\\\\n", "\r\n");
                            comment.setString(new XSSFRichTextString(tips));
                            comment.setAuthor("example");
                        }
                    }
                }
            } catch (NoSuchMethodException ex) {
                // Every reflection failure is only logged; the header stays as it was and template
                // generation goes on.
                logger.error("setTipsFromAdjapprperson error:", ex);
            } catch (IllegalAccessException ex) {
                logger.error("setTipsFromAdjapprperson error:", ex);
            } catch (InvocationTargetException ex) {
                logger.error("setTipsFromAdjapprperson error:", ex);
            }
        }
    }

    /**
     * when create template excel set HorizonStyle
     *
     * @param sheet
     */
    private static void setVerticalAndHorizonStyle(SXSSFSheet sheet) {
        // Row 3 holds the merged group headers; each cell found there gets centre alignment.
        SXSSFRow megreRow = sheet.getRow(3);
        for (int i = 0; i < megreRow.getPhysicalNumberOfCells(); i++) {
            SXSSFCell cell = megreRow.getCell(i);
            if (cell != null) {
                CellStyle style = cell.getCellStyle();
                style.setAlignment(HorizontalAlignment.CENTER);
            }
        }
    }

    private static void setColStyle(SXSSFWorkbook wb, SXSSFSheet sheet) {
        DataFormat fmt = wb.createDataFormat();
        // define the style, define the format of the excel column
        CellStyle colCellStyle = wb.createCellStyle();
        // Format "@" makes Excel keep typed values as text, so codes such as employee numbers keep
        // leading zeros.
        colCellStyle.setDataFormat(fmt.getFormat("@"));

        SXSSFRow fieldRow = sheet.getRow(2);
        // The count comes from row 4 but the keys are read from row 2, so row 2 needs a cell in
        // each of those columns.
        int colIndexs = sheet.getRow(4).getPhysicalNumberOfCells();
        for (int i = 0; i < colIndexs; i++) {
            String field = fieldRow.getCell(i).getStringCellValue();
            // Blank keys still get the text style; only the dy_salbsed column keeps its default
            // format.
            if (!StringUtils.isNotBlank(field) || !field.equals("dy_salbsed")) {
                sheet.setDefaultColumnStyle(i, colCellStyle);
            }
        }
    }

    private static String getSplitName() {
        return ResManager.loadKDString(".名称", "AdjBillEntryImpHelper_1", "swc-hcdm-business",
                new Object[0]);
    }

    /**
     * show progress form
     *
     * @param view
     * @param customParams
     * @return kd.bos.form.FormShowParameter
     */
    public static FormShowParameter showProgressForm(IFormView view, Map<String, Object> customParams) {
        FormShowParameter showParameter = new FormShowParameter();
        // Opens hcdm_adjentryimporting as a modal form with the given params; the parameter is
        // returned so the caller can use it, for example its page id.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("hcdm_adjentryimporting");
        showParameter.setCustomParams(customParams);
        view.showForm(showParameter);
        return showParameter;
    }

    /**
     * 获取原标准表的来源，批量匹配标准表，得到的标准表变量ID
     * @param resultMap
     * @return
     */
    public static Map<String, Set<Long>> getStdSourceVids(Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        // Empty input gives an empty map; otherwise the map holds exactly the keys stdTableVid and
        // coefficientVid, each a set of the vids over all nested results. Example: two results
        // with table vids 5 and 5 and coefficient vids 8 and 9 give {stdTableVid:[5],
        // coefficientVid:[8,9]}.
        Map<String, Set<Long>> souceVidMap = new HashMap<>(16);

        if (MapUtils.isEmpty(resultMap)) {
            return souceVidMap;
        }
        Set<Long> stdTableVids = Sets.newHashSetWithExpectedSize(resultMap.size());
        Set<Long> stdCoeffVids = Sets.newHashSetWithExpectedSize(resultMap.size());
        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> entry : resultMap.entrySet()) {
            Map<Long, SalaryStdMatchResultNew> subMap = entry.getValue();
            for (Map.Entry<Long, SalaryStdMatchResultNew> subEntry : subMap.entrySet()) {
                stdTableVids.add(subEntry.getValue().getStdTableVid());
                stdCoeffVids.add(subEntry.getValue().getCoefficientVid());
            }
        }
        souceVidMap.put("stdTableVid", stdTableVids);
        souceVidMap.put("coefficientVid", stdCoeffVids);
        return souceVidMap;
    }

    /**
     * 根据调薪审批单ID获取调薪审批单信息
     * @param fid
     * @return
     */
    public static DynamicObject queryAdjBillById(Long fid) {
        SWCDataServiceHelper adjBillService = new SWCDataServiceHelper("hcdm_adjapprbill");
        // queryOne returns a single bill with the reason's attribution type and the country,
        // currency and exchange fields.
        return adjBillService.queryOne("id,billno,salaryadjrsn.attributiontype,country,country.id,effectivedate,"+
                "currency,currency.id,exctable,exctable.id,exchangeratedate,stditem,stditem.id", new QFilter[]{
                        new QFilter("id", "=", fid)});
    }

    /**
     * 根据调薪审批单ID获取调薪明细
     * @param billId
     * @return
     */
    @Deprecated
    public static DynamicObject[] queryAdjPersonByBillId(Long billId) {
        SWCDataServiceHelper adjBillService = new SWCDataServiceHelper("hcdm_adjapprperson");
        // Loads the full detail rows whose adjapprbill reference equals billId.
        return adjBillService.loadDynamicObjectArray(new QFilter[]{
                new QFilter("adjapprbill", "=", billId)});
    }

    /**
     * 批量获取人员最近一次调薪档案
     * @param params
     * @return
     */
    public static Map<Long, Map<Long, DynamicObject>> getLastAdjInfo(List<LastDecAdjSalaryParam> params) {
        AdjFileApplicationService service = DomainFactory.getInstance(AdjFileApplicationService.class);
        // The selected properties define which fields each returned last-decided adjustment row
        // carries; the nesting of the map is defined by the service.
        Map<Long, Map<Long, DynamicObject>> resultMap
                = service.getLastDecAdjSalary("id,standarditem.id,salaryadjfile.id,datastatus,enable,bsed,bsled," +
                "salarystd,grade,rank,currency,amount,frequency,salarypercent,salaryseeprate,amountstdrange,salargrel"
                , params);
        return resultMap;
    }

    /**
     * 根据标准表来源id，批量获取标准表数据
     * @param sourcevidList
     * @return
     */
    public static Map<Long, DynamicObject> getStdTableInfo(Set<Long> sourcevidList) {
        SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_salarystandard");
        // The set is matched against the id field; the result map is keyed by id, and a repeated
        // id keeps the first row.
        DynamicObject[] tabelDynas = stdTableService.query("id,sourcevid,currency,currency.id,frequency,frequency.id",
                new QFilter[]{new QFilter("id", "in", sourcevidList)});
        return Arrays.stream(tabelDynas).collect(Collectors.toMap(dy -> dy.getLong("id"),
                Function.identity(),(dy1,dy2) -> dy1));
    }

    /**
     * 根据系数表来源id，批量获取系数表数据
     * @param sourcevidList
     * @return
     */
    public static Map<Long, DynamicObject> getCoefficientInfo(Set<Long> sourcevidList) {
        SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_coefficient");
        // Same pattern as getStdTableInfo, for coefficient tables with their coefficient values.
        DynamicObject[] tabelDynas = stdTableService.query("id,sourcevid,coefficientvalue",
                new QFilter[]{new QFilter("id", "in", sourcevidList)});
        return Arrays.stream(tabelDynas).collect(Collectors.toMap(dy -> dy.getLong("id"),
                Function.identity(),(dy1,dy2) -> dy1));
    }

    /**
     * 批量匹配标准表
     * @param paramList
     * @return
     */
    public static Map<Long, Map<Long, SalaryStdMatchResultNew>> getMatchStdResult(List<MatchStdTableWithAdjFileParam> paramList) {
        // Delegates batch matching to the approval service; the outer and inner keys of the result
        // follow that service's definition.
        AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResult =
                adjApprovalApplicationService.batchMatchStdTable(paramList);
        return stdMatchResult;
    }

    /**
     * 根据 查询条件，获取指定 entity 的动态对象
     * @param entity
     * @param selectProperties
     * @param qFilters
     * @return
     */
    public static DynamicObject[] queryDynamicObjByFilter(String entity,String selectProperties,QFilter[] qFilters) {
        // Generic query: the caller supplies the entity name, the property list and the filters.
        SWCDataServiceHelper stdTableService = new SWCDataServiceHelper(entity);
        return stdTableService.query(selectProperties,qFilters);
    }

    /**
     * 提供一种方式，获取当前在动态单据体页面中，建模录入的值
     */
    public static kd.bos.dataentity.entity.DynamicObject[] getDynamicEntryData(IFormView entryView) {
        // The default stays an empty array, which is what callers get if any reflective step
        // fails.
        kd.bos.dataentity.entity.DynamicObject[] rows = new kd.bos.dataentity.entity.DynamicObject[0];
        try {
            // read the grid rows through reflection
            EntryGrid grid = (EntryGrid)entryView.getControl("adjapprdetailentry");
            // getRowCount and getEntryDataDbEntities(start, count) are reached by reflection, and
            // makeAccessible allows them to be called even if they are not public.
            Method getRowCount = ReflectionUtils.findMethod(grid.getClass(), "getRowCount");
            ReflectionUtils.makeAccessible(getRowCount);
            Integer rowCount = (Integer)getRowCount.invoke(grid);
            logger.info(" getDynamicEntryData  getRowCount is:", rowCount);
            Method getEntryDataDbEntities =
                    ReflectionUtils.findMethod(grid.getClass(),"getEntryDataDbEntities",
                            new Class[]{int.class, int.class});
            ReflectionUtils.makeAccessible(getEntryDataDbEntities);
            // Reads all rows, starting at index 0, with count taken from getRowCount.
            rows = (kd.bos.dataentity.entity.DynamicObject[])getEntryDataDbEntities.invoke(grid,0,rowCount);
        } catch (Exception exc) {
            // Any exception, including a null grid, is logged and leaves the empty array.
            logger.error(" getDynamicEntryData error: ", exc);
        }
        return rows;
    }

    /**
     * Returns the text after the first '*', e.g. "*Name" becomes "Name" and "a*b" becomes "b";
     * blank or unmarked input comes back unchanged.
     */
    public static String removeAster(String fileName) {
        if (StringUtils.isNotBlank(fileName) && fileName.contains("*")) {
            return fileName.substring(fileName.indexOf("*") + 1);
        }
        return fileName;
    }
}
