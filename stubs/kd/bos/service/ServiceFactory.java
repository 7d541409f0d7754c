// Stand-in for the platform's service lookup (kd.bos.service.ServiceFactory). Only ScheduleManager is served:
// a stand-in scheduler that records each disabled job / schedule as a row of "sch_job" / "sch_schedule"
// (number, enable = false) in the in-memory store.
package kd.bos.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class ServiceFactory {

    private static final ScheduleManager SCHEDULE_MANAGER = new ScheduleManager() {
        @Override
        public void disableJob(String jobNumber) {
            disable("sch_job", jobNumber);
        }

        @Override
        public void disableSchedule(String scheduleNumber) {
            disable("sch_schedule", scheduleNumber);
        }
    };

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == ScheduleManager.class) {
            return serviceClass.cast(SCHEDULE_MANAGER);
        }
        throw new IllegalArgumentException("No stand-in service for " + serviceClass);
    }

    private static void disable(String entity, String number) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.loadDynamicObject(new QFilter("number", "=", number));
        if (row == null) {
            row = helper.generateEmptyDynamicObject();
            row.set("number", number);
        }
        row.set("enable", Boolean.FALSE);
        helper.saveOne(row);
    }
}
