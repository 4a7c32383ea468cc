/*
 * Robolectric tests of three helpers: how long RSA output is per block, a round trip of multi-byte
 * text through an SD-card file, and SIM detection as the shadowed telephony state changes.
 */
package com.zenverex.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The device, file and cipher helpers that the login and pay jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class XJUtilTest {

    @Test
    public void rsaEncryptsTextLongerThanOneBlock() {
        String text = "a".repeat(200);
        byte[] encrypted = Base64.decode(RSA.encrypt(text), Base64.DEFAULT);
        // The output is Base64, hence the decode first. Each cipher block is 128 bytes, so 200
        // bytes of text take two blocks (256), and the seven bytes of "secret1" take one (128).
        assertEquals(256, encrypted.length);
        assertEquals(128, Base64.decode(RSA.encrypt("secret1"), Base64.DEFAULT).length);
    }

    @Test
    public void sdCardFileWithMultiByteTextReadsBackWhole() {
        // Sets the shadow environment so external storage counts as mounted for both the write and
        // the read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(XJFileUtils.writeSdCard(".names.data", "账号=玩家"));
        // Each character of the text takes more than one byte, so only a whole, correctly decoded
        // read gives back an equal string.
        assertEquals("账号=玩家", XJFileUtils.readSdCard(".names.data"));
    }

    @Test
    public void noSimMeansNoSimInstalled() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(DeviceInfo.isInstallSim(context));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(DeviceInfo.isInstallSim(context));
    }
}
