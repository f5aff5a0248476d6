/*
 * Checks two screens reached from the Mine tab after a fresh login. The first test opens the QR
 * card from the tab's header button, checks the name shown and waits until a bitmap fills the QR
 * image. The second opens About and checks the version text.
 */
package com.norrotra.jihequan.ui.mine;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.ui.main.QrCodeActivity;
import com.norrotra.jihequan.ui.settings.AboutActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTestBase {

    private MainActivity main;

    @Test
    public void qrCardShowsNameAndServerQrImage() throws Exception {
        main = logIn("13800000021", "阿明", "secret21");
        click(main, R.id.radioMine);
        // The tab's views exist only once its fragment has a view, so clicking the radio button
        // alone is not enough before looking them up.
        waitFor(() -> main.findViewById(R.id.viewModifyInfo) != null);
        View tab = null;
        // The header button belongs to the MineFragment's own view, so the loop picks that
        // fragment out of those the support manager holds. If none matched, tab stays null and the
        // click below throws.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                tab = f.getView();
            }
        }
        // The lookup is done in the tab's view rather than through main, because
        // Activity.findViewById returns the first match anywhere in the activity.
        tab.findViewById(R.id.imgBtnRight).performClick();
        QrCodeActivity qr = next(main, QrCodeActivity.class);
        assertEquals("阿明", ((TextView) qr.findViewById(R.id.textGroupName)).getText().toString());
        ImageView img = (ImageView) qr.findViewById(R.id.imgQrcode);
        // Each poll moves the paused main looper 200 ms forward. The wait ends only when a
        // BitmapDrawable is set; null or any other drawable keeps it polling.
        waitFor(() -> {
            // Picasso hands its results over after a delay of the (paused) clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return img.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        main = logIn("13800000022", "阿亮", "secret22");
        click(main, R.id.radioMine);
        waitFor(() -> main.findViewById(R.id.viewAbout) != null);
        click(main, R.id.viewAbout);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("集合圈 V 1.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
    }
}
