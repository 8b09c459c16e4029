/*
 * Holds one team's line of a quarter score table, with Quarter entries for the per-quarter cells.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One team's row of the quarter score table: name, total and the per-quarter scores.
 */
public class GameInfoScores implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private int totalScore;
    /**
     * quarters stays null until set, and totalScore is stored as given rather than summed from the
     * quarters.
     */
    private ArrayList<Quarter> quarters;

    @Override
    public String toString() {
        return "GameInfoScores{" +
                "name='" + name + '\'' +
                ", totalScore=" + totalScore +
                ", quarters=" + quarters +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public ArrayList<Quarter> getQuarters() {
        return quarters;
    }

    public void setQuarters(ArrayList<Quarter> quarters) {
        this.quarters = quarters;
    }

    /**
     * Quarter is an inner class, so building one needs a GameInfoScores instance (row.new
     * Quarter(1, "20")), and serializing a Quarter also writes its row.
     */
    public class Quarter implements Serializable {
        private static final long serialVersionUID = 1L;
        private int number;
        /**
         * The score is text while totalScore is an int, so it is shown as received and never
         * parsed here.
         */
        private String score;

        public Quarter(int number, String score) {
            this.number = number;
            this.score = score;
        }

        @Override
        public String toString() {
            return "Quarter{" +
                    "number=" + number +
                    ", score='" + score + '\'' +
                    '}';
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}
