/*
 * Sends signing messages through the hrcs message service.
 */
package kd.hr.hlcm.business.domian.service.message.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;

public class SendMessageServiceImpl implements ISendMessageService {

    private static final Log LOGGER = LogFactory.getLog(SendMessageServiceImpl.class);

    @Override
    public void beginSignSendSms(long contractId, long templateId) {
        LOGGER.info("beginSignSendSms contractId|{},templateId|{}", contractId, templateId);
        // The send runs in the hrcs application, addressed by app, service and method name; the
        // two ids are passed by position, so their order must match that method's parameters, and
        // nothing comes back to check.
        HRMServiceHelper.invokeHRService("hrcs", "IHRCSMessageService", "beginSignSendSms", new Object[]{contractId, templateId});
    }
}
