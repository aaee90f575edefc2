package mobi.rennovik.ezweather.lwplib.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview on the wallpaper's surface.
 */
public class CameraView extends SurfaceView {

    private final SurfaceHolder holder;
    private Camera camera;

    public CameraView(Context context, SurfaceHolder holder) {
        super(context);
        this.holder = holder;
    }

    /**
     * Opens the back camera and previews onto the surface; a camera in use elsewhere leaves none.
     */
    public void createCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Points the running preview at the surface again.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
