// Stand-in engine: the form engine's front door. Opens forms and lists as Cosmic does, puts data in the store, resets it all.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;

public final class Host {
    private static final List<Runnable> RESETS = new ArrayList<>();
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.form.field.",
        "kd.bos.ext.form.container.", "kd.bos.ext.form.control.", "kd.bos.list."};

    private Host() {
    }

    /** Registers state of a platform service that reset() must clear. */
    public static void onReset(Runnable clear) {
        RESETS.add(clear);
    }

    /** Empties the store and every service's state; user 1 (type 1) works in zh_CN. */
    public static void reset() {
        Store.reset();
        RequestContext.get().setUser(1L, "1");
        Lang.set(Lang.zh_CN);
        for (Runnable clear : RESETS) {
            clear.run();
        }
    }

    /** Opens a form by its number, on its own. */
    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    /** Opens a form, or the list of an entity for a ListShowParameter, with the parameter's custom parameters. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** Opens the form of an entity on one of its stored rows, as a user opens a row of its list to change it. */
    public static FormView edit(String entity, Object pk) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(entity);
        Meta meta = Meta.get(entity);
        FormView view = new FormView(meta, parameter, null);
        view.row = Orm.loadById(meta.entity, pk);
        view.open(meta.plugins);
        return view;
    }

    /** Opens the list of an entity on its own. */
    public static ListView openList(String entity) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(entity);
        return (ListView) open(parameter);
    }

    static FormView open(FormShowParameter parameter, FormView parent) {
        boolean list = parameter instanceof ListShowParameter;
        Meta meta = Meta.get(list ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId());
        FormView view = list ? new ListView(meta, (ListShowParameter) parameter, parent) : new FormView(meta, parameter, parent);
        view.open(list ? meta.listPlugins : meta.plugins);
        return view;
    }

    /** Makes a row of an entity from key/value pairs and saves it. */
    public static DynamicObject create(String entity, Object... keyValues) {
        DynamicObject obj = new DynamicObject(Meta.get(entity).entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        Orm.save(obj);
        return obj;
    }

    static Control createControl(Meta meta, String key) {
        String type = meta.controls.get(key);
        Field field = meta.entity.findField(key);
        if (type == null && field != null) {
            type = "basedata".equals(field.type) ? "BasedataEdit" : "combo".equals(field.type) ? "ComboEdit" : "Control";
        } else if (type == null && meta.entity.getAllEntities().containsKey(key) && !key.equals(meta.number)) {
            type = "EntryGrid";
        } else if (type == null && meta.items.containsKey(key)) {
            type = "Control";
        } else if (type == null && "billlistap".equals(key)) {
            type = "BillList";
        }
        for (String pkg : type == null ? new String[0] : CONTROL_PACKAGES) {
            try {
                Control control = (Control) Class.forName(pkg + type).newInstance();
                if (meta.tabPages.containsKey(key)) {
                    ((Tab) control).activeTab(meta.tabPages.get(key).get(0));
                }
                return control;
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (type != null) {
            throw new IllegalStateException("Unknown control type " + type + " of " + key + " on " + meta.number);
        }
        return null;
    }
}
