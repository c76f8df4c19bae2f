/*
 * Shows one news article in a WebView, using a scraping service that returns the article's full
 * HTML and metadata, and falls back to an external browser tab whenever that content is unusable.
 * onCreate reads the article URL and site item id from the launching intent and wires the toolbar,
 * share, favorite and open-in-browser controls. It then loads the stored feed record on a
 * background thread and starts the network request. The record from that load is shared with the
 * favorite click handler through the feedData field. Before display, the HTML is cut down to its
 * article elements, trimmed, sanitized and wrapped in dark mobile CSS.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.FeedAdapter;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.article.ArticleScrappe;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.network.APIService;
import com.fenrivik.canewspapers.network.ScrapperNetworkClient;
import com.fenrivik.canewspapers.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleDetailActivity extends AppCompatActivity {

    Activity activity;
    /**
     * Default article address, replaced by the FEED_URL_KEY extra when present; whatever value it
     * ends with is what gets scraped, looked up in the database, shared and opened externally.
     */
    private String ARTICLE_URL = "https://www.google.com.vn/";
    /**
     * Site id paired with the URL to find the stored record; stays 0 when the intent has no
     * SITE_ITEM_ID_KEY extra.
     */
    private int siteItemID =0;

    private WebView webView;
    private ProgressBar progressBar;

    private DatabaseHelper databaseHelper;
    /**
     * Stored record for this article, assigned by the background load in onCreate and then read
     * and changed by the favorite toggle; null until that load assigns it.
     */
    FeedData feedData;

    private ArrayList<FeedData> feedDataArrayList=new ArrayList<>();
    private ListView listView;
    private FeedAdapter listAdapter;

    /**
     * Pool for background database work; get it through createExecutor so that a pool shut down by
     * onDestroy is replaced rather than used again.
     */
    private ExecutorService executorService;
    Settings settings ;

    Button buttonReadFull;
    TextView txtTitle, txtAuthor, txtPubDate;

    APIService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The anonymous listeners and background lambdas below go through this reference to call
        // runOnUiThread and to start activities.
        activity = this;
        settings = new Settings(activity);
        executorService = createExecutor();
        databaseHelper = DatabaseHelper.getInstance(this);
        super.onCreate(savedInstanceState);

        // extras retrieve
        Intent intent = getIntent();
        // The URL extra has to be read before the database lookup and loadArticle, since both read
        // ARTICLE_URL.
        if (intent.hasExtra(Constanst.FEED_URL_KEY)) {
            ARTICLE_URL = intent.getStringExtra(Constanst.FEED_URL_KEY);
        }
        if (intent.hasExtra("SITE_ITEM_ID_KEY")) {
            siteItemID = intent.getIntExtra("SITE_ITEM_ID_KEY",siteItemID);
        }

        setContentView(R.layout.activity_article_detail);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if setSupportActionBar left no action bar, so the two calls after
        // it need no null checks of their own.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true); // Enable Back Button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(""); // Clear default title

        ImageView imgFavorite = findViewById(R.id.img_favorite); // ImageView de favoritar

        listView = findViewById(R.id.list_view);
        webView = findViewById(R.id.webViewArticle);
        progressBar = findViewById(R.id.loadingIndicator);
        txtTitle = findViewById(R.id.article_title);
        txtAuthor = findViewById(R.id.article_author);
        txtPubDate = findViewById(R.id.article_pub_date);


        buttonReadFull = findViewById(R.id.button_read_full);
        // Opens the page outside the app and closes this screen, so going back from the tab
        // returns to the screen below rather than to this one.
        buttonReadFull.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                CustomTabHelper tabHelper = new CustomTabHelper();
                tabHelper.openCustomTab(activity, ARTICLE_URL);
                finish(); // Fecha a Activity de detalhe
            }
        });

        ImageView imgHead = findViewById(R.id.icon_chrome);
        imgHead.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Reutilizando a lógica de buttonReadFull para o ícone do Chrome
                CustomTabHelper tabHelper = new CustomTabHelper();
                tabHelper.openCustomTab(activity, ARTICLE_URL);
                finish();
            }
        });

        ImageView imgShare = findViewById(R.id.img_share);
        imgShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, ARTICLE_URL);
                // Wraps the send intent in a chooser so the user picks the target app; only the
                // URL goes out as text, with the app name as subject.
                Utils.CustomStartActivity(activity, Intent.createChooser(sendIntent,"choose one"));
            }
        });

        imgFavorite.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Nothing to mark until the background load has found the stored article.
                if (feedData == null) return;
                try {
                    // The toggle and the database write run off the UI thread; only the icon
                    // change is posted back, because views may be touched only on the UI thread.
                    createExecutor().execute(() -> {
                        // Flips the flag: 0 becomes 1 and any other value becomes 0, so 1 becomes
                        // 0.
                        feedData.setIsFavorite(feedData.getIsFavorite() == 0 ? 1 : 0);
                        databaseHelper.UpdateFeedData(feedData);
                        activity.runOnUiThread(() -> {
                            if(feedData.getIsFavorite() == 1){
                                imgFavorite.setImageResource(R.drawable.ic_bookmark_fill);
                            } else {
                                imgFavorite.setImageResource(R.drawable.ic_bookmark);
                            }
                        });
                    });
                } catch (Exception e) {
                    // Tratar exceção de executor shutdown
                }
            }
        });
        //Load Data from DB
        createExecutor().execute(()-> {
            // Looks up the stored record by both site id and URL, then sets the bookmark icon from
            // its favorite flag on the UI thread.
            feedData= databaseHelper.getFeedDatabySiteItemIDAndUrl(siteItemID,ARTICLE_URL);
            activity.runOnUiThread(() -> {
                if(feedData.getIsFavorite() == 0){
                    imgFavorite.setImageResource(R.drawable.ic_bookmark);
                } else {
                    imgFavorite.setImageResource(R.drawable.ic_bookmark_fill);
                }
            });
        });

        // The WebView is configured before loadArticle, because the response handler may call
        // loadDataWithBaseURL on it.
        setupWebView();
        loadArticle(); // Carrega o artigo via Retrofit
    }

    /**
     * Returns the shared pool, creating a cached thread pool on first use or when the previous one
     * was shut down; a cached pool makes threads on demand and reuses idle ones.
     */
    private ExecutorService createExecutor() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Overview mode with a wide viewport lays the page out at full width and starts it zoomed
        // out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webSettings.setDomStorageEnabled(true);

        // Força o Dark Mode na WebView (API 29+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
        }

        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Shows the spinner and keeps the WebView hidden, requests the scraped article, and in the
     * callback either renders it or hands the URL to CustomTabHelper and finishes.
     */
    private void loadArticle() {
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // A new service proxy is built on every call from ScrapperNetworkClient's Retrofit
        // instance.
        apiService = ScrapperNetworkClient.getRetrofit().create(APIService.class);

        // --- Usando apenas um endpoint para scraping de texto completo ---
        apiService.getArticle(ARTICLE_URL, true)
                .enqueue(new Callback<ArticleScrappe>() {
                    // On Android, Retrofit delivers this callback on the main thread, so the views
                    // are updated directly.
                    @Override
                    public void onResponse(Call<ArticleScrappe> call, Response<ArticleScrappe> response) {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);

                        // A non-2xx status or an empty body goes to the browser fallback below.
                        if (response.isSuccessful() && response.body() != null) {
                            ArticleScrappe responseScrappe = response.body();
                            String completeContent = responseScrappe.content;

                            // Atualiza elementos de UI com dados metadados
                            txtTitle.setText(responseScrappe.title);
                            txtAuthor.setText(responseScrappe.siteName);
                            // Verificação de nulo para publishedTime
                            if (responseScrappe.publishedTime != null) {
                                // Formats date and time in the device locale's short style.
                                String formattedDate = DateFormat.getDateTimeInstance(
                                        DateFormat.SHORT, DateFormat.SHORT
                                ).format(responseScrappe.publishedTime);
                                txtPubDate.setText(formattedDate);
                            } else {
                                txtPubDate.setText("N/A");
                            }

                            // Content is shown in the app only when it is non-blank, longer than
                            // 500 characters and contains a literal <article> tag with no
                            // attributes. For example, 400 characters of text, or markup whose
                            // only article tag carries a class, goes to the browser fallback.
                            if (completeContent != null && !completeContent.trim().isEmpty() && completeContent.length() > 500 && completeContent.contains("<article>") ) {

                                // The base URL is null, and the font size is the user's setting
                                // plus 3 px; the read-full button appears only after content is
                                // rendered.
                                webView.loadDataWithBaseURL(null, wrapHtmlForMobile(completeContent, responseScrappe.excerpt, settings.getTextSize() + 3), "text/html", "UTF-8", null);

                                buttonReadFull.setVisibility(View.VISIBLE);
                            } else {
                                // Fallback: se o conteúdo for vazio ou curto demais, abra no Chrome Tab
                                CustomTabHelper tabHelper = new CustomTabHelper();
                                tabHelper.openCustomTab(activity, ARTICLE_URL);
                                finish();
                            }
                        } else {
                            // Fallback 2: Erro de resposta da API
                            CustomTabHelper tabHelper = new CustomTabHelper();
                            tabHelper.openCustomTab(activity, ARTICLE_URL);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ArticleScrappe> call, Throwable t) {
                        // The WebView stays hidden because the activity finishes right after
                        // launching the external tab.
                        progressBar.setVisibility(View.GONE);
                        // Fallback 3: Erro de rede/falha na chamada
                        CustomTabHelper tabHelper = new CustomTabHelper();
                        tabHelper.openCustomTab(activity, ARTICLE_URL);
                        finish();
                    }
                });
    }

    /**
     * Shows the message both inline in the WebView and as a long Toast.
     */
    private void showError(String message) {
        webView.loadData("<html><body><h3 style='color:red'>" + message + "</h3></body></html>", "text/html", "UTF-8");
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a complete HTML page: a viewport meta tag, dark-theme CSS sized to currentFontSize
     * pixels, and the sanitized article markup.
     */
    private String wrapHtmlForMobile(String htmlContent, String excerpt, int currentFontSize) {
        // The css string ends by closing style and head and opening body, so the return statement
        // only has to append the article and the closing tags.
        String css = "body { background-color: #121212; color: #ffffff; padding: 10px; font-size: " + currentFontSize + "px; line-height: 1.6; }"
                + "img { max-width: 100%; height: auto; }"
                + "a { color: #90caf9; }"
                + ".excerpt { font-style: italic; color: #aaaaaa; margin-bottom: 10px; }"
                + "blockquote { border-left: 4px solid #555; margin: 1em 0; padding: 0.5em 1em; color: #ccc; background-color: #1e1e1e; }" +
                "pre, code { background-color: #1e1e1e; color: #e0e0e0; padding: 4px; border-radius: 4px; }"
                + "</style></head><body>";

        // Jsoup's relaxed safelist drops scripts and any tag or attribute it does not list.
        // article is added so the wrapper tags survive, and class is allowed on every tag so the
        // excerpt paragraph keeps its styled class.
        Safelist articleSafelist = Safelist.relaxed()
                .addTags("article")
                .addAttributes(":all", "class");
        // ARTICLE_URL is the base URI, so relative link and image addresses are resolved against
        // the article's page.
        String articleBody = Jsoup.clean(extractArticlesWithExcerpt(htmlContent, excerpt), ARTICLE_URL, articleSafelist);

        return  "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>" + css + articleBody + "</body></html>";
    }
    /**
     * Returns the outer HTML of each article element, joined in document order. Each has its h1
     * headings removed, only its first quarter of paragraphs kept and the excerpt prepended; input
     * with no article element gives an empty string.
     */
    public  static String extractArticlesWithExcerpt(String html, String excerpt) {
        Document doc = Jsoup.parse(html);
        Elements articles = doc.select("article");
        StringBuilder result = new StringBuilder();

        for (Element article : articles) {
            // Remove os títulos h1 dentro do artigo
            article.select("h1").remove();

            // Remove 3/4 dos parágrafos
            Elements paragraphs = article.select("p");
            int total = paragraphs.size();
            // Paragraphs before startIndex are kept. With 10 paragraphs, startIndex is 2, so 2 are
            // kept and 8 removed; with 3 it is 1, so 1 is kept; with 0 the loop below never runs.
            int startIndex = Math.max(1, total / 4); // mantém pelo menos 1

            for (int i = startIndex; i < total; i++) {
                // Removing a node from the DOM does not shrink the paragraphs list, so indexing by
                // i stays valid.
                paragraphs.get(i).remove();
            }

            // Adiciona excerpt no topo, quando o serviço o envia
            if (excerpt != null) {
                // text() sets the excerpt as plain text, not markup, and it is placed before the
                // remaining paragraphs of each article.
                Element excerptElement = new Element("p").addClass("excerpt").text(excerpt);
                article.prependChild(excerptElement);
            }

            result.append(article.outerHtml());
        }

        return result.toString();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar up arrow through the same handling as the system back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        // shutdown lets tasks already submitted finish but rejects new ones; a later
        // createExecutor call would build a fresh pool.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        super.onDestroy();
    }
}
