/*
 * Writes and reads invalidation logs through InvalidLogRepository.
 */
package kd.hr.hlcm.business.domian.service.log.impl;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.repository.InvalidLogRepository;
import kd.hr.hlcm.business.domian.service.log.IInvalidLogService;

/**
 * Builds each log row by hand and saves it in one repository call, and reads rows back through the
 * same repository.
 */
public class InvalidLogServiceImpl implements IInvalidLogService {

    private static final Log LOGGER = LogFactory.getLog(InvalidLogServiceImpl.class);

    @Override
    public void saveLog(Long event, Long chgRecord, Long employee, String reason) {
        // Only the three ids go into the log line; the reason text is left out.
        LOGGER.info("saveLog event|{},chgRecord|{},employee|{}", event, chgRecord, employee);
        // A blank row of the repository's entity; every field below is set on it before the single
        // save at the end.
        DynamicObject logDy = InvalidLogRepository.getInstance().generateEmptyDynamicObject();
        logDy.set("event", event);
        logDy.set("chgrecord", chgRecord);
        logDy.set("employee", employee);
        logDy.set("invalidreason", reason);
        // Creator and modifier are both the request's current user, and both times share one Date,
        // so a new row carries identical create and modify stamps.
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        logDy.set("creator", userId);
        logDy.set("modifier", userId);
        logDy.set("createtime", now);
        logDy.set("modifytime", now);
        InvalidLogRepository.getInstance().save(logDy);
    }

    @Override
    public DynamicObject[] queryLog(Long chgRecord) {
        // Only these five fields are selected, so other properties of the returned rows are not
        // loaded.
        return InvalidLogRepository.getInstance().query("event,chgrecord,employee,invalidreason,createtime", chgRecord);
    }
}
