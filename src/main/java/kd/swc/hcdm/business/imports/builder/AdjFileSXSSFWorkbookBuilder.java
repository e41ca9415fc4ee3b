/*
 * Builds the downloadable import template for salary adjustment files as one streaming Excel
 * workbook. Each call adds sheets to the shared wb and returns this. prepareExportData writes the
 * template header sheet from server export metadata. prepareExportExplain writes an instruction
 * sheet and a merged example table, using the static text and array builders here. The other
 * prepare methods query base data under permission filters and write one lookup sheet each (code
 * and name columns) through the common prepareExport or prepareStdScmExport path. Sheet order
 * follows call order.
 */
package kd.swc.hcdm.business.imports.builder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.IBaseDataService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.bos.web.actions.export.ExportWriter;
import kd.bos.web.actions.export.ExportWriterFormat;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * All sheets go into the one workbook in wb, so each prepare method must use a sheet name not yet
 * in the workbook. createSheet rejects a repeated name, so the same lookup sheet cannot be added
 * twice.
 */
public class AdjFileSXSSFWorkbookBuilder extends SXSSFWorkbookBuilder {

    private static Log logger = LogFactory.getLog(AdjFileSXSSFWorkbookBuilder.class);

    /**
     * Keys of the map built by the propertie overloads and read back by prepareExport and
     * prepareStdScmExport; all three keys must be present.
     */
    private static String PROPERTY = "property";
    private static String ALIAS = "alias";
    private static String SHEET_NAME = "sheetName";

    /**
     * Select list for the salary scheme query; the entry paths make the query load each scheme's
     * entry rows. Only the last three (structure name, number, name) become sheet columns.
     */
    private static String[] propertyName = {"entryentity", "entryentity.salstructurent", "entryentity.salstructurent.name","number",  "name"};

    /**
     * SXSSF keeps at most 5000 rows per sheet in memory and flushes older rows to temporary files,
     * which are gzip-compressed here to save disk space; flushed rows can no longer be read or
     * changed.
     */
    private AdjFileSXSSFWorkbookBuilder(){
       this.wb = new SXSSFWorkbook(5000);
       wb.setCompressTempFiles(true);
    }

    /**
     * The constructor is private, so this factory is the only way to get a builder with the
     * streaming workbook set up.
     */
    public static AdjFileSXSSFWorkbookBuilder newInstance(){
        AdjFileSXSSFWorkbookBuilder builder = new AdjFileSXSSFWorkbookBuilder();
        return builder;
    }

    /**
     * The template id must be a numeric string, since it is parsed with Long.parseLong before the
     * remote call and a non-numeric id throws NumberFormatException. A null plugin is sent as an
     * empty string. The returned JSON list of column formats drives the header written to the new
     * sheet.
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportData(String routeAppId, String formId, String templateId,String plugin,String extenddata) {
        String exportJSon = (String) DispatchServiceHelper.invokeBOSService(routeAppId, "MetadataService", "getExportWriter", new Object[]{formId, Long.parseLong(templateId),plugin==null?"":plugin,extenddata});
        List<ExportWriterFormat> format = JSON.parseArray(exportJSon, ExportWriterFormat.class);
        // The precision is patched in place on the parsed formats, so it must run before
        // writeHeader reads them.
        convertDecimalFormat(format);

        SXSSFSheet sheet = this.wb.createSheet(ResManager.loadKDString("导入模板","AdjFileSXSSFWorkbookBuilder_70","swc-hcdm-business",new Object[0]));
        ExportSheetStyle styles = new ExportSheetStyle(this.wb);
        ExportWriter.writeHeader(this.wb, sheet, styles, format);

        //颜色的RGB值
        byte[] rgb = {110, 40, 10};
        // The tab colour is set from the three RGB bytes above to mark the template tab.
        XSSFColor color = new XSSFColor();
        color.setRGB(rgb);
        sheet.setTabColor(color);
        return this;
    }


    /**
     * 标准金额精度设为2位
     * @param formats
     */
    private void convertDecimalFormat(List<ExportWriterFormat> formats) {
        // Walks only the first level of child formats under each top-level format. When a child's
        // properties have a non-empty standardamount entry, its DecimalFormat object is changed in
        // place to precision 2. Children without that entry are left as they are.
        for(ExportWriterFormat format : formats){
            List<ExportWriterFormat> nexts = format.next;
            if(nexts != null){
                for(ExportWriterFormat next : nexts){
                    Map<String,Map<String,Object>> properties = next.properties;
                    Map<String, Object> standardamountMap = properties.get("standardamount");
                    if(!CollectionUtils.isEmpty(standardamountMap)){
                        // fastjson parses nested objects as JSONObject, so the cast gives a
                        // mutable map whose change is seen by the format list that was passed in.
                        JSONObject standardamountDecimalFormat = (JSONObject) standardamountMap.get("DecimalFormat");
                        standardamountDecimalFormat.put("precision",2);
                    }
                }
            }

        }
    }

    /**
     * Lays out the instruction sheet. Row 0 holds the title and rows 1 to rowEntryNum-1 hold the
     * message, each merged across columns 0 to 14. The example table starts at row rowEntryNum.
     * rowEntryNum must be at least 2, or the second merged range would end above its first row.
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportExplain(String title,String importInfoMsg,String[][] arrs,int rowEntryNum) {
        SXSSFSheet sheet = this.wb.createSheet(ResManager.loadKDString("导入说明","AdjFileSXSSFWorkbookBuilder_71","swc-hcdm-business",new Object[0]));

        // The message text sits only in row 1, column 0. This merge stretches it over the whole
        // block so the wrapped lines have room.
        sheet.addMergedRegion(new CellRangeAddress(0,0,0,14));
        sheet.addMergedRegion(new CellRangeAddress(1,rowEntryNum-1,0,14));

        for(int r=0;r<rowEntryNum;r++){
            Row row = sheet.createRow(r);
            for(int c=0;c<rowEntryNum-1;c++){
                setBorder(this.wb,row);
            }
        }
        //标题
        importInfoTitle(sheet,title);

        //信息
        importInfoContent(sheet,importInfoMsg);

        // The table rows begin directly under the merged message block, at rowEntryNum.
        importInfoEntryEntity(sheet,arrs,rowEntryNum);

        return this;
    }


    /**
     * Passing null for permOrgs means no organisation restriction beyond the status and enable
     * filter.
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportBusinessOrg(IBaseDataService baseDataService, String entityName, Map<String, Object> propertie) {
        return prepareExportBusinessOrg(baseDataService,entityName,propertie,null);
    }

    /**
     * Lists approved (status C) and enabled records. When a permission result is given and does
     * not grant all organisations, ids are limited to the permitted organisations.
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportBusinessOrg(IBaseDataService baseDataService, String entityName, Map<String,Object> propertie,HasPermOrgResult permOrgs) {
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        // A null result or an all-organisation grant adds no id condition.
        if(permOrgs!=null&&!permOrgs.hasAllOrgPerm()){
            filter.and("id", "in", permOrgs.getHasPermOrgs());
        }
        QFilter[] f = {filter};
        return prepareExport(entityName,propertie,f);
    }

    /**
     * Delegates with a null permission result; the country query below does not read it either
     * way.
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportCountry(IBaseDataService baseDataService, String entityName, Map<String, Object> propertie) {
        return prepareExportCountry(baseDataService,entityName,propertie,null);
    }

    /**
     * The country list is limited by the countries granted for the adjustment-file permission
     * item, matched on id because the rows are the countries themselves.
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportCountry(IBaseDataService baseDataService, String entityName, Map<String, Object> propertie, HasPermOrgResult permOrgs) {
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        // A null set means no country restriction applies, so only a non-null set adds the id
        // condition.
        Set<Long> countrySetByPermItem = SWCPermissionServiceHelper.getCountrySetByPermItem("0VO5EV13=I9W", "hcdm_adjfileinfo", "47156aff000000ac");
        if(countrySetByPermItem!=null){
            logger.info("countrySetByPermItem = {}", countrySetByPermItem);
            filter.and(new QFilter("id", "in", countrySetByPermItem));
        }
        QFilter[] f = {filter};
        return prepareExport(entityName,propertie,f);
    }

    public AdjFileSXSSFWorkbookBuilder prepareExportStdScm(IBaseDataService baseDataService, String entityName) {
        return prepareExportStdScm(baseDataService,entityName,null);
    }

    /**
     * 薪资方案 带上分录数据
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportStdScm(IBaseDataService baseDataService, String entityName, HasPermOrgResult permOrgs) {
        // Approved, enabled salary schemes. These are narrowed to the permitted organisations'
        // base data, or to the current organisation's when no limited permission result is given,
        // then to current versions and permitted countries.
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        // A partial organisation grant builds the base-data filter over the list of permitted
        // organisation ids.
        if(permOrgs!=null&&!permOrgs.hasAllOrgPerm()){
            List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
            QFilter baseDataFilter = baseDataService.getBaseDataFilter("hcdm_stdscm", hasPermOrgs, true);
            filter.and(baseDataFilter);
        }else{// 否则按当前组织过滤
            // With no permission result, or with an all-organisation grant, the current request's
            // organisation decides which schemes are visible.
            long orgID = RequestContext.get().getOrgId();
            QFilter bdFilter = baseDataService.getBaseDataFilter("hcdm_stdscm", Long.valueOf(orgID));
            filter.and(bdFilter);
        }
        //仅当前有效
        BaseDataHisHelper.addHisCurrFilter(filter);

        // Unlike prepareExportCountry, this matches the permitted countries against each scheme's
        // country field, not its id.
        Set<Long> countrySetByPermItem = SWCPermissionServiceHelper.getCountrySetByPermItem("0VO5EV13=I9W", "hcdm_adjfileinfo", "47156aff000000ac");
        if(countrySetByPermItem!=null){
            logger.info("countrySetByPermItem = {}", countrySetByPermItem);
            filter.and(new QFilter("country", "in", countrySetByPermItem));
        }
        QFilter[] f = {filter};
        // The scheme sheet needs entry data and a three-column layout, so it uses its own export
        // path instead of prepareExport.
        return prepareStdScmExport(entityName,f);
    }


    public AdjFileSXSSFWorkbookBuilder prepareExportDepemp(IBaseDataService baseDataService, String entityName, Map<String, Object> propertie) {
        return prepareExportDepemp(baseDataService,entityName,propertie,null);
    }

    public AdjFileSXSSFWorkbookBuilder prepareExportDepemp(IBaseDataService baseDataService, String entityName, Map<String,Object> propertie, HasPermOrgResult permOrgs) {
        // Starts from an always-true condition so that the optional conditions below can be and-ed
        // onto it whether or not they apply.
        QFilter filter = new QFilter("1", "=", 1);
        QFilter bizFilter = SalaryAdjFileServiceHelper.getEmpGroupFilter("id");
        if(bizFilter!=null){
            filter.and(bizFilter);
        }
        // A null set from the permission helper leaves the groups unrestricted; a non-null set
        // limits the ids to it.
        Set<Long> empGrpSetByPermItem = SWCPermissionServiceHelper.getEmpgrpSetByPermItem("0VO5EV13=I9W", "hcdm_adjfileinfo", "47156aff000000ac");
        if(empGrpSetByPermItem!=null){
            filter.and(new QFilter("id", "in", empGrpSetByPermItem));
        }

        QFilter[] f = {filter};
        return prepareExport(entityName,propertie,f);
    }

    @Deprecated
    public AdjFileSXSSFWorkbookBuilder prepareExportAdminOrg(IBaseDataService baseDataService, String entityName, Map<String, Object> propertie) {
        return prepareExportAdminOrg(baseDataService,entityName,propertie,null,null);
    }

    /**
     * Lists enabled administrative organisations in their current version. A non-null adminOrgSet
     * restricts ids to that set; null leaves them unrestricted.
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportAdminOrg(IBaseDataService baseDataService, String entityName, Map<String, Object> propertie, HasPermOrgResult permOrgs, Set<Long> adminOrgSet) {
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("iscurrentversion", "=", "1"));
        if(adminOrgSet != null){
            filter.and(new QFilter("id", "in", adminOrgSet));
        }
        QFilter[] f = {filter};
        return prepareExport(entityName,propertie,f);

    }

    /**
     * Shared lookup-sheet writer. The property list, alias list and sheet name come from a
     * propertie map. Each queried object becomes one row whose cells follow the property order, so
     * the aliases must be in the same order to line up as column titles.
     */
    private AdjFileSXSSFWorkbookBuilder prepareExport(String entityName, Map<String, Object> propertie, QFilter[] f) {
        List<String> propertyList = (List<String>) propertie.get(PROPERTY);
        String selectProperties = conversionFormat(propertyList);
        // At most 10000 records are fetched, so larger base-data sets are cut short on the sheet.
        DynamicObject[] dynamicObjects = new SWCDataServiceHelper(entityName).query(selectProperties,f,null,10000);
        List<String> alias = (List<String>) propertie.get(ALIAS);
        SXSSFSheet sheet = this.wb.createSheet((String) propertie.get(SHEET_NAME));

        // SXSSF can only measure column widths from rows still in memory, so tracking has to be on
        // before any row is written if the columns are to be auto-sized later.
        sheet.trackAllColumnsForAutoSizing();

        createTitle(sheet,alias);
        List<List<String>> datas = new ArrayList<>(dynamicObjects.length);
        // Values are read with getString for each property path, so a property must be in the
        // select string built above for it to be read.
        for(int i=0;i<dynamicObjects.length;i++){
            DynamicObject dynamicObject = dynamicObjects[i];
            List<String> rowdata = new ArrayList<>(propertyList.size());
            for(String property: propertyList){
                rowdata.add(dynamicObject.getString(property));
            }
            datas.add(rowdata);
        }
        createDataRows(sheet,datas);
        return this;
    }


    /**
     * Builds the multi-line instruction text placed in the merged message cell. It has three
     * numbered sections, and blank lines between sections come from the doubled newlines. Each
     * fragment is looked up by its resource key so it follows the user's language.
     */
    public static String buildAdjFileInfoImportInfoMsg(){
        StringBuilder sb = new StringBuilder();
        sb.append(ResManager.loadKDString("一、导入模板", "AdjFileSXSSFWorkbookBuilder_72", "swc-hcdm-business",new Object[0]))
                .append('\n');
        sb.append(ResManager.loadKDString("1）模板中*号均为必填项字段。","AdjFileSXSSFWorkbookBuilder_13","swc-hcdm-business",new Object[0])).append('\n');
        sb.append(ResManager.loadKDString("2）模板中涉及“薪酬管理组织”、“薪酬管理属地”、“薪酬体系\"、“薪酬管理人员组”、“挂靠行政组织”可通过对应的页签查找。","AdjFileSXSSFWorkbookBuilder_52","swc-hcdm-business",new Object[0])).append('\n')
                .append('\n');
        sb.append(ResManager.loadKDString("二、“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“薪酬管理人员组”、“挂靠行政组织”页签","AdjFileSXSSFWorkbookBuilder_53","swc-hcdm-business",new Object[0])) .append('\n');
        sb.append(ResManager.loadKDString("1）页签数据均为下载模板者权限范围内的数据。","AdjFileSXSSFWorkbookBuilder_16","swc-hcdm-business",new Object[0])).append('\n');
        sb.append(ResManager.loadKDString("2）若无“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“薪酬管理人员组”、“挂靠行政组织”权限，对应页签无数据。","AdjFileSXSSFWorkbookBuilder_54","swc-hcdm-business",new Object[0])).append('\n')
                .append('\n');
        sb.append(ResManager.loadKDString("三、导入数据处理","AdjFileSXSSFWorkbookBuilder_73","swc-hcdm-business",new Object[0])).append('\n');
        sb.append(ResManager.loadKDString("1）校验规则：","AdjFileSXSSFWorkbookBuilder_19","swc-hcdm-business",new Object[0]))
                .append(ResManager.loadKDString("必填项是否填写（带*号的数据均需填写）","AdjFileSXSSFWorkbookBuilder_20","swc-hcdm-business",new Object[0])).append('、')
                .append(ResManager.loadKDString("重复数据（在导入模板的不同行必填项数据不能完全一致）","AdjFileSXSSFWorkbookBuilder_74","swc-hcdm-business",new Object[0])).append('、')
                .append(ResManager.loadKDString("数据不存在（在导入模板中需通过“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“薪酬管理人员组”、“挂靠行政组织”查找的数据，填写数据不在此范围内）","AdjFileSXSSFWorkbookBuilder_80","swc-hcdm-business",new Object[0])).append('\n');
        sb.append(ResManager.loadKDString("2）新增档案与更新档案导入定调薪档案存在差异的部分为档案编号、关联任职经历.业务编码：","AdjFileSXSSFWorkbookBuilder_81","swc-hcdm-business",new Object[0])).append('\n');
        sb.append(ResManager.loadKDString("档案编号：","AdjFileSXSSFWorkbookBuilder_60","swc-hcdm-business",new Object[0])).append('\n');
        sb.append(ResManager.loadKDString("a.新增档案：此字段非必填；","AdjFileSXSSFWorkbookBuilder_61","swc-hcdm-business",new Object[0])).append('\n');
        sb.append(ResManager.loadKDString("b.更新档案：此字段必填，可从已建立的人员定调薪档案基本信息处查找档案编号信息。","AdjFileSXSSFWorkbookBuilder_62","swc-hcdm-business",new Object[0])).append('\n');
        sb.append(ResManager.loadKDString("关联任职经历.业务编码：识别人员任职经历的唯一编码。","AdjFileSXSSFWorkbookBuilder_63","swc-hcdm-business",new Object[0])).append('\n');
        sb.append(ResManager.loadKDString("查找方式：通过新增档案页面- -人员弹窗及导入模板“人员及关联任职经历.业务编码”页中查找。","AdjFileSXSSFWorkbookBuilder_64","swc-hcdm-business",new Object[0])).append('\n');
        // The %s in this resource string is filled with 3, numbering this item after the two
        // above.
        sb.append(ResManager.loadKDString("%s）导入数据版本处理举例如下：","AdjFileSXSSFWorkbookBuilder_75","swc-hcdm-business",new Object[]{3})).append('\n');
        sb.append(ResManager.loadKDString("场景：张三0001的定调薪档案编号中档案基本信息的“薪酬管理人员组”从A调整到了B，“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“挂靠行政组织”均未变化，需在系统中导入此条数据。","AdjFileSXSSFWorkbookBuilder_82","swc-hcdm-business",new Object[0])).append('\n').append('\n');
        return sb.toString();
    }

    /**
     * Writes the example table one row per array entry at rowEntryNum+i. A non-blank cell is
     * merged right over the blank cells that follow it and down over blank cells in the same
     * column of later rows. For example, in the scenario 2 row, column 2 is followed by a blank
     * column 3, and the row below is blank in column 2. That gives one merged block of two rows by
     * two columns.
     */
    private void importInfoEntryEntity(SXSSFSheet sheet, String[][] arrs,int rowEntryNum) {
        for(int i=0;i<arrs.length;i++){
            String[] crs = arrs[i];

            // Rows are placed after the title and message block, so rowEntryNum must match the
            // value used for the merges in prepareExportExplain.
            Row rowEntry = sheet.createRow(rowEntryNum+i);
            // Height is in twentieths of a point, so 512 gives rows of 25.6 points, enough for the
            // two-line cells.
            rowEntry.setHeight((short)512);
            for(int j=0;j<crs.length;j++){
                String str = crs[j];

                CellStyle style = this.wb.createCellStyle();
                // Only the first array row is the table header; it gets the header style in place
                // of the plain one.
                if(i==0){
                    style = getAndSetXSSFCellStyleHeader();
                }

                style.setAlignment(HorizontalAlignment.CENTER);
                style.setVerticalAlignment(VerticalAlignment.CENTER);
                style.setWrapText(true);

                Cell cellData = rowEntry.createCell((short)j);

                cellData.setCellValue(str);

                setBorderStyle(style);
                cellData.setCellStyle(style);

                // 向右合并后续的空白单元格
                int tempColIndex = j;
                // Only a non-blank cell that is not in the last column starts a rightward merge.
                // The scan stops at the first non-blank neighbour or at the row end. For example,
                // a header cell followed by three blank cells ends with tempColIndex at j+3.
                if(j+1 < crs.length && StringUtils.isNotBlank(crs[j])){
                    while(tempColIndex+1 < crs.length && StringUtils.isBlank(crs[tempColIndex+1])){
                        tempColIndex++;
                    }
                }

                // 向下合并后续行中同列的空白单元格
                int tempRowIndex = i;
                // The downward scan reads nextRowDataList[j], so every later row must have at
                // least as many columns as this one. All rows built by
                // getAdjFileInfoImportInfoEntryArray have 15.
                if(i+1 < arrs.length && StringUtils.isNotBlank(str)){
                    String[] nextRowDataList = arrs[tempRowIndex+1];
                    while(StringUtils.isBlank(nextRowDataList[j])){
                        tempRowIndex++;
                        // Stops once the last array row has been taken into the merge, so the scan
                        // never reads past the end. For example, the number cell of scenario 4
                        // (array row 6) merges rows 6 to 7.
                        if(tempRowIndex+1 == arrs.length){
                            break;
                        }
                        if(tempRowIndex+1 < arrs.length){
                            nextRowDataList = arrs[tempRowIndex+1];
                        }

                    }
                }


                // A cell with no blank neighbour to the right or below forms a single-cell range,
                // so no merge is added for it.
                if(!(tempRowIndex==i&&tempColIndex==j)){
                    sheet.addMergedRegion(new CellRangeAddress(rowEntryNum+i,rowEntryNum+tempRowIndex,j,tempColIndex));
                }

            }
        }
    }

    /**
     * Returns the example table: a 15-column header row and then one or two rows per numbered
     * scenario. The second row of a scenario holds the second data version that results. The
     * single-space entries are the filler cells that importInfoEntryEntity treats as blank and
     * merges into the cell before them or above them.
     */
    public static String[][] getAdjFileInfoImportInfoEntryArray(){
        String importSucceed = ResManager.loadKDString("导入成功", "AdjFileSXSSFWorkbookBuilder_76", "swc-hcdm-business",new Object[0]);
        String deleted = ResManager.loadKDString("已删除", "AdjFileSXSSFWorkbookBuilder_25", "swc-hcdm-business",new Object[0]);
        ResManager.loadKDString("历史生效", "AdjFileSXSSFWorkbookBuilder_26", "swc-hcdm-business",new Object[0]);
        String status5 = ResManager.loadKDString("生效中", "AdjFileSXSSFWorkbookBuilder_27", "swc-hcdm-business",new Object[0]);
        String trueStr = ResManager.loadKDString("是", "AdjFileSXSSFWorkbookBuilder_28", "swc-hcdm-business",new Object[0]);
        String falseStr = ResManager.loadKDString("否", "AdjFileSXSSFWorkbookBuilder_29", "swc-hcdm-business",new Object[0]);
        String depemp = ResManager.loadKDString("薪酬管理人员组：", "AdjFileSXSSFWorkbookBuilder_51", "swc-hcdm-business",new Object[0]);
        String waitEffect = ResManager.loadKDString("待生效", "AdjFileSXSSFWorkbookBuilder_66", "swc-hcdm-business",new Object[0]);
        String unEffect = ResManager.loadKDString("已失效", "AdjFileSXSSFWorkbookBuilder_67", "swc-hcdm-business",new Object[0]);
        String exampleA = "A";
        String exampleB = "B";
        String startDate = "2021.01.01";
        String beforeToAfter = "2021.01.01-2999.12.31";

        // Scenarios cover importing with no existing data, with a later start date, with the same
        // start date and with an earlier start date. Each shows the resulting validity ranges and
        // version statuses.
        return new String[][]{{ResManager.loadKDString("序号", "AdjFileSXSSFWorkbookBuilder_31", "swc-hcdm-business",new Object[0]),
                ResManager.loadKDString("系统中是否存在数据？", "AdjFileSXSSFWorkbookBuilder_32", "swc-hcdm-business",new Object[0]),
                ResManager.loadKDString("系统中数据生失效日期", "AdjFileSXSSFWorkbookBuilder_33", "swc-hcdm-business",new Object[0]),
                " ",
                ResManager.loadKDString("导入数据生效日期", "AdjFileSXSSFWorkbookBuilder_77", "swc-hcdm-business",new Object[0]),
                " ",
                " ",
                ResManager.loadKDString("导入状态", "AdjFileSXSSFWorkbookBuilder_78", "swc-hcdm-business",new Object[0]),
                ResManager.loadKDString("当前日期", "AdjFileSXSSFWorkbookBuilder_68", "swc-hcdm-business",new Object[0]),
                ResManager.loadKDString("导入成功后生失效日期", "AdjFileSXSSFWorkbookBuilder_79", "swc-hcdm-business",new Object[0])," ",
                " ", " ",
                " ",
                ResManager.loadKDString("数据版本状态", "AdjFileSXSSFWorkbookBuilder_37", "swc-hcdm-business",new Object[0])},
                {"1", falseStr, "/", " ",startDate+'\n'+depemp+exampleA," "," " , importSucceed ,startDate ,beforeToAfter+'\n'+depemp+exampleA ," ", " "," "," ", status5},
                {"2", trueStr, beforeToAfter+'\n'+depemp+exampleA," ","2021.05.01"+'\n'+depemp+exampleB," "," "  , importSucceed ,startDate ,"2021.01.01-2021.04.30"+'\n'+depemp+exampleA ," ", " "," "," ", status5} ,
                {" " ,	" " ,	" ", " " ,	" " ," " ," " ,	" " ,	" ","2021.05.01-2999.12.31"+'\n'+depemp+exampleB ," ", " "," "," ", waitEffect},
                {"3", trueStr, beforeToAfter+'\n'+depemp+exampleA," ",startDate+'\n'+depemp+exampleB," "," "  , importSucceed ,startDate ,beforeToAfter+'\n'+depemp+exampleA ," ", " "," "," ", deleted},
                {" " ,	" " ,	" ", " " ,	" " ," " ," " ,	" " ,	" ",beforeToAfter+'\n'+depemp+exampleB ," ", " "," "," ", status5},
                {"4", trueStr, beforeToAfter+'\n'+depemp+exampleA," ","2020.12.01"+'\n'+depemp+exampleB," "," " , importSucceed ,startDate,"2020.12.01-2020.12.31"+'\n'+depemp+exampleB ," ", " "," "," ", unEffect},
                {" " ,	" " ,	" ", " " ,	" " ," " ," " ,	" " ," ",beforeToAfter+'\n'+depemp+exampleA ," ", " "," "," ", status5}
        };
    }

    /**
     * Writes the instruction text into row 1, column 0. Wrapping is on so the newlines from
     * buildAdjFileInfoImportInfoMsg show within the merged block.
     */
    private void importInfoContent(SXSSFSheet sheet,String importInfoMsg) {

        Row row1 = sheet.createRow(1);

        setBorder(this.wb,row1);

        Cell cell1 = row1.createCell(0);

        CellStyle cellStyle1 = this.wb.createCellStyle();

        cellStyle1.setWrapText(true);

        setBorderStyle(cellStyle1);

        cell1.setCellStyle(cellStyle1);
        cell1.setCellValue(importInfoMsg);

    }

    /**
     * Writes the bold, centred title into row 0, column 0, which prepareExportExplain merges
     * across columns 0 to 14.
     */
    private void importInfoTitle(SXSSFSheet sheet, String title) {
        int rownum = 0;
        Row row = sheet.createRow(rownum);

        setBorder(this.wb,row);

        Cell cell = row.createCell(0);

        CellStyle cellStyle = this.wb.createCellStyle();

        Font headerFont = wb.createFont();
        headerFont.setBold(true);
        cellStyle.setFont(headerFont);
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        // 居中
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);

        setBorderStyle(cellStyle);

        cell.setCellStyle(cellStyle);

        cell.setCellValue(title);

    }

    /**
     * Data rows begin at row 1 and row 0 is not written here. A null list writes nothing, and an
     * empty inner list still creates an empty row.
     */
    private void createDataRows(SXSSFSheet sheet, List<List<String>> datas) {
        if(datas!=null){
            int index=1;
            CellStyle style = null;
            for(List<String> data: datas){
                Row row = sheet.createRow(index);
                int cellIndex = 0;
                for(String rowdata: data){
                    // One bordered style is created lazily and shared by every cell, which keeps
                    // the workbook's style count from growing with the number of cells.
                    if(style==null){
                        style = this.wb.createCellStyle();
                        setBorderStyle(style);
                    }
                    Cell cell1 = row.createCell((short) cellIndex);
                    cell1.setCellValue(rowdata);
                    cell1.setCellStyle(style);
                    cellIndex++;
                }
                index++;
            }
        }

    }

    /**
     * Joins the property paths into the comma-separated select string the query expects, for
     * example number and name give "number,name". An empty list gives an empty string.
     */
    private String conversionFormat(List<String> properties ) {
        StringJoiner sj = new StringJoiner(",", "", "");
        for(String property: properties){
            sj.add(property);
        }
        return sj.toString();
    }

    /**
     * The sheet name is the entity's localised display name. Its two columns are number and name,
     * titled with the display name followed by the localised labels.
     */
    public static Map<String, Object> propertie(String entityName) {

        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        LocaleString entityCaption = mainEntityType.getDisplayName();
        String localeValue = entityCaption.getLocaleValue();
        String[] propertyName = {"number","name"};
        String number = ResManager.loadKDString("编码","AdjFileSXSSFWorkbookBuilder_57","swc-hcdm-business",new Object[0]);
        String name = ResManager.loadKDString("名称","AdjFileSXSSFWorkbookBuilder_58","swc-hcdm-business",new Object[0]);
        String[] propertyAlias = {localeValue+number,localeValue+name};

        return propertie(localeValue, propertyName, propertyAlias);
    }

    public static Map<String, Object> propertie(String entityName,String title) {

        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        LocaleString entityCaption = mainEntityType.getDisplayName();
        String localeValue = title;
        // A blank title falls back to the entity display name; otherwise the given title names
        // both the sheet and the column titles.
        if(StringUtils.isBlank(title)){
            localeValue = entityCaption.getLocaleValue();
        }
        String[] propertyName = {"number","name"};
        String number = ResManager.loadKDString("编码","AdjFileSXSSFWorkbookBuilder_57","swc-hcdm-business",new Object[0]);
        String name = ResManager.loadKDString("名称","AdjFileSXSSFWorkbookBuilder_58","swc-hcdm-business",new Object[0]);
        String[] propertyAlias = {localeValue+number,localeValue+name};

        return propertie(localeValue, propertyName, propertyAlias);
    }

    /**
     * Packs the three settings read by prepareExport into one map, under the PROPERTY, SHEET_NAME
     * and ALIAS keys.
     */
    public static Map<String, Object> propertie(String title, String[] propertyName, String[] propertyAlias) {
        Map<String, Object> propertie = new HashMap<>(2);
        // Arrays.asList gives fixed-size lists backed by the passed arrays.
        List<String> property = Arrays.asList(propertyName);
        propertie.put(PROPERTY,property);
        propertie.put(SHEET_NAME,title);
        List<String> alias = Arrays.asList(propertyAlias);
        propertie.put(ALIAS,alias);
        return propertie;
    }


    /**
     * Writes one row per distinct salary structure in each scheme's entries, with the structure
     * name, scheme number and scheme name. A scheme with no entries still gets one row with a
     * blank structure name.
     */
    private AdjFileSXSSFWorkbookBuilder prepareStdScmExport(String entityName, QFilter[] f) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        LocaleString entityCaption = mainEntityType.getDisplayName();
        String localeValue = entityCaption.getLocaleValue();
        String salaystructureName = ResManager.loadKDString("薪酬结构","AdjFileSXSSFWorkbookBuilder_69","swc-hcdm-business",new Object[0]);
        String number = ResManager.loadKDString("编码","AdjFileSXSSFWorkbookBuilder_57","swc-hcdm-business",new Object[0]);
        String name = ResManager.loadKDString("名称","AdjFileSXSSFWorkbookBuilder_58","swc-hcdm-business",new Object[0]);
        // Only three titles are given, to match the three values put into each row below, even
        // though propertyName selects five paths.
        String[] propertyAlias = {salaystructureName,localeValue+number,localeValue+name};
        Map<String, Object> propertie = propertie(localeValue, propertyName, propertyAlias);
        List<String> propertyList = (List<String>) propertie.get(PROPERTY);
        String selectProperties = conversionFormat(propertyList);
        // Unlike prepareExport, no row limit is passed here.
        DynamicObject[] dynamicObjects = new SWCDataServiceHelper(entityName).query(selectProperties,f);
        List<String> alias = (List<String>) propertie.get(ALIAS);
        SXSSFSheet sheet = this.wb.createSheet((String) propertie.get(SHEET_NAME));

        sheet.trackAllColumnsForAutoSizing();

        createTitle(sheet,alias);
        List<List<String>> datas = new ArrayList<>(dynamicObjects.length);
        for(int i=0;i<dynamicObjects.length;i++){
            DynamicObject dynamicObject = dynamicObjects[i];
            // The entries come with each scheme because the select list includes the entryentity
            // paths.
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            if(!CollectionUtils.isEmpty(entryentity)){

                HashSet<Long> ids = Sets.newHashSetWithExpectedSize(entryentity.size());

                for(DynamicObject salaystructure: entryentity){
                    // An id of 0 means the entry has no structure. ids tracks the structures
                    // already written for this scheme, so repeats are skipped. For example,
                    // entries with ids 5, 5 and 0 give one row.
                    long salayStructurerId = salaystructure.getLong("salstructurent.id");

                    List<String> rowdata = new ArrayList<>(propertyList.size());
                    if(!( 0L== salayStructurerId || ids.contains(salayStructurerId ))){
                        ids.add(salayStructurerId );
                        String salaystructurerName = salaystructure.getString("salstructurent.name");
                        rowdata.add(salaystructurerName);

                        rowdata.add(dynamicObject.getString("number"));
                        rowdata.add(dynamicObject.getString("name"));

                        datas.add(rowdata);
                    }else{
                        // A zero or repeated id adds a row only when it is the scheme's single
                        // entry, so that scheme still appears with a blank structure name; with
                        // several entries it adds nothing.
                        if(entryentity.size()==1){
                            rowdata.add("");
                            rowdata.add(dynamicObject.getString("number"));
                            rowdata.add(dynamicObject.getString("name"));
                            datas.add(rowdata);
                        }
                    }


                }
            }else{
                // A scheme without entries is still listed, with an empty first cell.
                List<String> rowdata = new ArrayList<>(propertyList.size());
                rowdata.add("");

                rowdata.add(dynamicObject.getString("number"));
                rowdata.add(dynamicObject.getString("name"));
                datas.add(rowdata);
            }
        }
        createDataRows(sheet,datas);
        return this;
    }
}
