/*
 * A title-less dialog with a transparent window that shows the loading_view layout. Callers show
 * it before a request and dismiss it in both callbacks.
 */
package com.calsatia.chinhuaheng.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.calsatia.chinhuaheng.R;

public class LoadingView extends Dialog {

    public static LoadingView loadingViewWith(Context context) {
        return new LoadingView(context);
    }

    public LoadingView(Context context) {
        super(context);

        // The window feature must be requested before setContentView adds content, or Android
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.loading_view);
        // Back press or an outside tap can close it before the request finishes; the callbacks
        // still call dismiss.
        setCancelable(true);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
