// Stand-in for the history model's revocation request (kd.hr.hbp...newhismodel.HisTransRevocationListBo):
// the event to undo and the registering event group app.
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisTransRevocationListBo {

    private Long eventId;
    private String resisterEventGroupAppId;

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setResisterEventGroupAppId(String resisterEventGroupAppId) {
        this.resisterEventGroupAppId = resisterEventGroupAppId;
    }
}
