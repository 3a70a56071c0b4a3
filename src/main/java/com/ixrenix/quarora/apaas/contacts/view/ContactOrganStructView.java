/*
 * Shows an organisation structure as two RecyclerViews, each with its own adapter. Each adapter is
 * built over a data list and a selection list that this view creates and keeps. The reload methods
 * replace the contents of those same lists in place and then notify the adapters, so the adapters
 * never need new list objects. The selection lists are only ever cleared here. Both adapters share
 * the multiselect flag and the click listener given to the constructor.
 */
package com.ixrenix.quarora.apaas.contacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.apaas.contacts.ContactOrganItemClickListener;
import com.ixrenix.quarora.apaas.contacts.Node;
import com.ixrenix.quarora.apaas.contacts.adapter.ContactOrganLeftAdapter;
import com.ixrenix.quarora.apaas.contacts.adapter.ContactOrganRightAdapter;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;
import com.ixrenix.quarora.cascade.utils.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContactOrganStructView extends LinearLayout{
    private RecyclerView m_Ltv_Left;
    private RecyclerView m_Ltv_Right;
    private ContactOrganLeftAdapter m_Adapter_Left;
    private ContactOrganRightAdapter m_Adapter_Right;
    private List<Node<ContactBean>> m_datalist_Left;
    private List<Node<ContactBean>> m_right_selectedlist;
    private List<Node<ContactBean>> m_datalist_Right;
    private List<Node<ContactBean>> m_left_selectedlist;
    private LinearLayout mParentLayout;
    private Context mContext;
    /**
     * This flag is handed to both adapters in initView; nothing in this class changes it
     * afterwards.
     */
    private String multiselectable ="0";
    /**
     * This stays null with the three-argument constructor, because only the two-argument
     * constructor sets it.
     */
    private ContactOrganItemClickListener itemClickListener;


    /**
     * The superclass receives context, but inflation and both adapters use context1.
     */
    public ContactOrganStructView(Context context, AttributeSet attrs, Context context1) {
        super(context, attrs);
        this.mContext = context1;
        initView();
    }
    public ContactOrganStructView(Context context, ContactOrganItemClickListener itemClickListener) {
        super(context);
        this.mContext = context;
        this.itemClickListener = itemClickListener;
        initView();
    }

    /**
     * The data and selection lists are created before their adapters because the adapters receive
     * these references. itemClickListener is read here, so it must already be assigned when
     * initView runs.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_contact_organstruct, this, true);

        m_Ltv_Left = findViewById(R.id.organstruct_left);
        m_Ltv_Right = findViewById(R.id.organstruct_right);
        m_datalist_Left = new ArrayList<>();
        m_left_selectedlist = new ArrayList<>();
        m_Adapter_Left = new ContactOrganLeftAdapter(mContext, m_datalist_Left,m_left_selectedlist);
        m_Adapter_Left.setMultiselectable(multiselectable);
        m_Adapter_Left.setItemClickListener(itemClickListener);
        m_Ltv_Left.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        m_Ltv_Left.setAdapter(m_Adapter_Left);


        m_datalist_Right = new ArrayList<>();
        m_right_selectedlist = new ArrayList<>();
        m_Adapter_Right = new ContactOrganRightAdapter(mContext, m_datalist_Right,m_right_selectedlist);
        m_Adapter_Right.setMultiselectable(multiselectable);
        m_Adapter_Right.setItemClickListener(itemClickListener);
        m_Ltv_Right.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        m_Ltv_Right.setAdapter(m_Adapter_Right);

        setOrientation(VERTICAL);




    }

    public void updateOrganStruct(){
        m_Adapter_Left.notifyDataSetChanged();
        m_Adapter_Right.notifyDataSetChanged();
    }

    /**
     * The selected-status setters ignore their argument and only clear. After a reload, neither
     * side's selection list holds any node.
     */
    public void reloadOrganStruct(List<Node<ContactBean>> nodes_left,List<Node<ContactBean>> nodes_right){
        setLeftLViewData(nodes_left);
        setLeftSelectedStatusData(nodes_left);
        setRightViewData(nodes_right);
        setRightSelectedStatusData(nodes_right);
        updateOrganStruct();
    }

    /**
     * requireNonNull throws if the left list has no layout manager; initView sets one. The scroll
     * happens before the data change is announced.
     */
    public void reloadLtOrganStruct(List<Node<ContactBean>> nodes_left, int pos) {
        setLeftLViewData(nodes_left);
        setLeftSelectedStatusData(nodes_left);
        Objects.requireNonNull(m_Ltv_Left.getLayoutManager()).scrollToPosition(pos);
        m_Adapter_Left.notifyDataSetChanged();
    }
    public void reloadRtOrganStruct(List<Node<ContactBean>> nodes_right){
        setRightViewData(nodes_right);
        setRightSelectedStatusData(nodes_right);
        m_Adapter_Right.notifyDataSetChanged();
    }




    /**
     * Clearing and refilling the list keeps the same instance the left adapter holds. addAll
     * throws if nodes_left is null.
     */
    public void setLeftLViewData(List<Node<ContactBean>> nodes_left) {
        if(m_datalist_Left.size()>0) {
            m_datalist_Left.clear();
        }
        m_datalist_Left.addAll(nodes_left);

    }

    /**
     * The parameter shadows the field and is not read. Only the field is cleared.
     */
    public void setLeftSelectedStatusData(List<Node<ContactBean>> m_left_selectedlist){
        if(this.m_left_selectedlist.size()>0){
            this.m_left_selectedlist.clear();
        }
    }

    /**
     * This works like setLeftLViewData for the right adapter's list instance.
     */
    public void setRightViewData(List<Node<ContactBean>> nodes) {
        if(m_datalist_Right.size()>0) {
            m_datalist_Right.clear();
        }
        m_datalist_Right.addAll(nodes);
    }

    public void setRightSelectedStatusData(List<Node<ContactBean>> right_selectedlist){
        if(m_right_selectedlist.size() > 0){
            m_right_selectedlist.clear();
        }
    }


    /**
     * The selected position is stored in the left adapter, and the whole left list redraws to show
     * it.
     */
    public void setLtSelectPosition(int pos) {
        m_Adapter_Left.setSelectedPosition(pos);
        m_Adapter_Left.notifyDataSetChanged();
    }

    /**
     * Each child of the right list starts 0.1 × 200 ms = 20 ms after the previous one, in child
     * order. The animation plays when the list next runs its layout animation.
     */
    public void setRightViewAnim(){
        Animation animation = new Rotate3dAnimation(90, 0,0.5f, 0.5f, 0.5f,  false);
        animation.setDuration(200);
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.1f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        m_Ltv_Right.setLayoutAnimation(controller);


    }

}
