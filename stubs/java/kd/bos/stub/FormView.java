/*
 * Host stand-in: a shown form (page) with its model and show parameter. It records what the code
 * shows on it: the forms it opens, its error and tip notifications, the client methods called
 * through its IClientViewProxy and the views it sends its actions through. Views are found by
 * page id (getViewNoPlugin) once created; getControl gives an EntryGrid for an entry of the model.
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

public class FormView implements IFormView {
    private static final Map<String, IFormView> VIEWS = new ConcurrentHashMap<>();

    private final String pageId;
    private final IDataModel model;
    private final FormShowParameter formShowParameter;
    private IFormView mainView;
    private final Map<String, Object> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> clientCalls = new ArrayList<>();
    private final List<IFormView> sentTo = new ArrayList<>();

    public FormView(IDataModel model, FormShowParameter formShowParameter) {
        this(UUID.randomUUID().toString(), model, formShowParameter);
    }

    public FormView(String pageId, IDataModel model, FormShowParameter formShowParameter) {
        this.pageId = pageId;
        this.model = model;
        this.formShowParameter = formShowParameter;
        VIEWS.put(pageId, this);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    @Override
    public IFormView getMainView() {
        return mainView;
    }

    public void addControl(String key, Object control) {
        controls.put(key, control);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        Object control = controls.get(key);
        if (control == null && model != null && model.getProperty(key) instanceof ICollectionProperty) {
            control = new EntryGrid(key, model);
        }
        return (T) control;
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        // Only the client view proxy is served, and its calls are kept as strings instead of being
        // sent to the client; any other service class throws here.
        if (serviceClass == IClientViewProxy.class) {
            IClientViewProxy proxy = (key, methodName, args) -> clientCalls.add(key + "." + methodName + Arrays.toString(args));
            return serviceClass.cast(proxy);
        }
        throw new IllegalArgumentException("no view service " + serviceClass.getName());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    /**
     * The parameter is only recorded: unlike the host's view, no form is opened and no page or
     * plug-in runs.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /**
     * Error and tip notifications are only kept in lists here, where the host's view would show
     * them to the user.
     */
    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentTo.add(view);
    }

    public List<FormShowParameter> shownForms() {
        return shownForms;
    }

    public List<String> errorNotifications() {
        return errorNotifications;
    }

    public List<String> tipNotifications() {
        return tipNotifications;
    }

    /** The client method calls, each as "key.method[args]". */
    public List<String> clientCalls() {
        return clientCalls;
    }

    public List<IFormView> sentTo() {
        return sentTo;
    }
}
