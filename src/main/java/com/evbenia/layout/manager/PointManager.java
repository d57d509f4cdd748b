/*
 * Tracks whether three badge dots and a container dot are shown, and pushes each change to the
 * PointCallBack registered for that dot. The container is visible exactly when any of the three
 * is. A callback may be null, so the flags are kept on their own and can be read later by views
 * that register afterwards. reset drops only the callbacks, and every show or hide call passes
 * null.
 */
package com.evbenia.layout.manager;

import com.evbenia.layout.callback.function.PointCallBack;

/**
 * 角标管理
 */
public class PointManager {
    private static PointManager instance;

    private PointManager() {
    }

    public static PointManager getInstance() {
        if (instance == null) {
            instance = new PointManager();
        }
        return instance;
    }

    /**
     * Each callback is paired with the flag after it; the flag is updated even when no callback is
     * set.
     */
    private PointCallBack firstCallBack;
    private boolean firstVisible;   // 是否显示
    private PointCallBack secondCallBack;
    private boolean secondVisible;   // 是否显示
    private PointCallBack thirdCallBack;
    private boolean thirdVisible;   // 是否显示
    private PointCallBack containerCallBack;
    private boolean containerVisible;   // 是否显示


    public PointCallBack getContainerCallBack() {
        return containerCallBack;
    }

    public void setContainerCallBack(PointCallBack containerCallBack) {
        this.containerCallBack = containerCallBack;
    }

    /**
     * Sets all three flags, then notifies first, second, third and finally the container. For
     * (false, true, false): first hides, second shows, third hides and the container shows.
     */
    public void updateAll(boolean first, boolean second,boolean third){
        getInstance().setFirstVisible(first);
        getInstance().setSecondVisible(second);
        getInstance().setThirdVisible(third);
        if(getInstance().getFirstCallBack()!=null){
            if(first){
                getInstance().getFirstCallBack().show(null);
            }
            else {
                getInstance().getFirstCallBack().hide(null);
            }
        }
        if(getInstance().getSecondCallBack()!=null){
            if(second){
                getInstance().getSecondCallBack().show(null);
            }
            else {
                getInstance().getSecondCallBack().hide(null);
            }
        }
        if(getInstance().getThirdCallBack()!=null){
            if(third){
                getInstance().getThirdCallBack().show(null);
            }
            else {
                getInstance().getThirdCallBack().hide(null);
            }
        }
        // The container is recomputed from the arguments, so it is hidden only when all three are
        // false.
        if(first|| second || third){
            getInstance().setContainerVisible(true);
            if(getInstance().getContainerCallBack()!=null)
            getInstance().getContainerCallBack().show(null);

        }
        else {
            getInstance().setContainerVisible(false);
            if(getInstance().getContainerCallBack()!=null)
            getInstance().getContainerCallBack().hide(null);


        }
    }
    public void setFirstCallBack(PointCallBack firstCallBack) {
        this.firstCallBack = firstCallBack;
    }
    public void setContainerVisible(boolean containerVisible) {
        this.containerVisible = containerVisible;
    }

    public boolean isContainerVisible() {
        return containerVisible;
    }
    /**
     * Updates only the first dot, then recomputes the container from all three stored flags; if
     * second was set true earlier, updateFirst(false) still leaves the container shown.
     */
    public void updateFirst(boolean first){
        getInstance().setFirstVisible(first);
        if(getInstance().getFirstCallBack()!=null){
            if(first){
                getInstance().getFirstCallBack().show(null);
            }
            else {
                getInstance().getFirstCallBack().hide(null);
            }
        }
        // Reads the fields directly; these are the singleton's own fields, the same ones the
        // getInstance setters just wrote.
        if(firstVisible|| secondVisible || thirdVisible){
            getInstance().setContainerVisible(true);
            if(getInstance().getContainerCallBack()!=null)
                getInstance().getContainerCallBack().show(null);

        }
        else {
            getInstance().setContainerVisible(false);
            if(getInstance().getContainerCallBack()!=null)
                getInstance().getContainerCallBack().hide(null);


        }
    }
    /**
     * Works like updateFirst for the second dot: only its flag changes, then the container follows
     * all three flags.
     */
    public void updateSecond(boolean second){
        getInstance().setSecondVisible(second);
        if(getInstance().getSecondCallBack()!=null){
            if(second){
                getInstance().getSecondCallBack().show(null);
            }
            else {
                getInstance().getSecondCallBack().hide(null);
            }
        }
        if(firstVisible|| secondVisible || thirdVisible){
            getInstance().setContainerVisible(true);
            if(getInstance().getContainerCallBack()!=null)
                getInstance().getContainerCallBack().show(null);

        }
        else {
            getInstance().setContainerVisible(false);
            if(getInstance().getContainerCallBack()!=null)
                getInstance().getContainerCallBack().hide(null);


        }
    }
    /**
     * Works like updateFirst for the third dot, with the same container rule.
     */
    public void updateThird(boolean third){
        getInstance().setThirdVisible(third);
        if(getInstance().getThirdCallBack()!=null){
            if(third){
                getInstance().getThirdCallBack().show(null);
            }
            else {
                getInstance().getThirdCallBack().hide(null);
            }
        }
        if(firstVisible|| secondVisible || thirdVisible){
            getInstance().setContainerVisible(true);
            if(getInstance().getContainerCallBack()!=null)
                getInstance().getContainerCallBack().show(null);

        }
        else {
            getInstance().setContainerVisible(false);
            if(getInstance().getContainerCallBack()!=null)
                getInstance().getContainerCallBack().hide(null);


        }
    }
    public boolean isFirstVisible() {
        return firstVisible;
    }


    public boolean isSecondVisible() {
        return secondVisible;
    }



    public boolean isThirdVisible() {
        return thirdVisible;
    }

    public PointCallBack getFirstCallBack() {
        return firstCallBack;
    }


    public PointCallBack getSecondCallBack() {
        return secondCallBack;
    }


    public PointCallBack getThirdCallBack() {
        return thirdCallBack;
    }



    public void setSecondCallBack(PointCallBack secondCallBack) {
        this.secondCallBack = secondCallBack;
    }

    public void setFirstVisible(boolean firstVisible) {
        this.firstVisible = firstVisible;
    }

    public void setThirdCallBack(PointCallBack thirdCallBack) {
        this.thirdCallBack = thirdCallBack;
    }

    public void setSecondVisible(boolean secondVisible) {
        this.secondVisible = secondVisible;
    }

    public void setThirdVisible(boolean thirdVisible) {
        this.thirdVisible = thirdVisible;
    }
    /**
     * Clears the callbacks but keeps the visibility flags, so newly registered views can restore
     * their dots from the is...Visible getters.
     */
    public void reset(){
        this.containerCallBack = null;

        this.secondCallBack = null;

        this.firstCallBack = null;

        this.thirdCallBack = null;

    }


}
