/*
 * Pairs a meal's totals with its Android view. The constructor inflates eating_holder as a hidden
 * LinearLayout carrying the passed id, and collectContent moves the views queued in content into
 * that layout's holder child.
 */
package com.obvolix.caloriecount.object;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvolix.caloriecount.R;

import java.util.ArrayList;

public class EatingItem extends Eating {

    public static final String EATING_TAG = "eating";

    private boolean changed = true;
    private LinearLayout layout;
    private int holderId = 0;
    private boolean collected = false;

    private ArrayList<View> content;

    public EatingItem(LayoutInflater inflater, int id, String name){

        super(name);

        this.holderId = id;
        this.layout = (LinearLayout)inflater.inflate(R.layout.eating_holder, null);
        this.layout.setId(this.holderId);
        this.layout.setVisibility(View.GONE);

        this.content = new ArrayList<>();

    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * The id lives on the layout, so setLayout changes the id along with the view.
     */
    public int getId() {
        return this.layout.getId();
    }

    public void setId(int id) {
        this.layout.setId(id);
    }

    public LinearLayout getLayout(){
        return this.layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void reset() {
        // Besides the inherited totals, this drops the queued views and the collected flag.
        super.reset();
        this.content = new ArrayList<>();
        this.collected = false;
    }

    public ArrayList<View> getContent() {
        return content;
    }

    /**
     * Views are added to the R.id.holder child in list order; addView rejects a view that already
     * has a parent, so the same content cannot be collected twice without first being detached.
     */
    public void collectContent() {

        int contentSize = content.size();

        for(int i = 0; i < contentSize; i++){

            View view = content.get(i);

            LinearLayout holder = (LinearLayout)this.layout.findViewById(R.id.holder);
            holder.addView(view);

        }
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }
}
