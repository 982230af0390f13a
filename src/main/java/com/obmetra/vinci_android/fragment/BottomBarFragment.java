/*
 * Drives a bottom navigation bar. onCreateView inflates it, applies fonts, wires clicks that open
 * search, notifications or one of two cart screens, and shows or hides buttons depending on which
 * tagged fragment the fragment manager holds. Between onStart and onStop the fragment is
 * registered on the default EventBus. IntHolder events then update the notification badge and
 * StringHolder events update the cart count, each with a slide-out then bounce-in animation.
 * onResume overwrites both texts with values read from the shared AppState singleton, and the host
 * activity must implement BottomBarListener or onAttach throws.
 */
package com.obmetra.vinci_android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.obmetra.vinci_android.NotificationsActivity;
import com.obmetra.vinci_android.PanierV2Activity;
import com.obmetra.vinci_android.PanierWebViewActivity;
import com.obmetra.vinci_android.SearchActivity;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.IntHolder;
import com.obmetra.vinci_android.util.StringHolder;

import org.greenrobot.eventbus.Subscribe;

import fr.comiteo.cngshop.R;

/**
 * Manage NotificationActivity redirect and cart count updates.
 */
public class BottomBarFragment extends Fragment {
    private final String tag = "BottomBarFragment";
    /**
     * Set in onAttach(Context) and cleared in onDetach(); the other-categories click reads it.
     */
    private BottomBarListener listener;

    /**
     * View references are bound in onCreateView. The click handlers, event handlers and onResume
     * all dereference them, so they rely on onCreateView having run first.
     */
    private ImageButton searchButton, notificationsButton;
    private RelativeLayout panierLayout;
    private RelativeLayout notificationsLayout;
    private FrameLayout badgeLayout;
    private TextView panierCountText;
    private TextView badgeText;
    private Button otherCategoriesButton;
    private View catSeparator;
    private View searchSeparator;
    /**
     * Shared singleton: the cart click reads getPage() from it, and onResume reads the quantity
     * and notification count.
     */
    private final AppState sessionManager = AppState.getInstance();

    /**
     * Required interface for hosting activities.
     */
    public interface BottomBarListener {
        /**
         * Invoked only by the other-categories button; the host decides what to display.
         */
        void showOtherCategories();
    }

    /**
     * Picks the bar layout from the tagged fragments currently held. "Accueil" is checked before
     * "Search", so with both present only the categories button and its separator are hidden. With
     * neither, that button and separator are shown. Any exception is caught and only logged,
     * leaving the views as they were.
     */
    private void updateButtonsVisibility() {
        try {
            Fragment accueilFragment = getFragmentManager().findFragmentByTag("Accueil");
            Fragment searchFragment = getFragmentManager().findFragmentByTag("Search");

            if (accueilFragment != null) {
                otherCategoriesButton.setVisibility(View.GONE);
                catSeparator.setVisibility(View.GONE);

            } else if (searchFragment != null) {
                otherCategoriesButton.setVisibility(View.GONE);
                catSeparator.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchSeparator.setVisibility(View.GONE);

                // Notifications takes the bar's full height while the cart wraps its content.
                // Equal weights of 1.5 give both the same share of the leftover width, and these
                // new params replace the ones inflated from the layout.
                LinearLayout.LayoutParams notifsParms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                LinearLayout.LayoutParams panierParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                notifsParms.weight = 1.5f;
                panierParams.weight = 1.5f;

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

    /**
     * The categories click goes through the listener set in onAttach. The other three clicks start
     * an activity from getContext().
     */
    private void setupClickListeners() {
        // Bouton autres categories
        otherCategoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showOtherCategories();
            }
        });

        // Bouton de recherche
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // Bouton panier
        panierLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AppState page of 1 opens the web-view cart; any other value opens
                // PanierV2Activity.
                if (sessionManager.getPage() == 1) {
                    Intent intent = new Intent(getContext(), PanierWebViewActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), PanierV2Activity.class);
                    startActivity(intent);
                }
            }
        });

        // Bouton notifications
        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NotificationsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Slides the current count out, then sets the new text inside onAnimationEnd before bouncing the
     * same view back in. The text is not changed up front.
     */
    private void animateCartCount(final String message) {
        // The slide-out lasts 500 ms. The bounce-in that follows sets no duration, so it uses
        // YoYo's default.
        YoYo.with(Techniques.SlideOutUp)
                .duration(500L)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        panierCountText.setText(message);

                        YoYo.with(Techniques.BounceInUp)
                                .playOn(panierCountText);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(panierCountText);
    }

    /**
     * Fonts are loaded from assets every time the view is created. All fields are bound before
     * setupClickListeners and updateButtonsVisibility, because both dereference them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Different text fonts.
        Typeface fontOswaldRegular = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Oswald-Regular.ttf");

        Typeface fontOswaldBold = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Oswald-Bold.ttf");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bottom_bar, container, false);

        // Identification des elements graphiques.
        searchButton = (ImageButton) view.findViewById(R.id.ibSearch);
        notificationsButton = (ImageButton) view.findViewById(R.id.ibNotifications);
        panierLayout = (RelativeLayout) view.findViewById(R.id.rlPanier);
        panierCountText = (TextView) view.findViewById(R.id.tvNombrePanier);
        otherCategoriesButton = (Button) view.findViewById(R.id.btAutresCategories);
        catSeparator = view.findViewById(R.id.vwCatSeparator);
        searchSeparator = view.findViewById(R.id.vwSearchSeparator);
        notificationsLayout = (RelativeLayout) view.findViewById(R.id.rlNotifications);
        badgeLayout = (FrameLayout) view.findViewById(R.id.flBadge);
        badgeText = (TextView) view.findViewById(R.id.tvBadge);

        // Polices
        panierCountText.setTypeface(fontOswaldRegular);
        otherCategoriesButton.setTypeface(fontOswaldBold);
        badgeText.setTypeface(fontOswaldRegular);

        setupClickListeners();

        updateButtonsVisibility();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The containing activity must implement the required interface.
        if (context instanceof BottomBarListener) {
            listener = (BottomBarListener) context;
        } else {
            // The message carries only the context's toString. Without the listener the categories
            // button could not work.
            throw new ClassCastException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener stays null from here until the next onAttach(Context).
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This call is paired with the one in onStop() on the same object, made before super.onStop(); keep
        // them together.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop() stops event delivery as soon as the fragment stops,
        // pairing with the register in onStart.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus notifications mise a jour.
     *
     * @param updateNotification Subscribed event message.
     */
    @Subscribe
    public void handleUpdateNotification(IntHolder updateNotification) {
        // With no threadMode, EventBus calls this on the thread that posted, and the views are
        // touched there.
        Log.i(tag, "faut afficher ce chiffre: " + updateNotification.value);
        // Copied into a final local so the anonymous animation listener can read it.
        final int count = updateNotification.value;

        // A positive count makes the badge visible, slides it out, sets the text when the slide
        // ends, then bounces it in; for example, 3 shows "3" after 500 ms. Zero or negative sets
        // "0" and makes the badge INVISIBLE, so it keeps its space in the layout.
        if (updateNotification.value > 0) {
            badgeLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideOutUp)
                    .duration(500L)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Integer.toString writes the plain decimal value, so 12 becomes "12".
                            badgeText.setText(Integer.toString(count));

                            YoYo.with(Techniques.BounceInUp)
                                    .playOn(badgeLayout);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    })
                    .playOn(badgeLayout);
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
    @Subscribe
    public void handleUpdatePanier(StringHolder updatePanier) {
        // The posted string becomes the cart text unchanged; no parsing or formatting is applied.
        animateCartCount(updatePanier.value);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both texts are re-read from AppState on every onResume(), replacing whatever the handlers last
        // displayed.
        panierCountText.setText(sessionManager.getQuantity());
        // Only the text is set here. The badge's visibility is not recomputed, so a badge hidden
        // by a zero event stays hidden whatever count is loaded.
        badgeText.setText(sessionManager.getNotificationCount());
    }
}
