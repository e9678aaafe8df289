/*
 * Wraps a background image and a handle image of an on-screen stick. It reports their sizes, shows
 * or hides both together, and places the handle at a base position plus an offset scaled from the
 * background's height. Callers set the base position in the public handleX and handleY fields
 * before moving the handle, and can also store a centre point and a move listener here.
 */
package com.rennorix.testkey;

import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

public class JoystickController {
	public int handleX = 0;
	public int handleY = 0;
	public PointF centerPoint = new PointF();
	private ImageView bgView;
    private ImageView handleView;
    private float maxRadius;
    private OnJoystickMoveListener listener;

    public JoystickController(ImageView bgView, ImageView handleView) {
        this.bgView = bgView;
        this.handleView = handleView;
        init();
        
    }

    public int getBgWidth()
    {
    	return bgView.getWidth();
    }
    
    public int getBgHeight()
    {
    	return bgView.getHeight();
    }
    
    public int gethandleWidth()
    {
    	return handleView.getWidth();
    }
    
    public int gethandleHeight()
    {
    	return handleView.getHeight();
    }
    
    private void init() {
    }

    
    public interface OnJoystickMoveListener {
        void onMove(float[] direction);
    }
    
    public void setCenterPoint(float x, float y) {
        centerPoint.set(x, y);
    }

    /**
     * centerPoint starts non-null, but as a public field it can be replaced; this throws only if
     * it was set to null.
     */
    public PointF getCenterPoint() {
        if (centerPoint == null) {
            throw new IllegalStateException("Center point not initialized");
        }
        return centerPoint;
    }
    
    public void joy_show()
    {
    	bgView.setVisibility(View.VISIBLE);
    	handleView.setVisibility(View.VISIBLE);
    }
    
    public void joy_hide()
    {
    	bgView.setVisibility(View.GONE);
    	handleView.setVisibility(View.GONE);
    }

    
    /**
     * Offsets are taken from handleX and handleY rather than the handle's current place, so
     * repeated calls don't add up. Both axes scale by the background height: for height 200 and dx
     * 0.5, offset_x is 50 and the handle goes to handleX + 50. The int cast drops fractions.
     */
    public void updateHandlePosition(float dx,float dy)
    {   	
       	int offset_x = (int) (bgView.getHeight()*dx/2);
        int offset_y = (int) (bgView.getHeight()*dy/2);
        
        int new_pos_x = handleX+offset_x;
        int new_pos_y = handleY+offset_y;
        
        if (handleView != null) {
            handleView.setX(new_pos_x);
            handleView.setY(new_pos_y);

            // 强制重绘确保视觉更新
            handleView.invalidate();
            
        }	
    }
             
    /**
     * Returns the unit vector, so (3, 4) gives (0.6, 0.8); a zero vector divides by 1 and stays
     * (0, 0).
     */
    private float[] normalizeVector(float dx, float dy) {
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        return new float[]{dx / (length > 0 ? length : 1), dy / (length > 0 ? length : 1)};
    }

    public void setOnMoveListener(OnJoystickMoveListener listener) {
        this.listener = listener;
    }
}
