/*
 * Exercises the floating ball window the SDK adds after login. The tests find it among the window
 * manager's views and feed it synthetic touches directly, bypassing normal dispatch. They then
 * check its layout params, the menu windows it opens and the unread-message dots. Each test calls
 * login() first, because windows(), statusBar() and every touch helper read the game activity that
 * login() creates. The unread tests set StandInServer's menu_msg_time key and put it back to "0"
 * in a finally block, so later tests start with no unread menu.
 */
package com.rallabex.sdk.floatweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.base.floatview.FloatManager;
import com.rallabex.sdk.base.floatview.FloatMenuView;
import com.rallabex.sdk.base.floatview.FloatView;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.standin.StandInServer;
import com.rallabex.sdk.ui.activity.WanWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest extends FloatWebBase {

    /**
     * Waits until a FloatView window exists and then requires exactly one, so a ball added twice
     * fails here instead of a test driving the wrong one. Every helper below calls this again
     * rather than caching the view.
     */
    private FloatView ball() throws Exception {
        TestSupport.await(() -> !windows(FloatView.class).isEmpty());
        List<FloatView> balls = windows(FloatView.class);
        assertEquals(1, balls.size());
        return balls.get(0);
    }

    private WindowManager.LayoutParams params() throws Exception {
        // The ball was added as a window, so its params are WindowManager.LayoutParams, whose x
        // and y are its screen position.
        return (WindowManager.LayoutParams) ball().getLayoutParams();
    }

    /**
     * Down time and event time are both now, and metaState is 0. The event goes straight to
     * onTouchEvent, so no parent can intercept it. Idling the main looper afterwards runs any work
     * the ball posted, so callers can assert right away.
     */
    private void touch(int action, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ball().onTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * A down and an up at the same point with no move in between, which the ball handles as a
     * click that toggles the menu.
     */
    private void tap() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 10, 12);
        touch(MotionEvent.ACTION_UP, 10, 12);
    }

    /**
     * The drag test needs the status bar height because the ball's y is the raw touch y less this
     * height.
     */
    private int statusBar() {
        int id = game.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return game.getResources().getDimensionPixelSize(id);
    }

    @Test
    public void ballAppearsDockedLeftAndShrinksAfterFiveSeconds() throws Exception {
        login();
        final FloatView ball = ball();
        // An x of 0 means the ball sits at the left edge.
        assertEquals(0, params().x);
        assertEquals(View.VISIBLE, view(ball, "wan_rl_float_logo_bg_left").getVisibility());
        TestSupport.await(() -> ball.isLogoHide);
        assertEquals(View.GONE, view(ball, "wan_rl_float_logo_bg_left").getVisibility());
    }

    @Test
    public void tapOpensMenuAndSecondTapOrCloseIconClosesIt() throws Exception {
        login();
        // The first tap opens the menu, the second closes it, and the third opens it again so the
        // close icon can be tried.
        tap();
        assertEquals(1, windows(FloatMenuView.class).size());
        tap();
        assertTrue(windows(FloatMenuView.class).isEmpty());
        tap();
        View close = view(windows(FloatMenuView.class).get(0), "wan_img_float_right");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(windows(FloatMenuView.class).isEmpty());
    }

    @Test
    public void dragFollowsFingerAndSnapsToNearerSide() throws Exception {
        login();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        touch(MotionEvent.ACTION_DOWN, 10, 12);
        // The down at (10, 12) sets the finger's offset inside the ball, and the move keeps that
        // offset. Example: with a width of 480 the move goes to x 360, so params x = 360 - 10 =
        // 350.
        touch(MotionEvent.ACTION_MOVE, width * 3 / 4, 300);
        assertEquals(width * 3 / 4 - 10, params().x);
        // y keeps the same offset and also drops the status bar: 300 - statusBar - 12.
        assertEquals(300 - statusBar() - 12, params().y);
        touch(MotionEvent.ACTION_UP, width * 3 / 4, 300);
        // Releasing three quarters of the way across is nearer the right side, so x becomes the
        // full screen width.
        assertEquals(width, params().x);
        // A drag that ends does not count as a tap, so no menu opens.
        assertTrue(windows(FloatMenuView.class).isEmpty());

        touch(MotionEvent.ACTION_DOWN, 10, 12);
        // A third of the width is left of centre, so on release the ball snaps back to x 0.
        touch(MotionEvent.ACTION_MOVE, width / 3, 200);
        touch(MotionEvent.ACTION_UP, width / 3, 200);
        assertEquals(0, params().x);
    }

    /** The menu's first item, laid out. */
    private static RecyclerView.ViewHolder firstItem(FloatMenuView menu) {
        RecyclerView list = view(menu, "wan_recycler_float_menu");
        // measure(0, 0) passes UNSPECIFIED specs. Laying out to 1000x200 gives the RecyclerView
        // real bounds; without bounds it binds no holders and findViewHolderForAdapterPosition
        // returns null.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 200);
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(0);
        assertNotNull(item);
        return item;
    }

    @Test
    public void refreshedMenuInfoReachesTheOpenMenuAndTheNextOne() throws Exception {
        login();
        tap();
        FloatMenuView menu = windows(FloatMenuView.class).get(0);
        assertEquals(View.GONE, view(firstItem(menu).itemView, "wan_view_float_menu_dot").getVisibility());
        // the backend's menu now has unread messages
        StandInServer.set("menu_msg_time", String.valueOf(System.currentTimeMillis() / 1000));
        try {
            FloatManager.createLogoFloatView(game);
            TestSupport.settle();
        } finally {
            StandInServer.set("menu_msg_time", "0");
        }
        // The menu opened before the fetch must show the dot after this refresh, so the fetched
        // data has to reach views that already exist.
        FloatManager.refreshFloatView();
        assertEquals(View.VISIBLE, view(firstItem(menu).itemView, "wan_view_float_menu_dot").getVisibility());
        // Closing and reopening checks that a newly built menu also gets the refreshed data.
        tap();
        tap();
        menu = windows(FloatMenuView.class).get(0);
        assertEquals(View.VISIBLE, view(firstItem(menu).itemView, "wan_view_float_menu_dot").getVisibility());
    }

    @Test
    public void unreadMenuShowsRedDotUntilItsPageIsOpened() throws Exception {
        // Set before login so the menu fetch made during login already sees an unread message.
        StandInServer.set("menu_msg_time", String.valueOf(System.currentTimeMillis() / 1000));
        try {
            login();
        } finally {
            StandInServer.set("menu_msg_time", "0");
        }
        assertTrue(SpUtil.hasFloatMsg());
        int dotIcon = ResourceUtil.getResMipmap("wan_logo_right_msg");
        int dotIconNormal = ResourceUtil.getResMipmap("wan_logo_normal_right_msg");
        int shown = shadowOf(((android.widget.ImageView) view(ball(), "wan_img_float_logo_bg_right"))
                .getDrawable()).getCreatedFromResId();
        // Either icon is accepted, since the ball may be drawn in its shrunk or its normal form.
        // getCreatedFromResId tells which resource the drawable was loaded from.
        assertTrue(shown == dotIcon || shown == dotIconNormal);

        tap();
        FloatMenuView menu = windows(FloatMenuView.class).get(0);
        RecyclerView.ViewHolder item = firstItem(menu);
        assertEquals(View.VISIBLE, view(item.itemView, "wan_view_float_menu_dot").getVisibility());

        // Clicking the item must start WanWebActivity with the item's URL, close the menu and mark
        // only that item's message as read.
        item.itemView.performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WanWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(menu.menuList.get(0).getUrl(), page.getStringExtra(WanWebActivity.TAG_URL));
        assertTrue(windows(FloatMenuView.class).isEmpty());
        assertFalse(SpUtil.hasFloatMenuMsg(menu.menuList.get(0).getKey(), menu.menuList.get(0).getMsg_time()));
        // the other menus are still unread
        assertTrue(SpUtil.hasFloatMsg());
    }
}
