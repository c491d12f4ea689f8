package kd.mpscmm.msbd.workbench.service.impl;

import com.alibaba.fastjson.JSONArray;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.mpscmm.msbd.workbench.service.TreeService;

// PLACEHOLDER (issue 5 replaces it)
public class TreeServiceImpl implements TreeService {

    @Override
    public TreeNode buildTree(JSONArray apps) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clickCurrentAppNode(IFormView view, String treeKey, TreeNode rootNode, TreeNodeClickListener listener) {
        throw new UnsupportedOperationException();
    }
}
