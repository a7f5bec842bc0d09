/* Stand-in for the host platform: the entity type of a report query. */
package kd.bos.entity;

public class ReportQueryEntityType extends MainEntityType {
}
