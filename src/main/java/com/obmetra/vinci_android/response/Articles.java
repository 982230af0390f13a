/*
 * The body of the articles call: one list of Article.
 */
package com.obmetra.vinci_android.response;

import java.util.List;

public class Articles {
    private List<Article> articles;

    public List<Article> getArticles() {
        return articles;
    }
}
