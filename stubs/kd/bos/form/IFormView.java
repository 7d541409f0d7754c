// Stand-in for the platform's form view interface (kd.bos.form.IFormView); tests give it with Mockito or a small class.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void openUrl(String url);

    String getEntityId();

    IFormView getParentView();

    IDataModel getModel();
}
