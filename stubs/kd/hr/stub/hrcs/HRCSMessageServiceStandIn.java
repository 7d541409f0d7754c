// Stand-in for the hrcs application's message service: each SMS sent at the start of signing is recorded as a
// row of "hrcs_smsrecord" with contract, template (ids) and createtime.
package kd.hr.stub.hrcs;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCSMessageServiceStandIn {

    public void beginSignSendSms(Long contractId, Long templateId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_smsrecord");
        DynamicObject record = helper.generateEmptyDynamicObject();
        record.set("contract", contractId);
        record.set("template", templateId);
        record.set("createtime", new Date());
        helper.saveOne(record);
    }
}
