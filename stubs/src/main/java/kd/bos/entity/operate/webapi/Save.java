/* Stand-in for the host platform: the save web API of a form. */
package kd.bos.entity.operate.webapi;

import kd.bos.entity.api.ApiResult;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

public class Save extends AbstractOperateWebApi {

    @Override
    public ApiResult execute() {
        throw new UnsupportedOperationException("save");
    }

    public void releasePageCache() {
    }
}
