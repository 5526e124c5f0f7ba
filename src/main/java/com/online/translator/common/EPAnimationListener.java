package com.online.translator.common;

import android.view.animation.Animation;

/**
 * An AnimationListener whose subclasses write only the callbacks they need.
 */
public abstract class EPAnimationListener implements Animation.AnimationListener {

    /**
     * Empty so subclasses need only implement onAnimationEnd, the one callback this class leaves
     * abstract.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
