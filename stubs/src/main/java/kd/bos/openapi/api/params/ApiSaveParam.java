/* Stand-in for the host platform: the param of a save API: records, options and judge keys. */
package kd.bos.openapi.api.params;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.plugin.ApiSavePlugin;

public class ApiSaveParam<T extends ApiSavePlugin> extends ApiParam<List<Map<String, Object>>, T> {

    private List<Map<String, Object>> dataList;
    private Map<String, String> optionsMap;
    private List<String> keyMap;
    private SaveParam saveParam;
    private String inputParam;

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }

    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    public Map<String, String> getOptionsMap() {
        return optionsMap;
    }

    public void setOptionsMap(Map<String, String> optionsMap) {
        this.optionsMap = optionsMap;
    }

    public List<String> getKeyMap() {
        return keyMap;
    }

    public void setKeyMap(List<String> keyMap) {
        this.keyMap = keyMap;
    }

    public SaveParam getSaveParam() {
        return saveParam;
    }

    public void setSaveParam(SaveParam saveParam) {
        this.saveParam = saveParam;
    }

    public String getInputParam() {
        return inputParam;
    }

    public void setInputParam(String inputParam) {
        this.inputParam = inputParam;
    }
}
