// Stand-in for the history model's later-event result (kd.hr.hbp...newhismodel.event.HisSearchLaterEventResult):
// the later events, newest first.
package kd.hr.hbp.business.domain.model.newhismodel.event;

import kd.hr.hbp.business.domain.model.newhismodel.event.result.LaterEventBo;

public class HisSearchLaterEventResult {

    private final LaterEventBo[] laterEventBoList;

    public HisSearchLaterEventResult(LaterEventBo[] laterEventBoList) {
        this.laterEventBoList = laterEventBoList;
    }

    public LaterEventBo[] getLaterEventBoList() {
        return laterEventBoList;
    }
}
