/*
 * Lets the user walk an organisation tree as stacked pages in a ViewFlipper that belongs to the
 * host activity's layout, each page a RecipientOrganContentView with a left and a right list.
 * RecipientOrganPresenter decides what each page shows and calls back through the
 * IRecipientOrgan.view methods. Going deeper calls createView, which adds a page and advances the
 * presenter's current page. Back (key release, home button, or a rightward fling) removes the top
 * page and has the presenter reload the parent. Selection is kept on the nodes under rootNode and
 * is re-collected and forwarded to IOrganSelectedDataListener after each change.
 */
package ixrenix.quarora.workreports.recipient.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.ixrenix.apaas.widget.view.QuaroraBaseFragment;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.RecipientConvertModel;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.RecipientOrganPresenter;
import ixrenix.quarora.workreports.recipient.interfaces.IOrganSelectedDataListener;
import ixrenix.quarora.workreports.recipient.interfaces.IRecipientOrgan;
import ixrenix.quarora.workreports.recipient.interfaces.ISelectedUpdateListener;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientOrganItemClickListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.recipient.view.RecipientOrganContentView;

/**
 * @package: ixrenix.quarora.workreports.recipient.activity
 */

public class RecipientOrganFragment extends QuaroraBaseFragment implements IRecipientOrgan.view, ISelectedUpdateListener, RecipientOrganItemClickListener {
	/**
	 * Minimum horizontal travel in pixels, the unit MotionEvent.getX reports, for a fling to count
	 * as back.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private Node<RecipientBean> rootNode;
	/**
	 * The flipper is in the activity's layout, not this fragment's view, and its child index must
	 * equal the presenter's current page.
	 */
	public ViewFlipper mViewFlipper;
	private GestureDetector mDetector;
	private IOrganSelectedDataListener iOrganSelectedDataListener;
	private List<Node<RecipientBean>> selectNodeList;
	private List<Node<RecipientBean>> recipientBeanList;
	private RecipientOrganPresenter mPresenter = null;
	private String token;
	private String tenantCode;
	private View view;
	/**
	 * "0" makes onActivityCreated size the flipper to wrap content with zero margins.
	 */
	private String multiselectable = "0";

	@Override
	protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_organ, null);
		mViewFlipper = (ViewFlipper) getActivity().findViewById(R.id.viewFlipper);
		// The detector is created here because onActivityCreated passes it into the first page.
		mDetector = new GestureDetector(getContext(), new MyGestureListener(getContext()));

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mDetector.onTouchEvent(event);
			}
		});
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		recipientBeanList = ((RecipientActivity) getActivity()).getAllRecipient();
		selectNodeList = ((RecipientActivity) getActivity()).getSelectNodes();
		// All three come from the host, which must be a RecipientActivity.
		rootNode = ((RecipientActivity) getActivity()).getRootNode();

	}

	/**
	 * 初始化界面
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mViewFlipper = (ViewFlipper) getActivity().findViewById(R.id.viewFlipper);
		RecipientOrganContentView contentView = new RecipientOrganContentView(getActivity(), mDetector, this, token, tenantCode);
		contentView.setSelectedUpdateListener(this);
		// The first page becomes child 0, which initData addresses directly.
		mViewFlipper.addView(contentView);

		if (multiselectable.equals("0")) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			mViewFlipper.setLayoutParams(params);
		}

		initData();
	}

	private void initData() {
		mPresenter = new RecipientOrganPresenter(this, getContext());
		mPresenter.setRootNode(rootNode);
		((RecipientOrganContentView) (mViewFlipper.getChildAt(0))).setLtSelectPosition(0);
		mPresenter.setCurrentPage(0);

		// Replaces the list taken in onAttach with the selection found by walking the tree under
		// rootNode.
		selectNodeList = RecipientConvertModel.getSelectNodes(rootNode);
		mPresenter.initContactData();
	}

	public void setUserInfo(String token, String tenantCode) {
		this.token = token;
		this.tenantCode = tenantCode;
	}

	/**
	 * 反选nodes全部节点
	 */
	public void cancelOrgStructSelected() {
		// Clears the selection only on the page currently shown.
		if (mViewFlipper.getChildCount() > 0) {
			RecipientOrganContentView currentView = (RecipientOrganContentView) (mViewFlipper.getChildAt(mPresenter.getCurrentPage()));
			currentView.clearSelectedLists();
			currentView.updateOrganStruct();
		}
	}

	/**
	 * 响应返回事件
	 */
	private void onBackEvent() {
		// With only the root page left, back closes the activity.
		if (mViewFlipper.getChildCount() == 1) {
			getActivity().finish();
		} else {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out));
			// The previous page is shown before the top one is removed, so the shown child is
			// never the one removed. For example, with pages 0, 1 and 2 on page 2, page 1 is
			// shown, child 2 is removed and the current page becomes 1.
			mViewFlipper.showPrevious();
			int currentPage = mPresenter.getCurrentPage();
			mViewFlipper.removeViewAt(currentPage);
			mPresenter.setCurrentPage(currentPage - 1);

			// The presenter's previous list is a stack of visited areas: the last entry is
			// dropped, and the new last one is the parent that gets reloaded.
			int previousIndex = mPresenter.getPreviousList().size() - 1;
			mPresenter.remvoePreviousStatus(previousIndex);

			int currentSelect = mPresenter.getPreviousList().size() - 1;
			Node<RecipientBean> parentNode = mPresenter.getPreviousAreaNode(currentSelect);
			mPresenter.loadPreData(parentNode);
		}

	}

	@Override
	public void updateAllView(List<Node<RecipientBean>> ltData, List<Node<RecipientBean>> rtData, int currentPage) {
		// updateAllView passes data on unsorted, while the left and right updates below put
		// departments first.
		if (mViewFlipper.getChildCount() > 0) {
			RecipientOrganContentView currentView = (RecipientOrganContentView) (mViewFlipper.getChildAt(currentPage));
			if (currentView != null) {
				currentView.reloadOrganStruct(ltData, rtData);
			}
		}
	}

	@Override
	public void updateRightView(List<Node<RecipientBean>> rtData, int currentPage) {
		if (mViewFlipper.getChildCount() > 0) {
			((RecipientOrganContentView) (mViewFlipper.getChildAt(currentPage))).reloadRtOrganStruct(sortNodeList(rtData));
		}
	}

	@Override
	public void updateLeftView(List<Node<RecipientBean>> ltData, int selectPosition, int currentPage) {
		if (mViewFlipper.getChildCount() > 0) {
			((RecipientOrganContentView) (mViewFlipper.getChildAt(currentPage))).reloadLtOrganStruct(sortNodeList(ltData), selectPosition);
		}
	}

	@Override
	public void updateLeftSelectItem(int position, int page) {
		if (mViewFlipper.getChildCount() > 0) {
			((RecipientOrganContentView) (mViewFlipper.getChildAt(page))).setLtSelectPosition(position);
		}
	}

	@Override
	public void createView() {
		// The new page is added at the end, and the current page is advanced before showNext so
		// the presenter and flipper indexes stay equal.
		RecipientOrganContentView contentView = new RecipientOrganContentView(getContext(), mDetector, this, token, tenantCode);
		contentView.setSelectedUpdateListener(this);
		mViewFlipper.addView(contentView);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out));

		mPresenter.setCurrentPage(mPresenter.getCurrentPage() + 1);
		mViewFlipper.showNext();
	}

	@Override
	public void notifyContactSelect(List<Node<RecipientBean>> selectNodes) {

	}

	@Override
	public void notifyUpdateMultiSelect() {
		// Re-collects selection from the whole tree, not only the current page.
		selectNodeList = RecipientConvertModel.getSelectNodes(rootNode);
		if (iOrganSelectedDataListener != null) {
			iOrganSelectedDataListener.notifyOrgDataSelect(selectNodeList);
		}
	}

	@Override
	public void leftItemClick(Node<RecipientBean> node, int page) {
		// The second argument is used as the left list's selected position; a null node is
		// ignored.
		RecipientOrganContentView currentView = (RecipientOrganContentView) (mViewFlipper.getChildAt(mPresenter.getCurrentPage()));
		if (node != null) {
			currentView.setLtSelectPosition(page);
			currentView.setRightViewAnim();
			mPresenter.leftContactClick(node);
		}
	}

	@Override
	public void RightItemClick(Node<RecipientBean> node, int position) {
		if (node == null || node.getData() == null) {
			return;
		}
		mPresenter.rightContactClick(position, node);
	}

	@Override
	public void updateSelectViewStatus(List<Node<RecipientBean>> selectlist) {
	}

	/**
	 * 排序list，部门在前，人员在后
	 */
	public List<Node<RecipientBean>> sortNodeList(List<Node<RecipientBean>> rtData) {
		// Two passes put type "2" (departments) before type "1" (people), each in its original
		// order, and drop any other type. For example, [p1(1), d1(2), p2(1), x(3)] becomes [d1,
		// p1, p2].
		List<Node<RecipientBean>> newList = new ArrayList<>();
		for (int i = 0; i < rtData.size(); i++) {
			if (rtData.get(i).getData().getType().equals("2")) {
				newList.add(rtData.get(i));
			}
		}
		for (int i = 0; i < rtData.size(); i++) {
			if (rtData.get(i).getData().getType().equals("1")) {
				newList.add(rtData.get(i));
			}
		}
		return newList;
	}

	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		Context context;
		GestureDetector gDetector;

		public MyGestureListener(Context context) {
			this.context = context;
		}

		@Override
		public boolean onFling(MotionEvent historyMotionEvent, MotionEvent currentMotionEvent, float velocityX, float velocityY) {
			boolean result = false;
			if (historyMotionEvent != null && currentMotionEvent != null) {
				float dX = historyMotionEvent.getX() - currentMotionEvent.getX();
				float dY = historyMotionEvent.getY() - currentMotionEvent.getY();
				if (Math.abs(dY) < Math.abs(dX)) {
					if ((historyMotionEvent.getX() - currentMotionEvent.getX() < -FLING_MIN_DISTANCE)) {
						// Fling right
						if (mViewFlipper.getDisplayedChild() != 0) {
							onBackEvent();
							result = true;
						}
					}
				}
			}
			return result;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// onTouch returns the detector's result, so false here would turn down ACTION_DOWN and
			// the view would get none of the later events needed to detect a fling.
			return true;//必须要返回true
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		// The view must be focusable and focused, or its key listener never sees the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only on release handles one press once, not on both down and up.
				if (event.getAction() == KeyEvent.ACTION_UP) {//只处理抬起
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						onBackEvent();
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar's home button acts like back.
		if (id == android.R.id.home) {
			onBackEvent();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void setIOrganSelectedDataListener(IOrganSelectedDataListener iOrganSelectedDataListener) {
		this.iOrganSelectedDataListener = iOrganSelectedDataListener;
	}

	public void refreshView(List<Node<RecipientBean>> nodes) {
		if (nodes != null && nodes.size() > 0) {
			// Marks the given nodes in the full recipient list, re-collects selection from the
			// tree and reloads the presenter data. A null or empty list instead clears the current
			// page.
			RecipientConvertModel.updateSelectNodes(nodes, recipientBeanList);
			selectNodeList = RecipientConvertModel.getSelectNodes(rootNode);
			mPresenter.initContactData();
		} else {
			cancelOrgStructSelected();
		}

	}

}
