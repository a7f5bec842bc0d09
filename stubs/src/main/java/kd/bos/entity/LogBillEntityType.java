/* Stand-in for the host platform: the entity type of a log form. */
package kd.bos.entity;

public class LogBillEntityType extends MainEntityType {
}
