package kd.bos.openapi.service.save.service;

import kd.bos.openapi.api.params.ApiAppendEntryRowsParam;
import kd.bos.openapi.api.plugin.ApiAppendEntryRowsPlugin;
import kd.bos.openapi.api.result.ApiSaveResult;

public class AppendEntryRowService {

    public void initialize(ApiAppendEntryRowsParam<ApiAppendEntryRowsPlugin> param) {
        throw new UnsupportedOperationException("initialize");
    }

    public void preExecute() {
    }

    public ApiSaveResult execute() {
        throw new UnsupportedOperationException("execute");
    }
}
