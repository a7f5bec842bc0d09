/* Stand-in for the host platform: the data model of a form, offering its services. */
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IDataModel {

    <T> T getService(Class<T> serviceClass);

    MainEntityType getDataEntityType();
}
