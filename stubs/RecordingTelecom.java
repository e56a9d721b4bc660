// Stand-in for the phone's telecom service: Robolectric's ShadowTelecomManager does nothing on endCall()
// and acceptRingingCall(); this shadow counts both, so that a test can see a call ended or answered.
package mx.dortalix.callblocker;

import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class RecordingTelecom extends ShadowTelecomManager {
    public int endedCalls, answeredCalls;

    @Implementation
    @Override
    public boolean endCall() {
        endedCalls++;
        // Always true, even when there is no call to end, whereas Android's TelecomManager returns
        // false in that case.
        return true;
    }

    @Implementation
    @Override
    protected void acceptRingingCall() {
        answeredCalls++;
    }
}
