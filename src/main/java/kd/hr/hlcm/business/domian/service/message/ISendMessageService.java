/*
 * Sends the messages of the signing flow.
 */
package kd.hr.hlcm.business.domian.service.message;

import kd.hr.hlcm.business.domian.service.ServiceFactory;

public interface ISendMessageService {

    static ISendMessageService getInstance() {
        return ServiceFactory.getService(ISendMessageService.class);
    }

    /**
     * 开始签署时给员工发送短信
     */
    void beginSignSendSms(long contractId, long templateId);
}
