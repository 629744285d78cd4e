/*
 * Builds a sign-up form at runtime from the layout model in the loaded mobile config, in one step
 * or in two steps, adding an edit text or checkbox to one LinearLayout for each model entry. On
 * submit, entered values are validated, then gathered into the jsonObjects map through
 * storeFormValue and storeFormCheckValue, keyed by object name. buildRequestBody folds that map
 * into one nested JSON body, which sendSignUpRequest posts. In two-step mode the first submit is
 * sent only when the partial sign-up checkbox is checked, and the reply's accountFound flag picks
 * the next screen. A reply without that flag saves session, profile and cookies and finishes with
 * RESULT_OK.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.CompletionCallback;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FormCheckBox;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FormField;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SignUpLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SignUpResponse;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseActivity;
import com.calvafen.mobile.consumer.ui.misc.DatePickerFragment;
import com.calvafen.mobile.consumer.util.FontManager;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CompletionCallback supplies onComplete, which ends the screen after a successful sign-up;
 * DateSelectedListener lets the date picker write its date back into pendingDateField.
 */
public class MerchantSignUpActivity extends AbstractLoginActivity implements CompletionCallback, DatePickerFragment.DateSelectedListener {
    public static final CalvaFenLogger logger = new CalvaFenLogger(MerchantSignUpActivity.class);

    private LinearLayout dynamicSignUpLayout;
    private SignUpLayoutModel signUpLayout;

    private TextView signUpButton;
    private TextView consentTextView;

    private AppCompatEditText pendingDateField;   //date field that needs date value after date is chosen
    private Date selectedDate;
    private String pendingRequestTag = null;    //tag of the pending sign up request, used to cancel it
    private boolean privacyPolicyAccepted = true;

    /**
     * Index i matches fullFormCheckBoxes index i; entries start true because full-form checkboxes
     * start checked.
     */
    private List<Boolean> fullFormCheckStates = new ArrayList<>();  //keeps track of state of checkboxes in the view

    /**
     * Index i matches partialFormCheckBoxes index i; entries start false because partial
     * checkboxes start unchecked.
     */
    private List<Boolean> partialFormCheckStates = new ArrayList<>(); //keep track of state of checkboxes in partial form

    private String email =""; //used as default user id if none is provided
    private String userId = ""; // email or username... used to check against database

    private String pendingText = "";
    private List<FormField> fullFormFields = new ArrayList<>();
    /**
     * Holds the fields shown on the partial screen, plus the deferred password fields once
     * buildCompleteForm runs; createEditText and the alias check both read their edit texts after
     * the views leave the layout.
     */
    private List<FormField> visibleFormFields = new ArrayList<>();
    /**
     * Password fields from non-main screens, held back until the reply reports an existing
     * account.
     */
    private List<FormField> deferredPasswordFields = new ArrayList<>();
    private List<FormCheckBox> fullFormCheckBoxes = new ArrayList<>();
    private List<FormCheckBox> partialFormCheckBoxes = new ArrayList<>();

    /**
     * Position in partialFormCheckBoxes of the checkbox whose cType equals the layout's partial
     * sign-up check field; -1 when there is none.
     */
    private int partialSignUpCheckIndex = -1;
    /**
     * Set before the full form is rebuilt after the partial step, so createEditText copies text
     * the user already typed.
     */
    private boolean rebuildingForm = false;

    /**
     * Maps a top-level key to a plain value, or an object name to a JSONObject of keys grouped
     * under it; no code here removes entries, so values from earlier submits stay in it.
     */
    private Map jsonObjects = new HashMap();

    /**
     * Replaced by each buildRequestBody call and then posted by sendSignUpRequest.
     */
    private JSONObject requestBody = new JSONObject();
    /**
     * Key of the object currently at the top of the nesting chain in buildRequestBody; empty when
     * no chain is open.
     */
    private String lastJsonKey = "";
    private String passwordObjectName = ""; //to be used as object name for storeFormValue()

    /**
     * super.onCreate runs first so the font factory and theme are in place before this layout is
     * inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //in case mobileConfig tag clicked on quickly, before response is ready
        if (MobileConfigManager.getInstance().getConfig() == null) {
            ToastUtils.showMessageRes(R.string.ui_misc_wait_for_mobile_config_problem_label);
            // Returns right after finish so nothing below reads the null config.
            finish();
            return;
        }

        //getting the sign up form layout
        signUpLayout = MobileConfigManager.getInstance().getConfig().getSignUpLayout();

        setContentView(R.layout.activity_login_merchant_sign_up);

        // Must follow setContentView, because findViewById only finds views of the inflated
        // layout.
        bindViews();

        dynamicSignUpLayout = (LinearLayout) findViewById(R.id.dynamic_signup_layout);

        //based on type of sign up, either builds partial form or full form
        if (signUpLayout.isTwoStepSignUp()) {
            // Two-step mode starts with the partial screen; the full form or the password fields
            // come after the first reply.
            setupTwoStepForm();
        } else {
            buildSignUpForm();
        }
        // A date picker restored with the screen fills the field it was opened for.
        if (savedInstanceState != null && dynamicSignUpLayout.getChildAt(
                savedInstanceState.getInt("pendingDateField", -1)) instanceof AppCompatEditText) {
            // The index saved in onSaveInstanceState is looked up in the freshly built form, so it
            // relies on the form being rebuilt with its children in the same order.
            pendingDateField = (AppCompatEditText) dynamicSignUpLayout.getChildAt(
                    savedInstanceState.getInt("pendingDateField"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dynamicSignUpLayout != null) {
            // indexOfChild gives -1 when pendingDateField is null or not in the layout, and
            // getChildAt(-1) then returns null, so onCreate restores nothing.
            outState.putInt("pendingDateField", dynamicSignUpLayout.indexOfChild(pendingDateField));
        }
    }

    //method that builds 2 step sign up by adding views to the layout of partial form, meant to be used in one pass
    private void setupTwoStepForm() {
        //the two step sign up shows a continue button first

        signUpButton.setText(signUpLayout.getContinueButtonText());

        // On the partial screen the button validates and submits only the partial fields.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPartialForm();
            }
        });

        //First show the views on partial screen, password fields are deferred
        for (FormField field : signUpLayout.getFields()) {
            // Any field whose screen name is not "main" belongs on this first screen.
            if (!field.getScreenName().equals("main")) {
                // A field counts as a password by ftype or by aType, so an alias of password type
                // is deferred as well.
                if (field.getFtype().equals("password") || field.getAType().equals("password")) {
                    deferredPasswordFields.add(field);
                    // The last non-empty object name among deferred passwords wins; it is later
                    // used to group the user id with the password.
                    if (!field.getObjectName().isEmpty())
                        passwordObjectName = field.getObjectName();
                } else {
                    AppCompatEditText editText = createEditText(field);
                    field.setAssociatedEText(editText);
                    visibleFormFields.add(field);
                    dynamicSignUpLayout.addView(editText);
                }
            }
        }

        //then show checkboxes on the partial screen
        for (FormCheckBox cb : signUpLayout.getcBoxes()) {
            if (!cb.getScreenName().equals("main")) {
                // Taken before the add, so the size equals the position this checkbox is about to
                // get.
                if (signUpLayout.getPartialSignUpCheckField().equals(cb.getcType()))
                    partialSignUpCheckIndex = partialFormCheckBoxes.size();
                final AppCompatCheckBox checkbox = createCheckBox(cb, true);
                cb.setAssociatedCheckBox(checkbox);
                // Starts false to match the unchecked state given by createCheckBox(cb, true).
                partialFormCheckStates.add(new Boolean(false));
                partialFormCheckBoxes.add(cb);
                dynamicSignUpLayout.addView(checkbox);

                // Captured as final so the listener below writes to this checkbox's own slot in
                // partialFormCheckStates.
                final int index = partialFormCheckBoxes.indexOf(cb);
                // Zero clears any background, including the red border left by a failed submit.
                checkbox.setBackgroundResource( 0 );

                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Keeps the state list in step with the checkbox so submitPartialForm can
                        // read it by index.
                        if (index < partialFormCheckStates.size()) {
                            partialFormCheckStates.set(index, isChecked);
                        }
                        checkbox.setBackgroundResource( 0 );
                    }
                });
            }
        }
    }

    //builds and displays the deferred form after first request
    private void buildCompleteForm() {
        // The button now submits only the deferred password fields.
        signUpButton.setText(signUpLayout.getSignUpButtonText());

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDeferredForm();
            }
        });

        // The caller has already cleared the layout, so only these fields are shown; adding them
        // to visibleFormFields lets an alias field be compared with them.
        for (FormField field : deferredPasswordFields) {
            AppCompatEditText editText = createEditText(field);
            field.setAssociatedEText(editText);
            dynamicSignUpLayout.addView(editText);
            visibleFormFields.add(field);
        }
    }


    //method that loops over all fields to build the ui, also sets the consent text
    private void buildSignUpForm() {

        // The button submits the whole form through submitSignUpForm.
        signUpButton.setText(signUpLayout.getSignUpButtonText());

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignUpForm();
            }
        });

        //first pass over the form creates the textfields
        for (FormField field : signUpLayout.getFields()) {
            // Every field whose screen name is not "partial" goes here, "main" fields included;
            // when rebuilding, createEditText fills in matching partial entries.
            if (!field.getScreenName().equals("partial")) {
                AppCompatEditText editText = createEditText(field);
                field.setAssociatedEText(editText);
                dynamicSignUpLayout.addView(editText);
                fullFormFields.add(field);
            }
        }

        // Full-form checkboxes start checked, and their states start true to match.
        for (FormCheckBox cb : signUpLayout.getcBoxes()) {
            if (!cb.getScreenName().equals("partial")) {
                final AppCompatCheckBox checkbox = createCheckBox(cb, false);
                cb.setAssociatedCheckBox(checkbox);
                fullFormCheckStates.add(new Boolean(true));
                fullFormCheckBoxes.add(cb);
                dynamicSignUpLayout.addView(checkbox);
                final int index = fullFormCheckBoxes.indexOf(cb);

                checkbox.setBackgroundResource( 0 );

                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (index < fullFormCheckStates.size()) {
                            fullFormCheckStates.set(index, isChecked);
                        }
                        checkbox.setBackgroundResource( 0 );
                    }
                });
            }
        }
        //consent text may be given as html
        if (signUpLayout.isConsentHTML()) {
            // Html.fromHtml turns the consent markup into styled text.
            consentTextView.setText(Html.fromHtml(signUpLayout.getConsentText()));
        } else {
            consentTextView.setText(signUpLayout.getConsentText());
        }

    }

    //Checks the fields of the partial form and saves the values of the current fields
    //then either sends the request or switches to the full form
    private void submitPartialForm() {

        // Cleared so a user id or email from an earlier attempt cannot carry into this one.
        userId = "";
        this.email = "";

        //if not filled out, show red background and return void, else if email, then save field globally
        for (FormField field: visibleFormFields) {
            // A required field fails when it is empty, when its tType is "email" and the address
            // is invalid, or when its ftype contains "phone" and it has fewer than 10 characters;
            // "555123" fails at 6. The first failure returns, so values already stored for earlier
            // fields stay in jsonObjects.
            if (!field.getOptional() && (field.getAssociatedEText().getText().toString().isEmpty()
                    || field.gettType().equals("email") && !AppConfig.isValidEmail(field.getAssociatedEText().getText())
                    || (field.getFtype().contains("phone") && field.getAssociatedEText().getText().toString().length() < 10))) {
(field.getAssociatedEText()).setBackgroundResource( R.drawable.form_field_border );
                return;
            } else if (!((field.getAssociatedEText()).getText().toString().isEmpty())) {
                // Optional fields left empty reach neither branch, so nothing is stored for them.
                if (field.getFtype().equals("email")) {
                    this.email = field.getAssociatedEText().getText().toString();
                } else if (field.getFtype().equals("userId")) {
                    userId = field.getAssociatedEText().getText().toString();
                    // Marks the id type under the field's own object name.
                    storeFormValue("USERID","userIdType", field.getObjectName());
                } else if (field.getFtype().equals("password")) {
                    passwordObjectName = field.getObjectName();
                }
                if (field.gettType().equals("date")) {
                    // Date text is parsed in the app's display format and stored in ISO form.
                    storeFormValue(CalvaFenApplication.getInstance().formatIsoDate(CalvaFenApplication.getInstance().parseDate(field.getAssociatedEText().getText().toString())), field.getFtype(),field.getObjectName());
                } else {
                    storeFormValue(field.getAssociatedEText().getText().toString(), field.getFtype(),field.getObjectName());
                }
            }
        }
        //if username was blank, the email is used as user id
        if (userId.isEmpty()) {
            // Stored under passwordObjectName so the email-based user id sits in the same object
            // as the password.
            storeFormValue("EMAIL","userIdType", passwordObjectName);
            storeFormValue(this.email,"userId", passwordObjectName);
            userId = this.email;
        }
        // A required checkbox left unchecked gets a red border and stops the submit; otherwise its
        // checked state is stored under its cType.
        for (int i = 0; i < partialFormCheckBoxes.size(); i++) {
            FormCheckBox box = partialFormCheckBoxes.get(i);
            if (!box.getOptional() && !partialFormCheckStates.get(i)) {
                box.getAssociatedCheckBox().setBackgroundResource(R.drawable.form_field_border);
                return;
            }
            storeFormCheckValue(((box.getAssociatedCheckBox()).isChecked()), box.getcType(),box.getObjectName());
        }

        //the request is only sent when there is a partial sign up checkbox that is checked or out of range
        if (partialSignUpCheckIndex != -1
                && (partialSignUpCheckIndex <= -1
                || partialSignUpCheckIndex >= partialFormCheckStates.size()
                || partialFormCheckStates.get(partialSignUpCheckIndex))) {
            buildRequestBody();
            sendSignUpRequest(requestBody);
        } else {
            // rebuildingForm makes createEditText copy the partial entries into full-form fields
            // with the same ftype.
            dynamicSignUpLayout.removeAllViews();
            rebuildingForm = true;
            buildSignUpForm();
        }
    }

    //checks to see if fields are complete and appropriate
    private void submitDeferredForm() {

        // Every deferred field is required here; there is no optional check as on the other
        // screens.
        for (FormField field: deferredPasswordFields) {
            if (field.getAssociatedEText().getText().toString().isEmpty()
                    || field.gettType().equals("email") && !AppConfig.isValidEmail(field.getAssociatedEText().getText())
                    || (field.getFtype().contains("phone") && field.getAssociatedEText().getText().toString().length() < 10)) {
                field.getAssociatedEText().requestFocus();
                field.getAssociatedEText().setBackgroundResource( R.drawable.form_field_border );
                return;
            }
            // Only ftype "password" is stored; an alias field is only compared, never stored.
            if (field.getFtype().equals("password"))
                storeFormValue(field.getAssociatedEText().getText().toString(), field.getFtype(),field.getObjectName());   //need to store this for passing to request body
            // A confirm field whose aType is "password" must equal the text of every visible field
            // whose ftype is "password"; on a mismatch it gets focus and a red border.
            if (field.getFtype().equals("alias")) {
                //the alias must match every field of its alias type
                for (FormField visibleField : visibleFormFields) {
                    if (visibleField.getFtype().equals(field.getAType())) {
                        if (!field.getAssociatedEText().getText().toString().equals(visibleField.getAssociatedEText().getText().toString())) {
                            field.getAssociatedEText().requestFocus();
                            field.getAssociatedEText().setBackgroundResource(R.drawable.form_field_border);
                            return;
                        }
                    }
                }
            }
        }
        // The body is rebuilt from everything stored in jsonObjects, including values from the
        // partial step.
        buildRequestBody();
        sendSignUpRequest(requestBody);
    }
    //checks full form fields and checkboxes then sends signup request
    private void submitSignUpForm() {

        // Same validation and storing rules as submitPartialForm, applied to the full form's
        // fields.
        userId = "";
        for (FormField field: fullFormFields) {
            if (!field.getOptional() && (field.getAssociatedEText().getText().toString().isEmpty()
                    || field.gettType().equals("email") && !AppConfig.isValidEmail(field.getAssociatedEText().getText())
                    || (field.getFtype().contains("phone") && field.getAssociatedEText().getText().toString().length() < 10))) {
                field.getAssociatedEText().requestFocus();
                field.getAssociatedEText().setBackgroundResource( R.drawable.form_field_border );
                return;
            } else if (!((field.getAssociatedEText()).getText().toString().isEmpty())) {
                if (field.getFtype().equals("email")) {
                    this.email = field.getAssociatedEText().getText().toString();
                } else if (field.getFtype().equals("userId")) {
                    userId = field.getAssociatedEText().getText().toString();
                    storeFormValue("USERID","userIdType", field.getObjectName());
                } else if (field.getFtype().equals("password")) {
                    passwordObjectName = field.getObjectName();
                }
                if (field.gettType().equals("date")) {
                    storeFormValue(CalvaFenApplication.getInstance().formatIsoDate(CalvaFenApplication.getInstance().parseDate(field.getAssociatedEText().getText().toString())), field.getFtype(),field.getObjectName());
                } else {
                    storeFormValue(field.getAssociatedEText().getText().toString(), field.getFtype(),field.getObjectName());
                }
            }
        }
        //if username was blank, the email is used as user id
        if (userId.isEmpty()) {
            // When no field had ftype "userId", the email becomes the user id, grouped with the
            // password's object.
            storeFormValue("EMAIL","userIdType", passwordObjectName);
            storeFormValue(this.email,"userId", passwordObjectName);
            userId = this.email;
        }
        // A required checkbox must be checked; each box's state, checked or not, is stored under
        // its cType.
        for (int i = 0; i < fullFormCheckBoxes.size(); i++) {
            FormCheckBox box = fullFormCheckBoxes.get(i);
            if (!box.getOptional() && !fullFormCheckStates.get(i)) {
                box.getAssociatedCheckBox().setBackgroundResource(R.drawable.form_field_border);
                return;
            }
            storeFormCheckValue(((box.getAssociatedCheckBox()).isChecked()), box.getcType(),box.getObjectName());
        }
        buildRequestBody();
        sendSignUpRequest(requestBody);
    }

    //nests the stored values into the request body, walking the sorted keys backwards
    private void buildRequestBody() {
        // The TreeMap copy gives sorted keys, which the backwards walk below depends on.
        Map<String, Object> sortedMap = new TreeMap<>(jsonObjects);
        String[] keys = new String[sortedMap.size()];
        sortedMap.keySet().toArray(keys);

        // Walks the sorted keys backwards, so a dotted key such as "profile.address" is met before
        // its prefix "profile". TreeMap order places a longer key after the prefix it extends.
        // requestBody and lastJsonKey are reset, so each pass starts from an empty body.
        requestBody = new JSONObject();
        // With keys "optIn" (true) and "customer" (an object), the walk puts optIn first, then
        // adds customer beside it through the empty-lastJsonKey branch:
        // {"optIn":true,"customer":{...}}.
        lastJsonKey = "";
        for (int i = keys.length-1; i > -1; i--) {
            String currentKey = keys[i];
            // A new chain starts only while requestBody has no keys. A copy of the stored object
            // for this key becomes the body, and the key is remembered so a shorter prefix key can
            // wrap it next.
            if (!requestBody.keys().hasNext()) {
                // A plain value starts no chain: it is put in directly and lastJsonKey stays
                // empty.
                Object value = sortedMap.get(currentKey);
                try {
                    if (value instanceof JSONObject) {
                        requestBody = new JSONObject(value.toString());
                        lastJsonKey = currentKey;
                    } else {
                        requestBody.put(currentKey, value);
                    }
                } catch (JSONException e) {
                    // A failed put is only printed; the walk goes on with the body built so far.
                    e.printStackTrace();
                }
                continue;
            } else if (lastJsonKey.startsWith(currentKey)) {
                // Prefix case: for "profile.address" then "profile", keyName becomes "address",
                // and a copy of the profile object, holding the inner body under "address",
                // becomes the body. If no other key follows, that object stays the body itself,
                // with no wrapping key.
                JSONObject innerObject = requestBody;
                String keyName = lastJsonKey.replace(currentKey, "").replace(".","");
                lastJsonKey = currentKey;
                try {
                    requestBody = new JSONObject(((JSONObject)sortedMap.get(currentKey)).toString());
                    requestBody.put(keyName, innerObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (lastJsonKey.equals(currentKey)) {
                // The key already heads the chain, so nothing is added.
                continue;
            } else if (lastJsonKey.isEmpty()) {
                // No chain is open, so this key is added as a sibling of what the body already
                // holds.
                try {
                    requestBody.put(currentKey, sortedMap.get(currentKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                continue;
            } else {
                // A key that does not prefix the chain closes it: the chain is wrapped under
                // lastJsonKey, this key is added beside it, and later keys become siblings.
                JSONObject innerObject = requestBody;
                requestBody = new JSONObject();
                try {
                    requestBody.put(lastJsonKey, innerObject);
                    requestBody.put(currentKey, sortedMap.get(currentKey));
                    lastJsonKey = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a configured edit text for one field without adding it to any layout; the callers
     * add it and link it to the field.
     */
    private AppCompatEditText createEditText(final FormField field) {

        //creating the field and setting common attributes
        final AppCompatEditText editText = new AppCompatEditText(this);
        // The height of 160 is in pixels, since plain LayoutParams take pixel sizes.
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
        editText.setHint(field.getPlaceHolder());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        editText.setMaxLines(1);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setClickable(true);
        // The config is known to be non-null here, because onCreate finishes early when it is
        // missing.
        Typeface typeface = FontManager.getTypeface(getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont());
        editText.setTypeface(typeface, Typeface.NORMAL);

        final Context activity = this;

        // Text is copied from any visible field with the same ftype; if several match, the last
        // one wins.
        if (rebuildingForm) {
            for (FormField visibleField : visibleFormFields) {
                if (visibleField.getFtype().equals(field.getFtype()))
                    editText.setText(visibleField.getAssociatedEText().getText());
            }
        }

        // Tapping a date field remembers it as the target and opens the picker, preset to the last
        // chosen date.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (field.gettType().equals("date")) {
                    pendingDateField = editText;
                    DatePickerFragment.newInstance((DatePickerFragment.DateSelectedListener)activity, selectedDate).show(getFragmentManager(), "datePicker");
                }
            }
        });

        // Any edit restores the normal edit-text background, removing the red validation border.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editText.setBackgroundResource( R.drawable.abc_edit_text_material );
            }

            @Override
            public void afterTextChanged(Editable s) {
                ;
            }
        });

        // On ACTION_UP over the right-hand icon of a non-empty password field, masking is toggled
        // and the icon swapped; the event is consumed only then. With width 800 and a 60-pixel
        // icon, touches at x 740 or more count.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean dealt = false;
                final int DRAWABLE_RIGHT = 2;

                if (( (field.gettType().equals("password")) || (field.getAType().equals("password"))) && !editText.getText().toString().isEmpty() && (event.getAction() == MotionEvent.ACTION_UP)) {
                    // Index 2 of getCompoundDrawables is the right drawable, which the password
                    // setup below assigns.
                    if(event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        editText.requestFocus();
                        // The field model stores whether the text is shown; while it is masked,
                        // the hide icon is displayed.
                        if (field.getShowPassword()) {
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            editText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.hide_password_50, 0);
                            field.setShowPassword(false);
                            dealt = true;
                        } else {
                            editText.setTransformationMethod(null);
                            editText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.show_password_50, 0);
                            field.setShowPassword(true);
                            dealt = true;
                        }
                    }
                }
                return dealt;
            }
        });

        // tType picks the keyboard; "date" fields are made unfocusable so a tap opens the picker
        // instead of a keyboard.
        switch (field.gettType()) {
            case "number":
                editText.setInputType( InputType.TYPE_CLASS_NUMBER);
                break;
            case "email":
                editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "password":
                editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                editText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.hide_password_50, 0);
                field.setShowPassword(false);
                break;
            case "date":
                editText.setFocusable(false);
                break;
            default:
                editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
        }
//Specific check for other form password
        if (field.getFtype().equals("alias") && field.getAType().equals("password")) {
            // Runs after the switch, so it overrides the input type the switch gave; an alias of
            // password aType is masked whatever its tType is.
            editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.hide_password_50, 0);
            field.setShowPassword(false);
        }

        return editText;
    }

    /**
     * The partial flag picks the starting state: checked on the full form, unchecked on the
     * partial screen, matching the state lists.
     */
    private AppCompatCheckBox createCheckBox(FormCheckBox cb, boolean partial) {
        final AppCompatCheckBox checkbox = new AppCompatCheckBox(this);
        checkbox.setText(cb.getConsentText());
        checkbox.setChecked(true);
        Typeface typeface = FontManager.getTypeface(getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont());
        checkbox.setTypeface(typeface, Typeface.NORMAL);

        if (partial) {
            checkbox.setChecked(false);
        }

        checkbox.setTextColor(Color.BLACK);

        return checkbox;
    }

    //binds the static views of the layout
    private void bindViews() {
        // Both views come from the static layout set in onCreate; the form fields are added to the
        // dynamic layout.
        signUpButton = (TextView) findViewById(R.id.sign_up);
        consentTextView = (TextView) findViewById(R.id.tv_consent_text);
    }

    //cancels a pending sign up request
    @Override
    protected void onPause() {
        super.onPause();
        // Requests queued under this tag are cancelled, so their listeners do not run after the
        // screen is left.
        if (pendingRequestTag != null) {
            hideProgressView();
            ApiClient.getRequestQueue().cancelAll(pendingRequestTag);
        }
    }

    @Override
    protected void onResume() {
        // Clears any progress view left from before the pause.
        super.onResume();
        //hide progress view
        hideProgressView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //sending sign up request based on what request body is passed
    private void sendSignUpRequest(JSONObject requestBody) {
        // Every reply path below hides this again, either directly or through onComplete.
        showDefaultProgress();

        // The returned tag is kept so onPause can cancel this request.
        pendingRequestTag = AccountApi.signUp(this, requestBody, new Response.Listener<SignUpResponse>() {
            @Override
            public void onResponse(SignUpResponse response) {
                // A null accountFound means the sign-up finished; true or false is the reply to an
                // account lookup in the two-step flow.
                if (response.getAccountFound() == null) {
                    CalvaFenApplication.getInstance().getAdobeTracker().track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.SIGN_UP_COMPLETE));

                    // Profile data is saved only when the reply carries a profile.
                    if (response.getProfile().isPresent()) {
                        CalvaFenApplication.getInstance().setCartIdHolder(Optional.of(response.getProfile().get().getEmail()));
                        CalvaFenApplication.getInstance().setCustomerIdHolder(Optional.of(response.getProfile().get().getCustomerId()));
                        CalvaFenApplication.getInstance().setCustomerProfileHolder(response.getProfile());
                    }
                    SessionManager.saveToken(response.getSessionId(), response.getSessionLifetime());
                    CalvaFenApplication.getInstance().setCustomerGroups(response.getCustomerGroups());
                    // Clears any addresses and cards cached from an earlier account.
                    AccountApi.getAddresses().clear();
                    AccountApi.getCards().clear();
                    AccountApi.saveCookies(response.getCookieList());

                    if (CalvaFenApplication.getInstance().isPendingRefresh()) {
                        AccountApi.openMainActivity(MerchantSignUpActivity.this);
                    }
                    // onComplete hides progress and finishes with RESULT_OK once a session id is
                    // available.
                    onComplete();
                } else {
                    //account lookup result: show the full form if not found, else the password form
                    hideProgressView();
                    // false shows the full form, with partial entries copied in; true shows only
                    // the deferred password fields.
                    if (!response.getAccountFound()) {
                        dynamicSignUpLayout.removeAllViews();
                        rebuildingForm = true;
                        buildSignUpForm();
                    } else {
                        dynamicSignUpLayout.removeAllViews();
                        buildCompleteForm();
                    }
                }
            }
        }, new ApiErrorListener2() {
            @Override
            protected void onApiError(ApiError error) {
                hideProgressView();
                // The server's message is shown and the form stays as it was, so the user can
                // resubmit.
                ToastUtils.showMessage(error.getErrorMessage());
            }

            @Override
            protected void onFailure() {
                hideProgressView();
                ToastUtils.showGenericError();
            }
        });
    }

    @Override
    public void onComplete() {
        hideProgressView();
        // Without a session id the user sees a generic error and the screen stays open.
        Optional<String> sessionId = AccountApi.getSessionId();
        if (!sessionId.isPresent()) {
            ToastUtils.showGenericError();
        } else {
            getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.SIGN_UP, sessionId.get()));
            // Tells the calling activity that sign-up succeeded before the screen closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected String getScreenName() {
        return "SIGN_UP";
    }

    @Override
    protected int getTitleResId() {
        return R.string.ui_login_merchant_sign_up_title;
    }

    public void privacyPolicyClicked(final View checkbox) {
        // The passed view must be a CheckBox for this cast to work.
        privacyPolicyAccepted = ((CheckBox) checkbox).isChecked();
    }

    @Override
    public void onDateSelected(final Date date) {
        // A date that arrives with no pending field is ignored; the chosen date is kept to preset
        // the next picker.
        if (pendingDateField != null) {
            pendingDateField.setText(CalvaFenApplication.getInstance().formatDate(date));
            selectedDate = date;
        }
    }

    /**
     * With an empty objectName the value is stored under the key at the top level, and an empty
     * key stores nothing. Otherwise the key is put into the JSONObject for objectName, which is
     * created on first use. For example, "email" and then "password" under "customer" give
     * {"email":...,"password":...}, and a repeated key overwrites its value.
     */
    public void storeFormValue(String value, String key, String objectName) {
        JSONObject parentJsonObject;
        if (objectName.isEmpty()) {
            if (!key.isEmpty()) {
                jsonObjects.put(key, value);
            }
        } else {
            parentJsonObject = new JSONObject();
            if (jsonObjects.containsKey(objectName)) {
                parentJsonObject = (JSONObject)jsonObjects.get(objectName);
            }
            try {
                parentJsonObject.put(key, value);
                jsonObjects.put(objectName, parentJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same grouping as storeFormValue, but for boolean checkbox states; the parent object is
     * looked up before the empty-name check.
     */
    public void storeFormCheckValue(boolean value, String key, String objectName) {
        JSONObject parentJsonObject = new JSONObject();
        if (jsonObjects.containsKey(objectName)) {
            parentJsonObject = (JSONObject)jsonObjects.get(objectName);
        }

        try {
            if (objectName.isEmpty()) {
                if (!key.isEmpty()) {
                    jsonObjects.put(key, value);
                }
            } else {
                parentJsonObject.put(key, value);
                jsonObjects.put(objectName, parentJsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
