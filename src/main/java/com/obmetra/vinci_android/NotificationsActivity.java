/*
 * Lists the user's push notifications page by page, marks a notification as read when it is
 * tapped, and lets admins broadcast a new one. Pages come from PushClient and are appended to the
 * notifications list that NotificationAdapter displays. The first page also supplies the total
 * count, which the scroll listener compares with loadedCount to decide whether to ask for another
 * page. onCreate must build the loading dialog before initViews, because initViews starts the
 * first request, which shows that dialog. Every request sends the AppState token as a Bearer
 * header.
 */
package com.obmetra.vinci_android;

import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.adapter.NotificationAdapter;
import com.obmetra.vinci_android.httpclient.PushClient;
import com.obmetra.vinci_android.response.v2.NotificationDetail;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.ApiHelper;

import fr.comiteo.cngshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class NotificationsActivity extends CustomMenuActivity implements AdapterView.OnItemClickListener {

    private final String tag = "NotificationsActivity";
    private final AppState appState = AppState.getInstance();

    private RelativeLayout backgroundLayout;
    private ListView notificationsList;
    private MaterialDialog loadingDialog;
    private NotificationAdapter adapter;
    private int backgroundColor;
    /**
     * The same list object is given to the adapter; each change to it is followed by
     * notifyDataSetChanged.
     */
    private List<NotificationDetail> notifications = new ArrayList<>();
    /**
     * totalCount comes from the first page's response. loadedCount is an estimate that grows by 9
     * per requested page and is capped at totalCount.
     */
    private int totalCount = 0;
    private int loadedSize = 0;
    private int loadedCount = 0;

    private void showError(String error){
        try {
            new MaterialDialog
                    .Builder(this)
                    .title("Erreur")
                    .content(error)
                    .positiveText("Ok")
                    .show();
        }
        catch (Exception e){
            Log.i(tag,"Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Runs only for page 1, after its items have been appended, so both counters start at the size
     * of the first page.
     */
    private void handleFirstPage(Response response){

        ApiHelper paginationHelper = new ApiHelper();
        totalCount = paginationHelper.parseTotalCount(response);
        Log.i(tag, "noooombre de produits: " + totalCount);

        loadedSize = notifications.size();
        loadedCount = notifications.size();
        Log.i(tag, "noooombre listenotifs: " + notifications.size());

        // A total of 0 shows an empty-list message.
        if (totalCount == 0)
            showError("Aucune notification reçue!");
    }

    private void loadNotifications(final int page) {

        // Page 1 uses the loading dialog; later pages show only a short toast, so scrolling
        // continues. Success and failure both dismiss the dialog.
        if (page > 1)
            Toast.makeText(this, "Chargement...", Toast.LENGTH_SHORT).show();
        else
            loadingDialog.show();

        String token = "Bearer " + appState.getAuthToken();

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);

        PushClient.getApi().getNotifications(token, params, new Callback<List<NotificationDetail>>() {

            @Override
            public void success(List<NotificationDetail> notificationDetails, Response response) {
                loadingDialog.dismiss();

                // Items are appended in server order. A null body adds nothing, but page 1 still
                // reads the total from the response.
                if (notificationDetails != null) {

                    for(NotificationDetail notif : notificationDetails)
                        notifications.add(notif);

                    adapter.notifyDataSetChanged();
                }

                if (page == 1) {
                    handleFirstPage(response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed page is only logged; the scroll listener has already raised loadedCount
                // for it.
                loadingDialog.dismiss();
                Log.i(tag, "error: " + error.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends the text to all recipients as a push notification. In the callback, the first Response
     * is the converted body and the second is the raw HTTP response, which is the one checked.
     */
    private void postNotification(String content){

        loadingDialog.show();

        String token = "Bearer " + appState.getAuthToken();

        Map<String, Object> params = new HashMap<>();
        params.put("recipientsAll", true);
        params.put("content", content);
        params.put("deliveryMethod", "notification_push");

        PushClient.getApi().postNotifications(token, params, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                loadingDialog.dismiss();

                if (response2 != null) {
                    // Only status 201 counts as sent. Any other status on the success path shows
                    // the body bytes as the message, or a fixed text when there is no body.
                    if (response2.getStatus() == 201) { // Success
                        Toast.makeText(getApplicationContext(), "Notification envoyée!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        String errorMessage = "Notification non envoyée!";

                        if(response2.getBody() != null && response2.getBody().toString() != null) {
                            errorMessage = new String(((TypedByteArray) response2.getBody()).getBytes());
                        }

                        showError(errorMessage);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loadingDialog.dismiss();
                showError(error.getLocalizedMessage());
                Log.i(tag, "Error post notification: " + error.getLocalizedMessage());

            }
        });

    }

    /**
     * Binds the adapter to the list that the load callbacks append to, then requests page 1.
     * notifButton is inherited; it becomes visible only for admins, but its click listener is set
     * for everyone.
     */
    private void initViews() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlNotifBackground);

        notificationsList = (ListView) findViewById(R.id.lvNotifs);
        adapter = new NotificationAdapter(getApplicationContext(), R.layout.adapter_notification, notifications);

        notificationsList.setAdapter(adapter);
        notificationsList.setOnItemClickListener(this);

        loadNotifications(1);

        showNotifButtonIfAdmin();

        // listener pour bouton accessible par admin
        notifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendDialog();
            }
        });
    }

    /**
     * Indeterminate progress dialog, built once and reused by every request.
     */
    private void createLoadingDialog(){

        loadingDialog = new MaterialDialog
                .Builder(this)
                .title("Chargement")
                .content("Merci de patienter...")
                .progress(true, 0)
                .build();
    }

    private void showNotifButtonIfAdmin(){

        // Needs the payload stored at login. The button is shown only when roles exist and
        // getLegacyAdmin is true; otherwise it keeps its layout visibility.
        if (appState.getPayload().getRoles() != null && appState.getPayload().getRoles().getLegacyAdmin()){
            notifButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the page the listener passes while the estimate is below the total. Example: total
     * 25 with a first page of 9 gives loadedCount 9. The next two calls raise it to 18, then to
     * 27, which is capped to 25, and no further pages load after that.
     */
    private void setupScrollListener(){
        notificationsList.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                if (loadedCount >= totalCount){
                    Log.i(tag,"xxx must not load more");
                }
                else if (loadedCount < totalCount) {
                    loadedCount += 9;
                    if (loadedCount >= totalCount)
                        loadedCount = totalCount;
                    loadNotifications(page);
                }
            }
        });
    }

    /**
     * Posting happens in the input callback, where empty or null input sends nothing. The
     * onPositive handler only logs.
     */
    public void showSendDialog(){
        new MaterialDialog.Builder(NotificationsActivity.this)
                .title("Envoyer une notification à vos salariés")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input("Notification", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {

                        Log.i(tag, "charsequence input...: " + charSequence);

                        if (charSequence != null && charSequence.length() > 0)
                            postNotification(charSequence.toString());
                    }
                })
                .positiveText("Envoyer")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Log.i(tag, "bouton envoyer clicked");
                    }
                })
                .negativeText("Annuler")
                .cancelable(true)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        createLoadingDialog();
        initViews();
        setupScrollListener();

        // Couleurs
        if (appState.getMenuColor() != null && appState.getMenuColor().length() > 0){
            backgroundColor = Color.parseColor(appState.getMenuColor());
            backgroundLayout.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // On envoie un patch pour dire que cette notification a été lu
        NotificationDetail notificationDetail = notifications.get(position);

        // Tapping an already-read item does nothing. Otherwise an empty patch marks it as read on
        // the server, and the returned object replaces the item at the same position.
        if (!notificationDetail.getRead())
        {
            loadingDialog.show();

            String token = "Bearer " + appState.getAuthToken();

            PushClient.getApi().patchNotifications(token, Integer.toString(notificationDetail.getId()), new HashMap<>(), new Callback<NotificationDetail>() {
                @Override
                public void success(NotificationDetail notification, Response response) {

                    loadingDialog.dismiss();
                    // Depends on the list keeping the same order until the response arrives,
                    // because position was captured at the time of the tap.
                    notifications.remove(position);
                    notifications.add(position, notification);
                    adapter.notifyDataSetChanged();

                    try {
                        // Cancels the status-bar notification whose id equals this notification's
                        // id; failures there are only logged.
                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        mNotifyMgr.cancel(notification.getId());
                    }
                    catch (Exception e){
                        Log.i(tag, "Remove notif exception: " + e.getLocalizedMessage());
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    loadingDialog.dismiss();
                    Log.i(tag, "Error patch notification: " + error.getLocalizedMessage());
                }
            });
        }
    }
}
