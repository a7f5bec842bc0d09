/* Stand-in for the host platform: the param of a query API: selected fields, order and page. */
package kd.bos.openapi.api.params;

import java.util.Map;
import java.util.Set;

import kd.bos.openapi.api.plugin.ApiQueryPlugin;

public class ApiQueyParam extends ApiParam<Map<String, Object>, ApiQueryPlugin> {

    private boolean dyObjResult;
    private String orderBys;
    private Set<String> selectSet;
    private int pageNo = 1;
    private int pageSize = 10;

    public boolean isDyObjResult() {
        return dyObjResult;
    }

    public void setDyObjResult(boolean dyObjResult) {
        this.dyObjResult = dyObjResult;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }

    public Set<String> getSelectSet() {
        return selectSet;
    }

    public void setSelectSet(Set<String> selectSet) {
        this.selectSet = selectSet;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
