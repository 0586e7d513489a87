package com.nhn.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nhn.android.adapter.FavoritesAdapter;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.phrasebook.R;
import com.nhn.util.Util;

/**
 * List whose rows can be dragged by their drag handle. The dragged item leaves the adapter on
 * touch-down, and on drop only the database order is changed before the handler is notified.
 */
public class DraggingListView extends ListView {
	private RelativeLayout mBeforeOverredItem; // 이전에 DraggingOverItem 이었던 아이템
	private int mBeforeY; // 이전 Y 좌표
	private RelativeLayout mCurrentOverringItem; // 드래깅 원형과 겹쳐지고 있는 개별 아이템
	private int mCurrentdraggingPosition; // currentDraggingPosition
	private int mDownScrollBounce; // bottom 쪽을 스크롤 할 시작 될 기준점
	private int mDragOffset; // Relative to screen where the list item biginDrag
	private int mDragPoint; // 터치한 지점의 아이템 내 Y 좌표
	private ExamSentence mDraggedItemSrcContent; // 드래깅한 아이템의 속한 Content 객체
	private int mDraggedItemSrcPosition; // 드래깅한 아이템의 초기 포지션
	private ImageView mDraggingItemImageView; // 드래그에 사용되는 ImageView
	private Handler mHandler;
	private boolean mIsInsertBeforeTarget; // 드래깅이 일어난 후 넣어질 위치가 타깃의 이전 포지션인지 이후인지
	private ViewGroup mItemViewForDragging;
	private int mUpScrollBounce; // top 쪽을 스크롤 할 시작 될 기준점
	private WindowManager mWindowManager; // 드래그에 사용되는 ImageView 를 그리기 위한 windowManager
	private WindowManager.LayoutParams mWindowParams; // windowParam
	private int mDragCount = 0;
	/**
	 * Height of the gap shown as padding where the item would land. Once a drag starts it becomes
	 * the dragged row's bitmap height.
	 */
	private int mPaddingSpace = Util.dipToPixel(60);
	private Context mContext;
	private int mScaledTouchSlop;// 스크롤이 발생하기 위한 근접 range 감지 값

	public DraggingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// The source position is stored even when invalid, so later MOVE/UP checks see
			// INVALID_POSITION and fall back to normal list handling.
			mCurrentdraggingPosition = pointToPosition(x, y);
			mDraggedItemSrcPosition = mCurrentdraggingPosition;
			if (mCurrentdraggingPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			// Item ItemView
			mItemViewForDragging = (ViewGroup) getChildAt(mCurrentdraggingPosition - getFirstVisiblePosition());
			// mDragPoint is the finger's offset inside the row and mDragOffset is the list's
			// screen top. Example: touch y=150 in a row with top 120 gives 30; raw Y 400 gives
			// 250; the image then sits at 150-30+250=370.
			mDragPoint = y - mItemViewForDragging.getTop();
			mDragOffset = (int) (ev.getRawY() - y);
			// drawable icon
			View dragger = mItemViewForDragging.findViewById(R.id.drag_list_item_image);
			// A drag starts only from a touch right of the visible drag handle's left edge; any
			// other touch keeps normal item clicks.
			if (dragger != null && dragger.getVisibility() == View.VISIBLE && x > dragger.getLeft()) {
				// bypass OnItemClicked
				if (getChildCount() > 1) {// 드래그 할 아이템이 있어야 한다.
					// These are the auto-scroll bounds, kept a touch slop away from the start
					// point so the first move does not scroll. Example: height 900, y=100, slop 16
					// gives an upper bound of 84 and a lower bound of 600.
					mUpScrollBounce = Math.min(y - mScaledTouchSlop, getHeight() / 3);
					mDownScrollBounce = Math.max(y + mScaledTouchSlop, getHeight() * 2 / 3);
					mItemViewForDragging.setDrawingCacheEnabled(true);
					// Copy the cache so the floating image keeps its pixels after caching is
					// turned off in onDrop.
					Bitmap bitMapForDragging = Bitmap.createBitmap(mItemViewForDragging.getDrawingCache());
					if (bitMapForDragging.getHeight() > 0)
						mPaddingSpace = bitMapForDragging.getHeight();
					prepareImageViewForDragging(bitMapForDragging, y);// WindowManager 에 드래그 이미지를 띄움
					FavoritesAdapter favoritesAdapter = (FavoritesAdapter) getAdapter();
					mDraggedItemSrcContent = (ExamSentence) favoritesAdapter.getItem(mDraggedItemSrcPosition);
					// From here on, positions refer to the list without the dragged item.
					favoritesAdapter.deleteItemAtPostion(mDraggedItemSrcPosition);
					mBeforeOverredItem = (RelativeLayout) getChildAt(mCurrentdraggingPosition - getFirstVisiblePosition());
					// 현재 위치에 아이템이 있으면 그 위에, 없으면 이전 아이템의 끝에 빈 공간을 표시
					// A drop without a move lands where this gap shows.
					mIsInsertBeforeTarget = mBeforeOverredItem != null;
					if (mBeforeOverredItem == null) {
						mBeforeOverredItem = (RelativeLayout) getChildAt(mCurrentdraggingPosition - getFirstVisiblePosition() - 1);
						if (mBeforeOverredItem != null)
							mBeforeOverredItem.setPadding(0, 0, 0, mPaddingSpace);
					} else
						mBeforeOverredItem.setPadding(0, mPaddingSpace, 0, 0);
					mBeforeY = y;
					// The DOWN stays with the list; the next MOVE is intercepted because the drag
					// image now exists.
					return false;
				}
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (mDraggingItemImageView != null && mCurrentdraggingPosition != INVALID_POSITION)
				return true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mDraggingItemImageView != null && mCurrentdraggingPosition != INVALID_POSITION) {
				// The image is removed before onDrop, so it never outlives the gesture.
				int y = (int) ev.getY();
				removeDraggingImageView();
				onDrop(y);
			} else
				return super.onInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 드래깅을 위한 비트맵을 받아 WindowManager 에 ImageView 로 띄워줌
	 * 
	 * @param mUserDataSected
	 *            드래깅하고자 하는 Bitmap 객체
	 * @param y
	 *            터치한 y 좌표
	 */
	public void prepareImageViewForDragging(Bitmap mUserDataSected, int y) {
		removeDraggingImageView();// 기존에 그려진게 있다면 지운다.
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP;
		mWindowParams.x = 0;
		// Same placement formula as onDrag, so the image does not jump on the first move.
		mWindowParams.y = y - mDragPoint + mDragOffset;

		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE lets touches pass through to the list underneath the floating image.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN; // window flag
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;
		ImageView imgView = new ImageView(getContext());
		imgView.setImageBitmap(mUserDataSected);
		mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(imgView, mWindowParams);
		mDraggingItemImageView = imgView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a drag is active, every event is consumed here; otherwise the ListView handles it.
		if (mDraggingItemImageView != null && mCurrentdraggingPosition != INVALID_POSITION) {
			int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_MOVE:
					int y = (int) ev.getY();
					onDrag(y);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: // a cancelled drag drops where it was, as a lift does
					y = (int) ev.getY();
					removeDraggingImageView();
					onDrop(y);
					break;
			}
			return true;
		} else
			return super.onTouchEvent(ev);
	}

	/**
	 * 애니메이션 될 View 를 제거한다.
	 */
	public void removeDraggingImageView() {
		// Does nothing when no image is shown, so it can run twice in one gesture.
		if (mDraggingItemImageView != null) {
			mWindowManager.removeView(mDraggingItemImageView);
			mDraggingItemImageView = null;
		}
	}

	/**
	 * 드래그중인 뷰의 y좌표값으로 스크롤을 적용, 드래그되어질 후의 뷰의 패딩을 세팅
	 * 
	 * @param y
	 *            이동후의 y좌표값
	 */
	public void onDrag(int y) {
		if (mDraggingItemImageView != null) {
			mWindowParams.alpha = 1.0f;// 알파
			mWindowParams.y = y - mDragPoint + mDragOffset;
			mWindowManager.updateViewLayout(mDraggingItemImageView, mWindowParams);
		}
		// x=0 probes the left edge. Between rows or outside the list, the last valid position is
		// kept.
		int tempCurrentPosition = pointToPosition(0, y);
		if (tempCurrentPosition != INVALID_POSITION)
			mCurrentdraggingPosition = tempCurrentPosition;
		// 스크롤 처리
		int scrollGap = 0;
		// A positive gap moves the current row 8px lower per move event, so the list scrolls
		// toward earlier rows; a negative gap scrolls toward later rows.
		if (y < mUpScrollBounce)
			scrollGap = 8;
		else if (y > mDownScrollBounce)
			scrollGap = -8;
		if (scrollGap != 0) {
			RelativeLayout currentItemView = (RelativeLayout) getChildAt(mCurrentdraggingPosition - getFirstVisiblePosition());
			if (currentItemView != null)
				setSelectionFromTop(mCurrentdraggingPosition, currentItemView.getTop() + scrollGap);
		}
		// 현재 위치의 아이템이 뷰의 어느 부분과 겹치는지 체크한다.
		mCurrentOverringItem = (RelativeLayout) getChildAt(mCurrentdraggingPosition - getFirstVisiblePosition());
		// No gap handling happens while the target row is off screen or there is no previous gap
		// row.
		if (mCurrentOverringItem == null || mBeforeOverredItem == null)
			return;
		int currentPositionAtItem = y - mCurrentOverringItem.getTop();
		boolean isMovingDown = false;
		boolean isMovingUp = false;
		// The lower half of the row sets isMovingDown and the upper half sets isMovingUp. At
		// exactly the midpoint (40 in an 80px row) neither is set and the padding stays as it is.
		if ((mCurrentOverringItem.getHeight() / 2) < currentPositionAtItem)
			isMovingDown = true;
		if ((mCurrentOverringItem.getHeight() / 2) > currentPositionAtItem)
			isMovingUp = true;
		// 남이 움직여가는 위치에 따라서 패딩을 넣어 현재 움직여가는 위치가 어디에 들어가게 될지 표시해준다.
		// 새로 진입한 아이템의 이전 아이템의 패딩을 없앤다.
		if (mBeforeOverredItem != mCurrentOverringItem) {// 앞 | 뒤를 판단 못하므로 반대편의 패딩을 0으로 한다.
			mBeforeOverredItem.setPadding(0, 0, 0, 0);
			mBeforeOverredItem = mCurrentOverringItem;// 이전참조를 현재 참조로 이동
			if (isMovingDown) {
				mCurrentOverringItem.setPadding(0, mPaddingSpace, 0, 0);
				mIsInsertBeforeTarget = true;
			} else if (isMovingUp) {
				mCurrentOverringItem.setPadding(0, 0, 0, mPaddingSpace);
				mIsInsertBeforeTarget = false;
			}
		} else {
			if (isMovingDown) {
				mCurrentOverringItem.setPadding(0, 0, 0, mPaddingSpace);
				mIsInsertBeforeTarget = false;
			} else if (isMovingUp) {
				mCurrentOverringItem.setPadding(0, mPaddingSpace, 0, 0);
				mIsInsertBeforeTarget = true;
			}
		}
	}

	public void onDrop(int y) {
		int tempCurrentPosition = pointToPosition(0, y);
		if (tempCurrentPosition != INVALID_POSITION)
			mCurrentdraggingPosition = tempCurrentPosition;
		// Requires at least one visible child. A drop above the first row maps to position 0, and
		// a drop below the last row maps to the last adapter index.
		if (y < getChildAt(0).getTop()) {
			mCurrentdraggingPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			mCurrentdraggingPosition = (getAdapter().getCount() - 1);
		}
		// Padding을 초기화 해준다.
		if (mBeforeOverredItem != null) {
			mBeforeOverredItem.setPadding(0, 0, 0, 0);
			mBeforeOverredItem = null;
		}
		if (mItemViewForDragging != null)
			mItemViewForDragging.setDrawingCacheEnabled(false);
		// The adjacent id is the neighbour on the insert side: the row before the target when
		// inserting before, otherwise the row after. It stays null at either end of the list.
		String dragSrcItemID = mDraggedItemSrcContent.exam.getId(); // item 아이디임
		String dragItemAdjacentId = null;
		FavoritesAdapter favoritesAdapter = (FavoritesAdapter) getAdapter();
	    ExamSentence dragTargetItem = (ExamSentence) favoritesAdapter.getItem(mCurrentdraggingPosition);
	    String dragTargetItemID = dragTargetItem.exam.getId();
		int positionBeforeCurrentItem = mCurrentdraggingPosition - 1;
		int positionAfterCurrentItem = mCurrentdraggingPosition + 1;
		if (mIsInsertBeforeTarget) {
			if (positionBeforeCurrentItem > -1 && positionBeforeCurrentItem < favoritesAdapter.getCount()) {
			    ExamSentence dragItemBeforeTarget = (ExamSentence) favoritesAdapter.getItem(positionBeforeCurrentItem);
				if (dragItemBeforeTarget != null) {
					dragItemAdjacentId = dragItemBeforeTarget.exam.getId();
				}
			}
		} else {
			if (positionAfterCurrentItem > -1 && positionAfterCurrentItem < favoritesAdapter.getCount()) {
				ExamSentence dragItemAfterTarget = (ExamSentence) favoritesAdapter.getItem(positionAfterCurrentItem);
				if (dragItemAfterTarget != null) {
					dragItemAdjacentId = dragItemAfterTarget.exam.getId();
				}
			}
		}
		// 타깃이 원래 아이템과 다르고 유효한 위치일 때만 DB 의 순서를 변경한다.
		if (!dragSrcItemID.equals(dragTargetItemID) && mCurrentdraggingPosition >= 0 && mCurrentdraggingPosition < getAdapter().getCount()) {
			DbManager.getInstence(mContext).changeFavoritePosition(dragSrcItemID, dragItemAdjacentId, dragTargetItemID, mIsInsertBeforeTarget);
		}
		// 부모 activity 에 드랍 완료를 알린다.
		if (mHandler != null)
			mHandler.sendEmptyMessage(0);
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

}
