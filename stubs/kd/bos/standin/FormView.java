// Stand-in engine: an open form. Plug-ins see it as IFormView; whoever plays the user drives it and reads what it shows.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;

public class FormView implements IFormView {
    private static int pages;
    protected final Meta meta;
    private final FormShowParameter parameter;
    private final FormView parent;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Integer> focusedRows = new HashMap<>();
    private final String pageId = "page" + (++pages);
    private FormModel model;
    /** The stored row the form edits, or null for new data. */
    DynamicObject row;

    /** What the user sees: notifications, messages, confirm boxes, forms shown, data returned, URLs opened, and so on. */
    public final List<String> tips = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    public final List<String> confirms = new ArrayList<>();
    public final List<FormView> shownForms = new ArrayList<>();
    public final List<String> openedUrls = new ArrayList<>();
    public final Map<String, Boolean> visible = new LinkedHashMap<>();
    public final Set<String> updated = new LinkedHashSet<>();
    public final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    public final Map<String, String> pageCache = new HashMap<>();
    public Object returnedData;
    public boolean closed;
    public OperationStatus status = OperationStatus.ADDNEW;
    private ConfirmCallBackListener pendingConfirm;

    public FormView(Meta meta, FormShowParameter parameter, FormView parent) {
        this.meta = meta;
        this.parameter = parameter;
        this.parent = parent;
    }

    /** Attaches the plug-ins and runs the opening events; lists load their rows before afterBindData. */
    void open(List<String> pluginClasses) {
        for (String className : pluginClasses) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(className).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + className + " of " + meta.number, e);
            }
        }
        EventObject event = new EventObject(this);
        for (IFormPlugin plugin : plugins) {
            plugin.initialize();
        }
        model = new FormModel(this, meta.entity, row);
        for (IFormPlugin plugin : plugins) {
            plugin.registerListener(event);
        }
        // afterCreateNewData runs here even when the form opens a stored row, and neither
        // beforeBindData nor afterLoadData is raised; the platform raises afterLoadData for loaded
        // data instead.
        for (IFormPlugin plugin : plugins) {
            plugin.afterCreateNewData(event);
        }
        load();
        for (IFormPlugin plugin : plugins) {
            plugin.afterBindData(event);
        }
    }

    protected void load() {
    }

    public List<IFormPlugin> plugins() {
        return plugins;
    }

    int focusedRow(String entryKey) {
        return focusedRows.getOrDefault(entryKey, 0);
    }

    /** Runs one user action; a business exception thrown by a plug-in is shown to the user, as the platform does. */
    protected void act(Runnable action) {
        try {
            action.run();
        } catch (KDBizException e) {
            messages.add(e.getMessage());
        }
    }

    // ---- what the user does ----

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        if (status == OperationStatus.VIEW) {
            throw new IllegalStateException("The form " + meta.number + " is read-only");
        }
        act(() -> model.setValue(key, value, row));
    }

    public void deleteRow(String entryKey, int row) {
        act(() -> {
            model.getEntryEntity(entryKey).remove(row);
            for (IFormPlugin plugin : plugins) {
                plugin.afterDeleteRow(new AfterDeleteRowEventArgs());
            }
        });
    }

    /** Clicks a control: its click listeners, then the operation a button is bound to. */
    public void click(String key) {
        Control control = require(key);
        act(() -> {
            for (ClickListener listener : control.listeners(ClickListener.class)) {
                listener.click(new EventObject(control));
            }
        });
        if (meta.items.get(key) != null) {
            invokeOperation(meta.items.get(key));
        }
    }

    /** Clicks a toolbar item: beforeItemClick, then the item's operation unless a plug-in cancelled. */
    public void clickItem(String itemKey) {
        act(() -> {
            BeforeItemClickEvent event = new BeforeItemClickEvent(this, itemKey);
            for (IFormPlugin plugin : plugins) {
                plugin.beforeItemClick(event);
            }
            if (!event.isCancel() && meta.items.get(itemKey) != null) {
                invokeOperation(meta.items.get(itemKey));
            }
        });
    }

    /** Runs an operation: beforeDoOperation, the entity operation with its plug-ins and validators, afterDoOperation; a close operation then closes the form. */
    public OperationResult invokeOperation(String operateKey) {
        OperationResult[] result = new OperationResult[1];
        act(() -> {
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new AbstractOperate(operateKey));
            for (IFormPlugin plugin : plugins) {
                plugin.beforeDoOperation(before);
            }
            if (before.isCancel()) {
                return;
            }
            result[0] = Operations.run(meta, operateKey, operationTargets());
            if (!result[0].isSuccess()) {
                messages.add(String.join("\n", result[0].getErrors()));
            }
            for (IFormPlugin plugin : plugins) {
                plugin.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey, result[0]));
            }
            load();
            if (meta.operations.containsKey(operateKey) && "close".equals(meta.operations.get(operateKey).attributeValue("type"))) {
                close();
            }
        });
        return result[0];
    }

    protected List<DynamicObject> operationTargets() {
        List<DynamicObject> targets = new ArrayList<>();
        targets.add(model.getDataEntity());
        return targets;
    }

    /** Opens the F7 list of a base-data field; returns the list parameter with the filter the plug-ins set. */
    public ListShowParameter openF7(String fieldKey, int row) {
        Field field = meta.entity.findField(fieldKey);
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(field.ref);
        act(() -> {
            for (BeforeF7SelectListener listener : require(fieldKey).listeners(BeforeF7SelectListener.class)) {
                listener.beforeF7Select(new BeforeF7SelectEvent(this, (IDataEntityProperty) field, list, row));
            }
        });
        return list;
    }

    public void upload(String key, String name, String url) {
        act(() -> {
            for (UploadListener listener : require(key).listeners(UploadListener.class)) {
                listener.upload(new UploadEvent(this, new Object[]{file(name, url)}));
            }
        });
    }

    public void removeUpload(String key, String name, String url) {
        act(() -> {
            for (UploadListener listener : require(key).listeners(UploadListener.class)) {
                listener.remove(new UploadEvent(this, new Object[]{file(name, url)}));
            }
        });
    }

    private static Map<String, Object> file(String name, String url) {
        Map<String, Object> file = new HashMap<>();
        file.put("name", name);
        file.put("url", url);
        return file;
    }

    /** Focuses a node of a tree (searched among all its nodes) and tells the tree's listeners. */
    public void clickTreeNode(String treeKey, String nodeId) {
        TreeView tree = require(treeKey);
        TreeNode node = find(tree.getNodes(), nodeId);
        if (node == null) {
            throw new IllegalArgumentException("No node " + nodeId + " in tree " + treeKey);
        }
        act(() -> {
            tree.focusNode(node);
            tree.treeNodeClick(node.getParentid(), nodeId);
        });
    }

    private static TreeNode find(List<TreeNode> nodes, String id) {
        for (TreeNode node : nodes) {
            TreeNode found = id.equals(node.getId()) ? node : find(node.getChildren(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void clickListbox(String key, String itemId) {
        Control listbox = require(key);
        act(() -> {
            for (ListboxClickListener listener : listbox.listeners(ListboxClickListener.class)) {
                listener.listboxClick(new ListboxEvent(listbox, itemId));
            }
        });
    }

    public void clickEntryRow(String entryKey, int row) {
        Control grid = require(entryKey);
        focusedRows.put(entryKey, row);
        act(() -> {
            for (RowClickEventListener listener : grid.listeners(RowClickEventListener.class)) {
                listener.entryRowClick(new RowClickEvent(grid, row));
            }
        });
    }

    public void search(String key, String text) {
        Control search = require(key);
        act(() -> {
            for (SearchEnterListener listener : search.listeners(SearchEnterListener.class)) {
                listener.search(new SearchEnterEvent(search, text));
            }
        });
    }

    /** Answers the confirm box shown last. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        if (listener == null) {
            throw new IllegalStateException("No confirm box is open on " + meta.number);
        }
        pendingConfirm = null;
        act(() -> listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result)));
    }

    /** Opens afresh, in their places, the forms this view showed in a container, from their show parameters. */
    public void showAgainIn(String containerKey) {
        for (int i = 0; i < shownForms.size(); i++) {
            FormShowParameter shown = shownForms.get(i).getFormShowParameter();
            if (containerKey.equals(shown.getOpenStyle().getTargetKey())) {
                shownForms.set(i, Host.open(shown, this));
            }
        }
    }

    /** The form this view showed last, or null. */
    public FormView lastShown() {
        return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
    }

    private <T extends Control> T require(String key) {
        T control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("No control " + key + " on form " + meta.number);
        }
        return control;
    }

    // ---- IFormView ----

    @Override
    public void showTipNotification(String msg) {
        tips.add(msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        errors.add(msg);
    }

    @Override
    public void showMessage(String msg) {
        messages.add(msg);
    }

    @Override
    public void showMessage(String msg, String detail, MessageTypes type) {
        messages.add(detail == null || detail.isEmpty() ? msg : msg + "\n" + detail);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // Keeps only the message and the listener, and drops the detail, options, type and button
        // names. A new confirm replaces one that is still unanswered, so only the last one can be
        // answered.
        confirms.add(msg);
        pendingConfirm = listener;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The new form opens and runs its plug-ins at once, inside this call; on the platform it
        // opens only after the current request returns.
        shownForms.add(Host.open(parameter, this));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public void updateView(String key) {
        // Records the key only and refreshes no control from the model, unlike the platform.
        updated.add(key);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    /** Closes the form: beforeClosed, then the parent's closedCallBack with the data returned, if the parent asked. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        act(() -> {
            for (IFormPlugin plugin : plugins) {
                plugin.beforeClosed(new BeforeClosedEvent(this));
            }
        });
        // The form is marked closed even if a beforeClosed handler cancels the event, unlike the
        // platform, where a cancelled beforeClosed keeps the form open.
        closed = true;
        if (parent != null && parameter.getCloseCallBack() != null) {
            parent.act(() -> parameter.getCloseCallBack().getPlugin().closedCallBack(
                    new ClosedCallBackEvent(parent, parameter.getCloseCallBack().getActionId(), returnedData)));
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            for (IFormPlugin plugin : plugins) {
                plugin.onGetControl(args);
            }
            control = args.getControl() != null ? args.getControl() : Host.createControl(meta, key);
            if (control != null) {
                if (control.getKey() == null) {
                    control.setKey(key);
                }
                if (control.getView() == null) {
                    control.setView(this);
                }
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getMainView() {
        return parent == null ? this : parent.getMainView();
    }

    /**
     * Does nothing here; the platform sends the given view's pending changes to the client.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> meta) {
        controlMetadata.put(key, meta);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }

            @Override
            public void putBigObject(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public String getBigObject(String key) {
                return pageCache.get(key);
            }
        };
    }

    public String getNumber() {
        return meta.number;
    }
}
