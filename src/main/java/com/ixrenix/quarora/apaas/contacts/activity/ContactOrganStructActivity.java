/*
 * Shows the organization tree as a stack of pages in a ViewFlipper, each page a
 * ContactOrganStructView with a left list and a right list. After the offline table check passes,
 * contacts load on a background thread and are linked into a tree of units and people on the main
 * thread. The root then goes to the presenter, which calls back into the update methods. Drilling
 * down pushes a page via createView; the back key, the home button or a rightward swipe pops one,
 * or closes the screen when only the first page remains. The presenter's current page must equal
 * the index of the shown flipper child.
 */
package com.ixrenix.quarora.apaas.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.ixrenix.apaas.engine.bizuiengine.offlinegate.OfflineGateCoordinator;
import com.ixrenix.apaas.engine.bizuiengine.offlinegate.OfflineGateDialog;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.apaas.contacts.ContactOfflineDependency;
import com.ixrenix.quarora.apaas.contacts.ContactOrganItemClickListener;
import com.ixrenix.quarora.apaas.contacts.ContactsDataGenerator;
import com.ixrenix.quarora.apaas.contacts.IContactOrganStruct;
import com.ixrenix.quarora.apaas.contacts.Node;
import com.ixrenix.quarora.apaas.contacts.OrganStructItemSelectListener;
import com.ixrenix.quarora.apaas.contacts.adapter.ContactOrganStructPresenter;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;
import com.ixrenix.quarora.apaas.contacts.view.ContactOrganStructView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactOrganStructActivity extends NavigationActivity implements IContactOrganStruct.view,OrganStructItemSelectListener,ContactOrganItemClickListener {

    /**
     * Null until the offline gate lets startInit run.
     */
    private ContactOrganStructPresenter mPresenter=null;
    private ViewFlipper mViewFlipper;
    private Node<ContactBean> mRootNode;
    /**
     * Written by ifAllCompany(List) and read by convertData2Node, so it must be computed first for
     * the same data.
     */
    public boolean ifAllCompany = false;
    private String multiselectable = "0";
    /**
     * Coordinates of the last touch-down, rounded to the nearest pixel; -1 before any touch.
     */
    private int initX=-1;
    private int initY=-1;

    /**
     * In pixels: a back swipe must move right more than 150 and vertically less than 100.
     */
    private static final int FLING_MIN_DISTANCE =100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_organstruct);
        initView();
        initData();
    }

    private void initView(){

        navigationBar.setTitle(MultiLanguageKt.translate(getResources().getString(R.string.organization)));
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        ContactOrganStructView view = new ContactOrganStructView(this,this);
        // This first page is child 0, the page that page number 0 in the presenter refers to.
        mViewFlipper.addView(view);
        if (multiselectable.equals("0")) {
        }

    }

    private void initData() {
        // Loading starts only after the offline table check: at once when nothing is missing,
        // otherwise from the dialog's continue choice, while its other choice closes the screen.
        OfflineGateCoordinator.INSTANCE.evaluateTables(ContactOfflineDependency.INSTANCE.getTABLES(), (missing) -> {
            if (missing == null) {
                startInit();
            } else {
                OfflineGateDialog.Companion.show(this, missing,
                        () -> { startInit(); return null; },
                        () -> { finish(); return null; });
            }
            return null;
        });
    }

    private void startInit() {
        mPresenter = new ContactOrganStructPresenter(this, this);
        init();
    }

    @Override
    protected void onDestroy() {
        OfflineGateDialog.Companion.dismissCurrent();
        super.onDestroy();
    }

    /**
     * True when at least one unit has no parent id, meaning the data holds a top-level unit; the
     * result is also stored in the field.
     */
    public boolean ifAllCompany(List<ContactBean> sortList){
        ifAllCompany = false;
        for(ContactBean temp : sortList){
            if("2".equals(temp.getType()) && temp.getParentNodeID() == null) {
                ifAllCompany = true;
            }
        }
        return ifAllCompany;
    }

    /**
     * Builds the tree in two passes and returns the root unit, or null when no unit qualifies, for
     * example when the list holds only people. People and units share one map keyed by contact id
     * or unit id, so a repeated key keeps only the later node; the LinkedHashMap keeps query
     * order, so children are attached in that order.
     */
    public Node<ContactBean> convertData2Node(List<ContactBean> data) {
        Node<ContactBean> rootNode = new Node<>();
        Map<String, Node<ContactBean>> convertCacheMap = new LinkedHashMap<>();
        String rootId = null;
        for (ContactBean contactBean : data) {
            Node<ContactBean> node = new Node<ContactBean>(contactBean);
            if (contactBean.getType().equals("1")) {
                convertCacheMap.put(contactBean.getContactId(), node);
            } else {
                convertCacheMap.put(contactBean.getNodeID(), node);
            }
        }

        // Each person is attached to the unit named by its node id and each unit to its parent
        // unit; a person whose unit is absent from the map stays detached and is unreachable from
        // the root.
        for (Node<ContactBean> cn : convertCacheMap.values()) {
            Node<ContactBean> parent  = new Node<>();
            Node<ContactBean> child = new Node<>();
            child = cn;

            if ("1".equals(cn.getData().getType())) {
                parent = convertCacheMap.get(cn.getData().getNodeID());
                if (parent != null){
                    child.setParent(parent);
                    parent.addChild(child);
                }
            } else {
                parent = convertCacheMap.get(cn.getData().getParentNodeID());
                // With a top-level unit present, only a unit whose parent id is null can be root,
                // so a unit pointing at an absent parent is left out; otherwise any unit whose
                // parent is absent becomes root. If several qualify, the last in map order wins.
                // Example: unit A with no parent, unit B under A and a person in B give root A,
                // child B, grandchild the person.
                if (ifAllCompany) {
                    if (parent != null) {
                        child.setParent(parent);
                        parent.addChild(child);
                    } else {
                        if (cn.getData().getParentNodeID() == null) {
                            rootId = cn.getData().getNodeID();
                        }
                    }
                } else {
                    if (parent != null) {
                        child.setParent(parent);
                        parent.addChild(child);
                    } else {
                        rootId = cn.getData().getNodeID();
                    }
                }
            }
        }

        rootNode = convertCacheMap.get(rootId);

        return rootNode;
    }

    public void init() {
        // The query runs off the main thread; tree building and view updates run back on the main
        // thread, and with no rows nothing is shown.
        Dispatcher.Companion.thread(() -> {
            List<ContactBean> contactData = ContactsDataGenerator.getContactData();
            Dispatcher.Companion.main(() -> {
                if (contactData != null && contactData.size() > 0) {
                    // Must precede convertData2Node, which reads the flag this sets.
                    ifAllCompany(contactData);
                    mRootNode = convertData2Node(contactData);
                    mPresenter.setRootNode(mRootNode);
                    ContactOrganStructView cov = (ContactOrganStructView) mViewFlipper.getChildAt(0);
                    // The first page starts with its first left item selected and page 0 current
                    // before the presenter fills the views.
                    cov.setLtSelectPosition(0);
                    mPresenter.setCurrentPage(0);
                    mPresenter.initContactData();
                }
                return null;
            });
            return null;
        });
    }

    /**
     * Pops one page, or closes the screen when only the first page is left.
     */
    private void onBackEvent(){
        int count = mViewFlipper.getChildCount();
        if(count == 1){
           finish();
        }
        else{

            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));

            mViewFlipper.showPrevious();

            int currentPage=mPresenter.getCurrentPage();
            // The page just left sits at currentPage; removing it and decrementing keeps page
            // number and child index equal, e.g. pages 0 and 1 with currentPage 1 leave only child
            // 0 with currentPage 0.
            mViewFlipper.removeViewAt(currentPage);
            mPresenter.setCurrentPage(--currentPage);
            //删除掉要回切的那个界面的选中状态（当前页已经是要回切的那页了，所以应该是当前页），并更新选中存储
            int count1 = mPresenter.getPreviousList().size() - 1;
            mPresenter.remvoePreviousStatus(count1);
            //更新选中状态
            count1 = mPresenter.getPreviousList().size() - 1;
            //获得父节点
            Node<ContactBean> node=mPresenter.getPreviousAreaNode(count1);
            // The presenter refills the page now shown from that saved node.
            mPresenter.loadPreContactData(node);
        }
    }

    @Override
    public void clickEvent(Node<ContactBean> node) {
        // The tapped node's bean goes to the detail screen as a serializable extra under
        // 'contactdetail'.
        Intent intent = new Intent(this, ContactsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("contactdetail", node.getData());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void updateAllView(List<Node<ContactBean>> leftNodeList, List<Node<ContactBean>> rightNodeList, int currentPage) {
        // Each update method targets the page at currentPage and does nothing while the flipper is
        // empty; this one passes its lists unsorted, unlike the left and right updates, which
        // order units before people.
        if (mViewFlipper.getChildCount() > 0) {
            ContactOrganStructView cov = (ContactOrganStructView) mViewFlipper.getChildAt(currentPage);
            cov.reloadOrganStruct(leftNodeList,rightNodeList);
        }
    }

    @Override
    public void updateRightView(List<Node<ContactBean>> rightNodeList, int currentPage) {
        if (mViewFlipper.getChildCount() > 0) {
            ContactOrganStructView cov = (ContactOrganStructView) mViewFlipper.getChildAt(currentPage);
            cov.reloadRtOrganStruct(sortNodeList(rightNodeList));
        }
    }

    @Override
    public void updateLeftView(List<Node<ContactBean>> leftNodeList, int position, int currentPage) {
        if (mViewFlipper.getChildCount() > 0) {
            ContactOrganStructView cov = (ContactOrganStructView) mViewFlipper.getChildAt(currentPage);
            cov.reloadLtOrganStruct(sortNodeList(leftNodeList),position);
        }
    }

    @Override
    public void updateLeftSelectItem(int position, int currentPage) {
        if (mViewFlipper.getChildCount() > 0) {
            ContactOrganStructView cov = (ContactOrganStructView) mViewFlipper.getChildAt(currentPage);
            cov.setLtSelectPosition(position);
        }
    }

    @Override
    public void createView() {
        // Adds the next page and counts it current before showNext, so the presenter's page number
        // matches the new child's index.
        ContactOrganStructView view = new ContactOrganStructView(this,this);
        mViewFlipper.addView(view);
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        mPresenter.setCurrentPage(mPresenter.getCurrentPage()+1);
        mViewFlipper.showNext();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed here; other keys return false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int viewCount=mViewFlipper.getDisplayedChild();
            onBackEvent();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like back.
        if(item.getItemId() == android.R.id.home){
            int viewCount=mViewFlipper.getDisplayedChild();
            onBackEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void leftItemClick(Node<ContactBean> node, int position) {
        // A null node is ignored; otherwise the item is highlighted and the right list animated
        // before the presenter reloads from that unit.
        ContactOrganStructView cov = (ContactOrganStructView) mViewFlipper.getChildAt(mPresenter.getCurrentPage());
        if (node != null) {
            cov.setLtSelectPosition(position);
            cov.setRightViewAnim();
            mPresenter.leftContactClick(node);
        }
    }

    @Override
    public void RightItemClick(Node<ContactBean> node, int position) {
        // Taps on a null node or a node without data are ignored.
        if (node != null && node.getData() != null) {
            mPresenter.rightContactClick(position, node);
        }
    }

    /**
     * Puts units before people, keeping their relative order; nodes of any other type are dropped.
     * Example: person c1, unit o1, person c2, unit o2 become o1, o2, c1, c2.
     */
    public List<Node<ContactBean>> sortNodeList(List<Node<ContactBean>> nodeList){
        List<Node<ContactBean>> sortList = new ArrayList<>();
        for(int i=0; i< nodeList.size(); i++){
            if(nodeList.get(i).getData().getType().equals("2")){
                sortList.add(nodeList.get(i));
            }
        }
        for(int i=0; i< nodeList.size(); i++){
            if(nodeList.get(i).getData().getType().equals("1")){
                sortList.add(nodeList.get(i));
            }
        }
        return sortList;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Adding 0.5 before truncating rounds non-negative coordinates to the nearest
                // pixel.
                initX=(int)(ev.getX()+0.5f);
                initY=(int)(ev.getY()+0.5f);
                break;
            case MotionEvent.ACTION_UP:
                //平移量
                int offsetX =  (int)(ev.getX()+0.5f) - initX;

                //y偏移量
                int offsetY= Math.abs((int)(ev.getY()+0.5f)-initY);

                // Example: down at (50, 200) and up at (220, 240) give offsetX 170, over 150, and
                // offsetY 40, under 100, so this counts as a back swipe. Returning true skips the
                // superclass dispatch, so child views never receive this release.
                if(offsetX > 0 && Math.abs(offsetX) > FLING_MIN_DISTANCE*1.5 && offsetY < FLING_MIN_DISTANCE){
                    onBackEvent();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
