/*
 * Shows a review prompt popup over the game activity and binds its three buttons. show reports an
 * exposure event, inflates the layout, registers the window with PopupWindowController and fills
 * the texts from the model before binding the clicks. The positive button submits a positive
 * evaluation and then shows either the H5 download panel or the completed panel inside the same
 * window. The negative button submits a negative one while a spinner runs, then opens a games
 * popup. The error helpers and the games callback reset the same three views (positive button
 * clickable, negative label restored, spinner stopped), so those resets must stay in step.
 */
package com.mivaria.operate.impl.message.review;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.DLLToast;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.component.progress.CircleProgressController;

import org.json.JSONObject;

class ReviewPopupWindow extends BasePopupWindow {

    /**
     * Same effect as onNetworkError; the negative-click callback calls this when the evaluation
     * submit fails.
     */
    public static void showNetworkError(TextView positiveView, TextView negativeView, ReviewPopupWindowModel model, ImageView ivProcess) {
        onNetworkError(positiveView, negativeView, model, ivProcess);
    }

    /**
     * Undoes the busy state set in bindNegativeClick: re-enables the positive button, refills the
     * blanked negative label from the model and stops the spinner, after toasting a network error.
     */
    public static void onNetworkError(final TextView positiveView, final TextView negativeView, ReviewPopupWindowModel model, ImageView ivProcess) {
        DLLToast.show(Res.string("thee_ope_impl_event_popup_window_network_error"));
        positiveView.setClickable(true);
        BasePopupWindow.setText(negativeView, model.getNegativeText());
        CircleProgressController.stop(ivProcess);
    }

    public static void show(ReviewPopupWindowModel model) {
        // Without a uid from the host provider there is no popup and no exposure event.
        if (DLLImplApk.singleton().getProvider().getUid() == null) {
            return;
        }

        // The same event name is passed to both click binders, so button clicks are reported under
        // the evaluation exposure event with the button's text as a detail.
        final String evaluationEvent = DLLRes.getString(Res.string("thee_ope_impl_event_exposure_evaluation"));
        ImplEventReport.report(evaluationEvent, null, null);

        // Init popup window
        Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
        View evaluationContainer = DLLRes.inflate(activity, Res.layout("thee_ope_impl_window_evaluation_layout"));
        PopupWindow evaluationWindow = BasePopupWindow.createPopupWindow(evaluationContainer);
        // The window is registered before any listener exists; the submit and fetch calls below go
        // through the same controller.
        PopupWindowController.opened(model, evaluationWindow);

        // update components

        TextView tvPoints = evaluationContainer.findViewById(Res.id("thee_ope_impl_evaluation_tv_points"));
        TextView tvContent = evaluationContainer.findViewById(Res.id("thee_ope_impl_evaluation_tv_content"));
        TextView positiveView = evaluationContainer.findViewById(Res.id("thee_ope_impl_evaluation_tv_positive"));
        TextView negativeView = evaluationContainer.findViewById(Res.id("thee_ope_impl_evaluation_tv_negative"));
        ImageView ivProcess = evaluationContainer.findViewById(Res.id("thee_ope_impl_evaluation_iv_process"));

        // The points text is model HTML rendered with Html.fromHtml; the other texts are set as
        // given.
        BasePopupWindow.setText(tvPoints, Html.fromHtml(model.getPointsHtml()));
        BasePopupWindow.setText(tvContent, model.getContent());
        BasePopupWindow.setText(positiveView, model.getPositiveText());
        BasePopupWindow.setText(negativeView, model.getNegativeText());

        // evaluationContainer is the whole inflated view and the inner container view is passed
        // separately; both go on to the download panels.
        bindPositiveClick(model, positiveView, evaluationEvent, evaluationContainer,
                evaluationContainer.findViewById(Res.id("thee_ope_impl_evaluation_container")),
                evaluationWindow);

        bindNegativeClick(model, negativeView, evaluationEvent, ivProcess,
                positiveView, evaluationWindow);

        bindCloseClick(evaluationContainer, evaluationWindow);
    }

    public static void bindPositiveClick(final ReviewPopupWindowModel model,
                                         final TextView positiveView,
                                         final String evaluationEvent,
                                         final View evaluationContainer,
                                         final View containerView,
                                         final PopupWindow window) {
        positiveView.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View v) {
                ImplEventReport.report(evaluationEvent, positiveView.getText().toString(), null, null);
                PopupWindowController.submitEvaluation(true, evaluationResult -> {
                    if (evaluationResult.success()) {
                        JSONObject jsonObject = evaluationResult.data();
                        // The download panel is chosen only when has_app_download equals 1; a
                        // missing key or any other value shows the completed panel.
                        boolean useH5Download = jsonObject.optInt("has_app_download") == 1;
                        JSONObject appDownloadDetail = jsonObject.optJSONObject("app_download_detail");
                        String downloadUrl = "";
                        // Without app_download_detail the download panel still opens, with an
                        // empty URL and an expiry of 0.
                        long expireAt = 0;
                        if (appDownloadDetail != null) {
                            downloadUrl = appDownloadDetail.optString("web_url");
                            expireAt = appDownloadDetail.optLong("expired_time");
                        }

                        if (useH5Download) {
                            H5DownloadContainer.show(model.getDownloadInfo(),
                                    downloadUrl, expireAt, evaluationContainer, containerView, window);
                        } else {
                            H5DownloadCompletedContainer.show(evaluationContainer, containerView, window);
                        }
                    } else {
                        // A failed positive submit only toasts; this button disabled no views, so
                        // nothing is restored here.
                        DLLToast.show(Res.string("thee_ope_impl_event_popup_window_network_error"));
                    }
                });
            }
        });
    }

    public static void bindNegativeClick(final ReviewPopupWindowModel model,
                                         final TextView negativeView,
                                         final String evaluationEvent,
                                         final ImageView progressView,
                                         final TextView positiveView,
                                         final PopupWindow evaluationWindow) {
        negativeView.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void onPreventMultipleClick(View v) {
                ImplEventReport.report(evaluationEvent, negativeView.getText().toString(), null, null);
                // Starts the spinner and blocks the positive button while the request runs; the
                // negative label stays blank in the meantime.
                CircleProgressController.apply(progressView, -1, 1);
                positiveView.setClickable(false);

                negativeView.setText("");
                PopupWindowController.submitEvaluation(false, evaluationResult -> {
                    if (evaluationResult.success()) {
                        // If the window was closed while the submit ran, no games are fetched and
                        // the views are not reset.
                        if (!evaluationWindow.isShowing()) {
                            return;
                        }
                        PopupWindowController.fetchGames(model.getGamesParams(), gamesResult -> {
                            if (gamesResult.success()) {
                                GamesPopupWindow.show(gamesResult.data(), ImplOpeProvider.getInstance().getConfig().basic.name);
                                // The games popup opens first, then the review window is
                                // dismissed.
                                evaluationWindow.dismiss();
                            } else {
                                DLLToast.show(gamesResult.message());
                            }
                            // Runs after both games outcomes, so after a failed fetch the review
                            // window stays open and usable again.
                            positiveView.setClickable(true);
                            BasePopupWindow.setText(negativeView, model.getNegativeText());
                            CircleProgressController.stop(progressView);
                        });
                    } else {
                        showNetworkError(positiveView, negativeView, model, progressView);
                    }
                });
            }
        });
    }

    public static void bindCloseClick(final View dialogView, final PopupWindow window) {
        ImageView ivEvaluationClose = dialogView.findViewById(Res.id("thee_ope_impl_evaluation_iv_close"));
        ivEvaluationClose.setOnClickListener(v -> {
            window.dismiss();
            // Reads which panel was visible. The download panel wins over the completed one, and
            // with neither visible the close is reported under the evaluation exposure event.
            View h5DownloadContainer = dialogView.findViewById(Res.id("thee_ope_impl_h5_download_container"));
            View h5DownloadCompletedContainer = dialogView.findViewById(Res.id("thee_ope_impl_h5_download_completed_container"));
            int downloadVisibility = h5DownloadContainer.getVisibility();
            int completedVisibility = h5DownloadCompletedContainer.getVisibility();

            String event = downloadVisibility == View.VISIBLE ? DLLRes.getString(Res.string("thee_ope_impl_event_exposure_h5_download")) :
                    (completedVisibility == View.VISIBLE ? DLLRes.getString(Res.string("thee_ope_impl_event_exposure_h5_download_completed")) :
                            DLLRes.getString(Res.string("thee_ope_impl_event_exposure_evaluation")));
            ImplEventReport.report(event, DLLRes.getString(Res.string("thee_ope_impl_event_close")), null, null);
        });
    }
}
