/*
 * Builds a two-level tree from a JSON array of groups, where each group is an array with a cloud
 * object followed by its app objects. It can also select the current app's node in a tree view.
 * Cloud nodes hang under a root node with an empty parent id, and app nodes take their cloud's id
 * as parent.
 */
package kd.mpscmm.msbd.workbench.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.util.StringUtils;
import kd.mpscmm.msbd.workbench.service.TreeService;

/**
 * 云、应用左树：云节点没有上级，应用节点的上级为云
 */
public class TreeServiceImpl implements TreeService {

    @Override
    public TreeNode buildTree(JSONArray apps) {
        TreeNode rootNode = new TreeNode("", "root", "root");
        for (Object cloudAndApps : apps) {
            TreeNode cloudNode = null;
            for (Object obj : (JSONArray) cloudAndApps) {
                JSONObject cloudOrApp = (JSONObject) obj;
                // An object with an iscloud key, whatever its value, starts a new cloud node; the
                // apps that follow in the same group attach to it.
                if (cloudOrApp.get("iscloud") != null) {
                    cloudNode = new TreeNode("", cloudOrApp.getString("id"), cloudOrApp.getString("name"));
                    rootNode.addChild(cloudNode);
                } else if (cloudNode != null) {
                    cloudNode.addChild(new TreeNode(cloudNode.getId(), cloudOrApp.getString("id"), cloudOrApp.getString("name")));
                }
            }
        }
        return rootNode;
    }

    @Override
    public void clickCurrentAppNode(IFormView view, String treeKey, TreeNode rootNode, TreeNodeClickListener listener) {
        String curAppId = view.getFormShowParameter().getAppId();
        AppInfo curApp = StringUtils.isEmpty(curAppId) ? null : AppMetadataCache.getAppInfo(curAppId);
        TreeNode appNode = null;
        for (TreeNode cloudNode : rootNode.getChildren()) {
            for (TreeNode node : cloudNode.getChildren()) {
                // The first app node found is the fallback; a later node replaces it only when its
                // id equals the current app's id, so with no current app the first app is chosen.
                if (appNode == null || curApp != null && curApp.getId().equals(node.getId())) {
                    appNode = node;
                }
            }
        }
        // A tree with no app nodes leaves the view unchanged.
        if (appNode == null) {
            return;
        }
        TreeView treeView = view.getControl(treeKey);
        // Expands the parent cloud, focuses the node, then calls the listener as if the node were
        // clicked, passing the parent and node ids.
        treeView.expand(appNode.getParentid());
        treeView.focusNode(appNode);
        listener.treeNodeClick(new TreeNodeEvent(treeView, appNode.getParentid(), appNode.getId()));
    }
}
