/*
 * The exchange rates one bill operation needs, looked up once per key (from currency, to currency,
 * date, exchange rate table) and kept for the rest of the operation. A rate is the row of the
 * exchange rate table (bd_exrate_tree) for the currency pair whose validity (effectdate to
 * expirydate, an empty end open) covers the date, the latest effective first; quotation "1" is an
 * indirect quote, which the callers apply by dividing. No row gives null.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 单据汇率管理
 */
public class BillExRateManager {

    private final Map<ExRateKey, ExchangeRateInfo> exRateCache = new HashMap<>(16);

    /**
     * 获取汇率
     *
     * @param key 原币、目标币、汇率日期、汇率表
     * @return 汇率，未维护时为 null
     */
    public ExchangeRateInfo getExRate(ExRateKey key) {
        if (exRateCache.containsKey(key)) {
            return exRateCache.get(key);
        }
        Date rateDate = new Date(key.getRateDate());
        QFilter filter = new QFilter("exctable", "=", key.getExctableId());
        filter.and(new QFilter("orgcur", "=", key.getFromCurrency()));
        filter.and(new QFilter("cur", "=", key.getToCurrency()));
        filter.and(new QFilter("effectdate", "<=", rateDate));
        DynamicObject[] rates = new SWCDataServiceHelper("bd_exrate_tree").query("excval,quotation,effectdate,expirydate",
                new QFilter[]{filter}, "effectdate desc");
        ExchangeRateInfo exRate = null;
        for (DynamicObject rate : rates) {
            Date expiryDate = rate.getDate("expirydate");
            if (expiryDate == null || !expiryDate.before(rateDate)) {
                exRate = new ExchangeRateInfo(rate.getBigDecimal("excval"), "1".equals(rate.getString("quotation")));
                break;
            }
        }
        exRateCache.put(key, exRate);
        return exRate;
    }
}
