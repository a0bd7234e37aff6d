/*
 * List view that remembers one checked row and its view, slides that row's R.id.menu in from the
 * right edge or back out, and wires the menu's plus and minus buttons to change the checked
 * Portion's count. The row view must be set with setLastCheckedView before showItemMenu,
 * hideItemMenu or setMenuClickListeners, which do nothing while it is null. busy stays true from
 * the start of a slide until it ends, so callers can avoid overlapping animations. mode and the
 * menu listener are stored here for other code to read.
 */
package com.obvolix.caloriecount.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.adapter.PortionListAdapter;
import com.obvolix.caloriecount.object.Portion;

public class PortionListView extends ListView {

    public static final int MODE_MENU = 0;
    public static final int MODE_NOMENU = 1;

    public interface OnMenuClickListener {
        void onDeleteClicked(int position);
        void onMenuEditClicked(int position);
    }

    OnMenuClickListener menuClickListener;


    /**
     * -1 means no row is remembered; the value is only stored and returned here.
     */
    int lastChecked = -1;
    View lastCheckedView = null;
    /**
     * Set at the start of each slide animation and cleared in its end listener.
     */
    boolean busy = false;

    private int mode = MODE_MENU;

    public PortionListView(Context context) {
        super(context);
    }

    public PortionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(position, value);
    }

    public int getLastChecked() {
        return lastChecked;
    }

    public void setLastChecked(int lastChecked) {
        this.lastChecked = lastChecked;
    }

    public View getLastCheckedView() {
        return lastCheckedView;
    }

    public void setLastCheckedView(View lastCheckedView) {
        this.lastCheckedView = lastCheckedView;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }


    public void showItemMenu() {
        if (lastCheckedView != null) {
            setBusy(true);
            final View menu = lastCheckedView.findViewById(R.id.menu);
            menu.setVisibility(View.VISIBLE);
            // The menu slides over 400 ms from 20 px past the row's right edge to flush with it.
            // For example, a row right of 1080 and a menu width of 300 move x from 1100 to 780.
            ObjectAnimator animator = ObjectAnimator.ofFloat(menu, "x", new float[]{lastCheckedView.getRight() + 20, lastCheckedView.getRight() - menu.getWidth()});
            animator.setDuration(400);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setBusy(false);
                }
            });
            animator.start();
        }
    }

    public void hideItemMenu() {
        if (lastCheckedView != null) {
            setBusy(true);
            final View menu = lastCheckedView.findViewById(R.id.menu);
            // The slide-out starts from the menu's layout left rather than its animated x and runs
            // 200 ms to 20 px past the row's edge. The menu is then made invisible, so it stays
            // laid out.
            ObjectAnimator animator = ObjectAnimator.ofFloat(menu, "x", new float[]{menu.getLeft(), lastCheckedView.getRight() + 20});
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    menu.setVisibility(View.INVISIBLE);
                    setBusy(false);
                }
            });
            animator.start();
        }
    }

    public void setMenuClickListeners() {
        if (lastCheckedView != null) {

            View menu = lastCheckedView.findViewById(R.id.menu);
            // The row's menu must hold OvalImageButtons with the ids plus and minus.
            OvalImageButton btnPlus = (OvalImageButton) menu.findViewById(R.id.plus);
            btnPlus.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    OvalImageButton btnPlus = (OvalImageButton) v;
                    // The adapter must be a PortionListAdapter whose items are Portion objects.
                    PortionListAdapter adapter = (PortionListAdapter) getAdapter();

                    // Forwarding the event lets the button show its pressed colour, since this
                    // listener sees the gesture before the button's own onTouchEvent.
                    btnPlus.onTouchEvent(event);
                    // The count changes at once on down, provided a row is checked (a negative
                    // position means none is). The list redraws only on up or cancel.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int checkedPosition = getCheckedItemPosition();
                        if (checkedPosition >= 0) {
                            ((Portion) adapter.getItem(checkedPosition)).plusCount(1);
                        }
                        // Returning true on down keeps the rest of the gesture coming to this
                        // listener.
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        adapter.notifyDataSetChanged();
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        adapter.notifyDataSetChanged();
                    }
                    // For up, cancel and move, returning false lets the button's own onTouchEvent
                    // run after this listener.
                    return false;
                }
            });

            OvalImageButton btnMinus = (OvalImageButton) menu.findViewById(R.id.minus);
            btnMinus.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    OvalImageButton btnMinus = (OvalImageButton) v;
                    PortionListAdapter adapter = (PortionListAdapter) getAdapter();
                    // Same flow as the plus button, but the count drops by one on down.
                    btnMinus.onTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int checkedPosition = getCheckedItemPosition();
                        if (checkedPosition >= 0) {
                            ((Portion) adapter.getItem(checkedPosition)).minusCount(1);
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        adapter.notifyDataSetChanged();
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        adapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * The fragment must implement OnMenuClickListener, or the cast throws ClassCastException.
     */
    public void setMenuClickListener(Fragment fragment) {
        menuClickListener = (OnMenuClickListener) fragment;
    }
}
