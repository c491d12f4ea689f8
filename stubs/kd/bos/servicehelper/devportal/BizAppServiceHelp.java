// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.devportal.BizAppServiceHelp: business application info.
package kd.bos.servicehelper.devportal;

import com.alibaba.fastjson.JSONArray;

public class BizAppServiceHelp {

    public static JSONArray getAllAppInfo() {
        throw new UnsupportedOperationException("stand-in: BizAppServiceHelp.getAllAppInfo not wired yet");
    }

    public static String getAppGroupAllAppInfo(String appGroup) {
        throw new UnsupportedOperationException("stand-in: BizAppServiceHelp.getAppGroupAllAppInfo not wired yet");
    }
}
