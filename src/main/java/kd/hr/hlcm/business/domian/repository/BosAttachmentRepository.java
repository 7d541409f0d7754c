/*
 * Singleton data access over the platform's attachment table bos_attachment (finterid: the owning
 * record's id as text, fbilltype: its entity, fattachmentpanel, ffileid: the stored file's path).
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BosAttachmentRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("bos_attachment");

    private static final BosAttachmentRepository REPOSITORY = new BosAttachmentRepository();

    private BosAttachmentRepository() {
    }

    public static BosAttachmentRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 按单据id与单据类型查询附件，按上传顺序
     */
    public DynamicObject[] queryByInterId(String interId, String billType, String selectFields) {
        return SERVICE_HELPER.query(selectFields, new QFilter[]{new QFilter("finterid", "=", interId),
                new QFilter("fbilltype", "=", billType)}, "id");
    }
}
