/*
 * Static factory for comparators that order UserDataGameInfo rows ascending by date, guest name,
 * total points, rebounds, assists, or total made shots. Each getter returns a new instance of a
 * private stateless comparator, so callers may keep or discard them freely. The numeric
 * comparators use explicit less-than and greater-than tests and return -1, 1 or 0, and the
 * made-shot comparator first sums three counts per row before comparing.
 */
package com.norbelia.android.widget.userdatatable;

import com.norbelia.android.domain.UserDataGameInfo;

import java.util.Comparator;

public class GameComparators {

    private GameComparators() {
        // This class is not publicly instantiable.
    }

    public static Comparator<UserDataGameInfo> getUserDataGameInfoDateComparator() {
        return new UserDataGameInfoDateComparator();
    }

    public static Comparator<UserDataGameInfo> getUserDataGameInfoNameComparator() {
        return new UserDataGameInfoNameComparator();
    }

    public static Comparator<UserDataGameInfo> getUserDataGameInfoTotalPointsComparator() {
        return new UserDataGameInfoTotalPointsComparator();
    }

    public static Comparator<UserDataGameInfo> getUserDataGameInfoTotalReboundsComparator() {
        return new UserDataGameInfoTotalReboundsComparator();
    }

    public static Comparator<UserDataGameInfo> getUserDataGameInfoTotalAssistsComparator() {
        return new UserDataGameInfoTotalAssistsComparator();
    }

    public static Comparator<UserDataGameInfo> getUserDataGameInfoTotalShortsComparator() {
        return new UserDataGameInfoTotalShortsComparator();
    }

    private static class UserDataGameInfoDateComparator implements Comparator<UserDataGameInfo> {

        @Override
        public int compare(UserDataGameInfo info1, UserDataGameInfo info2) {
            // Comparing with < and > instead of subtracting keeps the sign correct even where a
            // difference would overflow an int; for example dates 5 and 9 give -1, equal dates
            // give 0.
            return (info1.getDate() < info2.getDate()) ? -1 : (info1.getDate() > info2.getDate()) ? 1 : 0;
        }
    }

    private static class UserDataGameInfoNameComparator implements Comparator<UserDataGameInfo> {

        @Override
        public int compare(UserDataGameInfo info1, UserDataGameInfo info2) {
            // Delegates to the guest name's compareTo, so the order is whatever that type defines;
            // a null name on info1 throws NullPointerException.
            return info1.getGuestName().compareTo(info2.getGuestName());
        }
    }

    private static class UserDataGameInfoTotalPointsComparator implements Comparator<UserDataGameInfo> {

        @Override
        public int compare(UserDataGameInfo info1, UserDataGameInfo info2) {
            // Same three-way pattern as the date comparator, applied to total points; rows with
            // equal points compare as 0 and keep no secondary order.
            return (info1.getTotalPoints() < info2.getTotalPoints()) ? -1 : (info1.getTotalPoints() > info2.getTotalPoints()) ? 1 : 0;
        }
    }

    private static class UserDataGameInfoTotalReboundsComparator implements Comparator<UserDataGameInfo> {

        @Override
        public int compare(UserDataGameInfo info1, UserDataGameInfo info2) {
            return (info1.getTotalRebounds() < info2.getTotalRebounds()) ? -1 : (info1.getTotalRebounds() > info2.getTotalRebounds()) ? 1 : 0;
        }
    }

    private static class UserDataGameInfoTotalAssistsComparator implements Comparator<UserDataGameInfo> {

        @Override
        public int compare(UserDataGameInfo info1, UserDataGameInfo info2) {
            return (info1.getTotalAssists() < info2.getTotalAssists()) ? -1 : (info1.getTotalAssists() > info2.getTotalAssists()) ? 1 : 0;
        }
    }

    private static class UserDataGameInfoTotalShortsComparator implements Comparator<UserDataGameInfo> {

        @Override
        public int compare(UserDataGameInfo info1, UserDataGameInfo info2) {

            // Counts made shots, not points: 3 two-pointers, 1 three-pointer and 2 free throws
            // give 6, which is compared against the other row's sum.
            int info1T = info1.getTwoPtMadeCount() + info1.getThreePtMadeCount() + info1.getFreetThrowMadeCount();
            int info2T = info2.getTwoPtMadeCount() + info2.getThreePtMadeCount() + info2.getFreetThrowMadeCount();
            return (info1T < info2T) ? -1 : (info1T > info2T) ? 1 : 0;
        }
    }
}
