// Stand-in of the host framework (plain, in memory): a forward-only cursor over query rows.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, AutoCloseable {

    @Override
    void close();
}
