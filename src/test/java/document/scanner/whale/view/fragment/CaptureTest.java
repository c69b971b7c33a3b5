/*
 * Scenario tests for getting pages into the app: one-page and multi-page camera scans, a cancelled
 * capture, a gallery pick, a file import from the menu, and the storage-then-camera permission
 * flow. The helpers chain the screens by hand. openCamera starts the app, grants permissions, taps
 * the camera choice and builds CameraActivity from the intent MainActivity started. takePicture
 * answers the camera app by writing a 40 x 30 JPEG to the output Uri it was given. cropAndSave
 * builds CropActivity, taps done, returns its result and gives back the next started intent.
 * Assertions read DocumentDatabase through children.
 */
package document.scanner.whale.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import document.scanner.whale.R;
import document.scanner.whale.model.Document;
import document.scanner.whale.view.activity.GridModeActivity;
import document.scanner.whale.view.camera.CameraActivity;
import document.scanner.whale.view.crop.CropActivity;
import unnamed.StringHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan one or several pages, pick from the gallery, import a file. The device's
 * camera app and picker are answered with image files, as a device would.
 */
public class CaptureTest extends AppTest
{
    private void grant(String... permissions)
    {
        // Permissions granted on the shadow application are what checkSelfPermission reports as
        // granted.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private void chooseInDialog(int buttonId)
    {
        // Opens the capture choice dialog from the main camera button, then taps the chosen button
        // inside that dialog.
        click(R.id.btn_camera);
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Kept so the camera screen's result can later be returned against the same intent that
     * started it.
     */
    private Intent cameraIntent;

    private CameraActivity openCamera()
    {
        start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        chooseInDialog(R.id.btn_camera_dialog);
        // getNextStartedActivity also removes the intent from the queue, so later reads see only
        // newer intents.
        cameraIntent = shadowOf(activity).getNextStartedActivity();
        return open(CameraActivity.class, cameraIntent);
    }

    /**
     * Plays the camera app: writes a picture to the file it was given and returns the result.
     */
    private void takePicture(CameraActivity camera, int resultCode) throws IOException
    {
        // The camera screen asks the camera app for a picture and passes the target file's Uri in
        // EXTRA_OUTPUT.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // On a cancel, nothing is written, as with a camera app that took no picture.
        if(resultCode == Activity.RESULT_OK)
            writeImage(camera.getContentResolver().openOutputStream(output), 40, 30);
        // The result data is null because the picture arrives through the output file.
        shadowOf(camera).receiveResult(capture, resultCode, null);
        idle();
    }

    /**
     * Saves the image that the crop screen shows and returns the grid mode intent that follows.
     */
    private Intent cropAndSave()
    {
        Intent started = shadowOf(activity).getNextStartedActivity();
        CropActivity crop = open(CropActivity.class, started);
        crop.findViewById(R.id.btn_crop_done).performClick();
        returnResult(crop, activity, started);
        // After the crop result, MainActivity starts grid mode, and that intent is returned.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void scanOnePageSavesNamedDocumentAndOpensGridMode() throws IOException
    {
        CameraActivity camera = openCamera();
        takePicture(camera, Activity.RESULT_OK);
        camera.findViewById(R.id.btn_done).performClick();
        returnResult(camera, activity, cameraIntent);

        Intent grid = cropAndSave();
        assertEquals(GridModeActivity.class.getName(), grid.getComponent().getClassName());
        List<Document> roots = children("");
        assertEquals(1, roots.size());
        // Only the first 10 characters of the date, the day, are compared, so seconds passing
        // between save and check do not matter.
        assertTrue(roots.get(0).name.startsWith("PDF File " + StringHelper.formatDate(System.currentTimeMillis()).substring(0, 10)));
        // Grid mode opens on the new document, whose id is passed as "parent".
        assertEquals(roots.get(0).id, grid.getStringExtra("parent"));
        List<Document> pages = children(roots.get(0).id);
        assertEquals(1, pages.size());
        assertTrue(new File(pages.get(0).imagePath).length() > 0);

        // The next scan's name counts the documents already saved.
        fragment.launchCropActivity();
        // The crop intent carries the document it is about to make as a serializable extra.
        Document next = (Document) shadowOf(activity).getNextStartedActivity().getSerializableExtra("document");
        assertTrue(next.name.endsWith(" (1)"));
    }

    @Test
    public void scanSeveralPagesSavesOneDocumentWithPagesInOrder() throws IOException
    {
        CameraActivity camera = openCamera();
        takePicture(camera, Activity.RESULT_OK);
        // Each add-page tap asks the camera app for one more picture, so three pictures make three
        // pages.
        camera.findViewById(R.id.btn_add_page).performClick();
        takePicture(camera, Activity.RESULT_OK);
        camera.findViewById(R.id.btn_add_page).performClick();
        takePicture(camera, Activity.RESULT_OK);
        camera.findViewById(R.id.btn_done).performClick();
        returnResult(camera, activity, cameraIntent);

        // The multi-page path has no cropAndSave step, because the camera result alone stores the
        // document.
        Document doc = children("").get(0);
        List<Document> pages = children(doc.id);
        assertEquals(3, pages.size());
        for(int i = 0; i < 3; i++)
            assertEquals(i + 1, pages.get(i).pageIndex);
        // The document's own image is its first page's image.
        assertEquals(doc.imagePath, pages.get(0).imagePath);
        // Grid mode then opens directly on the new document.
        assertEquals(doc.id, shadowOf(activity).getNextStartedActivity().getStringExtra("parent"));
    }

    @Test
    public void failedCaptureToastsError() throws IOException
    {
        CameraActivity camera = openCamera();
        takePicture(camera, Activity.RESULT_CANCELED);
        // The test expects the camera screen to finish with result code 5 after a cancelled
        // capture. MainActivity then shows the error toast and saves no document.
        assertEquals(5, shadowOf(camera).getResultCode());
        returnResult(camera, activity, cameraIntent);
        assertEquals(activity.getString(R.string.error_can_not_take_image), ShadowToast.getTextOfLatestToast());
        assertEquals(0, children("").size());
    }

    @Test
    public void galleryPickIsCroppedAndSaved() throws IOException
    {
        start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseInDialog(R.id.btn_gallery_dialog);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picked = imageFile("picked.jpg", 30, 20);
        // The picker answers with a file Uri to a real image, as a device picker would answer with
        // a content Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        Intent grid = cropAndSave();
        Document doc = children("").get(0);
        assertEquals(doc.id, grid.getStringExtra("parent"));
        // Equal lengths show that the stored page has the same byte count as the picked file.
        assertEquals(picked.length(), new File(children(doc.id).get(0).imagePath).length());
    }

    @Test
    public void importedFileShowsOnReturn() throws IOException
    {
        start();
        // The import menu item starts a picker, answered the same way as in the gallery test.
        clickMenu(R.id.action_import);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File picked = imageFile("import.jpg", 30, 20);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The list is checked after a pause and resume, the same steps as returning from the
        // picker.
        controller.pause().resume();
        idle();
        assertEquals(1, shownNames().size());
        assertTrue(shownNames().get(0).startsWith("PDF File "));
        // The imported document has exactly one page.
        assertEquals(1, children(children("").get(0).id).size());
    }

    /**
     * Plays the system's permission dialog for the request that is showing.
     */
    private void answerPermission(int result)
    {
        // Robolectric delivers a runtime permission request as an intent started for result,
        // carrying the requested names.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The permission is granted before the result arrives, so checks made while handling the
        // result see it.
        if(result == PackageManager.PERMISSION_GRANTED)
            grant(names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result }));
        idle();
    }

    @Test
    public void deniedStorageAsksAgainOnlyWhileRationaleAllowed()
    {
        start();
        chooseInDialog(R.id.btn_camera_dialog);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The first tap asks for storage alone; camera is requested only after storage is granted.
        assertArrayEquals(new String[] { storage }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        // While a rationale may be shown, a denial makes the app ask for storage again.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertArrayEquals(new String[] { storage }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        // Once no rationale may be shown, a denial ends the flow and no new request starts.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A fresh tap asks again. Granting storage leads to the camera request, and granting that
        // starts CameraActivity.
        chooseInDialog(R.id.btn_camera_dialog);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(new String[] { Manifest.permission.CAMERA }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
