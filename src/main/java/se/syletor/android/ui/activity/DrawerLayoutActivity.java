package se.syletor.android.ui.activity;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.util.DimensionUtil;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.ui.fragments.AddListItemFragment;
import se.syletor.android.ui.fragments.DrawerMenuFragment;
import se.syletor.android.ui.fragments.ShoppingListFragment;
import se.syletor.android.ui.layouts.FragmentLayout;
import se.syletor.android.ui.view.TypefaceSpan;

/**
 * Hosts the drawer menu, the shopping list and the add-item right pane. Horizontal drags move
 * them, and on release they snap to an open or closed position.
 */
public class DrawerLayoutActivity extends FragmentActivity {

	// Fixed settings / scalings
	private static final int DRAWER_ANI_DURATION = 300;	// Duration of drawer/side pane open/close animation

	private static final int RIGHT_PANE_ANI_DURATION = 200;	// Duration of right pane animation

	/**
	 * Threshold values in dip; onCreate converts them to pixels.
	 */
	private static int DRAG_LIMIT_DIP = 24;		// [dip]

	private static int SNAP_BORDER_DIP = 48;	// Fixed view border, used to expand/collapse fragments

	private static int CONTRACTED_TEASER_WIDTH_DIP = 48;	// Open drawer is offset by this width
	
	// Class variables (public static)
	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;
	
	public static final int PHONE = 0;
	public static final int TABLET = 1;
	
	/**
	 * Diagonal threshold in inches, compared with screenInches.
	 */
	public static final int LARGE = 9;


	// Views
	private LinearLayout mContentFragmentContainer;
	public CharSequence mActionBarTitle = "";
	private ImageView mSpinnerActionView;
	private FrameLayout mDrawerMenuFragmentContainer;
	private ShoppingListFragment mContentFragment;
	private DrawerMenuFragment mDrawerMenuFragment;
	private AddListItemFragment mRightPaneFragment;
	private FragmentLayout mContentFragmentView;
	private FragmentLayout mDrawerFragmentView;
	private View mRightPaneView;
	
	private String mSetSubtitle = "";

	// Flags/variables
	private GestureDetector mGestureDetector;
	private boolean mDoDrawerScroll;
	private boolean mIsScrollingX;
	private boolean mIsContentViewOutOfPos;	
	private boolean mDoScrollPane;
		
	public boolean doDrawerAnimation;
	public boolean drawerIsOpen;
	public int deviceType;
	public int orientation;
	public double screenInches;
	
	private float mDragLimit;
	private float mSnapBorder;
	private float mContractedTeaserWidth;
	private float mContentMinX;
	private float mContentOpenX;
	private float mSlideMinX;
	private int mScreenWidth;
	private boolean mIsSyncing;

	// Variables used for animation
	private ValueAnimator drawerAnimator;
	private ValueAnimator.AnimatorUpdateListener mDrawerAnimatorListener;

	// Variables used for animation
	private ValueAnimator rightPaneAnimator;
	private ValueAnimator.AnimatorUpdateListener mRightPaneAnimatorListener;
	private boolean rightPaneIsOpen;

	// Generic variables
	private Context mContext;
	private UserSharedPreferences mUserSharedPrefs;

	private final Handler refreshContentHandler = new Handler();
	private final Runnable refreshContentRunnable = new Runnable() {
		@Override
		public void run() {
			mContentFragment.refreshView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer_layout);

		mContext = this;

		mUserSharedPrefs = AppApplication.getPrefs();

		// Load views (fragments/layouts)
		mDrawerMenuFragmentContainer = (FrameLayout) findViewById(R.id.drawer_container);
		mContentFragmentView = (FragmentLayout) findViewById(R.id.fragment);
		mDrawerFragmentView = (FragmentLayout) findViewById(R.id.drawerFragmentView);
		mContentFragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);
		mDragLimit = DimensionUtil.getDipDim(DRAG_LIMIT_DIP,getResources());
		
		mSnapBorder = DimensionUtil.getDipDim(SNAP_BORDER_DIP,getResources());
		mContractedTeaserWidth = DimensionUtil.getDipDim(CONTRACTED_TEASER_WIDTH_DIP,getResources());
		// MyGestureDetector reads ViewConfiguration from mContext in its field initialisers, so it
		// must be created after mContext is set.
		mGestureDetector = new GestureDetector(this, new MyGestureDetector());
		mSpinnerActionView = (ImageView) getLayoutInflater().inflate(R.layout.sync_icon, null);


		// Setup drawer menu down animation
		drawerAnimator = new ValueAnimator();
		drawerAnimator.setDuration(DRAWER_ANI_DURATION);
		drawerAnimator.setInterpolator(new DecelerateInterpolator());

		mDrawerAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				// Position the content container while the drawer opens/closes
				positionFragments(value, true);
			}
		};

		drawerAnimator.addUpdateListener(mDrawerAnimatorListener);


		// Setup right pane down animation
		this.rightPaneAnimator = new ValueAnimator();
		this.rightPaneAnimator.setDuration(RIGHT_PANE_ANI_DURATION);
		this.rightPaneAnimator.setInterpolator(new DecelerateInterpolator());

		mRightPaneAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float right = (Float) animation.getAnimatedValue();
				// Position the right pane while it opens/closes
				positionRightPane(right, true);
			}
		};

		this.rightPaneAnimator.addUpdateListener(mRightPaneAnimatorListener);


		// Force the overflow menu on devices that have a hardware menu key
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception ex) {
			// Ignore
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Get fragments
		mContentFragment = (ShoppingListFragment) getSupportFragmentManager().findFragmentById(R.id.shopping_list_fragment);
		mDrawerMenuFragment = (DrawerMenuFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu_fragment);
		mRightPaneFragment = (AddListItemFragment) getSupportFragmentManager().findFragmentById(R.id.add_item_fragment);
		mRightPaneView = mRightPaneFragment.getView();

		// Portrait mode
		Display display = getWindowManager().getDefaultDisplay();
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.orientation = LANDSCAPE;
		} else {
			this.orientation = PORTRAIT;
		}
		
		// Determine the actual page size
		Point size = new Point();
		display.getSize(size);
		mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
		
		// Phone or tablet?
		if ((getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >=
				Configuration.SCREENLAYOUT_SIZE_LARGE) {
			this.deviceType = TABLET;
		} else {
			this.deviceType = PHONE;
		}
		
		// Determine screen size in inches
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		// Diagonal in inches from pixels and density. Example: 1080 x 1920 px at 480 dpi gives
		// 2.25 x 4 in, a diagonal of about 4.59 in.
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		this.screenInches = Math.sqrt(x + y);
		
		// Default settings
		this.doDrawerAnimation = true;
		
		// Default settings
		this.mDoScrollPane = false;
		this.mSlideMinX = this.mContentMinX = this.getResources().getDimension(R.dimen.fragmentDropShadowWidthNegative);
		// The open position lets the content overlap the last mContractedTeaserWidth of the
		// drawer. Example: a 300 px drawer with a 72 px teaser opens the content at x = 228.
		this.mContentOpenX = mDrawerMenuFragmentContainer.getLayoutParams().width - mContractedTeaserWidth;
		
		// Layout depends on device type and orientation; tablets in landscape are not animated
		switch (deviceType) {
		
			//
			// Phone
			//
			case PHONE :
			
				if (orientation == LANDSCAPE) {
					
					// Landscape: Offset drawer fragment
					// Offset left pane open view
					mContentFragmentContainer.setX(mContentOpenX);
					mContentFragmentContainer.bringToFront();
				
				} else {
				
					//
					// Portrait mode
					//
					this.mDoScrollPane = true;
					
					// Reset some of the default values
					this.mContentOpenX = mScreenWidth - mContractedTeaserWidth;
					this.mSlideMinX = this.getResources().getDimension(R.dimen.fragmentDropShadowWidthNegative) - DimensionUtil.getDipDim(300,this.getResources());

					// The right pane is parked just past the right edge until opened.
					mRightPaneView.setX(mScreenWidth);
					
					mRightPaneView.bringToFront();
				}
				break;
	            
			//
			// Tablet
			//
			case TABLET :
			
				if (orientation == LANDSCAPE) {
					
					// Tablets in landscape keep drawer and content side by side. openDrawer,
					// openContent and positionFragments do nothing here, and the content is placed
					// once below.
					this.doDrawerAnimation = false;
		
					// Landscape: Offset drawer fragment
					// Offset left pane open view
					
					// Screens smaller than LARGE inches also add the teaser width to the open position
					if (this.screenInches < LARGE) {
						mContentOpenX = mContentOpenX + mContractedTeaserWidth;
					}
					
					mContentFragmentContainer.setX(mContentOpenX);
				
				} else {
	
					mContentFragmentContainer.bringToFront();
				}
				break;
			
			default :
				// Do nothing
				break;
		}
	
		
		// Set initial state (open or closed)
		if (mUserSharedPrefs.isStateDrawerOpen()) {
			openDrawer();
		} else {
			openContent();
		}
		
		// Rebuild the options menu
		invalidateOptionsMenu();
		
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		
		int menuId = 0;
		
		// The menu is rebuilt from scratch on each invalidateOptionsMenu. A fragment menu id of 0
		// means no items.
		menu.clear();
		
		// Setup action bar
		final ActionBar actionbar = getActionBar();
				
		// Only phone portrait switches menus with the drawer; other layouts use the combined menu.
		if (this.orientation == PORTRAIT && this.deviceType == PHONE) {

			// If drawer is open --> use the drawer menu's options menu
			if(mDrawerMenuFragment != null && mContentFragment != null) {
				if (drawerIsOpen) {
					menuId = mDrawerMenuFragment.getOptionsMenu();
					if (menuId != 0) {
						MenuInflater menuInflater = getMenuInflater();
						menuInflater.inflate(menuId, menu);
						
					}
				
				// If drawer is closed --> user is on ShoppingListFragment
				} else {
				
					menuId = mContentFragment.getOptionsMenu();
					if (menuId != 0) {
						MenuInflater menuInflater = getMenuInflater();
						menuInflater.inflate(menuId, menu);
					}
				}
			}
			
		} else {
			
			menuId = R.menu.mit_tablet_combined;
			if (menuId != 0) {
				
				MenuInflater menuInflater = getMenuInflater();
				menuInflater.inflate(menuId, menu);
			}
		}
		
		// Set displayHomeAsUpEnabled and HomeButtonEnabled
		if (this.orientation == LANDSCAPE && this.deviceType == TABLET) {
			actionbar.setDisplayHomeAsUpEnabled(false);
			actionbar.setHomeButtonEnabled(false);
			
		// If drawer menu open
		} else if (drawerIsOpen) {

			// Remove Up arrow after drawer menu has opened
			actionbar.setDisplayHomeAsUpEnabled(false);
			actionbar.setHomeButtonEnabled(false);
		
		// If ShoppingListFragment is open --> show up arrow
		} else {
			
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeButtonEnabled(true);
		}
		
		
		
		// Set title (ShoppingListName + App name)
		if (this.orientation == PORTRAIT && this.deviceType == PHONE) {
			
			// Drawer open --> app name
			if (drawerIsOpen) {
				
				mActionBarTitle = getResources().getString(R.string.app_name);
			
			// Set ActionBar title as the Shopping Lists Title
			// If fragment's getTitle is empty then just set it to app name
			} else {
				
				if (mContentFragment != null && mContentFragment.getTitle() != null) {
					mActionBarTitle = mContentFragment.getTitle();
				} else {
					mActionBarTitle = getResources().getString(R.string.app_name);
				}
			}
		
		// Tablet or landscape
		} else {
			
			actionbar.setDisplayShowTitleEnabled(true);
			
			if (mContentFragment != null && mContentFragment.getTitle() != null) {
				mActionBarTitle = getResources().getString(R.string.app_name) + " - " + mContentFragment.getTitle();
			} else {
				mActionBarTitle = getResources().getString(R.string.app_name);
			}
		}

		// Set subtitle
		mSetSubtitle = getResources().getString(R.string.app_subtitle);


		// Set the fonts for the ActionBar and subtitle
		SpannableString s = new SpannableString(mSetSubtitle);
		s.setSpan(new TypefaceSpan(this, AppApplication.LIGHT_FONT), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionbar.setSubtitle(s);
		SpannableString t = new SpannableString(mActionBarTitle);
		t.setSpan(new TypefaceSpan(this, AppApplication.LIGHT_FONT), 0, t.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionbar.setTitle(t);
		
		
        return true;
	}

	@Override
    public void setTitle(CharSequence title) {
    	super.setTitle(title);
    }

	public void setIsSyncing(boolean isSyncing) {

		// Set class flag
		this.mIsSyncing =  isSyncing;

	}

	// Handle ActionBar item clicks here; the Home/Up button opens the drawer
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {

		// If drawer menu is closed and user presses "Up" -> open menu
		case android.R.id.home:

			this.openDrawer();
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}        
		

		return result;
	}


	public void refreshContentFragment() {
		
		mContentFragment.onDrawerMenuItemClick();
		
		if (doDrawerAnimation) {
			// Waits for the drawer animation, so the content list is refreshed after the slide
			// rather than during it.
			refreshContentHandler.postDelayed(refreshContentRunnable, DRAWER_ANI_DURATION);
		} else {
			refreshContentHandler.post(refreshContentRunnable);
		}
	}

	public void refreshDrawerMenuFragment() {
		mDrawerMenuFragment.refreshView();
	}
	
	private void openDrawerDirect() {
		positionFragments(mContentOpenX,false);
		storeDrawerState(true);
	}

	
	private void closeDrawerDirect() {
		positionFragments(this.getResources().getDimension(R.dimen.fragmentDropShadowWidthNegative),false);
		storeDrawerState(false);
	}

	private void storeDrawerState(boolean state) {
		
		this.drawerIsOpen = state;
		// Any change of drawer state also marks the right pane as closed.
		this.rightPaneIsOpen = false;
		
		// Preferences are fetched again before writing, so the store receives the current
		// instance.
		mUserSharedPrefs = AppApplication.getPrefs();
		mUserSharedPrefs.setStateDrawerOpen(state);
		AppApplication.storePrefs(mUserSharedPrefs);
	}
	
	public void openDrawer() {

		if (doDrawerAnimation) {
			
			if (this.rightPaneIsOpen) this.closeRightPane();
		
			if (drawerAnimator != null) {
	
				// State is stored and the menu invalidated before the animation starts, so title
				// and menu switch at once; the drawer refresh waits for the slide to end.
				this.storeDrawerState(true);
				
				invalidateOptionsMenu();
				
				// Refresh the drawer menu and resume ads after the drawer animation has completed
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						refreshDrawerMenuFragment();
						mDrawerMenuFragment.resumeAds();
					}
				}, DRAWER_ANI_DURATION);
	
				// Animating from the current X lets a release mid-drag continue from where the
				// finger left the content.
				drawerAnimator.setFloatValues(mContentFragmentContainer.getX(), mContentOpenX);
				drawerAnimator.start();
	
				
			}
		}
	}

	public void openContent() {

		if (doDrawerAnimation) {
		
			if (drawerAnimator != null) {
	
				this.storeDrawerState(false);
	
				// Pause the ad before opening
				mDrawerMenuFragment.pauseAds();
	
				// Notify the content fragment after the drawer animation has completed
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						mContentFragment.onOpen();
					}
				}, DRAWER_ANI_DURATION);
	
				drawerAnimator.setFloatValues(mContentFragmentContainer.getX(), this.getResources().getDimension(R.dimen.fragmentDropShadowWidthNegative));
				drawerAnimator.start();
	
				
			}
		}
	}

	public void openRightPane() {
		
		if (doDrawerAnimation) {
			
			if (drawerAnimator != null) {
				
				this.rightPaneIsOpen = true;
				
				// The target X puts the pane's right edge on the screen's right edge.
				this.rightPaneAnimator.setFloatValues(mRightPaneView.getX(), (mScreenWidth - mRightPaneView.getWidth()));
					this.rightPaneAnimator.start();
	
			}
			
			if (this.orientation == PORTRAIT && this.deviceType == PHONE) {
				
				// Notify the right pane after its animation has completed
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						mRightPaneFragment.onOpen();
					}
				}, RIGHT_PANE_ANI_DURATION);
			}
		}
	}
	
	public void closeRightPane() {
		
		if (doDrawerAnimation) {
			
			if (drawerAnimator != null) {
				
				this.rightPaneIsOpen = false;
			
				this.rightPaneAnimator.setFloatValues(mRightPaneView.getX(), mScreenWidth);
				this.rightPaneAnimator.start();
			}
			
			// onClose is called even when the pane was not open.
			mRightPaneFragment.onClose();
		}
	}

	// Positions the ShoppingListFragment container while the drawer opens/closes
	private void positionFragments(float x, boolean panDrawer) {
		
		// Only move within the allowed range (with a 20px margin)
		if (doDrawerAnimation) {
			// Positions more than 20 px past either end are dropped, not clamped, so a fast drag
			// beyond the range leaves the container at the last accepted position. Nothing moves
			// when doDrawerAnimation is false.
			if (!(x < (mContentMinX - 20)) && !(x > (mContentOpenX + 20))) {
				mContentFragmentContainer.setX(x);
			}
		}
	}

	
	// Positions the right pane while it opens/closes
	private void positionRightPane(float x, boolean panDrawer) {
		
		// The right pane moves only in phone portrait. Elsewhere its animator still runs, but the
		// view stays where the layout put it.
		if (doDrawerAnimation && this.mDoScrollPane) {
			
			mRightPaneView.setX(x);
		}
	}

	private TextView mHintDev;
	
	private void updateDevHint(MotionEvent ev) {
		
		// FLAGS
		String hintStr = "";
		
		if(mHintDev == null) {
			mHintDev = (TextView) findViewById(R.id.devHint);
		}
		
		// Update flags with current values
		hintStr = "mDoDrawerScroll: " + mDoDrawerScroll + "\n" + "Event type: " + ev.getAction();
		
		// Set development hint text
		mHintDev.setText(hintStr);
	}

	@Override
	public boolean dispatchTouchEvent (MotionEvent ev) {

		// Let the gesture detector inspect all events.
		boolean gestureConsumed = mGestureDetector.onTouchEvent(ev);
		
		// Once a horizontal drag has begun, each event goes to the activity first and then reaches
		// the children as ACTION_CANCEL, so pressed items lose their press and no click fires on
		// release. onTouchEvent must run before setAction, or it would never see ACTION_UP and the
		// drag would never snap or reset.
		if (gestureConsumed || mDoDrawerScroll) {
			
			// Handle the touch event and mark it as a cancel
			this.onTouchEvent(ev);
			
			// Mark event as MotionEvent.ACTION_CANCEL so views don't have to listen to for clicks
			ev.setAction(MotionEvent.ACTION_CANCEL); 
			
			// Super goes last
			super.dispatchTouchEvent(ev);
		
		} else {
			super.dispatchTouchEvent(ev);

		}

		// Every path returns false; the result from super is not passed on.
		return false;
	}
	

	private void dispatchTouchEventSuper (MotionEvent ev) {

		super.dispatchTouchEvent(ev);
		
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {

		// If user stops scrolling the drawer menu -> make logic to show settings or Shopping List
		if (event.getAction() == MotionEvent.ACTION_UP) {

			// Reset flag
			mIsScrollingX = false;		
			mDoDrawerScroll = false;

			// If the drawer is off balance -> set focus back
			if (mIsContentViewOutOfPos) {

				// Override auto set focus of previous hit view
				mIsContentViewOutOfPos = false;


				/*
				 * Calculate X-scroll test results to determine whether
				 * user tried to open, close or simply let drawer snap to original position.
				 */
				
				// Open position
				if (drawerIsOpen) {

					// Content dragged more than mSnapBorder left of its open position closes the drawer
					if (	mContentFragmentContainer.getX() < (mContentOpenX - mSnapBorder)) {

						this.openContent();

					// Current position is, it seems, set to original pos
					} else {
						this.openDrawer();
						this.closeRightPane();
					}
				
				// 2nd open position (right pane is open)
				} else if (rightPaneIsOpen) {
					
					// If user tries to close it (drags the pane more than mSnapBorder to the right) --> close
					if (mRightPaneView.getX() > (mScreenWidth - mRightPaneView.getWidth() + mSnapBorder)) {

						this.openContent();
						this.closeRightPane();
					
					// Tries to bring right pane back to viewed position --> slide to left again
					} else {
						
						this.openRightPane();
					}
					
					
				// Closed position
				} else {
					
					// From the closed state, content dragged past mSnapBorder opens the drawer.
					// Otherwise the right pane opens if its left edge has come in more than
					// mSnapBorder from the screen's right edge, and everything else snaps closed.
					if (mContentFragmentContainer.getX() > mSnapBorder) {

						this.openDrawer();
						this.closeRightPane();

					// Current position is, it seems, set to original pos
					} else {
						
						// If user wants to open the right pane
						if (mRightPaneView.getX() < (mScreenWidth - mSnapBorder)) {
							this.openRightPane();
							
						} else {

							this.openContent();
							this.closeRightPane();
						}
					}
				}
			}
		}
		
		return true;
	}

	private ArrayList<View> getAllChildren(View v) {
		
		if (!(v instanceof ViewGroup)) {
			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(v);
			return viewArrayList;
		}

		ArrayList<View> result = new ArrayList<View>();

		ViewGroup vg = (ViewGroup) v;
		for (int i = 0; i < vg.getChildCount(); i++) {

			View child = vg.getChildAt(i);

			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(v);
			viewArrayList.addAll(getAllChildren(child));

			result.addAll(viewArrayList);
		}
		return result;
	}
	
	// Custom gesture/touch listener
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		// Scroll start positions, set on touch down
		float mContentFragmentScrollStartX, mRightPaneScrollStartX;
		
		// Get system touch handling parameters
		final ViewConfiguration vc = ViewConfiguration.get(mContext);
		final int swipeMinDistance = vc.getScaledTouchSlop();
		final int swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();

		// Scroll offset
		private float mScrollOffSet;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Let the super continue the event propagation
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Let the super continue the event propagation
			super.onDown(e);
			// Start positions are captured on every down, so each drag is measured from where the
			// views were at touch-down. Returning false lets the down event reach the children
			// normally.
			mContentFragmentScrollStartX = mContentFragmentContainer.getX();
			mRightPaneScrollStartX = mRightPaneView.getX();
			
			return false;
		}

		@Override
		public boolean onSingleTapUp (MotionEvent e) {
			
			super.onSingleTapUp(e);
			return false;
		}
		
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			boolean result;

			float e1x = e1.getX();
			float e1y = e1.getY();
			float e2x = e2.getX();
			float e2y = e2.getY();

			float totalXScroll = Math.abs(e2x - e1x);
			float totalYScroll = Math.abs(e2y - e1y);
			// signum yields 1 only for movement to the right; zero or leftward movement takes the
			// else branch below.
			float direction = Math.signum(e2x - e1x);

			// Check if limit has been reached to rule-out vertical scrolling
			if (totalYScroll < mDragLimit && totalXScroll > mDragLimit) {

				// Set flag to true
				mDoDrawerScroll = true;

				// Calculate the offset drop off based on the drag limit
				mScrollOffSet = Math.signum(e2x - e1x)*mDragLimit;
			}
			mIsScrollingX = true;

			// If valid scrolling is happening set flag
			if (mDoDrawerScroll) {


				// Set they to out of flag/equilibrium (don't float back)
				if (!mIsContentViewOutOfPos) {

					// Override auto set focus of previous hit view
					mIsContentViewOutOfPos = true;

					// Disable fragment view from all touch events
					mDrawerMenuFragment.setIsFragmentOutOfPosition(true);
					mContentFragment.setIsFragmentOutOfPosition(true);
				}

				// Scroll the drawer back and forth the opening
				if (direction == 1)
					// Right pane is currently open
					if (mDoScrollPane && mRightPaneView.getX() < mScreenWidth) {
						
						float offset = mRightPaneScrollStartX - (e1x - e2x) - mScrollOffSet;
						positionRightPane(offset, true);

					} else {
						// Slide the content to the right
						float offset = mContentFragmentScrollStartX - (e1x - e2x) - mScrollOffSet;
						positionFragments(offset, true);
					}
				else {
					
					// Right pane scrolling is enabled and the ShoppingListFragment is at the left border
					// Note: There's an arbitrary border of 10 dip
					if (mDoScrollPane && (mContentFragmentContainer.getX() <= mContentMinX + DimensionUtil.getDipDim(10,getResources()))) {
						float offset = mRightPaneScrollStartX - (e1x - e2x) - mScrollOffSet;
						positionRightPane(offset, true);

					} else {
						
						// Slide the content to the left
						float offset = mContentFragmentScrollStartX - (e1x - e2x) - mScrollOffSet;
						positionFragments(offset, true);
					}
				}


				// Send the true flag to the activity
				result = true;

			} else {

				// Keep returning false
				result = false;
			}
			
			return result;
		}

	}

}
