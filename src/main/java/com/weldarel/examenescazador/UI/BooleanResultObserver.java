/*
 * Forwards each observed value, cast to Boolean, to BaseActivity.onResumeCallback.
 */
package com.weldarel.examenescazador.UI;

import androidx.lifecycle.Observer;

public final class BooleanResultObserver implements Observer {

	@Override
	public final void onChanged(Object param) {
		BaseActivity.onResumeCallback((Boolean) param);
	}
}
