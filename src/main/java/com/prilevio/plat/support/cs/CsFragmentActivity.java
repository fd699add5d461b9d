/*
 * onCreate maps the EXTRA_PAGE string to one fragment and adds it with the page string as its tag,
 * so the tag always equals one of the four PAGE_ constants.
 */
package com.prilevio.plat.support.cs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.prilevio.plat.support.EBaseActivity;
import com.prilevio.plat.support.cs.fragment.CsFAQFragment;
import com.prilevio.plat.support.cs.fragment.CsOnlineFragment;
import com.prilevio.plat.support.cs.fragment.CsReplyNewFragment;
import com.prilevio.plat.support.cs.fragment.CsReplyOldFragment;

/**
 * The customer-service screen. The extra EXTRA_PAGE picks what it opens on: PAGE_FAQ,
 * PAGE_ONLINE, PAGE_REPLY_OLD, or (by default) PAGE_REPLY_NEW; a reply opens its detail over the
 * list.
 */
public class CsFragmentActivity extends EBaseActivity {

    public static final String EXTRA_PAGE = "cs_page";
    public static final String PAGE_FAQ = "faq";
    public static final String PAGE_ONLINE = "online";
    public static final String PAGE_REPLY_NEW = "reply_new";
    public static final String PAGE_REPLY_OLD = "reply_old";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation with saved state, no new fragment is chosen or added.
        if (savedInstanceState != null) {
            return;
        }
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        Fragment fragment;
        // The constant is the receiver of equals, so an absent extra (null) simply falls through
        // to the default.
        if (PAGE_FAQ.equals(page)) {
            fragment = new CsFAQFragment();
        } else if (PAGE_ONLINE.equals(page)) {
            fragment = new CsOnlineFragment();
        } else if (PAGE_REPLY_OLD.equals(page)) {
            fragment = new CsReplyOldFragment();
        } else {
            // Normalises the tag; for example, a null or unknown value such as "xyz" is added
            // under "reply_new".
            page = PAGE_REPLY_NEW;
            fragment = new CsReplyNewFragment();
        }
        addFragment(fragment, page);
    }
}
