/*
 * Shows the name, intro text and square image of the article stored in AppState; if none is
 * stored, the layout stays empty.
 */
package com.obmetra.vinci_android;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmetra.vinci_android.response.Article;
import com.obmetra.vinci_android.util.AppState;
import com.squareup.picasso.Picasso;

import fr.comiteo.cngshop.R;

/**
 * The sheet of the article kept in AppState.
 */
public class ArticleFicheActivity extends CustomMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_fiche);

        // The article comes from the shared AppState singleton, so the caller must store it before
        // starting this screen, as ArticlesActivity does on a tap.
        Article article = AppState.getInstance().getArticle();
        if (article != null) {
            ((TextView) findViewById(R.id.tvFicheTitre)).setText(article.getName());
            ((TextView) findViewById(R.id.tvFicheDesc)).setText(article.getIntro().getText());
            // Picasso loads the image in the background and shows the placeholder until it
            // arrives.
            Picasso.with(this).load(article.getImage().getSquareMobile())
                    .placeholder(getResources().getDrawable(R.mipmap.placeholder))
                    .into((ImageView) findViewById(R.id.ivFiche));
        }
    }
}
