/*
 * Presents a single-choice list with an optional title and up to three buttons. The constructor
 * packs the tag, title, choices, default index and button settings into a Bundle handed to x0, and
 * F0 reads them from g_2. The current choice lives in that bundle under "choice": it starts as the
 * default index, choiceListener overwrites it on each tap and reports it, and each button reports
 * it with the tag. A button closes the dialog only when its flag is set. findListener gets the
 * listener from G() or, failing that, from n().
 */
package com.lanvaza.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import b.m.b.e_2;

/**
 * シングルチョイスダイアログ
 */
public class SingleChoiceDialog extends b.m.b.c_2
{
    /** リクエストコード */
    public static final int REQUEST_CODE = 0;

    /** コンストラクタ(Argument用) */
    public SingleChoiceDialog() {
    }

    /**
     * コンストラクタ
     *
     * @param tag           処理
     * @param title         タイトル
     * @param selects       選択テキスト
     * @param defSelect     デフォルト選択位置
     * @param positive      肯定ボタンテキスト
     * @param posiClose     肯定押下時クローズ
     * @param negative      否定ボタンテキスト
     * @param negiClose     否定押下時クローズ
     * @param neutral       ニュートラルボタンテキスト
     * @param neutClose     ニュートラル押下時クローズ
     * @param listener      応答リスナ
     */
    public SingleChoiceDialog(String tag, String title, String[] selects, int defSelect, String positive, boolean posiClose, String negative, boolean negiClose, String neutral, boolean neutClose, SingleChoiceListener listener)
    {
        Bundle args = new Bundle();
        args.putString("tag", tag);

        if (title != null && !title.isEmpty())
            args.putString("title", title);

        // selects must be non-null because its length is read. An empty array is not stored, so F0
        // then shows no list.
        if (selects.length > 0) {
            args.putStringArray("selects", selects);
        }
        // default_select keeps the original index, while choice starts equal to it and then
        // follows taps. F0 and the buttons read only choice.
        args.putInt("default_select", defSelect);
        args.putInt("choice", defSelect);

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

    @Override
    @NonNull
    public Dialog F0(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(n());
        final Bundle args = g_2;
        if (args != null) {
            if (args.containsKey("title"))
                builder.setTitle(args.getString("title", ""));

            if (args.containsKey("selects")) {
                String[] selects = args.getStringArray("selects");
                // Negative values are raised to -1, and an index at or past the end of the list
                // also becomes -1, so nothing starts checked. For example, with three items, 5
                // becomes -1 and 1 stays 1. Only the checked item is clamped; the stored choice is
                // not.
                int defSelect = Math.max(args.getInt("choice", -1), -1);

                builder.setSingleChoiceItems(selects, selects != null && defSelect < selects.length ? defSelect : -1, choiceListener);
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
            // dismisses on every press, so each close flag decides whether the dialog closes.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    if (args.containsKey("positive")) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SingleChoiceListener listener = findListener();
                                if (listener != null) {
                                    // Reports the last tapped index. If nothing was tapped, it
                                    // reports the default index unchanged, even one that is out of
                                    // range.
                                    listener.onPositiveClick(dialog, args.getString("tag", ""), args.getInt("choice", -1));
                                }

                                if (args.getBoolean("positive_close"))
                                    dialog.dismiss();
                            }
                        });
                    }

                    if (args.containsKey("negative")) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SingleChoiceListener listener = findListener();
                                if (listener != null) {
                                    listener.onNegativeClick(dialog, args.getString("tag", ""), args.getInt("choice", -1));
                                }

                                // With the flag false, the dialog stays open and the list can
                                // still be changed.
                                if (args.getBoolean("negative_close"))
                                    dialog.dismiss();
                            }
                        });
                    }

                    if (args.containsKey("neutral")) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SingleChoiceListener listener = findListener();
                                if (listener != null) {
                                    listener.onNeutralClick(dialog, args.getString("tag", ""), args.getInt("choice", -1));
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
    public final SingleChoiceListener findListener()
    {
        // The result of G() is cast unchecked, so it must implement SingleChoiceListener when
        // non-null. Otherwise the object from n() is used only if it implements the interface, and
        // null skips every callback.
        SingleChoiceListener listener = (SingleChoiceListener)G();
        if (listener == null) {
            e_2 activity = n();
            if (activity instanceof SingleChoiceListener)
                listener = (SingleChoiceListener)activity;
        }
        return listener;
    }

    /* 選択リスナ */
    public final DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            final Bundle args = g_2;
            if (args != null) {
                // The tap is written to args before the listener is notified, so a later button
                // press reports this same index.
                args.putInt("choice", which);

                SingleChoiceListener listener = findListener();
                if (listener != null)
                    listener.onItemSelected(dialog, args.getString("tag", ""), args.getInt("choice", -1));
            }
        }
    };

    @Override
    public void onCancel(@NonNull final DialogInterface dialog) {
        final Bundle args = g_2;
        if (args != null) {
            // Forwards the cancel with the stored tag but without any choice. Nothing is reported
            // when args or a listener is missing.
            SingleChoiceListener listener = findListener();
            if (listener != null)
                listener.onCancelled(dialog, args.getString("tag", ""));
        }
    }

    /**
     * シングルチョイスリスナ
     */
    public interface SingleChoiceListener
    {
        /**
         * 肯定
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         * @param which  番目
         */
        void onPositiveClick(DialogInterface dialog, String tag, int which);
        /**
         * 否定
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         * @param which  番目
         */
        void onNegativeClick(DialogInterface dialog, String tag, int which);
        /**
         * ニュートラル
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         * @param which  番目
         */
        void onNeutralClick(DialogInterface dialog, String tag, int which);
        /**
         * リスト選択
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         * @param which  番目
         */
        void onItemSelected(DialogInterface dialog, String tag, int which);
        /**
         * キャンセル
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         */
        void onCancelled(DialogInterface dialog, String tag);
    }
}
