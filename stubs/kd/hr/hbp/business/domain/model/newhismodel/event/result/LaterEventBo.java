// Stand-in for one later event of the history model (kd.hr.hbp...newhismodel.event.result.LaterEventBo).
package kd.hr.hbp.business.domain.model.newhismodel.event.result;

public class LaterEventBo {

    private final Long eventId;

    public LaterEventBo(Long eventId) {
        this.eventId = eventId;
    }

    public Long getEventId() {
        return eventId;
    }
}
