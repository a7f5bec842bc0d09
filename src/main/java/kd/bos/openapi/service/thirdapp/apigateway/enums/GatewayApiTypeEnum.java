/*
 * Catalogs the gateway's management, seeding, statistics and token endpoints. Each constant pairs
 * a localized display name, a request path and optional localized notes. Names and notes are
 * loaded through MultiLangEnumBridge each time getName or getNotes is called. Some paths are
 * java.util.Formatter templates whose placeholders the caller must fill. getByPath maps a path
 * back to its constant by exact string match.
 */
package kd.bos.openapi.service.thirdapp.apigateway.enums;

import kd.bos.bundle.util.MultiLangEnumBridge;

public enum GatewayApiTypeEnum {
    /**
     * This constant and ACGW_API_DELETE share the notes key GatewayApiTypeEnum_1 with the same
     * text, so the two must be kept in step.
     */
    ACGW_API_OPENAPIPUBLISH(new MultiLangEnumBridge("OpenAPI-批量创建或更新并发布API", "GatewayApiTypeEnum_0", "bos-open-service"),
            "/manageapi/api/openapipublish",
            new MultiLangEnumBridge("限制个数：50", "GatewayApiTypeEnum_1", "bos-open-service")),
    ACGW_API_CUSTOMPUBLISH(new MultiLangEnumBridge("租户自建API-批量创建或更新并发布", "GatewayApiTypeEnum_2", "bos-open-service"),
            "/manageapi/api/custompublish",
            new MultiLangEnumBridge("支持批量删除租户自定义API，或OpenAPI(同时删除API与包的关系)", "GatewayApiTypeEnum_3", "bos-open-service")),
    ACGW_API_DELETE(new MultiLangEnumBridge("删除API", "GatewayApiTypeEnum_4", "bos-open-service"),
            "/manageapi/api/delete",
            new MultiLangEnumBridge("限制个数：50", "GatewayApiTypeEnum_1", "bos-open-service")),
    ACGW_PACKAGE_CREATE(new MultiLangEnumBridge("创建包", "GatewayApiTypeEnum_5", "bos-open-service"),
            "/manageapi/package/create",
            new MultiLangEnumBridge("创建即上架包", "GatewayApiTypeEnum_6", "bos-open-service")),
    /**
     * Constants built with the no-argument bridge carry no notes text of their own. getNotes still
     * calls loadKDString on that bridge, and the notes field is never null.
     */
    ACGW_PACKAGE_UPDATE(new MultiLangEnumBridge("更新包", "GatewayApiTypeEnum_7", "bos-open-service"),
            "/manageapi/package/update", new MultiLangEnumBridge()),
    ACGW_PACKAGE_CLOSESUBSCRIBE(new MultiLangEnumBridge("下架包", "GatewayApiTypeEnum_8", "bos-open-service"),
            "/manageapi/package/closesubscribe", new MultiLangEnumBridge()),
    ACGW_PACKAGE_OPENAPIPACKAGES(
            new MultiLangEnumBridge("查询OpenAPI的包分页列表", "GatewayApiTypeEnum_9", "bos-open-service"),
            "/manageapi/package/openapipackages", new MultiLangEnumBridge()),
    /**
     * The path is a template. String.format with packageId "123" turns it into
     * /manageapi/package/detail?packageId=123. Because getByPath compares exact strings, only the
     * unfilled template maps back to this constant.
     */
    ACGW_PACKAGE_GET_DETAIL(new MultiLangEnumBridge("包详情-应用订阅查看包", "GatewayApiTypeEnum_10", "bos-open-service"),
            "/manageapi/package/detail?packageId=%s",
            new MultiLangEnumBridge("查看当前租户创建的open服务包，不能跨租户查看", "GatewayApiTypeEnum_11", "bos-open-service")),
    ACGW_PACKAGE_GETAPILIST(new MultiLangEnumBridge("查询包内的API分页列表", "GatewayApiTypeEnum_12", "bos-open-service"),
            "/manageapi/package/apilist", new MultiLangEnumBridge()),
    ACGW_APP_CREATE(new MultiLangEnumBridge("创建应用（租户内）", "GatewayApiTypeEnum_13", "bos-open-service"),
            "/manageapi/app/create", new MultiLangEnumBridge()),
    ACGW_APP_UPDATE(new MultiLangEnumBridge("修改应用信息", "GatewayApiTypeEnum_14", "bos-open-service"),
            "/manageapi/app/update", new MultiLangEnumBridge()),
    ACGW_APP_GENERATEKEY(new MultiLangEnumBridge("生成应用的密钥信息", "GatewayApiTypeEnum_15", "bos-open-service"),
            "/manageapi/app/generatekey", new MultiLangEnumBridge()),
    ACGW_APP_UPDATESTATUS(new MultiLangEnumBridge("修改应用的启用状态", "GatewayApiTypeEnum_16", "bos-open-service"),
            "/manageapi/app/updatestatus", new MultiLangEnumBridge()),
    ACGW_APP_DELETE(new MultiLangEnumBridge("删除应用", "GatewayApiTypeEnum_17", "bos-open-service"),
            "/manageapi/app/delete", new MultiLangEnumBridge("同时删除关联包", "GatewayApiTypeEnum_18", "bos-open-service")),
    ACGW_APP_SUBSCRIBEAPIS(
            new MultiLangEnumBridge("订阅（取消订阅）自定义API", "GatewayApiTypeEnum_19", "bos-open-service"),
            "/manageapi/app/subscribeapis",
            new MultiLangEnumBridge("该接口包含订阅和取消订阅，对应自定义API的“新增授权”和“取消授权”", "GatewayApiTypeEnum_20",
                    "bos-open-service")),
    ACGW_APP_SUBSCRIBEDAPIS(new MultiLangEnumBridge("查询已订阅的自定义API", "GatewayApiTypeEnum_21", "bos-open-service"),
            "/manageapi/app/subscribedapis", new MultiLangEnumBridge()),
    ACGW_APP_SUBSCRIBEPACKAGE(
            new MultiLangEnumBridge("订阅（取消订阅）公共包，单个包订阅", "GatewayApiTypeEnum_22", "bos-open-service"),
            "/manageapi/app/subscribepackage", new MultiLangEnumBridge("订阅后维护应用和包的关系", "GatewayApiTypeEnum_23", "bos-open-service")),
    ACGW_APP_SUBSCRIBEDPACKAGES(new MultiLangEnumBridge("应用已订阅的包列表", "GatewayApiTypeEnum_24", "bos-open-service"),
            "/manageapi/app/subscribedpackages", new MultiLangEnumBridge()),
    /**
     * The placeholders are filled in argument order. format(path, "p1", "a1") yields
     * packageId=p1&applicationId=a1, so swapping the arguments silently swaps the two ids.
     */
    ACGW_APP_GET_PACKAGEDETAIL(new MultiLangEnumBridge("包详情-应用查看包", "GatewayApiTypeEnum_25", "bos-open-service"),
            "/manageapi/app/packagedetail?packageId=%s&applicationId=%s",
            new MultiLangEnumBridge("应用查看未订阅或已订阅的包详情接口", "GatewayApiTypeEnum_26", "bos-open-service")),
    ACGW_APP_PACKAGEAPIS(new MultiLangEnumBridge("查询包内的API分页列表-应用角度", "GatewayApiTypeEnum_27", "bos-open-service"),
            "/manageapi/app/packageapis",
            new MultiLangEnumBridge("查看包详情的API组合，分页", "GatewayApiTypeEnum_28", "bos-open-service")),
    ACGW_APP_UNSUBSCRIBEDPACKAGES(new MultiLangEnumBridge("查询应用的未订阅的包列表", "GatewayApiTypeEnum_29", "bos-open-service"),
            "/manageapi/app/unsubscribedpackages", new MultiLangEnumBridge()),
    ACGW_APP_GENERATETOKEN(new MultiLangEnumBridge("生成应用的Token信息", "GatewayApiTypeEnum_30", "bos-open-service"),
            "/manageapi/app/generatetoken",
            new MultiLangEnumBridge("此接口生成的token为永久有效的", "GatewayApiTypeEnum_31", "bos-open-service")),
    ACGW_CREATETENANT(new MultiLangEnumBridge("创建租户", "GatewayApiTypeEnum_36", "bos-open-service"),
            "/seedapi/seedService/createTenant", new MultiLangEnumBridge()),
    ACGW_GETTENAN(new MultiLangEnumBridge("获取租户", "GatewayApiTypeEnum_37", "bos-open-service"),
            "/seedapi/seedService/getTenant", new MultiLangEnumBridge()),
    ACGW_APP_SAVEPRESETAPP(
            new MultiLangEnumBridge("创建或修改预置应用，以及应用绑定API", "GatewayApiTypeEnum_32", "bos-open-service"),
            "/manageapi/app/savepresetapp", new MultiLangEnumBridge()),
    ACGW_APP_PRESETAPPLIST(new MultiLangEnumBridge("获取预置应用列表", "GatewayApiTypeEnum_33", "bos-open-service"),
            "/manageapi/app/presetapplist", new MultiLangEnumBridge()),
    ACGW_APP_PRESETAPIS(new MultiLangEnumBridge("查询预置应用的API列表", "GatewayApiTypeEnum_34", "bos-open-service"),
            "/manageapi/app/presetapis", new MultiLangEnumBridge()),
    /**
     * Unlike the other bridges, this notes bridge gets a single text argument with no key or
     * project.
     */
    ACGW_APP_CREATEBYPRESETAPP(
            new MultiLangEnumBridge("根据预置应用模板，注册租户应用", "GatewayApiTypeEnum_35", "bos-open-service"),
            "/manageapi/app/createbypresetapp", new MultiLangEnumBridge(
                    "使用预置应用模板，生成新的应用，返回创建成功的应用信息。\n" + "多次调用：\n" + "如果两者都不一致，就插入数据。\n" + "如果有一个不一致，就抛出异常。（其他正常的数据，继续操作）")),
    /**
     * ACGW_TOKEN is the only path outside the /manageapi, /seedapi and /statapi prefixes.
     */
    ACGW_TOKEN(new MultiLangEnumBridge("Token的生成", "GatewayApiTypeEnum_41", "bos-open-service"), "/acgw_token",
            new MultiLangEnumBridge()),
    ACGW_QUOTAOVERVIEW(new MultiLangEnumBridge("根据租户查询额度总览信息", "GatewayApiTypeEnum_42", "bos-open-service"),
            "/statapi/tenant/quotaoverview",
            new MultiLangEnumBridge()),
    ACGW_QUOTADETAIL(new MultiLangEnumBridge("根据租户查询额度明细信息", "GatewayApiTypeEnum_45", "bos-open-service"),
                "/statapi/tenant/quotadetail",
                new MultiLangEnumBridge()),
    ACGW_GETOVERVIEWSTATLIST(
            new MultiLangEnumBridge("查询租户时间范围内的调用信息（租户，应用，API维度）", "GatewayApiTypeEnum_43", "bos-open-service"),
            "/statapi/tenant/getOverViewStatList",
            new MultiLangEnumBridge()),
    ACGW_GETDAYSTATLIST(
            new MultiLangEnumBridge("查询租户/应用/API维度内，时间范围内的每天的调用信息", "GatewayApiTypeEnum_44", "bos-open-service"),
            "/statapi/tenant/getDayStatList",
            new MultiLangEnumBridge()),
    ACGW_DAYLIST(
            new MultiLangEnumBridge("获取租户72小时前三十天每日调用总数", "GatewayApiTypeEnum_46", "bos-open-service"),
            "/statapi/tenant/day/list",
            new MultiLangEnumBridge()),
    ACGW_DAYBILLGEN(
            new MultiLangEnumBridge("生成租户当天调用明细账单接口", "GatewayApiTypeEnum_47", "bos-open-service"),
            "/statapi/tenant/day/billGen",
            new MultiLangEnumBridge("账单有效期为五分钟，超过五分钟，需要重新生成账单", "GatewayApiTypeEnum_48", "bos-open-service")),
    /**
     * %1$s is an explicit index. format(path, "b9") gives billDetail?billId=b9, and any extra
     * arguments are ignored.
     */
    ACGW_DAYBILLDETAIL(
        new MultiLangEnumBridge("查询账单详情", "GatewayApiTypeEnum_49", "bos-open-service"),
        "/statapi/tenant/day/billDetail?billId=%1$s",
        new MultiLangEnumBridge());

    /**
     * These three fields are set once by the constructor and never reassigned in this enum,
     * although they are not declared final.
     */
    private MultiLangEnumBridge name;
    private String path;
    private MultiLangEnumBridge notes;

    /**
     * Every constant passes non-null bridges and a non-null path. getName, getNotes and getPath
     * rely on this without null checks.
     */
    GatewayApiTypeEnum(MultiLangEnumBridge name, String path, MultiLangEnumBridge notes) {
        this.name = name;
        this.path = path;
        this.notes = notes;
    }

    /**
     * The text is reloaded through the bridge on every call instead of being cached.
     */
    public String getName() {
        return this.name.loadKDString();
    }

    /**
     * The path is returned unformatted, placeholders included, so callers building a request must
     * format it themselves.
     */
    public String getPath() {
        return this.path;
    }

    public String getNotes() {
        return this.notes.loadKDString();
    }

    /**
     * Does a linear scan over values() on each call, and the first match wins. It returns null for
     * an unknown path, a filled-in template path or a null argument, since equals with null is
     * false.
     */
    public static GatewayApiTypeEnum getByPath(String path) {
        for (GatewayApiTypeEnum gatewayApiTypeEnum : GatewayApiTypeEnum.values()) {
            if (gatewayApiTypeEnum.getPath().equals(path)) {
                return gatewayApiTypeEnum;
            }
        }
        return null;
    }
}
