/*
 * Shows the user's saved addresses in a vertical list, fetched from the remote API with the
 * session token, and lets the user delete an address by swiping its row left and confirming.
 * onAttach requires the host activity to implement AdresseListeInterface, which receives row taps
 * and the new-address button. onCreateView builds the views and adapter first. onActivityCreated
 * then installs the swipe handler, builds the progress dialog and starts the fetch, so both exist
 * before any callback touches them. The adapter and the delete flow share the adresses list: a
 * successful fetch replaces it, and a successful delete removes one entry.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.response.v2.AdresseV2;
import com.obmetra.vinci_android.util.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fr.comiteo.cngshop.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdresseListeFragment extends Fragment {
    private RecyclerView recyclerView;
    private AdresseAdapter adapter;
    private AdresseListeInterface listener;

    private MaterialDialog progressDialog;

    private final String tag = "AdresseListeFragment";
    private final AppState session = AppState.getInstance();

    private Typeface typefaceRegular = null;
    private Typeface typefaceBold = null;
    private Typeface typefaceLight = null;

    /**
     * Shared by the adapter and the swipe handler, and replaced whole by the fetch callback. It
     * starts empty, so the list shows zero rows until the response arrives.
     */
    private List<AdresseV2> adresses = new ArrayList<>();
    /**
     * One Paint is reused for every swipe frame; its colour is set again before each background is
     * drawn.
     */
    private Paint paint = new Paint();

    /**
     * Must run before any showLoading call, because showLoading dereferences progressDialog.
     * onActivityCreated calls it just before the first showLoading(true).
     */
    private void createLoadingDialog() {
        progressDialog = new MaterialDialog.Builder(getContext())
                .title("Chargement en cours")
                .content("Veuillez patienter")
                .progress(true, 0).build();
    }

    private void initSwipeActions(){
        // A drag mask of 0 disables reordering, and the swipe mask enables only leftward swipes.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new  ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT){
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        // Returning false rejects any move; with drags disabled this is never a
                        // real reorder.
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // The adapter position is captured now and reused later, both in the
                        // confirmation dialog and in the delete response callback.
                        final int position = viewHolder.getAdapterPosition();

                        if (direction == ItemTouchHelper.LEFT) {
                            new MaterialDialog.Builder(getContext())
                                    .title("Supprimer")
                                    .content("Êtes-vous sûr de vouloir supprimer définitivement cette adresse?")
                                    .positiveText("Oui")
                                    .negativeText("Annuler")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // Guards the list lookup: with three addresses, a
                                            // captured position of 3 or more makes no request.
                                            if (adresses.size() > position){
                                                final AdresseV2 adresse = adresses.get(position);

                                                // The API expects the session token with a "Bearer "
                                                // prefix, the same format the initial fetch uses.
                                                String token = "Bearer " + session.getAuthToken();
                                                showLoading(true);

                                                ComiteoClient.getApi().deleteAdresse(token, adresse.getId(), new Callback() {
                                                    @Override
                                                    public void failure(RetrofitError error) {
                                                        // The swiped row was left off-screen by
                                                        // ItemTouchHelper; rebinding all rows draws it back
                                                        // in place before the error is shown.
                                                        adapter.notifyDataSetChanged();
                                                        showLoading(false);
                                                        showError(error.getLocalizedMessage());
                                                    }

                                                    @Override
                                                    public void success(Object o, Response response) {
                                                        // Removes the entry from both the shared list and
                                                        // the adapter, so the swiped row disappears with an
                                                        // animation.
                                                        adapter.removeAt(position);
                                                        showLoading(false);
                                                        // The response may arrive after the fragment is
                                                        // detached, when getContext() would return null, so
                                                        // the toast is shown only while the fragment is
                                                        // added.
                                                        if (isAdded())
                                                            Toast.makeText(getContext(), "Adresse supprimé!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // Cancelling rebinds the rows so the swiped row slides
                                            // back into view; nothing is deleted.
                                            adapter.notifyDataSetChanged();
                                        }
                                    })
                                    .show();
                        }
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                        Bitmap icon;
                        // Custom drawing applies only while a swipe is in progress; other states
                        // fall straight through to the default drawing.
                        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){

                            View itemView = viewHolder.itemView;
                            float height = (float) itemView.getBottom() - itemView.getTop();
                            // The icon box is one third of the row height on each side. For a 90
                            // px row, width is 30, so the icon spans from top+30 to bottom-30
                            // vertically.
                            float width = height / 3;

                            if(dX > 0){
                                paint.setColor(Color.parseColor("#388E3C"));
                                RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX,itemView.getBottom());
                                c.drawRect(background,paint);
                                icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit_white);
                                RectF iconDest = new RectF(itemView.getLeft() + width ,itemView.getTop() + width,itemView.getLeft()+ 2*width,itemView.getBottom() - width);
                                c.drawBitmap(icon,null,iconDest,paint);
                            } else {
                                paint.setColor(Color.parseColor("#D32F2F"));
                                // dX is negative for a left swipe, so the red area grows from the
                                // right edge as the row moves. With right=1080 and dX=-200 it
                                // covers x 880 to 1080, and the icon sits 30 to 60 px in from the
                                // right for a 90 px row.
                                RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(),itemView.getRight(), itemView.getBottom());
                                c.drawRect(background,paint);
                                icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                                RectF iconDest = new RectF(itemView.getRight() - 2*width ,itemView.getTop() + width,itemView.getRight() - width,itemView.getBottom() - width);
                                c.drawBitmap(icon,null,iconDest,paint);
                            }
                        }
                        // The default drawing translates the item view by dX on top of the
                        // background painted above.
                        super.onChildDraw(c,recyclerView,viewHolder,dX,dY,actionState,isCurrentlyActive);
                    }
                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        // Needs recyclerView, which onCreateView assigns before onActivityCreated runs.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public static AdresseListeFragment newInstance() {
        AdresseListeFragment fragment = new AdresseListeFragment();
        return fragment;
    }

    /**
     * progressDialog must already be built by createLoadingDialog, or this throws a
     * NullPointerException.
     */
    private void showLoading(Boolean isLoading){
        if (isLoading){
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    private void showError(String error){
        // Skipped after detach, because building a dialog needs a live context.
        if (!isAdded()) return;
        new MaterialDialog.Builder(getContext())
                .title("Erreur")
                .content(error)
                .positiveText("Ok")
                .show();
    }

    public AdresseListeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_adresse_liste, container, false);

        // The hosting activity serves as the context for the layout manager and the adapter's
        // inflater.
        final FragmentActivity context = getActivity();

        typefaceRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Regular.ttf");
        typefaceBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Bold.ttf");
        typefaceLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf");

        TextView tvMesAdresses = (TextView) view.findViewById(R.id.tvMesAdresses);
        Button btNouvelleAdresse = (Button) view.findViewById(R.id.btNouvelleAdresse);

        tvMesAdresses.setTypeface(typefaceRegular);
        btNouvelleAdresse.setTypeface(typefaceRegular);

        btNouvelleAdresse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is the host activity cast in onAttach, which runs before any click can
                // happen.
                listener.onAddAdresse();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerAdresse);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        adapter = new AdresseAdapter(context);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Uses the fragment's typefaces. They are loaded in onCreateView before the adapter exists, so
     * every holder gets them.
     */
    class AdresseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvCompleteName;
        private TextView tvAdresse;

        private AdresseViewHolder(View v) {
            super(v);

            tvName = (TextView) v.findViewById(R.id.tvAdresseNom);
            tvCompleteName = (TextView) v.findViewById(R.id.tvAdresseNomPrenom);
            tvAdresse = (TextView) v.findViewById(R.id.tvAdresseAdresse);

            tvName.setTypeface(typefaceRegular);
            tvCompleteName.setTypeface(typefaceLight);
            tvAdresse.setTypeface(typefaceLight);
        }

        private void bind(AdresseV2 adresse) {
            tvName.setText(adresse.getName());
            // Both lines use the French locale and join two fields with a single space, e.g. first
            // name and last name into "Jean Dupont".
            tvCompleteName.setText(String.format(Locale.FRANCE, "%s %s", adresse.getFirstName(), adresse.getLastName()));
            tvAdresse.setText(String.format(Locale.FRANCE, "%s %s", adresse.getAddress(), adresse.getCity()));
        }
    }

    class AdresseAdapter extends RecyclerView.Adapter<AdresseViewHolder> {
        private LayoutInflater inflater;

        public AdresseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Reads the field at call time, so replacing the list in the fetch callback only needs
            // notifyDataSetChanged.
            return adresses.size();
        }

        @Override
        public AdresseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.recycler_panier_adresse, parent, false);
            return new AdresseViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AdresseViewHolder holder, final int position) {
            // The click listener captures this AdresseV2 instance, not the position, so a tap
            // reports the item as it was at bind time.
            final AdresseV2 adresse = adresses.get(position);

            holder.bind(adresse);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdresseClicked(adresse);
                }
            });
        }

        public void removeAt(int position) {
            // The list must shrink before notifyItemRemoved, because the adapter reads its count
            // from the same list.
            adresses.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows from the removed position onward, so each shifted row gets a click
            // listener for its new item.
            notifyItemRangeChanged(position, adresses.size());
        }
    }

    /**
     * The host activity implements this to open an address for editing and to start creating a new
     * one.
     */
    public interface AdresseListeInterface {
        void onAdresseClicked(AdresseV2 adresse);
        void onAddAdresse();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AdresseListeInterface) {
            listener = (AdresseListeInterface) context;
        } else {
            // Failing at attach time makes a host that does not implement the interface fail at
            // once, not on the first click.
            throw new ClassCastException(context.toString()
                    + " must implement AdresseListeInterface.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here, not in onCreateView, so the adapter and RecyclerView already exist when the
        // helper attaches.
        initSwipeActions();

        createLoadingDialog();
        // The dialog is dismissed in both the success and the failure callbacks.
        showLoading(true);

        String token = "Bearer " + session.getAuthToken();
        ComiteoClient.getApi().getAdresseListe(token, new Callback<List<AdresseV2>>() {
            @Override
            public void failure(RetrofitError error) {
                // A toast needs a context, so it is shown only while the fragment is attached.
                if (isAdded())
                    Toast.makeText(getContext(), "Erreur: " + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                showLoading(false);
            }

            @Override
            public void success(List<AdresseV2> adresseList, Response response) {
                // Swaps in the server's list instance; any later removeAt acts on this new list.
                adresses = adresseList;

                adapter.notifyDataSetChanged();
                showLoading(false);
            }
        });
    }
}
