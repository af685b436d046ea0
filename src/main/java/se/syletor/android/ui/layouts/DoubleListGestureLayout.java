/*
 * Holds two list containers and slides the lower one between an open position near the top and a
 * closed one near the bottom, either by a tap on a drag handle or the upper list, or by a drag.
 * setLists stores the views and listeners, and openLowerList and closeLowerList animate the lower
 * container's y through moveLowerList, which also fades its drop shadow. dispatchTouchEvent feeds
 * every event to a GestureDetector and to onTouchEvent ahead of the children. onScroll then drags
 * the list, and onTouchEvent snaps it on release. setLists must run before any touch or open/close
 * call, since those read the views it stores.
 */
package se.syletor.android.ui.layouts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import se.syletor.android.R;
import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.application.util.DimensionUtil;

/*
 * TODO: Save pick state of the armed list
 */


public class DoubleListGestureLayout extends RelativeLayout {

    private static final int LOWER_LIST_EXPANDED = 1;
    private static final int LOWER_LIST_CONTRACTED = 2;

    /**
     * Converted to pixels once in setupGestureDetector; at density 2, 24 dip gives a 48 px drag
     * threshold and 96 dip a 192 px snap border.
     */
    private static int DRAG_LIMIT_DIP = 24;
    private static int SNAP_BORDER_DIP = 96;

    private View mDragHandle;
    private View mLowerListContainer;
    private View mLowerListDropShadow;
    private View mLowerListIcon;
    private View mUpperListContainer;

    /**
     * Only openLowerList and closeLowerList assign this and mLowerListIsOpen, always together, so
     * the two agree.
     */
    private int viewListState = LOWER_LIST_CONTRACTED;

    private boolean mLowerListIsOpen;
    private boolean mIsActionDownOnDragHandle;
    /**
     * True from the first drag step past mDragLimit until release; while set, children get no
     * events and a tap on the handle does not toggle.
     */
    private boolean mIsLowerListOutOfPos;
    private float mUpperOffset;
    private float mLowerOffset;

    private float mLowerHeightOffset;

    private ValueAnimator mLowerUpperListAnimator;

    private int mScreenHeight;
    private GestureDetector mGestureDetector;
    private final Context mContext;

    private float mDragLimit;
    private float mSnapBorder;
    private float mUpperHeightOffset;
    private float mExtraHeightDip;

    public DoubleListGestureLayout(Context context) {
        super(context);
        mContext = context;
        setupGestureDetector();
    }

    public DoubleListGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupGestureDetector();

        updateScreenHeight();
        mUpperOffset = DimensionUtil.getDipDim(18, getResources());
        // Overrides the value updateScreenHeight set just above; setLists calls updateScreenHeight
        // again, which puts back 74 dip plus the action bar height.
        mLowerOffset = DimensionUtil.getDipDim(122, getResources());
        mExtraHeightDip =  DimensionUtil.getDipDim(64, getResources());

        mUpperHeightOffset = DimensionUtil.getDipDim(121, getResources());
        mLowerHeightOffset = DimensionUtil.getDipDim(115, getResources());
    }

    public void updateScreenHeight(){
        final DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
        mScreenHeight = displaymetrics.heightPixels;
        TypedArray actionBarSizeAttributes = mContext.getTheme().obtainStyledAttributes(
                new int[]  { android.R.attr.actionBarSize });
        // Gives 0 when the theme lacks the attribute; it is read before recycle because the array
        // must not be used afterwards.
        int actionBarSize = (int) actionBarSizeAttributes.getDimension(0, 0);
        actionBarSizeAttributes.recycle();
        if(mLowerListContainer!=null){
            // Screen height minus mUpperOffset and the action bar: a 1600 px screen, mUpperOffset
            // 36 and a 112 px bar give 1452 px. This is skipped in the constructor call, before
            // setLists has stored the container.
            mLowerListContainer.getLayoutParams().height = (int) (mScreenHeight - mUpperOffset- actionBarSize);
        }
        // With density 2 and a 112 px bar this is 260, which puts the closed list at y 1340 on a
        // 1600 px screen.
        mLowerOffset = DimensionUtil.getDipDim(74, getResources()) + actionBarSize;
    }

    private void setupGestureDetector() {

        // MyGestureDetector is an inner class whose field initialisers read mContext, so both
        // constructors assign mContext before calling this.
        mGestureDetector = new GestureDetector(mContext, new MyGestureDetector());

        mDragLimit = DimensionUtil.getDipDim(DRAG_LIMIT_DIP, getResources());
        mSnapBorder = DimensionUtil.getDipDim(SNAP_BORDER_DIP, getResources());


        // A placeholder that is never started, so the first openLowerList or closeLowerList passes
        // the not-null, not-running check.
        mLowerUpperListAnimator = new ValueAnimator();
    }

    public void setLists(View upperListContainer, View lowerListContainer, View dragHandle) {
        mDragHandle = dragHandle;
        mLowerListContainer = lowerListContainer;
        mUpperListContainer = upperListContainer;
        // Both are looked up inside the lower container, so its layout must hold these ids;
        // moveLowerList sets the shadow's alpha.
        mLowerListDropShadow = lowerListContainer.findViewById(R.id.lower_list_dropshadow);
        mLowerListIcon = mLowerListContainer.findViewById(R.id.lower_list_icon);

        mDragHandle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.d(DoubleListGestureLayout.class, "mDragHandle ontouch " + event.getAction());
                // This listener runs after the layout's own dispatchTouchEvent work, so onDown has
                // already recorded the list's y by the time the flag is set.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsActionDownOnDragHandle = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a press that did not drag toggles. After a drag, onTouchEvent has
                    // already cleared the flag and started the snap animation before this
                    // ACTION_UP arrives, so the toggle finds the animator running and does
                    // nothing.
                    if (!mIsLowerListOutOfPos) {
                        handleListViewToggle();
                    }
                }
                return false;
            }
        });

        mDragHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(DoubleListGestureLayout.class,
                        "mDragHandle onClick ");
            }
        });

        mUpperListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLowerListIsOpen) {
                    handleListViewToggle();
                }
            }
        });
        // updateScreenHeight must come first so the closed target uses the real screen height and
        // offset; the close then animates the list from wherever it sits into place.
        updateScreenHeight();
        closeLowerList();

    }

    public void openLowerList(){

        // Ignored while any open or close animation runs, so repeated taps cannot stack
        // animations.
        if (mLowerUpperListAnimator != null
                && !mLowerUpperListAnimator.isRunning()) {

            // State flips before the animation starts, so a toggle or a release during the slide
            // already sees the list as open.
            mLowerListIsOpen = true;
            viewListState = LOWER_LIST_EXPANDED;

            // Each call builds a fresh animator that runs from the current y to mUpperOffset over
            // 400 ms, replacing the old one.
            mLowerUpperListAnimator =
                    ValueAnimator.ofFloat(
                            mLowerListContainer.getY(),
                            mUpperOffset);

            mLowerUpperListAnimator.setDuration(400);
            mLowerUpperListAnimator.setInterpolator(
                    new DecelerateInterpolator());

            mLowerUpperListAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float value = (Float) animation.getAnimatedValue();
                            moveLowerList(value);
                        }
                    });

            mLowerUpperListAnimator.start();
        }
    }

    public void closeLowerList(){
        if (mLowerUpperListAnimator != null
                && !mLowerUpperListAnimator.isRunning()) {

            mLowerListIsOpen = false;
            viewListState = LOWER_LIST_CONTRACTED;

            mLowerUpperListAnimator =
                    ValueAnimator.ofFloat(
                            mLowerListContainer.getY(),
                            mScreenHeight -
                                    mLowerOffset);

            mLowerUpperListAnimator.setDuration(400);
            mLowerUpperListAnimator.setInterpolator(
                    new DecelerateInterpolator());

            mLowerUpperListAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float value = (Float) animation.getAnimatedValue();
                            moveLowerList(value);
                        }
                    });

            mLowerUpperListAnimator.start();
        }
    }

    private void handleListViewToggle() {
        switch (viewListState) {
            case LOWER_LIST_EXPANDED:
                closeLowerList();
                break;
            case LOWER_LIST_CONTRACTED:
                openLowerList();
                break;
            default:
                openLowerList();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector and onTouchEvent see every event before the children do, including events
        // the children go on to consume.
        mGestureDetector.onTouchEvent(ev);
        onTouchEvent(ev);
        // While the list is being dragged nothing reaches the children, so the lists under the
        // finger neither scroll nor register clicks. On release, onTouchEvent clears the flag
        // first, so the ACTION_UP itself is still dispatched.
        if (!mIsLowerListOutOfPos) {
            return super.dispatchTouchEvent(ev);

        } else {
            return false;
        }
    }

    private void moveLowerList(float yValue) {
        mLowerListContainer.setY(yValue);
        // The shadow grows stronger as the list rises: at y 400 on a 1600 px screen the alpha is
        // 0.75. At a y of 1 or less, or of the screen height or more, the alpha stays as last set.
        // The range check also keeps the division off a zero height.
        if (yValue < mScreenHeight && yValue > 1) {
            mLowerListDropShadow.setAlpha(1 - (yValue / mScreenHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //in accordance with the View class
        super.onTouchEvent(event);

        // A released list returns to its starting side unless moved past the snap border from its
        // resting position. With a 1600 px screen, a 192 px border, the open list resting at y 36
        // and the closed one at 1340, an open list released at 150 reopens and at 300 closes. A
        // closed list released at 1200 stays closed and at 1100 opens.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mIsActionDownOnDragHandle) {
                mIsActionDownOnDragHandle = false;
            }
            if (mIsLowerListOutOfPos) {

                mIsLowerListOutOfPos = false;

                if (mLowerListIsOpen) {

                    if (mLowerListContainer.getY() < (mUpperOffset + mSnapBorder)) {
                        openLowerList();

                    } else {
                        closeLowerList();

                    }

                } else {

                    if (mLowerListContainer.getY() >
                            (mScreenHeight - mLowerOffset -
                                    mSnapBorder)) {
                        closeLowerList();

                    } else {
                        openLowerList();
                    }
                }
            }
        }
        return true;
    }

    /*
    TODO: Clicking on mDragHandle closes mDragHandle list

     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        float mLowerListScrollStartY;
        final ViewConfiguration vc = ViewConfiguration.get(mContext);
        final int swipeMinDistance = vc.getScaledTouchSlop();
        final int swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            super.onDown(e);
            // Runs at every press; onScroll moves the list relative to this start, not to its
            // current position.
            mLowerListScrollStartY = mLowerListContainer.getY();

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            /* E1 gives the first press E2 gives the last press*/
            if(!mIsActionDownOnDragHandle) {
                // Presses that did not start on the drag handle never move the list. Like the
                // other returns here, the value is ignored by dispatchTouchEvent.
                return true;
            }
            // e1 is the press and e2 the latest move; past the limit, a list starting at y 1340
            // with the finger 300 px higher moves to 1040.
            if ((Math.abs(e2.getY() - e1.getY()) > mDragLimit) &&
                    mIsActionDownOnDragHandle) {
                /* Make the view follow the touch */
                moveLowerList(
                        mLowerListScrollStartY-
                                (e1.getY() -
                                        e2.getY()));

                mIsLowerListOutOfPos = true;

                return false;
            }
            return true;
        }
    }
}
