/*
 * Stand-in for the host platform: the init-import-data event over a batch of source rows. A
 * listener cancels row i with messages under its own key; getCancelMessage(i) gives them by key.
 */
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public class InitImportDataEventArgs {

    private final IDataModel model;
    private final List<Map<String, Object>> sourceDatas;
    private final Map<String, Object> options;
    private final List<String> dataConvertOrder;
    private final Map<Integer, Map<String, List<String>>> cancelMessages = new HashMap<>();

    public InitImportDataEventArgs(IDataModel model, List<Map<String, Object>> sourceDatas, Map<String, Object> options,
            List<String> dataConvertOrder) {
        this.model = model;
        this.sourceDatas = sourceDatas;
        this.options = options;
        this.dataConvertOrder = dataConvertOrder;
    }

    public List<Map<String, Object>> getSourceDatas() {
        return sourceDatas;
    }

    public void addCancelMessage(int index, String key, String message) {
        cancelMessages.computeIfAbsent(index, i -> new LinkedHashMap<>()).computeIfAbsent(key, k -> new ArrayList<>()).add(message);
    }

    public Map<String, List<String>> getCancelMessage(int index) {
        return cancelMessages.getOrDefault(index, new LinkedHashMap<>());
    }
}
