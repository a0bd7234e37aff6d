/*
 * Training group bound to an inflated, initially hidden LinearLayout tagged "training", whose view
 * id serves as the item's id. collectContent adds the views in content to the layout's holder
 * child, and reset empties content and clears the collected flag along with the training data.
 */
package com.obvolix.caloriecount.object;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvolix.caloriecount.R;

import java.util.ArrayList;

public class TrainingItem extends Training{
    public static final String TRAINING_TAG = "training";
    private boolean changed = true;
    private int id = 0;
    private LinearLayout layout;
    private ArrayList<View> content;
    private boolean collected = false;

    public TrainingItem(LayoutInflater inflater, int i, String name) {
        super(name);
        this.id = i;
        // Inflated with no parent, so it shows nowhere until a caller attaches it.
        this.layout = (LinearLayout) inflater.inflate(R.layout.eating_holder, null);
        this.layout.setId(i);
        this.layout.setTag(TRAINING_TAG);
        this.layout.setVisibility(View.GONE);
        this.content = new ArrayList<View>();
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean bln) {
        this.changed = bln;
    }

    /**
     * Reads the layout's view id, not the id field, so after setLayout this reflects the new
     * layout.
     */
    public int getId() {
        return layout.getId();
    }

    public void setId(int i) {
        layout.setId(i);
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void reset(){
        super.reset();
        this.content = new ArrayList<View>();
        collected = false;
    }

    public ArrayList<View> getContent() {
        return content;
    }

    /**
     * Does not set the collected flag; views already added have a parent, so running this again
     * without reset makes addView throw IllegalStateException.
     */
    public void collectContent(){
        for (int j = 0; j < content.size(); j++){
            View view = content.get(j);
            LinearLayout layouts = (LinearLayout)layout.findViewById(R.id.holder);
            layouts.addView(view);
        }
    }

    public boolean isCollected(){ return collected; }

    public void setCollected(boolean collected){ this.collected = collected; }
}
