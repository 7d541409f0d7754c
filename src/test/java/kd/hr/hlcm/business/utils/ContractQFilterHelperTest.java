package kd.hr.hlcm.business.utils;

import static kd.hr.hlcm.TestRows.row;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

class ContractQFilterHelperTest {

    private static String text(List<QFilter> filters) {
        return filters.stream().map(f -> f.getProperty() + "=" + (f.getValue() instanceof Object[]
                ? Arrays.toString((Object[]) f.getValue()) : f.getValue())).toList().toString();
    }

    @Test
    void filtersForOldContractAndEntryRows() {
        IDataModel model = mock(IDataModel.class);
        when(model.getDataEntity()).thenReturn(row("a", "person", 5L));
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(row("e"));
        rows.add(row("e", "entrycontracttype", row("t", "id", 11L)));
        when(model.getEntryEntity("entryentity")).thenReturn(rows);
        when(model.getValue("signway")).thenReturn(null, "1");
        ContractQFilterHelper helper = ContractQFilterHelper.getInstance();

        List<QFilter> old = new ArrayList<>();
        helper.fillQFilter(model, old);
        assertEquals("[protocoltype=3, person=5, contractstatus=[2, 1], iscurrentversion=1]", text(old));
        List<QFilter> bare = new ArrayList<>();
        helper.fillEntryEntityQFilter(model, 0, bare);
        assertEquals("[contracttype.group=1366793317483942912]", text(bare));
        List<QFilter> full = new ArrayList<>();
        helper.fillEntryEntityQFilter(model, 1, full);
        assertEquals("[contracttype.group=1366793317483942912, contracttype.id=11, signway=,1,]", text(full));
    }
}
