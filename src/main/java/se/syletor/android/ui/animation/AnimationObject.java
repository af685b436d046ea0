/*
 * Holds an ObjectAnimator with the listener that the factory's Squeeze and TranslateLeft build for
 * it. The listener is only stored, never attached, so callers must add it themselves before
 * starting.
 */
package se.syletor.android.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;

/**
 * AnimationObject, containing both an animator and an animation listener
 * 
 */
public class AnimationObject {
	private Animator.AnimatorListener listener;
    private ObjectAnimator animator;

    /**
     * Stores both values without checking them, so nulls pass through.
     */
    public AnimationObject(ObjectAnimator aAnimator, Animator.AnimatorListener aListener) {
		this.animator = aAnimator;
        this.listener = aListener;
    }

    public ObjectAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    public Animator.AnimatorListener getListener() {
        return listener;
    }

    public void setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
    }
}
