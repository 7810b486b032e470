/*
 * Opens the review popup through PopupWindowController and clicks its views. It checks the screen
 * (visibility, texts, toasts, which popup shows) and what OperateServer recorded: evaluations,
 * events and request counts. Config is fetched before each test so it is in place when a popup
 * opens. The tests cover a positive answer leading to a download or completed step, a failed
 * submission, a negative answer leading to a game list or restored controls, queued message
 * reviews, and a missing uid.
 */
package com.mivaria.operate.impl.message.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaria.operate.OperateTestBase;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReviewPopupWindowTest extends OperateTestBase {

    /**
     * Set by show to the newest popup; the negative test keeps its own reference because a later
     * popup becomes the newest.
     */
    private PopupWindow window;

    @Before
    public void loadConfig() throws Exception {
        // A one-slot array lets the callback lambda set a flag that the await condition reads.
        boolean[] done = {false};
        ImplOpeProvider.getInstance().config.fetchConfig(r -> done[0] = true);
        await(() -> done[0]);
    }

    private View show() throws Exception {
        PopupWindowController.showReview(new ReviewPopupWindowModel(new JSONObject().put("id", "m1")
                .put("points_html", "<b>5</b>").put("positive_text", "Love it").put("negative_text", "Not really")));
        window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    private static View view(View root, String id) {
        return root.findViewById(Res.id(id));
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private void awaitEvent(String event, String label) throws Exception {
        // Polls the server's recorded events for one whose event and label both match; an empty
        // label is what showing the popup reports.
        await(() -> server.events.stream().anyMatch(e -> e.get("event").equals(event) && e.get("label").equals(label)));
    }

    @Test
    public void positiveShowsDownloadStepAndCloseNamesIt() throws Exception {
        // Added after the config fetch, so the download details reach the popup through a request
        // made after this point.
        server.games.get("sanguo").put("app_download", new JSONObject().put("web_url", "http://127.0.0.1/h5").put("ttl", 60));
        View root = show();
        awaitEvent("exposure_evaluation", "");
        view(root, "thee_ope_impl_evaluation_tv_positive").performClick();
        await(() -> view(root, "thee_ope_impl_h5_download_container").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(root, "thee_ope_impl_evaluation_container").getVisibility());
        assertTrue(text(root, "thee_ope_impl_h5_download_tv_info").contains("Box from http://127.0.0.1/h5"));
        // The positive answer is submitted with positive "1"; the negative test expects "0".
        assertEquals("1", server.evaluations.get(0).get("positive"));
        // The close button keeps the same id on every step, and its report is labelled with the
        // step on screen, here exposure_h5_download.
        view(root, "thee_ope_impl_evaluation_iv_close").performClick();
        assertFalse(window.isShowing());
        awaitEvent("exposure_h5_download", "close");
    }

    @Test
    public void positiveWithoutDownloadCompletesAndFailureToasts() throws Exception {
        // The seeded game has no app_download section, so the positive answer leads to the
        // completed step instead.
        View root = show();
        view(root, "thee_ope_impl_evaluation_tv_positive").performClick();
        await(() -> view(root, "thee_ope_impl_h5_download_completed_container").getVisibility() == View.VISIBLE);
        view(root, "thee_ope_impl_evaluation_iv_close").performClick();
        awaitEvent("exposure_h5_download_completed", "close");

        // Makes the server fail this path; the second popup's answer then shows a toast and stays
        // on the evaluation step.
        server.failing.add("evaluation/submit");
        View again = show();
        view(again, "thee_ope_impl_evaluation_tv_positive").performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network error, please try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(again, "thee_ope_impl_evaluation_container").getVisibility());
        view(again, "thee_ope_impl_evaluation_iv_close").performClick();
        awaitEvent("exposure_evaluation", "close");
    }

    @Test
    public void negativeWaitsThenShowsGamesOrRestoresControls() throws Exception {
        View root = show();
        // Local copy for the await lambda, because once the game list opens this is no longer the
        // newest popup.
        PopupWindow review = window;
        view(root, "thee_ope_impl_evaluation_tv_negative").performClick();
        // While the negative answer is pending, the positive button is disabled, the negative text
        // is blanked and the progress view is shown.
        assertFalse(view(root, "thee_ope_impl_evaluation_tv_positive").isClickable());
        assertEquals("", text(root, "thee_ope_impl_evaluation_tv_negative"));
        assertEquals(View.VISIBLE, view(root, "thee_ope_impl_evaluation_iv_process").getVisibility());
        await(() -> !review.isShowing());
        PopupWindow games = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Three Kingdoms", text(games.getContentView(), "thee_ope_impl_games_tv_title"));
        assertEquals("0", server.evaluations.get(0).get("positive"));

        // Without recommendations the negative path shows a toast and puts the buttons, text and
        // progress view back as they were.
        server.games.get("sanguo").remove("recommend");
        View again = show();
        view(again, "thee_ope_impl_evaluation_tv_negative").performClick();
        await(() -> "no games to recommend".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(window.isShowing());
        assertTrue(view(again, "thee_ope_impl_evaluation_tv_positive").isClickable());
        assertEquals("Not really", text(again, "thee_ope_impl_evaluation_tv_negative"));
        assertEquals(View.GONE, view(again, "thee_ope_impl_evaluation_iv_process").getVisibility());
        view(again, "thee_ope_impl_evaluation_iv_close").performClick();
    }

    @Test
    public void messagesShowOneReviewAtATimeAndEachAnswerNamesIt() throws Exception {
        for (String id : new String[]{"w1", "w2"}) {
            server.messages.add(new JSONObject().put("id", id).put("uid", uid).put("type", "evaluation"));
        }
        ImplOpeProvider.getInstance().messageController.start();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        view(first.getContentView(), "thee_ope_impl_evaluation_tv_positive").performClick();
        await(() -> server.evaluations.size() == 1);
        assertEquals("w1", server.evaluations.get(0).get("message_id"));
        // Answering w1 does not open w2; w2 waits until the first popup is closed.
        assertSame("w2 waits", first, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        view(first.getContentView(), "thee_ope_impl_evaluation_iv_close").performClick();
        // Read straight after the click with no await, so the second popup opens as part of
        // closing the first.
        View second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotSame(first.getContentView(), second);
        view(second, "thee_ope_impl_evaluation_tv_positive").performClick();
        await(() -> server.evaluations.size() == 2);
        assertEquals("w2", server.evaluations.get(1).get("message_id"));
        view(second, "thee_ope_impl_evaluation_iv_close").performClick();
    }

    @Test
    public void withoutUidNothingIsShownOrReported() throws Exception {
        // The provider now gives a null uid; with it, showReview opens nothing.
        uid = null;
        PopupWindowController.showReview(new ReviewPopupWindowModel(new JSONObject()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // requests run in order on one thread: once this marker is answered, an earlier report would have arrived
        boolean[] done = {false};
        ImplEventReport.report("marker", null, r -> done[0] = true);
        await(() -> done[0]);
        // One hit means only the marker arrived, so the skipped review sent no event report.
        assertEquals(1, server.hits("event/report"));
    }
}
