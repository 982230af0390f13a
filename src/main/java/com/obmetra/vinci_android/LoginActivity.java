/*
 * Runs the sign-in screen. It pre-fills the fields from saved preferences, posts the credentials
 * through AuthClient, and on success chains two more requests before choosing the first screen. A
 * successful login stores the token, user id, site URL, payload and page number in AppState and
 * saves the entered credentials. loadUserColors then reads the user's colors record, takes the
 * committee id from the last segment of its link, and fetches that committee. handleCommittee
 * copies the logo, site URL, colors and menus into AppState and starts the next activity.
 * setLoading swaps the progress bar with the buttons throughout, and each failure path hides the
 * bar again and shows a dialog.
 */
package com.obmetra.vinci_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.external.sdk.ActivitySdk;
import com.obmetra.vinci_android.extend.RegistrationService;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.httpclient.ApiHost;
import com.obmetra.vinci_android.httpclient.AuthClient;
import com.obmetra.vinci_android.httpclient.ComiteoAPI;
import com.obmetra.vinci_android.response.Committee;
import com.obmetra.vinci_android.response.LoginResponse;
import com.obmetra.vinci_android.response.UserColors;
import com.obmetra.vinci_android.util.AppState;
import com.squareup.okhttp.OkHttpClient;

import fr.comiteo.cngshop.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class LoginActivity extends Activity implements View.OnClickListener {

    String tag = "LoginActivity";
    EditText loginEditText;
    EditText passwordEditText;
    Button loginButton;
    Button forgotPasswordButton;
    Button cngSiteButton;
    ProgressBar progressBar;
    TextView instructionsTextView;
    /**
     * Holder shared with later screens, which read the token, payload, colors and menus written
     * during this login flow.
     */
    final AppState appState = AppState.getInstance();

    /**
     * Must run after setContentView, because every lookup here depends on the inflated layout. All
     * three buttons use this activity as their click listener, so onClick tells them apart by view
     * id.
     */
    private void initViews() {

        loginEditText = (EditText) findViewById(R.id.etIdentifiant);
        passwordEditText = (EditText) findViewById(R.id.etMDP);
        loginButton = (Button) findViewById(R.id.btConnexion);
        forgotPasswordButton = (Button) findViewById(R.id.btMDPoublier);
        cngSiteButton = (Button) findViewById(R.id.btSiteCNG);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        instructionsTextView = (TextView) findViewById(R.id.tvInstructions);

        // Fonty
        Typeface tfLight = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Light.ttf");
        Typeface tfBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Bold.ttf");

        // Fonty application
        loginEditText.setTypeface(tfBold);
        passwordEditText.setTypeface(tfBold);
        loginButton.setTypeface(tfBold);
        forgotPasswordButton.setTypeface(tfLight);
        instructionsTextView.setTypeface(tfLight);
        cngSiteButton.setTypeface(tfBold);

        // Listeners
        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        cngSiteButton.setOnClickListener(this);

        // The spinner starts hidden; setLoading shows it in place of the buttons while a request
        // runs.
        progressBar.setVisibility(View.INVISIBLE);

        // recover login and password
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("VinciSettings",MODE_PRIVATE);

        // Reads the same file and keys that saveCredentials writes, so the last successful login
        // pre-fills the form.
        String savedLogin = sharedPreferences.getString("login",null);
        String savedPassword = sharedPreferences.getString("password",null);

        // Both values must be present; if only one of them was saved, both fields stay empty.
        if (savedLogin != null && savedPassword != null){
            loginEditText.setText(savedLogin);
            passwordEditText.setText(savedPassword);
        }

        // selection color
        loginEditText.getBackground().setColorFilter(getResources().getColor(R.color.button),PorterDuff.Mode.SRC_ATOP);
        // SRC_ATOP tints each field's background drawable with the button color and keeps the
        // drawable's shape.
        passwordEditText.getBackground().setColorFilter(getResources().getColor(R.color.button),PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Called only from the committee success callback, which has already hidden the spinner, so
     * this setLoading call repeats that step.
     */
    private void handleCommittee(Committee committee){

        setLoading(false);

        // Any exception while copying committee fields is only logged. Navigation below still runs
        // with whatever AppState values were set before the exception.
        try{
            if (committee.getLogo() != null)
                appState.setLogoUrl(committee.getLogo().getReference());
            // Page 1 comes from login when the client's getMkt flag is false. In that case the
            // site URL from login is cleared and is replaced only if the committee has a link, so
            // page 1 without a committee link ends with a null site URL. Page 2 keeps the URL from
            // login.
            if (appState.getPage() == 1) {
                appState.setSiteUrl(null);
            }
            // Fixed default colors are written first, so the theme colors below replace them only
            // when present.
            appState.setMenuColor("#4095D3");
            appState.setButtonColor("#4095D3");

            if (appState.getPage() == 1 && committee.getUrlSiteCe() != null && committee.getUrlSiteCe().getLink() != null)
                appState.setSiteUrl(committee.getUrlSiteCe().getLink());

            if (committee.getTheme() != null && committee.getTheme().getMenuColor() != null)
                appState.setMenuColor(committee.getTheme().getMenuColor());

            if (committee.getTheme() != null && committee.getTheme().getButtonColor() != null)
                appState.setButtonColor(committee.getTheme().getButtonColor());

            appState.setMenus(committee.getMenu());

        }
        catch (Exception e){
            Log.i(tag,"EXCEPTION: " + e.getLocalizedMessage());
        }

        // Écran de départ selon l'identifiant de l'application
        if ("org.provider.storeapp".equalsIgnoreCase("com.provider.clientalpha")) {

            // Each branch opens a different first screen. The beta branch stores a menu URL in
            // AppState before opening the web view, and the gamma branch passes fromListe as
            // false.
            startActivity(new Intent(getApplicationContext(),ArticlesActivity.class));
        }
        else if ("org.provider.storeapp".equalsIgnoreCase("com.provider.clientbeta")) {


            appState.setMenuUrl("/content/view/full/1582447");
            startActivity(new Intent(getApplicationContext(), DynamicWebviewActivity.class));
        }
        else if ("org.provider.storeapp".equalsIgnoreCase("com.provider.clientgamma")) {
            Intent intent = new Intent(getApplicationContext(),ArticleFicheActivity.class);
            intent.putExtra("fromListe",false);
            startActivity(intent);
        }
        else {
            startActivity(new Intent(getApplicationContext(), CategoriesActivity.class));
        }
    }

    /**
     * True shows the spinner and removes both buttons from the layout with GONE, so they can't be
     * tapped during a request. False reverses this. The site button is not touched.
     */
    private void setLoading(Boolean loading){
        if (loading){
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            forgotPasswordButton.setVisibility(View.GONE);

        }
        else{
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            forgotPasswordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a cancelable dialog whose one Ok button cancels it. Any exception from building or
     * showing the dialog is only logged.
     */
    private void showError(String error){
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Erreur");
            alert.setMessage(error);

            alert.setCancelable(true);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.create().show();
        }
        catch (Exception e){
            Log.i(tag,"Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Takes the map built in onClick. On success the spinner stays on, because loadUserColors
     * continues the chain; only the exception path hides it here.
     */
    private void login(Map params){

        AuthClient.getApi().postLogin(params, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {

                try {
                    AppState appState = AppState.getInstance();
                    appState.setAuthToken(loginResponse.getToken());
                    // A null anywhere in the payload chain throws here and lands in the catch,
                    // which hides the spinner and shows the exception message.
                    appState.setUserId(loginResponse.getPayload().getUser().getId());
                    appState.setSiteUrl(loginResponse.getPayload().getClient().getUrlSiteCe());
                    appState.setPayload(loginResponse.getPayload());

                    // A true getMkt selects page 2 and a false one selects page 1; handleCommittee
                    // later treats page 1 specially for the site URL.
                    if (loginResponse.getPayload().getClient().getMkt())
                        appState.setPage(2);
                    else
                        appState.setPage(1);

                    // Called only after AppState holds the new token and page, and before the
                    // follow-up requests.
                    ComiteoClient.refreshEndpoint();

                    // Credentials are saved only after a successful response, so a failed login
                    // keeps the previously saved pair.
                    saveCredentials();
                    loadUserColors();

                }
                catch (Exception e){

                    setLoading(false);
                    showError(e.getLocalizedMessage());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                String errorMsg = error.getLocalizedMessage();

                // A 401 replaces the library message with a fixed wrong-credentials text. Any
                // other error, including one with no response, shows the library message.
                if (error.getResponse() != null && error.getResponse().getStatus() == 401)
                    errorMsg = "Identifiant ou mot de passe incorrect.";

                showError(errorMsg);
                setLoading(false);

            }
        });
    }

    /**
     * Hides the soft keyboard using the window token of each field.
     */
    private void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(loginEditText.getWindowToken(),0);
        inputManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(),0);
    }

    /**
     * Writes the current field text under the keys initViews reads. apply commits the change in
     * the background. The same values are also copied into AppState.
     */
    private void saveCredentials(){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("VinciSettings",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login",loginEditText.getText().toString());
        editor.putString("password",passwordEditText.getText().toString());
        editor.apply();
        appState.setLogin(loginEditText.getText().toString());
        appState.setPassword(passwordEditText.getText().toString());
    }

    /**
     * Builds a separate Retrofit adapter on a new OkHttpClient on every call, with logging off.
     * The Bearer token is built once and reused for the nested committee request.
     */
    private void loadUserColors(){
        final String token = "Bearer " + appState.getAuthToken();

        OkHttpClient client = new OkHttpClient();
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(ApiHost.of("https://api.provider.example/api/provider/v1"))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(client))
                .build();

        final ComiteoAPI comiteoAPI = adapter.create(ComiteoAPI.class);

        comiteoAPI.getUserColors(token, appState.getUserId(), new Callback<UserColors>() {
            @Override
            public void success(UserColors userColors, Response response) {
                try {

                    // The committee id is the last path segment of the ce link, so a link ending
                    // in a/b/42 gives 42. split drops trailing empty strings, so a trailing slash
                    // still yields the last non-empty segment. A null ce goes to the error branch,
                    // and a null link throws into the catch.
                    if (userColors.getCe() != null && userColors.getCe().getLink().length() > 0){
                        String ce_link =  userColors.getCe().getLink();
                        String idArray[] = ce_link.split("/");


                        if (idArray.length > 0){
                            String committeeId = idArray[idArray.length - 1];
                            // The id is stored before the committee request, so it is kept even if
                            // that request fails.
                            appState.setCommitteeId(committeeId); //sauvegarde

                            comiteoAPI.getCommittee(token, committeeId, new Callback<Committee>() {
                                @Override
                                public void success(Committee committee, Response response) {
                                    setLoading(false);
                                    handleCommittee(committee);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    setLoading(false);
                                    showError(error.getLocalizedMessage());
                                }
                            });
                        }

                    }
                    else {
                        setLoading(false);
                        showError("Le comité n'a pas pu être récupéré.");
                    }
                }
                catch (Exception e){
                    setLoading(false);
                    showError(e.getLocalizedMessage());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // A failed colors request sets page 2 in AppState, replacing the value login
                // chose, before the error is shown.
                appState.setPage(2);

                setLoading(false);
                showError(error.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()){
            case R.id.btConnexion:
                // The spinner appears before validation; the empty-field branch hides it again
                // after showing the error.
                setLoading(true);

                // Both fields must be non-empty. Nothing is trimmed, so spaces count as content.
                if (loginEditText.getText().toString().length() > 0 &&
                        passwordEditText.getText().toString().length() > 0) {
                    hideKeyboard();

                    Map<String, Object> param = new HashMap<>();
                    param.put("login", loginEditText.getText().toString());
                    param.put("password", passwordEditText.getText().toString());

                    login(param);
                }

                else {
                    hideKeyboard();
                    showError("Identifiant et Mot de passe obligatoire!");
                    setLoading(false);
                }

                break;

            case R.id.btMDPoublier:

                // Both link buttons hand a fixed URL to an app that handles ACTION_VIEW.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.provider.example/user/forgotpassword"));
                startActivity(intent);

                break;

            case R.id.btSiteCNG:

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.provider.example"));
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    /**
     * initViews must follow setContentView. The SDK object is created before its static start
     * call. The registration service starts each time this screen is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();

        new ActivitySdk(this);
        ActivitySdk.start();

        Intent intent = new Intent(this,RegistrationService.class);
        startService(intent);

    }

    /**
     * Starts the two-second timer in MyApplication. If no activity stops it within that time,
     * inBackground becomes true.
     */
    @Override
    public void onPause() {
        super.onPause();
        MyApplication myApp = (MyApplication) this.getApplication();
        myApp.startBackgroundTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState appState = AppState.getInstance() ;
        Log.i(tag,"token: " + (appState.getAuthToken() != null ? "set" : "none"));
        MyApplication myApp = (MyApplication) this.getApplication();
        // The flag is read before stopBackgroundTimer clears it, so the log reflects only the
        // pause that just ended.
        if (myApp.inBackground) {
            Log.i(tag, "app was in background");
        }
        myApp.stopBackgroundTimer();
    }

}
