/* Stand-in for the host platform: fires a data model's events to its listeners. */
package kd.bos.entity.datamodel.events;

public class ModelEventProxy {

    public void fireInitImportData(InitImportDataEventArgs args) {
        throw new UnsupportedOperationException("fireInitImportData");
    }
}
