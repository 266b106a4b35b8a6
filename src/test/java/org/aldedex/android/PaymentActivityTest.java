/*
 * Drives PaymentActivity under Robolectric against an in-process OverduesServer, which each test
 * starts on a free loopback port and stops afterwards, with the api.url system property pointing
 * at it. Each test saves a payee through SaveSharedPreference before opening the activity, then
 * fills in the amount, the comments and the debit or credit choice and clicks pay. The request
 * finishes off the main thread, so await polls a condition while draining the main looper. The
 * tests then check what the server recorded, the toast, the response view and the cleared
 * preferences.
 */
package org.aldedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import example.service.api.OverduesServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

  /**
   * The same application the activity gets, so preferences written through it are the ones the
   * activity reads.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private OverduesServer server;

  @Before
  public void startServer() throws IOException {
    // Port 0 lets the system pick a free port, and port() reports the one chosen, so no fixed port
    // is needed.
    server = new OverduesServer(0);
    System.setProperty("api.url", "http://127.0.0.1:" + server.port());
  }

  @After
  public void stopServer() {
    server.stop();
    // Cleared so the property does not carry over to later tests in the same JVM.
    System.clearProperty("api.url");
  }

  private PaymentActivity openWithPayee() {
    // Saved before setupActivity, since the tests expect the activity to show these values as soon
    // as it is created.
    SaveSharedPreference.setPayee(context, "7");
    SaveSharedPreference.setPayeeName(context, "Ana Reyes");
    SaveSharedPreference.setPayeeEmail(context, "ana@example.org");
    SaveSharedPreference.setPayeeAddress(context, "12 Mango St");
    SaveSharedPreference.setPayeeAmount(context, "100");
    SaveSharedPreference.setPayeeOverdue(context, "40");
    return Robolectric.setupActivity(PaymentActivity.class);
  }

  private static String text(PaymentActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Fills in the form and clicks pay; type is the id of the debit or credit radio button. The
   * comment text has a non-ASCII letter so the credit test can check that it arrives unchanged.
   */
  private static void pay(PaymentActivity activity, String amount, int type) {
    ((EditText) activity.findViewById(R.id.payment_amount)).setText(amount);
    ((EditText) activity.findViewById(R.id.payment_comments)).setText("Cuota de marzo, año 2026");
    ((RadioButton) activity.findViewById(type)).setChecked(true);
    activity.findViewById(R.id.payment_button).performClick();
  }

  /** The task posts from a background thread; its result waits on the main looper. */
  private static void await(BooleanSupplier done) throws InterruptedException {
    // At most 200 rounds of 50 ms, about 10 seconds; when time runs out it returns without
    // failing, and the caller's assertions report the timeout. Each idle runs whatever the
    // background work has posted by then.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void showsTheSavedPayee() {
    PaymentActivity activity = openWithPayee();
    assertEquals("Ana Reyes", text(activity, R.id.member_name));
    assertEquals("ana@example.org", text(activity, R.id.member_email));
    assertEquals("12 Mango St", text(activity, R.id.member_address));
    assertEquals("100", text(activity, R.id.member_amount));
    assertEquals("40", text(activity, R.id.member_overdue));
  }

  @Test
  public void savesAPaymentAndClearsThePayee() throws Exception {
    SaveSharedPreference.setToken(context, "tok-123");
    SaveSharedPreference.setUserId(context, "3");
    PaymentActivity activity = openWithPayee();
    pay(activity, "25", R.id.payment_credit);
    // The activity finishing is the success signal this test waits for.
    await(activity::isFinishing);

    assertTrue(activity.isFinishing());
    assertEquals(1, server.created.size());
    // The server records each entry as its JSON followed by " by " and the bearer token, so the
    // line is split at the last " by " to check both the token and the record.
    String line = server.created.get(0);
    assertTrue(line.endsWith(" by tok-123"));
    JSONObject sent = new JSONObject(line.substring(0, line.lastIndexOf(" by ")));
    // UserId comes from the saved payee id, CreatedBy from the saved user id, and DbCr "C" from
    // the credit radio button.
    assertEquals("7", sent.getString("UserId"));
    assertEquals(25, sent.getInt("Amount"));
    assertEquals("Cuota de marzo, año 2026", sent.getString("Comments"));
    assertEquals("C", sent.getString("DbCr"));
    assertTrue(sent.getBoolean("Deleted"));
    assertEquals("3", sent.getString("CreatedBy"));
    assertEquals(context.getString(R.string.join_success) + " Please refresh the page to see updates.",
        ShadowToast.getTextOfLatestToast());
    // The payee preferences are expected to be emptied once the payment succeeds.
    assertEquals("", SaveSharedPreference.getPayee(context));
    assertEquals("", SaveSharedPreference.getPayeeName(context));
    assertEquals("", SaveSharedPreference.getPayeeEmail(context));
    assertEquals("", SaveSharedPreference.getPayeeAmount(context));
    assertEquals("", SaveSharedPreference.getPayeeOverdue(context));
  }

  @Test
  public void checksTheAmountBeforeSending() {
    PaymentActivity activity = openWithPayee();
    EditText amount = activity.findViewById(R.id.payment_amount);
    // Each case is the text typed and the error expected on the field: blank input gets the
    // required-field error, and both "abc" and "0" get the invalid-amount one.
    String[][] cases = {
        {"", context.getString(R.string.error_field_required)},
        {"abc", context.getString(R.string.error_invalid_amount)},
        {"0", context.getString(R.string.error_invalid_amount)}};
    for (String[] c : cases) {
      pay(activity, c[0], R.id.payment_debit);
      // The typed amount is the assertion message, so a failure names its case.
      assertEquals(c[0], c[1], String.valueOf(amount.getError()));
      // A progress bar that stays hidden shows the activity never started sending.
      assertEquals(View.GONE, activity.findViewById(R.id.payment_progress).getVisibility());
    }
  }

  @Test
  public void showsTheRefusalAndTheDataSent() throws Exception {
    // No token is saved in this test, so the server gets no bearer token and refuses the request.
    PaymentActivity activity = openWithPayee();
    pay(activity, "25", R.id.payment_debit);
    TextView response = activity.findViewById(R.id.payment_response);
    await(() -> response.getVisibility() == View.VISIBLE);

    String failure = context.getString(R.string.join_failure);
    assertTrue(response.getText().toString().startsWith(failure));
    // The response view holds the failure text followed directly by the JSON that was sent, so the
    // JSON is parsed from just past that prefix.
    JSONObject sent = new JSONObject(response.getText().toString().substring(failure.length()));
    assertEquals(25, sent.getInt("Amount"));
    assertEquals("D", sent.getString("DbCr"));
    // A refused payment leaves the activity open and the server records nothing.
    assertFalse(activity.isFinishing());
    assertTrue(server.created.isEmpty());
  }
}
