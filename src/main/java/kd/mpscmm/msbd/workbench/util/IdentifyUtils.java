/*
 * Shared helpers that run a callback in its own transaction, turn unexpected exceptions into
 * business exceptions, and gate generative-AI features on privacy agreements. checkGaiPrivacy asks
 * the ai service whether the tenant and the current user have agreed, then opens the agreement
 * dialog via showGaiPrivacy or shows a tip.
 */
package kd.mpscmm.msbd.workbench.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mpscmm.msbd.workbench.service.IExecute;

public class IdentifyUtils {

    private static final Log logger = LogFactory.getLog(IdentifyUtils.class);

    public static final String USER_AGREEMENT = "userAgreement";
    public static final String TENANT_AGREEMENT = "tenantAgreement";
    public static final String IS_USER_AGREE = "isUserAgree";
    public static final String IS_TENANT_AGREE = "isTenantAgree";

    public static final String AGREEMENT_TYPE = "agreementType";

    public static final String GAI_PRIVACY_AGREEMENT = "gai_privacy_agreement";

    public static final long GAI_GROUP_ID = 606L;


    public static void executeWithTxNew(IExecute func) {
        // Opens a transaction independent of any caller's. On any exception it is marked for
        // rollback before the rethrow, and try-with-resources closes the handle either way.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                func.execute();
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        }
    }

    public static void executeWithCatchException(IExecute exFunc){
        try {
            exFunc.execute();
        } catch (KDBizException e){
            throw e;
        } catch (Exception e) {
            logger.error(e);
            // 包装为业务异常
            throw new KDBizException(ResManager.loadKDString("出现未知异常，请与管理员联系，异常信息：{0}。","MpscmmCommonMsg_0",
                    "mpscmm-msbd-workbench", e.getMessage()));
        }
    }

    /**
     * True only when both have agreed. If the tenant has not agreed, admins get the tenant dialog
     * and others a tip; if the tenant agreed but the user has not, the user dialog opens. Opening
     * a dialog does not change the result, so it is false while shown.
     */
    public static boolean checkGaiPrivacy(IFormView view, IFormPlugin formPlugin){
        // 获取当前用户
        long currUserId = RequestContext.get().getCurrUserId();
        // 查询当前租户是否同意gpt服务协议
        boolean tenantAgree = (boolean) DispatchServiceHelper.invokeBizService("ai", "gai",
                "GaiPrivacyService", IS_TENANT_AGREE);
        // 查询当前用户是否同意gpt服务协议
        boolean userAgree = (boolean) DispatchServiceHelper.invokeBizService("ai", "gai",
                "GaiPrivacyService", IS_USER_AGREE);

        if (!tenantAgree){
            boolean adminUser = PermissionServiceHelper.isAdminUser(currUserId);
            if (adminUser){
                showGaiPrivacy(view, formPlugin, IS_TENANT_AGREE);
            } else {
                view.showTipNotification(ResManager.loadKDString("当前租户未签署苍穹GPT服务协议，请联系管理员签署。",
                    "ImWorkbenchCardListFormPlugin_2", "scmc-im-formplugin"));
            }
        } else {
            if (!userAgree){
                showGaiPrivacy(view, formPlugin, IS_USER_AGREE);
            }
        }
        return tenantAgree && userAgree;
    }

    private static void showGaiPrivacy(IFormView view, IFormPlugin formPlugin, String privacyType){
        FormShowParameter fsp =new FormShowParameter();
        fsp.setFormId(GAI_PRIVACY_AGREEMENT);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        // The close callback's action id names the agreement type so the plugin can tell which
        // dialog closed. A null plugin gets no callback, and any other privacyType opens the form
        // with no agreement type.
        if (IS_USER_AGREE.equals(privacyType)){
            fsp.setCustomParam(AGREEMENT_TYPE, USER_AGREEMENT);
            if (formPlugin != null){
                fsp.setCloseCallBack(new CloseCallBack(formPlugin, USER_AGREEMENT));
            }
        } else if (IS_TENANT_AGREE.equals(privacyType)) {
            fsp.setCustomParam(AGREEMENT_TYPE, TENANT_AGREEMENT);
            if (formPlugin != null){
                fsp.setCloseCallBack(new CloseCallBack(formPlugin, TENANT_AGREEMENT));
            }
        }
        view.showForm(fsp);
    }
}
