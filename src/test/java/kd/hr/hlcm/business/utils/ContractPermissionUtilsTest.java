/*
 * Checks that each of the four permission checks on hlcm_invalicontract passes only when the
 * current user holds its own permission item. A failing check must show an error naming the
 * missing right.
 */
package kd.hr.hlcm.business.utils;

import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;
import kd.hr.hlcm.TestRows;

class ContractPermissionUtilsTest {

    @Test
    void eachCheckPassesOnlyWithItsOwnGrantForTheCurrentUser() {
        String[] items = {"47150e89000000ac", "47156aff000000ac", "4730fc9f000004ae", "4730fc9f000028ae"};
        String[] rights = {"“查询”", "“新增”", "“导出”", "“取消作废”"};
        List<Predicate<IFormView>> checks = List.of(ContractPermissionUtils::checkQueryPermission,
                ContractPermissionUtils::checkAddPermission, ContractPermissionUtils::checkExportPermission,
                ContractPermissionUtils::checkCancelPermission);
        // Each round grants user 7 item i and user 8 the next item (i+1 mod 4). The assertions
        // hold only if the checks read user 7's grants and ignore user 8's.
        for (int i = 0; i < 4; i++) {
            TestRows.reset();
            save("perm_userperm", "user", 7L, "app", "hlcm", "entity", "hlcm_invalicontract", "permitem", items[i]);
            save("perm_userperm", "user", 8L, "app", "hlcm", "entity", "hlcm_invalicontract", "permitem", items[(i + 1) % 4]);
            for (int j = 0; j < 4; j++) {
                IFormView view = mock(IFormView.class);
                assertEquals(i == j, checks.get(j).test(view), i + "/" + j);
                // A passing check shows nothing. A failing one shows exactly one notification
                // containing its quoted right, for example "“导出”" for the export check.
                verify(view, times(i == j ? 0 : 1)).showErrorNotification(contains(rights[j]));
            }
        }
    }
}
