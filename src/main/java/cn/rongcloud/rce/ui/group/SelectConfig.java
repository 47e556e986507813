/*
 * Parcelable settings for a member picker: the user ids listed as checkable, those marked
 * uncheckable, a selection cap and three flags. Every constructor except the Parcel one puts the
 * current user first in both lists, whatever the caller adds later.
 */
package cn.rongcloud.rce.ui.group;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rce.lib.IMTask;

import java.util.ArrayList;

/**
 * 成员选取设置
 */

public class SelectConfig implements Parcelable{
    private ArrayList<String> checkableList = new ArrayList<>();
    private ArrayList<String> unCheckableList = new ArrayList<>();
    /**
     * Default cap used when setMaxSelectedNumber is never called.
     */
    private int maxSelectedNumber = 3000;
    private boolean isCountExcludeSelf;
    private boolean isIncludeDepartmentPath;
    private boolean isSecondInstance;

    public static final Creator<SelectConfig> CREATOR = new Creator<SelectConfig>() {
        @Override
        public SelectConfig createFromParcel(Parcel in) {
            return new SelectConfig(in);
        }

        @Override
        public SelectConfig[] newArray(int size) {
            return new SelectConfig[size];
        }
    };

    public SelectConfig() {
        checkableList.add(IMTask.IMKitApi.getCurrentUserId());
        unCheckableList.add(IMTask.IMKitApi.getCurrentUserId());
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field. Booleans travel as one byte each, with nonzero meaning
     * true.
     */
    protected SelectConfig(Parcel in) {
        this.checkableList = in.createStringArrayList();
        this.unCheckableList = in.createStringArrayList();
        this.maxSelectedNumber = in.readInt();
        this.isCountExcludeSelf = in.readByte() != 0;
        this.isIncludeDepartmentPath = in.readByte() != 0;
        this.isSecondInstance = in.readByte() != 0;
    }

    /**
     * Removes the current user from the caller's own list (first occurrence only) before
     * appending, so that user is not listed twice. For example, [A, me, B] gives checkable [me, A,
     * B] and leaves the caller's list as [A, B].
     */
    public SelectConfig(ArrayList<String> list) {
        checkableList.add(IMTask.IMKitApi.getCurrentUserId());
        unCheckableList.add(IMTask.IMKitApi.getCurrentUserId());
        list.remove(IMTask.IMKitApi.getCurrentUserId());
        checkableList.addAll(list);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.checkableList);
        dest.writeStringList(this.unCheckableList);
        dest.writeInt(this.maxSelectedNumber);
        dest.writeByte(this.isCountExcludeSelf ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isIncludeDepartmentPath ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSecondInstance ? (byte) 1 : (byte) 0);
    }

    public ArrayList<String> getCheckableList() {
        return checkableList;
    }

    public ArrayList<String> getUnCheckableList() {
        return unCheckableList;
    }

    public int getMaxSelectedNumber() {
        return maxSelectedNumber;
    }

    public void setMaxSelectedNumber(int maxSelectedNumber) {
        this.maxSelectedNumber = maxSelectedNumber;
    }

    /**
     * Also changes the argument: the current user is removed from it before the rest are appended,
     * keeping a single entry for them in the uncheckable list.
     */
    public void addUnCheckableList(ArrayList<String> existUserList) {
        existUserList.remove(IMTask.IMKitApi.getCurrentUserId());
        unCheckableList.addAll(existUserList);
    }

    public boolean isCountExcludeSelf() {
        return isCountExcludeSelf;
    }

    public void setCountExcludeSelf(boolean countExcludeSelf) {
        isCountExcludeSelf = countExcludeSelf;
    }

    public boolean isIncludeDepartmentPath() {
        return isIncludeDepartmentPath;
    }

    public void setIncludeDepartmentPath(boolean includeDepartmentPath) {
        isIncludeDepartmentPath = includeDepartmentPath;
    }

    public boolean isSecondInstance() {
        return isSecondInstance;
    }

    public void setSecondInstance(boolean secondInstance) {
        isSecondInstance = secondInstance;
    }
}
