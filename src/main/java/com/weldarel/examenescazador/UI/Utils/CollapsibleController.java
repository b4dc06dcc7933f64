/*
 * An Observable that holds the id of the expanded item: expand stores the id and passes it to
 * every registered observer.
 */
package com.weldarel.examenescazador.UI.Utils;

import java.util.Observable;
import java.util.UUID;

public class CollapsibleController extends Observable {

    private UUID uuid;

    public void  expand(UUID uuidToExpand) {
        uuid = uuidToExpand;
        setChanged();
        notifyObservers(uuid);
    }

    public UUID getExpanded() {
        return uuid;
    }
}
