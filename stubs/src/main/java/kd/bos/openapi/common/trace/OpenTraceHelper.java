/* Stand-in for the host platform: trace records, each logged when it closes. */
package kd.bos.openapi.common.trace;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class OpenTraceHelper {

    private static final Log LOG = LogFactory.getLog(OpenTraceHelper.class);

    public static TraceRecord startRecord(OpenTracePoint point, String form, Map<String, String> labels) {
        return new TraceRecord(point, form, labels);
    }

    public static TraceRecord noOp() {
        return new TraceRecord(null, null, null);
    }

    public static class TraceRecord implements AutoCloseable {

        private final OpenTracePoint point;
        private final String form;
        private final Map<String, String> labels;
        private final long start = System.currentTimeMillis();
        private long dataCount;

        TraceRecord(OpenTracePoint point, String form, Map<String, String> labels) {
            this.point = point;
            this.form = form;
            this.labels = labels;
        }

        public void setDataCount(long dataCount) {
            this.dataCount = dataCount;
        }

        @Override
        public void close() {
            if (point != null) {
                LOG.info("trace {} form={} labels={} dataCount={} cost={}ms", point, form, labels, dataCount,
                    System.currentTimeMillis() - start);
            }
        }
    }
}
