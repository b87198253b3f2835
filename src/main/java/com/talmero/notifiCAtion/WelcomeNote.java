/*
 * Plays a timed series of hint overlays and then closes itself. onCreate looks up the overlay
 * views and reads an int named version_code from the WELCOME_NOTE preferences to pick one of two
 * paths. Each step is a Runnable posted with a delay on a new Handler bound to the main thread,
 * and each step schedules the next, so the views change only on that thread and the delays add up
 * along the chain.
 */
package com.talmero.notifiCAtion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmero.notifiCAtion.Services.TalmeroTextView;

public class WelcomeNote extends Activity {
    Context context;
    boolean shownOnce = false;

    // Shared Pref
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    TalmeroTextView notifNoteText, taxNoteText, newsNoteText;
    LinearLayout appLogoLayout, taxLogoLayout, notifNoteLayout, taxNoteLayout, newsNoteLayout, newsLogoLayout;
    ImageView appLogo, taxIcon,searchIcon, taxArrow, notifArrow, newsArrow;

    /**
     * After 5 s, swaps the menu hint for the tax hint, then schedules showNewsHint, whose own 5 s
     * count starts from this point.
     */
    public void showTaxHint() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                taxLogoLayout.setVisibility(View.VISIBLE);
                taxArrow.setVisibility(View.VISIBLE);
                taxNoteLayout.setVisibility(View.VISIBLE);
                taxIcon.setVisibility(View.VISIBLE);

                // INVISIBLE hides the logo row but keeps its space, whereas GONE also removes the
                // note from the layout.
                appLogoLayout.setVisibility(View.INVISIBLE);
                notifNoteLayout.setVisibility(View.GONE);
                appLogo.setVisibility(View.INVISIBLE);
                taxNoteText.setText("Tap here for Indicative Tax Calendar and to schedule your Reminders");

                showNewsHint();
            }

        }, 5000);
    }

    /**
     * After a further 5 s, replaces the tax hint with the news hint and starts the final 5 s
     * before finish.
     */
    public void showNewsHint() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                newsNoteLayout.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                newsNoteText.setVisibility(View.VISIBLE);
                newsArrow.setVisibility(View.VISIBLE);
                newsLogoLayout.setVisibility(View.VISIBLE);

                taxNoteLayout.setVisibility(View.GONE);
                taxIcon.setVisibility(View.GONE);
                taxArrow.setVisibility(View.GONE);
                taxLogoLayout.setVisibility(View.INVISIBLE);

                newsNoteText.setText("Tap here for News Updates and Opinions");

                finishAfterDelay();
            }

        }, 5000);
    }

    public void finishAfterDelay() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }

        }, 5000);
    }

    /**
     * Makes the same view changes as showTaxHint but after 3 s, then goes straight to
     * finishAfterDelay, so the news hint never shows on this path and the screen closes 8 s after
     * onCreate.
     */
    public void showTaxHintLater() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                taxLogoLayout.setVisibility(View.VISIBLE);
                taxArrow.setVisibility(View.VISIBLE);
                taxNoteLayout.setVisibility(View.VISIBLE);
                taxIcon.setVisibility(View.VISIBLE);

                appLogoLayout.setVisibility(View.INVISIBLE);
                notifNoteLayout.setVisibility(View.GONE);
                appLogo.setVisibility(View.INVISIBLE);
                taxNoteText.setText("Tap here for Indicative Tax Calendar and to schedule your Reminders");
                finishAfterDelay();
            }

        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.welcome_note);

        context = this;

        // Find UIs
        appLogoLayout = (LinearLayout) findViewById(R.id.ll_applogo);
        taxLogoLayout = (LinearLayout) findViewById(R.id.ll_taxlogo);
        newsLogoLayout = (LinearLayout) findViewById(R.id.ll_newslogo);
        taxNoteLayout = (LinearLayout) findViewById(R.id.ll_note_tax);
        newsNoteLayout = (LinearLayout) findViewById(R.id.ll_note_news);
        notifNoteLayout = (LinearLayout) findViewById(R.id.ll_note_notif);
        appLogo = (ImageView) findViewById(R.id.appLogo);
        taxIcon = (ImageView) findViewById(R.id.iv_tax);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        taxArrow = (ImageView) findViewById(R.id.iv_taxArrow);
        newsArrow = (ImageView) findViewById(R.id.iv_newsArrow);
        notifArrow = (ImageView) findViewById(R.id.iv_notifArrow);
        notifNoteText = (TalmeroTextView) findViewById(R.id.tv_note_notif);
        taxNoteText = (TalmeroTextView) findViewById(R.id.tv_note_tax);
        newsNoteText = (TalmeroTextView) findViewById(R.id.tv_note_news);

        prefs = context.getSharedPreferences("WELCOME_NOTE", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // A missing key reads as 0, so the full walkthrough runs unless 11 was stored; resetting
        // to 0 with commit, which writes synchronously, makes the short path run once per such
        // store.
        if (prefs.getInt("version_code", 0) == 11) {
            showTaxHintLater();
            prefsEditor.putInt("version_code", 0);
            prefsEditor.commit();
        } else {
            // The 300 ms delay shows the menu hint first, so the full walkthrough ends about 15.3
            // s after onCreate (300 + 3 × 5000 ms).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    appLogoLayout.setVisibility(View.VISIBLE);
                    notifNoteLayout.setVisibility(View.VISIBLE);
                    appLogo.setVisibility(View.VISIBLE);
                    notifNoteText.setText("Tap here for Menu options");
                    showTaxHint();
                }
            }, 300);
        }
    }
}
