/*
 * Opens a camera by lens facing and builds capture sessions on it through the camera2 API. The
 * opened device, a preview request builder and the configured session are kept in public fields.
 * openLock holds one permit: openCamera takes it, and it is returned when the device opens, fails
 * or disconnects before opening, or when the open call itself throws. Until then, a second open
 * cannot proceed and ends in open_timeout. deviceStateListener and sessionStateListener update the
 * fields first and then forward each event to the callbacks the caller passed in, and
 * createSession is meant for the device delivered by onOpened.
 */
package app.billing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CameraHelper{
	public final Semaphore openLock=new Semaphore(1);
	public final Activity activity;
	public CameraDevice.StateCallback deviceCallback=null;
	public CameraDevice cameraDevice=null;
	public CaptureRequest.Builder requestBuilder=null;
	public CameraCaptureSession.StateCallback sessionCallback=null;
	public CameraCaptureSession captureSession=null;
	
	public CameraHelper(Activity act){
		activity=act;
	}
	
	// Non-portrait configuration, flipped when the display is rotated by 90 or 270 degrees
	public static boolean isLandscape(Activity act){
		// A null activity yields false.
		if(act!=null){
			// Any other value, undefined included, starts out as landscape.
			boolean result=act.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT;
			Display display=ConsentHelper.getDisplay(act);
			int rotation=display.getRotation();
			// Example: a portrait configuration with the display at ROTATION_90 starts as false
			// and is flipped to true.
			if(rotation==Surface.ROTATION_90||rotation==Surface.ROTATION_270){
				result=!result;
			}
			return result;
		}
		return false;
	}
	
	// Returns the id of the first camera with the given lens facing, or null
	public String findCameraId(Integer facing){
		try{
			CameraManager cameraManager=(CameraManager)activity.getSystemService(Context.CAMERA_SERVICE);
			if(cameraManager!=null){
				// Ids are checked in the order the camera service lists them, and the first match
				// wins. A null facing never matches, because cameraFacing.equals(null) is false.
				for(String id:cameraManager.getCameraIdList()){
					CameraCharacteristics characteristics=cameraManager.getCameraCharacteristics(id);
					Integer cameraFacing=characteristics.get(CameraCharacteristics.LENS_FACING);
					
					if(cameraFacing!=null&&cameraFacing.equals(facing)){
						return id;
					}
				}
			}
		}
		catch(Exception ex){
			// A failure from the camera service is printed and treated as no match, so null is
			// returned.
			ex.printStackTrace();
		}
		return null;
	}
	
	public void createSession(CameraDevice camera,List<Surface> outputs,CameraCaptureSession.StateCallback callback) throws Exception{
		sessionCallback=callback;
		// From API 28 the session is described with OutputConfiguration objects and its callbacks
		// run on the activity's main executor. Older versions pass a null handler instead.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
			List<OutputConfiguration> outputConfigurations=new ArrayList<OutputConfiguration>();
			for(Surface surface:outputs){
				OutputConfiguration outputConfiguration=new OutputConfiguration(surface);
				outputConfigurations.add(outputConfiguration);
			}
			Executor executor=activity.getMainExecutor();
			SessionConfiguration sessionConfiguration=new SessionConfiguration(SessionConfiguration.SESSION_REGULAR, outputConfigurations,executor,sessionStateListener);
			camera.createCaptureSession(sessionConfiguration);
		}else{
			camera.createCaptureSession(outputs,sessionStateListener,null);
		}
	}
	
	/**
	 * Returns true once the open request is submitted. The device itself arrives later through
	 * deviceStateListener.
	 */
	public boolean openCamera(Integer lensFacing,CameraDevice.StateCallback callback) throws Exception{
		String cameraId=findCameraId(lensFacing);
		// Throws "camera_permission" when the check is not PERMISSION_GRANTED, and "open_timeout" when the
		// lock is not acquired in time.
		if(b.i.c.a_2.a(activity,Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED){
			CameraManager manager=(CameraManager)activity.getSystemService(Context.CAMERA_SERVICE);
			if(openLock.tryAcquire(5000L,TimeUnit.MICROSECONDS)){
				// Stored before the request so that the listener can forward even the earliest
				// event.
				deviceCallback=callback;
				try{
					manager.openCamera(cameraId,deviceStateListener,null);
				}
				catch(Exception ex){
					// No device callback follows a call that throws, so the lock is released here.
					openLock.release();
					throw ex;
				}
				return true;
			}
			else{
				throw new RuntimeException("open_timeout");
			}
		}
		else{
			throw new RuntimeException("camera_permission");
		}
	}
	
	public final CameraDevice.StateCallback deviceStateListener=new CameraDevice.StateCallback()
		{
			@Override
			public void onOpened(CameraDevice camera){
				try{
					cameraDevice=camera;
					// The preview builder is made before the lock is released and before the
					// caller is told, so the caller's onOpened can already use requestBuilder.
					requestBuilder=camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
					openLock.release();
					if(deviceCallback!=null){
						deviceCallback.onOpened(camera);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onDisconnected(CameraDevice camera){
				try{
					// A camera that reached onOpened has already released the lock.
					if(camera!=cameraDevice){
						openLock.release();
					}
					if(deviceCallback!=null){
						deviceCallback.onDisconnected(camera);
					}
					// The device is closed only after the caller's callback has seen it.
					camera.close();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onError(CameraDevice camera, int error){
				try{
					// A camera that reached onOpened has already released the lock.
					if(camera!=cameraDevice){
						openLock.release();
					}
					if(deviceCallback!=null){
						deviceCallback.onError(camera,error);
					}
					camera.close();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
	
	public final CameraCaptureSession.StateCallback sessionStateListener=new CameraCaptureSession.StateCallback()
		{
			@Override
			public void onConfigured(CameraCaptureSession session){
				try{
					captureSession=session;
					if(sessionCallback!=null){
						sessionCallback.onConfigured(session);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onConfigureFailed(CameraCaptureSession session){
				try{
					// A failed configuration is stored too, so captureSession holds the last
					// session reported by either outcome.
					captureSession=session;
					if(sessionCallback!=null){
						sessionCallback.onConfigureFailed(session);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
}
