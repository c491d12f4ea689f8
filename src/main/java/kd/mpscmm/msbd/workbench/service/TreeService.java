package kd.mpscmm.msbd.workbench.service;

import com.alibaba.fastjson.JSONArray;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.TreeNodeClickListener;

/**
 * 云、应用左树
 */
public interface TreeService {

    /**
     * 由云和应用的JSON数组（每组：云，其后为云下应用）生成树，返回虚拟根节点
     */
    TreeNode buildTree(JSONArray apps);

    /**
     * 选中当前应用（没有时为第一个应用）节点，并触发树节点点击事件
     */
    void clickCurrentAppNode(IFormView view, String treeKey, TreeNode rootNode, TreeNodeClickListener listener);
}
