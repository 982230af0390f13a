/*
 * Holds a committee's data in small nested types: the logo as a reference string, the site as a
 * link, the theme as two colour strings and the menu as a list of Menu entries. Every part is read
 * through getters only.
 */
package com.obmetra.vinci_android.response;

import java.util.List;

/**
 * A works council: its logo, site, colours and menu tree.
 */
public class Committee {
    private Logo logo;
    private UrlSiteCe urlSiteCe;
    private Theme theme;
    private List<Menu> menu;

    public Logo getLogo() {
        return logo;
    }

    public UrlSiteCe getUrlSiteCe() {
        return urlSiteCe;
    }

    public Theme getTheme() {
        return theme;
    }

    public List<Menu> getMenu() {
        return menu;
    }

    public static class Logo {
        private String reference;

        public String getReference() {
            return reference;
        }
    }

    public static class UrlSiteCe {
        private String link;

        public String getLink() {
            return link;
        }
    }

    public static class Theme {
        /**
         * Both colours stay the strings they were given; turning them into colour values is left
         * to whoever reads them.
         */
        private String menuColor;
        private String buttonColor;

        public String getMenuColor() {
            return menuColor;
        }

        public String getButtonColor() {
            return buttonColor;
        }
    }
}
