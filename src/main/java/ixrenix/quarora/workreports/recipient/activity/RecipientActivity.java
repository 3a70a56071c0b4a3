/*
 * Hosts the recipient picker. It has a two-tab pager with a contact tab and an organization tab, a
 * bottom bar with a count label, a clear button and an OK button, and a strip listing the selected
 * names. The tree, the node lists and the listener are read from ActivityInnerService static
 * fields when the activity is constructed. Each tab reports its selection through
 * notifyContactDataSelect or notifyOrgDataSelect. The activity keeps that list as selectNodes,
 * updates the count and the name strip, and refreshes the other tab so both show the same choice.
 * OK hands selectNodes to the listener, and tapping the name strip opens the confirm screen, whose
 * result comes back through both notify methods.
 */
package ixrenix.quarora.workreports.recipient.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import ixrenix.quarora.workreports.ActivityInnerService;
import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.NoSlideViewPage;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.adapter.TabFragmentAdapter;
import ixrenix.quarora.workreports.recipient.interfaces.IContactSelectedDataListener;
import ixrenix.quarora.workreports.recipient.interfaces.IOrganSelectedDataListener;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientSelectListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.view.ConfirmReipientManager;

public class RecipientActivity extends NavigationActivity implements IContactSelectedDataListener,IOrganSelectedDataListener
{

	private TabLayout tabLayout;
	private NoSlideViewPage viewPager;

	private ImageView back;//返回
	private TabFragmentAdapter tabFragmentAdapter;//适配器

	/**
	 * Copy of the list last shown in the name strip, or an empty list when nothing is selected.
	 */
	public List<Node<RecipientBean>> allSelectNameList = new ArrayList<>();

	/**
	 * These fields copy the ActivityInnerService references at construction, so later reassignment
	 * of those static fields is not picked up by this activity.
	 */
	public List<Node<RecipientBean>> allRecipient = ActivityInnerService.recipientBeanList;
	public List<Node<RecipientBean>> selectNodes = ActivityInnerService.selectNodes;
	public Node<RecipientBean> rootNode = ActivityInnerService.rootNode;

	private String token;
	private String tenantCode;

	private TextView mtvCancel;//清空
	private TextView mtvDetermine;//确定
	private TextView mtvSelectResult;//选择结果文字

	private RecipientSelectListener recipientSelectListener = ActivityInnerService.selectListener;

	private TextView showSelectName;
	private String allSelectNameTemp = "";

	public List<Node<RecipientBean>> getAllRecipient(){
		return allRecipient;
	}

	public List<Node<RecipientBean>> getSelectNodes(){
		return selectNodes;
	}

	public Node<RecipientBean> getRootNode(){
		return rootNode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recipient_tabview);

		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

		showSelectName =  findViewById(R.id.rl_select_view);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(MultiLanguageKt.translate("接收人"));
		navigationBar.setTitle(MultiLanguageKt.translate("接收人"));

		viewPager = (NoSlideViewPage) findViewById(R.id.viewpager);
		back = (ImageView) findViewById(R.id.recipent_back);

		token=getIntent().getStringExtra("token");
		tenantCode=getIntent().getStringExtra("tenantCode");

		// An empty list replaces a null so that later size and clear calls work.
		if (selectNodes == null) {
			selectNodes = new ArrayList<>();
		}

		tabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager(), this,token,tenantCode);
		viewPager.setAdapter(tabFragmentAdapter);

		// Both fragments report selection changes back to this activity, which then syncs the
		// other tab.
		tabFragmentAdapter.getContactFragment().setIContactSelectedDataListener(this);
		tabFragmentAdapter.getOrganFragment().setIOrganSelectedDataListener(this);


		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		back.setOnClickListener(new OnSafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				finish();
			}
		});

		mtvSelectResult = (TextView) findViewById(R.id.tv_select_result);//选中n个文本控件

		mtvDetermine = (TextView) findViewById(R.id.tv_ok);//确定
		mtvDetermine.setText(MultiLanguageKt.translate("确定"));

		mtvCancel = (TextView) findViewById(R.id.tv_cancel);//清空
		mtvCancel.setText(MultiLanguageKt.translate("清空"));

		StringBuffer sbResult = new StringBuffer();

		sbResult.append(MultiLanguageKt.translate("已选"));
		sbResult.append(":");
		sbResult.append("   ");
		sbResult.append(selectNodes == null?"0":selectNodes.size());
		String sellectNum = sbResult.toString();
		// The split index sits just after the first colon. The label before it takes the title
		// style, while the spaces, the count and the appended "个" take the subtitle style.
		setSelectedResultDisplay(sellectNum, sellectNum.indexOf(":") + 1);
		showSelectedNameDisplay(selectNodes);
		mtvDetermine.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//确定事件
				recipientSelectListener.onRecipientSelect(selectNodes);
				finish();
			}
		});

		mtvCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//取消 恢复默认状态
				RecipientContactFragment recipientContactFragment = (RecipientContactFragment) tabFragmentAdapter.getItem(0);
				recipientContactFragment.cancelSelectNodes();

				RecipientOrganFragment recipientOrganFragment = (RecipientOrganFragment) tabFragmentAdapter.getItem(1);
				recipientOrganFragment.cancelOrgStructSelected();

				StringBuffer sbResult = new StringBuffer();

				sbResult.append(MultiLanguageKt.translate("已选"));
				sbResult.append(":");
				sbResult.append("   ");
				sbResult.append(0);
				String sellectNum = sbResult.toString();
				setSelectedResultDisplay(sellectNum, sellectNum.indexOf(":") + 1);
				showSelectedNameDisplay(new ArrayList<Node<RecipientBean>>());
				// Every node under the root then loses selectStatus, and selectNodes is cleared in
				// place. Clearing in place also empties any other holder of the same list object,
				// such as ActivityInnerService.selectNodes while it has not been replaced.
				cancelSelectNodes();
				selectNodes.clear();
			}
		});

		showSelectName.setOnClickListener(view -> {

			ConfirmReipientManager.INSTANCE.startActivity(this, false, selectNodes, selected -> {

				// The size check below reads the old selectNodes, so it must run before the
				// assignment. The contact tab's select-all state stays set only when the count is
				// unchanged, and an empty result always clears it.
				if(selected.isEmpty()){
					((RecipientContactFragment) tabFragmentAdapter.getItem(0)).changeSelect(false);//人员选择状态重置

				}else {
					//要是已经选择的人员数量跟之前的不一样以增加或删除了人员 需要将全选的话的变成不全选

					((RecipientContactFragment) tabFragmentAdapter.getItem(0)).changeSelect(selectNodes.size() == selected.size());//人员选择状态重置
				}

				// The confirmed list becomes selectNodes. The labels and both tabs are then
				// refreshed through the same paths a tab uses.
				selectNodes = selected ;
				notifyContactDataSelect(selected);
				notifyOrgDataSelect(selectNodes);

			});
		});

		// The OK button starts clickable, with the clear button visible.
		setDetermineClickStatus(true);
	}

	/**
	 * Returns a new list of the type "1" nodes from allRecipient, in their original order.
	 */
	public List<Node<RecipientBean>> getRecipientContact(){
		List<Node<RecipientBean>> selectRecipients = new ArrayList<>();
		List<Node<RecipientBean>> recipients = allRecipient;
		for(Node<RecipientBean> contact : recipients){
			if(contact.getData().getType().equals("1")){//如果是人员
				selectRecipients.add(contact);
			}
		}
		return selectRecipients;
	}

	public void setSelectedResultDisplay(String result,int indexSplit) {
		// The unit suffix is appended after the count, so it always falls in the second span.
		SpannableString ss = hightLightDisplayString(result + "个", indexSplit, this);
		mtvSelectResult.setText(ss, TextView.BufferType.SPANNABLE);
	}


	/**
	 * 将传入的text 分割成两部分,split点之前的和小于split的,使之以不同的style显示・
	 * @param splitIndex 两部分的分割点
	 */
	public static SpannableString hightLightDisplayString(String text,int splitIndex,Context ctx){
		// Expects 0 <= splitIndex <= text.length(). Characters before the index get
		// title_name_style and the rest get subtitle_name_style.
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new TextAppearanceSpan(ctx,R.style.title_name_style),0,splitIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new TextAppearanceSpan(ctx,R.style.subtitle_name_style),splitIndex,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 *
	 * @param bCanClick 确定按钮是否可以点击
	 */
	public void setDetermineClickStatus(boolean bCanClick) {
		// The clickable state also drives the button background and whether the clear button is
		// shown.
		if (bCanClick) {
			mtvDetermine.setClickable(true);
			mtvDetermine.setBackgroundResource(R.drawable.recipient_ok_shape);
			mtvCancel.setVisibility(View.VISIBLE);
		}else {
			mtvDetermine.setClickable(false);
			mtvDetermine.setBackgroundResource(R.drawable.recipient_not_shape);
			mtvCancel.setVisibility(View.GONE);
		}
	}


	/**
	 * Resets selectStatus on every descendant of the root using an explicit stack, one top-level
	 * subtree at a time. The root's own flag is left as it is, and a root without children changes
	 * nothing.
	 */
	private void cancelSelectNodes(){
		if(rootNode != null && rootNode.getChildren() != null && rootNode.getChildren().size() > 0){
			List<Node<RecipientBean>> childrenNodes = rootNode.getChildren();
			Stack<Node<RecipientBean>> rootNodeStack = new Stack<Node<RecipientBean>>();
			for(Node<RecipientBean> childNode: childrenNodes){
				rootNodeStack.push(childNode);
				while (!rootNodeStack.isEmpty()){
					Node<RecipientBean> currentNode = rootNodeStack.pop();
					currentNode.getData().setSelectStatus(false);

					List<Node<RecipientBean>> children = currentNode.getChildren();
					if(children.size() > 0){
						for(Node<RecipientBean> child: children){
							rootNodeStack.push(child);
						}
					}
				}
				rootNodeStack.clear();

			}


		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the first tab closes the activity, and on any other tab moves the task to the
		// background. Both branches return false without passing the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewPager.getCurrentItem() == 0) {
				finish();
			} else {
				moveTaskToBack(false);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void notifyContactDataSelect(List<Node<RecipientBean>> selectNodes) {
		this.selectNodes = selectNodes;
		StringBuffer sbResult = new StringBuffer();

		sbResult.append(MultiLanguageKt.translate("已选"));
		sbResult.append(":");
		sbResult.append("   ");
		sbResult.append(selectNodes.size());
		String sellectNum = sbResult.toString();
		setSelectedResultDisplay(sellectNum, sellectNum.indexOf(":") + 1);
		((RecipientOrganFragment)tabFragmentAdapter.getOrganFragment()).refreshView(selectNodes);
		//设置选择结果条目实现在一行显示
		showSelectedNameDisplay(this.selectNodes);
	}

	//在选择结果条选择结果一行显示
	private void showSelectedNameDisplay(List<Node<RecipientBean>> selectedNodes){
		// Builds "name-station" pairs joined by commas with no trailing comma; for example, two
		// nodes give "A-Sales,B-Ops". An empty list shows the gray placeholder instead.
		allSelectNameTemp = "";
		if(selectedNodes.size() == 0){
			showSelectName.setText("暂未选择人员");
			showSelectName.setTextColor(getResources().getColor(R.color.gray_66));
			allSelectNameList = new ArrayList<>();
			return;
		}
		for(int i=0;i<selectedNodes.size();i++){
			if(i != selectedNodes.size()-1){
				allSelectNameTemp += selectedNodes.get(i).getData().getName() + "-" + selectedNodes.get(i).getData().getStation() + ",";
			}else{
				allSelectNameTemp += selectedNodes.get(i).getData().getName() + "-" + selectedNodes.get(i).getData().getStation();
			}
		}
		showSelectName.setText(allSelectNameTemp);
		showSelectName.setTextColor(getResources().getColor(R.color.workreport_blue));

		allSelectNameList = new ArrayList<>(selectedNodes);
	}

	@Override
	public void notifyOrgDataSelect(List<Node<RecipientBean>> selectNodes) {
		this.selectNodes = selectNodes;
		StringBuffer sbResult = new StringBuffer();

		sbResult.append(MultiLanguageKt.translate("已选"));
		sbResult.append(":");
		sbResult.append("   ");
		sbResult.append(selectNodes.size());
		String sellectNum = sbResult.toString();
		setSelectedResultDisplay(sellectNum, sellectNum.indexOf(":") + 1);
		//设置选择结果条目实现在一行显示
		showSelectedNameDisplay(this.selectNodes);
		((RecipientContactFragment)tabFragmentAdapter.getContactFragment()).refreshView(selectNodes);
	}

	@Override
	public void onClickLeftButton() {
		// The navigation bar's back button closes the screen without reporting the selection to
		// the listener.
		super.onClickLeftButton();
		finish();
	}
}
