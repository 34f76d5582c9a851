package com.miralio.activities;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miralio.preview.R;
import com.miralio.util.Constants;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

/**
 * Authorizes the app with Twitter: gets a request token, shows the authorization page in a web view,
 * trades the callback's verifier for the user's access token, stores it in the application and closes.
 */
public class AuthorizationActivity extends AveActivity {

    private static final String CALLBACK_URL = "miralio-preview://twitter-callback";

    private Twitter twitter;
    private RequestToken requestToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization);

        WebView webView = (WebView) findViewById(R.id.authorization_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                // A denied authorization comes back without a verifier: no token then.
                try {
                    app.setUserToken(twitter.getOAuthAccessToken(requestToken, Uri.parse(url).getQueryParameter("oauth_verifier")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                return true;
            }
        });

        twitter = app.getTwitter();
        try {
            requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
            // RequestToken.getAuthorizationURL() ignores the configured URL, so the page's URL is built here.
            webView.loadUrl(Constants.TWITTER_URL + "oauth/authorize?oauth_token=" + requestToken.getToken());
        } catch (TwitterException e) {
            e.printStackTrace();
            finish();
        }
    }
}
