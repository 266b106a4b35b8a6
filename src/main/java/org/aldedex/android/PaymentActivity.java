/*
 * Shows the member picked for payment, read from shared preferences, and lets the user enter an
 * amount, a comment and a choice from the payment_type radio group. Pressing the button validates
 * the amount, swaps the form for a progress view and starts a PaymentTask, which posts the entry
 * as JSON with the stored bearer token on a background thread. The result comes back on the main
 * thread: success clears every stored payee value and closes the screen, while failure shows a
 * message built from the posted body. The mPaymentTask field is the only guard against overlapping
 * submissions and is cleared whenever the task ends or is cancelled.
 */
package org.aldedex.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.fabric.sdk.android.Fabric;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

  /**
   * Non-null exactly while a submission runs: attemptTask returns early while it is set, and
   * onPostExecute and onCancelled reset it to null.
   */
  private PaymentTask mPaymentTask = null;

  /**
   * Both views are looked up again inside showProgress on every call, so they stay null until the
   * first submission.
   */
  private View mProgressView;
  private View mPaymentFormView;

  private EditText mAmount;
  private EditText mComment;
  private RadioGroup mDbCr;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Fabric.with(this, new Crashlytics());
    setContentView(R.layout.activity_payment);

    // The header fields come from the payee entries in shared preferences, which read as "" when
    // unset.
    TextView payeeName = findViewById(R.id.member_name);
    payeeName.setText(SaveSharedPreference.getPayeeName(PaymentActivity.this));

    TextView payeeEmail = findViewById(R.id.member_email);
    payeeEmail.setText(SaveSharedPreference.getPayeeEmail(PaymentActivity.this));

    TextView payeeAddress = findViewById(R.id.member_address);
    payeeAddress.setText(SaveSharedPreference.getPayeeAddress(PaymentActivity.this));
    payeeAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

    TextView payeeAmount = findViewById(R.id.member_amount);
    payeeAmount.setText(SaveSharedPreference.getPayeeAmount(PaymentActivity.this));

    TextView payeeOverdue = findViewById(R.id.member_overdue);
    payeeOverdue.setText(SaveSharedPreference.getPayeeOverdue(PaymentActivity.this));

    mAmount = findViewById(R.id.payment_amount);
    mComment = findViewById(R.id.payment_comments);
    mDbCr = findViewById(R.id.payment_type);

    Button paymentButton = findViewById(R.id.payment_button);
    paymentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        attemptTask();
      }
    });
  }

  /**
   * Reads the form, builds the timestamp and creator id, validates the amount, and then either
   * focuses the field in error or starts the task.
   */
  private void attemptTask() {
    if (mPaymentTask != null) {
      return;
    }

    // Clears an earlier error so that a now-valid amount no longer shows it.
    mAmount.setError(null);
    String userId = SaveSharedPreference.getPayee(PaymentActivity.this);

    Calendar c = Calendar.getInstance();
    int year = c.get(Calendar.YEAR);
    int month = c.get(Calendar.MONTH);
    int day = c.get(Calendar.DAY_OF_MONTH);
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);
    // Calendar.MONTH is zero-based, hence the +1; month index 2 and day 7 start the string as
    // "3-7-", followed by the year and the 24-hour time.
    String date = (month + 1) + "-" + day + "-" + year + " " + hour + ":" + minute;

    String amount = mAmount.getText().toString();
    String comments = mComment.getText().toString();
    int selectedId = mDbCr.getCheckedRadioButtonId();
    RadioButton dbCrSelected = findViewById(selectedId);
    // Only the first character of the checked option's label is sent.
    String dbcr = dbCrSelected.getText().toString().substring(0, 1);
    boolean deleted = true;
    String createdBy = SaveSharedPreference.getUserID(PaymentActivity.this);

    boolean cancel = false;
    View focusView = null;

    // An empty field and an amount that is not a positive whole number get different messages;
    // both keep the form open and send nothing.
    if (TextUtils.isEmpty(amount)) {
      mAmount.setError(getString(R.string.error_field_required));
      focusView = mAmount;
      cancel = true;
    } else if (!isAmountValid(amount)) {
      mAmount.setError(getString(R.string.error_invalid_amount));
      focusView = mAmount;
      cancel = true;
    }

    if (cancel) {
      focusView.requestFocus();
    } else {
      // The progress view is shown before execute, so the form is hidden while the request runs.
      showProgress(true);
      mPaymentTask = new PaymentTask(userId, date, amount, comments, dbcr, deleted, createdBy);
      mPaymentTask.execute((Void) null);
    }
  }

  /**
   * Accepts only whole numbers above zero. "25" passes; "0" and "-5" parse but fail the test;
   * "12.50" and anything beyond Integer.MAX_VALUE throw, which is caught, so all of these return
   * false.
   */
  private boolean isAmountValid(String amount) {
    try {
      return (Integer.parseInt(amount) > 0);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Fades between the form and the progress view. Visibility is set at once and again when each
   * fade ends, so the end state holds even if an animation is cut short.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private void showProgress(final boolean show) {
    mPaymentFormView = findViewById(R.id.payment_form);
    mProgressView = findViewById(R.id.payment_progress);

    // Both fades use the platform's short animation duration.
    int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

    mPaymentFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    mPaymentFormView.animate().setDuration(shortAnimTime).alpha(
            show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        mPaymentFormView.setVisibility(show ? View.GONE : View.VISIBLE);
      }
    });

    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    mProgressView.animate().setDuration(shortAnimTime).alpha(
            show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
      }
    });
  }

  /**
   * Carries one submission's values from the UI thread into doInBackground. Its constructor parses
   * the amount, so it must receive a string that isAmountValid has already accepted.
   */
  public class PaymentTask extends AsyncTask<Void, Void, Boolean> {

    private final String mUserId;
    private final String mTransDate;
    private final int mAmount;
    private final String mComments;
    private final String mDbCr;
    private final boolean mDeleted;
    private final String mCreatedBy;
    /**
     * data keeps the JSON body that was posted, or "" if building it failed, for use in the
     * failure message. responseCode stays 0 if no response was read.
     */
    String data;
    int responseCode;

    PaymentTask(String userid, String date, String amount, String comments, String dbcr, boolean deleted, String creator) {
      mUserId = userid;
      mTransDate = date;
      mAmount = Integer.parseInt(amount);
      mComments = comments;
      mDbCr = dbcr;
      mDeleted = deleted;
      mCreatedBy = creator;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // The api.url system property can override the endpoint base.
      String request = System.getProperty("api.url", "https://api.service.example") + "/api/overdues/create";
      String bearerToken = "Bearer " + SaveSharedPreference.getToken(PaymentActivity.this);
      String urlParameters = "";
      try {
        URL url = new URL(request);
        // The connection is wrapped for Firebase performance monitoring before the request is
        // configured.
        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("User-Agent", "Android");
        urlConnection.setRequestProperty("authorization", bearerToken);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        try {
          JSONObject item = new JSONObject();
          item.put("UserId", mUserId);
          item.put("TransDate", mTransDate);
          item.put("Amount", mAmount);
          item.put("Comments", mComments);
          item.put("DbCr", mDbCr);
          item.put("Deleted", mDeleted);
          item.put("CreatedBy", mCreatedBy);

          urlParameters = item.toString();
        } catch (JSONException e) {
          e.printStackTrace();
        } finally {
          // Runs either way, so data always holds exactly what is about to be posted.
          data = urlParameters;
        }
        try {
          urlConnection.setDoOutput(true);
          // The try-with-resources block closes the output stream before the response code is
          // read.
          try (DataOutputStream dw = new DataOutputStream(
                  urlConnection.getOutputStream())) {
            dw.write(urlParameters.getBytes(StandardCharsets.UTF_8));
            dw.flush();
          }
          // Reading the response code completes the request and waits for the server's reply.
          responseCode = urlConnection.getResponseCode();
        } finally {
          urlConnection.disconnect();
        }
        // Holds the result back for half a second. An interrupt during this pause also counts as
        // failure.
        Thread.sleep(500);
      } catch (InterruptedException | UnknownHostException except) {
        return false;
      } catch (IOException except) {
        return false;
      }
      // Only status 200 counts as success; any other code, including 201 or 204, returns false.
      return (responseCode == HttpURLConnection.HTTP_OK);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      mPaymentTask = null;
      showProgress(false);
      String finalMessage;
      if (success) {
        finalMessage = getResources().getString(R.string.join_success) + " Please refresh the page to see updates.";
        Toast toast = Toast.makeText(PaymentActivity.this, finalMessage, Toast.LENGTH_LONG);
        toast.show();

        // After a successful payment, every payee key is reset to "" before the screen closes.
        SaveSharedPreference.setPayee(PaymentActivity.this, "");
        SaveSharedPreference.setPayeeName(PaymentActivity.this, "");
        SaveSharedPreference.setPayeeEmail(PaymentActivity.this, "");
        SaveSharedPreference.setPayeeAddress(PaymentActivity.this, "");
        SaveSharedPreference.setPayeeAmount(PaymentActivity.this, "");
        SaveSharedPreference.setPayeeOverdue(PaymentActivity.this, "");
        PaymentActivity.this.finish();
      } else {
        // On failure the form stays open, and the posted body is appended to the failure text.
        finalMessage = getResources().getString(R.string.join_failure) + data;
        TextView joinResponse = findViewById(R.id.payment_response);
        joinResponse.setText(finalMessage);
        joinResponse.setVisibility(View.VISIBLE);
      }
    }

    @Override
    protected void onCancelled() {
      mPaymentTask = null;
      showProgress(false);
    }
  }

}
