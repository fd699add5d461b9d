/*
 * Copies ids from the SDK's generated R class into nested constant holders, grouped by resource
 * kind.
 */
package com.prilevio.plat;

import com.prilevio.sdk.R;

/**
 * The platform's resource ids under the names its screens use (E_id, E_drawable, E_dimens).
 */
public class AndroidScape {

    public static final class E_id {
        public static final int paging_listview = R.id.paging_listview;
        public static final int ratingbar_grade_question = R.id.ratingbar_grade_question;
    }

    public static final class E_drawable {
        public static final int efun_pd_default_round_user_girl_icon = R.drawable.efun_pd_default_round_user_girl_icon;
        public static final int efun_pd_default_round_user_boy_icon = R.drawable.efun_pd_default_round_user_boy_icon;
    }

    public static final class E_dimens {
        /**
         * This is a dimension resource id, not a pixel value, so it must be resolved through
         * Resources before it is used as a radius.
         */
        public static final int e_corners_radius_80 = R.dimen.e_corners_radius_80;
    }
}
