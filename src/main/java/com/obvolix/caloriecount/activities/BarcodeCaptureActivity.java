package com.obvolix.caloriecount.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.obvolix.caloriecount.R;

import java.io.IOException;

/**
 * Camera barcode scanner: vision's CameraSource feeds the preview frames to a BarcodeDetector,
 * and the first barcode found is returned as Parcelable "Barcode" with CommonStatusCodes.SUCCESS.
 * Extra "AutoFocus" turns on continuous focus.
 */
public class BarcodeCaptureActivity extends BaseActivity
        implements Detector.Processor<Barcode>, SurfaceHolder.Callback {

    private static final int REQUEST_CAMERA_PERMISSION = 2;

    private CameraSource cameraSource;
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        setToolbar(getString(R.string.food_title_barcode));

        BarcodeDetector detector = new BarcodeDetector.Builder(this).build();
        detector.setProcessor(this);
        cameraSource = new CameraSource.Builder(this, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(getIntent().getBooleanExtra("AutoFocus", false))
                .build();
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    private void startCamera() {
        if (surfaceHolder == null || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            cameraSource.start(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        cameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
    }

    /**
     * Called by the detector for each frame, off the main thread.
     */
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        if (barcodes.size() == 0) return;
        final Intent data = new Intent();
        data.putExtra("Barcode", barcodes.valueAt(0));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                setResult(CommonStatusCodes.SUCCESS, data);
                finish();
            }
        });
    }

    @Override
    public void release() {
    }
}
