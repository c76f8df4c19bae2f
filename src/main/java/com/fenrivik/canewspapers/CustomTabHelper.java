/*
 * Opens a web address outside the app, preferring a Chrome Custom Tab styled for the app and
 * falling back to a plain browser intent. openCustomTab checks whether Chrome offers the Custom
 * Tabs service and picks one of two private openers. Each opener catches its own failures and
 * reports them with a Toast instead of throwing.
 */
package com.fenrivik.canewspapers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.core.content.ContextCompat;

public class CustomTabHelper {

    /**
     * Asks the package manager whether the Chrome package answers the Custom Tabs connection
     * action; a null result means Chrome is absent or does not offer that service.
     */
    private boolean isChromeInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        serviceIntent.setPackage("com.android.chrome");
        return pm.resolveService(serviceIntent, 0) != null;
    }

    // Primeiro tento abrir o link em ChromeTab. Caso não tenha o chrome instalado, abro com Browser.
    public void openCustomTab( Context context, String url ) {
        if (isChromeInstalled(context)) {
            openUrlInChromeCustomTab(context, url);
        } else {
            openUrlInDefaultBrowser(context, url);
        }
    }

    private void openUrlInChromeCustomTab(Context context, String url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            // Define o esquema de cores
            builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);

            int toolbarColor = ContextCompat.getColor(context, R.color.status_bar);
            CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(toolbarColor)
                    .build();
            // Set as the default parameters, this toolbar color applies to every color scheme,
            // including the dark one chosen above.
            builder.setDefaultColorSchemeParams(colorSchemeParams);

            // Habilita o titulo da pagina
            builder.setShowTitle(true);

            // Adiciona um icone de compartilhamento
            Bitmap shareIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            // FLAG_IMMUTABLE stops the receiving browser from altering the share intent, and newer
            // Android versions require an explicit mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    shareIntent,
                    PendingIntent.FLAG_IMMUTABLE
            );
            // The final true lets the tab tint the icon to fit its toolbar.
            builder.setActionButton(shareIcon, "Share", pendingIntent, true);

            // Define animacoes
            builder.setStartAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            builder.setExitAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);


            CustomTabsIntent customTabsIntent = builder.build();

            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to open custom tab", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Tries any app that handles the sanitized URL, then an intent pinned to the Chrome package,
     * and shows a Toast when neither resolves or when starting one throws.
     */
    private void openUrlInDefaultBrowser(Context context, String url) {
        try {
            url = sanitizeUrl(url);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(webIntent);
            } else {
                webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                webIntent.setPackage("com.android.chrome"); // Force Chrome
                if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(webIntent);
                } else {
                    Toast.makeText(context, "No browser available to open this link.", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            Toast.makeText(context, "No browser available to open this link.", Toast.LENGTH_SHORT).show();
        }
    }


    private String sanitizeUrl(String url) {
        if (TextUtils.isEmpty(url)) return "about:blank";
        url = url.trim();

        if (!Patterns.WEB_URL.matcher(url).matches()) {
            return "about:blank";
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

}
