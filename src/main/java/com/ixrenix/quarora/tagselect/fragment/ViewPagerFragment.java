package com.ixrenix.quarora.tagselect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrenix.quarora.tagselect.bean.TagSelectNode;
import com.ixrenix.quarora.tagselect.view.FlowLayout;
import com.ixrenix.quarora.tagselect.view.TagAdapter;
import com.ixrenix.quarora.tagselect.view.TagFlowLayout;
import com.ixrenix.quarora.widget_master.R;

import java.util.List;

/**
 * 标签选择弹窗的一页：展示一个维度下的标签，点击选中
 */
public class ViewPagerFragment extends Fragment {
    private TagSelectNode rootNode;
    private int index;
    private TagFlowLayout flowLayout;
    private OnTagSelectedListener onTagSelectedListener;

    public interface OnTagSelectedListener {
        void onSelected(TagSelectNode rootNode);
    }

    public static ViewPagerFragment newInstance(TagSelectNode rootNode, int index) {
        ViewPagerFragment fragment = new ViewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("rootNode", rootNode);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnTagSelectedListener(OnTagSelectedListener onTagSelectedListener) {
        this.onTagSelectedListener = onTagSelectedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootNode = (TagSelectNode) requireArguments().getSerializable("rootNode");
        index = requireArguments().getInt("index");
        flowLayout = new TagFlowLayout(inflater.getContext());
        refreshData();
        return flowLayout;
    }

    public void refreshData() {
        if (flowLayout == null || rootNode == null) return;
        List<TagSelectNode> tags = rootNode.children.getChildrenNodes().get(index).children.getChildrenNodes();
        flowLayout.setAdapter(new TagAdapter<TagSelectNode>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, TagSelectNode node) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_text_tagselect, parent, false);
                ((TextView) view.findViewById(R.id.tv_tagselect)).setText(node.name);
                view.findViewById(R.id.ib_tag_add).setVisibility(node.select ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.ib_tag_delete).setVisibility(View.GONE);
                view.setSelected(node.select);
                return view;
            }
        });
        flowLayout.setOnTagClickListener((view, position, parent) -> {
            TagSelectNode node = tags.get(position);
            if (node.select) return true; // a picked tag leaves the pick from the dialog's row of picked tags
            node.select = true;
            refreshData();
            if (onTagSelectedListener != null) onTagSelectedListener.onSelected(rootNode);
            return true;
        });
    }
}
