package labs.htt.findmyqiblah;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.io.File;

/**
 * Draws the location label, a compass ring with a North arrow, and a Qiblah arrow. Nothing is
 * drawn until a latitude has been set.
 */
public class KiblahView extends View {


    protected String currentLocation;
    protected File imgShare;
    protected String currentCountry = "";
    protected double currentLatitude;
    protected double currentLongitude;
    
    protected int screenWidth;
    protected int screenHeight;
    protected float[] orientationValues;
    private Paint mPaint = new Paint();
    private Path qiblahPath = new Path();
    private Path compassPath = new Path();
	
    public KiblahView(Context context) {
        super(context);
        
        // Create the arrow's path pointing North.
        //
        // Map the arrow's coordinates to the device screen coordinates as follows:
        //      N
        // W        E
        //      S
        //        
        //    -y (N)
        //     |
        // -x (W).(O) +x (E)
        //     |
        //    +y (S)
        
        qiblahPath.moveTo(0, -100);
        // The paths are drawn in screen coordinates, so y = -100 is the tip above the origin. The
        // notch at (0, 50) gives the tail its V shape.
        qiblahPath.lineTo(-20, 60);
        qiblahPath.lineTo(0, 50);
        qiblahPath.lineTo(20, 60);
        qiblahPath.close();
        
        // compass path
        compassPath.moveTo(0, -60);
        compassPath.lineTo(-20, 60);
        compassPath.lineTo(0, 50);
        compassPath.lineTo(20, 60);
        compassPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        Paint paint = mPaint;
        
        // A latitude of 0 means no fix has been received yet, so a fix exactly on the equator also
        // draws nothing.
        if (currentLatitude != 0) {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            int cx = w / 2;
            int cy = h / 3;
            
            paint.setTextSize(25);
            paint.setColor(Color.parseColor("#00CED1"));
            canvas.drawText(getResources().getString(R.string.locationInfoLabel), 10, 50, paint);
            canvas.drawText(currentLocation + ", " + currentCountry, 10, 80, paint);
           
            // This translate is outside any save/restore, so both arrows below are drawn around
            // (w/2, h/3). The ring (radius 100) and the tick marks (80 to 120) are centred there
            // too.
            canvas.translate(cx, cy);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#CDCD5C"));
            paint.setStrokeWidth(5);
            canvas.drawCircle(0, 0, 100, paint);

            canvas.drawLine(0, -120, 0, -80, paint);
            canvas.drawLine(0, 120, 0, 80, paint);
            canvas.drawLine(120, 0, 80, 0, paint);
            canvas.drawLine(-120, 0, -80, 0, paint);
            
            // rotate compass to point to North
            canvas.save();  // save default canvas state
            if (orientationValues != null) {
                // values[0] is the azimuth in degrees. Rotating by its negative keeps the arrow on
                // true north as the device turns.
                canvas.rotate(-(orientationValues[0]));
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#FFFAF0"));
            canvas.drawText("North", -20, -70, paint);
            canvas.drawPath(compassPath, mPaint);
            // Undoes only the compass rotation, so the Qiblah rotation starts from the translated
            // but unrotated canvas.
            canvas.restore();
            
            if (orientationValues != null) {
                // For example, facing east (azimuth 90) with a bearing of 60 gives rotate(-30), so
                // the arrow sits 30 degrees left of east, which is 60 degrees from north.
                canvas.rotate(-(orientationValues[0] - getAngle()));
                
            }
            
            canvas.save();            
            paint.setColor(Color.parseColor("#CD5C5C"));
            canvas.drawText("Qiblah",-40, 90, paint);
            canvas.drawPath(qiblahPath, mPaint);
            canvas.restore();
           
            
        }
        
    }
    
   
    
    /**
     * Initial great-circle bearing to the Kaaba, in degrees clockwise from north, in the range
     * (-180, 180]. Example: at 0 N, 39.8 E the numerator is sin(0) = 0 and the denominator is
     * tan(21.4°) > 0, giving 0, which is due north.
     */
    private float getAngle() {
    	
    	/*
    	 *  The formula used for the calculation is: 
    	 *  phi = atan2(sin(qiblahLong - myLong), cos(myLat) tan(qiblahLat) - sin(myLat) cos(qiblahLong - myLong))
			where qiblahLat is the latitude of the Kaaba (21.4 N), qiblahLong is the longitude of the Kaaba (39.8 E), 
			myLat is the latitude of your location and myLong is the longitude of your location.
    	 */
    	
    	double qiblahLat = 21.4*Math.PI/180; // convert degree to radian: degree*PI/180
    	double qiblahLong = 39.8*Math.PI/180;
    	double myLat = currentLatitude*Math.PI/180;
    	double myLong = currentLongitude*Math.PI/180;
    	// atan2 resolves the quadrant and copes with a zero denominator, where a plain atan of the
    	// ratio would not.
    	double phi = 180/Math.PI*Math.atan2(Math.sin(qiblahLong-myLong), 
    			Math.cos(myLat)*Math.tan(qiblahLat)-Math.sin(myLat)*Math.cos(qiblahLong-myLong));
    	
    	return (float) phi;
    }

   
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
       
    }

   
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
       
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
    }


}
