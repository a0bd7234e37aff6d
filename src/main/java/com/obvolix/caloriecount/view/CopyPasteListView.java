/*
 * A ListView that slides a small per-row menu in and out and wires that menu's plus and minus
 * buttons to change the count of the checked portion. Callers record the checked row with
 * setLastChecked and setLastCheckedView. showItemMenu, hideItemMenu and setMenuClickListeners all
 * act on that stored view and do nothing while it is null. The busy flag is true while a slide
 * animation runs and is cleared when the slide ends.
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

public class CopyPasteListView extends ListView {

    int lastChecked = -1;
    View lastCheckedView = null;
    public static final int MODE_MENU = 0;  //- всплывющее меню над ячейкой
    public static final int MODE_NOMENU = 1;    //- выбор ячеек без меню
    /**
     * Set at the start of each slide and cleared in onAnimationEnd, so callers can check it before
     * starting another one.
     */
    boolean busy;
    private int mode;
    //Интерфейс для вызова меню (реализуем на фрагменте)
    OnMenuClickListener menuClickListener;

    public interface OnMenuClickListener {
        void onDeleteClicked(int position);

        void onMenuEditClicked(int position);
    }


    public CopyPasteListView(Context context) {
        super(context);
        busy = false;
        mode = MODE_MENU;
    }

    public CopyPasteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        busy = false;
        mode = MODE_MENU;
    }

    public CopyPasteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        busy = false;
        mode = MODE_MENU;
    }

    @Override
    public void setItemChecked(int position, boolean checked) {
        super.setItemChecked(position, checked);
    }

    public int getLastChecked() {
        return lastChecked;
    }

    public void setLastChecked(int position) {

        lastChecked = position;
    }
    public View getLastCheckedView() {
        return lastCheckedView;
    }

    public void setLastCheckedView(View view) {

        lastCheckedView = view;
    }
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean newBusy) {
        busy = newBusy;
    }

    public void showItemMenu() {
        if (lastCheckedView != null) {
            setBusy(true);
            View menu = lastCheckedView.findViewById(R.id.menu);
            menu.setVisibility(View.VISIBLE); //в этот момент ему присвоится ширина
            // Slides the menu's x from 20px past the row's right edge to the row's right edge
            // minus the menu width, so the menu ends flush right. Example: a right edge of 1080
            // and a menu width of 300 animate x from 1100 to 780 over 400ms.
            ObjectAnimator position = ObjectAnimator.ofFloat(menu, "x", lastCheckedView.getRight() + 20, lastCheckedView.getRight() - menu.getWidth());
            position.setDuration(400);
            position.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setBusy(false);
                }
            });
            position.start();
        }
    }

    public void hideItemMenu() {
        if (lastCheckedView != null) {
            setBusy(true);
            View menu = lastCheckedView.findViewById(R.id.menu);
            // Starts from the menu's layout left rather than its animated x, and slides to 20px
            // past the row edge in 200ms.
            ObjectAnimator position = ObjectAnimator.ofFloat(menu, "x", menu.getLeft(), lastCheckedView.getRight() + 20);
            position.setDuration(200);
            position.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The menu is hidden only after the slide finishes, so the motion stays
                    // visible.
                    menu.setVisibility(View.INVISIBLE);
                    setBusy(false);
                }
            });
            position.start();
        }
    }

    //Назначаем кнопкам меню слушатели
    public void setMenuClickListeners() {
        if (lastCheckedView != null) {
            View menu = lastCheckedView.findViewById(R.id.menu);

            OvalImageButton plusCount = (OvalImageButton) menu.findViewById(R.id.plus);
            plusCount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    OvalImageButton button = (OvalImageButton) v;
                    PortionListAdapter adapter = (PortionListAdapter) getAdapter();

                    // The listener receives the event first, so it is forwarded to keep the
                    // button's own touch handling running.
                    button.onTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int position = getCheckedItemPosition();
                        // getCheckedItemPosition is negative when nothing is checked, and no
                        // portion changes then. The adapter must be a PortionListAdapter whose
                        // items are Portion objects.
                        if (position >= 0) {
                            Portion clickedPortion = (Portion) adapter.getItem(position);
                            clickedPortion.plusCount(1);
                        }
                        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to
                        // this listener, so the later UP or CANCEL reaches it.
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The count changes on DOWN, but the rows are rebound only on UP or
                        // CANCEL.
                        adapter.notifyDataSetChanged();
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        adapter.notifyDataSetChanged();
                    }
                    return false; //чтобы событие не остановилось на button
                }
            });

            OvalImageButton minusCount = (OvalImageButton) menu.findViewById(R.id.minus);
            minusCount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    OvalImageButton button = (OvalImageButton) v;
                    PortionListAdapter adapter = (PortionListAdapter) getAdapter();

                    button.onTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int position = getCheckedItemPosition();
                        if (position >= 0) {
                            // Mirrors the plus button, lowering the checked portion's count by
                            // one.
                            Portion clickedPortion = (Portion) adapter.getItem(position);
                            clickedPortion.minusCount(1);
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        adapter.notifyDataSetChanged();
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        adapter.notifyDataSetChanged();
                    }
                    return false; //чтобы событие не остановилось на button
                }
            });
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int newMode) {
        mode = newMode;
    }
    public void setMenuClickListener(Fragment fragment) {
        // The fragment must implement OnMenuClickListener or the cast throws ClassCastException.
        menuClickListener = (OnMenuClickListener) fragment;
    }
}
