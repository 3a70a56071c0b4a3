/*
 * Shows a dialog for picking tags from a two-level tree: each first-level child of the root
 * becomes a tab with its own ViewPagerFragment, and the second-level nodes are the tags. onCreate
 * reads the arguments that newInstance stores. onCreateView then builds the views, and initData
 * marks nodes whose ids were preselected, collects them into selectNodeList and draws them as
 * removable chips. Tab fragments report picks back and these are merged into selectNodeList;
 * tapping a chip clears its flag, drops it and refreshes its tab. Save hands selectNodeList to the
 * listener and closes.
 */
package com.ixrenix.quarora.tagselect.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.quarora.tagselect.adapter.TagViewPagerAdapter;
import com.ixrenix.quarora.tagselect.bean.TagSelectNode;
import com.ixrenix.quarora.tagselect.view.FlowLayout;
import com.ixrenix.quarora.tagselect.view.TagAdapter;
import com.ixrenix.quarora.tagselect.view.TagFlowLayout;
import com.ixrenix.quarora.tagselect.view.WrapContentHeightViewPager;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.List;

public class TagSelectDialogFragment extends DialogFragment {
    private WrapContentHeightViewPager viewPager;
    private TabLayout tabLayout;
    private TagFlowLayout selectedLayout;
    private Button btnSave;

    private LayoutInflater mInflater;

    /**
     * Ids passed to newInstance; used only to mark and order the first selection.
     */
    private ArrayList<String> selectedTagIds;
    /**
     * Replaced by the tree that a tab fragment passes back whenever something is picked there.
     */
    private TagSelectNode rootNode;
    /**
     * Handed as-is to the save listener; chips are redrawn from it after any change.
     */
    private List<TagSelectNode> selectNodeList;// 用于展示已选中的标签

    private TagViewPagerAdapter tagViewPagerAdapter;

    /**
     * Receives selectNodeList when save is pressed.
     */
    private OnTagSelectedListener onTagSelectedListener;

    /**
     * Called only from the close button, before the dialog is dismissed.
     */
    OnDialogDismissListener dialogDismissListener;

    private ImageButton btnClose;

    public TagSelectDialogFragment() {

    }

    /**
     * @param selectedTagIds 已选中的标签id集合
     * @return
     */
    public static TagSelectDialogFragment newInstance(ArrayList<String> selectedTagIds, TagSelectNode rootNode) {
        // Fragment arguments are kept when the fragment is re-created; onCreate reads them back
        // through getIntentData.
        TagSelectDialogFragment fragment = new TagSelectDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectedTagIds", selectedTagIds);
        bundle.putSerializable("rootNode", rootNode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A touch outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 90% of the screen width, for example 1080 px gives 972 px; the height
            // follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before any content is set, which is why this runs
        // before the view is built.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own background give the dialog its
        // look.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = initView();
        // initData uses the views that initView just found, so this order is required.
        initData();
        return view;
    }

    private View initView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tagselect, null);
        viewPager = (WrapContentHeightViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // Scrollable mode lets any number of tabs fit in one row.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        selectedLayout = (TagFlowLayout) view.findViewById(R.id.selectedLayout);
        btnClose = view.findViewById(R.id.btn_dialog_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener runs only for the close button, not for save.
                if (dialogDismissListener != null) dialogDismissListener.onDismiss();
                dismiss();
            }
        });
        btnSave = view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live selection list is passed, not a copy; the dialog closes whether or not
                // a listener is set.
                if (onTagSelectedListener != null)
                    onTagSelectedListener.onSelected(selectNodeList);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for inflating chips in refreshData.
        mInflater = LayoutInflater.from(getActivity());
        // The arguments are read here, before onCreateView calls initData, which needs them.
        getIntentData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void getIntentData() {
        // Without arguments both fields stay null, and initData then returns early.
        if (getArguments() != null) {
            selectedTagIds = getArguments().getStringArrayList("selectedTagIds");
            rootNode = (TagSelectNode) getArguments().getSerializable("rootNode");
        }
    }

    private void initData() {
        // Created before the null check, so the save button always has a list to pass.
        selectNodeList = new ArrayList<>();

        // Without a root tree there are no tabs and no chips.
        if (rootNode == null) return;

        List<TagSelectNode> signList = new ArrayList<>();
        if (rootNode.children != null) {
            List<TagSelectNode> nodes = rootNode.children.getChildrenNodes();
            List<ViewPagerFragment> fragmentList = new ArrayList<>();
            if (nodes != null && nodes.size() > 0) {
                for (int i = 0; i < nodes.size(); i++) {
                    // 设置 fragmentIndex 用于定位 Fragment
                    TagSelectNode node = nodes.get(i);
                    // The tab index, equal to this fragment's position in fragmentList.
                    node.fragmentIndex = i;
                    // 已标记列表
                    if (node.children != null && node.children.getChildrenNodes() != null) {
                        List<TagSelectNode> nList = node.children.getChildrenNodes();
                        for (TagSelectNode nn : nList) {
                            // Only second-level nodes are checked; deeper levels are not marked
                            // here.
                            if (isContains(selectedTagIds, nn)) {
                                nn.select = true;
                                signList.add(nn);// 已标记列表
                                selectNodeList.add(nn);// 选中列表，这里的 node 都是直接引用的子树中的 node 对象，后续在交换选中状态的时候只交换一边即可
                            }
                        }
                    }

                    // Each page gets the whole root tree plus its own tab index.
                    ViewPagerFragment sptf = ViewPagerFragment.newInstance(rootNode, i);
                    sptf.setOnTagSelectedListener(new ViewPagerFragment.OnTagSelectedListener() {
                        @Override
                        public void onSelected(TagSelectNode rootNode) {
                            // The fragment's tree replaces the dialog's, then newly selected nodes
                            // are appended and the chips are redrawn from selectNodeList.
                            TagSelectDialogFragment.this.rootNode = rootNode;
                            updateSelectLayoutDatas();
                            refreshData(selectNodeList);
                        }
                    });
                    fragmentList.add(sptf);
                }

                // One page per first-level node, since fragmentList was filled in the same loop.
                tagViewPagerAdapter = new TagViewPagerAdapter(getChildFragmentManager(), fragmentList, nodes);
                viewPager.setAdapter(tagViewPagerAdapter);
                // Creates one tab per adapter page; initCustomTab below gives them their titles.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Relies on initCustomTab having given every tab its custom view.
                        TextView tabText = tab.getCustomView().findViewById(R.id.tab_text);
                        tabText.setTextColor(getContext().getColor(R.color.primary));
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        TextView tabText = tab.getCustomView().findViewById(R.id.tab_text);
                        tabText.setTextColor(Color.parseColor("#333333"));
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                initCustomTab(nodes);
            }
            // Runs even when there are no tabs and draws chips for the marked nodes, or none if
            // nothing was marked.
            sortSelectData(signList);
        }
    }

    // 顺序与 selectedTagIds 保持一致
    private void sortSelectData(List<TagSelectNode> signList) {
        // Walks the ids in order and, for each, appends every marked node with that id; ids
        // ["b","a"] with marked nodes [a, b] give chips [b, a]. An id repeated in selectedTagIds
        // repeats its chip.
        List<TagSelectNode> allList = new ArrayList<>();
        if (selectedTagIds != null) {
            for (String id : selectedTagIds) {
                for (TagSelectNode node : signList) {
                    if (id != null && id.equals(node.id)) {
                        allList.add(node);
                    }
                }
            }
        }
        // This chip list is separate from selectNodeList; after the first chip removal, chips are
        // rebuilt from selectNodeList and follow its order.
        refreshData(allList);
    }

    private void initCustomTab(List<TagSelectNode> nodes) {
        // The tab count equals nodes.size() because tabs come from the pages built in the same
        // loop, so getTabAt(i) finds a tab for each i.
        for (int i = 0; i < nodes.size(); i++) {
            TabLayout.Tab tempTab = tabLayout.getTabAt(i);
            tempTab.setCustomView(R.layout.tab_title_item_layout);

            TextView tabText = (TextView) tempTab.getCustomView().findViewById(R.id.tab_text);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, 0, 0, 0);//4个参数按顺序分别是左上右下

            setupTabParentLayout(tempTab.getCustomView(), layoutParams);
            // The first tab starts in the selected colour here; the listener above handles tab
            // changes after that.
            if (i == 0) {
                tabText.setSelected(true);
                tabText.setTextColor(getContext().getColor(R.color.primary));
            }
            // The tab title is the node's name field.
            tabText.setText(nodes.get(i).name);
        }
    }

    private void setupTabParentLayout(View v, LinearLayout.LayoutParams layoutParams) {
        // The custom view's parent is the tab's container, cast here to LinearLayout; its padding
        // and size params are reset so the custom view sets the tab's size.
        LinearLayout parent = (LinearLayout) v.getParent();
        parent.setLayoutParams(layoutParams);
        parent.setPadding(0, 0, 0, 0);
    }

    private void refreshData(final List<TagSelectNode> nodes) {
        if (nodes != null) {
            // A new adapter is set on each call, rebuilding every chip from nodes.
            selectedLayout.setAdapter(new TagAdapter(nodes) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    LinearLayout flTag = (LinearLayout) mInflater.inflate(R.layout.item_layout_text_tagselect, selectedLayout, false);
                    TextView tagNameTxt = (TextView) flTag.findViewById(R.id.tv_tagselect);
                    TagSelectNode node = (TagSelectNode) o;
                    if (node != null) {
                        tagNameTxt.setText(node.name);
                    } else {
                        tagNameTxt.setText("");
                    }

                    ImageButton ib_tag_add = (ImageButton) flTag.findViewById(R.id.ib_tag_add);
                    ImageButton ib_tag_delete = (ImageButton) flTag.findViewById(R.id.ib_tag_delete);
                    // Chips in this list offer only delete, never add.
                    ib_tag_add.setVisibility(View.GONE);
                    ib_tag_delete.setVisibility(View.VISIBLE);

                    return flTag;
                }

                @Override
                public void onSelected(int position, View view) {

                }
            });
            selectedLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if (nodes != null && nodes.size() > 0) {
                        TagSelectNode selectNode = nodes.get(position);
                        // nodes is either selectNodeList or the first sorted list; either way the
                        // tree node itself is deselected and removed from selectNodeList.
                        selectNode.select = false;
                        selectNodeList.remove(selectNode);
                        refreshData(selectNodeList);
                        // The node's fragmentIndex picks the page whose fragment is asked to
                        // redraw.
                        int index = selectNode.fragmentIndex;
                        ViewPagerFragment vpf = (ViewPagerFragment) tagViewPagerAdapter.getItem(index);
                        vpf.refreshData();
                    }
                    return false;
                }
            });
        }
    }

    // 将子树中已选中的节点补充到选中列表
    private void updateSelectLayoutDatas() {
        if (rootNode != null) {
            // Only appends; removal happens through chip taps.
            List<TagSelectNode> nodes = rootNode.children.getChildrenNodes();
            if (nodes != null && nodes.size() > 0) {
                for (TagSelectNode node : nodes) {
                    List<TagSelectNode> clist = node.children.getChildrenNodes();
                    if (clist != null && clist.size() > 0) {
                        for (TagSelectNode cnode : clist) {
                            // !selectNodeList.contains(cnode) 防止重复添加
                            if (cnode.select && !selectNodeList.contains(cnode)) {
                                // contains matches by object identity, since TagSelectNode does
                                // not override equals.
                                selectNodeList.add(cnode);
                            }
                        }
                    }
                }
            }
        }
    }

    private List<TagSelectNode> getSelectNodes() {
        // A fresh list on each call, in tree order: tab by tab, then each tag within a tab.
        List<TagSelectNode> selectNodes = new ArrayList<>();
        if (rootNode != null) {
            List<TagSelectNode> nodes = rootNode.children.getChildrenNodes();
            if (nodes != null && nodes.size() > 0) {
                for (TagSelectNode node : nodes) {
                    List<TagSelectNode> clist = node.children.getChildrenNodes();
                    if (clist != null && clist.size() > 0) {
                        for (TagSelectNode cnode : clist) {
                            if (cnode.select) {
                                selectNodes.add(cnode);
                            }
                        }
                    }
                }
            }
        }
        return selectNodes;
    }

    private boolean isContains(List<String> list, TagSelectNode node) {
        boolean flag = false;
        if (list != null) {
            for (String s : list) {
                // node.id must be non-null; null entries in the list simply never match.
                if (node.id.equals(s)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public void setOnTagSelectedListener(OnTagSelectedListener onTagSelectedListener) {
        // Set before the dialog is shown; without a listener, save only closes the dialog.
        this.onTagSelectedListener = onTagSelectedListener;
    }

    public interface OnTagSelectedListener {
        /**
         * Receives the dialog's live selection list.
         */
        void onSelected(List<TagSelectNode> selectNode);
    }

    public void setDialogDismissListener(OnDialogDismissListener listener) {
        // Invoked only when the close button is tapped.
        this.dialogDismissListener = listener;
    }

    public interface OnDialogDismissListener {
        void onDismiss();
    }
}
