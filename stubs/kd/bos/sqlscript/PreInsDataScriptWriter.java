// Stand-in for the Kingdee Cosmic class kd.bos.sqlscript.PreInsDataScriptWriter: puts the rows of a pre-insert data xml into the store.
package kd.bos.sqlscript;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import kd.bos.standin.Store;

public class PreInsDataScriptWriter {

    /** Reads the xml PreInsDataScriptBuilder writes; a row replaces the stored row of the same primary key. */
    public void insertPreInsData(InputStream in) throws DocumentException {
        Element root = SAXReader.createDefault().read(in).getRootElement();
        for (Element row : root.elements("row")) {
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (Element column : row.elements()) {
                columns.add(column.getName());
                values.add(column.getText());
            }
            Store.update("MERGE INTO " + root.attributeValue("table") + " (" + String.join(", ", columns) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(values.size(), "?")) + ")", values.toArray());
        }
    }
}
