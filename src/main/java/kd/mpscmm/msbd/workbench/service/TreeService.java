package kd.mpscmm.msbd.workbench.service;

import com.alibaba.fastjson.JSONArray;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.TreeNodeClickListener;

// PLACEHOLDER (issue 5 replaces it)
public interface TreeService {

    TreeNode buildTree(JSONArray apps);

    void clickCurrentAppNode(IFormView view, String treeKey, TreeNode rootNode, TreeNodeClickListener listener);
}
