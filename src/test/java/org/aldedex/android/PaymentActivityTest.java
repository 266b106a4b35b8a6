package org.aldedex.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

  private final Context context = RuntimeEnvironment.getApplication();

  private PaymentActivity openWithPayee() {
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

  @Test
  public void showsTheSavedPayee() {
    PaymentActivity activity = openWithPayee();
    assertEquals("Ana Reyes", text(activity, R.id.member_name));
    assertEquals("ana@example.org", text(activity, R.id.member_email));
    assertEquals("12 Mango St", text(activity, R.id.member_address));
    assertEquals("100", text(activity, R.id.member_amount));
    assertEquals("40", text(activity, R.id.member_overdue));
  }
}
