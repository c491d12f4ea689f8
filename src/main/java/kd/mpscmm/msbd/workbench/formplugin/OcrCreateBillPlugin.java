/*
 * Turns image-recognition results, passed to the form as a custom parameter, into editable entry
 * rows, then on the "confirmgen" operation pushes the matching purchase order lines into purchase
 * receipt bills filled from those rows. On create, buildEntry parses each result into rows and
 * resolves basedata values through getMostMatchValue; row clicks show that row's image, and the
 * unit F7 is limited to units with a fixed conversion rate. On confirm, getOrderCollection fills a
 * map keyed by order number plus material number that genPurReceive, saveOcrMap, handleAfterTrans
 * and checkPurReceiveBills then use in that order. The finished bills go back to the parent view,
 * and closing the form removes the temporary images.
 */
package kd.mpscmm.msbd.workbench.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.UnitConvertHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msbd.algorithm.business.helper.AlgorithmHelper;
import kd.mpscmm.msbd.workbench.pojo.IdentifyResultInfo;
import kd.mpscmm.msbd.workbench.util.IdentifyUtils;

/**
 * <p>智能分录确认生单插件</p>
 */
public class OcrCreateBillPlugin extends AbstractFormPlugin implements RowClickEventListener, BeforeF7SelectListener {

    public static final String ID = "id";

    /**
     * Resource project key passed to every ResManager.loadKDString call in this class.
     */
    public static final String MPSCMM_MSBD_WORKBENCH = "mpscmm-msbd-workbench";

    public static final String BILLENTRY = "billentry";

    public static final String BILLNO = "billno";

    public static final String QTY = "qty";

    public static final String IM_PURRECEIVEBILL = "im_purreceivebill";

    public static final String PM_PURORDERBILL = "pm_purorderbill";

    private static final Log logger = LogFactory.getLog(OcrCreateBillPlugin.class);

    /**
     * Appended to an entry field key to name its companion field holding the raw recognized text;
     * buildEntry writes that field and saveOcrMap reads it to learn which basedata record the user
     * kept for that text.
     */
    public static final String SUFFIX = "_ocr";

    public static final String MATERIAL = "material";

    public static final String WAREHOUSE = "warehouse";

    public static final String NUMBER = "number";

    public static final String SEQ = "seq";

    /**
     * Registers this plugin as the row-click listener of the entry grid and the before-F7 listener
     * of the unit field; without this, entryRowClick and beforeF7Select would receive no events.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entry = this.getControl("entryentity");
        entry.addRowClickListener(this);
        BasedataEdit unit = this.getControl("unit");
        unit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propName = evt.getProperty().getName();
        // Like the other event handlers here, the work runs inside
        // IdentifyUtils.executeWithCatchException.
        IdentifyUtils.executeWithCatchException(() -> {
            if ("unit".equals(propName)) {
                beforeUnitSelect(evt);
            }
        });
    }

    /**
     * 计量单位F7过滤：仅显示与物料基本计量单位存在固定换算率的计量单位
     */
    private void beforeUnitSelect(BeforeF7SelectEvent evt) {
        int row = evt.getRow();
        FormShowParameter formParam = evt.getFormShowParameter();
        Object material = this.getModel().getValue(MATERIAL, row);
        // The filter is set only when the row already has a material and the F7 opens as a list;
        // otherwise the unit list opens unfiltered.
        if (material instanceof DynamicObject && formParam instanceof ListShowParameter) {
            long materialId = ((DynamicObject) material).getLong(ID);
            long baseUnitId = ((DynamicObject) material).getLong("baseunit.id");
            // 获取计量单位IDs
            List<Long> unitIds = BaseDataServiceHelper.getAssistMUListResult(materialId, baseUnitId, "1", Boolean.TRUE);
            // Shows only the ids returned above; checkPurReceiveBills repeats the same lookup at
            // confirm time, so a unit picked here passes that check.
            QFilter qFilter = new QFilter("id", QCP.in, unitIds);
            ((ListShowParameter) formParam).getListFilterParameter().setFilter(qFilter);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        IdentifyUtils.executeWithCatchException(() -> {
            Object source = evt.getSource();
            if (source instanceof Control) {
                String key = ((Control) source).getKey();
                // Only clicks on the recognition grid switch the image; the row index chooses
                // which picture is shown.
                if ("entryentity".equals(key)) {
                    int index = evt.getRow();
                    showImage(index);
                }
            }
        });
    }

    private void showImage(int index) {
        // The image panel is made visible even for a negative index, but its URL changes only for
        // a real row with a non-blank picture, so otherwise the last image stays on screen.
        this.getView().setVisible(true, "imageap");
        if (index >= 0) {
            String picture = (String) this.getModel().getValue("picture", index);
            if (StringUtils.isNotBlank(picture)) {
                Image image = this.getControl("imageap");
                image.setUrl(picture);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IdentifyUtils.executeWithCatchException(() -> {
            // Rows are built first so the first row's image can be shown at once instead of an
            // empty panel.
            buildEntry();
            DynamicObjectCollection entries = this.getModel().getEntryEntity("entryentity");
            if (entries != null && !entries.isEmpty()) {
                showImage(0);
            }
        });
    }

    /**
     * 构建分录信息
     */
    private void buildEntry() {
        // The "identifyresult" parameter must be a JSONArray; any other type fails this cast.
        JSONArray jsonResult = (JSONArray) this.getView().getFormShowParameter().getCustomParam("identifyresult");
        IdentifyResultInfo[] identifyResultInfos = JSON.toJavaObject(jsonResult, IdentifyResultInfo[].class);
        // With no result array, the entry is left as it is and no rows are built.
        if (identifyResultInfos == null) {
            return;
        }
        // Clears existing rows so that building again does not duplicate them.
        getModel().deleteEntryData("entryentity");
        for (IdentifyResultInfo identifyResult : identifyResultInfos) {
            String resultJson = identifyResult.getGptResult();
            boolean success = identifyResult.isSuccess();
            // 失败结果构建
            if (!success) {
                int index = this.getModel().createNewEntryRow("entryentity");
                this.getModel().setValue("picture", identifyResult.getImgUrl(), index);
                this.getModel().setValue("ocrresult", identifyResult.getOcrResult(), index);
                this.getModel().setValue("gptresult", identifyResult.getGptResult(), index);
                this.getModel().setValue("erromsg", identifyResult.getErrMsg(), index);
                continue;
            }
            // 成功结果构建
            JSONArray jsonArray = new JSONArray();
            // The model output may be an array of rows or a single object; parseArray throws on a
            // single object, so the fallback wraps it in a one-element array, e.g. {"qty":"3"}
            // gives one row and [{...},{...}] gives two.
            try {
                jsonArray = JSON.parseArray(resultJson);
            } catch (Exception e) {
                JSONObject jsonObject = JSON.parseObject(resultJson);
                jsonArray.add(jsonObject);
            }
            // Creates one entry row per parsed object in one call; idx maps the object's position
            // to its row index.
            int[] idx = this.getModel().batchCreateNewEntryRow("entryentity", jsonArray.size());
            EntityType dataEntityType = this.getModel().getDataEntityType().getAllEntities().get("entryentity");
            Map<String, IDataEntityProperty> allFields = dataEntityType.getFields();
            for (int i = 0; i < jsonArray.size(); i++) {
                int index = idx[i];
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                this.getModel().setValue("picture", identifyResult.getImgUrl(), index);
                this.getModel().setValue("ocrresult", identifyResult.getOcrResult(), index);
                this.getModel().setValue("gptresult", identifyResult.getGptResult(), index);
                // Each JSON key that names an entry field is copied to that field; unknown keys
                // and null values are skipped.
                for (Map.Entry<String, Object> jsonEntry : jsonObject.entrySet()) {
                    try {
                        String fieldKey = jsonEntry.getKey();
                        Object fieldValue = jsonEntry.getValue();
                        if (allFields.containsKey(fieldKey) && fieldValue != null) {
                            IDataEntityProperty property = allFields.get(fieldKey);
                            // Decimal fields get the text parsed as a number, so "12.50" becomes
                            // 12.50 and "12kg" becomes 0.
                            if (property instanceof DecimalProp) {
                                try {
                                    fieldValue = new BigDecimal(fieldValue.toString());
                                } catch (Exception ex) {
                                    // 解析异常则置为0
                                    fieldValue = BigDecimal.ZERO;
                                }
                            }
                            // The companion "_ocr" field gets the value before any basedata
                            // lookup, so the recognized text is kept even when the lookup below
                            // finds nothing.
                            if (allFields.containsKey(fieldKey + SUFFIX)) {
                                this.getModel().setValue(fieldKey + SUFFIX, fieldValue, index);
                            }
                            // Basedata fields get a record id from getMostMatchValue in place of
                            // the text, 0 when nothing matches.
                            if (property instanceof BasedataProp) {
                                String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                                fieldValue = getMostMatchValue(baseEntityId, fieldValue);
                            }
                            this.getModel().setValue(fieldKey, fieldValue, index);
                        }
                    } catch (Exception ex) {
                        // A failure on one key is logged and the remaining keys of the row are
                        // still copied.
                        logger.error(ex);
                    }
                }
            }

        }

    }

    /**
     * 获取最佳的FID
     */
    private long getMostMatchValue(String baseEntityId, Object fieldValue) {
        // Null or blank text returns 0 without any query.
        if (StringUtils.isBlank(fieldValue)) {
            return 0L;
        }
        // 查询最近是否存在结果映射值
        QFilter filter = new QFilter("groupkey", QCP.equals, baseEntityId).and("ocrresult", QCP.equals, fieldValue.toString());
        DynamicObject ocrResultMapInfo = QueryServiceHelper.queryOne("msbd_ocr_resultmap", "finalresult", filter.toArray());
        if (ocrResultMapInfo != null && ocrResultMapInfo.getLong("finalresult") != 0L) {
            return ocrResultMapInfo.getLong("finalresult");
        }
        // 使用标准名称或标准编号进行匹配
        filter = new QFilter("name", QCP.equals, fieldValue).or(NUMBER, QCP.equals, fieldValue);
        QFilter statusFilter = new QFilter("enable", QCP.equals, "1");
        // The text is compared with both name and number, and only records whose enable value is
        // "1" count.
        DynamicObject materialInfo = QueryServiceHelper.queryOne(baseEntityId, "id", new QFilter[]{filter, statusFilter});
        if (materialInfo != null) {
            return materialInfo.getLong("id");
        }
        return 0L;
    }


    /**
     * 确认生单操作成功后执行生单流程
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed operation stops here; a null result counts as success.
        if (operationResult != null && !operationResult.isSuccess()) {
            return;
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        IdentifyUtils.executeWithCatchException(() -> {
            if ("confirmgen".equals(operateKey)) {
                confirmGenBill();
            }
        });
    }

    /**
     * 确认生单流程
     */
    private void confirmGenBill() {
        // 逻辑校验：分录数据是否存在
        checkEntryEmpty();

        // Filled by getOrderCollection with the recognized rows grouped by order number plus
        // material number; handleAfterTrans later consumes it to match receipt entries to rows.
        Map<String, List<DynamicObject>> billMap = new HashMap<>(16);
        DynamicObjectCollection purOrders = getOrderCollection(billMap);
        // Empty when any row could not be matched to a purchase order (getOrderCollection has
        // already shown the message), so nothing is generated.
        if (purOrders.isEmpty()) {
            return;
        }
        // 调用转换平台获取目标数据
        List<DynamicObject> purReceiveBills = genPurReceive(purOrders);
        // 修改智能结果映射
        saveOcrMap();
        // 取分录数据进行关联合并
        Map<Long, DynamicObject> entryMap = handleAfterTrans(billMap, purReceiveBills);
        // 采购收料单进行校验，考虑计量单位，仓库是否可用
        String errorMsg = checkPurReceiveBills(entryMap, purReceiveBills);
        if (!StringUtils.isBlank(errorMsg)) {
            this.getView().showMessage(ResManager.loadKDString("数据校验不通过。", "OcrCreateBillPlugin_3", MPSCMM_MSBD_WORKBENCH), errorMsg, MessageTypes.Default);
            return;
        }
        // The bills are not saved here; they are handed to the parent view and the form closes.
        this.getView().returnDataToParent(purReceiveBills);
        this.getView().close();
    }

    /**
     * 采购收料单进行校验，考虑计量单位，仓库是否可用
     *
     * @return 校验错误信息，无错误时为空串
     */
    private String checkPurReceiveBills(Map<Long, DynamicObject> entryMap, List<DynamicObject> purReceiveBills) {
        // Every problem is collected rather than stopping at the first, joined by newlines and
        // naming the seq of the recognized row behind each entry.
        StringBuilder errorBuilder = new StringBuilder(100);
        // 库存组织&对应仓库缓存
        Map<Long, Set<Long>> orgWarehouseMap = getOrgWarehouseMap(purReceiveBills);
        // 缓存物料计量单位信息
        Map<Long, Set<Long>> matUnitMap = new HashMap<>(16);
        // 校验仓库和计量单位
        for (DynamicObject purReceiveBill : purReceiveBills) {
            DynamicObjectCollection entries = purReceiveBill.getDynamicObjectCollection(BILLENTRY);
            for (DynamicObject entry : entries) {
                DynamicObject ocrEntryInfo = entryMap.get(entry.getLong(ID));
                // 未从OCR识别数据中贡献出来的分录，跳过
                if (ocrEntryInfo == null) {
                    continue;
                }
                long materialId = entry.getLong("material.masterid.id");
                long baseUnitId = entry.getLong("material.masterid.baseunit.id");
                long unitId = entry.getLong("unit.id");
                // 计量单位校验：识别的计量单位与物料主表的计量单位是否存在固定换算率
                Set<Long> unitIds = matUnitMap.computeIfAbsent(materialId, k -> new HashSet<>(BaseDataServiceHelper.getAssistMUListResult(materialId, baseUnitId, "1", Boolean.TRUE)));
                if (!unitIds.contains(unitId)) {
                    if (errorBuilder.length() > 0) {
                        errorBuilder.append("\n");
                    }
                    // An entry can get both this unit message and the warehouse message below.
                    errorBuilder.append(ResManager.loadKDString("第{0}行分录，计量单位与物料基本计量单位不存在固定换算率，请检查。", "OcrCreateBillPlugin_4", MPSCMM_MSBD_WORKBENCH, ocrEntryInfo.get(SEQ)));
                }
                // 仓库校验：识别的仓库是否在库存组织下可用
                DynamicObject warehouse = entry.getDynamicObject(WAREHOUSE);
                if (warehouse == null) {
                    // An entry without a warehouse skips the warehouse check.
                    continue;
                }
                // A warehouse passes only if it was found for this bill's own org; a warehouse set
                // up only under another org fails here.
                Set<Long> warehouseSet = orgWarehouseMap.get(purReceiveBill.getLong("org.id"));
                if (warehouseSet != null && warehouseSet.contains(warehouse.getLong("id"))) {
                    continue;
                }
                if (errorBuilder.length() > 0) {
                    errorBuilder.append("\n");
                }
                errorBuilder.append(ResManager.loadKDString("第{0}行分录，仓库在当前库存组织下不可用，请检查。", "OcrCreateBillPlugin_2", MPSCMM_MSBD_WORKBENCH, ocrEntryInfo.get(SEQ)));
            }
        }
        return errorBuilder.toString();
    }


    /**
     * Builds the same key as getOrderCollection, source order number followed by the material
     * master's number, and returns the recognized rows for that key; returns null when either part
     * is blank.
     */
    private List<DynamicObject> getOcrEntryInfo(Map<String, List<DynamicObject>> billMap, DynamicObject entry) {
        String orderBillNumber = entry.getString("srcbillnumber");
        String materialNumber = entry.getDynamicObject("material").getDynamicObject("masterid").getString(NUMBER);
        if (StringUtils.isBlank(orderBillNumber) || StringUtils.isBlank(materialNumber)) {
            return null;
        }
        return billMap.get(orderBillNumber + materialNumber);
    }

    /**
     * 库存组织&对应仓库缓存
     */
    private Map<Long, Set<Long>> getOrgWarehouseMap(List<DynamicObject> purReceiveBills) {
        // Collects the orgs and warehouses used by all bills so that one query covers every check.
        Set<Long> orgIds = new HashSet<>();
        Set<Long> warehouseIds = new HashSet<>();
        for (DynamicObject purReceiveBill : purReceiveBills) {
            DynamicObject org = purReceiveBill.getDynamicObject("org");
            if (org != null) {
                orgIds.add(org.getLong(ID));
            }
            DynamicObjectCollection entries = purReceiveBill.getDynamicObjectCollection(BILLENTRY);
            for (DynamicObject entry : entries) {
                DynamicObject warehouse = entry.getDynamicObject(WAREHOUSE);
                if (warehouse != null) {
                    warehouseIds.add(warehouse.getLong(ID));
                }
            }
        }
        Map<Long, Set<Long>> orgWarehouseMap = new HashMap<>(8);
        // With no orgs or no warehouses there is nothing to check, so an empty map is returned
        // without querying.
        if (warehouseIds.isEmpty() || orgIds.isEmpty()) {
            return orgWarehouseMap;
        }
        // 查询库存组织下所有可用仓库
        QFilter filter = new QFilter("org", QCP.in, orgIds.toArray()).and("startstatus", QCP.equals, "B").and("warehouse", QCP.in, warehouseIds);
        String selects = "org,warehouse";
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(OcrCreateBillPlugin.class.getName(), "im_warehousesetup", selects, new QFilter[]{filter}, "")) {
            for (Row row : dataSet) {
                Long orgId = row.getLong("org");
                orgWarehouseMap.computeIfAbsent(orgId, k -> new HashSet<>()).add(row.getLong("warehouse"));
            }
        }
        return orgWarehouseMap;
    }

    /**
     * 取分录数据进行关联合并，因识别的分录数与采购订单物料条目可能不匹配
     *
     * @param purReceiveBills 采购收料单数据集合
     * @return 收料单分录ID与识别分录的对应关系
     */
    private Map<Long, DynamicObject> handleAfterTrans(Map<String, List<DynamicObject>> billMap, List<DynamicObject> purReceiveBills) {
        // Sorts the keys of this form's entry fields into receipt head fields and receipt entry
        // fields; head fields are checked first, so a key present in both is treated as a head
        // field.
        EntityType entryEntity = this.getModel().getDataEntityType().getAllEntities().get("entryentity");
        Map<String, IDataEntityProperty> fields = entryEntity.getFields();
        // 将表头和分录字段做区分
        Map<String, EntityType> allEntities = MetadataServiceHelper.getDataEntityType(IM_PURRECEIVEBILL).getAllEntities();
        Map<String, IDataEntityProperty> headFields = allEntities.get(IM_PURRECEIVEBILL).getFields();
        Map<String, IDataEntityProperty> entryFields = allEntities.get(BILLENTRY).getFields();
        Set<String> headKeys = new HashSet<>();
        Set<String> entryKeys = new HashSet<>();
        for (String field : fields.keySet()) {
            if (headFields.containsKey(field)) {
                headKeys.add(field);
            } else if (entryFields.containsKey(field)) {
                entryKeys.add(field);
            }
        }
        // Material is never copied, because the receipt entry's material comes from the purchase
        // order by the push and is what matched it to the recognized rows.
        entryKeys.remove(MATERIAL);
        StringBuilder errBuilder = new StringBuilder();
        CloneUtils cloneUtils = new CloneUtils(false, true);
        Map<Long, DynamicObject> entryMap = new HashMap<>();

        // 填充分录字段的值
        for (DynamicObject purReceiveBill : purReceiveBills) {
            DynamicObjectCollection billEntries = purReceiveBill.getDynamicObjectCollection(BILLENTRY);
            // The size is taken before cloning, so clones appended below are not visited again.
            int size = billEntries.size();
            for (int index = 0; index < size; index++) {
                DynamicObject billEntry = billEntries.get(index);
                List<DynamicObject> ocrEntryInfos = getOcrEntryInfo(billMap, billEntry);
                if (ocrEntryInfos == null || ocrEntryInfos.isEmpty()) {
                    // 该分录行未找到识别行，不进行处理
                    continue;
                }
                // 每条识别行对应一条收料单分录
                Iterator<DynamicObject> iterator = ocrEntryInfos.iterator();
                // The first recognized row fills the pushed entry; each further row clones the
                // previous, already filled entry and fills the copy, e.g. two rows for the same
                // order and material turn one pushed entry into two entries with their own
                // quantities.
                for (int i = 0; iterator.hasNext(); ) {
                    // 预置行不用复制
                    if (i > 0) {
                        // Fields not copied from recognized rows, such as material, carry over
                        // from the previous entry into the clone.
                        billEntry = (DynamicObject) cloneUtils.clone(billEntry);
                        // 必须给分录生成ID
                        long newEntryId = DB.genGlobalLongId();
                        // A fresh global id keeps entryMap keys distinct and stops the clone from
                        // sharing the source entry's id.
                        billEntry.set(ID, newEntryId);
                        billEntries.add(billEntry);
                    }

                    DynamicObject ocrEntryInfo = iterator.next();
                    i++;
                    entryMap.put(billEntry.getLong(ID), ocrEntryInfo);
                    for (String headKey : headKeys) {
                        // Head fields are overwritten by every row, so the last row processed for
                        // a bill sets its head values.
                        purReceiveBill.set(headKey, ocrEntryInfo.get(headKey));
                    }
                    // 物料除外
                    for (String entryKey : entryKeys) {
                        billEntry.set(entryKey, ocrEntryInfo.get(entryKey));

                        if ("lotnumber".equals(entryKey)) {
                            boolean enableLot = billEntry.getBoolean("material.enablelot");
                            if (!enableLot) {
                                // The lot number is cleared when the entry's material has lot
                                // management disabled.
                                billEntry.set("lotnumber", null);
                            }
                        }
                    }
                    // 重算分录字段
                    reCalEntry(errBuilder, billEntry);

                    // 从识别分录集合中移除当前项
                    iterator.remove();
                }
            }
        }
        if (errBuilder.length() > 0) {
            // Unit conversion errors from all entries are gathered by reCalEntry and thrown
            // together after every bill is processed.
            throw new KDBizException(errBuilder.toString());
        }
        return entryMap;
    }

    /**
     * 重算分录的字段的值
     */
    private void reCalEntry(StringBuilder errBuilder, DynamicObject billEntry) {
        // 重算确认数量
        Map<String, Object> changePropMaps = AlgorithmHelper.entryCalculate(IM_PURRECEIVEBILL, billEntry, QTY);
        if (changePropMaps != null && !changePropMaps.isEmpty()) {
            // entry数据自己逻辑修改
            for (Map.Entry<String, Object> changePropEntry : changePropMaps.entrySet()) {
                String key = changePropEntry.getKey();
                Object value = changePropEntry.getValue();
                billEntry.set(key, value);
            }
        }
        // 重算基本数量和第二基本数量
        BigDecimal qty = billEntry.getBigDecimal(QTY);
        long materialId = billEntry.getLong("material.masterid.id");
        long unitId = billEntry.getLong("unit.id");
        long baseUnitId = billEntry.getLong("baseunit.id");
        long unit2ndId = billEntry.getLong("unit2nd.id");
        // The base quantity is recomputed only when qty, material, unit and base unit are all set;
        // the second-unit quantity is then derived from the base quantity, and conversion errors
        // go into errBuilder.
        if (qty != null && materialId != 0L && unitId != 0L && baseUnitId != 0L) {
            BigDecimal baseQty = UnitConvertHelper.calculateNewQty(qty, baseUnitId, unitId, materialId, errBuilder);
            billEntry.set("baseqty", baseQty);
            if (unit2ndId != 0L) {
                BigDecimal qty2nd = UnitConvertHelper.calculateNewQty(baseQty, unit2ndId, baseUnitId, materialId, errBuilder);
                billEntry.set("qtyunit2nd", qty2nd);
            }
        }
    }

    /**
     * 调用转换平台由采购订单下推生成采购收料单
     */
    private List<DynamicObject> genPurReceive(DynamicObjectCollection purOrders) {
        List<ListSelectedRow> rows = new ArrayList<>();
        // Each order row from getOrderCollection carries the order id and one entry id, so the
        // push selects exactly those order lines.
        for (DynamicObject purOrder : purOrders) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(purOrder.getLong(ID));
            long entryId = purOrder.getLong("billentry.id");
            row.setEntryPrimaryKeyValue(entryId);
            row.setEntryEntityKey(BILLENTRY);
            rows.add(row);
        }

        // 构建下推参数
        String botpRule = (String) this.getView().getFormShowParameter().getCustomParam("botprule");
        PushArgs args = new PushArgs();
        // 把选中行传过去
        args.setSelectedRows(rows);
        args.setSourceEntityNumber(PM_PURORDERBILL);
        args.setTargetEntityNumber(IM_PURRECEIVEBILL);
        if (StringUtils.isNotBlank(botpRule)) {
            args.setRuleId(botpRule);
        }
        // 调用转换服务
        ConvertOperationResult convertResult = ConvertServiceHelper.push(args);
        // On failure, the overall message and each source bill's row info and failure message are
        // joined into one exception.
        if (!convertResult.isSuccess()) {
            // 转换失败，获取失败信息并抛出
            StringBuilder errorMsgBuilder = new StringBuilder();
            if (!StringUtils.isEmpty(convertResult.getMessage())) {
                errorMsgBuilder.append(convertResult.getMessage()).append("\n");
            }
            if (convertResult.getBillReports() != null && !convertResult.getBillReports().isEmpty()) {
                for (SourceBillReport billReport : convertResult.getBillReports()) {
                    errorMsgBuilder.append(billReport.getRowInfo());
                    errorMsgBuilder.append(billReport.getFailMessage()).append("\n");
                }
            }
            throw new KDBizException(errorMsgBuilder.toString());
        }
        MainEntityType purReceiveType = MetadataServiceHelper.getDataEntityType(IM_PURRECEIVEBILL);
        // The pushed target objects are loaded as purchase receipt bills, with references read by
        // BusinessDataReader::loadRefence.
        return convertResult.loadTargetDataObjects(BusinessDataReader::loadRefence, purReceiveType);
    }

    /**
     * 校验分录数据是否为空
     */
    private void checkEntryEmpty() {
        DynamicObject bill = this.getModel().getDataEntity();
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        // Stops before any query when there are no rows to generate from.
        if (entries == null || entries.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("分录数据为空，请上传图片并点击智能识别后再试。", "OcrCreateBillPlugin_5", MPSCMM_MSBD_WORKBENCH));
        }
    }

    /**
     * 校验行数据是否匹配上采购订单
     *
     * @param billMap 按订单编号+物料编码缓存的识别分录
     * @return 采购订单集合
     */
    private DynamicObjectCollection getOrderCollection(Map<String, List<DynamicObject>> billMap) {
        DynamicObject bill = this.getModel().getDataEntity();
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        Set<String> orderNums = new HashSet<>();
        Set<String> materialNums = new HashSet<>();
        for (DynamicObject entry : entries) {
            String orderNum = entry.getString("ordernum");
            DynamicObject material = entry.getDynamicObject("material");
            // A row without a material uses an empty number in its key.
            String materialNum = material == null ? "" : material.getString(NUMBER);
            orderNums.add(orderNum);
            materialNums.add(materialNum);
            // 存在多行时进行合并
            billMap.computeIfAbsent(orderNum + materialNum, k -> new ArrayList<>()).add(entry);
        }
        // 查询对应的采购订单
        QFilter filter = new QFilter(BILLNO, QCP.in, orderNums).and("billentry.material.masterid.number", QCP.in, materialNums);
        DynamicObjectCollection purOrders = QueryServiceHelper.query(PM_PURORDERBILL, "id,billentry.id,billno,billentry.material.masterid.number", filter.toArray());
        Map<String, DynamicObject> orderInfoMap = new HashMap<>(purOrders.size());
        for (DynamicObject purOrder : purOrders) {
            // Uses the same concatenated key as billMap; if one order has several lines with the
            // same material, only the last one read is kept.
            orderInfoMap.put(purOrder.getString(BILLNO) + purOrder.getString("billentry.material.masterid.number"), purOrder);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        // 此处校验分录行和采购订单是否能对应上
        StringBuilder errorInfo = new StringBuilder();
        for (Map.Entry<String, List<DynamicObject>> mapEntry : billMap.entrySet()) {
            String key = mapEntry.getKey();
            DynamicObject purOrder = orderInfoMap.get(key);
            if (purOrder == null) {
                List<DynamicObject> entrys = mapEntry.getValue();
                // Every row under an unmatched key is reported with its own seq.
                for (DynamicObject entry : entrys) {
                    if (errorInfo.length() > 0) {
                        errorInfo.append("\n");
                    }
                    String orderNum = entry.getString("ordernum");
                    DynamicObject material = entry.getDynamicObject("material");
                    String materialNum = material == null ? "" : material.getString(NUMBER);
                    String materialName = material == null ? "" : material.getString("name");
                    errorInfo.append(ResManager.loadKDString("第{0}行分录，根据订单编号：{1}，物料：{2}（{3}），无法获取到采购订单信息，请检查。", "OcrCreateBillPlugin_6",
                            MPSCMM_MSBD_WORKBENCH, entry.get("seq"), orderNum, materialNum, materialName));
                }
            } else {
                result.add(purOrder);
            }
        }
        // Any unmatched row shows the message and returns an empty collection, so no bill is
        // generated even for rows that did match.
        if (errorInfo.length() > 0) {
            this.getView().showMessage(errorInfo.toString());
            return new DynamicObjectCollection();
        }
        return result;
    }

    /**
     * 修改智能结果映射
     */
    private void saveOcrMap() {
        DynamicObject bill = this.getModel().getDataEntity();
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("msbd_ocr_resultmap");
        EntityType entryEntity = this.getModel().getDataEntityType().getAllEntities().get("entryentity");
        Map<String, IDataEntityProperty> fields = entryEntity.getFields();
        Map<String, String> mapFields = new HashMap<>(16);
        for (Map.Entry<String, IDataEntityProperty> fieldEntry : fields.entrySet()) {
            String field = fieldEntry.getKey();
            // Only basedata fields that have a companion "_ocr" field take part; mapFields maps
            // each such field to its base entity id.
            if (fields.containsKey(field + SUFFIX) && fieldEntry.getValue() instanceof BasedataProp) {
                mapFields.put(field, ((BasedataProp) fieldEntry.getValue()).getBaseEntityId());
            }
        }
        Set<String> orcResultSet = new HashSet<>();
        for (DynamicObject entry : entries) {
            for (String field : mapFields.keySet()) {
                String ocrResult = entry.getString(field + SUFFIX);
                DynamicObject dynamicObject = entry.getDynamicObject(field);
                // A mapping is learned only when a row has both raw text and a chosen record for
                // that field.
                if (StringUtils.isNotBlank(ocrResult) && dynamicObject != null) {
                    orcResultSet.add(ocrResult);
                }
            }
        }
        //查询是否存在配置
        Map<String, Long> existResult = new HashMap<>(16);
        if (!orcResultSet.isEmpty()) {
            // Filters by text only; the groupkey plus text key below keeps a match from another
            // base entity from being reused.
            QFilter filter = new QFilter("ocrresult", QCP.in, orcResultSet);
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "msbd_ocr_resultmap", "id,groupkey,ocrresult", filter.toArray(), "")) {
                for (Row row : dataSet) {
                    existResult.put(row.getString("groupkey") + row.getString("ocrresult"), row.getLong("id"));
                }
            }
        }
        // Writes the chosen record id into an existing mapping row.
        String updateSql = "UPDATE T_MSBD_OCR_RESULTMAP SET FFINALRESULT = ? WHERE FID = ?";
        List<Object[]> updateParamList = new ArrayList<>();
        List<DynamicObject> ocrMapInfoList = new ArrayList<>();
        for (DynamicObject entry : entries) {
            for (Map.Entry<String, String> fieldEntry : mapFields.entrySet()) {
                String field = fieldEntry.getKey();
                String entity = fieldEntry.getValue();
                String ocrResult = entry.getString(field + SUFFIX);
                DynamicObject dynamicObject = entry.getDynamicObject(field);
                // Text that already has a mapping for this entity updates it to the record now
                // chosen; other text creates a new mapping record.
                if (StringUtils.isNotBlank(ocrResult) && dynamicObject != null) {
                    Long resultId = existResult.get(entity + ocrResult);
                    if (resultId != null) {
                        Object[] param = new Object[]{dynamicObject.getString(ID), resultId};
                        updateParamList.add(param);
                    } else {
                        DynamicObject ocrMapInfo = new DynamicObject(entityType);
                        ocrMapInfo.set("groupkey", entity);
                        ocrMapInfo.set("ocrresult", ocrResult);
                        ocrMapInfo.set("finalresult", dynamicObject.getString(ID));
                        ocrMapInfoList.add(ocrMapInfo);
                    }
                }
            }
        }
        // 此处的数据保存独立操作，不影响生单流程
        IdentifyUtils.executeWithTxNew(() -> {
            if (!updateParamList.isEmpty()) {
                // The update runs on the database route of the msbd_ocr_resultmap entity.
                DB.executeBatch(DBRoute.of(entityType.getDBRouteKey()), updateSql, updateParamList);
            }
            if (!ocrMapInfoList.isEmpty()) {
                SaveServiceHelper.save(ocrMapInfoList.toArray(new DynamicObject[0]));
            }
        });
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Temporary images are removed whenever the form closes, whether or not a bill was
        // generated.
        removeTempImages();
    }

    /**
     * 关闭页面前，移除临时图片
     */
    private void removeTempImages() {
        DynamicObject bill = this.getModel().getDataEntity();
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        // Collects the distinct non-blank picture URLs, so an image shared by several rows of one
        // result is removed once.
        Set<String> urls = entries.stream().map(entry -> entry.getString("picture")).filter(url -> StringUtils.isNotBlank(url)).collect(Collectors.toSet());
        // 移除临时文件
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        for (String url : urls) {
            tempFileCache.remove(url);
        }
    }
}
