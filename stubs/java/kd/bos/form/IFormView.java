/* Host stand-in: a shown form (its page): its model, controls and parameters, and what the code shows on it. kd.bos.stub.FormView is the stand-in's view. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    String getPageId();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    /** The control of this key (an entry grid for an entry of the model). */
    <T> T getControl(String key);

    <T> T getService(Class<T> serviceClass);

    /** The view of the page with this id. */
    IFormView getViewNoPlugin(String pageId);

    /** The main (outer) view this view is shown in; null for a main view. */
    IFormView getMainView();

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    /** Sends the actions gathered on this view to the client through the given view. */
    void sendFormAction(IFormView view);
}
