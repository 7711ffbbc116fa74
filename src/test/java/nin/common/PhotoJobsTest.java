/*
 * Tests the bridge's camera and image upload calls. takePhoto starts a capture, returns a 300 by
 * 200 bitmap as the camera result, and returns the local path the bridge answers. Uploads reach
 * the test server because the static PhotoUtil.imageUploadPath is pointed at it; that field,
 * isImageUpload and the selection folder are static or on disk, so they carry state from one call
 * to the next.
 */
package nin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;

import nin.utils.PhotoUtil;

public class PhotoJobsTest extends BridgeTestBase {

    /** Takes a photo through the page's bridge; the camera answers with a picture. */
    private String takePhoto() {
        js.photoGraph("cb");
        loaded();
        // The bridge must start the camera for a result; its answer only comes after receiveResult
        // delivers one.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        return answer();
    }

    @Test
    public void aPhotoIsSavedInTwoSizes() {
        String small = takePhoto();
        assertEquals(PhotoUtil.UPLOAD_LOCAL_SMALL_ADDRESS, small);
        assertTrue(new File(small).getParentFile().getName().equals(PhotoUtil.SELECT_IMAGE_CACHE_FILE_NAME));
        // Each photo also leaves a full-size copy with an _origin suffix beside the small one.
        assertTrue(new File(small.replace(".jpg", "_origin.jpg")).exists());
        assertTrue(PhotoUtil.isImageUpload);
    }

    @Test
    public void aCancelledCameraAnswersFalse() {
        js.photoGraph("cb");
        loaded();
        // A cancelled capture with no data answers false.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("false", answer());
    }

    @Test
    public void uploadsGoToTheServerAndAnswerItsReplies() throws Exception {
        PhotoUtil.imageUploadPath = serve() + "/upload";
        replies.put("/upload", new String[] { "http://images/1.jpg" });
        replies.put("/head", new String[] { "success" });
        replies.put("/bad", new String[] { "error" });
        takePhoto();
        takePhoto();
        // After the photos, uploadImage(false) sends one request carrying the small file and the
        // client id, and answers the server's reply, which getUploadPath then repeats.
        js.uploadImage(false, "cb");
        assertEquals("http://images/1.jpg", answer());
        assertTrue(requests.get(0)[4].contains("filename=\"" + new File(PhotoUtil.UPLOAD_LOCAL_SMALL_ADDRESS).getName()));
        assertEquals(MyApplication.getUUID(), requests.get(0)[2]);
        js.getUploadPath("cb");
        assertEquals("http://images/1.jpg", answer());
        // With true, nothing is sent, so the request count stays 1 and the answer is empty.
        js.uploadImage(true, "cb");
        assertEquals("", answer());
        assertEquals(1, requests.size());

        // Counts the files in the selection folder, then expects one request and one reply for
        // each; the last reply is the server's address.
        int chosen = new File(PhotoUtil.UPLOAD_LOCAL_SMALL_ADDRESS).getParentFile().list().length;
        js.uploadSelectedImages(PhotoUtil.imageUploadPath, false, "cb");
        JSONArray replied = new JSONArray(answer());
        assertEquals(chosen, replied.length());
        assertEquals(1 + chosen, requests.size());
        assertEquals("http://images/1.jpg", replied.getString(chosen - 1));

        takePhoto();
        // The head image upload answers fail when the server replies error and success on success;
        // the name is sent URL-encoded as UTF-8 in the info query parameter.
        PhotoUtil.imageUploadPath = PhotoUtil.imageUploadPath.replace("/upload", "/bad");
        js.uploadheadmage("张三", "7", "cb");
        assertEquals("fail", answer());
        takePhoto();
        PhotoUtil.imageUploadPath = PhotoUtil.imageUploadPath.replace("/bad", "/head");
        js.uploadheadmage("张三", "7", "cb");
        assertEquals("success", answer());
        assertEquals("POST /head?info=%E5%BC%A0%E4%B8%89&healthCenterId=7", requests.get(requests.size() - 1)[0]);
    }
}
