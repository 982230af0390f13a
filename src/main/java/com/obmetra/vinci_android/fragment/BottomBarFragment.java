package com.obmetra.vinci_android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.b.o;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.a.a.b_2;
import com.c.a.a.c_2;
import com.e.a.a_2;
import com.obmetra.vinci_android.NotificationsActivity;
import com.obmetra.vinci_android.PanierV2Activity;
import com.obmetra.vinci_android.PanierWebViewActivity;
import com.obmetra.vinci_android.SearchActivity;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.IntHolder;
import com.obmetra.vinci_android.util.StringHolder;

import org.greenrobot.eventbus.j;

import fr.comiteo.cngshop.R;

/**
 * Manage NotificationActivity redirect and cart count updates.
 */
public class BottomBarFragment extends o {
    private final String tag = "BottomBarFragment";
    /**
     * Set in a(Context) and cleared in b(); the other-categories click reads it.
     */
    private BottomBarListener listener;

    private ImageButton searchButton, notificationsButton;
    private RelativeLayout panierLayout;
    private RelativeLayout notificationsLayout;
    private FrameLayout badgeLayout;
    private TextView panierCountText;
    private TextView badgeText;
    private Button otherCategoriesButton;
    private View catSeparator;
    private View searchSeparator;
    private final AppState sessionManager = AppState.getInstance();

    /**
     * Required interface for hosting activities.
     */
    public interface BottomBarListener {
        void showLoading();
    }

    /**
     * Chooses the visible bar buttons from which tagged fragments exist. "Accueil" wins over
     * "Search"; with neither, the other-categories button and its separator are shown. Any
     * exception is logged at info level and swallowed, so view creation still returns.
     */
    private void updateButtonsVisibility() {
        try {
            o accueilFragment = j().a("Accueil");
            o searchFragment = j().a("Search");

            if (accueilFragment != null) {
                otherCategoriesButton.setVisibility(View.GONE);
                catSeparator.setVisibility(View.GONE);

            } else if (searchFragment != null) {
                otherCategoriesButton.setVisibility(View.GONE);
                catSeparator.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchSeparator.setVisibility(View.GONE);

                // With the search button gone, notifications and cart both get weight 1.5. They
                // therefore split the leftover width equally. The notifications block fills the
                // bar height, while the cart block only wraps its content.
                LinearLayout.LayoutParams notifsParms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                LinearLayout.LayoutParams panierParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                notifsParms.weight = (float) 1.5;
                panierParams.weight = (float) 1.5;

                notificationsLayout.setLayoutParams(notifsParms);
                panierLayout.setLayoutParams(panierParams);

            } else {
                otherCategoriesButton.setVisibility(View.VISIBLE);
                catSeparator.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.i(tag, "Exception setupButtonsVisibility: " + e.getLocalizedMessage());
        }
    }

    private void setupClickListeners() {
        // Bouton autres categories
        otherCategoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showLoading();
            }
        });

        // Bouton de recherche
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(g(), SearchActivity.class);
                a(intent);
            }
        });

        // Bouton panier
        panierLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A page value of 1 opens the web-view cart; any other value opens
                // PanierV2Activity.
                if (sessionManager.getPage() == 1) {
                    Intent intent = new Intent(g(), PanierWebViewActivity.class);
                    a(intent);
                } else {
                    Intent intent = new Intent(g(), PanierV2Activity.class);
                    a(intent);
                }
            }
        });

        // Bouton notifications
        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(g(), NotificationsActivity.class);
                a(intent);
            }
        });
    }

    /**
     * Slides the current count out, then sets the new text inside callback b before bouncing the
     * same view back in. The text is not changed up front.
     */
    private void animateCartCount(final String message) {
        c_2.a(b_2.SlideOutUp)
                .a(500L)
                .a(new a_2.a_3() {
                    @Override
                    public void a(a_2 animator) {
                    }

                    @Override
                    public void b(a_2 animator) {
                        panierCountText.setText(message);

                        c_2.a(b_2.BounceInUp)
                                .a(panierCountText);
                    }

                    @Override
                    public void c(a_2 animator) {
                    }
                })
                .a(panierCountText);
    }

    /**
     * Inflates the bar without attaching it to the container, binds its views, applies typefaces,
     * wires clicks and finally sets button visibility.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Different text fonts.
        Typeface fontOswaldLight = Typeface.createFromAsset(g().getAssets(),
                "fonts/Oswald-Light.ttf");

        Typeface fontOswaldRegular = Typeface.createFromAsset(g().getAssets(),
                "fonts/Oswald-Regular.ttf");

        Typeface fontOswaldBold = Typeface.createFromAsset(g().getAssets(),
                "fonts/Oswald-Bold.ttf");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bottom_bar, container, false);

        // Identification des elements graphiques.
        searchButton = (ImageButton) view.findViewById(R.id.ibSearch);
        notificationsButton = (ImageButton) view.findViewById(R.id.ibNotifications);
        panierLayout = (RelativeLayout) view.findViewById(R.id.rlPanier);
        panierCountText = (TextView) view.findViewById(R.id.tvNombrePanier);
        otherCategoriesButton = (Button) view.findViewById(R.id.btAutresCategories);
        catSeparator = (View) view.findViewById(R.id.vwCatSeparator);
        searchSeparator = (View) view.findViewById(R.id.vwSearchSeparator);
        notificationsLayout = (RelativeLayout) view.findViewById(R.id.rlNotifications);
        badgeLayout = (FrameLayout) view.findViewById(R.id.flBadge);
        badgeText = (TextView) view.findViewById(R.id.tvBadge);

        // Polices
        panierCountText.setTypeface(fontOswaldRegular);
        otherCategoriesButton.setTypeface(fontOswaldBold);
        badgeText.setTypeface(fontOswaldRegular);

        // Both calls read the fields bound above, so they must stay after the findViewById block.
        // Any failure inside the visibility call is swallowed silently.
        setupClickListeners();

        updateButtonsVisibility();

        return view;
    }

    @Override
    public void a(Context context) {
        // The host context must implement BottomBarListener; otherwise a ClassCastException is
        // thrown whose message is only context.toString().
        super.a(context);
        // The containing activity must implement the required interface.
        if (context instanceof BottomBarListener) {
            listener = (BottomBarListener) context;
        } else {
            throw new ClassCastException(context.toString());
        }
    }

    @Override
    public void b() {
        super.b();
        // The listener stays null from here until the next a(Context).
        listener = null;
    }

    @Override
    public void c() {
        super.c();
        // This call is paired with the one in d() on the same object, made before super.d(); keep
        // them together.
        org.greenrobot.eventbus.c.a().a(this);
    }

    @Override
    public void d() {
        org.greenrobot.eventbus.c.a().b(this);
        super.d();
    }

    /**
     * EventBus notifications mise a jour.
     *
     * @param updateNotification Subscribed event message.
     */
    @j
    public void handleUpdateNotification(IntHolder updateNotification) {
        Log.i(tag, "faut afficher ce chiffre: " + updateNotification.value);
        // This is a final copy so the animation callback can read it after the method returns.
        final int count = updateNotification.value;

        // A positive count shows and animates the badge. Zero or negative sets "0" and uses
        // INVISIBLE rather than GONE, so the badge keeps its space and the bar does not reflow.
        if (updateNotification.value > 0) {
            badgeLayout.setVisibility(View.VISIBLE);
            c_2.a(b_2.SlideOutUp)
                    .a(500L)
                    .a(new a_2.a_3() {
                        @Override
                        public void a(a_2 animator) {
                        }

                        @Override
                        public void b(a_2 animator) {
                            badgeText.setText(Integer.toString(count));

                            c_2.a(b_2.BounceInUp)
                                    .a(badgeLayout);
                        }

                        @Override
                        public void c(a_2 animator) {
                        }
                    })
                    .a(badgeLayout);
        } else {
            badgeText.setText("0");
            badgeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update cart quantity text.
     *
     * @param updatePanier Shopping cart order quantity.
     */
    @j
    public void handleUpdatePanier(StringHolder updatePanier) {
        // The string is shown exactly as received, with no number formatting.
        animateCartCount(updatePanier.value);
    }

    @Override
    public void q() {
        super.q();
        // Both texts are re-read from AppState on every q(), replacing whatever the handlers last
        // displayed.
        panierCountText.setText(sessionManager.getQuantity());
        badgeText.setText(sessionManager.getRegistrationId());
    }
}
