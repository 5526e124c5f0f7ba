/*
 * Runs a single translator screen: it parses a built-in JSON language list into a picker, lets the
 * user choose, swap, paste, clear and copy text, and sends the input to an HTTP dictionary service
 * on a worker thread. The visible labels hold language names, while fromLangCode and toLangCode
 * hold the matching codes. The request URL is built from the names, and the preference cache key
 * is built from the codes, so both must change together. onCreate starts an ad timer that shows
 * interstitials through EPAdUtility, and onDestroy cancels it under the same lock. Back presses
 * close the picker first, then show one ad, then start FloatingButtonService and finish;
 * runDefaults and onResume stop that service if it is running.
 */
package com.online.translator.punjabi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.online.translator.admobs.EPAdUtility;
import com.online.translator.common.EPAnimationListener;
import com.online.translator.common.EPUtility;
import com.online.translator.common.preferences.EPPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translator screen with language selection, cached translations, app links and ads.
 */
public class MainActivity extends Activity {

    /**
     * Tapping it either answers from the preference cache or starts a network request; runDefaults
     * wires it.
     */
    private Button translateButton;

    /**
     * Output holds the result, the value written to the cache, and the signal read after a
     * request: empty output means the request failed.
     */
    private EditText inputEditText, outputEditText;

    /**
     * Labels show language names only; their codes live in fromLangCode and toLangCode, and every
     * writer (swap, picker) updates name and code together.
     */
    private TextView fromLanguage, toLanguage;

    /**
     * Holds the latest translation worker, which is started right after assignment and not read
     * anywhere else here.
     */
    private Thread thread;

    /**
     * loadBannerAd makes nativeAdLayout2 visible once the banner loads; the native ad loaders add
     * inflated views into these containers.
     */
    private LinearLayout nativeAdLayout, nativeAdLayout2;
    /** ads code **/
    public static EPAdUtility adUtility;

    /**
     * Replaced by the first timer task and nulled by onDestroy, both while holding the activity's
     * monitor.
     */
    private Timer showAdTimer;
    /**
     * Delay in milliseconds before the first repeat of the repeating ad timer.
     */
    private int offsetAdInterval = 30000;
    /**
     * Period in milliseconds between later ad shows.
     */
    private int showAdInterval = 60000;
    /**
     * Set by the first back press outside the picker and never reset here, so every later back
     * press takes the service-and-finish path.
     */
    private boolean backPressed = false;
    /**
     * Overlay holding the language ListView; name taps show it, and back or an item pick fades it
     * out.
     */
    private RelativeLayout languageListScreen;

    Typeface condensedNormal;

    /**
     * Feeds both the picker and the startup lookup of toLangCode. Each entry must have "language"
     * and "code" strings, which are read with getString, so a missing key throws JSONException.
     * Codes with a region part, such as "zh-CN", are cut at the hyphen when the flag drawable is
     * looked up.
     */
    private String langString = "[{ \"language\": \"Afrikaans\", \"code\": \"af\" }, { \"language\": \"Albanian\", \"code\": \"sq\" }, { \"language\": \"Amharic\", \"code\": \"am\" }, { \"language\": \"Arabic\", \"code\": \"ar\" }, { \"language\": \"Armenian\", \"code\": \"hy\" }, { \"language\": \"Azeerbaijani\", \"code\": \"az\" }, { \"language\": \"Basque\", \"code\": \"eu\" }, { \"language\": \"Belarusian\", \"code\": \"be\" }, { \"language\": \"Bengali\", \"code\": \"bn\" }, { \"language\": \"Bosnian\", \"code\": \"bs\" }, { \"language\": \"Bulgarian\", \"code\": \"bg\" }, { \"language\": \"Catalan\", \"code\": \"ca\" }, { \"language\": \"Cebuano\", \"code\": \"ceb\" }, { \"language\": \"Chichewa\", \"code\": \"ny\" }, { \"language\": \"Chinese (Simplified)\", \"code\": \"zh-CN\" }, { \"language\": \"Chinese (Traditional)\", \"code\": \"zh-TW\" }, { \"language\": \"Corsican\", \"code\": \"co\" }, { \"language\": \"Croatian\", \"code\": \"hr\" }, { \"language\": \"Czech\", \"code\": \"cs\" }, { \"language\": \"Danish\", \"code\": \"da\" }, { \"language\": \"Dutch\", \"code\": \"nl\" }, { \"language\": \"English\", \"code\": \"en\" }, { \"language\": \"Esperanto\", \"code\": \"eo\" }, { \"language\": \"Estonian\", \"code\": \"et\" }, { \"language\": \"Filipino\", \"code\": \"tl\" }, { \"language\": \"Finnish\", \"code\": \"fi\" }, { \"language\": \"French\", \"code\": \"fr\" }, { \"language\": \"Frisian\", \"code\": \"fy\" }, { \"language\": \"Galician\", \"code\": \"gl\" }, { \"language\": \"Georgian\", \"code\": \"ka\" }, { \"language\": \"German\", \"code\": \"de\" }, { \"language\": \"Greek\", \"code\": \"el\" }, { \"language\": \"Gujarati\", \"code\": \"gu\" }, { \"language\": \"Haitian Creole\", \"code\": \"ht\" }, { \"language\": \"Hausa\", \"code\": \"ha\" }, { \"language\": \"Hawaiian\", \"code\": \"haw\" }, { \"language\": \"Hebrew\", \"code\": \"iw\" }, { \"language\": \"Hindi\", \"code\": \"hi\" }, { \"language\": \"Hmong\", \"code\": \"hmn\" }, { \"language\": \"Hungarian\", \"code\": \"hu\" }, { \"language\": \"Icelandic\", \"code\": \"is\" }, { \"language\": \"Igbo\", \"code\": \"ig\" }, { \"language\": \"Indonesian\", \"code\": \"id\" }, { \"language\": \"Irish\", \"code\": \"ga\" }, { \"language\": \"Italian\", \"code\": \"it\" }, { \"language\": \"Japanese\", \"code\": \"ja\" }, { \"language\": \"Javanese\", \"code\": \"jw\" }, { \"language\": \"Kannada\", \"code\": \"kn\" }, { \"language\": \"Kazakh\", \"code\": \"kk\" }, { \"language\": \"Khmer\", \"code\": \"km\" }, { \"language\": \"Korean\", \"code\": \"ko\" }, { \"language\": \"Kurdish\", \"code\": \"ku\" }, { \"language\": \"Kyrgyz\", \"code\": \"ky\" }, { \"language\": \"Lao\", \"code\": \"lo\" }, { \"language\": \"Latin\", \"code\": \"la\" }, { \"language\": \"Latvian\", \"code\": \"lv\" }, { \"language\": \"Lithuanian\", \"code\": \"lt\" }, { \"language\": \"Luxembourgish\", \"code\": \"lb\" }, { \"language\": \"Macedonian\", \"code\": \"mk\" }, { \"language\": \"Malagasy\", \"code\": \"mg\" }, { \"language\": \"Malay\", \"code\": \"ms\" }, { \"language\": \"Malayalam\", \"code\": \"ml\" }, { \"language\": \"Maltese\", \"code\": \"mt\" }, { \"language\": \"Maori\", \"code\": \"mi\" }, { \"language\": \"Marathi\", \"code\": \"mr\" }, { \"language\": \"Mongolian\", \"code\": \"mn\" }, { \"language\": \"Burmese\", \"code\": \"my\" }, { \"language\": \"Nepali\", \"code\": \"ne\" }, { \"language\": \"Norwegian\", \"code\": \"no\" }, { \"language\": \"Pashto\", \"code\": \"ps\" }, { \"language\": \"Persian\", \"code\": \"fa\" }, { \"language\": \"Polish\", \"code\": \"pl\" }, { \"language\": \"Portuguese\", \"code\": \"pt\" }, { \"language\": \"Punjabi\", \"code\": \"pa\" }, { \"language\": \"Romanian\", \"code\": \"ro\" }, { \"language\": \"Russian\", \"code\": \"ru\" }, { \"language\": \"Samoan\", \"code\": \"sm\" }, { \"language\": \"Scots Gaelic\", \"code\": \"gd\" }, { \"language\": \"Serbian\", \"code\": \"sr\" }, { \"language\": \"Sesotho\", \"code\": \"st\" }, { \"language\": \"Shona\", \"code\": \"sn\" }, { \"language\": \"Sindhi\", \"code\": \"sd\" }, { \"language\": \"Sinhala\", \"code\": \"si\" }, { \"language\": \"Slovak\", \"code\": \"sk\" }, { \"language\": \"Slovenian\", \"code\": \"sl\" }, { \"language\": \"Somali\", \"code\": \"so\" }, { \"language\": \"Spanish\", \"code\": \"es\" }, { \"language\": \"Sundanese\", \"code\": \"su\" }, { \"language\": \"Swahili\", \"code\": \"sw\" }, { \"language\": \"Swedish\", \"code\": \"sv\" }, { \"language\": \"Tajik\", \"code\": \"tg\" }, { \"language\": \"Tamil\", \"code\": \"ta\" }, { \"language\": \"Telugu\", \"code\": \"te\" }, { \"language\": \"Thai\", \"code\": \"th\" }, { \"language\": \"Turkish\", \"code\": \"tr\" }, { \"language\": \"Ukrainian\", \"code\": \"uk\" }, { \"language\": \"Urdu\", \"code\": \"ur\" }, { \"language\": \"Uzbek\", \"code\": \"uz\" }, { \"language\": \"Vietnamese\", \"code\": \"vi\" }, { \"language\": \"Welsh\", \"code\": \"cy\" }, { \"language\": \"Xhosa\", \"code\": \"xh\" }, { \"language\": \"Yiddish\", \"code\": \"yi\" }, { \"language\": \"Yoruba\", \"code\": \"yo\" }, { \"language\": \"Zulu\", \"code\": \"zu\" }]";
    private ListView languageList;
    /**
     * One map per entry with keys "language" and "code", in langString order, so list positions
     * map straight to entries.
     */
    private ArrayList<HashMap<String, String>> mLanguages;
    /**
     * Shown while a request is in flight and hidden by the worker's last posted runnable.
     */
    private RelativeLayout loadingScreen;
    /**
     * Initial labels. toLang is also matched case-insensitively against langString to set
     * toLangCode.
     */
    private String fromLang = "English";
    private String toLang = "Punjabi";
    /**
     * Replaced in onCreate by the parsed list; it stays empty if parsing fails.
     */
    private JSONArray languageMapping = new JSONArray();

    /**
     * True when the picker was opened from the source label and false from the target label;
     * onItemClick reads it to decide which side to set.
     */
    private boolean isFromLangChoosen = false;

    /**
     * Matches the default source "English". These codes form the cache key and are saved to
     * preferences on every pick.
     */
    private String fromLangCode = "en";
    /**
     * Starts as "en" but onCreate replaces it with the code for toLang ("Punjabi" gives "pa"); if
     * no entry matched, it would stay "en".
     */
    private String toLangCode = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        inputEditText = findViewById(R.id.inputEditText);
        outputEditText = findViewById(R.id.outputEditText);
        loadingScreen = findViewById(R.id.loadingScreen);
        translateButton = findViewById(R.id.translateButton);
        nativeAdLayout = findViewById(R.id.nativeAdLayout);
        nativeAdLayout2 = findViewById(R.id.nativeAdLayout2);
        fromLanguage = findViewById(R.id.fromLanguage);
        toLanguage = findViewById(R.id.toLanguage);
        languageList = findViewById(R.id.choose_level);
        languageListScreen = findViewById(R.id.languageListScreen);
        // Puts focus on container1 instead of leaving it on the first EditText.
        this.findViewById(R.id.container1).requestFocus();

        fromLanguage.setText(fromLang);
        toLanguage.setText(toLang);

        try {
            languageMapping = new JSONArray(langString);
            // Scans every entry, so if names repeat, the last match wins. Example: "Punjabi"
            // equals the "Punjabi" entry ignoring case, so toLangCode becomes "pa".
            for (int i = 0; i < languageMapping.length(); i++) {
                if (languageMapping.getJSONObject(i).getString("language").equalsIgnoreCase(toLang)) {
                    toLangCode = languageMapping.getJSONObject(i).getString("code");
                }
            }
            // The picker gets its adapter only if parsing succeeded; on JSONException the list
            // stays unbound.
            loadLanguageList(languageMapping);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.findViewById(R.id.swapLanguage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These locals shadow the fromLang and toLang fields, which are left unchanged.
                // Names and codes are exchanged in one click, so each label keeps its matching
                // code. Example: English/en to Punjabi/pa becomes Punjabi/pa to English/en.
                String fromLang = fromLanguage.getText().toString();
                String toLang = toLanguage.getText().toString();
                fromLanguage.setText(toLang);
                toLanguage.setText(fromLang);

                String fromLangCodeTemp = fromLangCode;
                fromLangCode = toLangCode;
                toLangCode = fromLangCodeTemp;
            }
        });
        fromLanguage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the source side before the shared picker opens.
                isFromLangChoosen = true;
                languageListScreen.setVisibility(View.VISIBLE);
            }
        });
        toLanguage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the target side before the shared picker opens.
                isFromLangChoosen = false;
                languageListScreen.setVisibility(View.VISIBLE);
            }
        });
        condensedNormal = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        // Wires the remaining buttons and loads the banner before the ad utility below is created.
        runDefaults();
        // Stored in a static field that onDestroy sets back to null.
        adUtility = new EPAdUtility(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        showAdTimer = new Timer();
        // One-shot task that runs 20 ms after onCreate.
        showAdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the ad call is posted to the UI
                // thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EPAdUtility.showAd();
                    }
                });
                // The first task cancels its own timer, which stops only later runs, and then
                // starts a repeating timer. Ads then show at about 0.02 s, 30 s, 90 s, 150 s and
                // so on: a 30000 ms offset, then every 60000 ms.
                // Locked with onDestroy, which nulls the field: then no new timer is started.
                synchronized (MainActivity.this) {
                    if (showAdTimer == null) {
                        return;
                    }
                    try {
                        showAdTimer.cancel();
                    } catch (Exception e) {
                    }
                    // The new timer replaces the field while the lock is held, so onDestroy
                    // cancels this one and not the finished one-shot timer.
                    showAdTimer = new Timer();
                    showAdTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EPAdUtility.showAd();
                                }
                            });
                        }
                    }, offsetAdInterval, showAdInterval);
                }
            }
        }, 20);
    }

    private void runDefaults() {
        // The flag is saved before the overlay is shown, so it appears only on the first launch,
        // even if the user leaves without tapping a button.
        if (!EPPreferences.get(this, "AGREEMENT_SHOWN", false)) {
            EPPreferences.put(this, "AGREEMENT_SHOWN", true);
            findViewById(R.id.agreementLayout).setVisibility(View.VISIBLE);
        }
        // Both buttons only hide the overlay; neither stores a choice.
        findViewById(R.id.cancelAgreement).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.agreementLayout).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.agreeAgreement).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.agreementLayout).setVisibility(View.GONE);
            }
        });
        // swallows clicks so views behind the agreement overlay are not reachable
        findViewById(R.id.agreementLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Stops the floating service when this screen opens; onBackPressed starts it again when
        // leaving.
        if (EPUtility.isServiceRunning(MainActivity.this, FloatingButtonService.class)) {
            Intent serviceIntent = new Intent(this, FloatingButtonService.class);
            stopService(serviceIntent);
        }
        this.findViewById(R.id.shareIcon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String body = "https://play.google.com/store/apps/details?id=com.online.translator.punjabi";
                // Builds the share text from fixed strings and the store link; it is sent as plain
                // text through ACTION_SEND.
                body = "Translate " + "Punjabi" + " to " + "English" + " or " + "English" + " to " + "Punjabi" + " text free.\nClick on the link below to Download app \n" + body;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);

                // If no app can handle the share, the exception is swallowed and nothing happens.
                try {
                    MainActivity.this.startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {

                }

            }
        });
        this.findViewById(R.id.deleteText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toast appears only when the field held non-blank text; the field is cleared in
                // either case.
                if (!inputEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Text deleted", Toast.LENGTH_SHORT);
                    toast.show();
                }
                inputEditText.setText("");
            }
        });
        this.findViewById(R.id.pasteCopyText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                String pasteData = "";
                // Only a primary clip with a plain-text MIME type is read, and only its first
                // item; otherwise pasteData stays empty and the input is cleared.
                if (clipboard.hasPrimaryClip() && (clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    pasteData = item.getText().toString();
                }
                inputEditText.setText(pasteData);
                // An empty paste still clears the input but shows no toast.
                if (!pasteData.equalsIgnoreCase("")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Text pasted", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        this.findViewById(R.id.copyTranslation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the trimmed output even when it is empty; the toast appears only for
                // non-empty text.
                ClipData clip = ClipData.newPlainText("Copied text", outputEditText.getText().toString().trim());
                clipboard.setPrimaryClip(clip);
                if (!outputEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Text Copied", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        this.translateButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Input that is blank after trimming shows a toast and sends no request.
                if (inputEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Type something to translate", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // translations are cached in preferences under "fromCode#text#toCode"
                    try {
                        // The whole cache is one JSON object string stored under TRANSLATED_DATA,
                        // defaulting to "{}". Example: English to Punjabi with input " hello "
                        // gives the key "en#hello#pa". On a hit, the output is filled and the
                        // method returns with no loading screen and no request. If the stored
                        // string is not valid JSON, the exception is printed and a request is
                        // made.
                        JSONObject cache = new JSONObject(EPPreferences.get(MainActivity.this, "TRANSLATED_DATA", "{}"));
                        if (cache.has(fromLangCode + "#" + inputEditText.getText().toString().trim() + "#" + toLangCode)) {
                            outputEditText.setText(cache.getString(fromLangCode + "#" + inputEditText.getText().toString().trim() + "#" + toLangCode));
                            findViewById(R.id.copyTranslation).setVisibility(View.VISIBLE);
                            return;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // The overlay is shown before the worker thread starts and hidden by the last
                    // runnable that thread posts. The old output is cleared, so a failed request
                    // does not leave it looking like the result.
                    outputEditText.setText("");
                    // Shown before the thread starts so the screen stays covered for the whole
                    // request.
                    loadingScreen.setVisibility(View.VISIBLE);
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String response = "";
                                // The URL form depends on the target label text, not the code. If
                                // the target is "english" (any case), the input goes in the
                                // english path with the source name as a "from" query. Otherwise
                                // the lowercased target name is a path segment and the source is
                                // not sent. Example: target "Punjabi", input "good morning" gives
                                // the segments "punjabi/good%20morning".
                                if (toLanguage.getText().toString().trim().equalsIgnoreCase("english")) {
                                    response = getResponseText("http://dictionary-service.example/english/" + Uri.encode(inputEditText.getText().toString().trim()) + "?from=" + Uri.encode(fromLanguage.getText().toString()));
                                } else {
                                    response = getResponseText("http://dictionary-service.example/" + Uri.encode(toLanguage.getText().toString().toLowerCase()) + "/" + Uri.encode(inputEditText.getText().toString().trim()));
                                }
                                // A final copy is needed so the anonymous runnable below can
                                // capture it.
                                final String responseFinal = response;

                                // Views may only be changed on the UI thread. This runnable is
                                // posted before the one that hides the loading screen, so the
                                // result is applied before that check runs.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // The reply must be a JSON object with a "meaning"
                                            // string. An empty body from a non-200 reply throws
                                            // here and is caught, leaving the output empty and the
                                            // cache unchanged.
                                            JSONObject reply = new JSONObject(responseFinal);
                                            outputEditText.setText(reply.getString("meaning"));
                                            findViewById(R.id.copyTranslation).setVisibility(View.VISIBLE);

                                            JSONObject cache = new JSONObject(EPPreferences.get(MainActivity.this, "TRANSLATED_DATA", "{}"));
                                            // The key is rebuilt from the current input and codes
                                            // when the reply is handled on the UI thread, not from
                                            // the values at request time.
                                            cache.put(fromLangCode + "#" + inputEditText.getText().toString().trim() + "#" + toLangCode, outputEditText.getText());
                                            // The whole cache object is rewritten each time and
                                            // grows by one key for each new source, text and
                                            // target combination.
                                            EPPreferences.put(MainActivity.this, "TRANSLATED_DATA", cache.toString());


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // Network or URL failures are printed here; the runnable below
                                // still runs, hides the overlay and shows the failure toast
                                // because the output is empty.
                                e.printStackTrace();
                            }
                            // Posted on both success and failure, so the loading screen is always
                            // hidden.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingScreen.setVisibility(View.GONE);
                                    // The output was cleared before the request, so empty output
                                    // here means no "meaning" was applied.
                                    if (outputEditText.getText().toString().equals("")) {
                                        Toast toast = Toast.makeText(getApplicationContext(), "Could not translate, try again", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }
                            });

                        }
                    });
                    thread.start();
                }
            }
        });
        ((TextView) findViewById(R.id.mathsformula)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.mathsformula).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the store app through the market scheme; if no activity handles it,
                    // the same listing is opened over http.
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.all.maths.formula")));
                } catch (ActivityNotFoundException anfe) {
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.all.maths.formula")));
                }
            }
        });
        ((TextView) findViewById(R.id.englishGrammar)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.englishGrammar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same pattern as the link above: market scheme first, http listing when no
                    // store app resolves it.
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.learn.english.grammar")));
                } catch (ActivityNotFoundException anfe) {
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.learn.english.grammar")));
                }
            }
        });
        ((TextView) findViewById(R.id.allLanguageTranslator)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.allLanguageTranslator).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same pattern again: market scheme first, http listing as the fallback.
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.online.translator.alllanguage")));
                } catch (ActivityNotFoundException anfe) {
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.online.translator.alllanguage")));
                }
            }
        });
        loadBannerAd();
    }

    /**
     * Loads the layout's banner; the listener shows the nativeAdLayout2 container only after an ad
     * arrives, so an empty container stays in its layout-defined state on failure.
     */
    private void loadBannerAd() {
        AdView mAdView = findViewById(R.id.adView);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                System.out.println("devlog onAdloaded");
                nativeAdLayout2.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        System.out.println("devlog loadBannerAd");
    }

    private void loadAdmobNativeAd() {
        // Inflated with attachToRoot false so it takes the container's layout params, then
        // attached by addView below; the container is shown only from onAdLoaded.
        RelativeLayout rootview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.admob_native_ad, nativeAdLayout, false);
        NativeExpressAdView adView = rootview.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                nativeAdLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        nativeAdLayout.addView(rootview);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    private void loadAdmobNativeAd2() {
        // Same flow as loadAdmobNativeAd, but it uses the second layout, the adView1 id, and the
        // nativeAdLayout2 container.
        RelativeLayout rootview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.admob_native_ad_2, nativeAdLayout2, false);
        NativeExpressAdView adView = rootview.findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                nativeAdLayout2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        nativeAdLayout2.addView(rootview);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    private void loadLanguageList(JSONArray languageArray) {
        // A JSONException stops the loop, keeping the entries read so far, and the adapter is
        // still set up with that partial list.
        mLanguages = new ArrayList<HashMap<String, String>>();
        try {
            for (int i = 0; i < languageArray.length(); i++) {
                HashMap<String, String> tempHash = new HashMap<String, String>();
                tempHash.put("language", languageArray.getJSONObject(i).getString("language"));
                tempHash.put("code", languageArray.getJSONObject(i).getString("code"));
                mLanguages.add(tempHash);
            }
        } catch (JSONException e) {
        }
        setupLanguageList();
    }

    private void setupLanguageList() {
        // One instance serves as both the adapter and the click listener.
        LanguageListAdapter adapter = new LanguageListAdapter();
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Holds the same monitor as the first timer task: either that task sees null and starts no
        // repeating timer, or it has already replaced the field and this cancels the repeating
        // one.
        synchronized (this) {
            try {
                if (showAdTimer != null) {
                    showAdTimer.cancel();
                    showAdTimer = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            // Clears the static interstitial array and counters kept in EPAdUtility, and drops the
            // static utility reference.
            EPAdUtility.mInterstitialAdArray = null;
            EPAdUtility.counter = 0;
            EPAdUtility.adLoadedCounter = 0;
            adUtility = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open picker first, with a 300 ms fade; the view is set GONE only when the
        // fade ends, after clearAnimation.
        if (languageListScreen.getVisibility() == View.VISIBLE) {
            AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
            alpha.setDuration(300);
            alpha.setAnimationListener(new EPAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    languageListScreen.clearAnimation();
                    languageListScreen.setVisibility(View.GONE);
                }
            });
            languageListScreen.startAnimation(alpha);
        } else if (!backPressed) {
            backPressed = true;
            // The first back press outside the picker only shows an ad and keeps the screen open.
            EPAdUtility.showAd();
        } else {
            Intent serviceIntent = new Intent(this, FloatingButtonService.class);
            // The service intent carries this activity's launch extras and the service's category
            // before the activity finishes.
            serviceIntent.putExtras(getIntent());
            startService(serviceIntent.addCategory(FloatingButtonService.CATEGORY));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the floating service whenever the screen returns to the foreground, in the same
        // way as runDefaults.
        if (EPUtility.isServiceRunning(MainActivity.this, FloatingButtonService.class)) {
            Intent serviceIntent = new Intent(this, FloatingButtonService.class);
            stopService(serviceIntent);
        }
    }

    /**
     * A single object serves both as the picker's adapter and as its click handler. It reads
     * mLanguages directly, so mLanguages must be filled before binding.
     */
    public class LanguageListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return mLanguages.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return mLanguages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the map's hashCode, so two entries with the same language and code
            // would get the same id.
            return mLanguages.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; text and flag are set on every call so a reused row never keeps
            // an old value.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_language, parent, false);
            }
            final TextView tv = convertView.findViewById(R.id.tv);
            final ImageView img = convertView.findViewById(R.id.img);
            tv.setText(getItem(position).get("language"));
            try {
                // The drawable name uses the code before any hyphen, lowercased: "zh-CN" gives
                // "flag_zh" and "en" gives "flag_en". getIdentifier returns 0 when no such
                // drawable exists.
                int drawableResourceId = getResources().getIdentifier("flag_" + getItem(position).get("code").split("-")[0].toLowerCase(), "drawable", getPackageName());
                img.setImageResource(drawableResourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // Sets only the side chosen when the picker opened and saves that side's name under
            // FROM_LANGUAGE or TO_LANGUAGE.
            if (isFromLangChoosen) {
                fromLanguage.setText(getItem(position).get("language"));
                fromLangCode = getItem(position).get("code");
                EPPreferences.put(getApplicationContext(), "FROM_LANGUAGE", getItem(position).get("language"));
            } else {
                toLanguage.setText(getItem(position).get("language"));
                toLangCode = getItem(position).get("code");
                EPPreferences.put(getApplicationContext(), "TO_LANGUAGE", getItem(position).get("language"));
            }

            // Both codes are saved on every pick, even though only one of them changed.
            EPPreferences.put(getApplicationContext(), "FROM_LANGUAGE_CODE", fromLangCode);
            EPPreferences.put(getApplicationContext(), "TO_LANGUAGE_CODE", toLangCode);
            AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
            alpha.setDuration(300);
            alpha.setAnimationListener(new EPAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    languageListScreen.clearAnimation();
                    languageListScreen.setVisibility(View.GONE);
                }
            });
            languageListScreen.startAnimation(alpha);
            // The overlay stays visible while the fade runs; the listener sets it GONE when the
            // animation ends.
            languageListScreen.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Must run off the main thread, since Android rejects network calls there; this class calls it
     * only from the worker thread.
     */
    private String getResponseText(String stringUrl) throws IOException {
        StringBuilder response  = new StringBuilder();
        URL url = new URL(stringUrl);
        HttpURLConnection httpconn = (HttpURLConnection)url.openConnection();
        try {
            // The body is read only for HTTP 200; any other status returns "", which then fails
            // the JSON parse on the UI thread.
            if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader input = new BufferedReader(new InputStreamReader(httpconn.getInputStream()), 8192);
                try {
                    String strLine = null;
                    while ((strLine = input.readLine()) != null) {
                        // Lines are joined without separators, so the newlines in the reply are
                        // dropped.
                        response.append(strLine);
                    }
                } finally {
                    input.close();
                }
            }
        } finally {
            // Runs even if reading throws, and the reader is closed first in its own finally;
            // IOExceptions still reach the caller.
            httpconn.disconnect();
        }
        return response.toString();
    }
}
