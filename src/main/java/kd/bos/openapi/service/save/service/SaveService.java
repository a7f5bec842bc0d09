package kd.bos.openapi.service.save.service;

import kd.bos.openapi.api.params.ApiSaveParam;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.api.result.ApiSaveResult;

public class SaveService {

    public void initialize(ApiSaveParam<ApiSavePlugin> param) {
        throw new UnsupportedOperationException("initialize");
    }

    public void preExecute() {
    }

    public ApiSaveResult execute() {
        throw new UnsupportedOperationException("execute");
    }

    public void releasePageCache() {
    }
}
