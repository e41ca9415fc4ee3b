/*
 * Builds a push service for sync records selected by business unit and optional country, and
 * remembers which of the given orgs or countries do not exist. newInstance normalises each
 * argument with adapterParams, checks existence with notExistBaseData, and narrows the base
 * synstatus filter by number for text values or by id for Long values. subValidate later turns the
 * missing values into one localised message.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;

public class SalaryAdjSyncPushBuAndCountryServiceImpl extends SalaryAdjSyncPushFilterServiceImpl {
    /**
     * 不存在的定调薪组织
     */
    private Collection<Object> notExistOrg;
    /**
     * 不存在的国家/地区
     */
    private Collection<Object> notExistCountry;

    public SalaryAdjSyncPushBuAndCountryServiceImpl(DynamicObject[] syncRecords) {
        super(syncRecords);
    }

    /**
     * Returns null when orgs is null, empty, of mixed types, or neither String nor Long; countries
     * may be absent, but a present value of any other type also returns null.
     */
    public static SalaryAdjSyncPushService newInstance(Object orgs, Object countries) {
        QFilter filter = new QFilter("synstatus", "=", "9");
        List<Object> orgParams = Lists.newLinkedList();
        Class<?> orgClazz = adapterParams(orgs, orgParams);
        Collection<Object> notExistOrg;
        if (orgClazz == String.class) {
            notExistOrg = notExistBaseData("bos_org", "number", orgParams);
            // One value uses equality and several use in; for example orgs "A" gives org.number =
            // A, while [1L, 2L] gives org.id in (1, 2).
            if (orgParams.size() == 1) {
                filter = filter.and(new QFilter("org.number", "=", orgParams.get(0)));
            } else {
                filter = filter.and(new QFilter("org.number", "in", orgParams));
            }
        } else if (orgClazz == Long.class) {
            notExistOrg = notExistBaseData("bos_org", "id", orgParams);
            if (orgParams.size() == 1) {
                filter = filter.and(new QFilter("org.id", "=", orgParams.get(0)));
            } else {
                filter = filter.and(new QFilter("org.id", "in", orgParams));
            }
        } else {
            return null;
        }
        List<Object> countryParams = Lists.newLinkedList();
        Class<?> countryClazz = adapterParams(countries, countryParams);
        Collection<Object> notExistCountry = null;
        // Without countries, no country filter is added and notExistCountry stays null, which
        // subValidate treats as nothing missing.
        if (!countryParams.isEmpty()) {
            if (countryClazz == String.class) {
                notExistCountry = notExistBaseData("bd_country", "number", countryParams);
                if (countryParams.size() == 1) {
                    filter = filter.and(new QFilter("country.number", "=", countryParams.get(0)));
                } else {
                    filter = filter.and(new QFilter("country.number", "in", countryParams));
                }
            } else if (countryClazz == Long.class) {
                notExistCountry = notExistBaseData("bd_country", "id", countryParams);
                if (countryParams.size() == 1) {
                    filter = filter.and(new QFilter("country.id", "=", countryParams.get(0)));
                } else {
                    filter = filter.and(new QFilter("country.id", "in", countryParams));
                }
            } else {
                return null;
            }
        }

        SalaryAdjSyncPushBuAndCountryServiceImpl service = new SalaryAdjSyncPushBuAndCountryServiceImpl(querySynRecord(filter));
        service.notExistCountry = notExistCountry;
        service.notExistOrg = notExistOrg;
        return service;
    }

    @Override
    protected String subValidate() {
        List<String> msgItems = Lists.newArrayListWithExpectedSize(2);
        if (!CollectionUtils.isEmpty(notExistOrg)) {
            msgItems.add(ResManager.loadKDString("定调薪组织“{0}”无效。", "SalaryAdjSyncPushBuAndCountryServiceImpl_10", "swc-hcdm-business", StringUtils.join(notExistOrg.toArray(), ",")));
        }
        if (!CollectionUtils.isEmpty(notExistCountry)) {
            msgItems.add(ResManager.loadKDString("国家/地区“{0}”无效。", "SalaryAdjSyncPushBuAndCountryServiceImpl_11", "swc-hcdm-business", StringUtils.join(notExistCountry.toArray(), ",")));
        }
        // With no missing values, the check passes with null.
        if (msgItems.isEmpty()) {
            return null;
        }
        if (msgItems.size() == 1) {
            return ResManager.loadKDString("参数中{0}，请核对。", "SalaryAdjSyncPushBuAndCountryServiceImpl_1", "swc-hcdm-business", msgItems.get(0));
        }
        // When both parts are present, each loses its full-width full stop so the two read as one
        // sentence with a single stop; the missing values inside a part are joined with commas.
        return ResManager.loadKDString("参数中{0}，{1}，请核对。", "SalaryAdjSyncPushBuAndCountryServiceImpl_2", "swc-hcdm-business", msgItems.get(0).replace("。", ""), msgItems.get(1).replace("。", ""));
    }
}
