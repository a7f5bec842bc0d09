/* Stand-in for the host platform: the data model of a form, offering its services. */
package kd.bos.entity.datamodel;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ModelEventProxy;

public interface IDataModel {

    <T> T getService(Class<T> serviceClass);

    MainEntityType getDataEntityType();

    /** A model of the form whose only service is its own ModelEventProxy. */
    static IDataModel create(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        ModelEventProxy proxy = new ModelEventProxy();
        return new IDataModel() {
            @Override
            public <T> T getService(Class<T> serviceClass) {
                return serviceClass == ModelEventProxy.class ? serviceClass.cast(proxy) : null;
            }

            @Override
            public MainEntityType getDataEntityType() {
                return type;
            }
        };
    }
}
