/*
 * Holds one game result: the number of holes reached and the game time in milliseconds, both set
 * by the constructor and changeable through the setters.
 */
package com.apps.boobom.mousememory.Entity;

public class Score {

    private int holes;
    private long time;

    public int getHoles() {
        return holes;
    }

    public void setHoles(int holes) {
        this.holes = holes;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Score(int holes, long time) {
        this.holes = holes;
        this.time = time;
    }
}
