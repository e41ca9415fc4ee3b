/*
 * Stand-in for the payroll application's side of the salary-adjustment sync. It receives the pushed
 * details of one sync type and batch and answers per bizdatacode (status "1" taken, "0" refused
 * with the reason in errorcode). A detail is refused when its employee has no payroll file
 * (hsas_salaryfile) or when a change ("2") or removal ("1") finds no earlier taken data of the same
 * salary record. What it takes is kept as hsas_adjsalsynrec rows; a bizdatacode taken before is
 * answered as taken again without a new row. A call without a batch number fails as a whole.
 */
package kd.swc.hsas.business.adjsalsyn;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

public final class AdjSalSynReceiveService {
    private AdjSalSynReceiveService() {
    }

    public static synchronized Map<String, Object> receive(String syncType, String batchNumber, List<Map<String, Object>> bizDatas) {
        Map<String, Object> answer = new HashMap<>();
        if (batchNumber == null || batchNumber.trim().isEmpty()) {
            answer.put("success", false);
            answer.put("message", "缺少同步批次号。");
            return answer;
        }
        List<Map<String, Object>> result = new ArrayList<>(bizDatas.size());
        for (Map<String, Object> bizData : bizDatas) {
            String bizDataCode = String.valueOf(bizData.get("bizdatacode"));
            Map<String, Object> one = new HashMap<>();
            one.put("bizdatacode", bizDataCode);
            String reason = refuseReason(syncType, bizData);
            if (reason != null) {
                one.put("status", "0");
                one.put("errorcode", reason);
            } else {
                take(syncType, batchNumber, bizDataCode, bizData);
                one.put("status", "1");
            }
            result.add(one);
        }
        answer.put("success", true);
        answer.put("result", result);
        return answer;
    }

    private static String refuseReason(String syncType, Map<String, Object> bizData) {
        if (Store.query("hsas_adjsalsynrec", new QFilter[]{new QFilter("bizdatacode", "=", String.valueOf(bizData.get("bizdatacode")))}, null, 1).size() > 0) {
            return null;
        }
        List<DynamicObject> files = Store.query("hsas_salaryfile", new QFilter[]{new QFilter("employee", "=", bizData.get("employee"))}, null, 1);
        if (files.isEmpty()) {
            return "没有找到该员工的薪资档案。";
        }
        if (!"0".equals(syncType) && Store.query("hsas_adjsalsynrec", new QFilter[]{new QFilter("salaryadjrecordboid", "=", bizData.get("salaryadjrecordboid"))}, null, 1).isEmpty()) {
            return "没有找到要变更或删除的定调薪数据。";
        }
        return null;
    }

    private static void take(String syncType, String batchNumber, String bizDataCode, Map<String, Object> bizData) {
        if (!Store.query("hsas_adjsalsynrec", new QFilter[]{new QFilter("bizdatacode", "=", bizDataCode)}, null, 1).isEmpty()) {
            return;
        }
        DynamicObject file = Store.query("hsas_salaryfile", new QFilter[]{new QFilter("employee", "=", bizData.get("employee"))}, null, 1).get(0);
        DynamicObject rec = new DynamicObject(Meta.get("hsas_adjsalsynrec"));
        rec.set("bizdatacode", bizDataCode);
        rec.set("batchnumber", batchNumber);
        rec.set("syntype", syncType);
        rec.set("salaryfile", file.getPkValue());
        for (String field : new String[]{"employee", "salaryadjrecordboid", "standarditem", "currency", "amount", "bsed", "bsled"}) {
            rec.set(field, bizData.get(field));
        }
        rec.set("receivetime", new Date());
        Store.save(rec);
    }
}
