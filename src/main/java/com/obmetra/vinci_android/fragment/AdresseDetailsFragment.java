/*
 * Shows a form for one address, either blank for a new address or prefilled from an existing
 * AdresseV2, and sends it to the server through ComiteoClient. newInstance sets the mode and the
 * address before any view exists. onCreateView binds the views, fonts and submit button, and
 * onActivityCreated builds the progress dialog and fills the inputs when editing. On submit,
 * validateFields checks the required inputs, buildAddressParams nests the non-empty values under
 * an "address" key, and the create or update call runs behind the progress dialog. handleResponse
 * then shows the server's field errors under the matching inputs, or goes back when the body
 * carries no errors.
 */
package com.obmetra.vinci_android.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.response.v2.AdresseV2;
import com.obmetra.vinci_android.response.v2.ErrorMessage;
import com.obmetra.vinci_android.util.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fr.comiteo.cngshop.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Fragment whose mode and target address come from newInstance through the two setters rather than
 * from arguments; all view fields are bound in onCreateView and are null before it runs.
 */
public class AdresseDetailsFragment extends Fragment {

    /**
     * Log tag used by every Log.i call in this class.
     */
    private final String tag="AdresseDetailsFragment";
    /**
     * Shared AppState instance; supplies the auth token and the user id sent with every create or
     * update request.
     */
    private final AppState session = AppState.getInstance();
    /**
     * Address being edited; read only when creating is false, by onActivityCreated for the prefill
     * and by submit for its id.
     */
    private AdresseV2 existingAddress = null;
    /**
     * Mode flag: true posts a new address and false updates existingAddress; it also picks the
     * title text in onCreateView.
     */
    private Boolean creating = false;

    /**
     * Loaded from assets in onCreateView; applyFonts sets it on the labels, error labels and
     * inputs.
     */
    private Typeface lightFont = null;
    /**
     * Used for the title and the submit button.
     */
    private Typeface regularFont = null;
    private Typeface boldFont = null;

    //Entetes

    private TextView tvCreer;//Texte creer une addresse
    private TextView tvNomAdresse;//Entete nom adresse application
    private TextView tvPrenom;//Entete prenom

    private TextView tvNom;//Entete nom
    private TextView tvAdresse;//Entete adresse
    private TextView tvAdresse2;//entete adresse 2

    private TextView tvDigicode;//Entete digicode
    private TextView tvCodePostal;//Entete code postal


    private TextView tvPays;//Entete pays
    private TextView tvRegion;//Entete region
    private TextView tvEtage;//Entete etage

    private TextView tvVille;//Entete ville
    private TextView tvTelephone;//Entete telephone
    private TextView tvSociete;//Entete societe

    //Messages d'erreur

    private TextView tvNomAdresseErr;//Erreur nom de l'adresse dans l'application
    private TextView tvPrenomErr;//Erreur prenom
    private TextView tvNomErr;//Erreur nom

    private TextView tvAdresseErr;//Erreur adresse
    private TextView tvAdresse2Err;//Erreur adresse 2
    private TextView tvDigicodeErr;//Erreur digicode

    private TextView tvCodePostalErr;//Erreur code postal
    private TextView tvPaysErr;//Erreur pays
    private TextView tvRegionErr;//Erreur region

    private TextView tvEtageErr;//Erreur etage
    private TextView tvVilleErr;//Erreur ville
    private TextView tvTelephoneErr;//Erreur telephone

    private TextView tvSocieteErr;//Erreur societe

    //Entrées

    private EditText etNomAdresse;//Nom adresse dans l'appli
    private EditText etPrenom;//Prenom
    private EditText etNom;//Nom

    private EditText etAdresse;//Adresse
    private EditText etAdresse2;//Adresse 2
    private EditText etDigicode;//Digicode

    private EditText etCodePostal;//Code postal
    private EditText etPays;//Pays
    private EditText etRegion;//Region

    private EditText etEtage;//Etage
    private EditText etVille;//Ville
    private EditText etTelephone;//Telephone

    private EditText etSociete;//Societe

    // Chargement
    private MaterialDialog progressDialog;

    /**
     * The thirteen error labels in the same order as the inputs; filled in onCreateView and hidden
     * all together before each validation and each server response.
     */
    private List<TextView> errorViews = null;
    /**
     * The eight inputs that must be non-empty before submit sends anything: address name, first
     * name, last name, address, zip code, country, city and phone.
     */
    private List<EditText> requiredInputs = null;
    /**
     * Background of the first input before any red border; a copy of it clears the error state
     * on each required input.
     */
    private Drawable defaultBackground = null;

    /* Constructeur */

    public AdresseDetailsFragment() {

    }

    /* Créer ou modifier une adresse */

    private void submit() {
        // When any required input is empty, nothing is sent and only the error dialog appears; the
        // red borders set by validateFields show which inputs are empty.
        if(validateFields()) {
            // Built before the dialog opens, so it holds the input values as they were at the
            // moment of the tap.
            Map<String, Map<String,String>> params = buildAddressParams();

            // Authorization header value: "Bearer " followed by the session's getAuthToken() value.
            String authToken = "Bearer " + session.getAuthToken();
            // handleResponse, or a failure with no response, hides this dialog again.
            setLoading(true);
            // The same user id is passed as a string to both the create and the update call.
            Log.i(tag, "Add user id: " + session.getUserId());
            // creating is unboxed here, so it must not be null.
            if(creating) {
                // Créer une adresse
                ComiteoClient.getApi().postAddressAdd(authToken, params,
                        String.valueOf(session.getUserId()),
                        new Callback() {
                            // The raw Callback delivers the result as an Object; it is cast to
                            // Response and passed on together with the HTTP response.
                            @Override
                            public void success(Object o, Response response) {
                                handleSuccess((Response) o, response);
                            }

                            // Only the first argument is used; handleResponse treats a body with
                            // no errors as success and goes back.
                            public void handleSuccess(Response response, Response response2) {
                                Log.i(tag, "address add success: "+response);
                                handleResponse(response);
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                Log.i(tag, "address add failure: "+retrofitError.getLocalizedMessage());
                                // An HTTP error status still carries a response, and its body goes
                                // through the same parsing as a success, so the server's field
                                // errors can be shown under the inputs.
                                if(retrofitError.getResponse() != null) {
                                    handleResponse(retrofitError.getResponse());
                                }
                                else {
                                    // With no response, handleResponse never runs, so the loading
                                    // dialog has to be hidden here before the error dialog is
                                    // shown.
                                    setLoading(false);
                                    showError("L'adresse n'a pas pu être envoyée.");
                                }
                            }
                        });
            } else {
                // Mettre à jour une adresse

                ComiteoClient.getApi().putAdresseUpdate(authToken, existingAddress.getId(), params, String.valueOf(session.getUserId()), new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        // Same flow as the create callback, for the update of existingAddress
                        // identified by its id.
                        handleSuccess((Response) o, response);
                    }

                    // Only the first argument is used; it goes to handleResponse exactly as on the
                    // create path.
                    public void handleSuccess(Response response, Response response2) {
                        Log.i(tag, "address update success: "+response);
                        handleResponse(response);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.i(tag, "address update failure: "+retrofitError.getLocalizedMessage());
                        // An HTTP error response is parsed for field errors just like a success
                        // body.
                        if(retrofitError.getResponse() != null) {
                            handleResponse(retrofitError.getResponse());
                        }
                        else {
                            // No response at all: the dialog is hidden here and a generic error is
                            // shown.
                            setLoading(false);
                            showError("L'adresse n'a pas pu être envoyée.");
                        }
                    }
                });
            }
        }
        else {
            // Shown whenever validateFields returns false; no request is made.
            showError("Champs obligatoires non remplis!");
        }
    }

    /**
     * Acts only while the fragment is attached, because a response can arrive after the user has
     * left and getActivity() would then return null.
     */
    private void goBack() {
        if(isAdded())
            getActivity().onBackPressed();
    }

    /**
     * Construire le json.
     */
    private Map<String, Map<String,String>> buildAddressParams() {
        // The result has a single key "address" holding the field values, e.g. {"address":
        // {"name": "Home", "city": "Lyon"}}.
        Map<String, Map<String,String>> params = new HashMap<String,Map<String,String>>();

        // Empty inputs are left out rather than sent as empty strings, so an optional field
        // cleared while editing is simply absent from the request.
        Map<String,String> paramsMap = new HashMap<String,String>();
        if(!etNomAdresse.getText().toString().isEmpty())
            paramsMap.put("name",etNomAdresse.getText().toString());
        if(!etPrenom.getText().toString().isEmpty())
            paramsMap.put("first_name",etPrenom.getText().toString());
        if(!etNom.getText().toString().isEmpty())
            paramsMap.put("last_name",etNom.getText().toString());
        if(!etAdresse.getText().toString().isEmpty())
            paramsMap.put("address",etAdresse.getText().toString());
        if(!etAdresse2.getText().toString().isEmpty())
            paramsMap.put("address2",etAdresse2.getText().toString());
        if(!etDigicode.getText().toString().isEmpty())
            paramsMap.put("digicode",etDigicode.getText().toString());
        if(!etCodePostal.getText().toString().isEmpty())
            paramsMap.put("zipcode",etCodePostal.getText().toString());
        if(!etPays.getText().toString().isEmpty())
            paramsMap.put("country",etPays.getText().toString());
        if(!etRegion.getText().toString().isEmpty())
            paramsMap.put("state",etRegion.getText().toString());
        if(!etEtage.getText().toString().isEmpty())
            paramsMap.put("floor",etEtage.getText().toString());
        if(!etVille.getText().toString().isEmpty())
            paramsMap.put("city", etVille.getText().toString());
        if(!etTelephone.getText().toString().isEmpty())
            paramsMap.put("phone",etTelephone.getText().toString());
        if(!etSociete.getText().toString().isEmpty())
            paramsMap.put("company",etSociete.getText().toString());

        // The inner keys are the same names handleResponse looks up under errors.children.
        params.put("address",paramsMap);

        return params;
    }

    /**
     * Nouvelle instance
     */
    public static AdresseDetailsFragment newInstance(AdresseV2 existingAddress, Boolean creating) {
        // When creating is false, a non-null address must be given, because onActivityCreated and
        // submit read existingAddress in that mode.
        AdresseDetailsFragment f = new AdresseDetailsFragment();
        // A null address is skipped, which leaves the field at its null default.
        if(existingAddress != null) {
            f.setExistingAddress(existingAddress);
        }
        // creating must be non-null, since it is unboxed in if tests in onCreateView, submit and
        // onActivityCreated.
        f.setCreating(creating);

        return f;
    }

    /**
     * Needs every view bound and errorViews built, which is why onCreateView calls it last.
     */
    private void applyFonts() {
        tvCreer.setTypeface(regularFont);

        // Field labels in the same order as the inputs below.
        List<TextView> textViews = Arrays.asList(
                tvNomAdresse,
                tvPrenom,
                tvNom,
                tvAdresse,
                tvAdresse2,
                tvDigicode,
                tvCodePostal,
                tvPays,
                tvRegion,
                tvEtage,
                tvVille,
                tvTelephone,
                tvSociete
        );

        List<EditText> dataViews = Arrays.asList(
                etNomAdresse,
                etPrenom,
                etNom,
                etAdresse,
                etAdresse2,
                etDigicode,
                etCodePostal,
                etPays,
                etRegion,
                etEtage,
                etVille,
                etTelephone,
                etSociete
        );

        for(TextView entrance : textViews)
            entrance.setTypeface(lightFont);

        // errorViews comes from the field, so it must be set before this loop runs.
        for(TextView error : errorViews)
            error.setTypeface(lightFont);

        for(EditText data : dataViews)
            data.setTypeface(lightFont);
    }

    /* Traiter la réponse : Succès ou échec */

    private void handleResponse(Response response) {
        // Hides the previous server errors and the dialog first, so every outcome below leaves the
        // dialog dismissed. A missing or empty body, or JSON without errors.children, counts as
        // success and goes back.
        for(TextView err : errorViews) err.setVisibility(View.GONE);
        setLoading(false);

        // A null body counts as success.
        if(response.getBody() != null) {
            // The body is cast to TypedByteArray and its bytes are decoded with the platform
            // default charset.
            String string = new String(((TypedByteArray) response.getBody()).getBytes());
            if(!string.isEmpty()) {
                Log.i(tag, "ki ena la dans: " + string);
                JSONObject json = null;
                JSONObject errors = null;
                JSONObject children = null;

                try {
                    List<ErrorMessage> errList = new ArrayList<>();

                    // A body that is not a JSON object throws JSONException; the catch shows its
                    // message and the form stays open.
                    json = new JSONObject(string);
                    // Record the errors JSON key.

                    if(json.has("errors")) errors = json.getJSONObject("errors");
                    // Expected shape: {"errors": {"children": {"city": {"errors": ["..."]},
                    // ...}}}; a missing level leaves the variable null.
                    if(errors != null && errors.has("children")) children = errors.getJSONObject("children");

                    // A key missing from children is skipped.
                    List<String> fields = Arrays.asList(
                            "first_name",
                            "last_name",
                            "address",
                            "address2",
                            "digicode",
                            "zipcode",
                            "country",
                            "state",
                            "floor",
                            "city",
                            "phone",
                            "company",
                            "name"
                    );

                    // Without both levels the response is taken as success and the fragment goes
                    // back.
                    if(errors != null && children != null) {
                        Log.i(tag, "children string: " + children.toString());
                        for(String str : fields) {
                            // opt returns null for a missing key, and instanceof is false for
                            // null, so absent fields fall through without a message.
                            Object obj = children.opt(str);
                            JSONObject field;
                            JSONArray messages;

                            if(obj instanceof JSONObject) {
                                // The child object is re-created from its string form before its
                                // errors are read.
                                field = new JSONObject(obj.toString());
                                // An object child without an "errors" array carries no message. Only
                                // the first message of each field is kept.
                                messages = field.optJSONArray("errors");
                                if(messages != null)
                                    if(messages.length() > 0) {
                                        // Example: "zipcode": {"errors": ["Too short", "Invalid"]}
                                        // gives ErrorMessage("zipcode", "Too short").
                                        String err = messages.getString(0);
                                        if(err != null)
                                            errList.add(new ErrorMessage(str, err));
                                    }
                            } else {
                                // Array children are only logged; they produce no message.
                                if(obj instanceof JSONArray)
                                    Log.i(tag,"str: "+str+" is an array: "+obj);
                            }
                        }

                        // If children exists but no field has a message, nothing is shown and the
                        // fragment stays on the form.
                        if(errList.size() > 0) {
                            for(ErrorMessage err : errList) {
                                // Titles come from the fields list above and each one has its own
                                // branch here; the match ignores case.
                                if(err.getTitle().equalsIgnoreCase("address")) {
                                    tvAdresseErr.setVisibility(View.VISIBLE);
                                    tvAdresseErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("address2")) {
                                    tvAdresse2Err.setVisibility(View.VISIBLE);
                                    tvAdresse2Err.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("city")) {
                                    tvVilleErr.setVisibility(View.VISIBLE);
                                    tvVilleErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("company")) {
                                    tvSocieteErr.setVisibility(View.VISIBLE);
                                    tvSocieteErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("country")) {
                                    tvPaysErr.setVisibility(View.VISIBLE);
                                    tvPaysErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("digicode")) {
                                    tvDigicodeErr.setVisibility(View.VISIBLE);
                                    tvDigicodeErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("first_name")) {
                                    tvPrenomErr.setVisibility(View.VISIBLE);
                                    tvPrenomErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("floor")) {
                                    tvEtageErr.setVisibility(View.VISIBLE);
                                    tvEtageErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("last_name")) {
                                    tvNomErr.setVisibility(View.VISIBLE);
                                    tvNomErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("name")) {
                                    tvNomAdresseErr.setVisibility(View.VISIBLE);
                                    tvNomAdresseErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("phone")) {
                                    tvTelephoneErr.setVisibility(View.VISIBLE);
                                    tvTelephoneErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("state")) {
                                    tvRegionErr.setVisibility(View.VISIBLE);
                                    tvRegionErr.setText(err.getMsg());
                                }
                                else if(err.getTitle().equalsIgnoreCase("zipcode")) {
                                    tvCodePostalErr.setVisibility(View.VISIBLE);
                                    tvCodePostalErr.setText(err.getMsg());
                                }
                            }
                         }

                    } else {
                        // Reached for a JSON body that lacks errors or errors.children.
                        goBack();
                    }
                } catch (JSONException e) {
                    // Parse failures are shown in a dialog; the error labels stay hidden because
                    // they were cleared at the top.
                    showError(e.getLocalizedMessage());
                }
            } else {
                Log.i(tag, "Li vide");
                // An empty body counts as success.
                goBack();
            }
        }
        else {
            Log.i(tag, "ici aussi li vide");
            // A null body counts as success.
            goBack();
        }
    }

    /**
     * Returns true only when all eight required inputs are non-empty. Text is not trimmed, so
     * input made only of spaces passes. Example: with phone empty, that input gets the red border
     * and the result is false.
     */
    private Boolean validateFields() {
        Boolean isFormValid = true;
        // Clears the server errors from the last response so they do not mix with this check.
        for(TextView err : errorViews) err.setVisibility(View.GONE);
        for(EditText input : requiredInputs) {
            if(input.getText().toString().isEmpty()) {
                // Every empty required input is marked, not just the first one, so the user sees
                // all of them at once.
                input.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.border_edittext_red));
                isFormValid = false;
            }
            else {
                // Each input gets its own drawable from the saved constant state, which clears a
                // red border left by an earlier attempt once the input is filled.
                input.setBackground(defaultBackground.getConstantState().newDrawable());
            }
        }

        return isFormValid;
    }

    /* Set loading */

    private void createLoadingDialog() {
        // Built in onActivityCreated, so setLoading works only after that callback has run;
        // progress(true, 0) gives an indeterminate spinner.
        progressDialog = new MaterialDialog.Builder(getContext())
                .title("Chargement en cours")
                .content("Veuillez patienter")
                .progress(true, 0)
                .build();
    }

    /**
     * Shows or hides the single dialog created once per view; it is called with true in submit and
     * with false on every response or network failure.
     */
    private void setLoading(Boolean isLoading) {
        if(isLoading)
            progressDialog.show();
        else
            progressDialog.dismiss();
    }

    private void showError(String msg) {
        // Skips the dialog when detached, since getContext() would then return null.
        if(!isAdded()) return;
        new MaterialDialog.Builder(getContext())
                .title("Erreur")
                .content(msg)
                .positiveText("Ok")
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_adresse_details, container, false);

        // Typefaces are read from the app's assets folder each time the view is created.
        lightFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf");
        regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Regular.ttf");
        boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Bold.ttf");

        // Bind les views

        tvCreer = (TextView) rootView.findViewById(R.id.tvCreer);
        tvNomAdresse = (TextView) rootView.findViewById(R.id.tvNomAdresse);
        tvPrenom = (TextView) rootView.findViewById(R.id.tvPrenom);
        tvNom = (TextView) rootView.findViewById(R.id.tvNom);
        tvAdresse = (TextView) rootView.findViewById(R.id.tvAdresse);
        tvAdresse2 = (TextView) rootView.findViewById(R.id.tvAdresse2);
        tvDigicode = (TextView) rootView.findViewById(R.id.tvDigicode);
        tvCodePostal = (TextView) rootView.findViewById(R.id.tvCodePostal);
        tvPays = (TextView) rootView.findViewById(R.id.tvPays);
        tvRegion = (TextView) rootView.findViewById(R.id.tvRegion);
        tvEtage = (TextView) rootView.findViewById(R.id.tvEtage);
        tvVille = (TextView) rootView.findViewById(R.id.tvVille);
        tvTelephone = (TextView) rootView.findViewById(R.id.tvTelephone);
        tvSociete = (TextView) rootView.findViewById(R.id.tvSociete);

        tvNomAdresseErr = (TextView) rootView.findViewById(R.id.tvNomAdresseErr);
        tvPrenomErr = (TextView) rootView.findViewById(R.id.tvPrenomErr);
        tvNomErr = (TextView) rootView.findViewById(R.id.tvNomErr);
        tvAdresseErr = (TextView) rootView.findViewById(R.id.tvAdresseErr);
        tvAdresse2Err = (TextView) rootView.findViewById(R.id.tvAdresse2Err);
        tvDigicodeErr = (TextView) rootView.findViewById(R.id.tvDigicodeErr);
        tvCodePostalErr = (TextView) rootView.findViewById(R.id.tvCodePostalErr);
        tvPaysErr = (TextView) rootView.findViewById(R.id.tvPaysErr);
        tvRegionErr = (TextView) rootView.findViewById(R.id.tvRegionErr);
        tvEtageErr = (TextView) rootView.findViewById(R.id.tvEtageErr);
        tvVilleErr = (TextView) rootView.findViewById(R.id.tvVilleErr);
        tvTelephoneErr = (TextView) rootView.findViewById(R.id.tvTelephoneErr);
        tvSocieteErr = (TextView) rootView.findViewById(R.id.tvSocieteErr);

        etNomAdresse = (EditText) rootView.findViewById(R.id.etNomAdresse);
        etPrenom = (EditText) rootView.findViewById(R.id.etPrenom);
        etNom = (EditText) rootView.findViewById(R.id.etNom);
        etAdresse = (EditText) rootView.findViewById(R.id.etAdresse);
        etAdresse2 = (EditText) rootView.findViewById(R.id.etAdresse2);
        etDigicode = (EditText) rootView.findViewById(R.id.etDigicode);
        etCodePostal = (EditText) rootView.findViewById(R.id.etCodePostal);
        etPays = (EditText) rootView.findViewById(R.id.etPays);
        etRegion = (EditText) rootView.findViewById(R.id.etRegion);
        etEtage = (EditText) rootView.findViewById(R.id.etEtage);
        etVille = (EditText) rootView.findViewById(R.id.etVille);
        etTelephone = (EditText) rootView.findViewById(R.id.etTelephone);
        etSociete = (EditText) rootView.findViewById(R.id.etSociete);

        // The title reflects the mode set through newInstance.
        if(creating)
            tvCreer.setText("Créer une adresse");
        else tvCreer.setText("Modifier une adresse");

        Button btn = (Button) rootView.findViewById(R.id.btEnvoyer);
        btn.setTypeface(regularFont);

        // Every tap runs the full validate-then-send path; nothing prevents a second tap while the
        // dialog is open, other than the dialog itself.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Same order as the inputs; applyFonts, validateFields and handleResponse walk this list.
        errorViews = Arrays.asList(
            tvNomAdresseErr,
            tvPrenomErr,
            tvNomErr,
            tvAdresseErr,
            tvAdresse2Err,
            tvDigicodeErr,
            tvCodePostalErr,
            tvPaysErr,
            tvRegionErr,
            tvEtageErr,
            tvVilleErr,
            tvTelephoneErr,
            tvSocieteErr
        );

        // Only these inputs are checked by validateFields; the others may be left empty.
        requiredInputs = Arrays.asList(
            etNomAdresse,
            etPrenom,
            etNom,
            etAdresse,
            etCodePostal,
            etPays,
            etVille,
            etTelephone
        );

        // Saved before any validation has changed a border, so it holds the untouched background
        // that validateFields restores.
        defaultBackground = etNomAdresse.getBackground();
        // Called last, after errorViews exists, because applyFonts iterates it.
        applyFonts();

        return rootView;
    }

    /**
     * Called from newInstance before the fragment is attached; onActivityCreated reads the value
     * when editing.
     */
    public void setExistingAddress(AdresseV2 address) {
        existingAddress = address;
    }

    /**
     * Called from newInstance; the value decides the title, the prefill and which request submit
     * makes.
     */
    public void setCreating(Boolean isCreating) {
        creating = isCreating;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog is created here, after the view exists, and before any submit can call
        // setLoading.
        createLoadingDialog();

        // Edit mode only: each input is filled when the matching value is non-null and non-empty,
        // otherwise it keeps the layout's default text.
        if (!creating) {
            if(existingAddress.getName() != null && !existingAddress.getName().isEmpty())
                etNomAdresse.setText(existingAddress.getName());
            if(existingAddress.getLastName() != null && !existingAddress.getLastName().isEmpty())
                etNom.setText(existingAddress.getLastName());
            if(existingAddress.getFirstName() != null && !existingAddress.getFirstName().isEmpty())
                etPrenom.setText(existingAddress.getFirstName());
            if(existingAddress.getAddress() != null && !existingAddress.getAddress().isEmpty())
                etAdresse.setText(existingAddress.getAddress());
            if(existingAddress.getAddress2() != null && !existingAddress.getAddress2().isEmpty())
                etAdresse2.setText(existingAddress.getAddress2());
            if(existingAddress.getDigicode() != null && !existingAddress.getDigicode().isEmpty())
                etDigicode.setText(existingAddress.getDigicode());
            if(existingAddress.getZipcode() != null && !existingAddress.getZipcode().isEmpty())
                etCodePostal.setText(existingAddress.getZipcode());
            if(existingAddress.getCountry() != null && !existingAddress.getCountry().isEmpty())
                etPays.setText(existingAddress.getCountry());
            if(existingAddress.getState() != null && !existingAddress.getState().isEmpty())
                etRegion.setText(existingAddress.getState());
            if(existingAddress.getFloor() != null && !existingAddress.getFloor().isEmpty())
                etEtage.setText(existingAddress.getFloor());
            if(existingAddress.getCity() != null && !existingAddress.getCity().isEmpty())
                etVille.setText(existingAddress.getCity());
            if(existingAddress.getPhone() != null && !existingAddress.getPhone().isEmpty())
                etTelephone.setText(existingAddress.getPhone());
            if(existingAddress.getCompany() != null && !existingAddress.getCompany().isEmpty())
                etSociete.setText(existingAddress.getCompany());

        }
    }
}
