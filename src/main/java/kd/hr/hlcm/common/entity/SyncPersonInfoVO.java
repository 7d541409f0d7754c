/*
 * An employee's current organisation, position and file ids, read from the newest personnel file's
 * card fields; the setters take the card map's values as they come.
 */
package kd.hr.hlcm.common.entity;

/**
 * Fields start null; the setters typed Object convert through toLong, while employeeId,
 * empEntRelId and empPosRelId take Long directly, so callers holding another number type must
 * convert those three themselves.
 */
public class SyncPersonInfoVO {

    private Long employeeId;
    private Long companyId;
    private Long deptId;
    private Long positionId;
    private Long stdPositionId;
    private Long jobId;
    private Long empEntRelId;
    private Long empPosRelId;
    private Long adminOrgId;
    private Long attachmentOrgId;
    private Long groupOrgId;
    private Long erManFileId;
    /**
     * Version ids kept beside the base ids above; null until setHisFieldsVO is called.
     */
    private FiveHisFieldsVO hisFieldsVO;

    /**
     * Any Number is narrowed with longValue, so an Integer 12 becomes 12L and a BigDecimal 12.7
     * becomes 12L; null passes through as null; any other non-null value, a String "12" included,
     * fails the Long cast with ClassCastException.
     */
    private static Long toLong(Object value) {
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : (Long) value;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    /**
     * Takes whatever the card map holds for the company; a value of any Number type is stored as
     * Long.
     */
    public void setCompanyId(Object companyId) {
        this.companyId = toLong(companyId);
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Object deptId) {
        this.deptId = toLong(deptId);
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Object positionId) {
        this.positionId = toLong(positionId);
    }

    public Long getStdPositionId() {
        return stdPositionId;
    }

    public void setStdPositionId(Object stdPositionId) {
        this.stdPositionId = toLong(stdPositionId);
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Object jobId) {
        this.jobId = toLong(jobId);
    }

    public Long getEmpEntRelId() {
        return empEntRelId;
    }

    public void setEmpEntRelId(Long empEntRelId) {
        this.empEntRelId = empEntRelId;
    }

    public Long getEmpPosRelId() {
        return empPosRelId;
    }

    public void setEmpPosRelId(Long empPosRelId) {
        this.empPosRelId = empPosRelId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Object adminOrgId) {
        this.adminOrgId = toLong(adminOrgId);
    }

    public Long getAttachmentOrgId() {
        return attachmentOrgId;
    }

    public void setAttachmentOrgId(Object attachmentOrgId) {
        this.attachmentOrgId = toLong(attachmentOrgId);
    }

    public Long getGroupOrgId() {
        return groupOrgId;
    }

    public void setGroupOrgId(Object groupOrgId) {
        this.groupOrgId = toLong(groupOrgId);
    }

    public Long getErManFileId() {
        return erManFileId;
    }

    /**
     * Converted like the organisation setters, so a numeric file id of any Number type is stored
     * as Long.
     */
    public void setErManFileId(Object erManFileId) {
        this.erManFileId = toLong(erManFileId);
    }

    public FiveHisFieldsVO getHisFieldsVO() {
        return hisFieldsVO;
    }

    /**
     * Stored by reference, not copied: later changes to the passed FiveHisFieldsVO show through
     * getHisFieldsVO.
     */
    public void setHisFieldsVO(FiveHisFieldsVO hisFieldsVO) {
        this.hisFieldsVO = hisFieldsVO;
    }
}
