/*
 * Checks the workbench scheme list from the user's side: which schemes the list shows in the
 * current organisation mode, the enable rules for global and personal schemes, export to a nested
 * zip package, and import of that package back through the upload dialog. It also covers clearing
 * the shared-scheme cache when group schemes are enabled or disabled, the effect of the ignoresql
 * parameter, and how damaged packages are reported. Helpers create scheme and card rows through
 * Host and drive list and form views. Packages travel through the temp file cache: export reads a
 * package from a URL, and upload stores one under a URL. setUp calls Host.reset, so no records
 * carry over from one test to the next.
 */
package kd.mpscmm.msbd.workbench.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang.StringUtils;

import org.junit.Before;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.bos.standin.service.QingService;
import kd.mpscmm.msbd.workbench.util.CardUtils;

public class WorkBenchSchemeTest {
    /**
     * Entity number used both to create scheme records and to open their list.
     */
    private static final String SCHEME = "msbd_wrokbench_scheme";
    private DynamicObject user1;
    private DynamicObject user2;
    private DynamicObject formF;
    private DynamicObject formG;

    @Before
    public void setUp() {
        // Clears all records; creating only org A afterwards puts each test in the
        // single-organisation mode until another org is added.
        Host.reset();
        Host.create("bos_org", "number", "A");
        user1 = Host.create("bos_user", "number", "U1");
        user2 = Host.create("bos_user", "number", "U2");
        formF = Host.create("bos_formmeta", "number", "im_purinbill");
        formG = Host.create("bos_formmeta", "number", "sm_delivernotice");
    }

    /**
     * Records ismultiorg from CardUtils.convertModeType() at the moment of the call, so schemes
     * created before and after a second org is added belong to different modes. The layout names a
     * single card c1, and the scheme's primary key is returned.
     */
    private static Object scheme(String name, String type, boolean enable, DynamicObject form, DynamicObject creator) {
        return Host.create(SCHEME, "number", name, "name", name, "schemetype", type, "enable", enable,
                "ismultiorg", CardUtils.convertModeType(), "formnum", form, "creator", creator, "layout", "[{\"id\":\"c1\"}]").getPkValue();
    }

    /**
     * Card rows point at their scheme by primary key; config is stored exactly as passed, escaped
     * JSON included.
     */
    private static void card(Object schemeId, String cardId, String title, String config) {
        Host.create("msbd_workbench_cardconf", "scheme", schemeId, "cardid", cardId, "cardtitle", title, "config", config);
    }

    /**
     * Reads FENABLE straight from the table and compares it with the string "1", so the check sees
     * what the enable operation actually stored.
     */
    private static boolean enabled(Object id) {
        return "1".equals(Store.query("SELECT FENABLE FROM t_msbd_workbenchscheme WHERE FID = ?", id).get(0).get("FENABLE"));
    }

    private static List<Object> shown(ListView list) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : list.rows) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    /** Exports the scheme from the list and returns the package the user downloads. */
    private static byte[] export(Object id) throws IOException {
        ListView list = Host.openList(SCHEME);
        list.select(id);
        list.clickItem("exportscheme");
        assertEquals(1, list.openedUrls.size());
        return read(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(list.openedUrls.get(0)));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies 8192-byte chunks until read returns -1.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Entry name to content of a zip. */
    private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), read(in));
            }
        }
        return entries;
    }

    /**
     * A null name produces a valid zip that has no entries, which stands for an empty package.
     */
    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            if (name != null) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(content);
            }
        }
        return out.toByteArray();
    }

    private static String upload(FormView form, String name, byte[] data) {
        // The returned URL is needed later to remove the same upload from the attachment panel.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name, new ByteArrayInputStream(data), 5000);
        form.upload("attachmentpanelap", name, url);
        return url;
    }

    /** Opens the import from the list, uploads the package and confirms; returns the list, with what it shows. */
    private static ListView importFromList(byte[] pkg) {
        ListView list = Host.openList(SCHEME);
        list.clickItem("importscheme");
        FormView form = list.lastShown();
        assertEquals("msbd_importscheme", form.getNumber());
        upload(form, "scheme.zip", pkg);
        form.click("confirm");
        assertTrue(form.closed);
        return list;
    }

    @Test
    public void listShowsTheSchemesOfTheCurrentMode() {
        // S is created while only org A exists. M is created after org B is added, so it carries
        // the other mode.
        Object single = scheme("S", "0", false, formF, user1);
        Host.create("bos_org", "number", "B");
        Object multi = scheme("M", "0", false, formF, user1);
        assertEquals(Collections.singletonList(multi), shown(Host.openList(SCHEME)));
        // Removing org B switches back to single mode; a newly opened list then shows only S, so
        // the mode is read when the list opens.
        Store.update("DELETE FROM t_org_org WHERE FNUMBER = 'B'");
        assertEquals(Collections.singletonList(single), shown(Host.openList(SCHEME)));
    }

    @Test
    public void enableAllowsOneGlobalSchemeAFormAndOnePersonalSchemeAUserAndForm() {
        // Types "0" and "2" are the global and personal schemes of the test name. G1 is already
        // enabled for form F, which blocks G2 but not G3 on form G. P1 blocks P2 for the same user
        // and form, but not P3 for user 2.
        scheme("G1", "0", true, formF, user1);
        Object sameForm = scheme("G2", "0", false, formF, user1);
        Object otherForm = scheme("G3", "0", false, formG, user1);
        scheme("P1", "2", true, formF, user1);
        Object sameUser = scheme("P2", "2", false, formF, user1);
        Object otherUser = scheme("P3", "2", false, formF, user2);
        ListView list = Host.openList(SCHEME);

        list.select(sameForm);
        list.clickItem("tblenable");
        assertEquals(Collections.singletonList("只允许启用一个全局方案。"), list.tips);
        // Each refusal appends a tip; the second refusal becomes tips[1] and neither row is
        // enabled.
        list.select(sameUser);
        list.clickItem("tblenable");
        assertEquals("同一用户，只允许启用一个个性方案。", list.tips.get(1));
        assertFalse(enabled(sameForm) || enabled(sameUser));

        // Both valid rows are enabled in one click, and the tip count stays at 2, so success adds
        // no tip.
        list.select(otherForm, otherUser);
        list.clickItem("tblenable");
        assertEquals(2, list.tips.size());
        assertTrue(enabled(otherForm) && enabled(otherUser));
    }

    @Test
    public void exportSavesThePackageAndOpensItsUrl() throws IOException {
        // The qing card stores an object id, and QingService maps that id to a path.
        Object id = scheme("方案一", "0", true, formF, user1);
        card(id, "msbd_card_quicklaunch", "快速发起", "{\"menu1\":\"{\\\"id\\\":\\\"menu1\\\"}\"}");
        card(id, "msbd_card_todo", "待办", "{}");
        QingService.addObject("q1", "/采购/到货分析");
        card(id, "bos_card_qing", "轻分析", "{\"qingid\":\"q1\"}");

        // The outer zip holds one entry, dm/appPackageName-dm.zip. The inner zip's names are
        // reduced to their part after the last slash, so "a/b/datamodel.xml" becomes
        // "datamodel.xml".
        Map<String, byte[]> pkg = unzip(export(id));
        assertEquals(Collections.singleton("dm/appPackageName-dm.zip"), pkg.keySet());
        Map<String, String> files = new HashMap<>();
        for (Map.Entry<String, byte[]> entry : unzip(pkg.get("dm/appPackageName-dm.zip")).entrySet()) {
            files.put(entry.getKey().replaceAll(".*/", ""), new String(entry.getValue(), "UTF-8"));
        }
        assertTrue(files.get("datamodel.xml").contains("<ver>1.5.0</ver>"));
        assertTrue(files.get("selectAppNum.xml").contains("preinsdata/wb_workbench_scheme_" + id));
        // Uses the first .sql entry found; get() throws if there is none.
        String sql = files.get(files.keySet().stream().filter(f -> f.endsWith(".sql")).findFirst().get());
        // The script deletes the scheme row by FID before inserting it.
        assertTrue(sql.contains("DELETE FROM T_MSBD_WORKBENCHSCHEME WHERE FID = " + id));
        assertTrue(sql.contains("INSERT INTO T_MSBD_WORKBENCHSCHEME (FID"));
        assertTrue(sql.contains("'方案一'"));
        assertTrue(sql.contains("'快速发起'") && sql.contains("'待办'"));
        // A short config such as "{}" goes into the SQL, so no xml file is written for the card
        // table.
        assertTrue(sql.contains("'msbd_card_todo'") && !files.containsKey("t_msbd_workbenchcardconf.xml"));
        // The qing config is exported with the object's path in place of its id, so an import can
        // look the path up in the target.
        assertTrue(sql.contains("'{\"qingid\":\"/采购/到货分析\"}'"));

        // With no row selected, export shows a tip and opens no URL.
        ListView list = Host.openList(SCHEME);
        list.clickItem("exportscheme");
        assertEquals(Collections.singletonList("请选择要执行的数据"), list.tips);
        assertTrue(list.openedUrls.isEmpty());
    }

    @Test
    public void importedPackagePutsTheSchemeAndItsCardsBack() throws IOException {
        // The config exceeds 4000 characters and contains & and <b>, so the round trip also checks
        // that xml escaping survives.
        Object id = scheme("方案一", "1", true, formF, user1);
        // 超过 4000 字的配置按 xml 导出导入，其余的按 SQL
        String config = "{\"menu1\":\"{\\\"id\\\":\\\"menu1\\\",\\\"title\\\":\\\"a & <b>" + StringUtils.repeat("x", 4000) + "\\\"}\"}";
        card(id, "msbd_card_quicklaunch", "快速发起", config);
        card(id, "msbd_card_todo", "待办", "{}");
        // The dump includes ids and localised rows. Comparing it after import proves the rows come
        // back identical.
        String before = dump(id);
        byte[] pkg = export(id);
        Store.update("DELETE FROM t_msbd_workbenchcardconf");
        Store.update("DELETE FROM t_msbd_workbenchscheme_l");
        Store.update("DELETE FROM t_msbd_workbenchscheme");

        // 卡片名称未删除：脚本插入失败并回滚
        assertTrue(importFromList(pkg).tips.get(0).endsWith("scheme.zip,发生错误，未生效。"));
        // No scheme row is left, so the rollback also undid the scheme insert that came before the
        // failing card insert.
        assertTrue(Store.query("SELECT FID FROM t_msbd_workbenchscheme").isEmpty());
        Store.update("DELETE FROM t_msbd_workbenchcardconf_l");
        Store.update("DELETE FROM t_msbd_workbenchcardconf");

        // A successful import names the xml file it executed along with the package.
        assertTrue(importFromList(pkg).tips.get(0).endsWith("scheme.zip,t_msbd_workbenchcardconf.xml,已被成功执行，已生效。"));
        assertEquals(before, dump(id));
        // A repeated import of the same package is refused, and the data stays unchanged.
        assertTrue(importFromList(pkg).tips.get(0).endsWith("scheme.zip,该方案脚本已执行过，不能重复执行。"));
        assertEquals(before, dump(id));
    }

    @Test
    public void importTurnsAQingCardsPathIntoThisTenantsObject() throws IOException {
        Object id = scheme("方案一", "1", true, formF, user1);
        QingService.addObject("QX-5521", "/供应链/到货分析看板");
        card(id, "bos_card_qing", "轻分析", "{\"qingid\":\"QX-5521\"}");
        byte[] pkg = export(id);
        // Localised child tables are cleared before their main tables.
        for (String table : new String[]{"t_msbd_workbenchcardconf_l", "t_msbd_workbenchcardconf", "t_msbd_workbenchscheme_l", "t_msbd_workbenchscheme"}) {
            Store.update("DELETE FROM " + table);
        }
        // A second object is registered under the exported path; the import must write its id,
        // QX-7730, rather than the exported QX-5521.
        QingService.addObject("QX-7730", "/供应链/到货分析看板");

        assertTrue(importFromList(pkg).tips.get(0).endsWith("scheme.zip,已被成功执行，已生效。"));
        assertEquals("{\"qingid\":\"QX-7730\"}", Store.query("SELECT FCONFIG FROM t_msbd_workbenchcardconf").get(0).get("FCONFIG"));
    }

    /**
     * Each result list's toString is concatenated; ordering the card rows by FID keeps the text
     * comparable between calls.
     */
    private static String dump(Object id) {
        return Store.query("SELECT * FROM t_msbd_workbenchscheme WHERE FID = ?", id).toString()
                + Store.query("SELECT FID, FLOCALEID, FNAME FROM t_msbd_workbenchscheme_l WHERE FID = ?", id)
                + Store.query("SELECT * FROM t_msbd_workbenchcardconf WHERE FSCHEMEID = ? ORDER BY FID", id)
                + Store.query("SELECT l.FID, FLOCALEID, FCARDTITLE, FCUSTOMNAME FROM t_msbd_workbenchcardconf_l l "
                + "JOIN t_msbd_workbenchcardconf c ON c.FID = l.FID WHERE FSCHEMEID = ? ORDER BY l.FID", id);
    }

    @Test
    public void importUploadsAndRemovesFilesAndTellsWhatIsWrong() throws IOException {
        // Confirming before any upload only shows a tip.
        FormView form = Host.open("msbd_importscheme");
        form.click("confirm");
        assertEquals(Collections.singletonList("请先上传首页方案文件。"), form.tips);

        String url = upload(form, "a.zip", zip(null, null));
        String other = upload(form, "b.zip", zip("readme.txt", "not a scheme".getBytes("UTF-8")));
        // Each upload adds its URL to the JSON array kept in the page cache under "urlarr".
        assertEquals(2, JSON.parseArray(form.pageCache.get("urlarr")).size());
        form.click("confirm");
        // With the empty package and the non-scheme package both uploaded, confirm reports an
        // error rather than a tip.
        assertEquals(Collections.singletonList("导入信息获取失败！"), form.errors);

        // Once only b.zip remains, its missing dm/ entry gives a format tip. Removing it too
        // brings back the upload-first tip, and the dialog stays open throughout.
        form.removeUpload("attachmentpanelap", "a.zip", url);
        form.click("confirm");
        assertEquals("请确认安装包格式！安装包解压后格式为：dm/应用编码.zip", form.tips.get(1));
        form.removeUpload("attachmentpanelap", "b.zip", other);
        form.click("confirm");
        assertEquals("请先上传首页方案文件。", form.tips.get(2));
        assertFalse(form.closed);
    }

    @Test
    public void enableAndDisableOfGroupSchemesClearTheSharedSchemeCache() {
        // Type "1" is a group scheme; noForm has no form number. Before anything is enabled,
        // lookups by form number and by null both return nothing.
        Object group = scheme("G", "1", false, formF, user1);
        Object noForm = scheme("N", "1", false, null, user1);
        assertEquals(Collections.emptyList(), CardUtils.getShareSchemeIds("im_purinbill"));
        assertEquals(Collections.emptyList(), CardUtils.getShareSchemeIds(null));
        ListView list = Host.openList(SCHEME);
        list.select(group, noForm);
        list.clickItem("tblenable");
        // After enabling, a scheme with a form is listed under its form number and a scheme
        // without one under "".
        assertEquals(Collections.singletonList(group), CardUtils.getShareSchemeIds("im_purinbill"));
        assertEquals(Collections.singletonList(noForm), CardUtils.getShareSchemeIds(""));
        // Disable acts on the rows still selected, and both lookups are empty again.
        list.invokeOperation("disable");
        assertEquals(Collections.emptyList(), CardUtils.getShareSchemeIds("im_purinbill"));
        assertEquals(Collections.emptyList(), CardUtils.getShareSchemeIds(null));
    }

    @Test
    public void ignoreSqlHidesTheImportAndImportsNothing() throws IOException {
        Object id = scheme("方案一", "0", true, formF, user1);
        byte[] pkg = export(id);
        Store.update("DELETE FROM t_msbd_workbenchscheme");
        // With ignoresql set to "true", the list hides its import button.
        SystemParamServiceHelper.setPublicParameter("ignoresql", "true");
        ListView list = Host.openList(SCHEME);
        assertEquals(Boolean.FALSE, list.visible.get("importscheme"));
        // Opening the dialog directly and confirming does nothing: no tip, no error, no close and
        // no inserted row.
        FormView form = Host.open("msbd_importscheme");
        upload(form, "scheme.zip", pkg);
        form.click("confirm");
        assertTrue(form.tips.isEmpty() && form.errors.isEmpty() && !form.closed);
        assertTrue(Store.query("SELECT FID FROM t_msbd_workbenchscheme").isEmpty());
    }

    @Test
    public void importOfADamagedPackageShowsItsErrorOnTheList() throws IOException {
        // The inner package's datamodel.xml has an empty app element. The resulting error appears
        // on the list, not as a tip.
        byte[] app = zip("datamodel.xml", "<datamodel name=\"a\"><app/></datamodel>".getBytes("UTF-8"));
        ListView list = importFromList(zip("dm/a.zip", app));
        assertEquals(Collections.singletonList("导入失败，存在值为空的对象！"), list.errors);
        assertTrue(list.tips.isEmpty());
    }
}
