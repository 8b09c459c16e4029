package com.norbelia.android;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

/**
 * Label arrays shown by choosers and detail screens, and the backend address setting.
 */
public class Constants {

    /** 比赛人数模式, indexed by versusMode - 1. */
    public static final String[] COMPETITION_MODE_ARRAY = {"1V1", "2V2", "3V3", "4V4", "5V5"};
    /** 联赛人数模式, indexed by versusMode - 1. */
    public static final String[] LEAGUE_MODE_ARRAY = COMPETITION_MODE_ARRAY;
    /** 联赛类型, indexed by leagueType - 1. */
    public static final String[] LEAGUE_TYPE_ARRAY = {"校园", "企业", "民间", "官方", "机构"};
    public static final String[] USER_POSITION_ARRAY = {"得分后卫", "组织后卫", "小前锋", "大前锋", "中锋"};
    /** SharedPreferences key of the court search history (CourtInfo JSON). */
    public static final String DATA_COURT_HISTORY = "data_court_history";

    /** host:port of the backend; the system property norbelia.server overrides the default. */
    public static String getServerHost() {
        return System.getProperty("norbelia.server", "203.0.113.10:8888");
    }

    /** The upload store's zone: the vendor's zone1, or the backend host when the setting is given. */
    public static Zone getUploadZone() {
        return System.getProperty("norbelia.server") == null ? FixedZone.zone1
                : new FixedZone(new String[]{getServerHost()});
    }
}
