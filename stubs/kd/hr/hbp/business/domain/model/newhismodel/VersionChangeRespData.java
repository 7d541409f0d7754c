// Stand-in for the history model's save result (kd.hr.hbp...newhismodel.VersionChangeRespData):
// the id of the event the save opened.
package kd.hr.hbp.business.domain.model.newhismodel;

public class VersionChangeRespData {

    private final Long eventId;

    public VersionChangeRespData(Long eventId) {
        this.eventId = eventId;
    }

    public Long getEventId() {
        return eventId;
    }
}
