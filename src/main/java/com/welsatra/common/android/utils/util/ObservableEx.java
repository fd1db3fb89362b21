/*
 * Marks the observable as changed before notifying, because Observable skips notification
 * otherwise.
 */
package com.welsatra.common.android.utils.util;

import java.util.Observable;

public class ObservableEx extends Observable {

    public void notifyObserversWithChanged() {
        setChanged();
        super.notifyObservers();
    }
}
