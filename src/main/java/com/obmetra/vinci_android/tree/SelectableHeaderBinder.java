/*
 * Builds the header view for a tree node carrying a MenuNode: the menu title in Oswald Regular, an
 * expand arrow and an optional picture. Tapping the arrow expands or collapses the node through
 * the tree view, and leaf nodes get no arrow. Picasso loads the picture only when the menu has a
 * picto. toggleSelectionMode leaves the row unchanged.
 */
package com.obmetra.vinci_android.tree;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.unnamed.b.atv.model.TreeNode;
import com.github.johnkil.print.PrintView;

import fr.comiteo.cngshop.R;

public class SelectableHeaderBinder extends TreeNode.BaseNodeViewHolder<IconNodeBinder.MenuNode> {

    private final String tag = "ArrowExpandSelect";

    private TextView valueText;

    private PrintView arrowIcon;
    private ImageView picto;

    public SelectableHeaderBinder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, IconNodeBinder.MenuNode value) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_selectable_header, null, false);
        valueText = (TextView) view.findViewById(R.id.node_value);
        valueText.setText(value.menu.getTitle());

        // The font is read from assets for each node view created.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        valueText.setTypeface(font);
        arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);
        // Padding is in pixels and enlarges the arrow's tappable area around its glyph.
        arrowIcon.setPadding(20, 10, 10, 10);
        if (node.isLeaf()) {
            arrowIcon.setVisibility(View.GONE);
        }
        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tView.toggleNode(node);
            }
        });

        picto = (ImageView) view.findViewById(R.id.ivPicto);

        if(value.menu.getPicto() != null){
            // Loads the picto scaled to 120 by 120 pixels, showing a transparent placeholder while
            // loading and if loading fails.
            Picasso.with(context)
                    .load(value.menu.getPicto())
                    .resize(120, 120)
                    .placeholder(context.getResources().getDrawable(R.mipmap.transparent_placeholder))
                    .error(context.getResources().getDrawable(R.mipmap.transparent_placeholder))
                    .into(picto);
        }

        return view;
    }

    @Override
    public void toggleSelectionMode(boolean selected) {

    }

    @Override
    public void toggle(boolean selected) {
        // arrowIcon is the view from the latest createNodeView(...) call, so only that row's arrow changes.
        arrowIcon.setIconText(context.getResources().getString(selected ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }
}
