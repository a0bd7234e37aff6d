/*
 * Keeps a vertical scroll position locked around a divider row (R.id.totalBGULine) and a bottom
 * marker (R.id.scrollPath inside R.id.EatingsList), and fades a separate panel view in and out
 * with alpha animations. onScrollChanged corrects the position after every scroll. onTouchEvent
 * starts the snap-back and panel animations as a gesture begins and ends, and the two methods
 * share the flags actionUp, smoothScrolled and directionCalculated. setHidingPanel must run before
 * any touch or scroll reaches the view, because it creates both animators and the panel reference
 * that the other methods use.
 */
package com.obvolix.caloriecount.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obvolix.caloriecount.R;

public class HiddenHeaderScrollView  extends ScrollView {

    ObjectAnimator showPanel, hidePanel;
    View hidingPanel;

    /**
     * actionUp is true from the end of a gesture until the next down or move, so the jump in
     * onScrollChanged only happens while the view coasts after a release.
     */
    boolean actionUp = false;
    boolean actionDown = false;
    /**
     * True while the release snap animation runs, which keeps onScrollChanged from jumping over
     * it.
     */
    boolean smoothScrolled = false;
    boolean canShowPanel = false;
    boolean canHidePanel = true;
    boolean panelHidden = true;
    /**
     * Makes the fade-out on move run once per gesture; up and cancel clear it.
     */
    boolean directionCalculated = false;


    /**
     * With a positive count the divider top is the scroll anchor and the panel is animated; with
     * zero the anchor is one pixel above the divider bottom and the panel stays transparent.
     */
    int eatingsCount = 0;

    public HiddenHeaderScrollView(Context context) {
        super(context);
    }

    public HiddenHeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HiddenHeaderScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        showPanel = new ObjectAnimator();


    }

    public void setEatingsCount(int eatingsCount) {
        this.eatingsCount = eatingsCount;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Both views are looked up on every scroll. The cast needs an R.id.EatingsList
        // LinearLayout in this hierarchy, and without the divider or the marker no correction is
        // made and super is not called.
        View ministatsDivider = findViewById(R.id.totalBGULine);
        LinearLayout llEatings = (LinearLayout) findViewById(R.id.EatingsList);
        View scrollPath = llEatings.findViewById(R.id.scrollPath);
        if (ministatsDivider != null && scrollPath != null) {
            if (eatingsCount > 0) {
                // Above the divider top after a release, and not during the smooth snap: the panel
                // is hidden at once and the view jumps to the divider top.
                if (getScrollY() < ministatsDivider.getTop() && actionUp && !smoothScrolled) {
                    showPanel.cancel();
                    hidePanel.cancel();
                    hidingPanel.setAlpha(0);
                    panelHidden = true;
                    this.scrollTo(0, ministatsDivider.getTop());

                } else if (getScrollY() <= ministatsDivider.getBottom() + 50) {
                    // Up to 50 px below the divider bottom the panel is also forced hidden,
                    // cancelling any fade in progress.
                    showPanel.cancel();
                    hidePanel.cancel();
                    panelHidden = true;
                    hidingPanel.setAlpha(0);
                }

                if (getScrollY() > ministatsDivider.getTop()) {

                    // scrollPath.getTop() + 24 is the lowest content point allowed at the bottom
                    // edge. If it fits within one screen below the anchor, the view is pinned to
                    // the anchor. Otherwise, once that point has moved above the bottom edge, the
                    // view scrolls back so the point sits exactly at the bottom. For example, with
                    // height 1000, divider top 300 and marker top 2000, 2024 >= 1300, so at
                    // scrollY 1100 the view moves to 1024.
                    if (scrollPath.getTop() + 24 < ministatsDivider.getTop() + this.getHeight() && scrollPath.getTop() + 24 < this.getScrollY() + this.getHeight()) {
                        this.scrollTo(0, ministatsDivider.getTop());
                    } else if (scrollPath.getTop() + 24 >= ministatsDivider.getTop() + this.getHeight() && scrollPath.getTop() + 24 < this.getScrollY() + this.getHeight()) {
                        this.scrollTo(0, scrollPath.getTop() + 24 - this.getHeight());
                    }
                }
            } else if (eatingsCount == 0) {
                hidingPanel.setAlpha(0);

                // Without eatings the same rules apply around divider bottom - 1, and both
                // corrections return before super is called.
                if (getScrollY() < ministatsDivider.getBottom()-1) {
                    this.scrollTo(0, ministatsDivider.getBottom()-1);
                    return;
                } else if (getScrollY() > ministatsDivider.getBottom()-1) {

                    if (scrollPath.getTop() + 24 < ministatsDivider.getBottom()-1 + this.getHeight() && scrollPath.getTop() + 24 < this.getScrollY() + this.getHeight()) {
                        this.scrollTo(0, ministatsDivider.getBottom()-1);
                    } else if (scrollPath.getTop() + 24 >= ministatsDivider.getBottom()-1 + this.getHeight() && scrollPath.getTop() + 24 < this.getScrollY() + this.getHeight()) {
                        this.scrollTo(0, scrollPath.getTop() + 24 - this.getHeight());
                    }
                    return;
                }

            }
            // Skipped only by the two returns of the zero-count case, that is when the position
            // had to be corrected there.
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionDown = true;
            actionUp = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            actionUp = false;
            // The first move of a gesture cancels a pending fade-in and fades the panel from its
            // current alpha to zero.
            if (eatingsCount > 0  && !directionCalculated) {
                directionCalculated = true;
                if (showPanel.isRunning()) {
                    showPanel.cancel();
                }
                hidePanel.setFloatValues(hidingPanel.getAlpha(), 0);
                hidePanel.start();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            directionCalculated = false;
            actionUp = true;
            actionDown = false;
            View ministatsDivider = findViewById(R.id.totalBGULine);
            // On release above the divider top, the view animates its scrollY property to the
            // divider top over 500 ms, with smoothScrolled set for the duration, and hides the
            // panel instantly.
            if (ministatsDivider != null && getScrollY() < ministatsDivider.getTop() && eatingsCount > 0) {
                ObjectAnimator smoothScroll = ObjectAnimator.ofInt(this, "scrollY", new int[]{getScrollY(), ministatsDivider.getTop()}).setDuration(500);
                smoothScroll.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        smoothScrolled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        smoothScrolled = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                smoothScroll.start();
                hidingPanel.setAlpha(0);
                panelHidden = true;
            } else if (ministatsDivider != null && getScrollY() > ministatsDivider.getBottom() && eatingsCount > 0) {
                // On release below the divider bottom the panel fades back in, and releases
                // between the divider top and bottom leave it as it is. If the fade-out is still
                // running, it restarts from the current alpha and is chained before a 0-to-1
                // fade-in. The panel thus finishes disappearing before it reappears, and the
                // fade-in keeps its 700 ms start delay.
                if (hidePanel.isRunning()) {
                    hidePanel.cancel();
                    hidePanel.setFloatValues(hidingPanel.getAlpha(), 0);
                    showPanel.setFloatValues(0.0f, 1.0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(hidePanel, showPanel);
                    animatorSet.start();
                } else {
                    // Otherwise the fade-in restarts from the current alpha, so a half-visible
                    // panel continues from where it is.
                    showPanel.cancel();
                    showPanel.setFloatValues(hidingPanel.getAlpha(), 1.0f);
                    showPanel.start();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cancel repeats the release handling, except that the snap above the divider does not
            // touch the panel.
            actionUp = true;
            actionDown = false;
            directionCalculated = false;
            View ministatsDivider = findViewById(R.id.totalBGULine);
            if (ministatsDivider != null && getScrollY() < ministatsDivider.getTop() && eatingsCount > 0) {
                ObjectAnimator smoothScroll = ObjectAnimator.ofInt(this, "scrollY", new int[]{getScrollY(), ministatsDivider.getTop()}).setDuration(500);
                smoothScroll.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        smoothScrolled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        smoothScrolled = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                smoothScroll.start();
            } else if (ministatsDivider != null && getScrollY() > ministatsDivider.getBottom() && eatingsCount > 0) {
                if (hidePanel.isRunning()) {
                    hidePanel.cancel();
                    hidePanel.setFloatValues(hidingPanel.getAlpha(), 0);
                    showPanel.setFloatValues(0.0f, 1.0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(hidePanel, showPanel);
                    animatorSet.start();
                } else {
                    showPanel.cancel();
                    showPanel.setFloatValues(hidingPanel.getAlpha(), 1.0f);
                    showPanel.start();
                }
            }
        }

        // Every event still goes to ScrollView, so normal scrolling and flinging keep working.
        return super.onTouchEvent(event);
    }

    public void setHidingPanel(View hidingPanel) {
        this.hidingPanel = hidingPanel;
        // The panel starts transparent but visible, so only alpha changes show or hide it.
        this.hidingPanel.setAlpha(0);
        this.hidingPanel.setVisibility(VISIBLE);

        // Fade-in runs 500 ms after a 700 ms delay. panelHidden becomes false when it completes,
        // and a cancel leaves the flag unchanged.
        showPanel = ObjectAnimator.ofFloat(this.hidingPanel, "alpha", this.hidingPanel.getAlpha(), 1.0f).setDuration(500);
        showPanel.setStartDelay(700);
        showPanel.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                panelHidden = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Fade-out runs 250 ms. Callers replace the 1-to-0 values with the panel's current alpha
        // before each start.
        hidePanel = ObjectAnimator.ofFloat(this.hidingPanel, "alpha", 1.0f, 0).setDuration(250);
        hidePanel.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                panelHidden = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }
}
