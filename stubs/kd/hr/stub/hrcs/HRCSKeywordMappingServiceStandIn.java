// Stand-in for the hrcs application's IHRCSKeywordMappingService, on rows of "hrcs_keywordmapping" with
// templateversion (reference to a template version), keyword (e.g. "${name}") and field (a property path of the bill).
package kd.hr.stub.hrcs;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCSKeywordMappingServiceStandIn {

    public List<DynamicObject> selectKeywordMapping(String entity, Long templateVersionId) {
        DynamicObject[] rows = new HRBaseServiceHelper("hrcs_keywordmapping").query("templateversion,keyword,field",
                new QFilter[]{new QFilter("templateversion", "=", templateVersionId)}, "id");
        return Arrays.asList(rows);
    }
}
