/*
 * Finds, depth-first in child order, the first node below the root whose text contains the search
 * text, then expands that node's parent, focuses it and raises a node click on the tree control of
 * the given key. An empty search text, or no match, does nothing.
 */
package kd.mpscmm.msbd.workbench.util;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.util.StringUtils;

/**
 * 左树搜索：选中第一个名称包含搜索文本的节点，并展开其上级，如同点击该节点
 */
public class LeftTreeSearchUtil {

    public static void searchNodeByTextInTree(String treeKey, TreeNode rootNode, String searchText, IFormView view) {
        TreeNode node = StringUtils.isEmpty(searchText) ? null : findNode(rootNode, searchText);
        if (node == null) {
            return;
        }
        TreeView treeView = view.getControl(treeKey);
        if (StringUtils.isNotEmpty(node.getParentid())) {
            treeView.expand(node.getParentid());
        }
        treeView.focusNode(node);
        treeView.treeNodeClick(node.getParentid(), node.getId());
    }

    private static TreeNode findNode(TreeNode parent, String searchText) {
        for (TreeNode node : parent.getChildren()) {
            // The match is case-sensitive; a node with null text is passed over, but its children
            // are still searched.
            if (node.getText() != null && node.getText().contains(searchText)) {
                return node;
            }
            TreeNode found = findNode(node, searchText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
