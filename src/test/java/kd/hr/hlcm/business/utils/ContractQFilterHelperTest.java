/*
 * Tests the filters ContractQFilterHelper adds to a list by running each QFilter against rows in
 * memory. fillQFilter builds the old-contract filters from the model's person.
 * fillEntryEntityQFilter builds the filters for one entry row from that row's contract type and
 * the signway value.
 */
package kd.hr.hlcm.business.utils;

import static kd.hr.hlcm.TestRows.row;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;

class ContractQFilterHelperTest {

    /**
     * A row counts as selected only when every filter in the list matches it.
     */
    private static List<Boolean> selects(List<QFilter> filters, DynamicObject... rows) {
        return Stream.of(rows).map(r -> filters.stream().allMatch(f -> f.test(r))).toList();
    }

    private static DynamicObject contract(long type, long group, String signway) {
        return row("c", "contracttype", row("t", "id", type, "group", group), "signway", signway);
    }

    @Test
    void filtersForOldContractAndEntryRows() {
        IDataModel model = mock(IDataModel.class);
        when(model.getDataEntity()).thenReturn(row("a", "person", 5L));
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(row("e"));
        rows.add(row("e", "entrycontracttype", row("t", "id", 11L)));
        when(model.getEntryEntity("entryentity")).thenReturn(rows);
        // Consecutive answers: the first read of signway gives null and later reads give "1". The
        // two entry-filter calls below are expected to see them in that order.
        when(model.getValue("signway")).thenReturn(null, "1");
        ContractQFilterHelper helper = ContractQFilterHelper.getInstance();

        List<QFilter> old = new ArrayList<>();
        helper.fillQFilter(model, old);
        String[] keys = {"protocoltype", "person", "contractstatus", "iscurrentversion"};
        Object[][] values = {{"3", "1"}, {5L, 6L}, {"2", "3"}, {"1", "0"}};
        // miss = -1 sets every field to its matching value, so the row is selected. Each miss from
        // 0 to 3 swaps one field to a non-matching value, for example person 6 instead of the
        // model's 5, and the row must drop out.
        for (int miss = -1; miss < 4; miss++) {
            DynamicObject c = row("c");
            for (int i = 0; i < 4; i++) {
                c.set(keys[i], values[i][i == miss ? 1 : 0]);
            }
            assertEquals(List.of(miss < 0), selects(old, c), "miss " + miss);
        }
        long other = ContractTypeCatEnum.OTHER.getPkId();
        DynamicObject[] contracts = {contract(11L, other, ",1,2,"), contract(12L, other, ",1,"),
                contract(11L, other, ",2,"), contract(11L, 1L, ",1,")};
        List<QFilter> bare = new ArrayList<>();
        // Row 0 has no entry type and no signway, so only the contract category filters: the three
        // OTHER contracts pass and the group-1 one fails.
        helper.fillEntryEntityQFilter(model, 0, bare);
        assertEquals(List.of(true, true, true, false), selects(bare, contracts));
        List<QFilter> full = new ArrayList<>();
        // Row 1 adds type 11 and way "1". Only the first contract, type 11, OTHER, allowing
        // ",1,2,", passes. The others fail on type, sign way and category respectively.
        helper.fillEntryEntityQFilter(model, 1, full);
        assertEquals(List.of(true, false, false, false), selects(full, contracts));
    }
}
