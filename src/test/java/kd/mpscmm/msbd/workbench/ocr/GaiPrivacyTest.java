/*
 * Drives the privacy-agreement gate of the OCR bill form through IdentifyUtils.checkGaiPrivacy and
 * checks which agreement form it opens or which tip it shows. Each test starts from Host.reset, so
 * signatures and admin rights never carry over between tests.
 */
package kd.mpscmm.msbd.workbench.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.service.GaiPrivacyService;
import kd.mpscmm.msbd.workbench.util.IdentifyUtils;

public class GaiPrivacyTest {
    private FormView view;

    @Before
    public void setUp() {
        Host.reset();
        view = Host.open("msbd_ocr_createbill");
    }

    private boolean check() {
        return IdentifyUtils.checkGaiPrivacy(view, view.plugins().get(0));
    }

    /**
     * Asserts that the last opened form is the agreement form and returns its agreementType
     * parameter, which tells whether the tenant or the user agreement was asked for.
     */
    private String agreementAsked() {
        FormView shown = view.lastShown();
        assertEquals("gai_privacy_agreement", shown.getNumber());
        return (String) shown.getFormShowParameter().getCustomParam("agreementType");
    }

    @Test
    public void adminSignsForTheTenantThenTheUserSigns() {
        PermissionServiceHelper.setAdmin(1L, "1");
        assertFalse(check());
        assertEquals("tenantAgreement", agreementAsked());
        assertEquals("tenantAgreement", view.lastShown().getFormShowParameter().getCloseCallBack().getActionId());

        GaiPrivacyService.signTenant();
        assertFalse(check());
        assertEquals("userAgreement", agreementAsked());

        // The check passes only once both the tenant and the user have signed; the two shown forms
        // are the prompts from the two earlier failed checks.
        GaiPrivacyService.signUser(1L);
        assertTrue(check());
        assertEquals(2, view.shownForms.size());
        assertTrue(view.tips.isEmpty());
    }

    @Test
    public void othersAreToldToAskTheirAdministrator() {
        // User 2 has signed personally but is not an administrator and the tenant has not signed,
        // so no agreement form opens and only a tip is shown.
        RequestContext.get().setUser(2L, "1");
        GaiPrivacyService.signUser(2L);
        assertFalse(check());
        assertTrue(view.shownForms.isEmpty());
        assertEquals("[当前租户未签署苍穹GPT服务协议，请联系管理员签署。]", view.tips.toString());
    }
}
