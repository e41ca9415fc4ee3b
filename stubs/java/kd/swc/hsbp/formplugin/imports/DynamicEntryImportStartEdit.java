/* Payroll base stand-in: the form plug-in of the dynamic entry import start page; the source of its import events, with its view. */
package kd.swc.hsbp.formplugin.imports;

import kd.bos.form.IFormView;

public class DynamicEntryImportStartEdit {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
