/*
 * Adds pull-to-refresh and pull-to-load to a ScrollView and the LinearLayout holding its content.
 * It inserts a header at the top and a footer at the bottom of that layout, and hides each behind
 * a negative padding equal to its measured height. A touch listener on the ScrollView watches
 * drags that start at the top or bottom edge. It grows the matching padding in proportion to the
 * drag and steps through the state constants to flip the arrow and change the label. Releasing
 * past zero padding enters an updating state and calls the OnUpdatingListener; until the caller
 * then calls setHeaderUpdatingComplete or setFooterUpdatingComplete, every move event is ignored.
 */
package com.elvavio.jxm.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvavio.jxm.R;

import java.util.Calendar;

public class PullDownUtil {
	private static final String TAG = "PullDownUtil";

	/**
	 *  拖拽模式
	 */
	public static int PULL_DOWN = 1;
	/**
	 * mode is compared against these values: the touch handler allows a header pull only when mode
	 * >= 0 and a footer pull only when mode <= 0, so PULL_UP_DOWN (0) enables both.
	 */
	public static int PULL_UP_DOWN = 0;
	public static int PULL_UP = -1;
	
	/**
	 * 头部布局，动画，内容，间距等
	 */
	private View viewHeader = null;
	private View viewFooter = null;
	private TextView txtUpdatingHeader, txtTimeHeader;
	private TextView txtUpdatingFooter, txtTimeFooter;
	private ImageView imgHeaderArrow, imgFooterArrow;
	private ProgressBar progressBarHeader, progressBarFooter;
	private RotateAnimation animationRotate0To180, animationRotate180To0;
	/**
	 * Measured heights of the header and footer; their negatives are the paddings that keep each
	 * view collapsed, and zero padding is the release threshold.
	 */
	private int heightHeaderView, heightFooterView;
	
	/**
	 * 布局管理器
	 */
	private LayoutInflater inflater;
	/**
	 * 拖拽模式类型<br/>
	 * -1:上拉模式<br/>
	 * 1:下拉模式<br/>
	 * 0:上拉/下拉模式
	 */
	private int mode = 0;
	/**
	 * scrollview设定了只能上下左右，所以只要检测内容视图是否贴于上下边缘，来判断是否达到拖拽效果
	 */
	boolean isUpEdge = false, isDownEdge = false, isFooterViewEnable = true;
	/**
	 * 上一次的Y值（用于计算滑动偏移）
	 */
	int lastY = 0, heightInner = 0,heightScroll = 0;
	
	/**
	 * 状态监听器
	 */
	OnUpdatingListener listener = null;
	
	/**
	 * States of one drag-and-refresh cycle. NULL_STATE and the PULL/RELEASE states let move events
	 * through; HEADER_UPDATING and FOOTER_UPDATING make the touch handler ignore moves until the
	 * matching complete method resets currentState.
	 */
	final int NULL_STATE = 0;
	final int HEADER_UPDATING = 1;
	final int FOOTER_UPDATING = 2;
	final int HEADER_PULL_UPDATE = 3;
	final int FOOTER_PULL_UPDATE = 4;
	final int HEADER_RELEASE_UPDATE = 5;
	final int FOOTER_RELEASE_UPDATE = 6;	
	int currentState = NULL_STATE;
	
	//滚动视图以及内容布局
	private ScrollView scrollAll;
	private LinearLayout linearLayout;
	
	/**
	 * 拖拽刷新监听
	 */
	public interface OnUpdatingListener {
		/**
		 * Called once a drag is released far enough; the implementation loads and then calls
		 * setHeaderUpdatingComplete or setFooterUpdatingComplete on the passed instance.
		 */
		public void onHeaderUpdating(PullDownUtil header);//下拉刷新事件
		public void onFooterUpdating(PullDownUtil footer);//上拉拖拽加载事件
	}
	/**
	 * The ScrollView and LinearLayout are kept for every later method; the header is inserted as
	 * the layout's first child and the footer appended as its last.
	 */
	public PullDownUtil(ScrollView scrollAll,LinearLayout linearLayout, Context context) {
		this.scrollAll = scrollAll;
		this.linearLayout = linearLayout;

		// 初始化上下拉刷新的头部，底部视图
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Which views get built depends on mode at the time this runs; setPullMode changes only
		// the touch handling afterwards, not which views exist.
		switch(mode){
			case -1:
				initAnimation();
				initFooterView();
			break;
			case 1:
				initAnimation();
				initHeaderView();
			break;
			default:
				initAnimation();
				initHeaderView();
				initFooterView();
			break;
		}
		// Installs the touch listener on the ScrollView, replacing any listener already set on it.
		setPullDownUpForUpdate();
	}

	/**
	 * 设置触屏移动监听刷新
	 */
	private void setPullDownUpForUpdate() {
		scrollAll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true consumes the event, so the ScrollView does not scroll while a
				// view is being stretched; every other path returns false and the ScrollView
				// scrolls normally.
				boolean preventScroll = false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Raw screen Y is stored, so later offsets are in screen pixels,
						// independent of the scrolled content.
						lastY = (int) event.getRawY();
					break;
					
					// Releasing with the padding at zero or above starts a refresh. Releasing
					// earlier snaps the view back into hiding and resets the state. A cancelled
					// gesture ends the same way.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Edge flags are cleared so the next gesture must reach an edge again
						// before it can stretch a view; a release during HEADER_UPDATING or
						// FOOTER_UPDATING matches neither branch below and changes nothing.
						isDownEdge = isUpEdge = false;
						//如果刷新中不进行响应释放事件
						if (currentState == HEADER_PULL_UPDATE || currentState ==HEADER_RELEASE_UPDATE) {
							int currentPaddingTop = getHeaderPaddingTop();
							if (currentPaddingTop >= 0) {
								headerUpdating(false);
							} else {
								setHeaderPaddingTop(-heightHeaderView);
								currentState = NULL_STATE;
							}
						} else if (currentState == FOOTER_PULL_UPDATE || currentState == FOOTER_RELEASE_UPDATE){
							int currentPaddingBottom = getFooterPaddingBottom();
							if (currentPaddingBottom >= 0) {
								footerUpdating();
							} else {
								setFooterPaddingBottom(-heightFooterView);
								currentState = NULL_STATE;
							}
						}
					break;
					case MotionEvent.ACTION_MOVE:
						// 如果不处于刷新中
						if (currentState != HEADER_UPDATING && currentState != FOOTER_UPDATING) {
							// The ScrollView height is read once on the first move and cached,
							// while the content height is re-read on every move because content
							// can grow between moves.
							if(heightScroll == 0){
								heightScroll = scrollAll.getHeight();
								heightInner = linearLayout.getHeight();
							}else{
								heightInner = linearLayout.getHeight();
							}
							//获取滚动条下滑位置
							int downPosition = scrollAll.getScrollY();
							int tempY = (int) event.getRawY();
							// heightInner - heightScroll is the largest scroll offset, so reaching
							// it means the bottom edge; e.g. 1500 px of content in a 1000 px
							// ScrollView is at the bottom once getScrollY() is 500. lastY is reset
							// on first reaching an edge so the offset counts from there, not from
							// touch-down.
							if (!isDownEdge && downPosition >= (heightInner - heightScroll)) {
								isDownEdge = true;
								lastY = tempY;
							} else if (!isUpEdge && downPosition <= 0) {
								isUpEdge = true;
								lastY = tempY;
							} else if (!isUpEdge && !isDownEdge) {
								// Away from both edges the gesture is an ordinary scroll and is
								// left to the ScrollView.
								break;
							}

							// 滑动偏移
							int moveY = tempY - lastY;
							// Moves of up to 6 px either way are treated as jitter and ignored.
							if (moveY >= -6 && moveY <= 6) {
								break;
							}
							
							//处于头部拖动刷新事件
							if (moveY > 0 && isUpEdge && mode >= 0
									&& (currentState == NULL_STATE || currentState == HEADER_PULL_UPDATE || currentState == HEADER_RELEASE_UPDATE)) {
								// A downward drag at the top edge stretches the header, only in
								// modes 0 or 1 and only while no footer cycle is active.
								headerPrepareToUpdating(moveY);
								preventScroll = true;
							//处于底部拖动刷新事件
							} else if (moveY < 0 && isDownEdge && mode <= 0
									&& (currentState == NULL_STATE || currentState == FOOTER_PULL_UPDATE || currentState == FOOTER_RELEASE_UPDATE)) {
								// An upward drag at the bottom gives a negative moveY, so it is
								// negated to a positive stretch distance.
								footerPrepareToUpdating(- moveY);
								preventScroll = true;
							}
							break;
						}
					break;
				}
				return preventScroll;
			}
		});
	}

	/**
	 * 顶部刷新事件
	 */
	public void headerUpdating(boolean isOutComing) {
		// Setting the state first makes the touch handler ignore further moves until
		// setHeaderUpdatingComplete runs.
		currentState = HEADER_UPDATING;

		//头部视图间隙设置为0
		setHeaderPaddingTop(0);
		// The arrow's fill-after rotation is cleared and its image removed so only the progress
		// bar shows; setHeaderUpdatingComplete puts the image back.
		imgHeaderArrow.clearAnimation();
		imgHeaderArrow.setImageDrawable(null);
		progressBarHeader.setVisibility(ProgressBar.VISIBLE);
		txtUpdatingHeader.setText("正在刷新...");

		// isOutComing true shows the refreshing header without calling the listener; the release
		// path in the touch handler passes false.
		if (listener != null && !isOutComing) {
			listener.onHeaderUpdating(this);
		}
	}	
	
	/**
	 * 底部刷新事件
	 */
	private void footerUpdating() {
		// Unlike headerUpdating, this always notifies the listener, and it is reached only from a
		// release in the touch handler.
		currentState = FOOTER_UPDATING;

		//底部视图间隙设置为0
		setFooterPaddingBottom(0);
		imgFooterArrow.clearAnimation();
		imgFooterArrow.setImageDrawable(null);
		progressBarFooter.setVisibility(ProgressBar.VISIBLE);
		txtUpdatingFooter.setText("正在载入...");

		if (listener != null) {
			listener.onFooterUpdating(this);
		}
	}

	/**
	 * 获取头部视图的上内边距
	 */
	private int getHeaderPaddingTop() {
		return viewHeader.getPaddingTop();
	}

	/**
	 * 获取底部视图的下内边距
	 */
	private int getFooterPaddingBottom() {
		return viewFooter.getPaddingBottom();
	}

	/**
	 * 头部滚动区域设置
	 */
	private void headerPrepareToUpdating(int moveY) {
		// 0.43 damps the drag so the header moves slower than the finger. With a 100 px header,
		// moveY 200 gives -100 + 86 = -14 (still pulling) and moveY 250 gives -100 + 107.5, cast
		// to 7 (release to refresh).
		float newPaddingTop = -1 * heightHeaderView + moveY  * 0.43f;
		viewHeader.setPadding(0, (int) newPaddingTop, 0, 0);

		//处于释放刷新模式
		if (newPaddingTop >= 0 && currentState != HEADER_RELEASE_UPDATE) {
			currentState = HEADER_RELEASE_UPDATE;
			imgHeaderArrow.clearAnimation();
			imgHeaderArrow.startAnimation(animationRotate0To180);
			txtUpdatingHeader.setText("松手刷新");
		} else if (newPaddingTop < 0 && currentState != HEADER_PULL_UPDATE) {
			// Coming from NULL_STATE the arrow is still unrotated, so the reverse rotation runs
			// only when dropping back from the release state.
			if (currentState != NULL_STATE) {
				imgHeaderArrow.clearAnimation();
				imgHeaderArrow.startAnimation(animationRotate180To0);
			}
			currentState = HEADER_PULL_UPDATE;
			txtUpdatingHeader.setText("下拉刷新");
		}
	}

	/**
	 * 底部滚动区域的设置
	 */
	private void footerPrepareToUpdating(int moveY) {
		//此处为底部上拉时，需要进行移动
		scrollAll.smoothScrollTo(0,(int) (heightInner - heightScroll + moveY  * 0.43f));

		// The scroll target above, the bottom offset plus the damped drag, keeps the growing
		// footer in view. The padding uses the header's 0.43 factor and zero threshold, so a 100
		// px footer reaches release at a stretch of about 233 px.
		float newPaddingBottom = -1 * heightFooterView + moveY  * 0.43f;
		setFooterPaddingBottom((int) newPaddingBottom);

		if (currentState != FOOTER_RELEASE_UPDATE && newPaddingBottom >= 0) {
			imgFooterArrow.clearAnimation();
			imgFooterArrow.startAnimation(animationRotate0To180);
			txtUpdatingFooter.setText("松手刷新");
			currentState = FOOTER_RELEASE_UPDATE;
		} else if (currentState != FOOTER_PULL_UPDATE && newPaddingBottom < 0) {
			if (currentState != NULL_STATE) {
				imgFooterArrow.clearAnimation();
				imgFooterArrow.startAnimation(animationRotate180To0);
			}
			txtUpdatingFooter.setText("上拉获取更多");
			currentState = FOOTER_PULL_UPDATE;
		}
	}

	/**
	 * 初始化底部视图以及相关设置
	 */
	private void initFooterView() {

		// Inflated without a parent, so it is measured by hand below before being added.
		viewFooter = inflater.inflate(R.layout.pulldown_view_foot, null);
		imgFooterArrow = (ImageView) viewFooter
				.findViewById(R.id.pulldown_footer_arrow);
		progressBarFooter = (ProgressBar) viewFooter
				.findViewById(R.id.pulldown_footer_loading);
		txtUpdatingFooter = (TextView) viewFooter
				.findViewById(R.id.pulldown_footer_text);
		txtTimeFooter = (TextView) viewFooter
				.findViewById(R.id.pulldown_footer_date);

		// Measuring before attachment gives the height needed for the hiding padding right away,
		// before any layout pass.
		measureView(viewFooter);
		heightFooterView = viewFooter.getMeasuredHeight();

		setFooterPaddingBottom(-1 * heightFooterView);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Appended after any existing children, so the footer follows the content.
		linearLayout.addView(viewFooter);
	}

	/**
	 * 初始化头部视图以及动画设置
	 */
	private void initHeaderView() {		
		// 添加头部下拉刷新视图，以及定义头部视图引用
		viewHeader = inflater.inflate(R.layout.pulldown_view_head, null);
		imgHeaderArrow = (ImageView) viewHeader.findViewById(R.id.pulldown_header_arrow);
		progressBarHeader = (ProgressBar) viewHeader.findViewById(R.id.pulldown_header_loading);
		txtUpdatingHeader = (TextView) viewHeader.findViewById(R.id.pulldown_header_text);
		txtTimeHeader = (TextView) viewHeader.findViewById(R.id.pulldown_header_date);
		// 设置头部内边距
		measureView(viewHeader);
		heightHeaderView = viewHeader.getMeasuredHeight();
		setHeaderPaddingTop(-1 * heightHeaderView);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Index 0 places the header above all content.
		linearLayout.addView(viewHeader, 0);
	}

	private void initAnimation() {
		// Both rotations pivot on the view's centre and use fillAfter, so the arrow stays flipped
		// between the two animations.
		animationRotate0To180 = new RotateAnimation(0, -180,	Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationRotate0To180.setDuration(250);
		animationRotate0To180.setFillAfter(true);

		animationRotate180To0 = new RotateAnimation(-180, 0,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationRotate180To0.setDuration(250);
		animationRotate180To0.setFillAfter(true);
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Width is measured against a zero UNSPECIFIED parent spec; height is EXACTLY the layout
		// height when that is positive, otherwise UNSPECIFIED so the view takes its natural
		// height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		}
		// The params are replaced with WRAP_CONTENT both ways after the specs are computed, so the
		// values read from p affect only this measurement.
		child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 设置头部视图内边距
	 */
	private void setHeaderPaddingTop(int top) {
		viewHeader.setPadding(0, top, 0, 0);
	}

	/**
	 *设置底部视图内边距
	 */
	private void setFooterPaddingBottom(int bottom) {
		viewFooter.setPadding(0, 0, 0, bottom);
	}

	/**
	 * 添加拖拽事件监听
	 */
	public void setOnHeaderUpdatingListener(OnUpdatingListener listener) {
		this.listener = listener;
	}

	/**
	 * ** 设置刷新的时间  ***************
	 */
	private void setCurrentTime(TextView txt) {
		txt.setVisibility(TextView.VISIBLE);
		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY is the 24-hour field, and no value is zero-padded, so a time shows like 15:5:9.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		txt.setText("更新于:" + hour + ":" + minute + ":" + second);
	}
	/**
	 * 设置头部视图刷新完成
	 */
	public void setHeaderUpdatingComplete() {
		// Hides the header again, restores the arrow image removed by headerUpdating, and returns
		// to NULL_STATE so drags are handled again.
		setHeaderPaddingTop(-heightHeaderView);
		progressBarHeader.setVisibility(ProgressBar.GONE);
		imgHeaderArrow.setImageResource(R.drawable.indicator_arrow);
		imgHeaderArrow.setVisibility(ImageView.VISIBLE);
		setCurrentTime(txtTimeHeader);
		txtUpdatingHeader.setText("下拉刷新");
		currentState = NULL_STATE;
	}
	
	/**
	 * 设置底部视图刷新完成
	 */	
	public void setFooterUpdatingComplete() {
		// Mirrors setHeaderUpdatingComplete for the footer.
		setFooterPaddingBottom(-heightFooterView);
		imgFooterArrow.setVisibility(ImageView.VISIBLE);
		imgFooterArrow.setImageResource(R.drawable.indicator_arrow);
		progressBarFooter.setVisibility(ProgressBar.GONE);
		txtUpdatingFooter.setText("上拉获取更多");
		setCurrentTime(txtTimeFooter);	
		currentState = NULL_STATE;
	}

	/**
	 * Takes PULL_DOWN (1), PULL_UP_DOWN (0) or PULL_UP (-1), and decides which drag direction the
	 * touch handler responds to.
	 */
	public void setPullMode(int mode) {
		this.mode = mode;
	}
}
