/*
 * Drives a RecyclerView of editable fragment rows, with an optional header item at position 0 and
 * a footer item that is always last. The data source supplies counts, titles, visibility and
 * permission flags, and binds each row's content. Delete, clear, append and row-touch events go to
 * the delegate, and row indices never count the header. Style, background color and divider
 * settings are stored by setters and read while views are created or bound, so they should be set
 * before the list is laid out. The footer's placeholder view is kept in a field so the loading and
 * empty setters can still change it after the footer exists.
 */
package com.ixrenix.apaas.widget.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView;
import com.ixrenix.apaas.base.component.view.PlaceholderType;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.section.view.FormSectionItemView;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;

public class FragmentEditorAdapter extends RecyclerView.Adapter<FragmentEditorHolder> {

    /**
     * View type codes returned by getItemViewType; each holder stores its code in holderType, and
     * onBindViewHolder switches on it.
     */
    private static final int FRAGMENT_EDITOR_HOLDER_TYPE_ROW = 1;

    private static final int FRAGMENT_EDITOR_HOLDER_TYPE_HEADER = 2;

    private static final int FRAGMENT_EDITOR_HOLDER_TYPE_FOOTER = 3;

    private Context context;

    private FragmentEditorDataSource dataSource;

    private FragmentEditorDelegate delegate;

    private String viewMode;
    private String bgColor;
    /**
     * Only the value "card" changes the look: rows and footer get 8dp rounded corners and 12dp
     * side padding, and the row divider becomes an 8dp blank gap. Any other value gives the flat
     * list look.
     */
    private String style = "list";
    /**
     * Outside card style, any non-empty value other than "0" hides the row divider. It is read
     * only when a row holder is created.
     */
    private String isHideDivider = "";
    /**
     * Holds the latest placeholder state so that a footer created later starts in that state
     * rather than the default loading one.
     */
    private boolean isPlaceHolderShowLoading = true;


    private ArrayPlaceholderView placeholderView;

    FragmentEditorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Records the empty state and, if a footer already exists, switches its placeholder at once.
     * Before the footer exists, only the flag is set, and onCreateViewHolder applies it.
     */
    public void setEmptyPlaceHolder() {
        isPlaceHolderShowLoading = false;
        if (placeholderView != null) {
            placeholderView.setPlaceholderType(PlaceholderType.Empty);
        }
    }

    public void setLoadingPlaceHolder() {
        isPlaceHolderShowLoading = true;
        if (placeholderView != null) {
            placeholderView.setPlaceholderType(PlaceholderType.Loading);
        }
    }

    /**
     * Inflates one layout for each of the three types. For rows it caches every subview on the
     * holder, because onBindViewHolder reads those fields without looking them up again. The
     * divider is configured only here, so changing style or the hide-divider flag later affects
     * only rows created afterwards.
     */
    @Override
    public FragmentEditorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (dataSource == null) {
            return null;
        }

        FragmentEditorHolder holder = null;

        switch (viewType) {
            case FRAGMENT_EDITOR_HOLDER_TYPE_ROW: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_fragment_editor_row_view, parent, false);

                holder = new FragmentEditorHolder(view, viewType);

                holder.layout_card = view.findViewById(R.id.fragment_editor_row_card);
                holder.layout_container = view.findViewById(R.id.fragment_editor_row_container);
                holder.layout_container.setMatchContent(true);
                holder.layout_header = view.findViewById(R.id.form_fragment_editor_header);
                holder.layout_row = view.findViewById(R.id.form_fragment_editor_row);
                holder.row_separate_line = view.findViewById(R.id.fragment_editor_row_separate_line);
                holder.header_title = view.findViewById(R.id.fragment_editor_header_title);
                holder.fragment_header_delete_button = view.findViewById(R.id.fragment_editor_row_header_delete);
                holder.fragment_delete_button = view.findViewById(R.id.fragment_editor_row_delete);

                setupLine(holder.row_separate_line);
                break;
            }

            case FRAGMENT_EDITOR_HOLDER_TYPE_HEADER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_fragment_editor_header_view, parent, false);

                holder = new FragmentEditorHolder(view, viewType);

                TextView tv = view.findViewById(R.id.fragment_editor_header_title);

                // The title is set again on every bind, so this first value is replaced whenever
                // the header is rebound.
                tv.setText(dataSource.getFragmentHeaderTitle());
                break;
            }

            case FRAGMENT_EDITOR_HOLDER_TYPE_FOOTER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_fragment_editor_footer_view, parent, false);

                holder = new FragmentEditorHolder(view, viewType);

                TextView tv = view.findViewById(R.id.fragment_editor_footer_title);

                tv.setText(dataSource.getFragmentFooterTitle());
                // Kept so the placeholder setters can reach it without looking it up again.
                placeholderView = view.findViewById(R.id.editor_placeholder);
                // Applies whichever placeholder state was set before this footer existed.
                if (isPlaceHolderShowLoading) {
                    placeholderView.setPlaceholderType(PlaceholderType.Loading);
                } else {
                    placeholderView.setPlaceholderType(PlaceholderType.Empty);
                }

                break;
            }
        }

        return holder;
    }

    /**
     * For rows, the data source binds the content first, and the adapter then sets the card style,
     * the visibility of the header and delete buttons, and click handlers that use the data index.
     * Header and footer items re-read their titles and flags from the data source on every bind.
     */
    @Override
    public void onBindViewHolder(@NonNull FragmentEditorHolder holder, int position) {
        if (dataSource == null) return;

        switch (holder.holderType) {
            case FRAGMENT_EDITOR_HOLDER_TYPE_ROW: {
                // Turns the adapter position into a data index; with a header shown, adapter
                // position 3 becomes row 2.
                int realityPosition = getRealityPosition(position);

                dataSource.onBindViewHolder(holder, realityPosition);

                holder.fragment_delete_button.setImageBitmap(IconDataManager.INSTANCE.getIcon(context,"del",context.getResources().getColor(R.color.text3),16));
                holder.fragment_header_delete_button.setImageBitmap(IconDataManager.INSTANCE.getIcon(context,"del",context.getResources().getColor(R.color.text3),16));

                // The delete button appears in one place only: in the row header when row headers
                // are shown, otherwise in the row. For example, if canDeleteRow is true and
                // isDisplayRowHeader is false, the header is hidden and the row's own delete
                // button is visible.
                int header_visibility = View.GONE;
                if (dataSource.isDisplayRowHeader()) {
                    header_visibility = View.VISIBLE;
                }
                int header_delete_visibility = View.GONE;
                int row_delete_visibility = View.GONE;
                if (dataSource.canDeleteRow()) {
                    header_delete_visibility = View.VISIBLE;
                }
                row_delete_visibility = header_delete_visibility;

                if (dataSource.isDisplayRowHeader()) {
                    row_delete_visibility = View.GONE;
                }

                // The radius is reset to zero first because holders are reused; without this, a
                // row once drawn as a card would keep its rounded corners.
                holder.layout_card.setRadius(DisplayUtil.dp2px(0));
                if ("card".equals(style)){
                    holder.layout_card.setRadius(DisplayUtil.dp2px(8));
                    int padding = DisplayUtil.dp2px(12);
                    holder.itemView.setPadding(padding,0,padding,0);
                }

                // bgColor is parsed on every bind, with Color.WHITE passed as the fallback color.
                holder.layout_card.setCardBackgroundColor(ColorUtil.parseColor(bgColor,Color.WHITE));
                holder.layout_card.invalidate();

                holder.layout_header.setVisibility(header_visibility);
                holder.fragment_header_delete_button.setVisibility(header_delete_visibility);
                holder.fragment_delete_button.setVisibility(row_delete_visibility);

                holder.layout_container.setTag(realityPosition);
                holder.header_title.setText(dataSource.getFragmentRowHeaderTitle(realityPosition));
                // These listeners capture the index computed in this bind, so the index they
                // report only changes when the row is bound again.
                holder.fragment_delete_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.deleteFragmentRowAt(realityPosition);
                        }
                    }
                });
                holder.fragment_header_delete_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.deleteFragmentRowAt(realityPosition);
                        }
                    }
                });

                ((FormSectionItemView) holder.layout_row).setOnFormSectionItemTouchListener(new FormSectionItemView.OnFormSectionItemTouchListener() {
                    @Override
                    public void onFormSectionItemTouchEvent() {
                        if (delegate != null) {
                            delegate.clickFragmentRowAt(realityPosition);
                        }
                    }
                });

                break;
            }

            // The clear-all button is shown only when canCleanAllRows is true; a click calls the
            // delegate's cleanFragment.
            case FRAGMENT_EDITOR_HOLDER_TYPE_HEADER: {
                TextView tv = holder.itemView.findViewById(R.id.fragment_editor_header_title);

                tv.setText(dataSource.getFragmentHeaderTitle());
                TextView cleanButton = holder.itemView.findViewById(R.id.fragment_editor_header_clean);
                cleanButton.setVisibility(dataSource.canCleanAllRows() ? View.VISIBLE : View.GONE);
                cleanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.cleanFragment();
                        }
                    }
                });
                break;
            }

            // The footer is always present. Its placeholder shows only when there are no rows and
            // the fragment is read-only, and its append area shows only when isDisplayFooter is
            // true. For example, 0 rows in a read-only fragment shows the placeholder.
            case FRAGMENT_EDITOR_HOLDER_TYPE_FOOTER: {
                ArrayPlaceholderView footerPlaceholder = holder.itemView.findViewById(R.id.editor_placeholder);
                if (dataSource.getItemCount() == 0 && dataSource.isFragmentReadonly()){
                    footerPlaceholder.setVisibility(View.VISIBLE);
                }else {
                    footerPlaceholder.setVisibility(View.GONE);
                }
                LinearLayout containerLayout = holder.itemView.findViewById(R.id.fragment_editor_footer_container);

                if (dataSource.isDisplayFooter()) {
                    containerLayout.setVisibility(View.VISIBLE);

                    TextView tv = holder.itemView.findViewById(R.id.fragment_editor_footer_title);

                    tv.setText(dataSource.getFragmentFooterTitle());

                    containerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (delegate != null) {
                                delegate.appendFragment();
                            }
                        }
                    });


                    CardView footerCardView = holder.itemView.findViewById(R.id.fragment_editor_footer_card);
                    ImageView addIv = holder.itemView.findViewById(R.id.fragment_editor_footer_add);
                    addIv.setImageBitmap(IconDataManager.INSTANCE.getIcon(context,"add-circle",context.getColor(R.color.primary),16));
                    // Clipping to the outline keeps the footer content inside the rounded corners
                    // when card style sets a radius.
                    footerCardView.setClipToOutline(true);
                    // The radius is reset before the style check for the same reuse reason as in
                    // the row branch.
                    footerCardView.setRadius(DisplayUtil.dp2px(0));
                    if ("card".equals(style)){
                        footerCardView.setRadius(DisplayUtil.dp2px(8));
                        int padding = DisplayUtil.dp2px(12);
                        holder.itemView.setPadding(padding,0,padding,0);
                    }
                    footerCardView.setCardBackgroundColor(ColorUtil.parseColor(bgColor,Color.WHITE));
                    footerCardView.invalidate();


                } else {
                    containerLayout.setVisibility(View.GONE);
                }

                break;
            }
        }
    }

    /**
     * Layout with a header and 3 rows: position 0 is the header, 1 to 3 are rows, and 4 is the
     * footer. Without a header: 0 to 2 are rows and 3 is the footer. Any position that is neither
     * header nor footer is a row.
     */
    @Override
    public int getItemViewType(int position) {
        if (dataSource.isDisplayHeader()) {
            if (position == 0) {
                return FRAGMENT_EDITOR_HOLDER_TYPE_HEADER;
            }
        }

        int dataCount = dataSource.getItemCount();

        int footerOffset = 0;

        if (dataSource.isDisplayHeader()) {
            footerOffset += 1;
        }

        if (position == dataCount + footerOffset) {
            return FRAGMENT_EDITOR_HOLDER_TYPE_FOOTER;
        }

        return FRAGMENT_EDITOR_HOLDER_TYPE_ROW;
    }

    /**
     * Count is rows plus one for the header when shown, plus one footer that is always counted.
     * For example, 3 rows with a header gives 5 items, matching getItemViewType.
     */
    @Override
    public int getItemCount() {
        int count = 0;

        count += dataSource.getItemCount();

        if (dataSource.isDisplayHeader()) {
            count++;
        }

        count++;

        return count;
    }

    private void setupViewBackgroup(LinearLayout layoutContainer) {
        if (viewMode.length() > 0) {
            switch (viewMode) {
                case "grid":
                case "free":
                default: {
                    layoutContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                }

                case "list":
                case "plain": {
                    layoutContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                }

                case "card": {
                    layoutContainer.setBackgroundColor(Color.parseColor("#EFF1F5"));
                    break;
                }
            }
        }
    }

    private void setupViewPadding(LinearLayout layoutContainer) {
        if (viewMode.length() > 0) {
            switch (viewMode) {
                case "grid":
                case "list":
                case "plain":
                case "card":
                default: {
                    layoutContainer.setPadding(0, 0, 0, 0);
                    break;
                }

                case "free": {
                    int padding = DisplayUtil.dp2px(10);

                    layoutContainer.setPadding(padding, padding, 0, padding);
                    break;
                }
            }
        }
    }

    /**
     * In card style the separator becomes an 8dp transparent gap. Otherwise it is a 1dp divider
     * drawable, or 0dp with no background when the hide-divider flag is set (for example "1"). An
     * empty value or "0" keeps the divider. The layout params are changed in place and then set
     * again so the change is applied.
     */
    private void setupLine(View lineView) {
        switch (style) {
            case "card":
                ViewGroup.LayoutParams params = lineView.getLayoutParams();
                params.height = DisplayUtil.dp2px(8);
                lineView.setBackground(null);
                lineView.setLayoutParams(params);
                break;
            default:
                ViewGroup.LayoutParams params1 = lineView.getLayoutParams();
                if (!TextUtils.isEmpty(isHideDivider) && !"0".equals(isHideDivider) ){
                    params1.height = DisplayUtil.dp2px(0);
                    lineView.setBackground(null);
                }else {
                    params1.height = DisplayUtil.dp2px(1);
                    lineView.setBackground(context.getDrawable(R.drawable.form_fragment_editor_divider));
                }
                lineView.setLayoutParams(params1);
                break;

        }

    }

    /**
     * Subtracts one when a header is shown, so the first row maps to index 0. The position is
     * returned unchanged if there is no data source.
     */
    private int getRealityPosition(int position) {
        int realityPosition = position;

        if (dataSource != null) {
            if (dataSource.isDisplayHeader()) {
                realityPosition--;
            }
        }

        return realityPosition;
    }

    /**
     * Storing a new source does not notify the RecyclerView; the caller has to refresh the list.
     */
    public void setDataSource(FragmentEditorDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDelegate(FragmentEditorDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Stored as given.
     */
    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * The color string is not checked here; it is parsed on each bind of a row or footer.
     */
    public void setFragmentBackgroundColor(String color) {
        bgColor = color;
    }

    /**
     * Read on each bind for corners and padding, but the divider of rows that already exist is not
     * updated.
     */
    public void setStyle(String style) {
        this.style = style;
    }

    public void setHideDivider(String hideDivider) {
        this.isHideDivider = hideDivider;
    }

}
