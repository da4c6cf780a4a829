/*
 * Wraps one encryption request in a FutureTask: requestEncryptData passes the card number and the
 * keyboard's encrypt type to the remote service with a callback bound to this task, and
 * awaitResult blocks for the string. The dummy callable is never the source of the value.
 */
package com.unionpay.tsmservice.mi.widget;

import android.os.RemoteException;

import com.unionpay.tsmservice.mi.request.GetEncryptDataRequestParams;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class EncryptDataTask extends FutureTask<String> {
  final UPSaftyKeyboard keyboard;

  public EncryptDataTask(UPSaftyKeyboard whichKeyboard) {
    super(new Callable<String>() {
      @Override
      public String call() {
        return null;
      }
    });
    this.keyboard = whichKeyboard;
  }

  final String awaitResult(TimeUnit timeunit) {
    String s = "";
    try {
      // Waits 2000 of the given unit, so MILLISECONDS gives two seconds; any interruption, failure
      // or timeout leaves s as "".
      s = this.get(2000L, timeunit);
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    } catch (TimeoutException e) {
      e.printStackTrace();
    } finally {
      // After a timeout, cancelling stops a late result from completing the task.
      cancel(true);
    }
    return s;
}

  // The result arrives through the callback; a failed remote call completes the task with "".
  final void requestEncryptData(String pan) {
    GetEncryptDataRequestParams params = new GetEncryptDataRequestParams();
    params.setPan(pan);
    params.setType(keyboard.encryptType);
    EncryptDataCallback callback = new EncryptDataCallback(this);
    try {
      keyboard.tsmService.getEncryptData(params, callback);
    } catch (RemoteException e) {
      e.printStackTrace();
      set("");
    }
  }

}
