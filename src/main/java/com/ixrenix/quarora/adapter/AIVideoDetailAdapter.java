/*
 * Binds SKU count entries to rows of a RecyclerView list: the base adapter inflates the given row
 * layout for each entry and calls convert, which writes the entry's display name and its count,
 * converted to text.
 */
package com.ixrenix.quarora.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.quarora.form.viewmodel.AIDetectModel;

import java.util.List;

public class AIVideoDetailAdapter extends BaseQuickAdapter<AIDetectModel.FrameInfoBean.SkuCountBean, BaseViewHolder> {
    public AIVideoDetailAdapter(int layoutResId, List<AIDetectModel.FrameInfoBean.SkuCountBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AIDetectModel.FrameInfoBean.SkuCountBean item) {
        helper.setText(R.id.tv_sku_name, item.getActualName())
                .setText(R.id.tv_sku_num, String.valueOf(item.getCount()));
    }
}
