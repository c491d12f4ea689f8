package kd.mpscmm.msbd.workbench.util;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;

// PLACEHOLDER (issue 5 replaces it)
public class LeftTreeSearchUtil {

    public static void searchNodeByTextInTree(String treeKey, TreeNode rootNode, String searchText, IFormView view) {
        throw new UnsupportedOperationException();
    }
}
