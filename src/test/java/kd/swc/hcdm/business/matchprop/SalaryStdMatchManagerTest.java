package kd.swc.hcdm.business.matchprop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.common.utils.GlobalParam;

/**
 * M1: file 10 (depemp 40, structure 400, scheme 300) matched to standard 600 (version 601) for item 500:
 * job 90 and level 98 meet contrast rows 1 (codes 1-2) and 2 (code 3).
 */
class SalaryStdMatchManagerTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("matchprop/match.json");
    }

    @AfterEach
    void clear() {
        GlobalParam.remove("batchMatchStdTableWithAdjFile");
    }

    private static MatchStdTableWithAdjFileParam fileParam(long fileId, long itemId, String bsed) {
        MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
        param.setAdjFileId(fileId);
        param.setStdItemId(itemId);
        param.setBsed(date(bsed));
        return param;
    }

    static java.util.Date date(String day) {
        return java.util.Date.from(java.time.LocalDate.parse(day).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }

    @Test
    void matchesFilesToTheirStandardTable() {
        AdjApprovalApplicationService service = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        Map<Long, Map<Long, SalaryStdMatchResultNew>> result = service.batchMatchStdTable(List.of(fileParam(10L, 500L, "2023-06-01")));
        SalaryStdMatchResultNew match = result.get(10L).get(500L);
        System.out.println(com.alibaba.fastjson.JSON.toJSONString(match));
        assertEquals(601L, match.getStdTableVid());
    }
}
