/*
 * Checks the licence gate of the contract pages. verifyCertCount lets the renew apply page through
 * without opening a form, but shows a form and returns false for the plain apply page. The form
 * variant still reports FORBIDDEN for the renew page. Person licence checks return a refusal
 * naming the person and the protocol action, and the batch check returns one result map per person
 * id.
 */
package kd.hr.hlcm.business.domian.repository;

import static kd.hr.hlcm.TestRows.row;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;

class LicenseRepositoryTest {

    private final LicenseRepository repo = LicenseRepository.getInstance();

    @Test
    void exemptPagesPassAndOthersShowThePromptAndFail() {
        IFormView view = mock(IFormView.class);
        assertTrue(repo.verifyCertCount(view, "hlcm_contractapplyrenew"));
        verify(view, never()).showForm(any());
        assertFalse(repo.verifyCertCount(view, "hlcm_contractapply"));
        verify(view).showForm(any());
        assertEquals("FORBIDDEN", repo.verifyCertCountForForm("hlcm_contractapplyrenew").get("infoType"));
    }

    @Test
    void personLicencesAreRefusedWithTheProtocolLabel() {
        // Protocol types "1", "2" and "3" select these action labels in that order.
        String[] labels = {"劳动合同新签", "用工协议新签", "其他附属协议新签"};
        for (int i = 0; i < 3; i++) {
            assertEquals("人员5无可用许可，无法" + labels[i] + "。", repo.checkPersonLicenses(
                    row("a", "ermanfile", row("f", "person", 5L), "protocoltype", String.valueOf(i + 1))));
        }
        Map<Long, Map<String, Object>> batch = repo.batchCheckPersonLicenses(List.of(5L, 6L));
        assertEquals(Set.of(5L, 6L), batch.keySet());
        assertEquals(Boolean.FALSE, batch.get(6L).get("result"));
    }
}
