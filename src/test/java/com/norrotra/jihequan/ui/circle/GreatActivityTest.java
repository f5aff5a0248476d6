package com.norrotra.jihequan.ui.circle;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.model.CircleItemEntity.JoinRule;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.widget.BadgeView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GreatActivityTest extends CircleTestBase {

    /** The badge put beside target, in the container BadgeView wraps around it. */
    private static BadgeView badgeOf(View target) {
        ViewGroup container = (ViewGroup) target.getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) container.getChildAt(i);
            }
        }
        return null;
    }

    private static String tabs(View activity) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void bigCircleShowsSubCircleNewsUntilTheSubCircleIsOpened() throws Exception {
        final MainActivity main = joinerWithSubCircleNews("13800000401", "13800000402");
        waitFor(() -> grid(main).getAdapter().getItemCount() == 3 && tile(main, 1) != null);
        tile(main, 1).cover.performClick();
        final GreatActivity great = next(main, GreatActivity.class);
        assertEquals("读书会", ((TextView) great.findViewById(R.id.textCenter)).getText().toString());
        assertEquals("大圈 小圈 公告 更多", tabs(great.getWindow().getDecorView()));
        waitFor(() -> badgeOf(great.findViewById(R.id.viewBadgeSecond)).getVisibility() == View.VISIBLE);

        ((ViewPager) great.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> great.findViewById(R.id.listSmallCircle) != null);
        final ListView small = (ListView) great.findViewById(R.id.listSmallCircle);
        waitFor(() -> small.getAdapter().getItem(0) != null);
        View row = row(small, 0);
        assertEquals("小说组", ((TextView) row.findViewById(R.id.textCircleTitle)).getText().toString());
        assertEquals(View.VISIBLE, badgeOf(row.findViewById(R.id.imgCircle)).getVisibility());

        small.performItemClick(row, 0, 0);
        SmallActivity sub = next(great, SmallActivity.class);
        assertEquals("小圈 群聊 公告 更多", tabs(sub.getWindow().getDecorView()));
        waitFor(() -> badgeOf(great.findViewById(R.id.viewBadgeSecond)).getVisibility() == View.GONE
                && badgeOf(row(small, 0).findViewById(R.id.imgCircle)).getVisibility() == View.GONE);
    }

    @Test
    public void creatorAddsASubCircleFromTheSmallTab() throws Exception {
        final MainActivity main = logIn("13800000403", "圈主", "secret3");
        createCircle(main, 0, "乐队", JoinRule.UNRESERVED, null);
        CircleTools.sendCircleChangeBroadcast(main);
        waitFor(() -> grid(main).getAdapter().getItemCount() == 3 && tile(main, 1) != null);
        tile(main, 1).cover.performClick();
        final GreatActivity great = next(main, GreatActivity.class);
        ((ViewPager) great.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> great.findViewById(R.id.listSmallCircle) != null);
        final ListView small = (ListView) great.findViewById(R.id.listSmallCircle);
        row(small, 0).findViewById(R.id.linearAddSmallCircle).performClick();
        waitFor(() -> great.getSupportFragmentManager().findFragmentByTag("DialogSelectFragment") != null);
        great.getSupportFragmentManager().findFragmentByTag("DialogSelectFragment").getView()
                .findViewById(R.id.viewCreateCircle).performClick();

        CircleCreateAndModifyActivity create = next(great, CircleCreateAndModifyActivity.class);
        assertEquals("创建小圈子", ((TextView) create.findViewById(R.id.textCenter)).getText().toString());
        type(create, R.id.editCircleName, "鼓手组");
        type(create, R.id.editCircleSummary, "练鼓");
        pickIcon(create);
        click(create, R.id.textRight);
        waitForToast("创建成功！");
        waitFor(() -> small.getAdapter().getItem(0) != null
                && "鼓手组".contentEquals(((TextView) row(small, 0).findViewById(R.id.textCircleTitle)).getText()));
    }
}
