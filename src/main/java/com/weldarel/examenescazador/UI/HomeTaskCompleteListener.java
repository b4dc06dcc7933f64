/*
 * Hands every completed Play Services task, whether it succeeded or failed, to
 * HomeActivity.onReviewFlowCompleted.
 */
package com.weldarel.examenescazador.UI;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class HomeTaskCompleteListener implements OnCompleteListener {

	@Override
	public final void onComplete(Task task) {
		HomeActivity.onReviewFlowCompleted(task);
	}
}
