package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day of games: day is local midnight in ms, games the games of that day.
 */
public class CompetitionMain implements Serializable {
    private static final long serialVersionUID = 1L;
    private long day;
    private ArrayList<GameInfo> games;

    @Override
    public String toString() {
        return "CompetitionMain{" +
                "day=" + day +
                ", games=" + games +
                '}';
    }

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public ArrayList<GameInfo> getGames() {
        return games;
    }

    public void setGames(ArrayList<GameInfo> games) {
        this.games = games;
    }
}
