/*
 * Collects a postal address, and optionally an email, from the user and hands it back to the
 * calling activity as a result intent. The static intent creators set the mode, address and email
 * extras that onCreate reads to prefill the EditAddressView. The select button validates the
 * fields, then either returns the address as entered or, when mobile config enables verification,
 * sends it to the server and, depending on the status, returns it, opens a suggestion dialog or
 * shows an error. Results are packed by returnResult and read back through getAddressFromIntent
 * and getEmailFromIntent. A Google Play services location client, connected in onStart and
 * disconnected in onStop, enables a locate button that, after a permission check, reverse-geocodes
 * the last known location into the form.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Optional;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.AddressItem;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddressVerifyRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddressVerifyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.views.AddressView;
import com.calvafen.mobile.consumer.views.EditAddressView;
import com.woodcraft.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends AbstractStyledActivity
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  private static final CalvaFenLogger logger = new CalvaFenLogger(AddressActivity.class);

  /**
   * Request extras go through qualify, but the result keys "address" and "email" used by
   * returnResult and the static readers are plain literals, so both sides must keep using the same
   * strings.
   */
  private static final String MODE_EXTRA = qualify("mode");
  private static final String ADDRESS_EXTRA = qualify("address");
  private static final String EMAIL_EXTRA = qualify("email");
  private static final String SHOULD_GET_EMAIL_EXTRA = qualify("shouldGetEmail");
  private EditAddressView addressView;
  private GoogleApiClient googleApiClient;

  /**
   * Id of the address being edited, taken from the edit extra; it stays null in create mode and is
   * stamped onto each address that returnResult packs.
   */
  private String addressId = null;
  private EditText emailField;

  /**
   * Set when the first suggestion is preselected and never cleared afterwards, so later clicks can
   * rely on selectedOptionView holding a previous choice whose radio button must be hidden.
   */
  private boolean selectionMade = false;

  private View selectedOptionView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_address);

    addressView = (EditAddressView) findViewById(R.id.edit_address_view);

    emailField = findViewById(R.id.email);

    String mode = getIntent().getStringExtra(MODE_EXTRA);

    // Only the literal "edit" prefills the form; "create" or a missing mode leaves it blank. The
    // email extra is read only in edit mode, so a create intent cannot prefill the email.
    if (mode != null && mode.equals("edit")) {
      Bundle addressBundle = getIntent().getBundleExtra(ADDRESS_EXTRA);

      if (addressBundle != null) {
        AddressItem addressItem = AddressItem.fromBundle(addressBundle);
        addressId = addressItem.getAddressId();
        addressView.setAddress(addressItem.getAddress());
      }

      if (getIntent().getStringExtra(EMAIL_EXTRA) != null) {
        emailField.setText(getIntent().getStringExtra(EMAIL_EXTRA));
      }

    }

    // Visibility follows the same flag that later makes the email mandatory in the select handler;
    // the default false means an intent without the extra hides the field and skips its checks.
    if (getIntent().getBooleanExtra(SHOULD_GET_EMAIL_EXTRA, false)) {
      emailField.setVisibility(View.VISIBLE);
    } else {
      emailField.setVisibility(View.GONE);
    }

    // This activity receives both callback types; onConnected shows the locate button and the other
    // two callbacks hide it.
    googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
            .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this).build();
    // Tapping locate starts the permission flow, which reaches fetchCurrentLocation only once fine
    // location is granted.
    addressView.setOnLocateClickListener(
        new Runnable() {
          @Override
          public void run() {
            requestLocationPermission();
          }
        });
    ((TextView) findViewById(R.id.select_button))
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Returning early leaves the activity open with no result set, so the caller sees
                // nothing until the form is complete.
                if (addressView.hasMissingFields()) {
                  return;
                }

                // With the flag set, an empty email gives the missing-field toast, and a non-empty
                // one must still pass AppConfig.isValidEmail before the address is handled.
                if (getIntent().getBooleanExtra(SHOULD_GET_EMAIL_EXTRA, false)) {
                  if (emailField.getText().toString().isEmpty()) {
                    Toast.makeText(
                            AddressActivity.this,
                            getResources()
                                .getString(
                                    R.string.ui_misc_field_missing_err,
                                    getResources().getString(R.string.ui_account_address_email_label)),
                            Toast.LENGTH_SHORT)
                        .show();
                    return;
                  } else if (!AppConfig.isValidEmail(emailField.getText())) {
                    Toast.makeText(
                            AddressActivity.this, R.string.ui_invalid_email, Toast.LENGTH_SHORT)
                        .show();
                    return;
                  }
                }

                final CustomerAddressModel address = addressView.getAddress();
                // The edit id is attached before verification so the request carries it;
                // returnResult sets it again on whichever address is finally chosen.
                address.setAddressId(addressId);

                // When hasVerifyAddress() is true the address goes through server verification first;
                // otherwise it is returned exactly as entered.
                if (getMobileConfig().hasVerifyAddress()) {

                  AddressVerifyRequest addressVerifyRequest = new AddressVerifyRequest();

                  addressVerifyRequest.setAddress(address);
                  // Progress is shown before the call and hidden first in each of the three
                  // callbacks, so success, API error and network error all clear it.
                  showDefaultProgress();
                  ApiRequestFactory.verifyAddress(
                      addressVerifyRequest,
                      new Response.Listener<AddressVerifyResponse>() {
                        @Override
                        public void onResponse(AddressVerifyResponse addressVerifyResponse) {
                          hideProgressView();
                          // Status is compared ignoring case. INVALID either opens the dialog with
                          // no suggestions, where the entered address is the only choice, or only
                          // shows a toast, depending on hasAllowInvalidAddress().
                          if (addressVerifyResponse.getStatus().equalsIgnoreCase("INVALID")) {
                            if (getMobileConfig().hasAllowInvalidAddress()) {
                              showAddressSuggestions(new ArrayList<CustomerAddressModel>(), address);
                            } else {
                              ToastUtils.showToast(
                                  AddressActivity.this, "Please enter a valid address");
                            }
                          } else if (addressVerifyResponse
                              .getStatus()
                              .equalsIgnoreCase("VERIFIED")) {
                            // VERIFIED returns the address object as entered, not a server copy,
                            // and closes the screen.
                            returnResult(address);
                            finish();
                          } else if (addressVerifyResponse
                                  .getStatus()
                                  .equalsIgnoreCase("CORRECTED")
                              && !addressVerifyResponse.getAddressList().isEmpty()) {
                            // CORRECTED is handled only with at least one suggestion; CORRECTED
                            // with an empty list, or any other status, reaches the generic message
                            // below.
                            showAddressSuggestions(addressVerifyResponse.getAddressList(), address);
                          } else {
                            ToastUtils.showMessage("Something went wrong. Please try again");
                          }
                        }
                      },
                      new ApiErrorListener2() {
                        @Override
                        public void onApiError(ApiError error) {
                          hideProgressView();
                          ToastUtils.showMessage(error.getErrorMessage());
                        }

                        @Override
                        public void onNetworkError(VolleyError volleyError) {
                          hideProgressView();
                          ToastUtils.showToast(
                              AddressActivity.this, "Something went wrong while validating address.");
                        }
                      });
                } else {
                  // Without verification configured, the entered address is returned unchecked and
                  // the screen closes at once.
                  returnResult(address);
                  finish();
                }
              }
            });
  }

  /**
   * Builds a dialog with the entered address above the server's suggestions and updates the
   * activity result as the user picks. Confirm only dismisses and finishes, so the caller receives
   * whatever returnResult set last. A null list or address shows nothing.
   */
  private void showAddressSuggestions(
      List<CustomerAddressModel> addressList, CustomerAddressModel address) {
    if (addressList == null || address == null) {
      return;
    }

    LayoutInflater layoutInflater = LayoutInflater.from(this);
    final View dialogLayout = layoutInflater.inflate(R.layout.view_address_selector_dialog, null);
    final LinearLayout listView = dialogLayout.findViewById(R.id.list);
    FrameLayout enteredAddress = dialogLayout.findViewById(R.id.entered_address);
    // The entered address uses the same option layout as the suggestions but sits in its own
    // container, outside the suggestion list.
    final View enteredAddressOption =
        layoutInflater.inflate(R.layout.view_address_selector_address_option, listView, false);
    AddressView enteredAddressView = enteredAddressOption.findViewById(R.id.address_view);
    enteredAddressView.setAddress(address);
    enteredAddress.addView(enteredAddressOption);
    enteredAddressView.setName(address);

    // With hasAllowInvalidAddress() false the entered address is shown for reference only and cannot be
    // picked.
    if (!getMobileConfig().hasAllowInvalidAddress()) {
      enteredAddressOption.setClickable(false);
      enteredAddressOption.findViewById(R.id.radio_button).setVisibility(View.GONE);
    } else {
      enteredAddressView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Choosing the entered address replaces any earlier result with it; the dialog stays
              // open until confirm.
              returnResult(address);
            }
          });
    }

    // An empty list comes from the INVALID path: only the error message and the entered address
    // are shown.
    if (addressList.isEmpty()) {
      dialogLayout.findViewById(R.id.error_message).setVisibility(View.VISIBLE);
    }
    for (CustomerAddressModel addressModel : addressList) {
      final CustomerAddressModel recommendedAddress = addressModel;

      final View addressOption =
          layoutInflater.inflate(R.layout.view_address_selector_address_option, listView, false);

      AddressView addressView = addressOption.findViewById(R.id.address_view);
      addressView.setAddress(recommendedAddress);
      listView.addView(addressOption);
      addressView.setName(address);
      // Radio buttons start hidden; only the selected option shows its button, so visibility
      // doubles as the selection marker.
      addressOption.findViewById(R.id.radio_button).setVisibility(View.GONE);

      // Preselect the first suggested address
      if (!selectionMade) {
        // Preselecting means that pressing confirm without any click returns the first suggestion,
        // with the entered contact details copied onto it by copyContactDetails.
        selectionMade = true;
        selectedOptionView = addressOption;
        addressOption.findViewById(R.id.radio_button).setVisibility(View.VISIBLE);
        ((RadioButton) addressOption.findViewById(R.id.radio_button)).setChecked(true);
        copyContactDetails(recommendedAddress, address);
        returnResult(recommendedAddress);
      }

      addressView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The previous option's button is hidden and unchecked before this one is marked,
              // keeping a single visible selection; for example, clicking the third suggestion
              // after the preselected first hides the first's button and shows the third's.
              if (selectionMade) {
                selectedOptionView.findViewById(R.id.radio_button).setVisibility(View.GONE);
                ((RadioButton) selectedOptionView.findViewById(R.id.radio_button)).setChecked(false);
              }
              selectedOptionView = addressOption;
              addressOption.findViewById(R.id.radio_button).setVisibility(View.VISIBLE);
              ((RadioButton) addressOption.findViewById(R.id.radio_button)).setChecked(true);
              copyContactDetails(recommendedAddress, address);
              returnResult(recommendedAddress);
            }
          });
    }
    final Dialog dialog = new Dialog(this);
    dialog.setContentView(dialogLayout);
    dialog.setTitle("Could not verify the address");
    dialog.show();
    // The confirm listener is attached after show(); finish keeps the RESULT_OK intent from the
    // latest returnResult call.
    dialogLayout
        .findViewById(R.id.confirm_button)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                dialog.dismiss();
                finish();
              }
            });
    // Styles are applied to the dialog's root view after all option rows are added, so they reach
    // every inflated row.
    MobileConfigManager.getInstance().getStyler().applyStyles((ViewGroup) dialogLayout.getRootView());
  }

  /**
   * Mutates verifiedAddress in place, overwriting its name, address name, salutation and phone
   * with the entered values; picking the same suggestion again just copies the same values once
   * more.
   */
  private void copyContactDetails(CustomerAddressModel verifiedAddress, CustomerAddressModel enteredAddress) {
    verifiedAddress.setFirstName(enteredAddress.getFirstName());
    verifiedAddress.setLastName(enteredAddress.getLastName());
    verifiedAddress.setAddressName(enteredAddress.getAddressName());
    verifiedAddress.setSalutation(enteredAddress.getSalutation());
    verifiedAddress.setPhone(enteredAddress.getPhone());
  }

  /**
   * Sets RESULT_OK without finishing, so it can run many times while the dialog is open and the
   * last call wins. The address is wrapped in an AddressItem bundle under "address", and the email
   * text is always added, empty when the field was hidden or left blank.
   */
  private void returnResult(CustomerAddressModel address) {
    address.setAddressId(addressId);
    Intent data = new Intent();
    data.putExtra("address", new AddressItem(address).toBundle());
    data.putExtra("email", emailField.getText().toString());
    setResult(RESULT_OK, data);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Connecting here and disconnecting in onStop ties the locate button to the visible lifetime
    // through the connection callbacks.
    googleApiClient.connect();
  }

  @Override
  protected void onStop() {
    googleApiClient.disconnect();
    super.onStop();
  }

  // Intent creators
  public static Intent createAddressIntent(Activity activity, boolean shouldGetEmail) {
    Intent intent = new Intent(activity, AddressActivity.class);

    intent.putExtra(MODE_EXTRA, "create");
    intent.putExtra(SHOULD_GET_EMAIL_EXTRA, shouldGetEmail);
    return intent;
  }

  public static Intent editAddressIntent(Activity activity, AddressItem address) {
    Intent intent = new Intent(activity, AddressActivity.class);

    intent.putExtra(MODE_EXTRA, "edit");
    intent.putExtra(ADDRESS_EXTRA, address.toBundle());
    // Plain edit never asks for email; editAddressWithEmailIntent sets the flag and adds the email
    // extra only when the Optional holds a value.
    intent.putExtra(SHOULD_GET_EMAIL_EXTRA, false);
    return intent;
  }

  public static Intent editAddressWithEmailIntent(
      Activity activity, AddressItem address, Optional<String> email) {
    Intent intent = new Intent(activity, AddressActivity.class);
    intent.putExtra(MODE_EXTRA, "edit");
    intent.putExtra(ADDRESS_EXTRA, address.toBundle());
    intent.putExtra(SHOULD_GET_EMAIL_EXTRA, true);
    if (email.isPresent()) {
      intent.putExtra(EMAIL_EXTRA, email.get());
    }
    return intent;
  }

  @Override
  protected String getScreenName() {
    return "ADDRESS";
  }

  // Result accessors
  public static AddressItem getAddressFromIntent(Intent data) {
    Bundle bundle = data.getBundleExtra("address");
    // Returns null when the result carries no address bundle, such as an intent not built by
    // returnResult.
    return bundle == null ? null : AddressItem.fromBundle(bundle);
  }

  public static String getEmailFromIntent(Intent data) {
    return data.getStringExtra("email");
  }

  /**
   * Uses the last known location rather than a fresh fix, so a null location just shows the
   * can't-get-address message. The coordinates are stored on the application as "lat,lng", for
   * example 40.7 and -74.0 become "40.7,-74.0", and at most one reverse-geocoded result is
   * requested; only the first fills the form. An IOException is logged and nothing is shown to the
   * user.
   */
  private void fetchCurrentLocation() {
    getActivityTracker()
        .track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.CURRENT_LOCATION));
    Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    if (location == null) {
      ToastUtils.showMessageRes(R.string.ui_account_address_cant_get_address_err);
      return;
    }
    List<Address> addresses;
    try {
      CalvaFenApplication.getInstance()
          .lastKnownLocation = location.getLatitude() + "," + location.getLongitude();
      addresses =
          new Geocoder(AddressActivity.this)
              .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
    } catch (IOException e) {
      logger.error("Problem geocoding", e);
      return;
    }

    if (addresses.isEmpty()) {
      ToastUtils.showMessageRes(R.string.ui_account_address_cant_get_address_err);
      return;
    } else {
      Toast.makeText(
              getApplicationContext(),
              getResources().getString(R.string.ui_account_address_getting_address_msg),
              Toast.LENGTH_SHORT)
          .show();
      addressView.setAddress(addresses.get(0));
    }
  }

  /**
   * An already granted permission goes straight to fetchCurrentLocation; otherwise the request is
   * made, preceded by a rationale dialog when Android says one should be shown. Request code 1
   * must match the case in onRequestPermissionsResult.
   */
  private void requestLocationPermission() {
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {

      if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
        showPermissionRationale(
            "We need to access your location for pre populating address",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                requestPermissions(
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
              }
            });
      } else {
        requestPermissions(
            new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
            1);
      }
    } else {
      fetchCurrentLocation();
    }
  }

  private void showPermissionRationale(
      String message, DialogInterface.OnClickListener onClickListener) {
    // Cancel has no listener, so it only closes the dialog and no permission request is made.
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton("OK", onClickListener)
        .setNegativeButton("Cancel", null)
        .create()
        .show();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1:
        {
          // An empty grantResults, as when the request is interrupted, is treated the same as a
          // denial.
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchCurrentLocation();
          } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
          }
          break;
        }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  // Location API callbacks

  @Override
  public void onConnected(Bundle bundle) {
    addressView.showLocateButton();
  }

  @Override
  public void onConnectionSuspended(int i) {
    addressView.hideLocateButton();
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    addressView.hideLocateButton();
  }
}
