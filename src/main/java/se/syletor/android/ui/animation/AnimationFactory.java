package se.syletor.android.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.syletor.android.R;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.ui.view.adapter.ShoppingListAdapter;

public class AnimationFactory {

    /**
     * Length in ms of each row shift in animateRemoval.
     */
    private static int DURATION = 100;

    /**
     * Creates a new Squeeze Object Animator
     *
     * @param v
     * @param list
     * @param position
     * @param adapter
     * @return Squeeze Animation object
     */
    public static AnimationObject Squeeze(final View v, final ArrayList<String> list, final int position, final ArrayAdapter<String> adapter) {
        // Pivot at the left edge, so the row shrinks toward its left side.
        v.setPivotX(0);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(v, "scaleX", 0.6f);
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {

            public void onAnimationStart(Animator arg0) {
            }

            public void onAnimationRepeat(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
                // Restores the full width before the entry is removed, so the row view is not left
                // shrunk.
                v.setScaleX(1f);
                v.requestLayout();
                // Removes by index, so position must still be valid when the animation ends.
                list.remove(position);
                adapter.notifyDataSetChanged();
            }

            public void onAnimationCancel(Animator arg0) {

            }
        };
        // The listener is not attached to the animator. The caller adds it before starting.
        return new AnimationObject(animator, listener);
    }

    /**
     * Creates a new TranslateLeft animation (moving the View out of user's viewport to the left)
     *
     * @param v
     * @param list
     * @param doRemoveItemOnAnimationEnd
     * @param position
     * @param adapter
     * @return TranslateLeft Animation object
     */
    public static AnimationObject TranslateLeft(final View v, final ArrayList<String> list, final int position, final ArrayAdapter<String> adapter, final Boolean doRemoveItemOnAnimationEnd) {
        // Ends with the right edge at 0, fully outside the left edge. A view not yet laid out has
        // width 0 and does not move.
        final ObjectAnimator animator = ObjectAnimator.ofInt(v, "left", -v.getWidth());
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {

            public void onAnimationStart(Animator arg0) {
            }

            public void onAnimationRepeat(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
                // Puts the view back at its normal position before any removal.
                v.setLeft(0);
                v.requestLayout();
                // A null flag throws NullPointerException on unboxing.
                if (doRemoveItemOnAnimationEnd) {
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }

            public void onAnimationCancel(Animator arg0) {

            }
        };
        return new AnimationObject(animator, listener);
    }

    /**
     * Creates a new SqueezeHeight animation object
     *
     * @param v
     * @param list
     * @param position
     * @param adapter
     * @return
     */
    public static Animator TranslateLeftThenSqueezeHeight(final View v, final List<ListItem> list, final int position, final ShoppingListAdapter adapter) {
        return SqueezeHeight(v, true);
    }

    /**
     * Creates a new SqueezeHeight animation object
     *
     * @param v
     * @param doRemoveItemOnAnimationEnd
     * @return
     */
    public static Animator SqueezeHeight(final View v, final Boolean doRemoveItemOnAnimationEnd) {
        final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(v, "alpha", 0f);
        final ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(v, "scaleX", 0f);
        final ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationY", -v.getHeight());
        // The row fades, narrows and moves up together.
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnimation, scaleXAnimation, anim);
        return set;
    }


    /**
     * Creates a new InsertListItem animation object
     *
     * @param v
     * @return
     */
    public static Animator InsertListItem(final View v) {
        // Collapses the row so it starts hidden.
        v.getLayoutParams().height = 0;
        v.requestLayout();
        // A View has no height property, so the animator grows its layout height instead.
        final ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        return anim;
    }


    /**
     * Callback run once the drop animation in BringItDown has ended.
     */
    public interface ListItemAnimatorHandler {
        public void onRemove();
    }

    /**
     * Builds a drop animation in which a copy of the list item's icon flies from the row into the
     * destination view, which then squashes briefly. All views must already be laid out, since
     * positions are read in window coordinates. The returned set is not started here.
     */
    public static final Animator BringItDown(final View oldListItem, final Context activityContext, final View flyAnimationDestinationView, final ListItemAnimatorHandler listItemAnimationHandler, final RelativeLayout iconSwipeHandlerContainer) {
        // Set up the new animator set
        final AnimatorSet icon_fall = new AnimatorSet();

        // Inflate a new box item
        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. addView below gives the box the container's default layout
        // params.
        final View newBox = inflater.inflate(R.layout.box, null);

        // Set the background of the new box to the icon image
        final View oldBox = oldListItem.findViewById(R.id.box);
        newBox.setBackgroundDrawable(oldBox.getBackground());
        newBox.bringToFront();

        final int[] listBoxLoc = new int[2];
        final int[] windowLoc  = new int[2];
        final int[] newBoxInitLoc  = new int[2];

        // Get the location of the old icon in the window
        oldBox.getLocationInWindow(listBoxLoc);

        // get the current absolute location of the App's icon handler container.
        iconSwipeHandlerContainer.getLocationInWindow(windowLoc);

        // setX/setY on newBox are relative to the container it is added to, so window coordinates
        // are shifted by the container's origin. Example: box at (40, 500) with the container at
        // (0, 120) gives (40, 380).
        newBoxInitLoc[0] = listBoxLoc[0] - windowLoc[0];
        newBoxInitLoc[1] = listBoxLoc[1] - windowLoc[1];

        // Add the new box to the current view at the right location

        newBox.setX(newBoxInitLoc[0]);
        newBox.setY(newBoxInitLoc[1]);

        // The container holds the copy only until the fall ends (see the end listener).
        iconSwipeHandlerContainer.addView(newBox);

        // Hide the old icon
        oldBox.setVisibility(View.INVISIBLE);

        // Prepare for the slide down animation
        final int[] flyDestinationLoc  = new int[2];
        flyAnimationDestinationView.getLocationInWindow(flyDestinationLoc);

        // Fly down animation
        ObjectAnimator translateY = ObjectAnimator.ofFloat(newBox, "y",flyDestinationLoc[1] - windowLoc[1]);
        // Accelerating fall. A factor below 1 starts faster than the default curve.
        translateY.setInterpolator(new AccelerateInterpolator(0.6f));

        // Random translateX animation animation
        ObjectAnimator translateX = ObjectAnimator.ofFloat(newBox, "x", flyDestinationLoc[0] - windowLoc[0] + 10 + (float) Math.random() * 20f);
        // The x target above lies 10 to 30 px right of the destination and is drawn anew on each
        // call, so repeated drops land slightly differently.
        translateX.setInterpolator(new DecelerateInterpolator(1f));

        // Slide it back to the x-position of the destination view
        ObjectAnimator translateXBack = ObjectAnimator.ofFloat(newBox, "x", flyDestinationLoc[0] - windowLoc[0]);
        translateXBack.setInterpolator(new AccelerateInterpolator(0.4f));

        AnimatorSet translateXSet = new AnimatorSet();
        translateXSet.playSequentially(translateX, translateXBack);

        // Start the box slightly enlarged
        newBox.setScaleX(1.1f);
        // Starting above full size makes the shrink to 0.4 during the fall more visible.
        newBox.setScaleY(1.1f);

        // Rotation animation
        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(newBox, "rotation", 300);

        // Set up scale animation that scales down the falling box
        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(newBox, "scaleY", 0.4f);
        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(newBox, "scaleX", 0.4f);

        // Set up scale animation that deforms the destination view when it is hit
        ObjectAnimator flyDestinationGrowX = ObjectAnimator.ofFloat(flyAnimationDestinationView, "scaleX", 1.13f);
        // Wider and flatter at the same time, so the destination looks hit from above.
        ObjectAnimator flyDestinationGrowY = ObjectAnimator.ofFloat(flyAnimationDestinationView, "scaleY", 0.87f);

        // Set up scale animation that restores the destination view afterwards
        ObjectAnimator flyDestinationContractX = ObjectAnimator.ofFloat(flyAnimationDestinationView, "scaleX", 1f);
        ObjectAnimator flyDestinationContractY = ObjectAnimator.ofFloat(flyAnimationDestinationView, "scaleY", 1f);

        // Play all the scale ups together
        AnimatorSet flyDestinationGrow = new AnimatorSet();
        flyDestinationGrow.setInterpolator(new DecelerateInterpolator());
        flyDestinationGrow.playTogether(flyDestinationGrowX, flyDestinationGrowY);

        // Play all the contractions together
        AnimatorSet flyDestinationContract = new AnimatorSet();
        flyDestinationContract.setInterpolator(new AccelerateInterpolator());
        flyDestinationContract.playTogether(flyDestinationContractX, flyDestinationContractY);

        // Play the grow and the contraction one after the other when the falling box hits
        AnimatorSet flyDestinationImpact = new AnimatorSet();
        // The setDuration(100) call further down overrides each child's duration, so grow and
        // contract each take 100 ms, 200 ms in all.
        flyDestinationImpact.playSequentially(flyDestinationGrow, flyDestinationContract);

        // Get the drop speed from the relative vertical distance
        float q;
        // The smaller y is divided by the larger, so with both positive the ratio stays at most 1
        // and q lies between 0.1 and 1.1. Nearby positions give a short drop. Example: start 200,
        // destination 800 gives q = 1.1 - 0.25 = 0.85, a total of 578 ms.
        if(newBoxInitLoc[1] < flyDestinationLoc[1])
            q = 1.1f - (float) newBoxInitLoc[1] / (float) flyDestinationLoc[1];
        else
            q = 1.1f - (float) flyDestinationLoc[1] / (float) newBoxInitLoc[1];

        // Escape the negative values
        float speed = Math.abs(q);
        // At most 680 * 1.1 = 748 ms. Math.abs above turns a negative q, from a negative relative
        // start, into a positive duration.
        long totalDuration = (long) (680 * speed);

        // Let the duration of all items going in the fly down animation be equally long
        translateX.setDuration(totalDuration);
        translateXBack.setDuration((long) (totalDuration * 0.35));
        translateY.setDuration(totalDuration);

        // Set durations on both logo scaling
        scaleXAnimation.setDuration(totalDuration);
        scaleYAnimation.setDuration(totalDuration);

        // Set duration on rotation
        rotateAnimation.setDuration(totalDuration);

        // Change the duration on the scale animation that happens when the drop hits
        flyDestinationImpact.setDuration(100);



        // Add the slide down animation, the shrinking animation, translate down animation and rotate to animation set
        icon_fall.playTogether(translateY, scaleXAnimation, translateX, scaleYAnimation, rotateAnimation);

        // On end of animation, remove the 'just dropped' view from activity view
        icon_fall.addListener(new Animator.AnimatorListener() {

            public void onAnimationStart(Animator arg0) { }

            public void onAnimationRepeat(Animator arg0) { }

            public void onAnimationEnd(Animator arg0) {
                // Animator.cancel() also delivers onAnimationEnd, so the flying copy is removed
                // from the container on cancel as well.
                iconSwipeHandlerContainer.removeView(newBox);
            }

            public void onAnimationCancel(Animator arg0) { }
        });

        // Set up total animation set
        AnimatorSet fallSet = new AnimatorSet();
        fallSet.playTogether(icon_fall);

        AnimatorSet dropSet = new AnimatorSet();
        // The squash starts only after the whole fall has ended, so the destination deforms when
        // the box arrives.
        dropSet.playSequentially(fallSet, flyDestinationImpact);

        // Restore the list item when the whole animation ends
        dropSet.addListener(resetListItemOnEnd(oldListItem, oldBox, true, oldListItem.getHeight(), listItemAnimationHandler));

        // The old icon stays invisible until this set ends. The listener added above then shows it
        // and calls onRemove.
        return dropSet;
    }

    /**
     * This listener runs after Bring It Down is finished; it shows the old box again and notifies the handler
     *
     * @param v
     * @param box
     * @param doRemoveItemOnAnimationEnd
     * @param initialHeight
     * @param listItemAnimationHandler
     * @return
     */
    private static Animator.AnimatorListener resetListItemOnEnd(final View v, final View box, final boolean doRemoveItemOnAnimationEnd, final int initialHeight, final ListItemAnimatorHandler listItemAnimationHandler) {
        return new Animator.AnimatorListener() {

            public void onAnimationStart(Animator arg0) {
            }

            public void onAnimationRepeat(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
                // Undoes the INVISIBLE set in BringItDown. The handler is optional.
                box.setVisibility(View.VISIBLE);
                if (listItemAnimationHandler != null)
                    listItemAnimationHandler.onRemove();
            }

            public void onAnimationCancel(Animator arg0) {
            }
        };
    }

    // Moves an item between adapters and animates the remaining views into their new positions
    public static void animateRemoval(final ListView listview, final View viewToRemove, final ShoppingListAdapter fromAdapter, final ShoppingListAdapter toAdapter, final ListItem oldItem, final ListItem updatedListItem) {
        // Records each visible row's top before the data changes. The removed view is skipped so
        // it gets no slide.
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        // ListItem state storage map
        final HashMap<Long, Integer> itemIdTopMap = new HashMap<Long, Integer>();
        for (int i = 0; i < listview.getChildCount(); ++i) {
            View child = listview.getChildAt(i);
            if (child != viewToRemove) {
                int position = firstVisiblePosition + i;
                long itemId = fromAdapter.getItemId(position);
                // Keyed by fromAdapter's item id. If two rows share an id, the later row's top
                // wins.
                itemIdTopMap.put(itemId, child.getTop());
            }
        }
        // Move the item from one adapter to the other
        fromAdapter.remove(oldItem);
        // The list lays out the changed data before its next draw, so the pre-draw listener below
        // sees the new positions.
        toAdapter.add(updatedListItem);

        final ViewTreeObserver observer = listview.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Removed first so the slide is set up only once, for this layout pass.
                observer.removeOnPreDrawListener(this);
                boolean firstAnimation = true;
                int firstVisiblePosition = listview.getFirstVisiblePosition();
                for (int i = 0; i < listview.getChildCount(); ++i) {
                    final View child = listview.getChildAt(i);
                    int position = firstVisiblePosition + i;
                    long itemId = fromAdapter.getItemId(position);
                    Integer startTop = itemIdTopMap.get(itemId);
                    int top = child.getTop();
                    if (startTop != null) {
                        if (startTop != top) {
                            // Example: a row that was at 300 and is now at 200 gets translationY
                            // 100 and animates back to 0, so it slides up into place.
                            int delta = startTop - top;
                            child.setTranslationY(delta);
                            if (firstAnimation) {
                                child.animate()
                                        .setDuration(DURATION)
                                        .translationY(0);
                                firstAnimation = false;
                            } else {
                                child.animate()
                                        .setDuration(DURATION)
                                        .translationY(0);
                            }
                        }
                    } else {
                        // Animate new views along with the others. The catch is that they did not
                        // exist in the start state, so we must calculate their starting position
                        // based on neighboring views.
                        int childHeight = child.getHeight() + listview.getDividerHeight();
                        // A row with no recorded top enters from one row-height below, or from
                        // above when it is the first child. Example: height 80 plus a 2 px divider
                        // gives an offset of 82.
                        startTop = top + (i > 0 ? childHeight : -childHeight);
                        int delta = startTop - top;
                        child.setTranslationY(delta);
                        if (firstAnimation) {
                            child.animate()
                                    .setDuration(DURATION)
                                    .translationY(0);
                            firstAnimation = false;
                        } else {
                            child.animate()
                                    .setDuration(DURATION)
                                    .translationY(0);
                        }
                    }
                }
                // The map is only needed for this single pass.
                itemIdTopMap.clear();
                // true lets this frame draw with the start offsets applied.
                return true;
            }
        });
    }

}
