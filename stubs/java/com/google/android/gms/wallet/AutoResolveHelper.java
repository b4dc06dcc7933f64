/*
 * Stand-in for Google Pay's AutoResolveHelper (play-services-wallet, not served here). resolveTask
 * waits for the Task on the main looper (the Task's listeners are posted there) and hands the
 * outcome to the activity's onActivityResult, as the payment sheet would:
 *  - cancelled Task (what the stand-in's PaymentsClient.loadPaymentData gives: the sheet ends
 *    cancelled, nothing is paid) -> Activity.RESULT_CANCELED, no data;
 *  - Task with a PaymentData (only test code builds one) -> Activity.RESULT_OK, the PaymentData in
 *    the Intent (PaymentData.getFromIntent reads it);
 *  - failed Task -> RESULT_ERROR, the Status in the Intent (getStatusFromIntent reads it).
 * Activity.onActivityResult is protected and the framework's own way of delivering a result is
 * not reachable from here, so the result goes through the activity's public override of
 * onActivityResult (ContribucionActivity has one); an activity without one gets nothing.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AutoResolveHelper {

    private static final String TAG = "AutoResolveHelper";

    public static final int RESULT_ERROR = 1;

    /** Name of the Intent extra that carries the Status of a failed Task. */
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<PaymentData>() {
            @Override
            public void onComplete(Task<PaymentData> completedTask) {
                if (completedTask.isCanceled()) {
                    deliverResult(activity, requestCode, Activity.RESULT_CANCELED, null);
                } else if (completedTask.isSuccessful()) {
                    Intent data = new Intent();
                    PaymentData paymentData = completedTask.getResult();
                    if (paymentData != null) {
                        paymentData.putIntoIntent(data);
                    }
                    deliverResult(activity, requestCode, Activity.RESULT_OK, data);
                } else {
                    Exception exception = completedTask.getException();
                    Status status;
                    if (exception instanceof ApiException) {
                        status = ((ApiException) exception).getStatus();
                    } else {
                        status = new Status(CommonStatusCodes.INTERNAL_ERROR, exception != null ? exception.getMessage() : null);
                    }
                    Intent data = new Intent();
                    data.putExtra(EXTRA_STATUS, status);
                    deliverResult(activity, requestCode, RESULT_ERROR, data);
                }
            }
        });
    }

    /** Null when the Intent is null or carries no Status. */
    public static Status getStatusFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return data.getParcelableExtra(EXTRA_STATUS);
    }

    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Method onActivityResult;
        try {
            onActivityResult = activity.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, activity.getClass().getName() + " has no public onActivityResult; result " + resultCode + " for request " + requestCode + " not delivered");
            return;
        }
        try {
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
