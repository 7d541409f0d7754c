// Stand-in for the platform's form data model interface (kd.bos.entity.datamodel.IDataModel).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * This stub declares only six of the platform interface's methods. setValue, for one, is absent
 * here.
 */
public interface IDataModel {

    int getEntryCurrentRowIndex(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    DynamicObject getDataEntity();

    <T> T getService(Class<T> serviceClass);

    DynamicObjectCollection getEntryEntity(String entryKey);

    Object getValue(String propertyName);
}
