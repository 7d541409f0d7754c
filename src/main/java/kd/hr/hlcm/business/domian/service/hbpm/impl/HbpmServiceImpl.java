/*
 * Calls the hbpm service for history version ids.
 */
package kd.hr.hlcm.business.domian.service.hbpm.impl;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;

/**
 * Each method forwards its id list unchanged to the same-named method of the hbpm IHBPMService and
 * casts the untyped result to a map, hence the unchecked suppression.
 */
@SuppressWarnings("unchecked")
public class HbpmServiceImpl implements IHbpmService {

    @Override
    public Map<Long, Long> getAdminOrgHis(List<Long> ids) {
        // The cast is unchecked: keys or values of another type only fail later, when an entry is
        // read as Long. Ids with no history version are not looked up locally.
        return (Map<Long, Long>) HRMServiceHelper.invokeHRService("hbpm", "IHBPMService", "getAdminOrgHis", new Object[]{ids});
    }

    @Override
    public Map<Long, Long> getStdPosHis(List<Long> ids) {
        return (Map<Long, Long>) HRMServiceHelper.invokeHRService("hbpm", "IHBPMService", "getStdPosHis", new Object[]{ids});
    }

    @Override
    public Map<Long, Long> getPosHis(List<Long> ids) {
        return (Map<Long, Long>) HRMServiceHelper.invokeHRService("hbpm", "IHBPMService", "getPosHis", new Object[]{ids});
    }

    @Override
    public Map<Long, Long> getJobHis(List<Long> ids) {
        return (Map<Long, Long>) HRMServiceHelper.invokeHRService("hbpm", "IHBPMService", "getJobHis", new Object[]{ids});
    }
}
