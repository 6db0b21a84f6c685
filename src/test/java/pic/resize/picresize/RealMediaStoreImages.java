package pic.resize.picresize;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own MediaStore hands back a blank picture for any Uri. This shadow replaces no
 * method, so the platform's real code decodes the picture, as on a phone.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaStoreImages {
}
