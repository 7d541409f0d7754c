// Stand-in for the hrcs application's IHRCSService: e-sign records are rows of "hrcs_esignrecord" with
// number (the contract number) and signtype ("kdcloud" for the old cloud signing); keyword rows as in
// HRCSKeywordMappingServiceStandIn (keyword, field).
package kd.hr.stub.hrcs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCSServiceStandIn {

    public boolean isKDCloudSign(String contractNo) {
        return new HRBaseServiceHelper("hrcs_esignrecord").query("id", new QFilter[]{
                new QFilter("number", "=", contractNo), new QFilter("signtype", "=", "kdcloud")}).length > 0;
    }

    public Map<String, String> getKeyWordRepMapWithCust(List<DynamicObject> keywords, DynamicObject bill, String entity,
                                                        Map<String, String> custMap) {
        Map<String, String> result = new HashMap<>();
        for (DynamicObject keyword : keywords) {
            Object value = bill.get(keyword.getString("field"));
            result.put(keyword.getString("keyword"), value == null ? "" : String.valueOf(value));
        }
        result.putAll(custMap);
        return result;
    }
}
