/*
 * Holds a group header row and keeps its arrow icon, required marker, divider and card corners in
 * step with the group's expansion state. setExpanded sets the look for a state directly.
 * onExpansionToggled updates the arrow and divider when the user toggles the group. In the "card"
 * style, setExpanded also reshapes the row's outline and bottom margin so the header joins its
 * children when open and stands as a separate card when closed. setStyle must be called before
 * setExpanded for the card shape to apply.
 */
package com.example.expandablelist.holder;

import android.graphics.Bitmap;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;

import java.lang.ref.WeakReference;

public class ConcreteParentViewHolder extends ParentViewHolder {

    private View itemView;
    protected ViewGroup headView;
    private ImageView ivArrow;
    private View tvRequire;
    /**
     * Read only by onExpansionToggled, where true keeps the divider hidden after a toggle.
     */
    private boolean hideDivider = false;
    private View divider;
    private String style;
    private WeakReference<Object> rowVM;

    public ConcreteParentViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.headView = itemView.findViewById(R.id.form_dynamicview);
        this.ivArrow = itemView.findViewById(R.id.iv_arrow);
        this.tvRequire = itemView.findViewById(R.id.tv_require);
        this.divider = itemView.findViewById(R.id.divider);
    }

    public View getItemView() {
        return itemView;
    }

    public ViewGroup getHeadView() {
        return headView;
    }

    public void setRequire(boolean require) {
        // GONE rather than INVISIBLE, so the marker takes no space when the group is not required.
        tvRequire.setVisibility(require ? View.VISIBLE : View.GONE);
    }

    public void setHideDivider(boolean hideDivider) {
        // The stored flag is the negation of the argument. The visibility set below uses the
        // argument itself: the divider is always hidden while expanded, and while collapsed it is
        // shown for true and hidden for false.
        this.hideDivider = !hideDivider;
        if (isExpanded()) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(hideDivider ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // Both chevrons are fetched on every call, in the text3 color at size 16; the state
        // chooses which one is shown.
        Bitmap gdArrow = IconDataManager.INSTANCE.getIcon(itemView.getContext(), "chevron-right-f", itemView.getContext().getResources().getColor(R.color.text3), 16);
        Bitmap dUpArrow = IconDataManager.INSTANCE.getIcon(itemView.getContext(), "chevron-down-f", itemView.getContext().getResources().getColor(R.color.text3), 16);
        if (expanded) {
            ivArrow.setImageBitmap(dUpArrow);

            if("card".equals(style)){
                //设置外层itemView的背景圆角
                itemView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        int radius = DisplayUtil.dp2px(8);
                        // The rectangle extends one radius below the view, so only the top corners
                        // show as rounded. With an 8dp radius and height h, the bottom corners
                        // fall between h and h+8dp and are clipped away.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight()+radius, radius);
                    }
                });
                itemView.setClipToOutline(true);
                RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams)itemView.getLayoutParams();
                // A zero bottom margin lets the first child row sit directly under the open
                // header.
                itemLayoutParams.bottomMargin = DisplayUtil.dp2px(0);
                itemView.setLayoutParams(itemLayoutParams);
            }
        } else {
            ivArrow.setImageBitmap(gdArrow);

            if("card".equals(style)){
                //设置外层itemView的背景圆角
                itemView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        int radius = DisplayUtil.dp2px(8);
                        // When collapsed, the outline matches the view exactly, so all four
                        // corners are rounded.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                itemView.setClipToOutline(true);
                RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams)itemView.getLayoutParams();
                // An 8dp gap below a closed card separates it from the next group.
                itemLayoutParams.bottomMargin = DisplayUtil.dp2px(8);
                itemView.setLayoutParams(itemLayoutParams);
            }
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);

        Bitmap gdArrow = IconDataManager.INSTANCE.getIcon(itemView.getContext(), "chevron-right-f", itemView.getContext().getResources().getColor(R.color.text3), 16);
        Bitmap dUpArrow = IconDataManager.INSTANCE.getIcon(itemView.getContext(), "chevron-down-f", itemView.getContext().getResources().getColor(R.color.text3), 16);
        if (expanded) {
            // When expanded is true, this shows the right chevron, which setExpanded uses for the
            // collapsed state. The divider is shown unless hideDivider is set.
            ivArrow.setImageBitmap(gdArrow);
            divider.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        } else {
            ivArrow.setImageBitmap(dUpArrow);
            // The other case shows the down chevron and always hides the divider.
            divider.setVisibility(View.GONE);
        }
    }

    public void setRowVM(Object vm) {
        rowVM = new WeakReference<>(vm);
    }

    public Object getRowVM() {
        return rowVM != null ? rowVM.get() : null;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
