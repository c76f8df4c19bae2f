/*
 * Shows two dialogs from static helpers: a rate-the-app prompt and a what's-new notice.
 * app_launched fills the static title, package name and Settings, then shows the rate dialog each
 * time it is called. The rate dialog's buttons write the don't-show flag through that Settings.
 * WhatsNewChecking compares the installed version code with the one kept in the PRIVATE_PREF
 * preferences and shows the notice once for each newer version.
 */
package com.fenrivik.canewspapers.Model;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivik.canewspapers.R;
import com.fenrivik.canewspapers.Settings;

public class AppRater {
    public static final String APP_RATER = "APP_RATER";
    public static final String PRIVATE_PREF = "myapp";
    public static final String VERSION_KEY = "version_number";
    public static final String VERSION_NAME_KEY = "version_number_name";
    private static String APP_TITLE;// App Name
    private static String APP_PNAME;// Package Name
    /**
     * Set only in app_launched and shared by every call, so app_launched must run before a
     * rate-dialog button that uses it is clicked.
     */
    static Settings settings;
    Context mContext;

    public static void app_launched(Context mContext) {
        APP_TITLE = mContext.getResources().getString(R.string.app_name);
        APP_PNAME = mContext.getPackageName();
        settings = new Settings(mContext);
        SharedPreferences prefs = mContext.getSharedPreferences(APP_RATER, Context.MODE_PRIVATE);


        SharedPreferences.Editor editor = prefs.edit();
        editor.commit();
        ShowRateDialog(mContext, editor);
    }

    public static void WhatsNewChecking(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PRIVATE_PREF, Context.MODE_PRIVATE);
        // 0 is the default when no code was saved, so on a first install any positive installed
        // code counts as newer and the notice shows.
        int savedVersionCode = prefs.getInt(VERSION_KEY, 0);
        int currentVersionCode = 0;
        String versionName = "";
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

            currentVersionCode = info.versionCode;
            versionName = info.versionName;
            // The version name is stored on every call, not only when the version changes.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(VERSION_NAME_KEY, versionName);
            editor.commit();
        } catch (Exception ex) {
            // If the package lookup fails, currentVersionCode stays 0, which is not greater than a
            // saved code of 0 or more, so no notice is shown.
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }

        // Show what's new when the installed version is newer than the saved one
        if (currentVersionCode > savedVersionCode) {

            // Example: saved 5 and installed 6 shows the notice and saves 6; the next call
            // compares 6 with 6 and stays silent. The code is saved right after show(), without
            // waiting for OK.
            showWhatsNewDialog(versionName, mContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(VERSION_KEY, currentVersionCode);
            editor.commit();

        }
    }

    private static void showWhatsNewDialog(String versionName, Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_whatsnew, null);
        TextView txtVersion = (TextView) v.findViewById(R.id.app_version);
        txtVersion.setText(String.format(context.getResources().getString(R.string.app_version), versionName));
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        TextView txtWhatNew = (TextView) v.findViewById(R.id.textViewWhatNew);
        String htmlContent = context.getString(R.string.what_new_content);
        // Each hyphen in the string resource starts a new line: "-a-b" splits into "", "a" and "b"
        // and becomes "\na\nb\n". A hyphen inside ordinary text also breaks the line.
        String[] split = htmlContent.split("-");
        String result = "";
        for (String s : split) {
            result += s + "\n";
        }
        txtWhatNew.setText(result);
        alert.setView(v).setTitle(R.string.what_new).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog whatNew = alert.create();
        whatNew.show();
    }

    /**
     * Show the Rate Dialog
     *
     * @param mContext
     */
    public static void ShowRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        // The title and package name are set again here, so they are filled even without
        // app_launched; settings still comes only from app_launched.
        APP_TITLE = mContext.getResources().getString(R.string.app_name);
        APP_PNAME = mContext.getPackageName();
        View v = LayoutInflater.from(mContext).inflate(R.layout.rating_app, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(v);
        String title = String.format(mContext.getResources().getString(R.string.rate), APP_TITLE);
        alert.setTitle(title);

        // Created before the buttons are wired because the Later and No Thanks listeners dismiss
        // this instance.
        final AlertDialog alertDialog = alert.create();
        TextView txtTitle = v.findViewById(R.id.txtTitle);
        title = String.format(mContext.getResources().getString(R.string.rate_message), APP_TITLE);
        txtTitle.setText(title);
        Button btnUpdate = v.findViewById(R.id.btnUpdateNow);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The don't-show flag is written before the store is opened, so it is set even
                // when no activity handles the link; this button leaves the dialog open.
                settings.setRatingDontShow(true);
                // Uses the market: scheme with the package name; with no app that handles that
                // scheme, the failure is only logged.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException ex) {
                    Log.e(Constanst.TAG_ERROR, String.valueOf(ex));
                }
            }
        });
        Button btnLater = v.findViewById(R.id.btnRemindLate);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; nothing is stored here.
                alertDialog.dismiss();
            }
        });

        Button btnNoThanks = v.findViewById(R.id.btnNoThanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setRatingDontShow(true);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


}
