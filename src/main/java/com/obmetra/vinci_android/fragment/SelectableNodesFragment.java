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

/**
 * Shows the menus as a two-level tree and passes taps on childless entries to the host activity.
 * The host must be a CustomMenuActivity, or the cast in the tap handler throws.
 */
public class SelectableNodesFragment extends Fragment implements com.g.a.a.b.a_2.b_2 {

    private com.g.a.a.c.a_2 treeView;
    private final String logTag = "TwoDScrollingArrowExpan";
    final AppState session = AppState.getInstance();

    /**
     * Tap handler. The value is cast to IconNodeBinder.MenuNode, so every node put in the tree
     * must carry a MenuNode, as onCreateView does. Any other value throws ClassCastException.
     */
    @Override
    public void a(com.g.a.a.b.a_2 treeNode, Object value) {
        // Only leaf nodes open a menu entry
        if (treeNode.b().size() == 0) {
            Menu selectedMenu = ((IconNodeBinder.MenuNode) value).menu;

            ((CustomMenuActivity) getActivity()).onMenuSelected(selectedMenu);
        }
    }


    public SelectableNodesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. The framework attaches the returned view as the fragment's
        // root.
        View view = inflater.inflate(R.layout.fragment_selectable_nodes, null, false);

        View statusView = view.findViewById(R.id.status);

        statusView.setVisibility(View.GONE);

        ViewGroup containerView = (ViewGroup) view.findViewById(R.id.container);

        com.g.a.a.b.a_2 root = com.g.a.a.b.a_2.a();

        try {
            // A null and an empty menu list both lead to the single fallback entry below.
            if (session.getMenus() != null && session.getMenus().size() > 0) {
                for (Menu menu : session.getMenus()) {
                    String title = "";
                    if (menu.getTitle() != null)
                        title = menu.getTitle();
                    com.g.a.a.b.a_2 parent;
                    // Only two levels are built. Children of a child menu are never shown.
                    parent = new com.g.a.a.b.a_2(
                            new IconNodeBinder.MenuNode(R.string.ic_folder,
                                    menu)).a(new SelectableHeaderBinder(getActivity()));
                    // A menu with null children has no child nodes, so tapping it opens it
                    // directly.
                    if (menu.getChildren() != null) {
                        for (Menu child : menu.getChildren()) {
                            String titleChild = "";
                            if (child.getTitle() != null)
                                titleChild = child.getTitle();
                            parent.a(new com.g.a.a.b.a_2(
                                    new IconNodeBinder.MenuNode(R.string.ic_folder,
                                            child)).a(new SelectableHeaderBinder(getActivity())));
                        }
                    }
                    root.a(parent);
                }
            } else {
                // No menus available: show only the logout entry
                Menu menu = new Menu();
                menu.setTitle("Déconnexion");
                root.a(new com.g.a.a.b.a_2(
                        new IconNodeBinder.MenuNode(R.string.ic_folder,
                                menu)).a(new SelectableHeaderBinder(getActivity())));
            }
        } catch (Exception e) {
            // Menus added before the exception stay in root. The fallback entry is appended after
            // them rather than replacing them.
            Log.i("TwoDScrollingArrowExpan", "Exception: " + e.getLocalizedMessage());
            Menu menu = new Menu();
            menu.setTitle("Déconnexion");
            root.a(new com.g.a.a.b.a_2(
                    new IconNodeBinder.MenuNode(R.string.ic_folder,
                            menu)).a(new SelectableHeaderBinder(getActivity())));
        }

        // Built only after root is complete, so every entry is present when the view is created.
        treeView = new com.g.a.a.c.a_2(getActivity(), root);
        treeView.a(true);
        treeView.b(false);
        treeView.a(R.style.TreeNodeStyleCustom);
        treeView.a(this);
        treeView.a(SelectableHeaderBinder.class);

        containerView.addView(treeView.b());
        treeView.c(true);

        // Reads the string saved in onSaveInstanceState under the same "tState" key. A missing or
        // empty string is skipped, and the tree keeps its default state.
        if (savedInstanceState != null) {
            String state = savedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                treeView.a(state);
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // treeView is only set in onCreateView, so saving state before the view exists throws
        // NullPointerException.
        outState.putString("tState", treeView.c());
    }

}
