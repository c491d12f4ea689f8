// Stand-in for the Kingdee Cosmic class kd.bos.sqlscript.PreInsDataScriptWriter: executes pre-insert data scripts.
package kd.bos.sqlscript;

import java.io.InputStream;

public class PreInsDataScriptWriter {

    public void insertPreInsData(InputStream in) {
        throw new UnsupportedOperationException("stand-in: PreInsDataScriptWriter.insertPreInsData not wired yet");
    }
}
