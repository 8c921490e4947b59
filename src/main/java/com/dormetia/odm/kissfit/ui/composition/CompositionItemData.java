/*
 * Plain data for one composition list item: two image resources, a title, a rate and a flag
 * telling whether the rate is a percentage, all read by CompositionItemHolder.
 */
package com.dormetia.odm.kissfit.ui.composition;

public class CompositionItemData {
    private int normalRes = 0;
    private int passedRes = 0;
    private String title = null;
    /**
     * A rate above zero selects the passed image and a number; zero or less selects the normal
     * image and a placeholder text.
     */
    private float rate = 0;
    private boolean isPercent = false;

    public int getNormalRes() {
        return normalRes;
    }

    public int getPassedRes() {
        return passedRes;
    }

    public float getRate() {
        return rate;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPercent(){
        return isPercent;
    }

    public void setPercent(boolean isPercent){
        this.isPercent = isPercent;
    }

    public void setNormalRes(int normalRes) {
        this.normalRes = normalRes;
    }

    public void setPassedRes(int passedRes) {
        this.passedRes = passedRes;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
