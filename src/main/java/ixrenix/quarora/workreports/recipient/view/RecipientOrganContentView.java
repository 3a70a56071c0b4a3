/*
 * Shows a two-pane organisation picker: the left ListView lists groups such as departments or
 * posts, and the right one lists the people under the open left row. Each pane's adapter is built
 * once in initView around lists owned by this view, holding the rows and the selected rows. Every
 * reload therefore clears and refills those same lists, then notifies the adapter. Checkbox
 * toggles come back through the RecipientCheckBoxSelectListener methods, which sync the two
 * selections and then tell selectedUpdateListener. Only the GestureDetector constructors run
 * initView.
 */
package ixrenix.quarora.workreports.recipient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.adapter.RecipientOrganLeftAdapter;
import ixrenix.quarora.workreports.recipient.adapter.RecipientOrganRightAdapter;
import ixrenix.quarora.workreports.recipient.interfaces.ISelectedUpdateListener;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientCheckBoxSelectListener;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientOrganItemClickListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.util.Rotate3dAnimation;

public class RecipientOrganContentView extends LinearLayout implements RecipientCheckBoxSelectListener{
    private Context mContext;
    //较小陌生的listview（代表公司部门，岗位或其它类型）
    private ListView m_Ltv_Left;
    private List<Node<RecipientBean>> m_datalist_Left;
    private RecipientOrganLeftAdapter m_Adapter_Left;

    //较大陌生的listview（代表人）
    private ListView m_Ltv_Right;
    private List<Node<RecipientBean>> m_datalist_Right;
    private RecipientOrganRightAdapter m_Adapter_Right;

    /**
     * Selected left rows, shared by reference with the left adapter, so after initView it is only
     * changed in place.
     */
    private List<Node<RecipientBean>> m_left_selectedlist;

    private List<Node<RecipientBean>> m_right_selectedlist;
    private RecipientOrganItemClickListener itemClickListener;
    private GestureDetector mDetector;
    private ISelectedUpdateListener selectedUpdateListener;
    private String token;
    private String tenantCode;
    /**
     * Read only by initView, which passes it to both adapters; assigning it later would not reach
     * them.
     */
    private String multiselectable = "0";
    /**
     * Token and tenant code are stored before initView because it passes them to both adapters;
     * the shorter constructor leaves both null.
     */
    public RecipientOrganContentView(Context context,GestureDetector gestureDetector, RecipientOrganItemClickListener itemClickListener, String token, String tenantCode) {
        super(context);
        mContext = context;
        mDetector = gestureDetector;
        this.token = token;
        this.tenantCode = tenantCode;
        this.itemClickListener = itemClickListener;
        initView();
    }

    public RecipientOrganContentView(Context context,GestureDetector gestureDetector, RecipientOrganItemClickListener itemClickListener) {
        super(context);
        mContext = context;
        mDetector = gestureDetector;
        this.itemClickListener = itemClickListener;
        initView();
    }

    public RecipientOrganContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setItemClickListener(RecipientOrganItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedUpdateListener(ISelectedUpdateListener selectedUpdateListener) {
        this.selectedUpdateListener = selectedUpdateListener;
    }

    public void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.recipent_organ_view,this, true);
        m_Ltv_Left = (ListView) this.findViewById(R.id.organstruct_left);
        m_Ltv_Right = (ListView) this.findViewById(R.id.organstruct_right);

        // Left-pane touches go to the shared GestureDetector; when it returns true, the ListView
        // does not process that touch itself.
        m_Ltv_Left.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });
        m_datalist_Left = new ArrayList<>();
        this.m_left_selectedlist = new ArrayList<>();
        // The adapter keeps references to these lists, which is why updates refill them instead of
        // assigning new ones.
        m_Adapter_Left = new RecipientOrganLeftAdapter(mContext, m_datalist_Left, m_left_selectedlist);
        m_Adapter_Left.setUserInfo(token, tenantCode);
        m_Adapter_Left.setMultiselectable(multiselectable);
        m_Adapter_Left.setItemClickListener(itemClickListener);
        m_Adapter_Left.setCheckBoxSelectListener(this);
        m_Ltv_Left.setAdapter(m_Adapter_Left);

        m_datalist_Right = new ArrayList<>();
        this.m_right_selectedlist = new ArrayList<>();
        m_Adapter_Right = new RecipientOrganRightAdapter(mContext, m_datalist_Right, m_right_selectedlist);
        m_Adapter_Right.setUserInfo(token, tenantCode);
        m_Adapter_Right.setMultiselectable(multiselectable);
        m_Adapter_Right.setItemClickListener(itemClickListener);
        m_Adapter_Right.setCheckBoxSelectListener(this);
        m_Ltv_Right.setAdapter(m_Adapter_Right);

        this.setOrientation(VERTICAL);
    }

    public void setLeftOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        m_Ltv_Left.setOnItemClickListener(onItemClickListener);
    }

    public void setRightOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        m_Ltv_Right.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Only redraws, so callers change the lists first; clearSelectedLists, for one, notifies
     * nothing itself.
     */
    public void updateOrganStruct(){
        m_Adapter_Left.notifyDataSetChanged();
        m_Adapter_Right.notifyDataSetChanged();
    }

    /**
     * 重新加载接口
     * @param datalist_Left
     * @param datalist_Right
     */
    public void reloadOrganStruct(List<Node<RecipientBean>> datalist_Left, List<Node<RecipientBean>> datalist_Right){
        //刷新左侧部分数据
        setLeftLViewData(datalist_Left);
        // Selection is rebuilt from each node's own flag: a row counts as selected only when its
        // data is non-null and marked selected.
        setLeftSelectedStatusData(datalist_Left);

        //刷新右侧部分数据
        setRightViewData(datalist_Right);
        setRightSelectedStatusData(datalist_Right);
        updateOrganStruct();
    }

    /**
     * 加载左侧部分接口
     * @param datalist_Left
     */
    public void reloadLtOrganStruct(List<Node<RecipientBean>> datalist_Left, int position){
        //刷新左侧部分数据
        setLeftLViewData(datalist_Left);
        setLeftSelectedStatusData(datalist_Left);
        m_Adapter_Left.notifyDataSetChanged();
        // Scrolls after the refresh so the given row is in view.
        m_Ltv_Left.setSelection(position);
    }

    /**
     * 加载右侧部分接口
     * @param datalist_Right
     */
    public void reloadRtOrganStruct(List<Node<RecipientBean>> datalist_Right){
        //刷新右侧部分数据
        setRightViewData(datalist_Right);
        setRightSelectedStatusData(datalist_Right);
        m_Adapter_Right.notifyDataSetChanged();
    }

    /**
     * 数据源刷新
     */
    public void setLeftLViewData(List<Node<RecipientBean>> datalist_Left){
        // Replaces the contents in place; the argument must be non-null for addAll.
        if (m_datalist_Left.size() > 0){
            m_datalist_Left.clear();
        }
        m_datalist_Left.addAll(datalist_Left);
    }

    public void setLeftSelectedStatusData(List<Node<RecipientBean>> datalist_Left){
        if (m_left_selectedlist.size() > 0){
            m_left_selectedlist.clear();
        }
        for(Node<RecipientBean> node : datalist_Left){
            if (node.getData() != null && node.getData().isSelectStatus()){
                m_left_selectedlist.add(node);
            }
        }
    }

    public void setRightViewData(List<Node<RecipientBean>> datalist_Right){
        if (m_datalist_Right.size() > 0){
            m_datalist_Right.clear();
        }
        m_datalist_Right.addAll(datalist_Right);
    }

    public void setRightSelectedStatusData(List<Node<RecipientBean>> datalist_Right){
        if (m_right_selectedlist.size() > 0){
            m_right_selectedlist.clear();
        }
        for(Node<RecipientBean> node : datalist_Right){
            if (node.getData() != null && node.getData().isSelectStatus()){
                m_right_selectedlist.add(node);
            }
        }
    }

    /**
     * Marks the open left row, whose position and item the checkbox handling below depends on.
     */
    public void setLtSelectPosition(int position){
        m_Adapter_Left.setSelectedPosition(position);
        m_Adapter_Left.notifyDataSetChanged();
    }

    public void setRightViewAnim(){
        Animation anim = new Rotate3dAnimation(90, 0, 0.5f, 0.5f, 0.5f, false);
        anim.setDuration(200);
        // Each 200 ms rotation starts 0.1 of that duration, 20 ms, after the previous row's, top
        // row first.
        LayoutAnimationController controller = new LayoutAnimationController(anim, 0.1f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);

        m_Ltv_Right.setLayoutAnimation(controller);
    }

    /**
     * 更新右侧相关部分选择状态
     * @param isSelect
     */
    public void updateRightViewSelectedStatus(boolean isSelect){
        // Select-all or select-none for the right pane: true copies every right row into the
        // selection, and false leaves it empty.
        m_right_selectedlist.clear();
        if(isSelect){
            m_right_selectedlist.addAll(m_datalist_Right);
        }
        m_Adapter_Right.notifyDataSetChanged();
    }

    /**
     * 更新左边选择状态
     * 当右边全部选边时，则左边某个选项则更新必为选择状态
     */
    public void updateLeftViewSelectedStatus(){
        Node<RecipientBean> leftNode = m_Adapter_Left.getSelectedItem();
        // Equal sizes are read as everyone selected. With 5 people and 5 selected, the open left
        // row is added once, and contains prevents a duplicate. With 4 selected, it is removed. An
        // empty right pane also counts as fully selected.
        if(m_datalist_Right.size() == m_right_selectedlist.size()){
            if(!m_left_selectedlist.contains(leftNode))
                m_left_selectedlist.add(leftNode);
        }
        else{
            m_left_selectedlist.remove(leftNode);
        }
        m_Adapter_Left.notifyDataSetChanged();
    }

    /**
     * 清空选择列表状态
     */
    public void clearSelectedLists(){
        // The panes keep showing the old checks until updateOrganStruct or a reload notifies the
        // adapters.
        m_left_selectedlist.clear();
        m_right_selectedlist.clear();
    }

    @Override
    public void multiSelectEventLeft(Node<RecipientBean> conditionNode, int position) {
        // A left toggle spreads only when it is the open row and has children: its select flag is
        // then copied to every right row. selectedUpdateListener must be set before any checkbox
        // event, since it is called unguarded.
        if(position == m_Adapter_Left.getSelectedPosition() && conditionNode.getChildren().size() > 0){
            updateRightViewSelectedStatus(conditionNode.getData().isSelectStatus());
        }
        selectedUpdateListener.notifyUpdateMultiSelect();
    }

    @Override
    public void multiSelectEventRight(Node<RecipientBean> contactNode, int position) {
        // A right toggle can complete or break the open left row's all-selected state, so the left
        // pane is recomputed before the listener is told.
        this.updateLeftViewSelectedStatus();
        selectedUpdateListener.notifyUpdateMultiSelect();
    }

    @Override
    public void multiSelectEvent(List<Node<RecipientBean>> ltOrganDataList, int position) {

    }

}
