package kd.bos.openapi.service.save.service;

import kd.bos.openapi.api.params.ApiDeleteEntryRowsParam;
import kd.bos.openapi.api.plugin.ApiDeleteEntryRowsPlugin;
import kd.bos.openapi.api.result.ApiSaveResult;

public class DeleteEntryRowService {

    public void initialize(ApiDeleteEntryRowsParam<ApiDeleteEntryRowsPlugin> param) {
        throw new UnsupportedOperationException("initialize");
    }

    public void preExecute() {
    }

    public ApiSaveResult execute() {
        throw new UnsupportedOperationException("execute");
    }
}
