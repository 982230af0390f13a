/*
 * Fetches the committee's articles with the session's token and committee id, and shows them in a
 * list. A tap stores the chosen article in the shared AppState and starts ArticleFicheActivity,
 * which reads it back. The progress bar hides on success and on failure alike, and a failure is
 * only logged.
 */
package com.obmetra.vinci_android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obmetra.vinci_android.adapter.ArticleAdapter;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.response.Articles;
import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The committee's articles; a tap opens the article sheet.
 */
public class ArticlesActivity extends CustomMenuActivity implements AdapterView.OnItemClickListener {

    private final String tag = "ArticlesActivity";
    final AppState session = AppState.getInstance();

    ListView articlesList;
    ProgressBar progressBar;
    ArticleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);

        articlesList = (ListView) findViewById(R.id.lvArticles);
        progressBar = (ProgressBar) findViewById(R.id.pbArticles);
        articlesList.setOnItemClickListener(this);

        String token = "Bearer " + session.getAuthToken();
        ComiteoClient.getApi().getArticles(token, session.getCommitteeId(), new Callback<Articles>() {
            @Override
            public void success(Articles articles, Response response) {
                progressBar.setVisibility(View.GONE);
                // The adapter exists only after this success, and rows, and so taps, exist only
                // once it is set.
                adapter = new ArticleAdapter(getApplicationContext(), R.layout.adapter_articles, articles.getArticles());
                articlesList.setAdapter(adapter);
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
                Log.i(tag, "articles failure: " + error.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The article is handed over through AppState rather than the intent, so it must be stored
        // before startActivity runs.
        session.setArticle(adapter.getItem(position));
        Intent intent = new Intent(getApplicationContext(), ArticleFicheActivity.class);
        intent.putExtra("fromListe", true);
        startActivity(intent);
    }
}
