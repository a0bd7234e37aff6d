/*
 * Shows each saved copy-paste group as a list row: a header with the group name, delete and paste
 * buttons, and one child line per diary entry built from one of four layouts. getView inflates the
 * row, fills the header, wires the buttons and adds the entry lines, then stores the row on its
 * CopyPaste so a later delete can find it. Deleting first calls the menu listener, fades the row
 * out, then animateRemoval removes the entry from the adapter's own list and slides the remaining
 * rows into place on the next pre-draw. Item ids come from mIdMap, so row positions can be matched
 * before and after the list changes.
 */
package com.obvolix.caloriecount.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.CopyPaste;
import com.obvolix.caloriecount.object.Diary;
import com.obvolix.caloriecount.view.ColoredImageButton;
import com.obvolix.caloriecount.view.CopyPasteListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

public class CopyPasteListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CopyPaste> list;
    private DecimalFormat dec0,dec1;
    private DecimalFormatSymbols decSymbol;
    private CopyPasteListView listView;
    /**
     * Maps each visible row's item id to its top pixel just before a removal; animateRemoval fills
     * it, and the pre-draw pass reads it and then clears it.
     */
    private HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();
    private static final int MOVE_DURATION = 250;
    private OnMenuClickListener menuClickListener;
    /**
     * Maps a group id to that group's index in the list given to the constructor; getItemId
     * returns this index, so an id keeps its value after other rows are removed.
     */
    private HashMap<Integer, Integer> mIdMap = new HashMap<>();
    private String sqlDate ="";
    /**
     * Icon tint for both menu buttons, read from preferences in getInterfaceColor.
     */
    private int interfaceColor = 0;
    /**
     * Interface color blended with the white_blind overlay color; it is computed on construction
     * but not read anywhere in this class.
     */
    private int  lightInerfaceColor = 0;

    public interface OnMenuClickListener{
        public void onDeleteClicked(int position);
        public void onPasteClicked(int position);
    }

    public CopyPasteListAdapter (Context context, ArrayList<CopyPaste> list, CopyPasteListView listView){

        this.context = context;
        // The adapter keeps its own ArrayList, so animateRemoval's list.remove changes this copy
        // and not the caller's list.
        this.list = new ArrayList<>();
        this.list.addAll(list);

        decSymbol = new DecimalFormatSymbols();
        decSymbol.setDecimalSeparator('.');
        dec0 = new DecimalFormat("0", decSymbol);
        dec1 = new DecimalFormat("0.0", decSymbol);;

        this.listView = listView;
        // The adapter attaches itself to the list view here, so the caller does not call
        // setAdapter.
        this.listView.setAdapter(this);
        // Built from the caller's list before any removal, so each group id maps to its original
        // position.
        for (int i = 0; i < list.size(); ++i) {
            mIdMap.put(list.get(i).getGroupId(), i);
        }

        //берем цвет интерфейса из Preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        getInterfaceColor(preferences);

    }

    /**
     * Reads the stored interface color, falling back to background_green3, then mixes it with the
     * white_blind resource color by that color's own alpha.
     */
    private void getInterfaceColor(SharedPreferences preferences){
        //берем цвет интерфейса из Preferences
        interfaceColor = preferences.getInt("interface.color", ContextCompat.getColor(context, R.color.background_green3));

        // blend the interface color with the translucent white overlay
        int red0 = Color.red(interfaceColor);
        int green0 = Color.green(interfaceColor);
        int blue0 = Color.blue(interfaceColor);
        // Alpha becomes a fraction in whole percent steps because of integer division: an alpha of
        // 128 gives 128*100/255 = 50, then 50/100 = 0.5f.
        float alpha1 = (float) (Color.alpha(ContextCompat.getColor(context, R.color.white_blind)) * 100 / 255) / 100;
        int red1 = Color.red(ContextCompat.getColor(context, R.color.white_blind));
        int green1 = Color.green(ContextCompat.getColor(context, R.color.white_blind));
        int blue1 = Color.blue(ContextCompat.getColor(context, R.color.white_blind));
        float alpha0 = (float) 1 - alpha1;
        // Each channel is a weighted average: with alpha1 = 0.5, a red of 40 blended with 255
        // gives (int)(40*0.5 + 255*0.5) = 147.
        lightInerfaceColor = Color.rgb((int) (red0 * alpha0 + red1 * alpha1), (int) (green0 * alpha0 + green1 * alpha1), (int) (blue0* alpha0 + blue1* alpha1));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Returns the group's original index from mIdMap, not the current position; animateRemoval
     * relies on this to pair a row's top before and after a removal.
     */
    @Override
    public long getItemId(int position) {
        CopyPaste copyPaste = (CopyPaste) getItem(position);
        return mIdMap.get(copyPaste.getGroupId());
    }

    /**
     * Stable ids let the list view and animateRemoval treat a given id as the same row across
     * notifyDataSetChanged.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * A new row is inflated on every call and convertView is not reused, so each CopyPaste gets
     * its own view, which the delete handler later fades and passes to animateRemoval.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.copypaste_holder, null);


        CopyPaste copyPaste = list.get(position);
        ArrayList<Diary> diaryList = copyPaste.getGroupList();

        //set items
        LinearLayout items = (LinearLayout) itemLayout.findViewById(R.id.items);
        items.removeAllViews();

        //set groupName
        setGroupName(copyPaste.getGroupName(), itemLayout);

        //set menu
        setMenu(itemLayout, position);

        //add views from diaryList
        fillGroup(diaryList, items, layoutInflater);

        //set global link
        copyPaste.setItemView(itemLayout);


        return itemLayout;

    }

    /**
     * Picks one layout per diary entry by comparing its eating category with the three localized
     * sport category strings; the lines are added in diaryList order.
     */
    private void fillGroup(ArrayList<Diary> diaryList, ViewGroup container, LayoutInflater layoutInflater){

        String sport = this.context.getString(R.string.CategorySport);
        String powerSport = this.context.getString(R.string.CategoryPowerSport);
        String stepSport = this.context.getString(R.string.CategorySportStep);

        for (int i =0; i<diaryList.size(); i++){

            Diary diaryItem = diaryList.get(i);

            // Any category other than the three sport ones, including an empty one, is drawn as a
            // food line.
            if (!(diaryItem.getEating().equals(sport)) && !(diaryItem.getEating().equals(powerSport)) && !(diaryItem.getEating().equals(stepSport)))  {

                //it is Food
                View child = layoutInflater.inflate(R.layout.higher_product_line, null);
                fillFoodItem(diaryItem, child);
                container.addView(child);

            } else {
                if (diaryItem.getEating().equals(sport))
                {
                    //it is sport
                    View child = layoutInflater.inflate(R.layout.higher_sport_line, null);
                    fillSportItem(diaryItem, child);
                    container.addView(child);
                } else if (diaryItem.getEating().equals(powerSport)) {
                    //it is powerSport
                    View child = layoutInflater.inflate(R.layout.higher_power_sport_line, null);
                    fillPowerSportItem(diaryItem, child);
                    container.addView(child);
                } else if (diaryItem.getEating().equals(stepSport)){
                    //it is stepSport
                    View child = layoutInflater.inflate(R.layout.higher_step_sport_line, null);
                    fillStepSportLine(diaryItem, child);
                    container.addView(child);
                }
            }

        }

    }

    public ArrayList<CopyPaste> getList() {
        return list;
    }

    /**
     * Fills a food line with name, id, calories as a whole number, weight in grams and protein,
     * fat and carbohydrate to one decimal place.
     */
    private void fillFoodItem(Diary diaryItem, View child){

        Resources res = context.getResources();

        ((TextView) child.findViewById(R.id.ProductName)).setText(diaryItem.getName());
        ((TextView) child.findViewById(R.id.ProductID)).setText(Integer.toString(diaryItem.getId()));
        ((TextView) child.findViewById(R.id.ProductCalorie)).setText(dec0.format(diaryItem.getCalorie()));

        TextView weight = (TextView) child.findViewById(R.id.ProductWeight);
        weight.setText(res.getString(R.string.W_)+ " " + Integer.toString(diaryItem.getWeight())+ " "+ res.getString(R.string.g));
        // The default color of the weight text is applied to the three nutrient texts so all four
        // share it.
        int colorDefault = weight.getTextColors().getDefaultColor();

        TextView protein = (TextView) child.findViewById(R.id.ProductProtein);
        protein.setText(res.getString(R.string.B_)+ " " +dec1.format(diaryItem.getProtein())+" " + res.getString(R.string.g));
        protein.setTextColor(colorDefault);

        TextView fat = (TextView) child.findViewById(R.id.ProductFat);
        fat.setText(res.getString(R.string.G_)+ " " +dec1.format(diaryItem.getFat())+ " " + res.getString(R.string.g));
        fat.setTextColor(colorDefault);

        TextView uglevod = (TextView) child.findViewById(R.id.ProductUglevod);
        uglevod.setText(res.getString(R.string.U_)+ " " + dec1.format(diaryItem.getUglevod())+ " " + res.getString(R.string.g));
        uglevod.setTextColor(colorDefault);

    }


    /**
     * Fills a sport line; for this category the weight field holds the duration in minutes, and
     * the unit word is chosen from the three-entry Minutes array.
     */
    private void fillSportItem(Diary diaryItem, View child){

        Resources res = context.getResources();
        String[] Minutes = res.getStringArray(R.array.Minutes);
        String Min = "";

        ((TextView) child.findViewById(R.id.SportName)).setText(diaryItem.getName());
        ((TextView) child.findViewById(R.id.SportID)).setText(String.valueOf(diaryItem.getId()));
        ((TextView) child.findViewById(R.id.SportCalorie)).setText(dec1.format(diaryItem.getCalorie()));

        TextView sportTime = (TextView) child.findViewById(R.id.SportTime);
        // Plural choice on the last two digits: 5 to 20 use Minutes[2]; otherwise the last digit
        // picks it, 1 giving [0], 2 to 4 giving [1] and 0 or 5 to 9 giving [2]. Example: 112 gives
        // 12, so [2]; 21 gives 1, so [0]; 103 gives 3, so [1].
        int corrDigit = diaryItem.getWeight() % 100;

        if ((corrDigit <= 20) && (corrDigit >= 5)) {
            Min = Minutes[2];
        } else {
            corrDigit = corrDigit % 10;
            if (corrDigit == 0) {
                Min = Minutes[2];
            } else if (corrDigit == 1) {
                Min = Minutes[0];
            } else if ((corrDigit > 1) && (corrDigit < 5)) {
                Min = Minutes[1];
            } else if ((corrDigit >= 5) && (corrDigit <= 9)) {
                Min = Minutes[2];
            }
        }

        String nameRES = context.getString(R.string.T_) + " " + Integer.toString(diaryItem.getWeight()) + " " + Min;
        sportTime.setText(nameRES);

    }

    /**
     * Fills a power-sport line whose weight field packs sets and repeats as sets*10000 + repeats,
     * with the lifted load in kilograms stored in the carbohydrate field.
     */
    private void fillPowerSportItem(Diary diaryItem, View child){

        Resources res = context.getResources();
        String[] Sets = res.getStringArray(R.array.Sets);
        String StrSets = "";
        String[] Repeats = res.getStringArray(R.array.Repeats);
        String StrReps = "";

        ((TextView) child.findViewById(R.id.SportName)).setText(diaryItem.getName());
        ((TextView) child.findViewById(R.id.SportID)).setText(String.valueOf(diaryItem.getId()));
        ((TextView) child.findViewById(R.id.SportCalorie)).setText(dec1.format(diaryItem.getCalorie()));

        TextView sportTime = (TextView) child.findViewById(R.id.SportTime);
        // Example: a weight of 30012 gives corrSets = 3 and corrReps = 12, so Sets[1] and
        // Repeats[2].
        int corrSets = diaryItem.getWeight()/10000;
        int corrReps = diaryItem.getWeight()%10000;
        float inKg = diaryItem.getUglevod();


        //Sets
        if ((corrSets <= 20) && (corrSets >= 5)) {
            StrSets = Sets[2];
        } else {
            corrSets = corrSets % 10;
            if (corrSets == 0) {
                StrSets = Sets[2];
            } else if (corrSets == 1) {
                StrSets = Sets[0];
            } else if ((corrSets > 1) && (corrSets < 5)) {
                StrSets = Sets[1];
            } else if ((corrSets >= 5) && (corrSets <= 9)) {
                StrSets = Sets[2];
            }
        }

        //Repeats

        if ((corrReps <= 20) && (corrReps >= 5)) {
            StrReps = Repeats[2];
        }else {
            corrReps = corrReps % 10;
            if (corrReps == 0) {
                StrReps = Repeats[2];
            } else if (corrReps == 1) {
                StrReps = Repeats[0];
            } else if ((corrReps > 1) && (corrReps < 5)) {
                StrReps = Repeats[1];
            } else if ((corrReps >= 5) && (corrReps <= 9)) {
                StrReps = Repeats[2];
            }
        }

        String sportString = "";

        // The sets part appears only for more than one set; 10012 shows just "12 <repeats>; ".
        if (diaryItem.getWeight()/10000>1){
            sportString = Integer.toString(diaryItem.getWeight()/10000) + " " + StrSets + "; ";
        }
        sportString = sportString + Integer.toString(diaryItem.getWeight()%10000) + " " + StrReps +"; ";

        // The load is appended only when it is positive, to one decimal place followed by the kg
        // string.
        if (diaryItem.getUglevod()>0){
            sportString = sportString + dec1.format(inKg) + " " + context.getString(R.string.kg);
        }

        sportTime.setText(sportString);

    }

    /**
     * Fills a step line with a fixed name from resources; the weight field holds the step count
     * and picks its unit word from the Steps array.
     */
    private void fillStepSportLine(Diary diaryItem, View child){

        Resources res = context.getResources();
        String[] Steps = res.getStringArray(R.array.Steps);
        String StrSteps = "";

        ((TextView) child.findViewById(R.id.SportName)).setText(res.getString(R.string.sportStepName));
        ((TextView) child.findViewById(R.id.SportID)).setText(String.valueOf(diaryItem.getId()));
        ((TextView) child.findViewById(R.id.SportCalorie)).setText(dec1.format(diaryItem.getCalorie()));

        TextView sportTime = (TextView) child.findViewById(R.id.SportTime);
        int corrSteps = diaryItem.getWeight();

        // Same plural rule as the other lines but on the full count without modulo 100, so 112
        // ends in 2 and gets Steps[1].
        if ((corrSteps <= 20) && (corrSteps >= 5)) {
            StrSteps = Steps[2];
        } else {
            corrSteps = corrSteps % 10;
            if (corrSteps == 0) {
                StrSteps = Steps[2];
            } else if (corrSteps == 1) {
                StrSteps = Steps[0];
            } else if ((corrSteps > 1) && (corrSteps < 5)) {
                StrSteps = Steps[1];
            } else if ((corrSteps >= 5) && (corrSteps <= 9)) {
                StrSteps = Steps[2];
            }
        }

        String sportString = Integer.toString(diaryItem.getWeight()) + " " + StrSteps;

        sportTime.setText(sportString);

    }


    /**
     * Tints both buttons with interfaceColor and stores the row's position on each, so a click
     * handler can find its CopyPaste in list.
     */
    private void setMenu(View groupHolder, int position){

        int interfColor = ContextCompat.getColor(context, R.color.background_green3);
        int interfDefColor = ContextCompat.getColor(context, R.color.grey_icon_background_default);
        int interfPressColor = ContextCompat.getColor(context, R.color.grey_icon_background_pressed);



        //delete button action
        ColoredImageButton imageButton0 = (ColoredImageButton) groupHolder.findViewById(R.id.deleteButton);
        imageButton0.setImageColor(interfaceColor);
        imageButton0.setButtonColors(interfDefColor, interfPressColor, 0.3f);
        // The stored index is the position when the row was bound; the handlers read it back on
        // click rather than capturing position.
        imageButton0.setIndex(position);
        imageButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int positionLocal = ((ColoredImageButton) v).getIndex();

                // Indexes outside the current list are ignored, so a click cannot reach past the
                // end after rows were removed.
                if (positionLocal>-1 && positionLocal<list.size()){

                    // A row that is already fading out is not deleted again.
                    final View itemView = list.get(positionLocal).getItemView();
                    if (itemView!=null && itemView.hasTransientState()){
                        return;
                    }

                    // The listener is told before the animation starts; the entry itself is only
                    // removed from list after the fade ends, inside animateRemoval.
                    menuClickListener.onDeleteClicked(positionLocal);

                    //animate removal
                    if (itemView!=null){
                        // Transient state marks the row as being removed, so the check above
                        // blocks a second delete while it fades.
                        itemView.setHasTransientState(true);
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator animator_alpha = ObjectAnimator.ofFloat(itemView, View.ALPHA, 1f, 0f).setDuration(100);
                        animator_alpha.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The animation's target is the faded row; animateRemoval must run
                                // before notifyDataSetChanged so the old tops are cached and the
                                // entry is gone before the relayout that triggers the pre-draw
                                // pass.
                                final View view = (View) ((ObjectAnimator)animation).getTarget();
                                animateRemoval(view);
                                notifyDataSetChanged();
                                if (view!=null){
                                    view.setHasTransientState(false);
                                }


                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator_alpha.start();
                    }




                }

            }
        });

        //paste button action
        ColoredImageButton imageButton1 = (ColoredImageButton) groupHolder.findViewById(R.id.pasteButton);
        imageButton1.setImageColor(interfaceColor);
        imageButton1.setButtonColors(interfDefColor, interfPressColor, 0.2f);
        imageButton1.setIndex(position);
        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int positionLocal = ((ColoredImageButton) v).getIndex();

                // Paste makes no change here; it only passes the bound index to the listener when
                // it is in range.
                if (positionLocal>-1 && positionLocal<list.size()){

                    menuClickListener.onPasteClicked(positionLocal);

                }
            }
        });


    }

    /**
     * Hides the name view when the group name is empty; the name must not be null, since isEmpty
     * is called on it.
     */
    private void setGroupName(String groupName, View groupHolder){
        TextView textView = (TextView) groupHolder.findViewById(R.id.groupName);
        textView.setText(groupName);
        if (groupName.isEmpty()){
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Three steps: cache the top of every other visible row by item id, remove the faded row's
     * entry from list, then on the next pre-draw offset each row by how far it moved and animate
     * it back to zero over MOVE_DURATION ms.
     */
    private void animateRemoval(final View viewToRemove) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int headerHeights = listView.getHeaderViewsCount();

        for (int i = 0; i < listView.getChildCount(); ++i) {
            View child = listView.getChildAt(i);
            int position = firstVisiblePosition + i;

            // The row being removed is left out, so it has no start position in the map.
            if (child != viewToRemove) {
                // Cache the current top position of visible list items
                long itemId = listView.getAdapter().getItemId(position);
                mItemIdTopMap.put(itemId, child.getTop());
            }
        }

        int positionRemovalView = listView.getPositionForView(viewToRemove);
        // Header views take list positions before the data rows, so subtracting their count turns
        // the list view position into an index in list.
        list.remove(positionRemovalView - headerHeights);
        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so the slide runs once for this removal and not on
                // every later frame.
                observer.removeOnPreDrawListener(this);


                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int headerHeights = listView.getHeaderViewsCount();
                for (int i = 0; i < listView.getChildCount(); ++i) {
                    final View child = listView.getChildAt(i);

                    int position = firstVisiblePosition + i;

                    long itemId = listView.getAdapter().getItemId(position);
                    Integer startTop = mItemIdTopMap.get(itemId);
                    int top = child.getTop();

                    if (startTop != null) {
                        // Example: a row cached at top 300 that is now at 180 gets translationY
                        // 120 and slides up to its new place.
                        if (startTop != top) {
                            int delta = startTop - top;
                            child.setTranslationY(delta);
                            child.animate().setDuration(MOVE_DURATION).translationY(0);
                        }
                    } else {
                        // Animate new views along with the others. The catch is that they did not
                        // exist in the start state, so we must calculate their starting position
                        // based on neighboring views.
                        int childHeight = child.getHeight() + listView.getDividerHeight();
                        // A row with no cached top has just scrolled in; it starts one row height
                        // plus divider below its new place when its index is past the header
                        // count, otherwise that far above.
                        startTop = top + (i > headerHeights ? childHeight : -childHeight);
                        int delta = startTop - top;
                        child.setTranslationY(Integer.valueOf(delta));
                        child.animate().setDuration(MOVE_DURATION).translationY(0);
                    }
                }



                // Clearing the map keeps old tops from being matched on the next removal.
                mItemIdTopMap.clear();
                return true;
            }
        });


    }

    /**
     * Stores a date string that is not read anywhere in this adapter.
     */
    public void setSqlDate(String sqlDate){
        this.sqlDate = sqlDate;
    }


    /**
     * The listener is called on every delete or paste click without a null check, so it must be
     * set before the rows can be clicked.
     */
    public void setMenuClickListener(OnMenuClickListener menuClickListener){
        this.menuClickListener = menuClickListener;
    }

}
