/*
 * Attachment helpers for contracts: which contract form a contract belongs to (by protocol type),
 * and copying the bos_attachment rows (finterid, fbilltype, fattachmentpanel, ffileid and the
 * rest of the row) of one bill's panel onto another bill's panel.
 */
package kd.hr.hlcm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class AttachmentUtils {

    private static final Log LOGGER = LogFactory.getLog(AttachmentUtils.class);

    private static final String ATTACHMENT_ENTITY = "bos_attachment";

    private AttachmentUtils() {
    }

    public static String getContractEntityId(DynamicObject contract) {
        return getContractEntityId(contract.getString("protocoltype"));
    }

    /**
     * "2" the YG agreement form, "3" the FS agreement form, anything else the contract form.
     */
    public static String getContractEntityId(String protocolType) {
        if (ProtocolTypeEnum.YG.getCombKey().equals(protocolType)) {
            return "hlcm_contractfileemp";
        }
        if (ProtocolTypeEnum.FS.getCombKey().equals(protocolType)) {
            return "hlcm_contractfileother";
        }
        return "hlcm_contract";
    }

    /**
     * Each attachment row of the source bill and panel is written again as a new row carrying the
     * destination bill, bill type and panel; the source rows stay.
     */
    public static void copyAttachment(String srcPanel, String srcBillType, String srcPk,
                                      String destPanel, String destBillType, String destPk) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ATTACHMENT_ENTITY);
        DynamicObject[] attachments = helper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("finterid", "=", srcPk),
                new QFilter("fbilltype", "=", srcBillType),
                new QFilter("fattachmentpanel", "=", srcPanel)});
        DynamicObject[] copies = new DynamicObject[attachments.length];
        for (int i = 0; i < attachments.length; i++) {
            DynamicObject copy = helper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(attachments[i], copy);
            copy.set("id", 0L);
            copy.set("finterid", destPk);
            copy.set("fbilltype", destBillType);
            copy.set("fattachmentpanel", destPanel);
            copies[i] = copy;
        }
        helper.save(copies);
        LOGGER.info("AttachmentUtils#copyAttachment {} rows from {}:{} to {}:{}", copies.length, srcBillType, srcPk,
                destBillType, destPk);
    }
}
