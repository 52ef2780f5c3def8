/*
 * Shows a web page loaded from a URL inside an AlertDialog with up to three optional buttons. The
 * constructor packs the URL, button texts and close flags into a Bundle handed to x0, and F0 reads
 * them from g_2. The page sits in a WebView placed in a ConstraintLayout built in code. A failure
 * while building the page is logged, and the dialog is still created with its buttons but without
 * the page. Button presses and cancels go, with the tag, to the WebViewListener that findListener
 * gets from G() or, failing that, from n().
 */
package com.lanvaza.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import b.m.b.e_2;

/**
 * WebViewダイアログ
 */

public class ConfWebViewDialog extends b.m.b.c_2
{
    /** リクエストコード */
    public static final int REQUEST_CODE = 0;

    /** コンストラクタ(Argument用) */
    public ConfWebViewDialog() {
    }

    /**
     * コンストラクタ
     *
     * @param tag        処理
     * @param url        URL
     * @param positive   肯定ボタンテキスト
     * @param posiClose  肯定押下時クローズ
     * @param negative   否定ボタンテキスト
     * @param negiClose  否定押下時クローズ
     * @param neutral    ニュートラルボタンテキスト
     * @param neutClose  ニュートラル押下時クローズ
     * @param listener   応答リスナ
     */
    public ConfWebViewDialog(String tag, String url, String positive, boolean posiClose, String negative, boolean negiClose, String neutral, boolean neutClose, WebViewListener listener)
    {
        Bundle args = new Bundle();
        args.putString("tag", tag);
        // Unlike the button texts, the URL is stored even when null or empty. F0 reads it with an
        // empty-string default, which also covers a null value.
        args.putString("url", url);

        if (positive != null && !positive.isEmpty())
            args.putString("positive", positive);
        args.putBoolean("positive_close", posiClose);

        if (negative != null && !negative.isEmpty())
            args.putString("negative", negative);
        args.putBoolean("negative_close", negiClose);

        if (neutral != null && !neutral.isEmpty())
            args.putString("neutral", neutral);
        args.putBoolean("neutral_close", neutClose);

        x0(args);
        if (listener instanceof Fragment)
            C0((Fragment)listener, REQUEST_CODE);
    }

    @NonNull
    @Override
    public Dialog F0(@Nullable Bundle savedInstanceState) {
        // The page and the buttons are added only when both n() and args are non-null. Otherwise
        // the builder gets neither.
        Activity activity = n();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final Bundle args = g_2;
        if (activity != null && args != null) {
            try {
                // The container fills its parent, and the WebView inside it uses wrap-content size
                // with the params set below.
                ViewGroup layout = new ConstraintLayout(activity);
                layout.setLayoutParams(new ConstraintLayout.a_2(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                WebView web;
                try {
                    // If building the WebView on the activity throws Resources.NotFoundException,
                    // a second one is built on the application context.
                    web = new WebView(activity);
                } catch (Resources.NotFoundException e) {
                    web = new WebView(activity.getApplicationContext());
                }
                ConstraintLayout.a_2 params = new ConstraintLayout.a_2(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.q = 0;
                params.s = 0;
                params.h = 0;
                params.k = 0;
                web.setLayoutParams(params);
                // Loading starts here, before the dialog is shown.
                web.loadUrl(args.getString("url", ""));

                layout.addView(web);
                builder.setView(layout);
            } catch (Exception ex) {
                // Only logged, so the code continues to the buttons and the dialog opens without
                // page content.
                ex.printStackTrace();
            }

            if (args.containsKey("positive"))
                builder.setPositiveButton(args.getString("positive", ""), null);
            if (args.containsKey("negative"))
                builder.setNegativeButton(args.getString("negative", ""), null);
            if (args.containsKey("neutral"))
                builder.setNeutralButton(args.getString("neutral", ""), null);
        }

        final AlertDialog dialog = builder.create();
        if (args != null) {
            // Handlers are attached after show and replace AlertDialog's default handling, which
            // dismisses on every press, so each close flag alone decides whether the dialog
            // closes.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    if (args.containsKey("positive")) {
                        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looked up again on each press rather than captured when the
                                // dialog was built.
                                WebViewListener listener = findListener();
                                if (listener != null) {
                                    listener.onPositive(dialog, args.getString("tag", ""));
                                }

                                // With the flag false, only the callback runs and the page stays
                                // on screen.
                                if (args.getBoolean("positive_close"))
                                    dialog.dismiss();
                            }
                        });
                    }

                    if (args.containsKey("negative")) {
                        ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebViewListener listener = findListener();
                                if (listener != null) {
                                    listener.onNegative(dialog, args.getString("tag", ""));
                                }

                                if (args.getBoolean("negative_close"))
                                    dialog.dismiss();
                            }
                        });
                    }

                    if (args.containsKey("neutral")) {
                        ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebViewListener listener = findListener();
                                if (listener != null) {
                                    listener.onNeutral(dialog, args.getString("tag", ""));
                                }

                                if (args.getBoolean("neutral_close"))
                                    dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }

        return dialog;
    }

    /* リスナ検索 */
    public final WebViewListener findListener()
    {
        // The result of G() is cast unchecked and so must implement WebViewListener when non-null.
        // Otherwise the object from n() is used only if it implements the interface, and null
        // means no callbacks.
        WebViewListener listener = (WebViewListener) G();
        if (listener == null) {
            e_2 activity = n();
            if (activity instanceof WebViewListener)
                listener = (WebViewListener)activity;
        }
        return listener;
    }

    @Override
    public void onCancel(@NonNull final DialogInterface dialog) {
        // Forwards the cancel with the stored tag. It does nothing when args or a listener is
        // missing.
        final Bundle args = g_2;
        if (args != null) {
            WebViewListener listener = findListener();
            if (listener != null)
                listener.onCancelled(dialog, args.getString("tag", ""));
        }
    }

    /**
     * WebViewリスナ
     */
    public interface WebViewListener
    {
        /**
         * 肯定
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         */
        void onPositive(DialogInterface dialog, String tag);
        /**
         * 否定
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         */
        void onNegative(DialogInterface dialog, String tag);
        /**
         * ニュートラル
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         */
        void onNeutral(DialogInterface dialog, String tag);
        /**
         * キャンセル
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         */
        void onCancelled(DialogInterface dialog, String tag);
    }
}
