/*
 * Tests ContractTplService, which turns a contract's template, or its pre-generated signed
 * document, into preview and download links under a file root. The root is a temporary directory
 * that is passed in through the hlcm.fileservice.root system property. Views are Mockito mocks
 * whose model reports entry row 1 as current. The links are captured from openUrl or from the
 * "download" client action, and their path parameter is resolved back to a file under the root. A
 * template with keyword mappings is filled from a sign bill, and a test extension adds a custom
 * keyword.
 */
package kd.hr.hlcm.business.service;

import static kd.hr.hlcm.TestRows.row;
import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hlcm.TestRows;
import kd.sdk.hr.hlcm.business.domain.IHLCMTemplateService;

public class ContractTplServiceTest {

    /** Test extension of IHLCMTemplateService, registered only under the test resources tplext/. */
    public static class CustKeywords implements IHLCMTemplateService {
        @Override
        public Map<String, String> getCustKeyWordMap(DynamicObject signBill) {
            // Supplies the "${cust}" keyword, which must appear as "X" in the filled text.
            return Map.of("${cust}", "X");
        }
    }

    /**
     * JUnit creates a fresh directory for each test and removes it afterwards.
     */
    @TempDir
    Path root;

    /**
     * One shared proxy, so downloaded() can verify the single download action that any view in the
     * test issued.
     */
    private final IClientViewProxy proxy = mock(IClientViewProxy.class);

    @BeforeEach
    void setUp() {
        TestRows.reset();
        // Set before every test and cleared in tearDown, so that no other test class sees this
        // root.
        System.setProperty("hlcm.fileservice.root", root.toString());
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("hlcm.fileservice.root");
    }

    private void file(String path, String text) throws Exception {
        // Creates missing parent directories first, so nested paths such as "tpl/first.txt" can be
        // written.
        Files.createDirectories(root.resolve(path).getParent());
        Files.writeString(root.resolve(path), text);
    }

    /** A view of the form, its model on entry row 1 (row 0 is a decoy). */
    private IFormView view(String entity, DynamicObject data, DynamicObject entryRow) {
        IDataModel model = mock(IDataModel.class);
        // Index 1 is reported as current, so a service that wrongly read row 0 would pick up the
        // decoy.
        when(model.getEntryCurrentRowIndex("entryentity")).thenReturn(1);
        when(model.getEntryRowEntity("entryentity", 1)).thenReturn(entryRow);
        when(model.getDataEntity()).thenReturn(data);
        when(model.getService(IClientViewProxy.class)).thenReturn(proxy);
        IFormView view = mock(IFormView.class);
        when(view.getEntityId()).thenReturn(entity);
        when(view.getModel()).thenReturn(model);
        return view;
    }

    private static String opened(IFormView view) {
        ArgumentCaptor<String> url = ArgumentCaptor.forClass(String.class);
        // verify with its default count also requires that openUrl was called exactly once.
        verify(view).openUrl(url.capture());
        return url.getValue();
    }

    private String downloaded() {
        ArgumentCaptor<Object> url = ArgumentCaptor.forClass(Object.class);
        // Also requires exactly one "download" action on the shared proxy.
        verify(proxy).addAction(org.mockito.ArgumentMatchers.eq("download"), url.capture());
        return (String) url.getValue();
    }

    /** The path the link carries, relative to the file root. */
    private String path(String link) {
        // Extracts the raw value of the path query parameter, for example
        // "...preview.do?path=X&id=1" gives "X", then URL-decodes it and makes it relative to the
        // root, with backslashes normalised to forward slashes.
        String p = link.replaceAll(".*[?&]path=([^&]*).*", "$1");
        return root.relativize(Path.of(URLDecoder.decode(p, StandardCharsets.UTF_8))).toString().replace('\\', '/');
    }

    private String text(String link) throws Exception {
        return Files.readString(root.resolve(path(link)));
    }

    /** A template version with two files (the first one holds text) and entry rows: decoy, then this version. */
    private DynamicObjectCollection template(String text) throws Exception {
        // v1 is the real version; v0 is a decoy that shares only second.txt, so the first-file
        // pick must come from v1's attachments.
        DynamicObject his = save("hlcm_contracttemplatehis", "name", "v1");
        DynamicObject decoy = save("hlcm_contracttemplatehis", "name", "v0");
        String id = String.valueOf(his.getPkValue());
        save("bos_attachment", "finterid", id, "fbilltype", "hlcm_contracttemplatehis", "ffileid", "tpl/first.txt");
        save("bos_attachment", "finterid", id, "fbilltype", "hlcm_contracttemplatehis", "ffileid", "tpl/second.txt");
        save("bos_attachment", "finterid", String.valueOf(decoy.getPkValue()), "fbilltype", "hlcm_contracttemplatehis",
                "ffileid", "tpl/second.txt");
        file("tpl/first.txt", text);
        file("tpl/second.txt", "other");
        // Maps "${name}" to the bill's name and "${no}" to its contractnumber.
        save("hrcs_keywordmapping", "templateversion", his.getPkValue(), "keyword", "${name}", "field", "name");
        save("hrcs_keywordmapping", "templateversion", his.getPkValue(), "keyword", "${no}", "field", "contractnumber");
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // The decoy comes first and the real version second, matching the current entry index 1.
        rows.add(row("entryentity", "texthis", decoy.getPkValue(), "contracttemplate", 5L));
        rows.add(row("entryentity", "texthis", his.getPkValue(), "contracttemplate", 5L));
        return rows;
    }

    @Test
    void preGeneratedDocumentIsPreviewedDownloadedAndShownOnMobile() throws Exception {
        file("pre/signed.txt", "signed");
        // An entry with a presigndocurl and a template uses that document directly.
        DynamicObject entry = row("entryentity", "presigndocurl", "pre/signed.txt", "contracttemplate", 5L);
        IFormView view = view("hlcm_contract", row("hlcm_contract", "id", 1L, "number", "C-1"), entry);
        ContractTplService.contractpreview(view, view.getModel());
        String preview = opened(view);
        // The preview goes through preview.do and carries the document's path.
        assertTrue(preview.contains("/attachment/preview.do?"), preview);
        assertEquals("pre/signed.txt", path(preview));

        ContractTplService.contractdownload(view, view.getModel());
        String download = downloaded();
        assertTrue(download.contains("/attachment/download.do?"), download);
        assertEquals("pre/signed.txt", path(download));

        // The mobile view has only a parent, so the preview must be resolved through
        // getParentView.
        IFormView mobile = mock(IFormView.class);
        when(mobile.getParentView()).thenReturn(view);
        ContractTplService.contractMobDetailPreview(mobile);
        assertEquals("pre/signed.txt", path(opened(mobile)));
    }

    @Test
    void contractWithoutSignBillShowsTheTemplatesFirstFile() throws Exception {
        // The saved contract's entry at index 1 names version v1, so with no sign bill the first
        // of v1's files is shown unchanged.
        DynamicObject contract = save("hlcm_contract", "number", "C-1", "entryentity", template("Dear ${name}"));
        IFormView view = view("hlcm_contract", contract, row("entryentity", "contracttemplate", 5L));
        ContractTplService.contractpreview(view, view.getModel());
        assertEquals("tpl/first.txt", path(opened(view)));
    }

    @Test
    void signBillTextIsFilledWithBillAndCustomKeywords() throws Throwable {
        // withServices loads the extension under tplext/, so CustKeywords takes part only inside
        // this block.
        TestRows.withServices("tplext", () -> {
            DynamicObject bill = save("hlcm_contractapplybase", "contractnumber", "C-2", "name", "Li",
                    "entryentity", template("Dear ${name}, ${no} ${cust}"));
            // This contract is never saved; its number C-2 is what ties it to the saved bill with
            // contractnumber C-2.
            IFormView contractView = view("hlcm_contract", row("hlcm_contract", "id", 3L, "number", "C-2"),
                    row("entryentity", "contracttemplate", 5L));
            ContractTplService.contractpreview(contractView, contractView.getModel());
            String preview = opened(contractView);
            // The preview is a new filled file, not the template itself.
            assertFalse(path(preview).endsWith("first.txt"), preview);
            assertEquals("Dear Li, C-2 X", text(preview));
            // The template file on disk must stay unfilled.
            assertEquals("Dear ${name}, ${no} ${cust}", Files.readString(root.resolve("tpl/first.txt")));

            IFormView billView = view("hlcm_contractapplybase", bill, row("entryentity", "contracttemplate", 5L));
            ContractTplService.contractdownload(billView, billView.getModel());
            assertEquals("Dear Li, C-2 X", text(downloaded()));
        });
    }

    @Test
    void rowWithoutTemplateGivesNoLinkAndNoAction() throws Exception {
        file("pre/signed.txt", "signed");
        // The entry has a presigndocurl but no contracttemplate, so neither preview nor download
        // may act.
        IFormView view = view("hlcm_contract", row("hlcm_contract", "id", 1L, "number", "C-1"),
                row("entryentity", "presigndocurl", "pre/signed.txt"));
        ContractTplService.contractpreview(view, view.getModel());
        verify(view, never()).openUrl(any());
        ContractTplService.contractdownload(view, view.getModel());
        verify(proxy, never()).addAction(any(), any());
    }

    @Test
    void keywordRowsOfTheVersionNullOnFailureAndPresetTemplate() {
        save("hrcs_keywordmapping", "templateversion", 8L, "keyword", "${a}", "field", "a");
        save("hrcs_keywordmapping", "templateversion", 9L, "keyword", "${b}", "field", "b");
        // Only version 8's mapping is returned, not version 9's.
        List<?> rows = (List<?>) ContractTplService.getKeyMap(8L);
        assertEquals(1, rows.size());
        assertEquals("${a}", ((DynamicObject) rows.get(0)).getString("keyword"));
        try (MockedStatic<HRMServiceHelper> hrcs = mockStatic(HRMServiceHelper.class)) {
            // When the remote HRMP call fails, getKeyMap returns null instead of throwing.
            hrcs.when(() -> HRMServiceHelper.invokeHRMPService(any(), any(), any(), any())).thenThrow(new IllegalStateException("down"));
            assertNull(ContractTplService.getKeyMap(8L));
        }
        // This id is accepted as preset data, while the next id up is not.
        assertTrue(ContractTplService.checkTplIsPreData(1555680070209637376L));
        assertFalse(ContractTplService.checkTplIsPreData(1555680070209637377L));
    }
}
