/* Stand-in for the host platform: the entity type of a bill, which names its bill number field. */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    public String getBillNo() {
        return billNoField();
    }
}
