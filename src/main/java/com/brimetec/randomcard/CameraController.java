package com.brimetec.randomcard;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;

/**
 * Moves the 3D view: dragging turns it around the table's centre and scrolling zooms, as libGDX's
 * CameraInputController does.
 */
public class CameraController extends CameraInputController {
    public CameraController(Camera camera) {
        super(camera);
    }
}
