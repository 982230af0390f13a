package com.obmetra.vinci_android.response;

import java.util.List;

/**
 * A menu entry of the committee; children make the second level.
 */
public class Menu {
    private String title;
    private String url;
    private String picto;
    private List<Menu> children;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getPicto() {
        return picto;
    }

    public List<Menu> getChildren() {
        return children;
    }
}
