/*
 * Holds one copied group of Diary entries with its id, name, type (TYPE_EATING or TYPE_SPORT) and
 * an optional view. setGroupList copies the given entries into the held list and replaces any
 * earlier ones. getGroupList and addGroupItem work on that same live list.
 */
package com.obvolix.caloriecount.object;

import android.view.View;

import java.util.ArrayList;

public class CopyPaste {

    private int groupId = 0;
    private String groupName = "";
    private View itemView;
    /**
     * Compared against TYPE_EATING and TYPE_SPORT; the default 0 equals TYPE_EATING.
     */
    private int groupType = 0;

    public static final int TYPE_EATING = 0;
    public static final int TYPE_SPORT = 1;

    private ArrayList<Diary> groupList = new ArrayList<>();

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public CopyPaste() {

    }

    public ArrayList<Diary> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<Diary> groupList) {

        this.groupList.clear();
        this.groupList.addAll(groupList);
    }

    public void addGroupItem(Diary diaryItem) {
        groupList.add(diaryItem);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public View getItemView() {
        return itemView;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
