/*
 * Builds the view of a tree node that carries a MenuNode. The view shows the menu title, an arrow
 * icon, and add-folder and delete buttons. Delete removes the node from its tree view, and
 * add-folder does nothing. toggle switches the arrow glyph between down and right.
 */
package com.obmetra.vinci_android.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.github.johnkil.print.PrintView;
import com.obmetra.vinci_android.response.Menu;

import fr.comiteo.cngshop.R;

public class IconNodeBinder extends TreeNode.BaseNodeViewHolder<IconNodeBinder.MenuNode> {
    /**
     * valueText and arrowIcon are overwritten on each createNodeView, so toggle updates the arrow
     * of the latest view built by this holder.
     */
    private TextView valueText;

    private PrintView arrowIcon;

    @Override
    public View createNodeView(final TreeNode node, MenuNode value) {
        // Inflated with no parent, so the inflater does not apply the root's layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_icon_node, null, false);
        valueText = (TextView) view.findViewById(R.id.node_value);
        valueText.setText(value.menu.getTitle());
        arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);

        view.findViewById(R.id.btn_addFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add folder not supported
            }
        });

        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTreeView().removeNode(node);
            }
        });

        // The delete button is hidden only when getLevel() returns 1.
        if(node.getLevel() == 1){
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void toggle(boolean selected) {
        arrowIcon.setIconText(context.getResources().getString(selected ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    protected IconNodeBinder() {
        super(null);
    }

    /**
     * Pairs an icon with its Menu. Both fields are public and mutable.
     */
    public static class MenuNode {
        public int icon;
        public Menu menu;

        public MenuNode(int icon, Menu menu) {
            this.icon = icon;
            this.menu = menu;
        }
    }
}
