/*
 * Exercises both overloads of ImportDataEventUtil.initImportDataEvent over three rows, using a
 * model whose init-import listener cancels row index 1 twice. The overload that returns an
 * OperationResult is expected to yield one error per cancelled row. The overload that fills a map
 * is expected to add one item result per row, keyed by that row's id. Neither overload is expected
 * to fire when the option isImportInit is off, and the tests pass the option both as a string and
 * as a Boolean.
 */
package kd.bos.openapi.service.save.service.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.result.v3.OpenApiV3SaveItemResult;

class ImportDataEventUtilTest {

    /**
     * The ids 1, 2 and 3 become the keys of the item map in the second test. List.of and Map.of
     * are immutable, so any write into a row by the util would throw.
     */
    private static final List<Map<String, Object>> ROWS = List.of(Map.of("id", 1), Map.of("id", 2), Map.of("id", 3));

    /**
     * Both messages go to row index 1 under the same key "a", so the tests can check how two
     * messages of one row are merged.
     */
    private static IDataModel model() {
        IDataModel model = IDataModel.create("demo_bill");
        model.getService(ModelEventProxy.class).addInitImportDataListener(args -> {
            args.addCancelMessage(1, "a", "m1");
            args.addCancelMessage(1, "a", "m2");
        });
        return model;
    }

    @Test
    void cancelledRowsBecomeErrorsTitledByGroup() {
        OperationResult result = ImportDataEventUtil.initImportDataEvent(ROWS, model(), Map.of("isImportInit", "true"), List.of());
        assertFalse(result.isSuccess());
        List<OperateErrorInfo> errors = result.getAllErrorInfo();
        assertEquals(1, errors.size());
        // Row index 1 is reported one-based: the title names group 2.
        assertEquals("第2组数据：", errors.get(0).getTitle());
        // The two messages under key "a" are expected as a list nested in a list.
        assertEquals("[[m1, m2]]", errors.get(0).getMessage());
    }

    @Test
    void eachRowWithAnIdGetsAnItemResult() {
        Map<Object, OpenApiV3SaveItemResult> items = new HashMap<>();
        // Here isImportInit is the Boolean true, while the first test passes the string "true".
        ImportDataEventUtil.initImportDataEvent(ROWS, model(), items, Map.of("isImportInit", true), List.of());
        assertEquals(3, items.size());
        assertTrue(items.get(1).isSuccess() && items.get(3).isSuccess());
        assertFalse(items.get(2).isSuccess());
        // The same two messages are joined with "; " in the item result.
        assertEquals("m1; m2", items.get(2).getErrorMessage());
        // The item keeps the zero-based index 1, while the error title above counts from one.
        assertEquals(1, items.get(2).getIndex());
    }

    @Test
    void nothingIsFiredWithImportInitOff() {
        // Null options are expected to give a null result rather than an empty one.
        assertNull(ImportDataEventUtil.initImportDataEvent(ROWS, model(), null, List.of()));
        Map<Object, OpenApiV3SaveItemResult> items = new HashMap<>();
        // The string "false" also switches the event off, and no item is added even for rows that
        // would have passed.
        ImportDataEventUtil.initImportDataEvent(ROWS, model(), items, Map.of("isImportInit", "false"), List.of());
        assertTrue(items.isEmpty());
    }
}
