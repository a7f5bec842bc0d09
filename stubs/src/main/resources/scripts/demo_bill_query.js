// Stand-in for the host platform: the example's script query plugin: bills with an entry row of
// at least the request's minQty, ordered by phone.
var QFilter = Java.type("kd.bos.orm.query.QFilter");

function getFilter(filter, reqData) {
    var minQty = new QFilter("entry.qty", ">=", reqData.containsKey("minQty") ? reqData.get("minQty") : 0);
    return filter == null ? minQty : filter.and(minQty);
}

function getOrderBy(model) {
    return "phone asc";
}
