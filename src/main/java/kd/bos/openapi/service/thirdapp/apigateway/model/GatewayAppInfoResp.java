/*
 * One page of the gateway's preset application list: its records and the number of pages.
 */
package kd.bos.openapi.service.thirdapp.apigateway.model;

import java.util.List;

public class GatewayAppInfoResp {

    private List<AppInfo> records;

    private int pages;

    public List<AppInfo> getRecords() {
        return records;
    }

    public void setRecords(List<AppInfo> records) {
        this.records = records;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
