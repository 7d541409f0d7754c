/*
 * Builds ORM QFilter conditions for choosing contracts on the application form by appending them
 * to a list the caller supplies. fillQFilter limits the old-contract lookup to the form person's
 * in-effect or pending, current-version contracts of protocol type FS. fillEntryEntityQFilter
 * limits one entry row's choice to contract types in the OTHER category, narrowed further by that
 * row's contract type and the header sign way when these are set. Both methods only add to the
 * given list and keep no state of their own.
 */
package kd.hr.hlcm.business.utils;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 原合同过滤条件Q过滤器构建类
 */
public final class ContractQFilterHelper {

    private static final ContractQFilterHelper INSTANCE = new ContractQFilterHelper();

    public static ContractQFilterHelper getInstance() {
        return INSTANCE;
    }

    public void fillQFilter(IDataModel model, List<QFilter> qFilters) {
        qFilters.add(new QFilter("protocoltype", "=",
                ProtocolTypeEnum.FS.getCombKey()));
        // The person is matched by the id read from the data entity's "person_id" property.
        qFilters.add(new QFilter("person", "=",
                model.getDataEntity().getLong(String.format(Locale.ROOT, "%s_id", "person"))));
        qFilters.add(new QFilter("contractstatus", "in",
                new String[]{ContractStatusEnum.STATUS_IN_EFFECT.getCode(), ContractStatusEnum.STATUS_PENDING.getCode()}));
        // Only the current version of each contract is matched.
        qFilters.add(new QFilter("iscurrentversion", "=","1"));
    }

    public void fillEntryEntityQFilter(IDataModel model, int rowIndex, List<QFilter> qFilters) {
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        qFilters.add(new QFilter("contracttype.group", "=", ContractTypeCatEnum.OTHER.getPkId()));
        // rowIndex must be a valid index into entryentity, otherwise get fails.
        DynamicObject entryDY = entryEntity.get(rowIndex);
        DynamicObject contractTypeDy = (DynamicObject) entryDY.get("entrycontracttype");
        // The contract-type filter is added only when the row already has a contract type chosen.
        if (!HRObjectUtils.isEmpty(contractTypeDy)) {
            qFilters.add(new QFilter("contracttype.id", "=", contractTypeDy.get("id")));
        }
        //签订方式过滤
        String signwayObj = (String) model.getValue("signway");
        if (!HRStringUtils.isEmpty(signwayObj)) {
            String separator = ",";
            // The value is wrapped in commas before the ftlike match; for example signway "1"
            // becomes ",1,", so the filter looks for the value as a comma-bounded item.
            String signwayFilter = separator.concat(signwayObj).concat(separator);
            qFilters.add(new QFilter("signway", "ftlike", signwayFilter));
        }
    }
}
