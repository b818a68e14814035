/*
 * Turns a one-argument callback into one of two activity actions, chosen by kind. Kind 0 casts its
 * argument to a PageMode and switches to that mode. Any other kind casts it to a Boolean.
 */
package com.tordalio.mobile;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityCallback implements Function1 {
    public final int kind;
    public final MainActivity activity;

    @Override
    public final Object invoke(Object it) {
        switch (this.kind) {
        case 0:
              {
                  PageMode mode = (PageMode) it;
                  this.activity.switchMode(mode);
                  return Unit.INSTANCE;
              }
        default:
              {
                  Boolean loggedIn = (Boolean) it;
                  // A null argument is not equal to Boolean.FALSE, so null and true both keep the
                  // session and only false logs out.
                  if (Intrinsics.areEqual(loggedIn, Boolean.FALSE)) {
                      this.activity.logout();
                  }
                  return Unit.INSTANCE;
              }
        }
    }

    public ActivityCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }
}
