/*
 * Hides the given step of the review popup, shows its H5 download step and reports that step's
 * exposure. It fills an info line with the offered app's name, the link and the link's expiry. The
 * go button reports the event again with the button's text as label, opens the link through an
 * ACTION_VIEW intent and hands over to the completed step.
 */
package com.mivaria.operate.impl.message.review;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.vending.download.VendingAppDownloadModel;
import com.mivaria.operate.support.Res;

import java.text.DateFormat;
import java.util.Date;

/**
 * The download step of the review popup: names the offered app and how long the H5 download link
 * holds; its button opens the link and moves on to the completed step.
 */
class H5DownloadContainer {

    static void show(VendingAppDownloadModel info, final String url, long expireAt,
                     final View root, View containerView, final PopupWindow window) {
        containerView.setVisibility(View.GONE);
        final View container = root.findViewById(Res.id("thee_ope_impl_h5_download_container"));
        container.setVisibility(View.VISIBLE);
        ImplEventReport.report(DLLRes.getString(Res.string("thee_ope_impl_event_exposure_h5_download")), null, null);

        TextView tvInfo = root.findViewById(Res.id("thee_ope_impl_h5_download_tv_info"));
        // expireAt is in seconds since the epoch, and Date needs milliseconds: 1700000000 becomes
        // 1700000000000. It is formatted in the device's locale and time zone.
        String expiry = DateFormat.getDateTimeInstance().format(new Date(expireAt * 1000L));
        // The string resource takes three format arguments in this order: app name, url, expiry. A
        // null download info gives an empty name.
        tvInfo.setText(root.getContext().getString(Res.string("thee_ope_impl_h5_download_info"),
                info == null ? "" : info.appName, url, expiry));

        final TextView tvGo = root.findViewById(Res.id("thee_ope_impl_h5_download_tv_go"));
        tvGo.setOnClickListener(v -> {
            // The label is the button's visible text at the moment of the click.
            ImplEventReport.report(DLLRes.getString(Res.string("thee_ope_impl_event_exposure_h5_download")),
                    tvGo.getText().toString(), null, null);
            DLLImplApk.singleton().getProvider().gameActivity()
                    .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Passing container, not containerView, hides this download step rather than the step
            // before it.
            H5DownloadCompletedContainer.show(root, container, window);
        });
    }
}
