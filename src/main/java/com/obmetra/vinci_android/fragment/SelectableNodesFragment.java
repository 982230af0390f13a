/*
 * Shows the session's menus as an expandable two-level tree and opens the tapped entry in the host
 * activity. onCreateView wraps each top-level Menu and its direct children in MenuNode values.
 * When the list is null, empty or building it throws, it adds a single fallback entry instead.
 * onClick receives that MenuNode back and passes its Menu to navigateToMenu, so the host must be a
 * CustomMenuActivity. Expansion state round-trips through the "tState" bundle key.
 */
package com.obmetra.vinci_android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmetra.vinci_android.CustomMenuActivity;
import com.obmetra.vinci_android.response.Menu;
import com.obmetra.vinci_android.tree.IconNodeBinder;
import com.obmetra.vinci_android.tree.SelectableHeaderBinder;
import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

public class SelectableNodesFragment extends Fragment implements com.unnamed.b.atv.model.TreeNode.TreeNodeClickListener {

    /**
     * Created in onCreateView and read again by onSaveInstanceState to serialize its expansion
     * state.
     */
    private com.unnamed.b.atv.view.AndroidTreeView treeView;
    private final String logTag = "TwoDScrollingArrowExpan";
    final AppState session = AppState.getInstance();

    /**
     * Tapping a node that has children does nothing in this method. The fallback entry and any
     * menu without children count as leaves and are passed on.
     */
    @Override
    public void onClick(com.unnamed.b.atv.model.TreeNode treeNode, Object value) {
        // Only leaf nodes open a menu entry
        if (treeNode.getChildren().size() == 0) {
            // Every node in this tree is built with a MenuNode value, so this cast holds for each
            // tap.
            Menu selectedMenu = ((IconNodeBinder.MenuNode) value).menu;

            ((CustomMenuActivity) getActivity()).navigateToMenu(selectedMenu);
        }
    }


    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public SelectableNodesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selectable_nodes, null, false);

        View statusView = view.findViewById(R.id.status);

        statusView.setVisibility(View.GONE);

        ViewGroup containerView = (ViewGroup) view.findViewById(R.id.container);

        com.unnamed.b.atv.model.TreeNode root = com.unnamed.b.atv.model.TreeNode.root();

        try {
            if (session.getMenus() != null && session.getMenus().size() > 0) {
                for (Menu menu : session.getMenus()) {
                    String title = "";
                    if (menu.getTitle() != null)
                        title = menu.getTitle();
                    com.unnamed.b.atv.model.TreeNode parent;
                    parent = new com.unnamed.b.atv.model.TreeNode(
                            new IconNodeBinder.MenuNode(R.string.ic_folder,
                                    menu)).setViewHolder(new SelectableHeaderBinder(getActivity()));
                    // Only one level is walked: a child's own children are not added, so the tree
                    // is at most two levels deep.
                    if (menu.getChildren() != null) {
                        for (Menu child : menu.getChildren()) {
                            String titleChild = "";
                            if (child.getTitle() != null)
                                titleChild = child.getTitle();
                            parent.addChild(new com.unnamed.b.atv.model.TreeNode(
                                    new IconNodeBinder.MenuNode(R.string.ic_folder,
                                            child)).setViewHolder(new SelectableHeaderBinder(getActivity())));
                        }
                    }
                    root.addChild(parent);
                }
            } else {
                // No menus available: show only the logout entry
                Menu menu = new Menu();
                menu.setTitle("Déconnexion");
                root.addChild(new com.unnamed.b.atv.model.TreeNode(
                        new IconNodeBinder.MenuNode(R.string.ic_folder,
                                menu)).setViewHolder(new SelectableHeaderBinder(getActivity())));
            }
        } catch (Exception e) {
            // Nodes added before the exception stay in root, so the fallback is appended after a
            // partial tree. For example, two menus built and then a failure give three top-level
            // entries.
            Log.i("TwoDScrollingArrowExpan", "Exception: " + e.getLocalizedMessage());
            Menu menu = new Menu();
            menu.setTitle("Déconnexion");
            root.addChild(new com.unnamed.b.atv.model.TreeNode(
                    new IconNodeBinder.MenuNode(R.string.ic_folder,
                            menu)).setViewHolder(new SelectableHeaderBinder(getActivity())));
        }

        treeView = new com.unnamed.b.atv.view.AndroidTreeView(getActivity(), root);
        treeView.setDefaultAnimation(true);
        treeView.setUse2dScroll(false);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        // Nodes have no listener of their own, so every tap on any node reaches onClick.
        treeView.setDefaultNodeClickListener(this);
        treeView.setDefaultViewHolder(SelectableHeaderBinder.class);

        containerView.addView(treeView.getView());
        treeView.setUseAutoToggle(true);

        // Restoring runs only after the nodes exist. It only applies when a non-empty string was
        // saved under the same key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            String state = savedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                treeView.restoreState(state);
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tState", treeView.getSaveState());
    }

}
