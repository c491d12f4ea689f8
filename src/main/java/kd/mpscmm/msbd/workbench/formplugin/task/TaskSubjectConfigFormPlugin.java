/*
 * Edits a task subject rule made of rows, each pairing a constant with a field of a source bill,
 * joined by a separator. On bind it reads the source entity number, the by-entry flag, the entry
 * key and any existing config from the custom parameters. It fills the billfield combo with the
 * entity's filter fields and caches a map from field name to caption in the page cache, then loads
 * the saved rows. Any change to const, billfield or splitsign, and any row deletion, rebuilds the
 * codingexample preview from that cached map. OK validates the rows and returns "ex", "config" and
 * "split" to the parent; cancel only closes.
 */
package kd.mpscmm.msbd.workbench.formplugin.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

public class TaskSubjectConfigFormPlugin extends AbstractFormPlugin {

    /**
     * 分录标识
     */
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * 缓存id-名称map
     */
    private static final String CACHE_COMBO_ITEMS_MAP = "comboItemsMap";

    /**
     * 单据字段标识
     */
    private static final String BILL_FIELD = "billfield";

    /**
     * 常量字段标识
     */
    private static final String CONST_KEY = "const";

    /**
     * 编码示例标识
     */
    private static final String CODING_EXAMPLE = "codingexample";

    /**
     * 分隔符标识
     */
    private static final String SPLIT_SIGN = "splitsign";

    @Override
    public void registerListener(EventObject e) {
        // Both buttons are read without a null check, so the form must contain btncancel and
        // btnok; their clicks reach click().
        super.registerListener(e);
        Button cancel = this.getControl("btncancel");
        cancel.addClickListener(this);
        Button ok = this.getControl("btnok");
        ok.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        String entityNumber = (String) view.getFormShowParameter().getCustomParam("entryNumber");
        // The "entryNumber" parameter carries the source entity number. Without it the form
        // becomes read-only and returns before the combo, the cache or the rows are built.
        if(StringUtils.isEmpty(entityNumber)){
            view.showErrorNotification(ResManager.loadKDString("未绑定来源单据。", "TaskSubjectConfigFormPlugin_0", "mpscmm-msbd-workbench", new Object[]{}));
            view.setStatus(OperationStatus.VIEW);
            return;
        }
        Boolean genTaskByEntry = (Boolean) view.getFormShowParameter().getCustomParam("gentaskbyentry");
        // An absent flag means fields from every non-sub-entry entity are offered.
        if(genTaskByEntry == null){
            genTaskByEntry = Boolean.FALSE;
        }
        String entryKey = (String) view.getFormShowParameter().getCustomParam("entrykey");
        // Must run before buildEntryData, because it writes the page cache that setCodingExample
        // reads.
        List<ComboItem> comboItems = this.createComboItems(entityNumber, genTaskByEntry, entryKey);
        ComboEdit comboEdit = this.getControl(BILL_FIELD);
        comboEdit.setComboItems(comboItems);
        this.buildEntryData();
    }

    /**
     * 分录赋值
     */
    private void buildEntryData(){
        // 任务标题配置
        String taskSubjectConf = (String) this.getView().getFormShowParameter().getCustomParam("tasksubjectcfg");
        if(StringUtils.isNotEmpty(taskSubjectConf)){
            // Expected shape: {"config":[{"billfield":...,"const":...}],"split":...}; a missing
            // config gives no rows and a missing split gives "".
            Map<String, Object> taskSubjectConfMap = SerializationUtils.fromJsonString(taskSubjectConf, Map.class);
            List<Map<String, String>> taskSubjectConfList = (List<Map<String, String>>)taskSubjectConfMap.getOrDefault("config", Collections.emptyList());
            Object splitSign = taskSubjectConfMap.getOrDefault("split", "");
            this.getModel().setValue(SPLIT_SIGN, splitSign);
            // Rows are filled inside beginInit/endInit, and afterwards the entry and separator
            // views are refreshed and the preview is set explicitly.
            this.getModel().beginInit();
            for(Map<String, String> dataMap: taskSubjectConfList){
                int newEntryRow = this.getModel().createNewEntryRow(ENTRY_ENTITY);
                this.getModel().setValue(BILL_FIELD, dataMap.get(BILL_FIELD), newEntryRow);
                this.getModel().setValue(CONST_KEY, dataMap.get(CONST_KEY), newEntryRow);
            }
            this.getModel().endInit();
            this.getView().updateView(ENTRY_ENTITY);
            this.getView().updateView(SPLIT_SIGN);
            // 示例编码
            this.setCodingExample();
        }
    }

    /**
     * 创建单据字段取值
     *
     * @param entityNumber：单据标识
     * @param genTaskByEntry: 是否按分录生成任务
     * @param entryKey：分录标识
     * @return List<ComboItem>
     */
    private List<ComboItem> createComboItems(String entityNumber, boolean genTaskByEntry, String entryKey ){
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, EntityType> allEntities = entityType.getAllEntities();
        // Sub-entry keys are gathered first so that their fields can be dropped from the combo
        // below.
        Set<String> subEntryKeySet = new HashSet<>(8);
        for (Map.Entry<String, EntityType> entityTypeEntry : allEntities.entrySet()) {
            EntityType entityTypeEntryValue = entityTypeEntry.getValue();
            if(entityTypeEntryValue instanceof SubEntryType){
                // 子分录不取值
                subEntryKeySet.add(entityTypeEntry.getKey());
            }
        }
        EntityTypeUtil typeUtil = new EntityTypeUtil();
        List<FilterField> filterFields = typeUtil.getFilterFields(entityType, false);
        List<ComboItem> comboItems = new ArrayList<>(filterFields.size());
        Map<String, String> comboItemsMap = new HashMap<>(filterFields.size());
        for(FilterField filterField: filterFields){
            String entityKey = filterField.getEntityKey();
            if(subEntryKeySet.contains(entityKey)){
                // 子分录不取值
                continue;
            }
            // 按分录生成是否校验
            if(genTaskByEntry && !entityKey.equals(entryKey) && !entityKey.equals(entityNumber)){
                continue;
            }
            LocaleString caption = new LocaleString();
            caption.setLocaleValue(filterField.getFullFieldCaption());
            String fullFieldName = filterField.getFullFieldName();
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(caption);
            comboItem.setValue(fullFieldName);
            comboItems.add(comboItem);
            // The combo stores the full field name as its value, and the map turns that value back
            // into the full caption for the preview.
            comboItemsMap.put(fullFieldName, caption.getLocaleValue());
        }
        // Stored as JSON because the page cache holds strings; setCodingExample parses it back on
        // every rebuild.
        this.getPageCache().put(CACHE_COMBO_ITEMS_MAP, SerializationUtils.toJsonString(comboItemsMap));
        return comboItems;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Property names are compared without regard to case; any other field change leaves the
        // preview unchanged.
        if(CONST_KEY.equalsIgnoreCase(propName) || BILL_FIELD.equalsIgnoreCase(propName) || SPLIT_SIGN.equalsIgnoreCase(propName)){
            this.setCodingExample();
        }
    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        IDataModel model = this.getModel();
        String key = c.getKey();
        if ("btncancel".equals(key)) {
            // 返回主界面
            this.getView().close();
        } else if ("btnok".equals(key)) {
            // 确定
            String codingExample = (String)model.getValue(CODING_EXAMPLE);
            int size = model.getEntryRowCount(ENTRY_ENTITY);
            List<Map<String, String>> entryDataList = new ArrayList<>(size);
            for(int i = 0; i < size; i++){
                String constant = (String)model.getValue(CONST_KEY, i);
                String billFiled = (String)model.getValue(BILL_FIELD, i);
                // The first row with both values empty stops the OK click and leaves the dialog
                // open. Row index 0 is reported as row 1.
                if(StringUtils.isEmpty(constant) && StringUtils.isEmpty(billFiled)){
                    // 常量和单据字段不能同时为空
                    String tipTpl = ResManager.loadKDString("规则设置第%1$s行，常量和单据字段不能同时为空。", "TaskSubjectConfigFormPlugin_1", "mpscmm-msbd-workbench", new Object[]{});
                    this.getView().showTipNotification(String.format(tipTpl, (i+1)));
                    return;
                }
                Map<String, String> entryDataMap = new HashMap<>(2);
                entryDataMap.put(CONST_KEY, constant);
                entryDataMap.put(BILL_FIELD, billFiled);
                entryDataList.add(entryDataMap);
            }
            String splitSign = (String)model.getValue(SPLIT_SIGN);
            Map<String, Object> retMap = new HashMap<>(4);
            retMap.put("ex", codingExample);
            retMap.put("config", entryDataList);
            retMap.put("split", splitSign);
            // The parent receives "ex" for the preview, "config" for the rows in order and "split"
            // for the separator.
            this.getView().returnDataToParent(retMap);
            this.getView().close();
        }

    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        // Removing a row changes the joined preview, so it is rebuilt here as well.
        this.setCodingExample();
    }

    /**
     * 设置编码示例
     */
    private void setCodingExample(){
        IDataModel model = this.getView().getModel();
        int size = model.getEntryRowCount(ENTRY_ENTITY);
        // An empty entry clears the preview instead of leaving stale text.
        if(size == 0){
            model.setValue(CODING_EXAMPLE, null);
            return;
        }
        StringBuilder appendNumber = new StringBuilder();
        String comboItemsMapStr = this.getPageCache().get(CACHE_COMBO_ITEMS_MAP);
        String splitSign = (String)model.getValue(SPLIT_SIGN);
        // Each rebuild reads the caption map from the page cache, so the combo must have been
        // built first.
        Map<String, String> comboItemsMap = SerializationUtils.fromJsonString(comboItemsMapStr, Map.class);
        for(int i = 0; i < size; i++){
            // The separator goes only between rows. Example: rows (const "PO", field captioned
            // "Bill No") and (no const, field captioned "Org") with separator "-" give "PO" +
            // "Bill No" + "-" + "Org".
            if(i != 0 && StringUtils.isNotEmpty(splitSign)){
                appendNumber.append(splitSign);
            }
            String constant = (String)model.getValue(CONST_KEY, i);
            if(StringUtils.isNotEmpty(constant)){
                appendNumber.append(constant);
            }
            String fieldNumber = (String)model.getValue(BILL_FIELD, i);
            // A field name that is not in the map, including an empty selection, adds nothing for
            // that row.
            String fieldName = comboItemsMap.get(fieldNumber);
            if(StringUtils.isNotEmpty(fieldName)){
                appendNumber.append(fieldName);
            }
        }
        String appendNumberString = appendNumber.toString();
        model.setValue(CODING_EXAMPLE, appendNumberString);
        this.getView().updateView(CODING_EXAMPLE);
    }
}
