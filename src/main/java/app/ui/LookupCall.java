/*
 * Callable that looks up a string key on the activity: mode 0 calls loadByKey, and any other mode,
 * 1 included, ends in resolveByKey.
 */
package app.ui;

import java.util.concurrent.Callable;

import pe.allerix.iptv.MainActivity;

public final class LookupCall implements Callable { public final int mode; public final MainActivity activity;

public final String argument;


	 public LookupCall(MainActivity mainActivity, String argument, int mode) {
	        this.mode = mode;
	        this.activity = mainActivity;
	        this.argument = argument;
	    }
    @Override
  public final Object call() {
    String value = argument;
    MainActivity mainActivity = activity;
    switch (mode) {
      case 0: {
        return mainActivity.loadByKey(value);
      }
      // Case 1 has no body and leaves the switch, reaching the resolveByKey return.
      case 1:
    }
    return mainActivity.resolveByKey(value);
  }
}
