/*
 * Listens to the gravity sensor, smooths each reading with a low-pass filter, turns it into roll
 * and pitch angles in degrees, and stores how far each angle moved since the previous event in dgX
 * and dgY. onCreate reads the configuration and registers the listener, onPause unregisters it and
 * onResume registers it again. lastGravity carries the previous roll and pitch from one event to
 * the next.
 */
package com.tornerix.editor;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.FloatMath;

public class AccelerometerParallex extends Activity implements SensorEventListener{
	
	private Sensor gravitySensor;
	private SensorManager mSensorManager;
	double gX;
	double gY;
	double gZ;
	double roll;
	double pitch;
	double dgX;
	double dgY;
	double[] gravity;
	Configuration config;
	
	public AccelerometerParallex() {
		this.gravity=new double[3];
		this.lastGravity=new double[2];
		this.roll = 0;
	}
	
	/**
	 * Each event keeps 80% of the old filtered value and takes 20% of the new reading.
	 */
	final float alpha = 0.8f;
	double[] lastGravity=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Resources are only available once the activity is attached
    this.config = this.getResources().getConfiguration();

    mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    gravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
    
    // config must already be set here, because onSensorChanged reads it on every event.
    mSensorManager.registerListener(this, gravitySensor , SensorManager.SENSOR_DELAY_FASTEST);
}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Low-pass filter on the raw gravity values
		gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
		gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
		gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

		
		gX = (float) gravity[0];
		gY = (float) gravity[1];
		gZ = (float) gravity[2];
		


		double gA = FloatMath.sqrt((float) (gX*gX + gY*gY + gZ*gZ)) ;
		 if (gA != 0) {
			   gX /= gA;
			   gY /= gA;
			   gZ /= gA;           
			  }
		 if(gZ!=0)
			 roll = 180 * (Math.atan2(gX, gZ)) / Math.PI;
		 
	
		 // If gX and gZ are both 0, pitch stays 0.
		 pitch = FloatMath.sqrt((float) (gX*gX + gZ*gZ)) ;
		 if (pitch != 0) {
			   pitch = 180 * (Math.atan2(gY, pitch)) / Math.PI;
			   }
		 
		 
		 
		 dgX = roll - lastGravity[0];		 
		 dgY = pitch - lastGravity[1];
			 
		 
		 // gX and gZ are then near 0, so roll swings widely and its change is dropped.
		 if(gY > 0.99)
			 dgX = 0;

		 // prevent crazy values
		 if(dgX > 180)
			 dgX = 0;
		 // atan2 wraps at ±180, so a move from 179 to -179 gives -358 and is reset to 0.
		 if(dgX < -180)
			 dgX = 0;
		 
		 
		 if(dgY > 180)
			 dgY = 0;
		 if(dgY < -180)
			 dgY = 0;
		 
		 if(config.orientation != Configuration.ORIENTATION_PORTRAIT){
			 double temp = dgY;
			 dgY = dgX;
			 dgX =  temp;
		 }
		 
		 // Saved after the deltas so the next event compares against this one.
		 lastGravity[0] = roll;
		 lastGravity[1] = pitch;
	
	}

@Override
protected void onResume() {
    super.onResume();
    mSensorManager.registerListener(this, gravitySensor , SensorManager.SENSOR_DELAY_FASTEST);
}


@Override
protected void onPause() {
    super.onPause();
    mSensorManager.unregisterListener(this);
}


}
