/*
 * Slider mark holding an x position and a time split from a seconds count into hours, minutes and
 * seconds. It keeps a display label that can be reformatted, and a range that its position wraps
 * around in.
 */
package com.selrilia.dabao.view;

import android.annotation.SuppressLint;

public class TimeSliderState {
    private float position;
    private int hours;
    private int minutes;
    private int seconds;
    private String text;
    private float rangeMax;
    private float rangeMin;

    /**
     * Example: total_seconds 3725 gives 1 hour, 2 minutes and 5 seconds, with the text "01:02".
     */
    @SuppressLint("DefaultLocale")
    TimeSliderState(int pos, int total_seconds){
        this.position = pos;
        hours = total_seconds/3600;
        minutes = (total_seconds%3600)/60;
        seconds = (total_seconds%3600)%60;
       text = String.format("%02d:%02d",hours, minutes);
    }

    public int getHours() {
        return this.hours;
    }

    /**
     * A position past either end wraps once to the other end by the amount it overshoots. Example:
     * with a range of 0 to 100, -10 becomes 90 and 110 becomes 10. Until setRange is called, both
     * bounds are 0.
     */
    public void setPosition(float pos){
        if(pos<this.rangeMin){
            pos = this.rangeMax - (this.rangeMin-pos);
        }
        if(pos>this.rangeMax){
            pos = this.rangeMin + (pos-this.rangeMax);
        }
        this.position = pos;
    }

    /**
     * Type 1 shows hh:mm, type 2 only minutes and type 3 only seconds; any other type keeps the
     * current text.
     */
    @SuppressLint("DefaultLocale")
    public void updateText(int type){
        if(type==1)
            this.text = String.format("%02d:%02d",hours, minutes);
        else if(type==2)
            this.text = String.format("%02d",minutes);
        else if(type==3)
            this.text = String.format("%02d",seconds);
    }

    /**
     * Both ends are inclusive.
     */
    public boolean isWithin(float min, float max) {
        return this.position >= min  && this.position <= max;
    }

    public int getMinutes() {
        return this.minutes;
    }

    public void setRange(float range_min, float range_max){
        this.rangeMin = range_min;
        this.rangeMax = range_max;
    }

    public int getSeconds() {
        return this.seconds;
    }

    public String getText(){
        return this.text;
    }

    public float getPosition(){
        return this.position;
    }
}
