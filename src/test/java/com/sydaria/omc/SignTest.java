/*
 * Robolectric tests walk the sign-in screens: the course list and its details, admin sign-in of a
 * scanned person, the QR scanner's routing, the failure screen, GPS sign-in and the map picker.
 * Each test starts activities with AppTestBase's start, waits for background requests with
 * waitFor, and checks view texts, toasts, started intents and the sign records the test server
 * kept. The scan helper paints a real QR code into a camera preview frame, so the scanner's
 * decoder and its routing run end to end. The tests lean on the server's seeded data: four
 * courses, the user set up by loginAsUser, and user 2 as admin.
 */
package com.sydaria.omc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.*;
import android.location.*;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;

import com.afollestad.materialdialogs.*;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.activities.home.MainActivity;
import com.sydaria.omc.activities.lbs.*;
import com.sydaria.omc.activities.scan.*;
import com.sydaria.omc.activities.sign.*;
import com.sydaria.omc.model.*;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SignTest extends AppTestBase {

    /**
     * Entities are built from JSON, so each test sets only the fields the screen reads and every
     * other field keeps its default.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void signCoursesShowRowsThatOpenDetailsOrAdminSign() {
        loginAsUser();
        Activity a = signList();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        View row = list.getChildAt(0), signed = list.getChildAt(2); // course 4, signed by this user
        // The adapter's data list gives the entity behind row 0, so the expected texts come from
        // the same object the row was bound from.
        SignCourseBriefEntity first = (SignCourseBriefEntity) ((com.raltedor.adapter.recycler.MultiItemTypeAdapter) list.getAdapter()).getDataList().get(0);
        // The texts() order follows the view tree: text 0 is the weekday of the course start in
        // the Chinese locale, and text 9 is the sign window with its two ends joined by " 至 ".
        assertEquals(new SimpleDateFormat("EEEE", Locale.CHINA).format(first.getCourseStart()), texts(row).get(0));
        assertEquals(first.getSignStartShow() + " 至 " + first.getSignEndShow(), texts(row).get(9));
        assertEquals(0xfff3a691, ((ColorDrawable) list.getChildAt(1).findViewById(R.id.colorRL).getBackground()).getColor());
        assertFalse(shown(row, R.id.alreadySignInImg));
        assertTrue(shown(signed, R.id.alreadySignInImg));
        // A user who is not the admin gets no admin sign button on any row.
        assertFalse(shown(row, R.id.adminSign));
        signed.performClick();
        // performClick only records the intent; starting SignDetailsActivity with that recorded
        // intent hands it the same serialized course the app would pass.
        Activity details = start(SignDetailsActivity.class, opened(a, SignDetailsActivity.class, "护理文书书写规范")).get();
        // A course this user already signed shows the sign time block and the signed mark.
        assertTrue(shown(details, R.id.signTimeLl));
        assertTrue(shown(details, R.id.alreadySignInImg));
        assertEquals("住院部三楼示教室 孙护士长", show(details, R.id.signPlaceTv, R.id.courseTeacherTv));
        row.performClick();
        details = start(SignDetailsActivity.class, opened(a, SignDetailsActivity.class, first.getCourseName())).get();
        // For the unsigned first course, both the sign time block and the signed mark are hidden.
        assertFalse(shown(details, R.id.signTimeLl));
        assertFalse(shown(details, R.id.alreadySignInImg));

        // Changing the stored userId switches to the admin, and signList starts a fresh list so
        // the rows are bound for that user.
        PreferencesUtils.put(context(), "userId", "2"); // the admin
        a = signList();
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.adminSign).performClick();
        opened(a, AdminSignActivity.class, "心肺复苏实操培训");
    }

    /**
     * The list fills from a background request, so the test waits until all four courses are in
     * the adapter.
     */
    private static Activity signList() {
        Activity a = start(SignCourseActivity.class, null).get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // An explicit layout at 1000x5000 makes the RecyclerView create child views for every row;
        // without it, getChildAt would return null.
        list.layout(0, 0, 1000, 5000);
        return a;
    }

    private static Intent opened(Activity a, Class<?> screen, String courseName) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each click must be
        // checked once and in order.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(courseName, ((SignCourseBriefEntity) intent.getSerializableExtra("entity")).getCourseName());
        return intent;
    }

    @Test
    public void adminSignsInTheScannedPerson() {
        SignCourseBriefEntity course = GSON.fromJson("{'iD':'2','holdPlace':'技能培训中心','courseName':'心肺'}", SignCourseBriefEntity.class);
        AdminSignActivity a = start(AdminSignActivity.class, new Intent().putExtra("entity", course)).get();
        assertEquals("技能培训中心 心肺", show(a, R.id.signPlaceTv, R.id.courseNameTv));
        // With no person scanned yet, signing stops at a toast and sends no request.
        click(a, R.id.signInBtn);
        assertEquals("签到人为空，不能签到哦", ShadowToast.getTextOfLatestToast());
        click(a, R.id.rightIv);
        // The scanner opens only after the camera permission request, which grant answers as
        // granted.
        grant(a, CAMERA);
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // The scan is started for a result, and the test expects request code 661.
        assertEquals(CaptureActivity.class.getName() + " 661", scan.intent.getComponent().getClassName() + " " + scan.requestCode);
        // Result code 771 and these three extras match what CaptureActivity returns for a person's
        // code in scanningRoutesEachKindOfCode.
        shadowOf(a).receiveResult(scan.intent, 771, new Intent().putExtra("trueName", "张敏").putExtra("userId", "1").putExtra("hospitalId", "1"));
        assertEquals("张敏", text(a, R.id.signPersonTv));
        click(a, R.id.signInBtn);
        // The sign request runs in the background, so the test polls for the success toast instead
        // of checking it at once.
        waitFor(() -> "张敏签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored record takes the scanned userId and uses the course's holdPlace as the sign
        // address.
        assertEquals("1 技能培训中心", lastSign("userId", "signAddress"));

        // An empty holdPlace is rejected before any request, just like a missing course further
        // down.
        course = GSON.fromJson("{'iD':'2','holdPlace':''}", SignCourseBriefEntity.class);
        click(start(AdminSignActivity.class, new Intent().putExtra("entity", course)).get(), R.id.signInBtn);
        assertEquals("当前位置为空，不能签到哦", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts means the next assertion cannot pass on the toast left from the
        // step before.
        ShadowToast.reset();
        click(start(AdminSignActivity.class, null).get(), R.id.signInBtn); // no course given
        assertEquals("当前位置为空，不能签到哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningRoutesEachKindOfCode() throws Exception {
        loginAsUser();
        // Registering one camera lets the scanner's camera manager open it and install a preview
        // callback.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The server has course 2 open for signing, so its code leads to GPSActivity with the
        // course id as scanResult and sign type SURE_SIGN.
        Intent next = waitForStarted(scan("{\"curriculumId\":2}"));
        assertEquals(GPSActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2 SURE_SIGN", next.getStringExtra("scanResult") + " " + ((ScanEntity) next.getSerializableExtra("scan")).getSignType());
        // Indexed by course id, so indices 0 and 2 are never read.
        String[] types = {null, "NOT_START", null, "OVERDUE", "ALREADY_SIGN"};
        // Courses 1, 3 and 4 cannot be signed, and each one goes to ScanResultActivity carrying
        // its own sign type.
        for (int id : new int[]{1, 3, 4}) {
            next = waitForStarted(scan("{\"curriculumId\":" + id + "}"));
            assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[id], ((ScanEntity) next.getSerializableExtra("scan")).getSignType());
        }
        // A code holding a person's fields does not start a screen; the scanner finishes and
        // returns those fields with result code 771.
        CaptureActivity a = scan("{\"userId\":\"1\",\"trueName\":\"张敏\",\"hospitalId\":\"1\"}");
        waitFor(a::isFinishing);
        assertEquals("771 1 张敏 1", result(a, "userId", "trueName", "hospitalId"));
        // A link, a query-style text and a colon pair are not the JSON the scanner expects, and
        // each one ends in the failure toast and a finished scanner.
        for (String text : new String[]{"http://example.com", "curriculumId=2", "userId:1"}) {
            ShadowToast.reset();
            a = scan(text);
            waitFor(a::isFinishing);
            assertEquals("二维码验证失败", ShadowToast.getTextOfLatestToast());
        }

        // Once the camera info is cleared, opening the camera in surfaceCreated fails; the scanner
        // shows a dialog with the framework-bug message, and its positive button finishes the
        // activity.
        ShadowCamera.clearCameraInfo(); // no camera: opening it fails
        a = start(CaptureActivity.class, null).get();
        surfaceCreated(a);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.msg_camera_framework_bug), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(a.isFinishing());
    }

    /** Opens the scanner and shows the camera a preview frame (NV21) holding a QR code of text. */
    private static CaptureActivity scan(String text) throws Exception {
        CaptureActivity a = start(CaptureActivity.class, null).get();
        surfaceCreated(a);
        // The camera is read from the manager's private field, because frames can only be pushed
        // through that object's shadow.
        Camera camera = ReflectionHelpers.getField(a.getCameraManager(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is half the shorter preview edge, which leaves a white quiet zone around
        // it; for a 640x480 preview, side is 240.
        int w = size.width, h = size.height, side = Math.min(w, h) / 2;
        // NV21 stores w*h luminance bytes followed by w*h/2 interleaved chroma bytes; for 640x480
        // that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // A luminance of 255 is white, and the chroma bytes do not matter because the QR decoder
        // reads only the luminance plane.
        Arrays.fill(nv21, (byte) 255);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++) if (m.get(x, y)) nv21[((h - side) / 2 + y) * w + (w - side) / 2 + x] = 0;
        // The frame reaches the activity's preview callback as if the camera had captured it.
        shadowOf(camera).invokePreviewCallback(nv21);
        return a;
    }

    private static void surfaceCreated(CaptureActivity a) {
        // The holder reports a 480x640 frame, so the camera setup that runs in surfaceCreated has
        // a non-empty surface to size against.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 480, 640);
            }
        };
        // Calling the callbacks registered on the preview view's holder stands in for the surface
        // appearing, which is what starts the camera.
        for (SurfaceHolder.Callback cb : shadowOf((android.view.SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        idle();
    }

    @Test
    public void scanResultShowsTheFailureAndGoesHome() {
        String[][] cases = {{"NOT_START", "很遗憾，签到失败 课程还未开始"}, {"OVERDUE", "很遗憾，签到失败 课程已结束"}, {"ALREADY_SIGN", "您已签到过了 不能重复签到"}};
        for (String[] c : cases) {
            // Each sign type must map to its own title and subtitle, while the course name and
            // contact phone are shown unchanged.
            ScanEntity scan = GSON.fromJson("{'signType':'" + c[0] + "','courseName':'院感','contactsPhone':'138'}", ScanEntity.class);
            Activity a = start(ScanResultActivity.class, new Intent().putExtra("scan", scan)).get();
            assertEquals(c[1] + " 院感 138", show(a, R.id.stateTitle, R.id.stateSubTitle, R.id.subName, R.id.subTel));
            click(a, R.id.button2);
            assertHome(shadowOf(a).getNextStartedActivity());
        }
    }

    private static void assertHome(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The home intent must carry FLAG_ACTIVITY_CLEAR_TOP, so the screens above MainActivity
        // are removed from the back stack.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void gpsSignInNeedsALocationFromTheMap() {
        loginAsUser();
        ScanEntity scan = GSON.fromJson("{'signType':'SURE_SIGN','courseName':'心肺复苏'}", ScanEntity.class);
        GPSActivity a = start(GPSActivity.class, new Intent().putExtra("scanResult", "2").putExtra("scan", scan)).get();
        assertEquals("心肺复苏", text(a, R.id.subName));
        // Before any map result arrives, the post button gives the empty-location toast.
        click(a, R.id.postBtn);
        assertEquals("当前位置为空，不能签到哦", ShadowToast.getTextOfLatestToast());
        click(a, R.id.lbsBtn);
        ShadowActivity.IntentForResult map = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GaodeActivity.class.getName(), map.intent.getComponent().getClassName());
        // The map returns the address and coordinates as strings, the same extras
        // mapLocatesAndReturnsTheAddress reads from GaodeActivity.
        shadowOf(a).receiveResult(map.intent, 771, new Intent().putExtra("address", "中心").putExtra("signLat", "30.5").putExtra("signLng", "114.3"));
        // After a location arrives, the lbs button's label switches to the relocate text.
        assertEquals("中心 重新定位", show(a, R.id.lbsTv, R.id.lbsBtn));
        assertTrue(a.findViewById(R.id.postBtn).isEnabled());
        click(a, R.id.postBtn);
        waitFor(() -> "张敏签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // The record takes its course id from scanResult and its coordinates from the map result.
        assertEquals("2 30.5 114.3", lastSign("courseId", "signLat", "signLng"));
        // Going home is delayed after a successful sign, so 1500 ms of main looper time must pass
        // before that intent exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertHome(shadowOf(a).getNextStartedActivity());
    }

    /** Robolectric's Geocoder knows no address. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddress {
        /**
         * Reporting a present geocoder lets the map screen ask it for an address.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "技能培训中心");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = GeocoderWithAddress.class)
    public void mapLocatesAndReturnsTheAddress() {
        ShadowLocationManager location = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        // With location services off, the location client reports an error that the screen shows
        // as error code 13.
        location.setLocationEnabled(false);
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // A rotation vector sensor is added so the screen has a heading source to register with.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        ActivityController<GaodeActivity> controller = start(GaodeActivity.class, null);
        GaodeActivity a = controller.get();
        grant(a, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        waitFor(() -> shown(a, R.id.location_errInfo_text));
        assertEquals("定位失败,13: 没有可用的定位方式，请打开定位服务", text(a, R.id.location_errInfo_text));

        location.setLocationEnabled(true);
        // The GPS provider is turned on with a last known fix of 30.5, 114.25 and 20 m accuracy
        // for the restarted client to return.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        fix.setAccuracy(20);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        controller.pause().resume(); // the map starts the location client again
        waitFor(() -> !shown(a, R.id.location_errInfo_text));
        // The map view's first text is expected to start with the fix printed to six decimals.
        assertTrue(texts(a.findViewById(R.id.map)).get(0).startsWith("30.500000, 114.250000"));
        assertNotNull(ReflectionHelpers.getField(a, "accuracyCircle"));
        Object marker = ReflectionHelpers.getField(a, "locationMarker");
        // heading 90° (east): the marker turns to 270
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[]{0, 0, -0.70710677f}).build());
        // A 1-degree tolerance absorbs float rounding in the turn from rotation vector to heading.
        assertEquals(270f, (float) ReflectionHelpers.getField(marker, "rotateAngle"), 1f);
        click(a, R.id.confirm);
        // Confirming returns the geocoder's address together with the fix coordinates, under
        // result code 771.
        assertEquals("771 技能培训中心 30.5 114.25", result(a, "address", "signLat", "signLng"));
    }

    private static boolean shown(Object in, int id) {
        // An Activity is searched from its decor view, so the same helper also works on a single
        // row view.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String show(Activity a, int... ids) {
        // The first id must exist; the texts of the remaining ids are added with single spaces
        // between them.
        String out = text(a, ids[0]);
        for (int i = 1; i < ids.length; i++) out += " " + text(a, ids[i]);
        return out;
    }

    private static String result(Activity a, String... keys) {
        // The result code comes first, then each key's string extra; a missing extra shows as
        // "null".
        String out = "" + shadowOf(a).getResultCode();
        for (String key : keys) out += " " + shadowOf(a).getResultIntent().getStringExtra(key);
        return out;
    }

    private static void grant(Activity a, String... permissions) {
        // Only the first permission is compared with the last request, so the screen must have
        // asked before grant is called.
        assertEquals(permissions[0], shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((android.app.Application) context()).grantPermissions(permissions);
        // A new int[] is all zeros, and 0 is PERMISSION_GRANTED, so every permission is reported
        // as granted with request code 100.
        a.onRequestPermissionsResult(100, permissions, new int[permissions.length]);
        idle();
    }

    /** Fields of the newest sign record the server stand-in stored. */
    private String lastSign(String... keys) {
        // The newest record is the last one in the server's "signs" list; with no stored signs,
        // get(-1) throws.
        List<JsonObject> signs = ReflectionHelpers.<Map<String, List<JsonObject>>>getField(server, "db").get("signs");
        String out = "";
        for (String key : keys) out += " " + signs.get(signs.size() - 1).get(key).getAsString();
        return out.trim();
    }
}
