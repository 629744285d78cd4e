/*
 * Lists the signed-in user's saved addresses and adds, edits or deletes them through AccountApi,
 * using AddressActivity to collect each address. The list is rebuilt from AccountApi.getAddresses
 * on every resume and after each operation completes or fails. Add and edit launch AddressActivity
 * with request codes 1 and 2, and onActivityResult sends the returned item to the server. The tag
 * of the latest request is kept in pendingRequest so onPause can cancel it, and mode 1 opens the
 * add form at once and closes this screen after a successful add.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.CompletionCallback;
import com.calvafen.mobile.consumer.model.AddressItem;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.woodcraft.android.R;

public class ManageAddressesActivity extends AbstractStyledActivity {
  private static final CalvaFenLogger logger = new CalvaFenLogger(ManageAddressesActivity.class);

  /**
   * Tag of the latest AccountApi request, replaced by each call, including the nested delete
   * inside editAddress; null until the first call.
   */
  private String pendingRequest = null;

  /**
   * 0 shows the list; 1, set by createAddAddressIntent, jumps straight to the add form and
   * finishes with RESULT_OK once the add succeeds. A missing extra defaults to 0.
   */
  private int mode;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A signed-out user is sent to sign-in and this screen finishes before any layout is set, so
    // nothing below runs.
    if (!SessionManager.isLoggedIn()) {
      ToastUtils.showMessageRes(R.string.ui_login_must_login_err);
      startActivity(MerchantSignInActivity.createCheckoutOptsIntent(this, false));
      finish();
      return;
    }

    setContentView(R.layout.activity_account_manage_addresses);

    mode = getIntent().getIntExtra("mode", 0);

    TextView addAddressButton = (TextView) findViewById(R.id.add_address_button);
    addAddressButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Request code 1 marks an add result in onActivityResult; the address form is opened
            // without asking for email.
            startActivityForResult(
                AddressActivity.createAddressIntent(
                    ManageAddressesActivity.this,
                    false),
                1);
          }
        });

    if (mode == 1) {
      // performClick reuses the button's listener, so mode 1 opens AddressActivity as soon as this
      // screen is created.
      addAddressButton.performClick();
    }
  }

  public static Intent createAddAddressIntent(Context caller) {
    Intent intent = new Intent(caller, ManageAddressesActivity.class);
    intent.putExtra("mode", 1);
    return intent;
  }

  public static Intent createManageAddressesIntent(Context caller) {
    Intent intent = new Intent(caller, ManageAddressesActivity.class);
    intent.putExtra("mode", 0);
    return intent;
  }

  private void refreshAddressList() {
    LinearLayout list = (LinearLayout) findViewById(R.id.address_list);
    list.removeAllViews();
    // Old rows are removed first so repeated refreshes do not duplicate entries; the last
    // createView argument is the item's position found by indexOf, for example 0 for the first
    // address.
    for (final AddressItem addressItem : AccountApi.getAddresses()) {
      View addressView =
          addressItem.createView(
              this,
              true,
              true,
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Request code 2 routes the edited result to editAddress.
                  startActivityForResult(
                      AddressActivity.editAddressIntent(ManageAddressesActivity.this, addressItem),
                      2);
                }
              },
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(ManageAddressesActivity.this);
                  builder.setMessage(R.string.ui_account_manage_addresses_delete_confirm_dlg);
                  builder.setPositiveButton(
                      R.string.ui_account_manage_addresses_delete_confirm_dlg_pos,
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          getActivityTracker()
                              .track(
                                  new TrackingEvent(
                                      EventType.ACCOUNT, AnalyticsEvent.DELETE_ADDRESS));
                          // Deletion runs only after the positive button; the negative button's
                          // empty listener just closes the dialog.
                          removeAddress(addressItem.getAddressId());
                        }
                      });
                  builder.setNegativeButton(
                      R.string.ui_account_manage_addresses_delete_confirm_dlg_neg,
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                      });
                  builder.create().show();
                }
              },
              AccountApi.getAddresses().indexOf(addressItem));
      ViewStyler.applyBottomMargin(addressView, this);
      list.addView(addressView);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancels only the request whose tag is in pendingRequest, then hides progress; onResume
    // rebuilds the list when the user comes back.
    ApiClient.cancelRequests(pendingRequest);
    hideProgressView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshAddressList();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results other than RESULT_OK, such as backing out of AddressActivity, are ignored for both
    // request codes.
    if (requestCode == 1 && resultCode == RESULT_OK) {
      getActivityTracker().track(new TrackingEvent(EventType.ACCOUNT, AnalyticsEvent.ADD_ADDRESS));
      addAddress(AddressActivity.getAddressFromIntent(data));
    }
    if (requestCode == 2 && resultCode == RESULT_OK) {
      getActivityTracker().track(new TrackingEvent(EventType.ACCOUNT, AnalyticsEvent.EDIT_ADDRESS));
      editAddress(AddressActivity.getAddressFromIntent(data));
    }
  }

  /**
   * An edit is done as add-then-delete: the returned item is added first, and only after that
   * succeeds is the id it carries deleted, which AddressActivity copied from the original item. If
   * the add fails no delete is sent. The progress message is shown after the request is issued and
   * hidden by onOperationSucceeded or onOperationFailed.
   */
  private void editAddress(final AddressItem addressItem) {
    pendingRequest =
        AccountApi.addAddress(
            addressItem,
            new CompletionCallback() {
              @Override
              public void onComplete() {
                // successfully added a new address, now remove the old one
                pendingRequest =
                    AccountApi.deleteAddress(
                        addressItem.getAddressId(),
                        new CompletionCallback() {
                          @Override
                          public void onComplete() {
                            onOperationSucceeded();
                          }
                        },
                        new ApiErrorListener2() {
                          @Override
                          protected void handleApiError(ApiError error) {
                            ToastUtils.showMessage(error.getErrorMessage());
                            onOperationFailed();
                          }

                          @Override
                          protected void handleGenericError() {
                            ToastUtils.showGenericError();
                            onOperationFailed();
                          }
                        });
              }
            },
            new ApiErrorListener2() {
              @Override
              protected void handleApiError(ApiError error) {
                ToastUtils.showMessage(error.getErrorMessage());
                onOperationFailed();
              }

              @Override
              protected void handleGenericError() {
                ToastUtils.showGenericError();
                onOperationFailed();
              }
            });
    showProgressRes(R.string.ui_account_manage_addresses_editing_msg);
  }

  private void onOperationSucceeded() {
    refreshAddressList();
    hideProgressView();
  }

  /**
   * Identical to the success path; failures differ only in the toast shown by the error listener
   * before this runs.
   */
  private void onOperationFailed() {
    refreshAddressList();
    hideProgressView();
  }

  /**
   * In mode 1 a successful add also returns RESULT_OK and closes this screen; a failed add keeps
   * the screen open in either mode.
   */
  private void addAddress(AddressItem addressItem) {
    pendingRequest =
        AccountApi.addAddress(
            addressItem,
            new CompletionCallback() {
              @Override
              public void onComplete() {
                onOperationSucceeded();
                if (mode == 1) {
                  setResult(RESULT_OK);
                  finish();
                }
              }
            },
            new ApiErrorListener2() {
              @Override
              protected void handleApiError(ApiError error) {
                ToastUtils.showMessage(error.getErrorMessage());
                onOperationFailed();
              }

              @Override
              protected void handleGenericError() {
                ToastUtils.showGenericError();
                onOperationFailed();
              }
            });
    showProgressRes(R.string.ui_account_manage_addresses_adding_msg);
  }

  /**
   * Deletes by id and refreshes the list on either outcome, with the removing message shown until
   * a callback hides it.
   */
  private void removeAddress(String addressId) {
    pendingRequest =
        AccountApi.deleteAddress(
            addressId,
            new CompletionCallback() {
              @Override
              public void onComplete() {
                onOperationSucceeded();
              }
            },
            new ApiErrorListener2() {
              @Override
              protected void handleApiError(ApiError error) {
                ToastUtils.showMessage(error.getErrorMessage());
                onOperationFailed();
              }

              @Override
              protected void handleGenericError() {
                ToastUtils.showGenericError();
                onOperationFailed();
              }
            });
    showProgressRes(R.string.ui_account_manage_addresses_removing_msg);
  }

  @Override
  protected String getScreenName() {
    return "MANAGE_ADDRESSES";
  }
}
