// Stand-in for the Kingdee Cosmic class kd.bos.data.BusinessDataReader: business data reading.
package kd.bos.data;

public class BusinessDataReader {

    public static void loadRefence(Object[] dataEntities, Object dataEntityType) {
        throw new UnsupportedOperationException("stand-in: BusinessDataReader.loadRefence not wired yet");
    }
}
