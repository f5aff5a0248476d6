/*
 * Checks the picture preview. A share's second picture is opened from the feed, the preview pages
 * back to the first, and the picture shown is saved. A download that fails is also covered. The
 * share is created through ShareTestBase helpers, which use the app's own calls.
 */
package com.norrotra.jihequan.ui.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.circle.ShareTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class GalleryPicPreviewActivityTest extends ShareTestBase {

    /**
     * Long-presses the picture of the pager's first child and confirms the save dialog.
     */
    private void saveShownPicture(GalleryPicPreviewActivity preview) {
        ((GalleryViewPager) preview.findViewById(R.id.myViewPage)).getChildAt(0)
                .findViewById(R.id.imgPreview).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sharePicturesPageAndOneIsSaved() throws Exception {
        logIn("13800000641", "阿甲", "secret");
        long circle = createCircle("风景圈");
        File first = picture("first.png", 64);
        post(circle, "两张", null, first, picture("second.png", 32));
        RecyclerView feed = openFeed(circle);
        GridView grid = (GridView) row(feed, 0).findViewById(R.id.gridHallImg);
        await(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.imgFeedImage).performClick();
        GalleryPicPreviewActivity preview = next((Activity) feed.getContext(), GalleryPicPreviewActivity.class);
        // The second cell was tapped, so the index reads 2/2.
        assertEquals("2/2", text(preview, R.id.textIndex));
        ((GalleryViewPager) preview.findViewById(R.id.myViewPage)).setCurrentItem(0);
        assertEquals("1/2", text(preview, R.id.textIndex));

        saveShownPicture(preview);
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("图片已下载到："));
        // The toast ends with the saved file's path. Its bytes must equal the first picture's,
        // since the pager was moved to item 0.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已下载到：".length()));
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        // picFrom 0 with a URL the server does not serve, so saving the only picture fails.
        Intent intent = new Intent().putExtra("picFrom", 0).putExtra("SrcImage",
                new ArrayList<String>(Collections.singletonList(server.baseUrl() + "/oss/jihequan/gone.png")));
        GalleryPicPreviewActivity preview = Robolectric.buildActivity(GalleryPicPreviewActivity.class, intent)
                .setup().get();
        saveShownPicture(preview);
        waitForToast("图片下载失败。");
    }
}
