/* Stand-in for the host platform: fires a data model's events to the listeners its owner added. */
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ModelEventProxy {

    private final List<Consumer<InitImportDataEventArgs>> initImportDataListeners = new ArrayList<>();

    public void addInitImportDataListener(Consumer<InitImportDataEventArgs> listener) {
        initImportDataListeners.add(listener);
    }

    public void fireInitImportData(InitImportDataEventArgs args) {
        for (Consumer<InitImportDataEventArgs> listener : initImportDataListeners) {
            listener.accept(args);
        }
    }
}
