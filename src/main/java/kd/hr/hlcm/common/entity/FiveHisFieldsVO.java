/*
 * History version ids of a sign bill's company, department, position, standard position and job.
 */
package kd.hr.hlcm.common.entity;

/**
 * A plain holder with no checks: every field starts null and each setter stores its argument as
 * given, so an unset version id reads back as null, not 0.
 */
public class FiveHisFieldsVO {

    /**
     * Each field holds a history version id, not a base id; SyncPersonInfoVO keeps the base ids
     * and holds this object beside them.
     */
    private Long companyVid;
    private Long deptVid;
    private Long positionVid;
    private Long stdPositionVid;
    private Long jobVid;

    public Long getCompanyVid() {
        return companyVid;
    }

    public void setCompanyVid(Long companyVid) {
        this.companyVid = companyVid;
    }

    public Long getDeptVid() {
        return deptVid;
    }

    public void setDeptVid(Long deptVid) {
        this.deptVid = deptVid;
    }

    public Long getPositionVid() {
        return positionVid;
    }

    public void setPositionVid(Long positionVid) {
        this.positionVid = positionVid;
    }

    public Long getStdPositionVid() {
        return stdPositionVid;
    }

    public void setStdPositionVid(Long stdPositionVid) {
        this.stdPositionVid = stdPositionVid;
    }

    public Long getJobVid() {
        return jobVid;
    }

    public void setJobVid(Long jobVid) {
        this.jobVid = jobVid;
    }
}
