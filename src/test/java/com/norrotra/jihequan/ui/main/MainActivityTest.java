/*
 * Clicks the four bottom tabs of a new user's main screen in turn and checks that each one shows
 * its own fragment class.
 */
package com.norrotra.jihequan.ui.main;

import android.support.v4.app.Fragment;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.circle.CircleFragment;
import com.norrotra.jihequan.ui.friend.ContactFragment;
import com.norrotra.jihequan.ui.message.NewsNoticeFragment;
import com.norrotra.jihequan.ui.mine.MineFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestBase {

    @Test
    public void fourTabsOpenForNewUser() throws Exception {
        MainActivity main = logIn("13800000005", "新人", "secret5");
        int[] tabs = {R.id.radioContacts, R.id.radioMessage, R.id.radioMine, R.id.radioCircle};
        Class<?>[] fragments = {ContactFragment.class, NewsNoticeFragment.class, MineFragment.class,
                CircleFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            // The sleep and the trivial wait let the fragment switch settle before the visible
            // fragment is looked up.
            Thread.sleep(300);
            waitFor(() -> true);
            Fragment shown = null;
            // The last visible fragment in the manager's list counts as the one shown.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    shown = fragment;
                }
            }
            assertEquals(fragments[i], shown.getClass());
        }
    }
}
