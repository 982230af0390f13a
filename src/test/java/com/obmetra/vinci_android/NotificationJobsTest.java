/*
 * Robolectric tests for the notifications screen, the unread badge and push-message handling. All
 * run against StandInServer, which is started once per class and reset before each test. Tests
 * sign in with different accounts: home() types the credentials on the login screen and builds
 * home from the intent it starts, and openNotifications taps the bell. push() hands a Bundle
 * straight to NotificationsListenerService, and notificationManager() reads the notifications it
 * posted. The rules section tests NotificationAdapter and ApiHelper.formatIsoDateTime directly. It
 * pins the default time zone to Europe/Paris and restores it in a finally block.
 */
package com.obmetra.vinci_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ValueAnimator;
import com.obmetra.vinci_android.adapter.NotificationAdapter;
import com.obmetra.vinci_android.extend.NotificationsListenerService;
import com.obmetra.vinci_android.extend.RegistrationService;
import com.obmetra.vinci_android.extend.TokenRefreshListenerService;
import com.obmetra.vinci_android.httpclient.PushClient;
import com.obmetra.vinci_android.response.v2.NotificationDetail;
import com.obmetra.vinci_android.util.ApiHelper;
import com.obmetra.vinci_android.util.AppState;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.comiteo.cngshop.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.StandInServer;

/** The notifications screen, the unread badge and push messages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void resetData() {
        StandInServer.reset();
        // The main looper is reset between tests, dropping the frame message of any bar animation
        // an earlier test left running; the animator would then wait for it forever.
        ValueAnimator.clearAllAnimations();
    }

    @Test
    public void notificationsListPageAndTapMarksReadAndCancelsSystemNotification() {
        NotificationsActivity screen = openNotifications(home("alice", "alice2026").get());
        ListView list = screen.findViewById(R.id.lvNotifs);
        // The first page holds 10 notifications.
        TestSupport.waitUntil(() -> list.getCount() == 10);
        View first = list.getChildAt(0);
        assertEquals("Nouveaux séjours d'été en ligne.", text(first, R.id.tvTitreNotif));
        assertEquals("De: CSE Horizon", text(first, R.id.tvSenderNotif));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivPastille).getVisibility());

        // Selecting the last row loads the next page, which shows the "Chargement..." toast. The
        // total of 12 ends with the oldest message.
        list.setSelection(9);
        TestSupport.waitUntil(() -> list.getCount() == 12);
        assertEquals("Chargement...", ShadowToast.getTextOfLatestToast());
        assertEquals("Bienvenue dans l'application de votre CSE.", ((NotificationDetail) list.getItemAtPosition(11)).getContent());

        // The pushed message with id "12" is posted as system notification 12. Tapping the first
        // row afterwards must cancel it.
        push(message("CSE Horizon", "Nouveaux séjours d'été en ligne.", "12"));
        assertNotNull(notificationManager().getNotification(12));
        list.setSelection(0);
        // Runs pending main-looper work so the list is laid out again after scrolling to the top,
        // before child 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A tapped row hides its unread dot and shows the read date with the "Lu: " prefix.
        TestSupport.waitUntil(() -> list.getChildAt(0).findViewById(R.id.ivPastille).getVisibility() == View.INVISIBLE);
        assertTrue(text(list.getChildAt(0), R.id.tvDateNotif).startsWith("Lu: "));
        assertNull(notificationManager().getNotification(12));
    }

    @Test
    public void emptyListThenAdminSendsAndOtherUserSeesIt() {
        // An account with no notifications gets a MaterialDialog whose message says none were
        // received.
        openNotifications(home("carol", "carol2026").get());
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "Aucune notification reçue!".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));

        NotificationsActivity alice = openNotifications(home("alice", "alice2026").get());
        // The admin account sends a message to everyone through the send dialog's input and
        // positive button. A toast confirms the send.
        alice.findViewById(R.id.btMenuSendNotif).performClick();
        MaterialDialog send = (MaterialDialog) ShadowDialog.getLatestDialog();
        send.getInputEditText().setText("Réunion d'information jeudi.");
        send.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitUntil(() -> "Notification envoyée!".equals(ShadowToast.getTextOfLatestToast()));

        // Another account then sees the new message first among its 4, with the sender's full
        // name.
        ListView list = openNotifications(home("bob", "bob2026").get()).findViewById(R.id.lvNotifs);
        TestSupport.waitUntil(() -> list.getCount() == 4 && list.getChildCount() > 0);
        assertEquals("Réunion d'information jeudi.", text(list.getChildAt(0), R.id.tvTitreNotif));
        assertEquals("De: Alice Martin", text(list.getChildAt(0), R.id.tvSenderNotif));
    }

    @Test
    public void badgeShowsUnreadCountOnResume() {
        ActivityController<CategoriesActivity> home = home("bob", "bob2026");
        // This account starts with 2 unread notifications.
        waitForBadge(home.get(), "2");

        // Home is paused before the notifications screen opens, so resuming it later refreshes the
        // badge.
        home.pause();
        ListView list = openNotifications(home.get()).findViewById(R.id.lvNotifs);
        TestSupport.waitUntil(() -> list.getChildCount() == 3);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.waitUntil(() -> list.getChildAt(0).findViewById(R.id.ivPastille).getVisibility() == View.INVISIBLE);
        // After one row is marked read, resuming home lowers the badge to 1.
        home.resume();
        waitForBadge(home.get(), "1");
    }

    @Test
    public void pushTokenIsRegisteredAndMessagesShowAndRefreshTheBadge() {
        TestSupport.signIn("alice", "alice2026");
        // The admin's token is kept to send a message through the API later, after another account
        // has signed in.
        String aliceToken = AppState.getInstance().getAuthToken();
        Application application = RuntimeEnvironment.getApplication();
        // Clears earlier started services, so the next one taken is the registration started by
        // the second sign-in.
        shadowOf(application).clearStartedServices();
        // A null push token makes the sign-in start the registration service.
        AppState.getInstance().setPushToken(null);

        LoginActivity login = TestSupport.typeAndConnect("bob", "bob2026");
        Intent registration = shadowOf(application).getNextStartedService();
        Robolectric.buildService(RegistrationService.class, registration).create().startCommand(0, 1);
        // The service obtains the token asynchronously.
        TestSupport.waitUntil(() -> AppState.getInstance().getPushToken() != null);
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = TestSupport.follow(login);
        String device = "android:" + AppState.getInstance().getPushToken();
        // The device is stored on the server under the "android:" prefix.
        TestSupport.waitUntil(() -> StandInServer.devices(2).contains(device));
        waitForBadge(home, "2");

        // The Retrofit callback runs on another thread, so the status is passed back in an
        // AtomicInteger. A failure sets -1, which never ends the wait for 201.
        AtomicInteger status = new AtomicInteger();
        Map<String, Object> params = new HashMap<>();
        params.put("recipientsAll", true);
        params.put("content", "Réunion d'information jeudi.");
        PushClient.getApi().postNotifications("Bearer " + aliceToken, params, new Callback<Response>() {
            @Override
            public void success(Response body, Response response) {
                status.set(response.getStatus());
            }

            @Override
            public void failure(RetrofitError error) {
                status.set(-1);
            }
        });
        TestSupport.waitUntil(() -> status.get() == 201);
        // The push arrives as GCM would deliver it once the server has accepted the message. It is
        // posted under id 1001 and raises the badge to 3.
        push(message("Alice Martin", "Réunion d'information jeudi.", "1001"));
        Notification shown = notificationManager().getNotification(1001);
        assertEquals("Alice Martin", shadowOf(shown).getContentTitle().toString());
        assertEquals("Réunion d'information jeudi.", shadowOf(shown).getContentText().toString());
        waitForBadge(home, "3");

        // A token refresh must start the registration service again.
        Robolectric.buildService(TokenRefreshListenerService.class).create().get().onTokenRefresh();
        assertEquals(RegistrationService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
    }

    // ------------------------------------------------------------ rules

    @Test
    public void adapterShowsReadAndUnreadRows() {
        TimeZone saved = TimeZone.getDefault();
        // Pinning the zone makes the expected local times fixed; 17:45 at +0100 shows as 17:45 in
        // Paris in February.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            AppState.getInstance().setMenuColor("#1F4E79");
            Context context = RuntimeEnvironment.getApplication();
            Gson gson = new Gson();
            // Four rows: read with a valid date, explicitly unread, with no read field at all, and
            // read with a date in a format the parser does not accept.
            NotificationAdapter adapter = new NotificationAdapter(context, R.layout.adapter_notification, Arrays.asList(
                    gson.fromJson("{id: 1, content: 'Lue', senderName: 'CSE', read: true, readAt: '2026-02-18T17:45:00+0100'}", NotificationDetail.class),
                    gson.fromJson("{id: 2, content: 'Non lue', senderName: 'CSE', read: false, readAt: null}", NotificationDetail.class),
                    gson.fromJson("{id: 3, content: 'Sans état', senderName: 'CSE'}", NotificationDetail.class),
                    gson.fromJson("{id: 4, content: 'Date illisible', read: true, readAt: '18/02/2026'}", NotificationDetail.class)));
            int readColor = context.getResources().getColor(R.color.notifRead);
            int unreadColor = context.getResources().getColor(R.color.notifUnread);

            // A read row hides the dot, shows the formatted date and uses the read colour.
            View row = adapter.getView(0, null, new FrameLayout(context));
            assertEquals("Lue", text(row, R.id.tvTitreNotif));
            assertEquals("De: CSE", text(row, R.id.tvSenderNotif));
            assertEquals("Lu: 18/02/2026 17:45", text(row, R.id.tvDateNotif));
            assertEquals(View.INVISIBLE, row.findViewById(R.id.ivPastille).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.tvDateNotif).getVisibility());
            assertEquals(readColor, ((TextView) row.findViewById(R.id.tvTitreNotif)).getCurrentTextColor());

            // Reusing the read row as convertView checks that rebinding resets the read styling. A
            // missing read field is treated like unread.
            for (int position : new int[] {1, 2}) {
                row = adapter.getView(position, row, new FrameLayout(context));
                assertEquals(View.VISIBLE, row.findViewById(R.id.ivPastille).getVisibility());
                assertEquals(View.INVISIBLE, row.findViewById(R.id.tvDateNotif).getVisibility());
                assertEquals(unreadColor, ((TextView) row.findViewById(R.id.tvSenderNotif)).getCurrentTextColor());
            }

            // A read date that cannot be parsed gives empty text.
            row = adapter.getView(3, null, new FrameLayout(context));
            assertEquals("", text(row, R.id.tvDateNotif));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void formatIsoDateTimeShowsLocalTimeOrNull() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            ApiHelper helper = new ApiHelper();
            assertEquals("18/02/2026 17:45", helper.formatIsoDateTime("2026-02-18T17:45:00+0100"));
            // Worked example: 08:00 at +0000 is 10:00 in Paris in July, which is UTC+2. A time
            // with no offset, or a date in another format, gives null.
            assertEquals("01/07/2026 10:00", helper.formatIsoDateTime("2026-07-01T08:00:00+0000"));
            assertNull(helper.formatIsoDateTime("2026-02-18T17:45:00"));
            assertNull(helper.formatIsoDateTime("18/02/2026"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void messageWithoutTitleOrBodyShowsFallbackTextsAndADataOnlyOneNothing() {
        // Whether the title or the body is missing, the notification gets both fallback texts and
        // is posted under id 0 instead of the message id.
        for (Bundle message : Arrays.asList(message(null, "Corps", "5"), message("Titre", null, "6"))) {
            push(message);
            Notification shown = notificationManager().getNotification(0);
            assertEquals("Erreur reception titre", shadowOf(shown).getContentTitle().toString());
            assertEquals("Erreur reception message", shadowOf(shown).getContentText().toString());
            assertNull(notificationManager().getNotification(5));
            assertNull(notificationManager().getNotification(6));
        }

        // A message with only data and no notification bundle posts nothing. The single
        // notification left is the id-0 one, which the second loop pass replaced.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("content", "Réunion jeudi.");
        push(dataOnly);
        assertEquals(1, notificationManager().getAllNotifications().size());
    }

    @Test
    public void sendButtonShownToAdminsOnly() {
        // The send button is GONE for a non-admin account and visible for the admin account.
        assertEquals(View.GONE, openNotifications(home("bob", "bob2026").get()).findViewById(R.id.btMenuSendNotif).getVisibility());
        assertEquals(View.VISIBLE, openNotifications(home("alice", "alice2026").get()).findViewById(R.id.btMenuSendNotif).getVisibility());
    }

    // ------------------------------------------------------------ helpers

    /** Signs in through the launcher screen and opens the home screen it starts. */
    private static ActivityController<CategoriesActivity> home(String login, String password) {
        LoginActivity activity = TestSupport.typeAndConnect(login, password);
        // Waits until the login screen has started the home screen, then builds home from that
        // intent.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(CategoriesActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /** Taps the bell in the bottom bar and opens the screen it starts. */
    private static NotificationsActivity openNotifications(Activity home) {
        home.findViewById(R.id.ibNotifications).performClick();
        return (NotificationsActivity) TestSupport.follow(home);
    }

    /** Plays the push service: hands the message to the listener service as GCM would. */
    private static void push(Bundle message) {
        // Calls the listener directly with "gcm" as the sender, bypassing any real push delivery.
        Robolectric.buildService(NotificationsListenerService.class).create().get().onMessageReceived("gcm", message);
    }

    /**
     * Builds the message with the texts nested in a "notification" bundle. A null title or body
     * leaves its key out entirely.
     */
    private static Bundle message(String title, String body, String id) {
        Bundle notification = new Bundle();
        if (title != null) notification.putString("title", title);
        if (body != null) notification.putString("body", body);
        notification.putString("id", id);
        Bundle message = new Bundle();
        message.putBundle("notification", notification);
        return message;
    }

    private static org.robolectric.shadows.ShadowNotificationManager notificationManager() {
        // The shadow of the system NotificationManager, holding everything the app posted or
        // cancelled.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void waitForBadge(Activity screen, String count) {
        TestSupport.waitUntil(() -> {
            // Each poll advances the main looper by 500 ms so that delayed badge updates run. The
            // badge must show the count and its frame must be visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return count.equals(text(screen, R.id.tvBadge)) && screen.findViewById(R.id.flBadge).getVisibility() == View.VISIBLE;
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
