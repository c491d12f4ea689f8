// Stand-in for the Kingdee Cosmic class kd.bos.entity.DBVersion: platform and application versions.
package kd.bos.entity;

public class DBVersion {

    public static String getVer() {
        throw new UnsupportedOperationException("stand-in: DBVersion.getVer not wired yet");
    }

    public static String getAppVer(String appNumber) {
        throw new UnsupportedOperationException("stand-in: DBVersion.getAppVer not wired yet");
    }
}
