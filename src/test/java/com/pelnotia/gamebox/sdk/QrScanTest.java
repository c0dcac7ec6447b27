/*
 * Turns a text into a QR picture file with ZXing and has the scanner read it as a picture picked
 * from the gallery. Before building QrCodeCaptureActivity, the helpers register an activity that
 * answers image picks and a provider under the "media" authority. They then tap the album button
 * and return the picture's file URI as the pick result. For a circle link, the test expects the
 * scanner to finish and start JoinCircleActivity with the id taken from the link. For a picture
 * with no code, it expects a TipDialog with the scan-error text and the scanner left open.
 */
package com.pelnotia.gamebox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.third.QrCodeCaptureActivity;
import com.pelnotia.gamebox.ui.circle.JoinCircleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Scanning a QR code from a gallery picture: the decoded text goes to QrCodeHelper. */
public class QrScanTest extends GameBoxTestBase {

    /** The device's picture store (MediaStore): keeps the file path of each picture added. */
    public static class Media extends ContentProvider {
        /**
         * The list index is the row id: insert appends and returns the new index, and query parses
         * the id back out of the URI to read the path.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // For example, the first insert gets id 0 and the second gets id 1.
            return ContentUris.withAppendedId(uri, paths.size() - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Each query returns exactly one row with only the DATA column, whatever projection,
            // selection or order is passed; an id never inserted makes get throw
            // IndexOutOfBoundsException.
            cursor.addRow(new Object[]{paths.get((int) ContentUris.parseId(uri))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a PNG type, which matches the files picture writes.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture file: the QR code of the text, or a blank picture for null. */
    static File picture(String text) throws Exception {
        // A single-argument BitMatrix is 240 by 240 with no bits set, so null text gives an
        // all-white picture with no code in it.
        BitMatrix matrix = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set bits become black pixels and clear bits become white, covering the whole 240
                // by 240 matrix.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // Every call writes to the same qr.png in the cache directory, so each new picture
        // overwrites the previous one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Opens the scanner, taps "album" and picks the picture in the gallery app. */
    static QrCodeCaptureActivity scanFromGallery(File picture) throws Exception {
        // Both storage permissions are granted before the scanner is built, so the album path does
        // not depend on a runtime permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, pick);
        // Content URIs with the "media" authority, which MediaStore uses, are now answered by this
        // Media instance.
        ShadowContentResolver.registerProviderInternal("media", new Media());

        QrCodeCaptureActivity capture = Robolectric.buildActivity(QrCodeCaptureActivity.class).setup().get();
        capture.findViewById(R.id.tv_album).performClick();
        // The result is delivered against this same started intent, so it reaches the request the
        // album click made.
        Intent request = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return capture;
    }

    @Test
    public void aPictureFromTheGalleryJoinsTheCircleItNames() throws Exception {
        // The link names circle_id 3, so the join screen is expected to receive circleId 3.
        QrCodeCaptureActivity capture = scanFromGallery(picture("https://qrlink.example/circle?type=0&circle_id=3"));
        waitFor(capture::isFinishing);
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(JoinCircleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("circleId", 0));
    }

    @Test
    public void aPictureWithoutACodeIsRefused() throws Exception {
        QrCodeCaptureActivity capture = scanFromGallery(picture(null));
        // A refused picture does not finish the scanner, so the test waits for the tip dialog
        // instead.
        waitFor(() -> capture.getSupportFragmentManager().findFragmentByTag("TipDialog") != null);
        DialogFragment tip = (DialogFragment) capture.getSupportFragmentManager().findFragmentByTag("TipDialog");
        assertEquals(capture.getString(R.string.tip_screen_qrcode_err), ((TextView) tip.getView().findViewById(R.id.tv_content)).getText().toString());
        assertFalse(capture.isFinishing());
    }
}
