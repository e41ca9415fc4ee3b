/*
 * Holds the sync detail field list that SalaryAdjSyncPusher queries; every property the pusher
 * reads from a detail must appear in it.
 */
package kd.swc.hcdm.business.salaryadjsync;

/**
 * 定调薪同步常量
 */
public class SalaryAdjSyncConstants {

    private SalaryAdjSyncConstants() {
    }

    /**
     * 同步明细查询字段
     */
    public static final String SYNC_DETAIL_QUERY_PROPS = "id,adjsalsyn,syntype,salaryadjrecord.id,salaryadjrecordboid,employee.id,person.id,"
            + "depemp.id,standarditem.id,currency.id,amount,bsed,bsled,bizdatacode,batchnumber,status,errormsg,errormessage";
}
