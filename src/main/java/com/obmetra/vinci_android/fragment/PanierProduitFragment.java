/*
 * Shows the user's shopping cart in a list, lets them change quantities or remove lines, and keeps
 * the server's cart in step with those edits. The host activity must implement
 * PanierProduitInterface, and it hears through it when the cart is loaded, emptied or being
 * synced. Plus and minus taps change the local list at once and queue the edited line in
 * pendingItems, and each tap restarts a one-second timer. When the timer fires, CartSyncTask
 * collapses the queue to one entry per item id and syncCartItems sends one request per entry. Once
 * every request has answered, the cart is reloaded from the server. Swipe-left and the empty
 * button ask for confirmation first and then call the delete or empty endpoints directly, with no
 * batching.
 */
package com.obmetra.vinci_android.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.response.v2.CartItemsV2;
import com.obmetra.vinci_android.util.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import fr.comiteo.cngshop.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lifecycle order matters here: onAttach sets listener, onCreateView creates recyclerView and
 * adapter, and only then does onActivityCreated load the cart and attach swipes, because both of
 * those use the fields set earlier.
 */
public class PanierProduitFragment extends Fragment {

    /**
     * Row view for one cart line; inner (non-static) class because bind writes to the fragment's
     * cartItems, adapter and pendingItems.
     */
    class CartItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView quantityView;
        private TextView priceView;
        private ImageButton addButton;
        private ImageButton minusButton;
        /**
         * Loaded from assets once per holder, so each recycled row reuses its own Typeface instead
         * of reloading it on every bind.
         */
        final Typeface typeface = Typeface.createFromAsset(PanierProduitFragment.this.getContext().getAssets(), "fonts/Oswald-Light.ttf");


        private CartItemViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitreProd);
            quantityView = (TextView) itemView.findViewById(R.id.tvQuantiteProd);
            priceView = (TextView) itemView.findViewById(R.id.tvPrixProd);
            addButton = (ImageButton) itemView.findViewById(R.id.ibAdd);
            minusButton = (ImageButton) itemView.findViewById(R.id.ibMinus);

            titleView.setTypeface(typeface);
            quantityView.setTypeface(typeface);
            priceView.setTypeface(typeface);
        }

        /**
         * position is captured by both click listeners, so a tap writes the item back at the index
         * it had when this row was last bound.
         */
        private void bind(final CartItemsV2 item, final int position) {
            titleView.setText(item.getName());
            quantityView.setText(String.format(Locale.FRANCE, "%d", item.getQuantity()));
            priceView.setText(String.format(Locale.FRANCE, "%s €", item.getUnitPriceVatIncluded()));

            // Lines whose SKU contains this marker get no quantity controls, but the buttons stay
            // INVISIBLE rather than GONE, so the row layout keeps its width. The else branch is
            // needed because a recycled holder may have hidden them for an earlier row.
            if(item.getSku().contains("ticketnet")) {
                addButton.setVisibility(View.INVISIBLE);
                minusButton.setVisibility(View.INVISIBLE);
            } else {
                addButton.setVisibility(View.VISIBLE);
                minusButton.setVisibility(View.VISIBLE);
            }

            // The local model and list update immediately for instant feedback; the server only
            // hears about it when the debounced CartSyncTask runs.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.setQuantity(item.getQuantity() + 1);
                    cartItems.set(position, item);
                    adapter.notifyDataSetChanged();

                    restartSyncTimer();
                    // The same item may be added many times. CartSyncTask keeps one entry per
                    // cart line, so repeats here are expected.
                    pendingItems.add(item);
                }
            });

            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quantity never goes below zero: at 1 a tap gives 0, and a further tap stays
                    // 0. A line left at 0 is deleted on the server by syncCartItems rather than
                    // patched.
                    Integer q = item.getQuantity() - 1;
                    if(q < 0)
                        q = 0;

                    item.setQuantity(q);
                    cartItems.set(position, item);
                    adapter.notifyDataSetChanged();

                    restartSyncTimer();
                    pendingItems.add(item);
                }
            });
        }
    }

    /**
     * Raw RecyclerView.Adapter, so onBindViewHolder must cast; every holder it creates is a
     * CartItemViewHolder, which keeps that cast valid. The item count reads cartItems live, so
     * replacing that list needs a notify call afterwards.
     */
    class CartAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        public CartAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createHolder(parent, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CartItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return cartItems.size();
        }

        /**
         * A row tap only logs; the only real actions are the plus and minus buttons inside the row
         * and the swipe gesture.
         */
        public void bindHolder(CartItemViewHolder holder, int position) {

            // Bind holder
            holder.bind(cartItems.get(position), position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(logTag, "produit clicked");
                }
            });
        }

        public CartItemViewHolder createHolder(ViewGroup parent, int viewType) {
            View productView = inflater.inflate(R.layout.recycler_panier_produit, parent, false);
            return new CartItemViewHolder(productView);
        }
    }

    /**
     * Callbacks into the host activity. onProduitsLoaded gets whether any lines remain, updateCart
     * gets the server list after a non-empty load, and showLoading is called when a sync batch
     * starts.
     */
    public interface PanierProduitInterface {
        void onProduitsLoaded(Boolean hasItems);
        void updateCart(List<CartItemsV2> items);
        void showLoading();
    }

    // Instance vars
    private final String logTag = "PanierProduitFragment";
    /**
     * Shared singleton; each request reads the auth token from it at the moment the request is
     * made.
     */
    private final AppState session = AppState.getInstance();

    // UI elements
    private ProgressBar progressBar;
    private CartAdapter adapter;
    /**
     * One Paint, created in the constructor, shared by every swipe draw; its color is reset before
     * each draw.
     */
    private Paint paint;
    private RecyclerView recyclerView;

    // Cart data
    private List<CartItemsV2> cartItems = new ArrayList<>();

    // Cart update
    private final Handler syncHandler = new Handler(Looper.getMainLooper());
    /**
     * The last posted sync, kept so restartSyncTimer can cancel it before it runs.
     */
    private CartSyncTask syncTask;
    /**
     * Queue of edited lines since the last sync; it may hold the same line several times. It is
     * emptied only by CartSyncTask.
     */
    private List<CartItemsV2> pendingItems = new ArrayList<>();
    /**
     * Answers received in the current sync batch; reset to 0 at the start of each batch and read
     * by onItemSynced.
     */
    private int completedUpdates;

    // Data
    private PanierProduitInterface listener;

    public PanierProduitFragment() {
        paint = new Paint();
    }

    /**
     * Fetches the whole cart and replaces the local list. Called on start and after each sync
     * batch, so server-side prices and quantities override local edits.
     */
    private void loadCart() {

        // The token is rebuilt from the session on every call, so a change in session.getAuthToken()
        // applies to the next request.
        String token = "Bearer " + session.getAuthToken();

        showProgress(true);
        ComiteoClient.getApi().getCartItems(token, new Callback<List<CartItemsV2>>() {

            @Override
            public void success(List<CartItemsV2> cartItemsV2s, Response response) {
                Log.i(logTag, "cart items get success");

                // The list reference itself is replaced, so later row taps and swipes index into
                // the server's list.
                cartItems = cartItemsV2s;
                adapter.notifyDataSetChanged();

                showProgress(false);

                // onProduitsLoaded receives false when the cart has no items and true when it has
                // some.
                if(cartItems.size() == 0)
                    listener.onProduitsLoaded(false);
                else {
                    listener.onProduitsLoaded(true);
                    listener.updateCart(cartItemsV2s);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(logTag, "cart items get failed: " + error.getLocalizedMessage());
                // A failed load reports no items to the host even if lines were shown before,
                // while the local list and adapter are left as they were.
                listener.onProduitsLoaded(false);
                showProgress(false);
            }
        });
    }

    /**
     * Each tap calls this, and removeCallbacks drops the pending task, so a sync runs on the UI
     * thread only once 1000 ms pass with no further tap. Three quick taps give one sync, one second
     * after the last tap.
     */
    private void restartSyncTimer() {

        if(syncTask != null)
            syncHandler.removeCallbacks(syncTask);

        syncTask = new CartSyncTask();
        syncHandler.postDelayed(syncTask, 1000);
    }

    /**
     * Fails fast on attach, so the later unguarded listener calls can assume a host that
     * implements the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof PanierProduitInterface)
            listener = (PanierProduitInterface) context;
        else
            throw new ClassCastException(context.toString() + "must implement PanierProduitInterface");
    }

    /**
     * Runs after onCreateView, so recyclerView and adapter already exist for the swipe helper and
     * for loadCart's success callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupSwipeActions();
        loadCart();
    }

    /**
     * Builds the view, creates the RecyclerView and adapter, and wires the empty-cart button; the
     * adapter starts with the empty initial list until loadCart replaces it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fonts
        Typeface lightFont = Typeface.createFromAsset (getContext().getAssets(),"fonts/Oswald-Light.ttf");
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Regular.ttf");

        // Main view
        final View rootView = inflater.inflate(R.layout.fragment_panier_produit, container, false);

        // Set titlefont
        TextView title = (TextView) rootView.findViewById(R.id.tvTitre);
        title.setTypeface(regularFont);

        // Layout
        Context context = getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerProduits);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Adapter
        adapter = new CartAdapter(context);
        recyclerView.setAdapter(adapter);

        // Progress view
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoader);

        // Clear cart
        final Button emptyBtn = (Button) rootView.findViewById(R.id.btViderPanier);
        emptyBtn.setTypeface(lightFont);

        emptyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent until the user confirms; dismissing the dialog leaves the cart
                // untouched.
                new MaterialDialog.Builder(getContext())
                        .title("Supprimer")
                        .content("Êtes-vous sûr de vouloir supprimer définitivement les produits du panier?")
                        .positiveText("Oui")
                        .negativeText("Non")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction action) {
                                showProgress(true);

                                String token = "Bearer " + session.getAuthToken();

                                // Empties the whole cart on the server in one call, with an empty
                                // parameter map.
                                ComiteoClient.getApi().postCartEmpty(token, new HashMap<>(), new Callback<Response>() {

                                    @Override
                                    public void success(Response response, Response response2) {

                                        // The local list is cleared only after the server
                                        // confirms, and the host is told the cart is now empty.
                                        cartItems.clear();
                                        adapter.notifyDataSetChanged();

                                        showProgress(false);
                                        listener.onProduitsLoaded(false);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        // On failure the local list is kept as shown and the error
                                        // text goes to a modal dialog.
                                        showProgress(false);
                                        showErrorDialog(error.getLocalizedMessage());
                                    }
                                });
                            }
                        })
                        .show();
            }
        });

        return rootView;
    }

    /**
     * Although it extends TimerTask, it is only ever posted to syncHandler, which runs it on the
     * main looper, so it touches pendingItems on the same thread as the tap listeners.
     */
    class CartSyncTask extends TimerTask {

        @Override
        public void run() {
            Log.i(logTag, "Timer terminé");

            // Make a copy of the current list
            ArrayList<CartItemsV2> tempList = new ArrayList<>(pendingItems);
            pendingItems.clear();

            // Reverse list
            Collections.reverse(tempList);

            // Remove duplicates
            List<CartItemsV2> noDuplicates = new ArrayList<>();
            // After the reverse, the first entry seen for an id is the most recent tap. Example:
            // queued ids [5, 7, 5] reverse to [5, 7, 5] and keep [5, 7], where this 5 is the entry
            // from the last tap.
            Set<Integer> seenIds = new HashSet<>();

            for (CartItemsV2 item : tempList) {
                if (seenIds.add(item.getId()))
                    noDuplicates.add(item);
            }

            // Sync items
            if(noDuplicates.size() > 0)
                syncCartItems(noDuplicates);
        }
    }

    /**
     * The view changes are posted with runOnUiThread.
     */
    private void showProgress(final Boolean show) {

        // getActivity() is null once the fragment is detached, so a late network callback would
        // throw here; the NullPointerException is caught and only logged.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While loading, the list is dimmed to 25% opacity and disabled; hiding the
                    // bar restores full opacity and enables it.
                    if (show) {
                        progressBar.setVisibility(View.VISIBLE);
                        recyclerView.setAlpha(0.25f);
                        recyclerView.setEnabled(false);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setAlpha(1.0f);
                        recyclerView.setEnabled(true);
                    }
                }
            });
        } catch (NullPointerException e) {
            Log.i(logTag, "Show progress dialog null");
        }
    }

    /**
     * Sends one request per deduplicated line and does not wait between them, so answers may
     * arrive in any order. Each answer, success or failure, goes to onItemSynced with the batch
     * size.
     */
    private void syncCartItems(final List<CartItemsV2> items) {

        showProgress(true);
        listener.showLoading();

        // Reset here because a new batch may start while the previous one is still answering; its
        // late answers then count toward this batch.
        completedUpdates = 0;
        final int count = items.size();

        String token = "Bearer " + session.getAuthToken();

        for(final CartItemsV2 c : items) {

            // Positive quantities update the line; zero, the only other value the minus button
            // allows, deletes it.
            if(c.getQuantity() > 0) {
                // Update quantity
                Map<String, Object> param = new HashMap<>();
                // The request body carries only the new quantity; the line is named by its id in
                // the call.
                param.put("quantity", c.getQuantity());

                ComiteoClient.getApi().patchCartUpdate(token, c.getId(), param, new Callback<Response>() {

                    @Override
                    public void success(Response response, Response response2) {
                        Log.i(logTag, "item update success");
                        onItemSynced(count);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.i(logTag, "item update failure");
                        // Counted before the toast, so a failed line still lets the batch finish
                        // and the reload restore the server's value.
                        onItemSynced(count);
                        Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {

                // Delete item
                ComiteoClient.getApi().deleteCartItem(token, c.getId(), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Log.i(logTag, "carte delete success");
                        onItemSynced(count);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.i(logTag, "carte delete failure");
                        onItemSynced(count);
                        Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Modal error shown with a single Ok button, used for the empty-cart failure; other failures
     * use a short toast instead.
     */
    private void showErrorDialog(String detail) {
        new MaterialDialog.Builder(getContext())
                .title("Erreur")
                .content(detail)
                .positiveText("Ok")
                .show();
    }

    /**
     * Failures are counted as well as successes, so the cart is reloaded once, after every request
     * in the batch has answered. With a batch of 3 the reload follows the third callback, whatever
     * its outcome, unless a newer tap waits for its own batch, whose reload then follows.
     */
    private void onItemSynced(int count) {
        // Example: a batch of 3 answers in turn; after the third, completedUpdates is 3 and equals
        // count, so the reload runs if no taps are queued.
        completedUpdates++;

        if(completedUpdates >= count && pendingItems.isEmpty()) {
            loadCart();
        }
    }

    /**
     * Attaches swipe-to-delete to recyclerView, which must already exist; drag is disabled by
     * passing 0 drag directions and onMove returning false.
     */
    private void setupSwipeActions() {
        // Swipe to the left only
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Custom drawing happens only during a swipe; other states fall through to the
                // default drawing.
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - itemView.getTop();
                    // The icon is a square one third of the row height. Example: a row 90 px tall
                    // gives width 30, so the icon spans 30 px, inset 30 px from the top and
                    // bottom.
                    float width = height / 3;

                    // A positive dX means a drag to the right, which gets a colored area plus the
                    // edit icon; a zero or negative dX gets the delete icon.
                    if (dX > 0) {

                        paint.setColor(Color.parseColor("#388E3C"));
                        // Fills from the row's left edge to dX, so the colored area grows with the
                        // drag distance.
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background, paint);

                        Bitmap icon = BitmapFactory.decodeResource(PanierProduitFragment.this.getResources(), R.drawable.ic_edit_white);
                        // The icon sits one icon-width in from the left edge, vertically centered
                        // by the equal top and bottom insets.
                        RectF iconDest = new RectF(itemView.getLeft() + width, itemView.getTop() + width, itemView.getLeft() + 2 * width, itemView.getBottom() - width);
                        c.drawBitmap(icon, null, iconDest, paint);

                    } else {

                        paint.setColor(Color.parseColor("#D32F2F"));
                        // dX is negative here, so right + dX is left of the right edge. Example:
                        // right 1080 and dX -200 fill from 880 to 1080.
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap icon = BitmapFactory.decodeResource(PanierProduitFragment.this.getResources(), R.drawable.ic_delete_white);
                        // Mirrors the left-side placement: one icon-width in from the right edge.
                        RectF iconDest = new RectF(itemView.getRight() - 2 * width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
                        c.drawBitmap(icon, null, iconDest, paint);
                    }
                }

                // Called after the background so the row, moved by dX, is drawn over the colored
                // area.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Position is read when the swipe ends, before the dialog, and reused after
                // confirmation and the network answer.
                final int position = viewHolder.getAdapterPosition();

                switch (swipeDir) {
                    case ItemTouchHelper.LEFT:

                        new MaterialDialog.Builder(PanierProduitFragment.this.getContext())
                                .title("Supprimer")
                                .content("Êtes-vous sûr de vouloir supprimer définitivement ce produit?")
                                .positiveText("Oui")
                                .negativeText("Annuler")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction action) {
                                        String token = "Bearer " + session.getAuthToken();

                                        // Guards against the list having shrunk while the dialog
                                        // was open, for example after a reload; if the index is
                                        // now out of range, nothing is sent.
                                        if(cartItems.size() > position) {
                                            showProgress(true);
                                            final CartItemsV2 item = cartItems.get(position);

                                            ComiteoClient.getApi().deleteCartItem(token, item.getId(), new Callback<Response>() {

                                                @Override
                                                public void success(Response response, Response response2) {
                                                    showProgress(false);

                                                    // The line is removed locally only after the server
                                                    // confirms the delete; on failure the list is left
                                                    // unchanged and only rebound.
                                                    adapter.notifyItemRemoved(position);
                                                    cartItems.remove(position);
                                                    adapter.notifyDataSetChanged();

                                                    if(cartItems.size() == 0)
                                                        listener.onProduitsLoaded(false);
                                                    else
                                                        listener.onProduitsLoaded(true);
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    showProgress(false);
                                                    // Rebinding brings the swiped-away row back into
                                                    // view, since the item stays in the list.
                                                    adapter.notifyDataSetChanged();
                                                    Toast.makeText(PanierProduitFragment.this.getContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        }
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction action) {
                                        // Cancel only rebinds, which brings the swiped row back;
                                        // the cart is not changed.
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                                .show();

                        break;
                }
            }
        };
        // Binds the callback to the list; must run after onCreateView has set recyclerView.
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }

}
