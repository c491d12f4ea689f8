// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.botp.ConvertServiceHelper: BOTP conversion service.
package kd.bos.servicehelper.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;

public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        throw new UnsupportedOperationException("stand-in: ConvertServiceHelper.push not wired yet");
    }
}
