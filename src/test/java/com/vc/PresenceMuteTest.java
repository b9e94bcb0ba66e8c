/*
 * Checks three things: peer presence changes on the server reach both getUserStatus and the
 * listeners; microphone and camera mute states reach both the server and the SDK; and the static
 * rules in AudioDeviceConstants sort audio device types, including an unknown type, into
 * categories, echo-cancel needs, audio sources, delays and phone use.
 */
package com.vc;

import com.vc.app.App;
import com.vc.data.enums.UserStatus;
import com.vc.data.enums.tUserPresStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.vc.data.AudioDeviceConstants.*;
import static org.junit.Assert.*;

public class PresenceMuteTest extends SdkTestBase {

    @Test
    public void peerStatusesAreMappedAndReachListeners() {
        sdk.start(context, server.address(), true);
        idle();
        sdk.loginAs("alice", "secret", false, false);
        idle();
        // Login reports the status of every other account, so bob's status arrives without any
        // change being made to it.
        assertTrue(events.has("status bob userOnline"));
        // An id with no account gives userUndef, not null.
        assertEquals(tUserPresStatus.userUndef, sdk.getUserStatus("nobody"));
        // Clearing here leaves only the events caused by the status changes in the loop below.
        events.clear();
        List<String> expected = new ArrayList<>();
        // Each status is set on bob's server peer and delivered by idle(). It is then checked
        // through getUserStatus and added to the event list expected in that order.
        for (UserStatus s : UserStatus.values()) {
            server.peer("bob").setStatus(s);
            idle();
            // both enums list the statuses in the same order
            tUserPresStatus p = tUserPresStatus.values()[s.ordinal()];
            assertEquals(p, sdk.getUserStatus("bob"));
            expected.add("status bob " + p);
        }
        // Exact list equality also proves there is one event per change and no other event.
        assertEquals(expected, events.log);
    }

    @Test
    public void microphoneAndCameraStatesReachTheEngine() {
        startAndLogin();
        sdk.muteMicrophone(true);
        sdk.muteCamera(true);
        assertTrue(server.isMicrophoneMuted() && sdk.microphoneMuted());
        assertTrue(!server.isCameraEnabled() && sdk.cameraMuted());
        sdk.muteMicrophone(false);
        sdk.muteCamera(false);
        assertFalse(server.isMicrophoneMuted() || sdk.microphoneMuted());
        assertFalse(!server.isCameraEnabled() || sdk.cameraMuted());
        // Turning the camera off through the hardware video manager, not through sdk, must still
        // show up in cameraMuted.
        App.getManagers().getHardware().getVideo().setCameraState(false, false);
        assertTrue(sdk.cameraMuted());
    }

    @Test
    public void audioDeviceRulesOverlapAndDefault() {
        // These four types count as both input and output devices.
        for (int t : new int[]{TYPE_WIRED_HEADSET, TYPE_TELEPHONY, TYPE_USB_DEVICE, TYPE_IP}) assertTrue(isInput(t) && isOutput(t));
        assertTrue(isOutput(TYPE_MIRACAST) && !isInput(TYPE_MIRACAST) && isInput(TYPE_USB_CAM) && !isOutput(TYPE_USB_CAM));
        assertTrue(isWired(TYPE_USB_HEADSET) && isUsb(TYPE_USB_HEADSET) && isWired(TYPE_HDMI) && !isUsb(TYPE_HDMI));
        // TYPE_NONEXISTENT stands for a type that falls into no category at all.
        int n = TYPE_NONEXISTENT;
        assertFalse(isInput(n) || isOutput(n) || isBlueTooth(n) || isUsb(n) || isWired(n) || isEmbedded(n) || isHeadset(n));
        // Echo cancelling defaults to required in both directions for a type no rule covers.
        assertTrue(isEchoCancelRequiredOnInput(n) && isEchoCancelRequiredOnOutput(n));
        assertTrue(isEchoCancelRequiredOnOutput(TYPE_SPEAKERPHONE) && !isEchoCancelRequiredOnOutput(TYPE_USB_HEADSET));
        assertFalse(isEchoCancelRequiredOnInput(TYPE_TELEPHONY));
        // Each type maps to its own source number. Types that are output only, such as the
        // speakerphone and Miracast, give 0, and so does the unknown type.
        assertArrayEquals(new int[]{1, 5, 7, 0, 0, 0}, new int[]{getAudioSource(TYPE_BUILTIN_MIC), getAudioSource(TYPE_USB_CAM),
                getAudioSource(TYPE_BLUETOOTH_HEADSET), getAudioSource(TYPE_SPEAKERPHONE), getAudioSource(TYPE_MIRACAST),
                getAudioSource(n)});
        // Bluetooth headsets and headphones get different delays, and a type with no rule gets 0.
        assertArrayEquals(new int[]{20, 100, 0}, new int[]{getInternalDelay(TYPE_BLUETOOTH_HEADSET),
                getInternalDelay(TYPE_BLUETOOTH_HEADPHONES), getInternalDelay(n)});
        assertTrue(isInput(TYPE_DOCK) && usableInPhone(TYPE_USB_CAM));
        // Being an input is not enough: the dock counts as an input but is still not usable in a
        // phone.
        for (int t : new int[]{TYPE_DOCK, TYPE_TELEPHONY, TYPE_IP, TYPE_MIRACAST, TYPE_UNKNOWN, n}) assertFalse(usableInPhone(t));
    }
}
