/*
 * Turns a scoring type code into the point value set in the game session's point mapping.
 */
package com.norbelia.android.utils;

import com.norbelia.android.domain.StateInfo;

public class StateScoreUtil {


    /**
     * 根据得分类型返回对应的分值，未匹配时为2分
     */
    public static int score(StateInfo.State gameSession, int tempScore) {
        // Returned for any other code; e.g. 4100 yields 2 without reading gameSession.
        int score = 2;
        if (tempScore == 4097) {// 两分
            score = gameSession.getPointMapping().getTwoPointValue();
        } else if (tempScore == 4098) {// 三分
            score = gameSession.getPointMapping().getThreePointValue();
        } else if (tempScore == 4099) {// 罚球
            score = gameSession.getPointMapping().getFreethrowValue();
        }
        return score;
    }

}
