// Stand-in for the platform's schedule manager interface (kd.bos.schedule.api.ScheduleManager).
package kd.bos.schedule.api;

public interface ScheduleManager {

    void disableJob(String jobNumber);

    void disableSchedule(String scheduleNumber);
}
