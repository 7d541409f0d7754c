/*
 * Checks the ProxyUtils answers with no extension services and with the proxyext ones loaded
 * through TestRows.withServices. Without extensions every switch is true, URLs come back unchanged
 * and the keyword map is empty. With them, Ext and OverridingTemplateExt answer instead.
 * getRenewCount is checked against saved hlcm_contractsource rows.
 */
package kd.hr.hlcm.business.utils;

import static kd.hr.hlcm.TestRows.row;
import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.TestRows;
import kd.sdk.hr.hlcm.business.domain.IHLCMTemplateService;
import kd.sdk.hr.hlcm.business.domain.attachment.IHLCMAttachmentService;
import kd.sdk.hr.hlcm.business.domain.switchs.IHLCMSwitchService;

public class ProxyUtilsTest {

    // registered only for the class loader over test resources proxyext/
    public static class Ext implements IHLCMSwitchService, IHLCMAttachmentService, IHLCMTemplateService {
        public boolean isRefreshPersonInfo(DynamicObject signBill) { return false; }
        public boolean isInitNeedCheckUseDate() { return false; }
        public boolean isNewNeedCheckUseDate() { return false; }
        public boolean isEntryEntitySingleSelect() { return false; }
        public String getRealPreviewUrl(String url) { return "p:" + url; }
        public String getRealDownloadUrl(String url) { return "d:" + url; }
        public Map<String, String> getCustKeyWordMap(DynamicObject signBill) { return Map.of("a", "1", "b", "1"); }
    }

    /**
     * Shares key "a" with Ext but with another value. The test expects this value to win, while
     * Ext's "b" is kept.
     */
    public static class OverridingTemplateExt implements IHLCMTemplateService {
        public Map<String, String> getCustKeyWordMap(DynamicObject signBill) { return Map.of("a", "2"); }
    }

    /**
     * Concatenates the four switch answers in a fixed order, so one string compares all of them at
     * once.
     */
    private static String switches() {
        return "" + ProxyUtils.isFreshPersonInfo(null) + ProxyUtils.isInitNeedCheckUseDate()
                + ProxyUtils.isNewNeedCheckUseDate() + ProxyUtils.isEntryEntitySingleSelect();
    }

    @Test
    void defaultsWithoutExtensions() {
        TestRows.reset();
        assertEquals("truetruetruetrue", switches());
        // isCancel is expected true only when the callback answers false. Both true and null give
        // false.
        assertTrue(ProxyUtils.isCancel(v -> false));
        assertFalse(ProxyUtils.isCancel(v -> true) || ProxyUtils.isCancel(v -> null));
        assertEquals("u", ProxyUtils.attachmentPreviewRealUrl("u"));
        assertEquals("u", ProxyUtils.attachmentDownloadRealUrl("u"));
        assertEquals(Map.of(), ProxyUtils.getKeyWordRepMapWithCust(t -> t.getCustKeyWordMap(null)));
        // Rows for employee 1, type "1": two current rows, one non-current. The other rows differ
        // in type or employee. The expected count of 2 means only current rows of the same
        // employee and type count, duplicates included.
        for (Object[] c : new Object[][]{{1L, "1", "1"}, {1L, "1", "1"}, {1L, "1", "0"}, {1L, "2", "1"}, {2L, "1", "1"}}) {
            save("hlcm_contractsource", "employee", c[0], "protocoltype", c[1], "iscurrentversion", c[2]);
        }
        assertEquals(2, ProxyUtils.getRenewCount(row("a", "employee", 1L, "protocoltype", "1")));
    }

    @Test
    void extensionsAnswerWhenRegistered() throws Throwable {
        TestRows.withServices("proxyext", () -> {
            assertEquals("falsefalsefalsefalse", switches());
            assertEquals("p:u", ProxyUtils.attachmentPreviewRealUrl("u"));
            assertEquals("d:u", ProxyUtils.attachmentDownloadRealUrl("u"));
            // Even with an extension registered, an empty or null URL comes back as is, without
            // the "p:" or "d:" prefix.
            assertEquals("", ProxyUtils.attachmentPreviewRealUrl(""));
            assertNull(ProxyUtils.attachmentDownloadRealUrl(null));
            assertEquals(Map.of("a", "2", "b", "1"), ProxyUtils.getKeyWordRepMapWithCust(s -> s.getCustKeyWordMap(null)));
        });
    }
}
