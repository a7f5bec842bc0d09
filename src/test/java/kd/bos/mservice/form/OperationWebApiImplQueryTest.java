/*
 * Checks the row queries of OperationWebApiImpl against bills saved into the in-memory DataStore
 * before each test. query takes a field list, a filter text, order keys, two row bounds and an
 * output format, and yields JSON in which dotted fields follow references and entry rows. queryOT
 * takes comma-joined fields and masks phone values unless its last flag is false.
 */
package kd.bos.mservice.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDException;
import kd.bos.orm.DataStore;

class OperationWebApiImplQueryTest {

    private final OperationWebApiImpl api = new OperationWebApiImpl();

    @BeforeEach
    void seed() {
        // Clearing first keeps rows and ids from earlier tests out of the results.
        DataStore.clear();
        DataStore.save(DataStore.fromMap("demo_material", JSONObject.parseObject("{\"id\": 1, \"number\": \"M1\"}")));
        // B1 references material 1 only from its entry, B2 has one entry without a material, and
        // B3 references it only on the header; the queries below rely on that split.
        for (String bill : new String[] {"{\"billno\": \"B1\", \"billstatus\": \"A\", \"phone\": \"13812345678\", \"entry\": [{\"material\": 1, \"qty\": 5}]}",
            "{\"billno\": \"B2\", \"billstatus\": \"C\", \"phone\": \"13987654321\", \"entry\": [{\"qty\": 2}, {\"material\": 1, \"qty\": 1}]}",
            "{\"billno\": \"B3\", \"billstatus\": \"A\", \"material\": 1, \"phone\": \"13700001111\"}"}) {
            DataStore.save(DataStore.fromMap("demo_bill", JSONObject.parseObject(bill)));
        }
    }

    @Test
    void queryGivesTheFilteredRowsInOrderUpToTo() {
        // The filter matches B1, B2 and B3; sorted descending and bounded by 0 and 2, only B3 and
        // B2 remain, and B2 has no header material, so material.number is null.
        assertEquals("[{\"billno\":\"B3\",\"material.number\":\"M1\"},{\"billno\":\"B2\",\"material.number\":null}]",
            api.query("demo_bill", new String[] {"billno", "material.number"}, "billstatus = 'A' or billno in ('B2')",
                new String[] {"billno desc"}, 0, 2, "json"));
        // An entry-field filter gives one row per matching entry: B1's qty 5 and only B2's second
        // entry, qty 1; B3 drops out through billno != 'B3'.
        assertEquals("[{\"billno\":\"B1\",\"entry.qty\":5},{\"billno\":\"B2\",\"entry.qty\":1}]",
            api.query("demo_bill", new String[] {"billno", "entry.qty"}, "entry.material.number = 'M1' and billno != 'B3'",
                new String[] {"billno"}, 0, 10, "json"));
        // An empty filter matches all three bills, and the bound 1 skips B1.
        assertEquals("[{\"billno\":\"B2\"},{\"billno\":\"B3\"}]",
            api.query("demo_bill", new String[] {"billno"}, "", new String[] {"billno"}, 1, 3, "json"));
        assertEquals("[]", api.query("demo_bill", new String[] {"billno"}, "billno = 'B9'", new String[] {"billno"}, 0, 10, "json"));
        // A dangling 'and' is refused, and the message quotes the whole filter text.
        KDException e = assertThrows(KDException.class,
            () -> api.query("demo_bill", new String[] {"billno"}, "billno = 'B1' and", new String[] {"billno"}, 0, 10, "json"));
        assertEquals("unreadable filter: billno = 'B1' and", e.getMessage());
    }

    @Test
    void queryOTGivesOnePageMaskedUnlessAskedNotTo() {
        // With no filter, the arguments 2 and 1 give one row, the second by billno, and the
        // eleven-digit phone keeps only its first three and last three digits.
        assertEquals("[{\"billno\":\"B2\",\"phone\":\"139*****321\"}]",
            api.queryOT("demo_bill", "billno,phone", "", "billno", 2, 1));
        // Passing false leaves the phone as stored.
        assertEquals("[{\"billno\":\"B3\",\"phone\":\"13700001111\"}]",
            api.queryOT("demo_bill", "billno,phone", "billstatus = 'A'", "billno", 2, 1, false));
    }
}
