/*
 * STAND-IN, not the real thing: an NFC tag for the tests. Robolectric has no shadow of
 * android.nfc.tech.Ndef and there is no tag here, so this Robolectric shadow (registered with
 * @Config(shadows = ShadowNdef.class)) gives an Ndef for any discovered tag, keeps the message
 * written to it, and fails the connection when told to.
 */
package standin;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {

    /** The message last written to a tag. */
    public static NdefMessage written;
    /** When true, connecting to a tag fails as with a tag taken away too soon. */
    public static boolean fail;

    @Implementation
    protected static Ndef get(Tag tag) throws Exception {
        return new Ndef(tag);
    }

    @Implementation
    protected void __constructor__(Tag tag) {
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        if (fail)
            throw new IOException("Tag was lost.");
        super.connect();
    }

    @Implementation
    protected void writeNdefMessage(NdefMessage message) {
        written = message;
    }

    public static void reset() {
        written = null;
        fail = false;
    }
}
