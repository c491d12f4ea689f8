// Stand-in engine: the data model of an open form; changes to a field tell the form's plug-ins.
package kd.bos.standin;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.IFormPlugin;

public class FormModel implements IDataModel {
    private final FormView view;
    private final MainEntityType type;
    private final DynamicObject data;
    private boolean initializing;

    public FormModel(FormView view, MainEntityType type, DynamicObject data) {
        this.view = view;
        this.type = type;
        this.data = data == null ? new DynamicObject(type) : data;
    }

    private Field field(String key) {
        Field field = type.findField(key);
        if (field == null) {
            throw new IllegalArgumentException("No field " + key + " on form " + type.getName());
        }
        return field;
    }

    /** The row that holds the field: the header, or the given row of its entry (the focused row when row < 0). */
    private DynamicObject holder(Field field, int row) {
        if (field.owner == type) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(field.owner.getName());
        return rows.get(row < 0 ? view.focusedRow(field.owner.getName()) : row);
    }

    @Override
    public Object getValue(String key) {
        if (key.endsWith("_id") && type.findField(key) == null) {
            return data.get(key);
        }
        return holder(field(key), -1).get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        return holder(field(key), row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        Field field = field(key);
        holder(field, row).set(key, convert(field, value));
        if (!initializing) {
            for (IFormPlugin plugin : view.plugins()) {
                // Plug-ins get only the field, with no old or new value and no row, unlike the
                // platform, whose change arguments carry the change set.
                plugin.propertyChanged(new PropertyChangedArgs(field));
            }
        }
    }

    private static Object convert(Field field, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        switch (field.type) {
            case "basedata":
                long id = Long.parseLong(value.toString());
                return id == 0L ? null : Orm.loadById(Meta.get(field.ref).entity, id);
            case "decimal":
                return value.toString().trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
            case "mltext":
                OrmLocaleValue text = new OrmLocaleValue();
                if (value instanceof LocaleString) {
                    text.putAll((LocaleString) value);
                } else {
                    text.setLocaleValue(value.toString());
                }
                return text;
            default:
                return value;
        }
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        // No afterAddRow reaches the plug-ins here, unlike the platform. Seq is the 1-based
        // position, so the third row added gets seq 3.
        rows.addNew().set("seq", rows.size());
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        EntityType entry = type.getAllEntities().get(entryKey);
        if (entry == null || entry == type) {
            throw new IllegalArgumentException("No entry " + entryKey + " on form " + type.getName());
        }
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }
}
