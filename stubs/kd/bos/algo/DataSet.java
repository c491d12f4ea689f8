// Stand-in for the Kingdee Cosmic class kd.bos.algo.DataSet: a forward-only set of query rows.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final Iterator<Row> rows;

    public DataSet(List<DynamicObject> source) {
        List<Row> list = new ArrayList<>();
        for (DynamicObject obj : source) {
            list.add(new Row(obj));
        }
        this.rows = list.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows;
    }

    /**
     * Does nothing in this stub; Cosmic's DataSet close releases the query's resources.
     */
    @Override
    public void close() {
    }
}
