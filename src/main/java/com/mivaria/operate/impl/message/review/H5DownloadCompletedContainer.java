package com.mivaria.operate.impl.message.review;

import android.view.View;
import android.widget.PopupWindow;

import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.Res;

/**
 * The last step of the review popup: thanks the user in place of the step before it.
 */
class H5DownloadCompletedContainer {

    static void show(View root, View containerView, PopupWindow window) {
        containerView.setVisibility(View.GONE);
        root.findViewById(Res.id("thee_ope_impl_h5_download_completed_container")).setVisibility(View.VISIBLE);
        ImplEventReport.report(DLLRes.getString(Res.string("thee_ope_impl_event_exposure_h5_download_completed")), null, null);
    }
}
