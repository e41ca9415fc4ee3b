package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.stub.DataModel;
import kd.bos.stub.Host;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;
import kd.swc.hcdm.business.adjapprbill.flatstructure.DetailFlatStructureService;

class DecAdjApprGridTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("adjapprbill/grid.json");
    }

    @Test
    void scratch() {
        MainEntityType personType = Meta.get("hcdm_adjapprperson");
        EntryAp ap = DecAdjApprCreateGridHelper.createEntryAp(null, 300L, personType);
        System.out.println(ap);
        MainEntityType billType = DecAdjApprCreateGridHelper.getBillEntityType(Meta.get("hcdm_adjapprbill"), personType, 300L);
        System.out.println(billType.getAllEntities().get("adjapprdetailentry").getProperties());
        List<DynamicObject> flat = new DetailFlatStructureService().getAdjDetailList(List.of(11L, 12L));
        System.out.println(flat);
        DynamicObject bill = Store.load(billType, List.of(1L)).get(0);
        DataModel model = new DataModel(bill);
        kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam param = new kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam();
        param.setAdjApprBillId(1L);
        param.setBillModel(model);
        param.setApprPersonEntityType(personType);
        param.setEntryQFilter(DecAdjApprGridHelper.getEntryFilterQFilter(1L));
        param.setDefaultOrderBy("updatetime desc, adjfile asc, entryentity.seq asc");
        param.setOffSet(0);
        param.setPageSize(2);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("adjapprdetailentry");
        DecAdjApprGridHelper.queryBillEntryDataFromDb(param, rows);
        for (DynamicObject r : rows) System.out.println(r.get("id") + " " + r.get("adjperentryid") + " " + r.get("seq") + " " + r.get("dy_amount") + " " + r.get("dy_standarditem") + " " + r.get("dy_adjfile"));
        System.out.println(DecAdjApprGridHelper.getAmountResultList(model));
    }
}
