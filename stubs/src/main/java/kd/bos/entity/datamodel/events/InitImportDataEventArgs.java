/* Stand-in for the host platform: the init-import-data event over a batch of source rows. */
package kd.bos.entity.datamodel.events;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public class InitImportDataEventArgs {

    private final IDataModel model;
    private final List<Map<String, Object>> sourceDatas;
    private final Map<String, Object> options;
    private final List<String> dataConvertOrder;

    public InitImportDataEventArgs(IDataModel model, List<Map<String, Object>> sourceDatas, Map<String, Object> options,
            List<String> dataConvertOrder) {
        this.model = model;
        this.sourceDatas = sourceDatas;
        this.options = options;
        this.dataConvertOrder = dataConvertOrder;
    }

    public Map<String, List<String>> getCancelMessage(int index) {
        return new LinkedHashMap<>();
    }
}
