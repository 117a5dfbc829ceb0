// Stand-in for the payment kernel's card reader interface (a vendor library that is not part of
// this project): what the kernel asks of the reader that the application hands it.
package com.visa.vac.tc.emvconverter;

import android.app.Activity;

public abstract class EmvReader {
    public abstract int getActiveInterface();

    public abstract int getInterfaceType();

    public abstract boolean isCardPresent();

    public abstract boolean start();

    public abstract byte[] sendAndReceive(byte[] command);

    public abstract void updateActivity(Activity activity);

    public abstract void sendCancel();

    public abstract void stop();
}
