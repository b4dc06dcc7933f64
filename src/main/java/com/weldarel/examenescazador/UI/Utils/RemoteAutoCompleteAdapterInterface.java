package com.weldarel.examenescazador.UI.Utils;

import android.content.Context;

import java.util.List;

/**
 * Source of the suggestions shown by RemoteAutoCompleteAdapter. Called on the filter's worker
 * thread; must not return null.
 */
public interface RemoteAutoCompleteAdapterInterface<T> {
    List<T> getItemsByFilter(Context context, String filter);
}
