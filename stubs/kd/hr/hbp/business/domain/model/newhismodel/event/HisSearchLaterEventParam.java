// Stand-in for the history model's later-event query (kd.hr.hbp...newhismodel.event.HisSearchLaterEventParam):
// the event whose later events are wanted and the registering event group app.
package kd.hr.hbp.business.domain.model.newhismodel.event;

public class HisSearchLaterEventParam {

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
