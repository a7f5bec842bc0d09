/* Stand-in for the host platform: the entity type of a basedata; its number is its bill number. */
package kd.bos.entity;

public class BasedataEntityType extends BillEntityType {

    @Override
    public String getBillNo() {
        return billNoField() != null ? billNoField() : "number";
    }
}
