/*
 * Exercises the cancel-protocol checks, each of which returns an empty string when it passes and a
 * message otherwise; the cases match a message by its leading text. Bills ("a"), old contracts
 * ("c"), entry rows and templates are built with TestRows, and the signing checks rely on records
 * saved under hrcs_esignrecord and hlcm_contracttemplate. must() starts from a bill that passes
 * the must-input check and changes given fields, so each case shows which single field breaks it.
 */
package kd.hr.hlcm.business.utils;

import static kd.hr.hlcm.TestRows.day;
import static kd.hr.hlcm.TestRows.row;
import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hlcm.TestRows;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;

class CancelProtocolValidUtilsTest {

    private final CancelProtocolValidUtils u = CancelProtocolValidUtils.getInstance();

    /**
     * One contract type of the OTHER category serves as both the bill's type and its templates'
     * type. That shared type is what lets the default bill in must() pass.
     */
    private static final DynamicObject TYPE = row("t", "id", 11L, "name", "JC", "group", ContractTypeCatEnum.OTHER.getPkId());

    @BeforeEach
    void setUp() {
        TestRows.reset();
    }

    private static DynamicObjectCollection rows(DynamicObject... r) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        c.addAll(java.util.List.of(r));
        return c;
    }

    /**
     * Builds an entry row whose template carries the given contract type. A type other than TYPE
     * makes the template disagree with the bill.
     */
    private static DynamicObject tpl(Object type) {
        return row("e", "contracttemplate", row("tpl", "id", 21L, "contracttype", type));
    }

    private static void starts(String prefix, String msg) {
        assertTrue(msg.startsWith(prefix), msg);
    }

    /**
     * The changes are name/value pairs applied after the defaults. An odd count reads past the end
     * of the array and throws.
     */
    private String must(Object... changes) {
        DynamicObject a = row("a", "issignprotocol", true, "signeddate", day(0), "contracttype", TYPE, "signway", "2",
                "entryentity", rows(tpl(TYPE)));
        for (int i = 0; i < changes.length; i += 2) {
            a.set((String) changes[i], changes[i + 1]);
        }
        return u.CancelProtocolMustInputValidate(a);
    }

    @Test
    void oldContractChecks() {
        save("hrcs_esignrecord", "number", "C1", "signtype", "kdcloud");
        save("hrcs_esignrecord", "number", "C2", "signtype", "other");
        // Two entries: C1 matches the kdcloud record and C2 the other one. The old contract is
        // signed with way "1".
        DynamicObject old = row("c", "entryentity", rows(row("e", "contractno", "C1"), row("e", "contractno", "C2")),
                "signway", "1", "startdate", day(0));
        // With both entries and the bill signing by way "1", the check reports a low signing
        // version. Signing by way "2" passes.
        starts("原文件电子签署版本较低", u.isKDCloudSignValidate(row("a", "signway", "1", "oldcontract", old)));
        assertEquals("", u.isKDCloudSignValidate(row("a", "signway", "2", "oldcontract", old)));
        String multi = u.isExistMultiEntry(row("a", "oldcontract", old), "劳动合同");
        assertTrue(multi.startsWith("检测到原劳动合同签署") && multi.contains("，劳动合同解除时"), multi);
        // Dropping the first entry, C1, leaves one entry, after which both the signing check and
        // the multi-entry check pass.
        old.getDynamicObjectCollection("entryentity").remove(0);
        assertEquals("", u.isKDCloudSignValidate(row("a", "signway", "1", "oldcontract", old)));
        assertEquals("", u.isExistMultiEntry(row("a", "oldcontract", old), "劳动合同"));

        assertEquals("", u.isInitOrPaperDataValidate(row("a", "signway", "1", "oldcontract", old)));
        // Any non-zero initbatch fails the check while the bill signs by way "1". Way "2" passes
        // regardless.
        old.set("initbatch", 5L);
        starts("仅支持非初始化", u.isInitOrPaperDataValidate(row("a", "signway", "1", "oldcontract", old)));
        assertEquals("", u.isInitOrPaperDataValidate(row("a", "signway", "2", "oldcontract", old)));
        // An initbatch of 0 is not enough: the old contract's own signway "2" triggers the same
        // message.
        old.set("initbatch", 0L);
        old.set("signway", "2");
        starts("仅支持非初始化", u.isInitOrPaperDataValidate(row("a", "signway", "1", "oldcontract", old)));

        // The signed date is one day before the old start date day(0). The message is expected to
        // quote that start date as today's ISO date.
        String early = u.signDateCannotBeforeOldStartDateValidate(row("a", "signeddate", day(-1), "oldcontract", old));
        assertTrue(early.startsWith("解除协议预计签订日期") && early.contains(java.time.LocalDate.now().toString()));
        assertEquals("", u.signDateCannotBeforeOldStartDateValidate(row("a", "signeddate", day(0), "oldcontract", old)));
    }

    @Test
    void protocolFieldsFollowTheSwitch() {
        assertEquals("", must());
        // Each case breaks one field of the passing bill: no templates, two templates, a type
        // outside the OTHER category, or a template whose type differs.
        starts("您已开启", must("entryentity", new DynamicObjectCollection()));
        starts("检测到当前需签订", must("entryentity", rows(tpl(TYPE), tpl(TYPE))));
        starts("合同类型的合同大类", must("contracttype", row("t", "id", 12L, "name", "JC", "group", 1L)));
        starts("合同模板的合同类型", must("entryentity", rows(tpl(row("t", "name", "LD")))));
        // With the switch off, filled protocol fields are an error. Clearing all of them passes.
        starts("如需签订解除协议", must("issignprotocol", false));
        assertEquals("", must("issignprotocol", false, "signeddate", null, "contracttype", null, "signway", null,
                "entryentity", new DynamicObjectCollection()));
    }

    @Test
    void signWayMustBeAllowedByTheTemplates() {
        // The paper-only template is saved and then referenced by id alone. Template BT is inline
        // and allows ",1,2,".
        long paper = save("hlcm_contracttemplate", "name", "PT", "signway", ",2,").getLong("id");
        DynamicObject a = row("a", "issignprotocol", true, "signway", "1",
                "entryentity", rows(row("e", "contracttemplate", paper), row("e", "contracttemplate", row("tpl", "name", "BT", "signway", ",1,2,"))));
        // Way "1" is rejected only for PT, as electronic signing ("不支持电子签署"). BT allows it and
        // must not be named.
        String msg = u.matchSignwayValidate(a);
        assertTrue(msg.contains("PT") && msg.contains("不支持电子签署") && !msg.contains("BT"), msg);
        a.set("signway", "2");
        assertEquals("", u.matchSignwayValidate(a));
        // Narrowing BT to ",1," through the nested path makes way "2" fail as paper signing.
        a.getDynamicObjectCollection("entryentity").get(1).set("contracttemplate.signway", ",1,");
        starts("合同模板“BT”不支持纸质签署", u.matchSignwayValidate(a));
        // With the protocol switch off, template sign ways are not checked at all.
        a.set("issignprotocol", false);
        assertEquals("", u.matchSignwayValidate(a));
    }
}
