/*
 * Defines integer codes for kinds of audio device, plus static switch-based classifiers that map a
 * code to its properties. Those properties are direction, connection kind (Bluetooth, USB, wired
 * or embedded), headset, a source number, whether echo cancelling is needed per direction, an
 * extra delay, and whether the device is usable in a phone. Each method is a pure switch over the
 * constants with no shared state, so the methods can be called in any order. Codes missing from a
 * switch fall to its default: false for the predicates, 0 for the numeric methods, and true for
 * both echo-cancel checks. One type can sit in several groups; TYPE_WIRED_HEADSET, for instance,
 * is input, output, wired and headset.
 */
package com.vc.data;

public class AudioDeviceConstants {
    /**
     * No is* predicate lists this code, so each returns false for it, while both echo-cancel
     * checks return true.
     */
    public static final int TYPE_UNKNOWN = 0;

    /**
     * 专用于语音的微型扬声器.用于手机上。
     */
    public static final int TYPE_QUIET_SPEAKER = 1;

    public static final int TYPE_SPEAKERPHONE = 2;
    public static final int TYPE_WIRED_HEADSET = 3;
    public static final int TYPE_WIRED_HEADPHONES = 4;

    public static final int TYPE_LINE_ANALOG = 5;

    public static final int TYPE_LINE_DIGITAL = 6;

    public static final int TYPE_BLUETOOTH_HEADSET = 7;
    public static final int TYPE_BLUETOOTH_HEADPHONES = 8;

    public static final int TYPE_HDMI = 9;

    public static final int TYPE_HDMI_ARC = 10;

    public static final int TYPE_USB_DEVICE = 11;

    public static final int TYPE_USB_ACCESSORY = 12;

    public static final int TYPE_DOCK = 13;

    public static final int TYPE_FM = 14;

    public static final int TYPE_BUILTIN_MIC = 15;

    public static final int TYPE_FM_TUNER = 16;

    public static final int TYPE_TV_TUNER = 17;

    public static final int TYPE_TELEPHONY = 18;

    public static final int TYPE_AUX_LINE = 19;

    public static final int TYPE_IP = 20;

    public static final int TYPE_BUS = 21;

    public static final int TYPE_USB_HEADSET = 22;

    /**
     * Codes from 100 upward sit outside the run 0 to 22; TYPE_MIRACAST counts as output only and
     * TYPE_USB_CAM as input only.
     */
    public static final int TYPE_MIRACAST = 100;
    public static final int TYPE_USB_CAM = 101;

    /**
     * No switch lists this code, so every method returns its default for it.
     */
    public static final int TYPE_NONEXISTENT = 200;

    /**
     * FM and FM tuner are returned as false explicitly, the same as the default. Fifteen types
     * return true, among them TYPE_BLUETOOTH_HEADSET and TYPE_WIRED_HEADSET but not their
     * headphone counterparts.
     */
    public static boolean isInput(final int dev_type) {
        switch (dev_type) {
            case TYPE_FM_TUNER:
            case TYPE_FM:
                return false;
            case TYPE_TV_TUNER:
            case TYPE_TELEPHONY:
            case TYPE_BUILTIN_MIC:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_BLUETOOTH_HEADSET:
            case TYPE_HDMI_ARC:
            case TYPE_USB_DEVICE:
            case TYPE_USB_ACCESSORY:
            case TYPE_DOCK:
            case TYPE_WIRED_HEADSET:
            case TYPE_IP:
            case TYPE_BUS:
            case TYPE_USB_HEADSET:
            case TYPE_USB_CAM:
                return true;
        }
        return false;
    }

    /**
     * The built-in mic, the tuners, TYPE_HDMI_ARC and TYPE_USB_CAM are not listed here, so they
     * count as input-only; TYPE_HDMI and TYPE_AUX_LINE count as output-only.
     */
    public static boolean isOutput(final int dev_type) {
        switch (dev_type) {
            case TYPE_MIRACAST:
            case TYPE_QUIET_SPEAKER:
            case TYPE_SPEAKERPHONE:
            case TYPE_WIRED_HEADSET:
            case TYPE_WIRED_HEADPHONES:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_BLUETOOTH_HEADSET:
            case TYPE_BLUETOOTH_HEADPHONES:
            case TYPE_HDMI:
            case TYPE_USB_DEVICE:
            case TYPE_USB_ACCESSORY:
            case TYPE_DOCK:
            case TYPE_AUX_LINE:
            case TYPE_TELEPHONY:
            case TYPE_IP:
            case TYPE_BUS:
            case TYPE_USB_HEADSET:
                return true;
        }
        return false;
    }

    public static boolean isBlueTooth(final int dev_type) {
        switch (dev_type) {
            case TYPE_BLUETOOTH_HEADSET:
            case TYPE_BLUETOOTH_HEADPHONES:
                return true;
        }
        return false;
    }

    public static boolean isUsb(final int dev_type) {
        switch (dev_type) {
            case TYPE_USB_DEVICE:
            case TYPE_USB_ACCESSORY:
            case TYPE_USB_HEADSET:
            case TYPE_USB_CAM:
                return true;
        }
        return false;
    }

    /**
     * HDMI and all USB types count as wired here, while Bluetooth, embedded, IP, bus and Miracast
     * types do not.
     */
    public static boolean isWired(final int dev_type) {
        switch (dev_type) {
            case TYPE_WIRED_HEADSET:
            case TYPE_WIRED_HEADPHONES:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_HDMI:
            case TYPE_HDMI_ARC:
            case TYPE_USB_DEVICE:
            case TYPE_USB_ACCESSORY:
            case TYPE_DOCK:
            case TYPE_AUX_LINE:
            case TYPE_USB_HEADSET:
            case TYPE_USB_CAM:
                return true;
        }
        return false;
    }

    /**
     * TYPE_TELEPHONY is embedded and also both input and output in the checks above.
     */
    public static boolean isEmbedded(final int dev_type) {
        switch (dev_type) {
            case TYPE_QUIET_SPEAKER:
            case TYPE_SPEAKERPHONE:
            case TYPE_FM_TUNER:
            case TYPE_BUILTIN_MIC:
            case TYPE_TV_TUNER:
            case TYPE_FM:
            case TYPE_TELEPHONY:
                return true;
        }
        return false;
    }

    public static boolean isHeadset(final int dev_type) {
        switch (dev_type) {
            case TYPE_WIRED_HEADSET:
            case TYPE_BLUETOOTH_HEADSET:
            case TYPE_USB_HEADSET:
                return true;
        }
        return false;
    }

    /**
     * Sorts types into four return values: 1 for the built-in mic only, 5 for the USB camera only,
     * and 7 for the external and routed inputs. It returns 0 both for the listed output-only types
     * and for every unlisted code, such as TYPE_SPEAKERPHONE or TYPE_MIRACAST.
     */
    public static int getAudioSource(final int dev_type) {
        switch (dev_type) {
            case AudioDeviceConstants.TYPE_UNKNOWN:
            case AudioDeviceConstants.TYPE_QUIET_SPEAKER:
            case AudioDeviceConstants.TYPE_WIRED_HEADPHONES:
            case AudioDeviceConstants.TYPE_HDMI:
            case AudioDeviceConstants.TYPE_FM:
                return 0;
            case AudioDeviceConstants.TYPE_WIRED_HEADSET:
            case AudioDeviceConstants.TYPE_LINE_ANALOG:
            case AudioDeviceConstants.TYPE_LINE_DIGITAL:
            case AudioDeviceConstants.TYPE_BLUETOOTH_HEADSET:
            case AudioDeviceConstants.TYPE_HDMI_ARC:
            case AudioDeviceConstants.TYPE_USB_DEVICE:
            case AudioDeviceConstants.TYPE_USB_ACCESSORY:
            case AudioDeviceConstants.TYPE_DOCK:
            case AudioDeviceConstants.TYPE_FM_TUNER:
            case AudioDeviceConstants.TYPE_TV_TUNER:
            case AudioDeviceConstants.TYPE_TELEPHONY:
            case AudioDeviceConstants.TYPE_IP:
            case AudioDeviceConstants.TYPE_BUS:
            case AudioDeviceConstants.TYPE_USB_HEADSET:
                return 7;
            case AudioDeviceConstants.TYPE_BUILTIN_MIC:
                return 1;
            case AudioDeviceConstants.TYPE_USB_CAM:
                return 5;
        }
        return 0;
    }

    /**
     * The default is true: only the tuners, telephony, Miracast, IP and bus are exempt. Any other
     * code, including TYPE_UNKNOWN or an unlisted value such as 999, therefore yields true.
     */
    public static boolean isEchoCancelRequiredOnInput(int dev_type) {
        switch (dev_type) {
            case TYPE_FM_TUNER:
            case TYPE_TV_TUNER:
            case TYPE_TELEPHONY:
            case TYPE_MIRACAST:
            case TYPE_IP:
            case TYPE_BUS:
                return false;
        }
        return true;
    }

    /**
     * This check also defaults to true. Among output types only speakerphone, both Bluetooth
     * types, HDMI, USB device, USB accessory and dock reach that default; for example,
     * TYPE_SPEAKERPHONE (2) returns true while TYPE_USB_HEADSET (22) returns false.
     */
    public static boolean isEchoCancelRequiredOnOutput(int dev_type) {
        switch (dev_type) {
            case TYPE_FM:
            case TYPE_QUIET_SPEAKER:
            case TYPE_WIRED_HEADSET:
            case TYPE_WIRED_HEADPHONES:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_AUX_LINE:
            case TYPE_TELEPHONY:
            case TYPE_MIRACAST:
            case TYPE_IP:
            case TYPE_BUS:
            case TYPE_USB_HEADSET:
                return false;
        }
        return true;
    }

    /**
     * Only the two Bluetooth types carry a non-zero value, and the headphones' 100 is five times
     * the headset's 20; every wired, embedded or unknown code gets 0.
     */
    public static int getInternalDelay(final int dev_type) {
        switch (dev_type) {
            case TYPE_BLUETOOTH_HEADSET:
                return 20;
            case TYPE_BLUETOOTH_HEADPHONES:
                return 100;
        }
        return 0;
    }

    /**
     * Sixteen types return true. TYPE_UNKNOWN, dock, FM, both tuners, telephony, IP, bus, Miracast
     * and nonexistent return false.
     */
    public static boolean usableInPhone(int audioDeviceType) {
        switch (audioDeviceType) {
            case AudioDeviceConstants.TYPE_QUIET_SPEAKER:
            case AudioDeviceConstants.TYPE_SPEAKERPHONE:
            case AudioDeviceConstants.TYPE_WIRED_HEADSET:
            case AudioDeviceConstants.TYPE_WIRED_HEADPHONES:
            case AudioDeviceConstants.TYPE_LINE_ANALOG:
            case AudioDeviceConstants.TYPE_LINE_DIGITAL:
            case AudioDeviceConstants.TYPE_BLUETOOTH_HEADSET:
            case AudioDeviceConstants.TYPE_BLUETOOTH_HEADPHONES:
            case AudioDeviceConstants.TYPE_HDMI:
            case AudioDeviceConstants.TYPE_HDMI_ARC:
            case AudioDeviceConstants.TYPE_USB_DEVICE:
            case AudioDeviceConstants.TYPE_USB_ACCESSORY:
            case AudioDeviceConstants.TYPE_BUILTIN_MIC:
            case AudioDeviceConstants.TYPE_AUX_LINE:
            case AudioDeviceConstants.TYPE_USB_HEADSET:
            case AudioDeviceConstants.TYPE_USB_CAM:
                return true;
        }
        return false;
    }
}
